package lorbelor.playmee.musicplayer.pro.glide;

/**
 * The audio file whose embedded picture, or cover image beside it, Glide loads through CoverLoader.
 */
public class CoverModel {
    String path;

    public CoverModel(String path) {
        this.path = path;
    }
}
