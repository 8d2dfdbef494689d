/*
 * Plain value object for one popup menu entry: an id, a title and an icon, any of which may be
 * absent.
 */
package lorbelor.playmee.musicplayer.pro.menu;

import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 */
public class ActionItem {
	private Drawable icon;
	private String title;
	/**
	 * -1 is the id used by the no-argument constructor. The title and icon are null in that case,
	 * so QuickAction hides both views.
	 */
	private int actionId = -1;
	private boolean selected; 

	public ActionItem(int actionId, String title, Drawable icon) {	
		this.title = title;	
		this.icon = icon;
		this.actionId = actionId;
	}
	
	public ActionItem() {
		this(-1, null, null);
	}
	
	public String getTitle() {
		return title;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public int getActionId() {
		return actionId;
	}	

	/**
	 * Nothing in this class assigns selected, so it keeps its default of false.
	 */
	public boolean isSelected() {
		return this.selected;
	}
}
