package lorbelor.playmee.musicplayer.pro.message;

/**
 * Look of a message: its background colour.
 */
public enum MessageStyle {
    ALERT(0xFFC62828),
    INFO(0xFF1565C0),
    DEFAULT(0xFF303040);

    final int backgroundColor;

    MessageStyle(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
