/*
 * Deletes a file tree depth first, children before their folder.
 */
package com.allelor.sdk.utils;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the directory with everything in it; false when something could not be deleted or
     * the path does not exist.
     */
    public static boolean deleteDirectory(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a failed child leaves the folder non-empty, so its
                // own delete returns false.
                delete(child);
            }
        }
        return file.delete();
    }
}
