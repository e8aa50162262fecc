/*
 * Turns bytes read from the push socket into packet objects, and packets back into frames. read
 * takes the 7-byte header, checks the body length and reads the body, then uses create to pick a
 * packet class by the type byte and lets that packet decode the body. encode does the reverse: it
 * asks the packet for its body and puts the header in front. Both directions use the same layout,
 * so a change to one must be matched in the other.
 */
package com.igexin.socket;

import com.igexin.base.core.task.api.Dispatchable;
import com.igexin.base.core.util.ByteUtils;
import com.igexin.push.packet.AckPacket;
import com.igexin.push.packet.BasePacket;
import com.igexin.push.packet.DataPacket;
import com.igexin.push.packet.ServerNoticePacket;
import com.igexin.push.packet.EntryListPacket;
import com.igexin.push.packet.HandshakePacket;
import com.igexin.push.packet.HeartbeatPacket;
import com.igexin.push.packet.NotifyPacket;
import com.igexin.push.packet.ReportPacket;
import com.igexin.push.packet.RequestPacket;
import com.igexin.push.packet.StringsPacket;
import com.igexin.socket.conn.PacketInput;

import java.io.IOException;

/**
 * Frames packets on the push connection: [type][options][priority][body length, 4 bytes big-endian][body].
 * {@link #read} gives the decoded packet of one frame (null for an unknown type), {@link #encode} the frame bytes.
 */
public class PacketCodec {

    /**
     * Type, options and priority take one byte each and the length takes four: 1 + 1 + 1 + 4 = 7.
     */
    public static final int HEADER_SIZE = 7;
    /** Largest body accepted. */
    public static final int MAX_BODY = 1 << 20;

    public Dispatchable read(Object ctx, PacketInput in) throws Exception {
        byte[] header = new byte[HEADER_SIZE];
        in.readAll(header);
        // The length sits in header bytes 3 to 6.
        int length = ByteUtils.readInt(header, 3);
        // The read fails before any body buffer is allocated if the length is negative (for
        // example a corrupt header with its top bit set) or above 1048576.
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("bad frame length " + length);
        }
        byte[] body = new byte[length];
        if (length > 0) {
            in.readAll(body);
        }
        // The body is read even for an unknown type, so the stream stays aligned on the next
        // frame. The mask turns a signed byte such as -1 into 255.
        BasePacket packet = create(header[0] & 255);
        if (packet == null) {
            return null;
        }
        packet.options = header[1];
        packet.priority = header[2];
        packet.decode(body);
        return packet;
    }

    public Object encode(Object ctx, Object payload) {
        BasePacket packet = (BasePacket) payload;
        byte[] body = packet.encode();
        // A packet with no body still gets a frame, with length 0.
        if (body == null) {
            body = new byte[0];
        }
        byte[] frame = new byte[HEADER_SIZE + body.length];
        frame[0] = (byte) packet.type;
        frame[1] = packet.options;
        frame[2] = packet.priority;
        ByteUtils.writeInt(body.length, frame, 3);
        ByteUtils.copyBytes(body, 0, frame, HEADER_SIZE, body.length);
        return frame;
    }

    public static BasePacket create(int type) {
        switch (type) {
            case EntryListPacket.TYPE:
                return new EntryListPacket();
            case AckPacket.TYPE:
                return new AckPacket();
            case StringsPacket.TYPE:
                return new StringsPacket();
            case ReportPacket.TYPE:
                return new ReportPacket();
            case DataPacket.TYPE:
                return new DataPacket();
            case RequestPacket.TYPE:
                return new RequestPacket();
            case HandshakePacket.TYPE:
                return new HandshakePacket();
            case HeartbeatPacket.TYPE:
                return new HeartbeatPacket();
            case ServerNoticePacket.TYPE:
                return new ServerNoticePacket();
            case NotifyPacket.TYPE:
                return new NotifyPacket();
            default:
                return null;
        }
    }
}
