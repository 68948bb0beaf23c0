/*
 * Receives the outcome of an HttpDispatcher request: the parsed JSON array on success, or an
 * APIException on failure, with plain messages wrapped at code -1.
 */
package com.melvaro.minecraftpe.minecraftpeservers.net;

import com.melvaro.minecraftpe.minecraftpeservers.exceptions.APIException;

import org.json.JSONArray;

public abstract class HttpCallback {

    public abstract void handleCallback(JSONArray jsonArray);

    public final void handleException(String exception) {
        handleException(new APIException(exception));
    }

    public abstract void handleException(APIException exception);

}
