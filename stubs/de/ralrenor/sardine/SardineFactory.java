/*
 * Stand-in for the Sardine WebDAV client's SardineFactory: a session that PUTs over
 * HttpURLConnection with HTTP basic authentication.
 */
package de.ralrenor.sardine;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class SardineFactory {
    public static Sardine begin(String username, String password) {
        return new BasicAuthSardine(username, password);
    }

    private static class BasicAuthSardine implements Sardine {
        private final String authorization;

        BasicAuthSardine(String username, String password) {
            byte[] credentials = (username + ":" + password).getBytes(Charset.forName("UTF-8"));
            authorization = "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
        }

        @Override
        public void put(String url, InputStream data) throws IOException {
            // The whole body is held in memory so its length can be fixed before sending, whereas
            // Sardine streams the InputStream to the server.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = data.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("PUT");
                connection.setRequestProperty("Authorization", authorization);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(buffer.size());
                OutputStream out = connection.getOutputStream();
                buffer.writeTo(out);
                out.close();
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("PUT " + url + " failed: " + code + " " + connection.getResponseMessage());
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
