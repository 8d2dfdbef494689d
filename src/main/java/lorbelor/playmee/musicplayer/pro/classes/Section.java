package lorbelor.playmee.musicplayer.pro.classes;

/**
 * Only the label can be read back; the id and selection are write-only here.
 */
public class Section {
	private String label;
	private long sectionId;
	private boolean selected;

	public void setSectionId(long sectionId) {
		this.sectionId = sectionId;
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
