package com.lanvevan.tracker.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: the app on a phone played by Robolectric against the platform stand-in. Starts the stand-in
 * (port from the system property tracker.server), installs Play services, issues an FCM token, launches the
 * manifest's launcher activity as Android does, runs the app and follows the activities it starts, then prints
 * the screen it reaches with its visible texts and writes a PNG of it (start.png in the build directory, or
 * in the directory the system property start.out names). With start.account and start.password it signs in on the
 * login screen and shows where that leads. On a fresh install it shows the login screen.
 *
 * Run: {@code mvn -q test -Dtest=Start [-Dstart.account=fleet -Dstart.password=fleet2024]}
 * (or its main method with the test classpath: {@code Start [account password]}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowFirebaseInstanceId.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        if (args.length >= 2) {
            System.setProperty("start.account", args[0]);
            System.setProperty("start.password", args[1]);
        }
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The build directory the classes were compiled into (target, or the one -Dbuild.dir names). */
    private static String buildDir() {
        try {
            File classes = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (classes.isDirectory() && classes.getParentFile() != null) return classes.getParentFile().getPath();
        } catch (Exception | Error e) {
            // no code source (a Robolectric sandbox loads this class): the class file's place below
        }
        try {   // .../test-classes/com/lanvevan/tracker/host/Start.class
            java.net.URL self = Start.class.getResource("Start.class");
            if (self != null && "file".equals(self.getProtocol())) {
                File classes = new File(self.toURI());
                for (int k = 0; k < 5 && classes != null; k++) classes = classes.getParentFile();
                if (classes != null && classes.getParentFile() != null) return classes.getParentFile().getPath();
            }
        } catch (Exception | Error e) {
            // not a file: the default below
        }
        return "target";
    }

    @Test
    public void run() throws Exception {
        Phone phone = Phone.boot();
        ShadowFirebaseInstanceId.issue("fcm-" + Long.toHexString(System.nanoTime()));
        System.out.println("Platform stand-in at " + phone.platform.url());
        phone.launch();
        phone.settle();
        String account = System.getProperty("start.account", ""), password = System.getProperty("start.password", "");
        if (!account.isEmpty() && "LoginActivity".equals(Phone.name(phone.activity()))) {
            System.out.println(phone.describe());
            phone.signIn(account, password);
        }
        Activity reached = phone.activity();
        System.out.println(phone.describe());
        File png = phone.snapshot(new File(System.getProperty("start.out", buildDir()), "start.png"));
        System.out.println("Screen " + Phone.name(reached) + " drawn to " + png.getPath());
    }
}
