/*
 * Identifies an audio file by fingerprinting it with a native fpcalc library and looking the
 * fingerprint up over a raw HTTP socket. identify stores the track and starts a thread. run loads
 * the library, calls fpCalc on the file path, takes the fingerprint and duration from its output
 * and sends them through queryAcoustId; parseResponse then fills the title, album, artist and
 * recording id fields from the first match. A full match goes to the callback on the main thread,
 * or to a notification when silent or without a callback; failures reach onFailure only when not
 * silent.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.notification.SongIdentifiedNotification;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioFingerPrint implements Runnable
{
	private static final String TAG = AudioFingerPrint.class.getSimpleName();

	private IdentifyCallback listener;
	String[] supportedExtensions = {"mp3", "ogg", "wav"};
	String fingerprint = "";
	int duration = 0;

	private String artist="";
	private String album="";
	private String title="";
	private String trackId="";

	private MediaTrack track;

	private Context context;

	/**
	 * When true, success shows a notification instead of calling the listener, and failures are
	 * not reported.
	 */
	private boolean silent;

	public AudioFingerPrint(Context context, IdentifyCallback callback)
	{
		// Only the application context is kept; the notification and the AppPrefs host and port
		// lookups use it.
		this.context = context.getApplicationContext();
		this.listener = callback;
		this.silent = false;
	}

	/**
	 * The thread reads track and writes the result fields on this same instance.
	 */
	public void identify(MediaTrack track)
	{
		this.track = track;
		new Thread(this).start();
	}

	public void setSilent(boolean silent){
		this.silent = silent;
	}

	public void run()
	{
		try{

			try
			{
				// fpCalc is native, so this library must load before the call. If loading fails,
				// the run stops, and the listener gets a failure when not silent.
				System.loadLibrary("fpcalc");
			}

			catch(UnsatisfiedLinkError l)
			{
				l.printStackTrace();

				System.out.print("Could not load library libfpcalc.so : "+l);

				if(!silent && listener != null){
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure("Failed to identify song.");
						}
					});
				}
				return;
			}

			String result = fpCalc(new String[]{track.getPath()});

			Log.d("result = ", result + "\n");

			// fpcalc output holds FINGERPRINT= and DURATION= lines
			String lines[] = result.split("\n");
			// A DURATION value that is not an integer throws NumberFormatException, which the
			// outer catch turns into onFailure.
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].startsWith("FINGERPRINT="))
					result = lines[i].substring("FINGERPRINT=".length());

				if (lines[i].startsWith("DURATION="))
					duration = Integer.parseInt(lines[i].substring("DURATION=".length()));
			}
			fingerprint = result;
			Log.d(TAG, "msg: "+fingerprint);
			String res = queryAcoustId(fingerprint, duration);
			Log.d(TAG, "Response: "+res);
			// A previous track's result must not stand for this one.
			title = album = artist = trackId = "";
			parseResponse(res);
			Log.d(TAG, "Title: "+title);
			Log.d(TAG, "Albums: "+album);
			Log.d(TAG, "Artist: "+artist);
			Log.d(TAG, "Id: "+trackId);

			// All four values must be non-empty; parseResponse leaves them empty when the response
			// has no usable recording.
			if(title != null && !title.equals("") &&
					trackId != null && !trackId.equals("") &&
					artist != null && !artist.equals("") &&
					album != null && !album.equals("")){
				if(silent || listener == null){
					// The notification gets a fresh track with the identified tags plus the
					// original track id and path.
					MediaTrack track = new MediaTrack();
					track.setTrackId(this.track.getTrackId());
					track.setTitle(title);
					track.setAlbum(album);
					track.setArtist(artist);
					track.setPath(this.track.getPath());
					new SongIdentifiedNotification(context, track).show();
				}else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onIdentified(trackId,title,album,artist,track.getPath());
						}
					});
				}
			}else{
				if(!silent && listener != null){
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure("Failed to identify song.");
						}
					});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			if(!silent && listener != null){
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onFailure("Failed to identify song.");
					}
				});
			}
		}
	}

	// Raw HTTP POST with a gzip-compressed form body; returns the JSON line of the response
	public String queryAcoustId(String fPrint, int duration)throws IOException
	{
		String api_key = "YOUR_ACOUSTID_CLIENT_KEY";
		String url = "/acoustid/v2/lookup";

		String data = URLEncoder.encode("client", "UTF-8") + "=" + URLEncoder.encode(api_key, "UTF-8");
		data += "&meta=recordings+releasegroups+compress";
		data += "&" + URLEncoder.encode("fingerprint", "UTF-8") + "=" + URLEncoder.encode(fPrint, "UTF-8");
		data += "&" + URLEncoder.encode("duration", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(duration), "UTF-8");

		Log.d(TAG, "Params: "+data);

		// Content-Length below is the compressed size, so the body must be gzipped before the
		// headers are written.
		byte[] body = gzip(data);

		// Host and port come from AppPrefs; the host is resolved here and is also sent in the Host
		// header.
		InetAddress addr = InetAddress.getByName(AppPrefs.getFingerprintHost(context));
		Socket socket = new Socket(addr, AppPrefs.getFingerprintPort(context));

		// Closing the socket also closes its streams, so they are released when writing or reading fails too.
		try {
			OutputStream stream = socket.getOutputStream();
			PrintWriter out = new PrintWriter( stream );

			out.write("POST " + url + " HTTP/1.1\r\n");
			String host = AppPrefs.getFingerprintHost(context);
			out.write("Host: " + host + "\r\n");
			out.write("Content-Length: " + body.length + "\r\n");
			out.write("Content-Type: application/x-www-form-urlencoded\r\n");
			out.write("Content-Encoding: gzip\r\n");
			// Connection: close makes the server end the connection after replying, so the read
			// loop below ends when readLine returns null.
			out.write("Connection: close\r\n");
			out.write("\r\n");
			// The headers are flushed through the PrintWriter before the raw body bytes go to the
			// same stream, which keeps them in order.
			out.flush();

			stream.write(body);
			stream.flush();

			BufferedReader in =	new BufferedReader(	new InputStreamReader( socket.getInputStream() ) );

			StringBuffer responseBuffer = new StringBuffer();
			String temp = "";
			String input = "";

			// Every line is read, but only the last one starting with { is returned, which is the
			// single-line JSON body. If no such line appears, the result is empty and
			// parseResponse does nothing.
			while (( temp = in.readLine()) != null ) {
				System.out.println(temp);
				responseBuffer.append(temp);
				responseBuffer.append("\r");
				if (temp.startsWith("{"))
					input = temp;
			}

			out.close();
			in.close();

			return input;
		} finally {
			socket.close();
		}
	}

	public static byte[] gzip(String data) throws IOException
	{
		ByteArrayOutputStream bos = new	ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bos);

		gz.write(data.getBytes());
		// finish writes the gzip trailer before the bytes are taken. The form data is URL-encoded
		// ASCII, so the default charset used by getBytes does not change it.
		gz.finish();
		bos.close();

		return bos.toByteArray();
	}

	public void parseResponse(String result)
	{
		Log.d(TAG, "Parsing: "+result);
		try
		{
			if(result.length() != 0)
			{
				JSONObject obj = new JSONObject(result);
				JSONArray results = obj.getJSONArray("results");
				// Only the first result is read. A missing results or recordings array throws and
				// is caught, which leaves the fields empty.
				if(results.length() != 0)
				{
					JSONArray recordings = results.getJSONObject(0).getJSONArray("recordings");
					// only the first recording is used
					for (int i = 0; i < ((recordings.length() > 0) ? 1: 0) ; ++i)
					{
						JSONObject recording = recordings.getJSONObject(i);
						JSONArray keys = recording.names();

						// Counts which of releasegroups, artists and title are present; fewer than
						// three leaves the fields empty. All four getters run before any field is
						// assigned, so a missing id also leaves all four empty rather than giving
						// a partial match.
						int count = 0;
						for (int j = 0; j < keys.length(); ++j )
						{
							if (keys.getString(j).contentEquals("releasegroups")) ++count;
							if (keys.getString(j).contentEquals("artists")) ++count;
							if (keys.getString(j).contentEquals("title")) ++count;
						}

						if (count < 3) break;

						String albumTitle = recording.getJSONArray("releasegroups").getJSONObject(0).getString("title");
						String artistName = recording.getJSONArray("artists").getJSONObject(0).getString("name");
						String recordingTitle = recording.getString("title");
						String recordingId = recording.getString("id");
						title = recordingTitle;
						artist = artistName;
						album = albumTitle;
						trackId = recordingId;
					}
				}
				else
				{
					System.out.println("no results");
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Implemented in the fpcalc library that run loads; it takes command-line style arguments,
	 * here just the file path.
	 */
	public native String fpCalc(String args[]);

	/**
	 * Called on the main thread; onFailure always receives the same fixed message.
	 */
	public interface IdentifyCallback {

		public void onIdentified(String trackId, String title, String album, String artist, String path);

		public void onFailure(String message);
	}
}
