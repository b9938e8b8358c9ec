// Stand-in for the Crashlytics SDK (not available here): keeps logged exceptions in memory.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

    private static final List<Throwable> loggedExceptions = new ArrayList<>();

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        synchronized (loggedExceptions) {
            loggedExceptions.add(throwable);
        }
    }

}
