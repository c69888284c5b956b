package syrevex.github.io.ananas;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the editor's screens. It also builds the loading dialog that the editor and its modes
 * show while an image is composed or saved.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A dialog with a spinning progress bar and the text titleId. It is only built here: the
     * caller shows and dismisses it.
     */
    public static Dialog getLoadingDialog(Context context, int titleId, boolean canCancel) {
        return new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setView(new ProgressBar(context))
                .setCancelable(canCancel)
                .create();
    }
}
