// Stand-in for the app's backend and photo store: the photo store's side, i.e. upload slots (policy and
// signature as /get_image_param.php hands them out), the multipart form upload, and the files served back.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Upload slots and uploaded files, in memory. */
final class PhotoStore {
    static final String UPLOAD = "/upload";
    static final String FILES = "/photos/";
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final String base;
    /** policy -> {signature, path the file is served at}. */
    private final Map<String, String[]> slots = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int count;

    PhotoStore(String base) {
        this.base = base;
    }

    /** A new slot: the UpYunBean.UpYunData fields. */
    JsonObject newSlot() {
        String filename = "photo" + (++count) + ".jpg";
        String policy = Backend.hex(16);
        String signature = Backend.hex(16);
        slots.put(policy, new String[] {signature, FILES + filename});
        return Backend.obj("policy", policy, "signature", signature, "url", base + FILES + filename,
                "upload_url", base + UPLOAD, "filename", filename);
    }

    /** Stores the multipart field "file" under the slot named by "policy" and "signature"; false for a bad slot. */
    boolean upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = parts(contentType, body);
        String policy = text(parts.get("policy"));
        String[] slot = policy == null ? null : slots.get(policy);
        if (slot == null || !slot[0].equals(text(parts.get("signature"))) || parts.get("file") == null) {
            return false;
        }
        files.put(slot[1], parts.get("file"));
        return true;
    }

    /** The bytes uploaded for this path, or null. */
    byte[] file(String path) {
        return files.get(path);
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** Field name -> raw bytes of a multipart/form-data body (bytes kept as sent through ISO-8859-1). */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            Matcher m = NAME.matcher(sep < 0 ? "" : part.substring(0, sep));
            if (m.find()) {
                String value = part.substring(sep + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                parts.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
