package lorbelor.playmee.musicplayer.pro.classes;

/**
 * Only the label can be read back; the free space and selection are write-only here.
 */
public class Section {
	private String label;
	private long freeSpace;
	private boolean selected;

	public void setFreeSpace(long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
