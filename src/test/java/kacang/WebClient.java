/*
 * Drives the test web server over HTTP as a browser would: get and post build requests, and
 * request sends them while replaying one shared cookie map. Each response's Set-Cookie headers
 * update that map, and redirects are followed as GETs before the body is read. The status and
 * final url of each call overwrite the public fields for the test to check.
 */
package kacang;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP client for the tests that keeps its own cookies and follows redirects, as a browser
 * does.
 */
public class WebClient {
    /**
     * Cookie name to value, in the order first set, so the Cookie header lists them that way on
     * every request of this client.
     */
    private Map cookies = new LinkedHashMap();

    /** The status of the last response. */
    public int status;
    /** The url of the last response, after redirects. */
    public String url;

    public String get(String path) throws Exception {
        return request("GET", path, null, null);
    }

    /**
     * Posts the name, value pairs as a form.
     */
    public String post(String path, String[] params) throws Exception {
        StringBuffer body = new StringBuffer();
        // params must alternate names and values; for example {"a","1","b","x y"} gives a=1&b=x+y.
        for (int i = 0; i < params.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append("=")
                .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return request("POST", path, "application/x-www-form-urlencoded", body.toString().getBytes("UTF-8"));
    }

    public String request(String method, String path, String contentType, byte[] body) throws Exception {
        // A path starting with http is used as a full url; any other is appended to the local
        // server's address.
        URL target = new URL(path.startsWith("http") ? path : "http://127.0.0.1:" + WebServer.getPort() + path);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection con = (HttpURLConnection) target.openConnection();
            // The loop follows redirects itself so that cookies set on each hop are sent on the
            // next.
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod(method);
            StringBuffer cookie = new StringBuffer();
            for (Iterator i = cookies.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                cookie.append(cookie.length() > 0 ? "; " : "").append(e.getKey()).append("=").append(e.getValue());
            }
            if (cookie.length() > 0) {
                con.setRequestProperty("Cookie", cookie.toString());
            }
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", contentType);
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            status = con.getResponseCode();
            List setCookies = (List) con.getHeaderFields().get("Set-Cookie");
            for (int i = 0; setCookies != null && i < setCookies.size(); i++) {
                // Only the name=value part before the first semicolon is kept; the attributes are
                // dropped.
                String c = ((String) setCookies.get(i)).split(";")[0];
                int eq = c.indexOf('=');
                String value = c.substring(eq + 1);
                // A cookie set to expire is removed.
                if (((String) setCookies.get(i)).toLowerCase().contains("max-age=0") || value.length() == 0) {
                    cookies.remove(c.substring(0, eq));
                }
                else {
                    cookies.put(c.substring(0, eq), value);
                }
            }
            String location = con.getHeaderField("Location");
            // A 3xx with a Location is resolved against the current url and fetched as a GET
            // without a body; once ten have been followed, the next redirect response is returned
            // as is.
            if (status / 100 == 3 && location != null && redirects < 10) {
                target = new URL(target, location);
                method = "GET";
                body = null;
                continue;
            }
            url = target.toString();
            // An error status has its body in the error stream, which can be null and then gives
            // an empty result.
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    public Map getCookies() {
        return cookies;
    }
}
