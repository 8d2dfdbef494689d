/*
 * Fetches an Instagram access token off the main thread and then continues on the main thread.
 * onCreate builds the authorize URL from AppPrefs. A worker thread fetches it through
 * InstagramPhotos.get and reads access_token from the JSON reply. runOnUiThread passes the token,
 * or null, to onSignedIn, which saves it or shows a failure toast and finishes either way.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.instagram.InstagramPhotos;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import org.json.JSONObject;

/**
 * Signs in to Instagram (its token endpoint at AppPrefs.getInstagramUrl), saves the token and the
 * signed-in status and goes on to the user's photos with this screen's extras (the song key).
 */
public class InstagramLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = AppPrefs.getInstagramUrl(this) + "oauth/authorize?response_type=token";
        // The request runs on its own thread because Android forbids network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                // Any failure, whether network, a non-JSON reply or no access_token field, leaves
                // token null, which onSignedIn treats as a failed sign-in.
                try {
                    token = new JSONObject(InstagramPhotos.get(url)).getString("access_token");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the inner Runnable can capture it.
                final String result = token;
                // Switches back to the main thread because onSignedIn shows a toast and starts an
                // activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSignedIn(result);
                    }
                });
            }
        }).start();
    }

    private void onSignedIn(String token) {
        if (token != null) {
            AppPrefs.setInstagramToken(this, token);
            AppPrefs.setInstagramStatus(this, true);
            Intent intent = new Intent(this, InstagramPhotos.class);
            // Forwards every extra this screen was started with to the photos screen.
            intent.putExtras(getIntent());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
        }
        // Finishes in both branches, so this screen never stays visible after the attempt.
        finish();
    }
}
