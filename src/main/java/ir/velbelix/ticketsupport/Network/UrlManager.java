package ir.velbelix.ticketsupport.Network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class UrlManager {

    private UrlManager() {

    }

    // The endpoint URLs are string resources that already hold "?k=...&a=andr".
    public static String getUrl(Context context, int resId) {
        return context.getString(resId);
    }

    // One query value, UTF-8 form encoded. A null value is sent as "null", as raw values are.
    public static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a whole URL safe to send: spaces, control characters, non-ASCII text (as UTF-8) and
     * the characters " < > \ ^ ` { | } become %XX. Everything else, the URL syntax and the %XX
     * already made by encode, stays as it is.
     */
    public static String prepareUrlPart(String url) {
        StringBuilder builder = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
                builder.append((char) c);
            } else {
                builder.append(String.format(Locale.US, "%%%02X", c));
            }
        }
        return builder.toString();
    }
}
