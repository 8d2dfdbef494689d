/*
 * Glide module that halves Glide's default memory cache and bitmap pool sizes. It also registers
 * CoverLoader's factory, so a CoverModel can be loaded as an InputStream of cover bytes.
 */
package lorbelor.playmee.musicplayer.pro.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class PlayMeGlideModule implements GlideModule {

    private static final String TAG = PlayMeGlideModule.class.getSimpleName();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator;
        int defaultMemoryCacheSize, defaultBitmapPoolSize, customMemoryCacheSize, customBitmapPoolSize;
        calculator = new MemorySizeCalculator(context);
        defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        Log.d(TAG, "defaultMemoryCacheSize: "+defaultMemoryCacheSize);
        Log.d(TAG, "defaultBitmapPoolSize: "+defaultBitmapPoolSize);
        // The (int) cast truncates. A default of 16,000,000 bytes becomes 8,000,000, and an odd 9
        // becomes 4.
        customMemoryCacheSize = (int) (defaultMemoryCacheSize * 0.5);
        customBitmapPoolSize = (int) (defaultBitmapPoolSize * 0.5);
        Log.d(TAG, "customMemoryCacheSize: "+customMemoryCacheSize);
        Log.d(TAG, "customBitmapPoolSize: "+customBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // After this, Glide requests whose model is a CoverModel go through CoverLoader and
        // CoverFetcher.
        registry.register(CoverModel.class, InputStream.class, new CoverLoader.CoverLoaderFactory());
    }

}
