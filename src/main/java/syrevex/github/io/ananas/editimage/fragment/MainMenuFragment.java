package syrevex.github.io.ananas.editimage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import syrevex.github.io.ananas.R;
import syrevex.github.io.ananas.editimage.EditImageActivity;
import syrevex.github.io.ananas.editimage.ImageEditorIntentBuilder;

/**
 * First page of the editor's bottom gallery: the buttons that open a mode. Only the sticker mode
 * exists, and its button shows only when the Intent asked for it.
 */
public class MainMenuFragment extends Fragment {

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_edit_image_main_menu, container, false);
        EditImageActivity activity = (EditImageActivity) requireActivity();

        View stickerBtn = mainView.findViewById(R.id.btn_stickers);
        boolean withStickers = activity.getIntent().getBooleanExtra(ImageEditorIntentBuilder.STICKER_FEATURE, false);
        stickerBtn.setVisibility(withStickers ? View.VISIBLE : View.GONE);
        // The sticker page is the pager's page StickerFragment.INDEX; onShow sets the mode to the
        // same number.
        stickerBtn.setOnClickListener(v -> {
            activity.bottomGallery.setCurrentItem(StickerFragment.INDEX);
            activity.stickerFragment.onShow();
        });
        return mainView;
    }
}
