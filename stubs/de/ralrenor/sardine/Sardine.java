/* Stand-in for the Sardine WebDAV client's Sardine: a WebDAV session (see SardineFactory). */
package de.ralrenor.sardine;

import java.io.IOException;
import java.io.InputStream;

public interface Sardine {
    /** Uploads data to url (HTTP PUT); IOException when the server does not accept it. */
    void put(String url, InputStream data) throws IOException;
}
