/*
 * Holds a key and URL pair and converts it to and from a JSON object with the fields JSON_KEY and
 * JSON_URL, so toJson output can be read back by the JSONObject constructor.
 */
package lorbelor.playmee.musicplayer.pro.storage;

import org.json.JSONException;
import org.json.JSONObject;

public class Endpoint
{
    private String key;
    private String url;

    private static final String TAG = Endpoint.class.getSimpleName();

    public Endpoint() {}
    public Endpoint(String key, String url)
    {
        this.key = key;
        this.url = url;
    }

    public Endpoint(JSONObject jobject) throws JSONException
    {
        // getString throws JSONException if either field is missing.
        this.key = jobject.getString("JSON_KEY");
        this.url = jobject.getString("JSON_URL");
    }

    public JSONObject toJson() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("JSON_KEY", key);
        obj.put("JSON_URL", url);
        return obj;
    }

    public String getKey()
    {
        return key;
    }

    public String getUrl()
    {
        return url;
    }
}
