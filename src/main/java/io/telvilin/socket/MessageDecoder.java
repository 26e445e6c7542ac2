/*
 * Turns every byte received on a MINA session into a List of Integer and passes that list on to
 * the handler.
 */
package io.telvilin.socket;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageDecoder extends CumulativeProtocolDecoder {

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        in.setAutoShrink(true);
        try {
            List<Integer> listData = new ArrayList<>();
            while (in.hasRemaining()) {
                // Masking gives unsigned values from 0 to 255, so byte 0xFF yields 255 rather than
                // -1.
                int value = in.get() & 0xFF;
                listData.add(value);
            }
            out.write(listData);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
        // False tells the cumulative decoder to wait for more data; the loop above consumed the
        // whole buffer, so nothing is carried over.
        return false;
    }
}
