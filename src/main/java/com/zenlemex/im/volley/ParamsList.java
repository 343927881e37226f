package com.zenlemex.im.volley;

import java.util.ArrayList;

/**
 * Key/value pairs that GsonRequest sends as one JSON object.
 */
public class ParamsList extends ArrayList<ParamsList.Params> {

    public static class Params {
        public String key;
        public String value;

        public Params(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
