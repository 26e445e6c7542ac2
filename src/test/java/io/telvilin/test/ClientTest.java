/*
 * Runs TCPClient inside the test JVM and UDPClient as a separate JVM, against sockets the test
 * opens on port 2416. The tests check the bytes each client sends and, for TCP, what the client
 * prints. System.out is swapped for a buffer before TCPClient starts so its printed text can be
 * searched, and restore puts the original stream back after each test.
 */
package io.telvilin.test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The test plays the device on 127.0.0.x:2416 with plain sockets.
 */
class ClientTest {
    /**
     * JUnit builds a new instance for each test, so this holds the real System.out captured before
     * the test swaps it. restore can then put it back even when an assertion fails.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    /**
     * Polls every 100 ms, at most 50 times, about five seconds in all. The answer is printed some
     * time after the test writes it, not when write returns; the method returns whether the text
     * appeared.
     */
    private boolean printedWithin5s(String text) throws InterruptedException {
        for (int i = 0; i < 50 && !printed.toString().contains(text); i++) {
            Thread.sleep(100);
        }
        return printed.toString().contains(text);
    }

    @Test
    void tcpClientSendsTheFrameAndPrintsTheAnswer() throws Exception {
        try (ServerSocket device = new ServerSocket()) {
            // The listening socket is bound before TCPClient.main runs, because the client
            // connects during main; the next test shows that, with nothing listening, the client
            // reports failure.
            device.bind(new InetSocketAddress("127.0.0.1", 2416));
            System.setOut(new PrintStream(printed, true));
            TCPClient.main(new String[]{"127.0.0.1"});
            // accept blocks until the client connects. The five-second read timeout makes a client
            // that never sends its frame fail the test instead of hanging it.
            Socket socket = device.accept();
            socket.setSoTimeout(5000);
            assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xCC, (byte) 0xFF, 5, 5, 0x55}, socket.getInputStream().readNBytes(6));
            // The client receives these three bytes as the list [255, 0, 16], and MessageIoHandler
            // prints the list through its toString.
            socket.getOutputStream().write(new byte[]{(byte) 0xFF, 0, 0x10});
            assertTrue(printedWithin5s("[255, 0, 16]"), printed.toString());
        }
    }

    @Test
    void tcpClientWithNoDevicePrintsTheFailure() throws Exception {
        System.setOut(new PrintStream(printed, true));
        TCPClient.main(new String[]{"127.0.0.1"});
        assertTrue(printed.toString().contains("Failed to get the session."), printed.toString());
    }

    @Test
    void udpClientSendsTheFrameAsOneDatagram() throws Exception {
        try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.2", 2416))) {
            device.setSoTimeout(10000);
            Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                    UDPClient.class.getName(), "127.0.0.2", "127.0.0.1").inheritIO().start();
            // Only the first packet.getLength() bytes are compared, so the whole frame must arrive
            // in one datagram of at most 100 bytes.
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            device.receive(packet);
            assertEquals("AA 84 DB AC 3A 39 7C 00 2F FF FF FF FF FF FF 01 01 00 01 00 D0",
                    HexFormat.ofDelimiter(" ").withUpperCase().formatHex(packet.getData(), 0, packet.getLength()));
            // The client must exit on its own, with status 0, within ten seconds of sending.
            assertTrue(client.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, client.exitValue());
        }
    }
}
