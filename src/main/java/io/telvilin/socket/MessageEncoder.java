/*
 * Converts an outgoing List of Integer into raw bytes, one byte per element, and writes them as a
 * single buffer.
 */
package io.telvilin.socket;

import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder implements ProtocolEncoder {
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        try {
            // Starts at 100 bytes and grows as needed, so lists of any length fit.
            IoBuffer ioBuffer = IoBuffer.allocate(100).setAutoExpand(true);
            List<Integer> listData = (List<Integer>) message;
            for (int data : listData) {
                // The cast keeps only the low 8 bits: 170 becomes 0xAA, 256 becomes 0x00.
                ioBuffer.put((byte) data);
            }
            // Flip sets the limit to the bytes written and the position back to zero, so exactly
            // those bytes are sent.
            ioBuffer.flip();
            out.write(ioBuffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dispose(IoSession session) throws Exception {
    }
}
