package syrevex.github.io.ananas.editimage.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One sticker on the StickerView: its bitmap and the matrix that places it in view coordinates.
 */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix;

    public StickerItem(Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        this.matrix = matrix;
    }
}
