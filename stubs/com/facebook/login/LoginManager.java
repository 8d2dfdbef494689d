package com.facebook.login;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager: signs in at FacebookSdk.getServerUrl() (GET
 * dialog/oauth with the asked permissions), makes the answer the current AccessToken and tells the
 * registered callback on the main thread.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The CallbackManager is ignored and results go straight to this callback, never to onCancel.
     */
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No sign-in screen opens and the activity is unused, unlike the SDK, which shows a login
     * dialog.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        FacebookSdk.get("dialog/oauth?scope=" + TextUtils.join(",", permissions), new FacebookSdk.JsonCallback() {
            @Override
            public void onDone(JSONObject json, String error) {
                if (json != null && json.has("access_token")) {
                    Set<String> granted = new HashSet<>();
                    JSONArray array = json.optJSONArray("permissions");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        granted.add(array.optString(i));
                    }
                    AccessToken token = new AccessToken(json.optString("access_token"), granted);
                    AccessToken.setCurrentAccessToken(token);
                    if (target != null) {
                        target.onSuccess(new LoginResult());
                    }
                } else if (target != null) {
                    target.onError(new FacebookException(error != null ? error : String.valueOf(json)));
                }
            }
        });
    }
}
