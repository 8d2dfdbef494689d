package lorbelor.playmee.musicplayer.pro.classes;

/**
 * One row of a list adapter: the payload and its type code (1 song, 2 native ad, 3 playlist,
 * 4 artist, 5 genre).
 */
public class ListItem {
	private Object data;
	private int type;

	public ListItem(Object data, int type) {
		this.data = data;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public Object getValue() {
		return data;
	}
}
