package com.dralara.android.lib3.instagram;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralara.android.GlideEngine;
import com.dralara.android.Utils.LocateUtils;
import com.dralara.android.lib3.ExampleBottomSheetDialogLib3;
import com.dralara.android.lib3.R;
import com.dralara.android.lib3.decoration.GridSpacingItemDecoration;
import com.dralara.android.lib3.entity.LocalMedia;
import com.dralara.android.lib3.listener.OnResultCallbackListener;
import com.dralara.android.lib3.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The media picker: the device's images and videos (MediaStore), newest first, and a camera
 * button. The choice goes back to the screen that the "sourceactivity" extra names
 * ("postactivity" or "privatepostactivity"), which is started again with it in its extras:
 * a picked item as "type" (its MIME type) and "path" (its file), the camera sheet's choice as
 * "photo" or "video". A request made with a listener (InsGallery.openGallery) also gets
 * onResult with the picked item, or onCancel when Back leaves the picker.
 */
public class PictureSelectorInstagramStyleActivity extends AppCompatActivity implements ExampleBottomSheetDialogLib3.BottomSheetListener {

    private static final int SPAN_COUNT = 4;

    private String Lang = LocateUtils.getDeviceLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selector_instagram_style);

        // Falls back to English when the device language has no string resources.
        if (getResources().getIdentifier(Lang, "string", getPackageName()) == 0 || TextUtils.isEmpty(getResources().getString(getResources().getIdentifier(Lang, "string", getPackageName())))) {
            Lang = "en";
        }
        setTitle(getResources().getString(getResources().getIdentifier(Lang + "_bottom_sheet_main_post_tv_gallery", "string", getPackageName())));

        Button cameraButton = findViewById(R.id.picker_camera);
        cameraButton.setText(getResources().getString(getResources().getIdentifier(Lang + "_picker_camera", "string", getPackageName())));
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExampleBottomSheetDialogLib3().show(getSupportFragmentManager(), "ExampleBottomSheetDialogLib3");
            }
        });

        List<LocalMedia> media = new ArrayList<>();
        addMedia(media, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        addMedia(media, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        // Images and videos share MediaStore's _ID sequence, so the highest _ID is the newest.
        Collections.sort(media, new Comparator<LocalMedia>() {
            @Override
            public int compare(LocalMedia a, LocalMedia b) {
                return Long.compare(b.getId(), a.getId());
            }
        });

        if (media.isEmpty()) {
            TextView emptyText = findViewById(R.id.picker_empty);
            emptyText.setText(getResources().getString(getResources().getIdentifier(Lang + "_picker_empty", "string", getPackageName())));
            emptyText.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = findViewById(R.id.picker_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(SPAN_COUNT, ScreenUtils.dip2px(this, 2), false));
        recyclerView.setAdapter(new MediaAdapter(media));
    }

    /**
     * Adds the rows of one MediaStore table. A row without a file path is left out, because the
     * post screens open the file by its path.
     */
    private void addMedia(List<LocalMedia> media, Uri tableUri, String defaultMimeType) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE};
        Cursor cursor = getContentResolver().query(tableUri, projection, null, null, null);
        // null when no media provider answers.
        if (cursor == null) {
            return;
        }
        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathColumn);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // The post screens tell images from videos by this type.
                String mimeType = cursor.getString(mimeTypeColumn);
                media.add(new LocalMedia(cursor.getLong(idColumn), path,
                        mimeType != null ? mimeType : defaultMimeType, cursor.getLong(sizeColumn)));
            }
        } finally {
            cursor.close();
        }
    }

    private void onPicked(LocalMedia media) {
        OnResultCallbackListener<LocalMedia> listener = InsGallery.resultListener;
        InsGallery.resultListener = null;
        if (listener != null) {
            List<LocalMedia> result = new ArrayList<>();
            result.add(media);
            listener.onResult(result);
        }
        Intent intent = new Intent();
        intent.putExtra("type", media.getMimeType());
        intent.putExtra("path", media.getPath());
        backToSource(intent);
    }

    /**
     * The camera sheet sends "photo" or "video", the very keys the post screens look for.
     */
    @Override
    public void onButtonClicked(String text) {
        Intent intent = new Intent();
        intent.putExtra(text, true);
        backToSource(intent);
    }

    @Override
    public void onBackPressed() {
        OnResultCallbackListener<LocalMedia> listener = InsGallery.resultListener;
        InsGallery.resultListener = null;
        if (listener != null) {
            listener.onCancel();
        }
        super.onBackPressed();
    }

    /**
     * The screens are named, not imported: they belong to the app, not to this library.
     * CLEAR_TOP closes the instance waiting under the picker, whose extras can't change, and a
     * new one reads the choice in onStart. Without a known "sourceactivity" the picker just
     * closes.
     */
    private void backToSource(Intent intent) {
        String source = getIntent().getStringExtra("sourceactivity");
        if ("postactivity".equals(source)) {
            intent.setClassName(this, "com.dralara.android.PostActivity");
        } else if ("privatepostactivity".equals(source)) {
            intent.setClassName(this, "com.dralara.android.PrivatePostActivity");
        }
        if (intent.getComponent() != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

        private final List<LocalMedia> media;
        /**
         * InsGallery has none when Android restored this screen in a new process.
         */
        private final GlideEngine engine = InsGallery.imageEngine != null
                ? InsGallery.imageEngine : GlideEngine.createGlideEngine();

        MediaAdapter(List<LocalMedia> media) {
            this.media = media;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_media, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final LocalMedia item = media.get(position);
            engine.loadGridImage(PictureSelectorInstagramStyleActivity.this, item.getPath(), holder.image);
            holder.videoLabel.setVisibility(item.getMimeType().startsWith("video") ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPicked(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return media.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView videoLabel;

            ViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.local_media_image);
                videoLabel = itemView.findViewById(R.id.local_media_video_label);
            }
        }
    }
}
