/*
 * Upload parameter response holding a policy, a signature, urls and a filename, built on the base
 * error fields, whose toString lists every field.
 */
package com.zenlemex.im.struct;

public class UpYunBean extends NormalBean {
    public UpYunData data;

    @Override
    public String toString() {
        // Delegates to data; "null" when an error answer carried none.
        return String.valueOf(data);
    }

    public static class UpYunData {
        public String policy;
        public String signature;
        public String url;
        public String upload_url;
        public String filename;

        @Override
        public String toString() {
            // Null fields print as the word null, because string concatenation converts them that
            // way.
            return "policy = " + policy + "  signature = " + signature + "  url = " + url + "  upload_url = " + upload_url + "  filename = " + filename;
        }
    }
}
