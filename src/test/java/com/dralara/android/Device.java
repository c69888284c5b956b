package com.dralara.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageDecoder;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The device that the app runs on in the tests: its image decoder, geocoder, GPS, media store and player. */
public final class Device {
    private static File media;
    private static String mimeType;

    private Device() {
    }

    /** The image decoder for the pictures of files and content Uris: it reads their descriptor as a stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        // Robolectric's legacy decoder (the native one doesn't run on Linux on Arm) reads streams but
        // not the file descriptors that Android 15 decodes these pictures from.
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source source) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
        }
    }

    /** The device's geocoder: every position lies in the country set here; none has an address when it is null. */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        static String country;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setCountryName(country);
            return country == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    /** Location allowed and switched on, with a GPS fix at that position. */
    static void gpsAt(double latitude, double longitude) {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The media store holds one file of that type (a 64x48 JPEG, or a video's 4096 bytes); returns it. */
    static File holds(String name, String type) throws IOException {
        media = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        if (type.startsWith("image")) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", media);
        } else {
            Files.write(media.toPath(), new byte[4096]);
        }
        mimeType = type;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return media;
    }

    /** The device's media store (authority "media"): its images or video table lists the file, which it opens. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "mime_type", "_size"});
            if (uri.getPathSegments().contains(mimeType.startsWith("image") ? "images" : "video")) {
                rows.addRow(new Object[]{1L, media.getAbsolutePath(), mimeType, media.length()});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return mimeType;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(media, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The player prepares the clip that the view shows (Robolectric plays no video): millis long. */
    static void prepared(VideoView view, String clip, int millis) throws IOException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip);
        player.prepare();
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** The chat screens' device without the launcher: the app's providers, the app not in front, no file at the unset voice path. */
    static void forChat() throws Exception {
        AppDriver.installProviders();
        ChatActivity.isAppInFg = false;
        ShadowMediaPlayer.addException(DataSource.toDataSource("nullnull"), new IOException("no such file"));
    }
}
