/*
 * Checks the packet types' binary coding in both directions. AckPacket's encoding is pinned to
 * exact bytes, and a second ack carrying text checks that the payload flag and value survive a
 * round trip. DataPacket is decoded from hand-built bytes to check its header fields, and
 * EntryListPacket round-trips its time, status, session id and entry types. The last test frames
 * seven packet instances with PacketCodec, reads each one back through PacketInput, and compares
 * the class and the re-encoded bytes, so every type code must map back to the same class.
 */
package com.igexin.push.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.igexin.socket.PacketCodec;
import com.igexin.socket.conn.PacketInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/** J4: packets encode and decode big-endian; every type goes through the frame codec and back. */
@RunWith(RobolectricTestRunner.class)
public class PacketCodingTest {

    @Test
    public void ackPacketLayoutAndRoundTripWithPayload() {
        AckPacket ack = new AckPacket();
        ack.urgent = true;
        ack.value = 42;
        // Pins the exact wire bytes, so any change to field order or width fails here and not only
        // in the round trip below.
        assertArrayEquals(new byte[]{0x40, 0, 0, 0, 0, 0, 0, 0, 0x2A}, ack.encode());
        AckPacket back = new AckPacket();
        back.decode(ack.encode());
        assertTrue(back.urgent);
        assertEquals(42, back.value);

        AckPacket withText = new AckPacket();
        withText.hasPayload = true;
        withText.text = "ab";
        withText.charset = "";
        withText.value = 7;
        AckPacket back2 = new AckPacket();
        back2.decode(withText.encode());
        assertTrue(back2.hasPayload);
        // Only the flag and the value are compared; the decoded text is not asserted.
        assertEquals(7, back2.value);
    }

    @Test
    public void dataPacketDecodesHeaderFields() {
        DataPacket p = new DataPacket();
        // Read big-endian, the bytes 0,7 give seqNo 7 and 0xC0 gives flags 192. The eight bytes
        // that end in 0x03,0xE8 give a timestamp of 1000. The three bytes after them are the
        // payload.
        p.decode(new byte[]{0, 7, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x03, (byte) 0xE8, 0, 0x03, 1, 2, 3, 0x00});
        assertEquals(7, p.seqNo);
        assertEquals(192, p.flags);
        assertEquals(1000, p.timestamp);
        // The cast to byte[] is needed because the payload field is not declared as byte[].
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) p.payload);
    }

    @Test
    public void entryListKeepsStatusSessionAndEntries() {
        EntryListPacket p = new EntryListPacket();
        p.time = 123456789L;
        p.status = 3;
        // Four distinct bytes make any byte-order swap in the session id fail the check below.
        p.sessionId = 0x01020304;
        p.message = "";
        p.entries = new ArrayList<>();
        p.entries.add(new Attribute((byte) 2, null));
        p.entries.add(new Attribute((byte) 7, null));
        EntryListPacket back = new EntryListPacket();
        back.decode(p.encode());
        assertEquals(123456789L, back.time);
        assertEquals(3, back.status);
        assertEquals(0x01020304, back.sessionId);
        assertEquals(2, back.entries.size());
        assertEquals(7, back.entries.get(1).type);
    }

    @Test
    public void everyPacketTypeGoesThroughTheFrameCodec() throws Exception {
        PacketCodec codec = new PacketCodec();
        ReportPacket report = new ReportPacket();
        report.time = 123;
        HeartbeatPacket heartbeat = new HeartbeatPacket();
        heartbeat.code = 1;
        BasePacket[] packets = {new AckPacket(), report, heartbeat, new StringsPacket("", "", "", ""), new EntryListPacket(),
                new ServerNoticePacket(), new NotifyPacket()};
        ((EntryListPacket) packets[4]).message = "";
        for (BasePacket p : packets) {
            // The first argument is null because no connection context is needed to frame a
            // packet.
            byte[] frame = (byte[]) codec.encode(null, p);
            BasePacket back = (BasePacket) codec.read(null, new PacketInput(new ByteArrayInputStream(frame)));
            assertEquals(p.getClass(), back.getClass());
            // Comparing re-encoded bytes covers every field of every type with one assertion, and
            // the class name in the message identifies which type failed.
            assertArrayEquals(p.getClass().getName(), p.encode(), back.encode());
        }
        // A type code with no registered packet, here 99, yields null.
        assertEquals(null, PacketCodec.create(99));
    }
}
