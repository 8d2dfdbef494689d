package lorbelor.playmee.musicplayer.pro.glide;

import android.content.Context;
import android.util.Log;

import com.a.a.d.b.a.f_2;
import com.a.a.d.b.b.g_2;
import com.a.a.d.b.b.i;
import com.a.a.h_2;

import java.io.InputStream;

public class PlayMeGlideModule implements com.a.a.f.a_2 {

    private static final String TAG = PlayMeGlideModule.class.getSimpleName();

    @Override
    public void a(Context context, h_2 builder) {
        i calculator;
        int defaultMemoryCacheSize, defaultBitmapPoolSize, customMemoryCacheSize, customBitmapPoolSize;
        calculator = new i(context);
        defaultMemoryCacheSize = calculator.a();
        defaultBitmapPoolSize = calculator.b();
        Log.d(TAG, "defaultMemoryCacheSize: "+defaultMemoryCacheSize);
        Log.d(TAG, "defaultBitmapPoolSize: "+defaultBitmapPoolSize);
        // Both values are halved and truncated toward zero; for example, 8388609 becomes 4194304.
        customMemoryCacheSize = (int) (defaultMemoryCacheSize * 0.5);
        customBitmapPoolSize = (int) (defaultBitmapPoolSize * 0.5);
        Log.d(TAG, "customMemoryCacheSize: "+customMemoryCacheSize);
        Log.d(TAG, "customBitmapPoolSize: "+customBitmapPoolSize);
        // Only the halved sizes reach the builder; the values from calculator are only logged.
        builder.a(new g_2(customMemoryCacheSize));
        builder.a(new f_2(customBitmapPoolSize));
    }

    @Override
    public void a(Context context, com.a.a.g_2 registry) {
        // Lets CoverModel requests be served as an InputStream through CoverLoader.
        registry.a(CoverModel.class, InputStream.class, new CoverLoader.CoverLoaderFactory());
    }

}
