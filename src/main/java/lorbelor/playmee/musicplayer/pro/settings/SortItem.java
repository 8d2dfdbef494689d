/*
 * One entry in the screen list: a numeric id, a display name, whether it is selected and whether
 * it is the default. toJson and the JSONObject constructor convert between the entry and an object
 * with the keys KEY_NAME, KEY_SELECTED, KEY_DEFAULT and KEY_ID; SortItemStore uses this form for
 * its saved file.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class SortItem {

    private static final String TAG = SortItem.class.getSimpleName();

    /**
     * The id and name have no setters, so only the selected and default flags change after
     * construction.
     */
    private int id;
    private String name;
    private boolean selected;
    private boolean isDefault;

    public SortItem(int id, String name, boolean selected, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.selected = selected;
        this.isDefault = isDefault;
    }

    /**
     * Each get call throws JSONException if its key is missing or has the wrong type, so a partial
     * object produces no item.
     */
    public SortItem(JSONObject jo) throws JSONException {
        this.name = jo.getString("KEY_NAME");
        this.selected = jo.getBoolean("KEY_SELECTED");
        this.isDefault = jo.getBoolean("KEY_DEFAULT");
        this.id = jo.getInt("KEY_ID");
    }

    /**
     * The key names must match the ones the JSONObject constructor reads, or saved items will not
     * load.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("KEY_NAME", name);
        jo.put("KEY_DEFAULT", isDefault);
        jo.put("KEY_SELECTED", selected);
        jo.put("KEY_ID", id);
        return jo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
