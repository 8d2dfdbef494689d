package lorbelor.playmee.musicplayer.pro.glide;

/**
 * path is package-private and has no default, so it stays null until set.
 */
public class CoverModel {
    String path;
}
