/*
 * Checks the server address screen. It splits ROOT_URL into host, port and API root fields. OK
 * rebuilds ROOT_URL from the edited fields and finishes the screen. Default puts DEFAULT_URL back
 * into both the constant and the fields.
 */
package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;

import cn.com.renvetra.net.config.UrlConfigActivity;
import cn.com.renvetra.net.config.UrlConstant;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;

/** Job 19: the server address setting shows the address in parts, OK sets it, default restores it. */
public class UrlConfigTest extends AppTestCase {

    @Test
    public void showsTheAddressInPartsSetsItAndRestoresTheDefault() {
        // ROOT_URL is a static field that every test shares, so it is saved here and restored in
        // finally even when an assertion fails.
        String stub = UrlConstant.ROOT_URL;
        try {
            UrlConfigActivity config = launch(UrlConfigActivity.class);
            // The test runs with ROOT_URL on the local server, so the three fields show its host,
            // its port and the path app.
            assertEquals("127.0.0.1", text(config, R.id.config_url));
            assertEquals(String.valueOf(server.getPort()), text(config, R.id.config_port));
            assertEquals("app", text(config, R.id.config_api_root));

            ((EditText) config.findViewById(R.id.config_url)).setText("localhost");
            config.onConfigOk(null);
            assertEquals("http://localhost:" + server.getPort() + "/app", UrlConstant.ROOT_URL);
            assertTrue(config.isFinishing());

            // A second screen shows the edited host, so the change outlives the screen that made
            // it.
            UrlConfigActivity again = launch(UrlConfigActivity.class);
            assertEquals("localhost", text(again, R.id.config_url));
            again.onConfigDefault(null);
            assertEquals(UrlConstant.DEFAULT_URL, UrlConstant.ROOT_URL);
            assertEquals("203.0.113.10 | 8090 | app", text(again, R.id.config_url) + " | "
                    + text(again, R.id.config_port) + " | " + text(again, R.id.config_api_root));
            assertTrue(again.isFinishing());
        } finally {
            UrlConstant.ROOT_URL = stub;
        }
    }
}
