package com.mivofen.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.mivofen.ane.Closure;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends Graph API requests with the current access token. The closure gets an object holding
 * "response" (the raw JSON) or "error".
 */
public class GraphApiHandler {

    public void submit(String graphPath, Bundle params, String httpMethod, final Closure callback) {
        // No method given means GET.
        HttpMethod method = httpMethod != null ? HttpMethod.valueOf(httpMethod.toUpperCase()) : HttpMethod.GET;
        new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, method, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Map<String, Object> result = new HashMap<String, Object>();
                if (response.getError() != null)
                    result.put("error", response.getError().getErrorMessage());
                else
                    result.put("response", response.getRawResponse());
                if (callback != null)
                    callback.asyncInvoke(result);
            }
        }).executeAsync();
    }

}
