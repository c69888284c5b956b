package com.dralara.android.cacheVideo;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Media sources for the post videos. A video on the network (http or https) is played through a
 * disk cache of 100 MiB in the cache folder "video_cache", so a post seen again plays without
 * loading it anew; a local file is read as it is.
 */
public class Utils {

    private static final long CACHE_SIZE = 100 * 1024 * 1024;

    // One SimpleCache per folder and process: a second one on the same folder throws.
    private static SimpleCache cache;

    /** 1 for a video on the network, 0 for anything else (a file or content uri). */
    public static int fileLocationType(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return 1;
        }
        return 0;
    }

    public static ProgressiveMediaSource.Factory getCachedMediaSourceFactory(Context context, CacheDataSource.EventListener listener) {
        CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(getCache(context))
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .setEventListener(listener);
        return new ProgressiveMediaSource.Factory(cacheDataSourceFactory);
    }

    public static ProgressiveMediaSource.Factory getDefaultMediaSourceFactory(Context context) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context));
    }

    private static synchronized SimpleCache getCache(Context context) {
        if (cache == null) {
            Context app = context.getApplicationContext();
            cache = new SimpleCache(new File(app.getCacheDir(), "video_cache"),
                    new LeastRecentlyUsedCacheEvictor(CACHE_SIZE), new StandaloneDatabaseProvider(app));
        }
        return cache;
    }
}
