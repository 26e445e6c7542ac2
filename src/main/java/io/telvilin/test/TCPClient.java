/*
 * Command-line TCP client that attaches the byte-list codec and the message handler to a
 * connector, connects, and sends one fixed six-byte frame. The host comes from the first argument,
 * the port is always 2416, and the frame is written as a list of integers for the encoder to turn
 * into bytes.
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
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TCPClient {
    public static void main(String[] args) {
        try {
            NioSocketConnector connector = new NioSocketConnector();
            connector.setConnectTimeoutMillis(3000);
            DefaultIoFilterChainBuilder filterChain = connector.getFilterChain();
            filterChain.addLast("Codec", new ProtocolCodecFilter(new MessageCodecFactory()));
            connector.setHandler(new MessageIoHandler());
            // With no arguments the fixed default host is used; only the host can be overridden,
            // never the port.
            SocketAddress address = new InetSocketAddress(args.length > 0 ? args[0] : "192.168.1.126", 2416);
            ConnectFuture future = connector.connect(address);
            // Blocks until the connect attempt finishes or the 3000 ms timeout passes, so a
            // session is available on the next line.
            future.awaitUninterruptibly();
            IoSession session = future.getSession();
            String test = "AA CC FF 05 05 55";
            String[] arr = test.split(" ");
            List<Integer> listData = new ArrayList<>();
            for (String str : arr) {
                // Each token is parsed in base 16: "AA" gives 170, which the encoder casts back to
                // one byte.
                listData.add(Integer.valueOf(str, 16));
            }
            session.write(listData);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
}
