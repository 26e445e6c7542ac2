package io.telvilin.util;

import java.io.File;
import java.net.Socket;

/**
 * Starts a stand-in of stubs/ as its own program and waits until it listens.
 */
class Stub {
    static Process start(String source, int port, File output) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", source)
                .redirectErrorStream(true).redirectOutput(output).start();
        for (int i = 0; i < 300 && process.isAlive(); i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(source + " did not start");
    }
}
