/*
 * A tree node for a music library: each node holds a name, key and title, a list of child nodes
 * built up through addChild, and at most one MediaTrack fixed at construction. hasItem tells a
 * track-bearing node apart from one that only groups children.
 */
package lorbelor.playmee.musicplayer.pro.classes;

import java.util.ArrayList;

public class LibraryNode {
	private String name;
	private String key;
	private String title;
	/**
	 * Not set by the constructor, so it stays 0 until setSongCount is called.
	 */
	private int songCount;

	private ArrayList<LibraryNode> children = new ArrayList<LibraryNode>();
	private MediaTrack item;

	public LibraryNode(String name, String key, String title, MediaTrack item) {
		this.name = name;
		this.key = key;
		this.setTitle(title);
		this.item = item;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the node's own list rather than a copy, so a caller that changes it changes this
	 * node's children.
	 */
	public ArrayList<LibraryNode> getChildren() {
		return children;
	}

	public void addChild(LibraryNode child) {
		if (children == null) {
			children = new ArrayList<LibraryNode>();
		}
		children.add(child);
	}

	public MediaTrack getItem() {
		return item;
	}

	/**
	 * True only when a non-null track was given to the constructor; item has no setter, so this
	 * never changes afterwards.
	 */
	public boolean hasItem() {
		return item != null;
	}

	public int getSongCount() {
		return songCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

}
