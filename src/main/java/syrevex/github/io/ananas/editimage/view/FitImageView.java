package syrevex.github.io.ananas.editimage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The editor's main image, scaled to fit the view and centred.
 */
public class FitImageView extends AppCompatImageView {

    public FitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * A copy of the matrix that maps image pixels to view pixels, as the image is drawn now.
     */
    public Matrix getImageViewMatrix() {
        return new Matrix(getImageMatrix());
    }
}
