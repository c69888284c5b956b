package syrevex.github.io.ananas.editimage.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import syrevex.github.io.ananas.editimage.EditImageActivity;

/**
 * Base of the editor's modes. activity is the editor that holds the mode, set when the fragment
 * is attached. onShow opens the mode, backToMain closes it and returns to the main menu.
 */
public abstract class BaseEditFragment extends Fragment {
    protected EditImageActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditImageActivity) context;
    }

    public abstract void onShow();

    public abstract void backToMain();
}
