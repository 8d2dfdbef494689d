/*
 * Saves and loads a list of Endpoint objects as one JSON array in an app-private file, using the
 * read and write helpers of JsonFileStore and each Endpoint's JSON form.
 */
package lorbelor.playmee.musicplayer.pro.storage;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EndpointStore extends JsonFileStore
{
    public EndpointStore(Context context)
    {
        super(context);
    }

    /**
     * Replaces the file's whole content; an empty list writes an empty array.
     */
    public void saveAll(List<Endpoint> endpoints, String filename) throws JSONException, IOException {
        JSONArray array = new JSONArray();
        for (Endpoint endpoint : endpoints)
        {
            array.put(endpoint.toJson());
        }
        writeArray(filename, array);
    }

    public List<Endpoint> loadAll(String filename) throws IOException, JSONException {
        List<Endpoint> endpoints = new ArrayList<>();

        JSONArray array = readArray(filename);
        // A missing file yields no array
        if (array == null)
        {
            return endpoints;
        }
        for (int i = 0; i < array.length(); ++i)
        {
            // An element that is not a JSON object throws JSONException, and no partial list is
            // returned.
            endpoints.add(new Endpoint(array.getJSONObject(i)));
        }
        return endpoints;
    }
}
