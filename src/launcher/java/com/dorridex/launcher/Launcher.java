package com.dorridex.launcher;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app: AppActivity under Robolectric (the host), with the stand-in servers up and
 * logging on. Robolectric runs code only inside its test runner, so AppRun is handed to JUnit.
 */
public final class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
