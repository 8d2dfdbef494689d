package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: a GET of the path with the parameters and the
 * access token, sent to FacebookSdk.getServerUrl(); the answer comes to the callback on the main
 * thread.
 */
public class GraphRequest {
    private final AccessToken token;
    private final String path;
    private final Bundle parameters;
    private final Callback callback;

    /**
     * The method argument is ignored and every request is a GET, unlike the SDK, which sends the
     * method it is given.
     */
    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        Uri.Builder query = new Uri.Builder();
        for (String key : parameters.keySet()) {
            query.appendQueryParameter(key, parameters.getString(key));
        }
        query.appendQueryParameter("access_token", token == null ? "" : token.getToken());
        String url = (path.startsWith("/") ? path.substring(1) : path) + "?" + query.build().getEncodedQuery();
        FacebookSdk.get(url, new FacebookSdk.JsonCallback() {
            @Override
            public void onDone(JSONObject json, String error) {
                if (json != null && json.has("error")) {
                    error = json.optJSONObject("error").optString("message");
                }
                callback.onCompleted(new GraphResponse(error == null ? json : null,
                        error == null ? null : new FacebookRequestError(error)));
            }
        });
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
