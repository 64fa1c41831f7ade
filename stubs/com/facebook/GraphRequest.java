package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest. No network: the answer is built on the main thread
 * from the token and the request. It needs a valid token; GET "me" answers the user's id, a POST the
 * id of the new object; other requests fail.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static int createdObjects;

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.replaceAll("^/+|/+$", "");
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        String id;
        if (accessToken == null || accessToken.isExpired())
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        else if (httpMethod == HttpMethod.POST)
            id = accessToken.getUserId() + "_" + ++createdObjects;
        else if (httpMethod == HttpMethod.GET && graphPath.equals("me"))
            id = accessToken.getUserId();
        else
            return new GraphResponse(null, new FacebookRequestError("Unsupported " + httpMethod + " request: " + graphPath));
        return new GraphResponse(new JSONObject(java.util.Map.of("id", id)).toString(), null);
    }
}
