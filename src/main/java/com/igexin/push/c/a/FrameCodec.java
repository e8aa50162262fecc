/*
 * Converts between packet objects and wire frames for the push connection, as one link of a
 * CodecLink chain. a(Object) turns a Packet, or an array of them, into Frame objects that carry
 * the type byte and payload. b(Object) goes the other way: it picks a packet class by the frame's
 * type byte and fills the packet from the frame's e field. The packet is kept only when the
 * frame's f value is 1 or 7 and the check a(Frame, Packet) passes where it is required. c(Object)
 * repeats b's logic as a static helper.
 */
package com.igexin.push.c.a;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.b.a.b.CodecLink;
import com.igexin.b.a.c.LogAdapter;
import com.igexin.b.a.d.a.DecodedPacket;
import com.igexin.push.packet.f;
import com.igexin.push.packet.h;
import com.igexin.push.packet.k;
import com.igexin.push.packet.m;
import com.igexin.push.packet.n;
import com.igexin.push.packet.p;
import com.igexin.push.packet.q;

import org.json.JSONObject;

/** push/c's codec link: a(Object) packet(s) to frame(s), b(Object) frame to packet (null when the type is unknown or the frame fails its check). */
public final class FrameCodec extends CodecLink {
    private static final String a = "";

    /**
     * The string and a zero byte go to the CodecLink super constructor, then queue is handed to
     * the inherited a(CodecLink).
     */
    public FrameCodec(String str, CodecLink queue) {
        super(str, (byte) 0);
        a(queue);
    }

    /**
     * Passes only frames of type 26, whose packet is an n. The packet's d() must be true and its f
     * field non-null, that field must parse as a JSON object holding a decoded key, and the key's
     * string value must equal another decoded string. Any other type byte gives false.
     */
    private static boolean a(com.igexin.push.c.c.Frame pushMessage, com.igexin.push.c.c.Packet basePacket) {
        boolean valid;
        String key = StringDecoder.decodeString("").intern();
        if (pushMessage.b != 26) {
            valid = false;
        } else {
            n requestPacket = (n) basePacket;
            valid = false;
            if (requestPacket.d()) {
                valid = false;
                if (requestPacket.f != null) {
                    // A payload that is not valid JSON, or an f field that is not a String, throws
                    // inside this block. The exception is logged and the check fails instead of
                    // propagating.
                    try {
                        JSONObject json = new JSONObject((String) requestPacket.f);
                        valid = false;
                        if (json.has(key)) {
                            String string = json.getString(key);
                            valid = false;
                            if (string != null) {
                                valid = string.equals(StringDecoder.decodeString("").intern());
                            }
                        }
                    } catch (Exception e) {
                        LogAdapter.a(new StringBuilder(StringDecoder.decodeString("").intern()).append(e.toString()).toString());
                        return false;
                    }
                }
            }
        }
        return valid;
    }

    private static DecodedPacket c(Object obj) {
        if (obj == null) {
            return null;
        }
        com.igexin.push.c.c.Frame pushMessage = (com.igexin.push.c.c.Frame) obj;
        byte b = pushMessage.b;
        com.igexin.push.c.c.Packet basePacket = null;
        // Pick the packet class for the type byte.
        if (b != 0) {
            if (b != 5) {
                if (b != 9) {
                    if (b != 20) {
                        if (b != 26) {
                            if (b != 37) {
                                basePacket = null;
                                if (b == 97) {
                                    basePacket = new h();
                                }
                            } else {
                                basePacket = new m();
                            }
                        } else {
                            basePacket = new n();
                        }
                    } else {
                        basePacket = new q();
                    }
                } else {
                    basePacket = new p();
                }
            } else {
                basePacket = new k();
            }
        } else {
            basePacket = new f();
        }
        // Only frames whose f is 1 or 7 are decoded; any other f returns null even for a known
        // type.
        if ((pushMessage.f == 1 || pushMessage.f == 7) && basePacket != null) {
            basePacket.a(pushMessage.e);
            if (pushMessage.f == 7) {
                // For f 7 the check runs only when g_3 is 32; for f 1 it always runs. The check
                // fails for every type but 26, so an f 1 frame yields only type 26 packets.
                // Example: a type 5 frame with f 7 and g_3 0 comes back as a k, while the same
                // frame with f 1 returns null.
                if (pushMessage.g_3 == 32 && !a(pushMessage, basePacket)) {
                    return null;
                }
                return basePacket;
            } else if (a(pushMessage, basePacket)) {
                return basePacket;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override // com.igexin.b.a.b.CodecLink
    public final Object a(Object obj) {
        // For one packet, the type byte, the payload from b() and the packet's n and o values go
        // into the frame's b, payload, c and d.
        if (obj instanceof com.igexin.push.c.c.Packet) {
            com.igexin.push.c.c.Packet basePacket = (com.igexin.push.c.c.Packet) obj;
            com.igexin.push.c.c.Frame pushMessage = new com.igexin.push.c.c.Frame();
            pushMessage.b = (byte) basePacket.m;
            pushMessage.a(basePacket.b());
            pushMessage.c = basePacket.n;
            pushMessage.d = basePacket.o;
            return pushMessage;
        } else if (obj instanceof com.igexin.push.c.c.Packet[]) {
            // One frame per packet, in order, with only the type and payload set; c and d are not
            // assigned here. An empty array gives an empty frame array.
            com.igexin.push.c.c.Packet[] packets = (com.igexin.push.c.c.Packet[]) obj;
            com.igexin.push.c.c.Frame[] messages = new com.igexin.push.c.c.Frame[packets.length];
            for (int i = 0; i < packets.length; i++) {
                messages[i] = new com.igexin.push.c.c.Frame();
                messages[i].b = (byte) packets[i].m;
                messages[i].a(packets[i].b());
            }
            return messages;
        } else {
            return null;
        }
    }

    @Override // com.igexin.b.a.b.CodecLink
    public final Object b(Object obj) {
        com.igexin.push.c.c.Packet basePacket = null;
        if (obj != null) {
            com.igexin.push.c.c.Frame pushMessage = (com.igexin.push.c.c.Frame) obj;
            byte b = pushMessage.b;
            com.igexin.push.c.c.Packet decoded = null;
            // Pick the packet class for the type byte.
            if (b != 0) {
                if (b != 5) {
                    if (b != 9) {
                        if (b != 20) {
                            if (b != 26) {
                                if (b != 37) {
                                    decoded = null;
                                    if (b == 97) {
                                        decoded = new h();
                                    }
                                } else {
                                    decoded = new m();
                                }
                            } else {
                                decoded = new n();
                            }
                        } else {
                            decoded = new q();
                        }
                    } else {
                        decoded = new p();
                    }
                } else {
                    decoded = new k();
                }
            } else {
                decoded = new f();
            }
            basePacket = null;
            if ((pushMessage.f == 1 || pushMessage.f == 7) && decoded != null) {
                decoded.a(pushMessage.e);
                basePacket = null;
                if (pushMessage.f == 7) {
                    basePacket = null;
                    // Accepts the packet when g_3 is not 32 or when the check passes, which is the
                    // same rule c(Object) applies for f 7.
                    if (pushMessage.g_3 != 32 || a(pushMessage, decoded)) {
                        basePacket = decoded;
                    }
                } else {
                    basePacket = null;
                    if (a(pushMessage, decoded)) {
                        basePacket = decoded;
                    }
                }
            }
        }
        return basePacket;
    }
}
