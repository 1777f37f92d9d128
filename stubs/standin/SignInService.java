/*
 * Shared by the stand-ins for the QQ, WeChat and Sina Weibo sign-in SDKs: the account they hand
 * out comes from /signin.properties on the classpath (stubs/signin.properties), where a System
 * property of the same key overrides a value; it also remembers the tokens issued in this process,
 * so that a revoke call can tell a live token from an unknown one.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public final class SignInService {
    private static Properties settings;
    private static final Set<String> issuedTokens = new HashSet<String>();

    private SignInService() {
    }

    /** The value of key, or "" when neither a System property nor the file has it. */
    public static synchronized String setting(String key) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        if (settings == null) {
            settings = new Properties();
            InputStream in = SignInService.class.getResourceAsStream("/signin.properties");
            if (in != null) {
                try {
                    settings.load(new InputStreamReader(in, "UTF-8"));
                    in.close();
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read /signin.properties", e);
                }
            }
        }
        return settings.getProperty(key, "");
    }

    /** Records a token handed out by a sign-in. */
    public static synchronized void issue(String token) {
        issuedTokens.add(token);
    }

    /** Forgets token; true when it had been issued and was not revoked yet. */
    public static synchronized boolean revoke(String token) {
        return token != null && issuedTokens.remove(token);
    }
}
