// Stand-in for the agent's file helpers.
package com.zenrano.xcommon.utils;

import java.io.File;
import java.io.IOException;

public class CFileUtils {
    public static void deleteAndTouchFile(File file) {
        file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("cannot create "+file, e);
        }
    }

    public static void deleteFile(File file) {
        file.delete();
    }

    public static String quoteFilePath(String path) {
        return "\""+path+"\"";
    }

    public static String getFilePathWithValidSeparator(String path) {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }
}
