/*
 * Whether a file or directory exists at the given path.
 */
package com.fenbetor.youjiaxing.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }
}
