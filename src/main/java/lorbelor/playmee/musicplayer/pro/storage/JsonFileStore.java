/*
 * Base for stores that keep one JSON array per file in the app's private file area, opened through
 * the given context. Subclasses call readArray and writeArray with the same filename to round-trip
 * data.
 */
package lorbelor.playmee.musicplayer.pro.storage;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public abstract class JsonFileStore
{
    protected Context context;

    public JsonFileStore(Context context)
    {
        this.context = context;
    }

    /**
     * Reads the whole file line by line, joining lines with no separator, and parses the first
     * JSON value. A missing file is printed and gives null. A top-level value that is not an array
     * throws ClassCastException, and malformed text throws JSONException.
     */
    protected JSONArray readArray(String filename) throws IOException, JSONException
    {
        BufferedReader br = null;
        try
        {
            StringBuilder builder = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(context.openFileInput(filename)));

            String line;
            while ((line = br.readLine()) != null)
            {
                builder.append(line);
            }

            JSONTokener tokener = new JSONTokener(builder.toString());
            JSONArray array = (JSONArray) tokener.nextValue();
            return array;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (br != null)
            {
                try {br.close(); }
                catch (Exception e) { e.printStackTrace(); }
            }
        }
        return null;
    }

    protected void writeArray(String filename, JSONArray array) throws IOException
    {
        OutputStreamWriter osw = null;
        try
        {
            // MODE_PRIVATE replaces any existing file, so each call rewrites it whole; the text
            // uses the platform default charset.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fos);
            osw.write(array.toString());
        }
        finally
        {
            if (osw != null)
            {
                // Closing also flushes the written text, so a failure here is thrown: the file
                // may be empty or cut short.
                osw.close();
            }
        }
    }
}
