/*
 * Sends HTTP requests and returns the reply body as a UTF-8 string. methodPost form-encodes its
 * parameters into the request body, and methodGet sends a bare request. Both build the connection
 * with open, which sets the timeouts, and finish with read, which drains the body and disconnects.
 */
package info.brasanor.slidingmenu.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP calls returning the reply body.
 */
public class ConnectionBuilder {

    /** Form-encoded POST; null when the server can't be reached. */
    public String methodPost(String url, HashMap<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow HashMap iteration order and are joined with '&', so {"a": "x y"}
            // becomes "a=x+y". A null value is sent as an empty value rather than the text "null".
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            HttpURLConnection c = open(url);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return read(c);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On any IOException this returns the fixed text "Check Internet Connection..." where
     * methodPost returns null, so callers of the two methods must check for failure differently.
     */
    public String methodGet(String url) {
        try {
            return read(open(url));
        } catch (IOException e) {
            e.printStackTrace();
            return "Check Internet Connection...";
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Waits at most 15 seconds to connect and 30 seconds for each read, so a dead server ends
        // in an IOException instead of hanging the caller.
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        return c;
    }

    private String read(HttpURLConnection c) throws IOException {
        // Status 400 or above is read from the error stream, so the server's error text becomes
        // the result. When that stream is null the loop is skipped and the result is "".
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        c.disconnect();
        return out.toString("UTF-8");
    }
}
