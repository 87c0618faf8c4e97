package com.welrefen.player;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server (stubs/server) once for the test JVM, unless one is already up, and
 * waits on the main looper for the app's asynchronous answers.
 */
public class StandIn {
    private static Process server;

    /**
     * A server is started only once per JVM. The server field guards against a second start in
     * this JVM, and the port probe detects a server that is already running.
     */
    public static synchronized void start() throws Exception {
        if (server != null || listening()) {
            return;
        }
        // Runs the server's single source file with the same Java installation as the tests;
        // inheritIO sends its output to the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java")
                .inheritIO().start();
        // Stops only the process started here, when the test JVM exits; a server that was found
        // already listening is left running.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
        // Probes up to 150 times at 200 ms intervals, about 30 seconds, then returns even if
        // nothing is listening.
        for (int i = 0; i < 150 && !listening(); i++) {
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        // The server counts as up when a TCP connection to local port 443 succeeds.
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Idles the main looper before each check so that callbacks posted to it run; after 500
        // rounds with 20 ms sleeps, at least 10 seconds, the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
