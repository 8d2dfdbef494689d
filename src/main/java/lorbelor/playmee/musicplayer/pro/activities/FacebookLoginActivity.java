/*
 * Runs a Facebook login as soon as the screen is created and hands off to the photos screen on
 * success. onCreate creates a CallbackManager, registers success, cancel and error handlers with
 * LoginManager, then starts the read-permission login. onActivityResult forwards the login result
 * to the CallbackManager, which runs those handlers. Each outcome finishes this activity.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.facebook.FacebookPhotosActivity;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Signs in to Facebook with the user_photos permission, saves the signed-in status and goes on to
 * the user's photos with this screen's extras (the song key).
 */
public class FacebookLoginActivity extends Activity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the login starts because onActivityResult must route the result through
        // this same instance.
        callbackManager = CallbackManager.Factory.create();
        // Registered before logInWithReadPermissions so a handler is in place when the result
        // comes back.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Only a successful login records the signed-in status; cancel and error leave it
                // unchanged.
                AppPrefs.setFacebookStatus(FacebookLoginActivity.this, true);
                Intent intent = new Intent(FacebookLoginActivity.this, FacebookPhotosActivity.class);
                // Copies all of this screen's intent extras onto the photos intent, so whatever
                // the caller passed arrives there too.
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
            }

            @Override
            public void onCancel() {
                // A cancelled login closes quietly, with no message and no saved status.
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(FacebookLoginActivity.this, R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_photos"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward the registered callbacks never run and the screen would stay open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
