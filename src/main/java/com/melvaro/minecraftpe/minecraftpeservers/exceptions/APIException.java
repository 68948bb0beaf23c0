/*
 * Carries an API error's description, built either from the first object of a JSON error array
 * (its "Endpoint Error" code and "Description") or from a plain message, which gets code -1.
 */
package com.melvaro.minecraftpe.minecraftpeservers.exceptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class APIException extends Exception {
    
    private int endpointCode;
    private String description;

    public APIException(JSONArray jArray) {
        try {
            JSONObject j = jArray.getJSONObject(0);
            endpointCode = j.getInt("Endpoint Error");
            description = j.getString("Description");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public APIException(String exception) {
        endpointCode = -1;
        description = exception;
    }
    
    public final String getDescription() {
        return description;
    }
    
}
