// Stand-in for the agent's general helpers; its error dialog prints on standard error.
package com.zenrano.xcommon.utils;

import java.awt.Component;
import java.io.File;

public class CUtils {
    public static String getExecutableName(String name) {
        return System.getProperty("os.name").startsWith("Windows") ? name+".exe" : name;
    }

    public static String getCurrentLocation() {
        return new File("").getAbsolutePath();
    }

    public static void showErrorMessage(Component parent, String title, String message, String advice, int type) {
        System.err.println(title+": "+message+" "+advice);
    }
}
