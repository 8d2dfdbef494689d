package lorbelor.playmee.musicplayer.pro.classes;

/**
 * An entry that a text list shows by its name.
 */
public interface NamedItem {
	String getName();
}
