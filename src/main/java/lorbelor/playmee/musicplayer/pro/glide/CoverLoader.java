/*
 * Glide model loader that hands each CoverModel to a new CoverFetcher. The requested width and
 * height are ignored, so decoding and scaling happen later in Glide.
 */
package lorbelor.playmee.musicplayer.pro.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class CoverLoader implements StreamModelLoader<CoverModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(CoverModel model, int width, int height) {
        return new CoverFetcher(model);
    }

    /**
     * PlayMeGlideModule registers this factory, and Glide calls build to obtain the loader. It
     * holds no state, so teardown does nothing.
     */
    static class CoverLoaderFactory implements ModelLoaderFactory<CoverModel, InputStream> {

        @Override
        public ModelLoader<CoverModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new CoverLoader();
        }

        @Override
        public void teardown() {
        }
    }

}
