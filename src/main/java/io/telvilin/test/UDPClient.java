/*
 * Command-line UDP client that binds a local address, connects to a remote one, and sends one
 * fixed 21-byte frame through the byte-list codec. The remote host comes from the first argument
 * and the local host from the second, both on port 2416, and the process exits once the write has
 * completed.
 */
package io.telvilin.test;

import io.telvilin.socket.MessageCodecFactory;
import io.telvilin.socket.MessageIoHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

public class UDPClient {
    public static void main(String[] args) {
        try {
            NioDatagramConnector connector = new NioDatagramConnector();
            // Allows up to 30 seconds for the connect attempt.
            connector.setConnectTimeoutMillis(30000);
            DefaultIoFilterChainBuilder filterChain = connector.getFilterChain();
            filterChain.addLast("Codec", new ProtocolCodecFilter(new MessageCodecFactory()));
            connector.setHandler(new MessageIoHandler());
            SocketAddress remoteAddress = new InetSocketAddress(args.length > 0 ? args[0] : "192.168.31.162", 2416);
            // The local address fixes the source host and port of each datagram; it must belong to
            // this machine for binding to succeed.
            SocketAddress localAddress = new InetSocketAddress(args.length > 1 ? args[1] : "192.168.31.242", 2416);
            ConnectFuture future = connector.connect(remoteAddress, localAddress);
            future.awaitUninterruptibly();
            IoSession session = future.getSession();
            // 21 hex tokens separated by single spaces, giving a 21-element list.
            String test = "AA 84 DB AC 3A 39 7C 00 2F FF FF FF FF FF FF 01 01 00 01 00 D0";
            String[] arr = test.split(" ");
            List<Integer> listData = new ArrayList<>();
            for (String str : arr) {
                // Radix 16 parsing: "D0" gives 208, and the encoder sends it as a single byte.
                listData.add(Integer.valueOf(str, 16));
            }
            // write only queues the list, so its future is awaited before System.exit.
            session.write(listData).awaitUninterruptibly();
            // Ends the JVM, including the connector's worker threads, which would otherwise keep
            // the process alive.
            System.exit(0);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
}
