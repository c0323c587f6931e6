// Stand-in for the agent's calendar helper.
package com.zenrano.xcommon.utils;

import java.util.Date;

public class CCalendarUtils {
    public static Date getCurrentTime() {
        return new Date();
    }
}
