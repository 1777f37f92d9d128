/* Stand-in for the Umeng update SDK's UpdateResponse: the answer of a version check. */
package com.umeng.update;

public class UpdateResponse {
    /** The latest published version name. */
    public final String version;

    /**
     * forceUpdate here fills in the installed version, or null.
     */
    public UpdateResponse(String version) {
        this.version = version;
    }
}
