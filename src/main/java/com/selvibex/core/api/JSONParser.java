package com.selvibex.core.api;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the parsers whose server answer is a JSON array.
 */
public class JSONParser {
    private JSONArray root;

    public void initRoot(String json) throws JSONException {
        root = new JSONArray(json);
    }

    public JSONArray getRoot() {
        return root;
    }
}
