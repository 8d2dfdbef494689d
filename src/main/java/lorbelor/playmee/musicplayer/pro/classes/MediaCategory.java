/*
 * Names six media categories; each constant carries a mutable sort order, starting at 0 and shared
 * everywhere that constant is used.
 */
package lorbelor.playmee.musicplayer.pro.classes;

public enum MediaCategory {

	SONGS, ALBUM, ARTIST, PLAYLIST, GENRE, FOLDER;
	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}
	private long sortOrder;
	public long getSortOrder() {
		return sortOrder;
	}
}
