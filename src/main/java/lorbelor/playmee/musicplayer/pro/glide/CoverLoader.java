package lorbelor.playmee.musicplayer.pro.glide;

import android.content.Context;

import com.a.a.d.c.b.d_2;
import com.a.a.d.c.l;
import com.a.a.d.c.m;

import java.io.InputStream;

public class CoverLoader implements d_2<CoverModel> {

    @Override
    public com.a.a.d.a.c_2<InputStream> a(CoverModel model, int width, int height) {
        return new CoverFetcher(model);
    }

    static class CoverLoaderFactory implements m<CoverModel, InputStream> {

        @Override
        public l<CoverModel, InputStream> a(Context context, com.a.a.d.c.c_2 multiFactory) {
            return new CoverLoader();
        }

        @Override
        public void a() {
        }
    }

}
