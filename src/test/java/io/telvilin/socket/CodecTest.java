/*
 * Runs MessageEncoder and MessageDecoder on a ProtocolCodecSession, which collects their output in
 * queues instead of sending it over a network. The test fixes how lists of integers map to bytes
 * and back.
 */
package io.telvilin.socket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.jupiter.api.Test;

class CodecTest {
    @Test
    void encoderWritesOneByteAValueAndDecoderGivesValuesUpTo255() throws Exception {
        ProtocolCodecSession session = new ProtocolCodecSession();
        // The expected bytes show 255 written as 0xFF and 256 as 0, so each value keeps only its
        // low eight bits.
        new MessageEncoder().encode(session, List.of(0xAA, 255, 256, 5), session.getEncoderOutput());
        IoBuffer buffer = (IoBuffer) session.getEncoderOutputQueue().poll();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xFF, 0, 5}, bytes);

        // Bytes are read back as unsigned values, so 0xFF becomes 255, not -1.
        new MessageDecoder().decode(session, IoBuffer.wrap(new byte[]{(byte) 0xFF, 0, 0x7F}), session.getDecoderOutput());
        assertEquals(List.of(255, 0, 127), session.getDecoderOutputQueue().poll());
    }
}
