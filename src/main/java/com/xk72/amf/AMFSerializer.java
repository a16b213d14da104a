/*
 * Encodes an AMFMessage in the byte order AMFDeserializer reads. Each header and body value goes
 * through writePart, which buffers it to learn its length and clears the reference tables.
 * writeValue writes AMF0 and passes AMFContainer values and items read from AMF3 to writeAMF3. The
 * tables record the index of each container's first write, so a later write of it, whether direct
 * or through an AMFReference, becomes a reference. The out field points at the current part's
 * buffer.
 */
package com.xk72.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes an AMF packet as {@link AMFDeserializer} reads it. Lengths are computed again; an object
 * seen a second time (or a reference whose target was written) becomes a reference.
 */
public class AMFSerializer {
    private DataOutputStream out;
    /**
     * Identity maps, so equal dates or equal-content values that are separate instances get
     * separate indexes.
     */
    private final Map<Object, Integer> objects0 = new IdentityHashMap<Object, Integer>();
    private final Map<Object, Integer> objects3 = new IdentityHashMap<Object, Integer>();
    /**
     * Strings are matched by content, so any repeat of equal text is sent as a reference.
     */
    private final Map<String, Integer> strings3 = new HashMap<String, Integer>();
    private final Map<AMFClassDefinition, Integer> traits3 = new IdentityHashMap<AMFClassDefinition, Integer>();

    public byte[] serialize(AMFMessage message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream packet = new DataOutputStream(bytes);
        packet.writeShort(message.version);
        packet.writeShort(message.getHeaders().size());
        for (Object o : message.getHeaders()) {
            AMFHeaderPart header = (AMFHeaderPart) o;
            writeUTF(packet, header.getName());
            packet.writeBoolean(header.isMustUnderstand());
            writePart(packet, header.getContent());
        }
        packet.writeShort(message.getBodies().size());
        for (Object o : message.getBodies()) {
            AMFBodyPart body = (AMFBodyPart) o;
            writeUTF(packet, body.getTarget());
            writeUTF(packet, body.getResponse());
            writePart(packet, body.getData());
        }
        return bytes.toByteArray();
    }

    /**
     * The value is written into its own buffer first, because the part's 32-bit length goes before
     * it. The tables are cleared so indexes restart in each part, as the reader expects.
     */
    private void writePart(DataOutputStream packet, Object value) throws IOException {
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        out = new DataOutputStream(part);
        objects0.clear();
        objects3.clear();
        strings3.clear();
        traits3.clear();
        writeValue(value);
        packet.writeInt(part.size());
        part.writeTo(packet);
    }

    /**
     * The 16-bit length counts UTF-8 bytes, not chars.
     */
    private static void writeUTF(DataOutputStream o, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        o.writeShort(bytes.length);
        o.write(bytes);
    }

    /**
     * Lists the values that must be written as AMF3 after the switch marker: arrays and objects
     * read from AMF3, every byte array, and E4X XML.
     */
    private static boolean isAMF3(Object v) {
        return v instanceof AMFMixedArray && ((AMFMixedArray) v).amf3 || v instanceof AMFList && ((AMFList) v).amf3
                || v instanceof AMFByteArray || v instanceof AMFXML && ((AMFXML) v).e4x;
    }

    /** One AMF0 value. */
    private void writeValue(Object v) throws IOException {
        // A reference is written as its target, and the table lookup below turns that back into a
        // reference if the target was written already.
        if (v instanceof AMFReference) {
            v = ((AMFReference) v).getReferencee();
        }
        // Tested before the AMF0 table lookup, so AMF3 values are looked up only in the AMF3
        // tables.
        if (v instanceof AMFContainer || isAMF3(v)) {
            out.write(0x11);
            writeAMF3(v);
            return;
        }
        Integer ref = objects0.get(v);
        if (ref != null) {
            out.write(0x07);
            out.writeShort(ref);
        } else if (v == null) {
            out.write(0x05);
        } else if (v == AMFValue.UNDEFINED) {
            out.write(0x06);
        } else if (v instanceof AMFValue) {
            out.write(0x0D);
        } else if (v instanceof Boolean) {
            out.write(0x01);
            out.writeBoolean((Boolean) v);
        } else if (v instanceof Number) {
            out.write(0x00);
            out.writeDouble(((Number) v).doubleValue());
        } else if (v instanceof AMFXML) {
            byte[] bytes = v.toString().getBytes(StandardCharsets.UTF_8);
            out.write(0x0F);
            out.writeInt(bytes.length);
            out.write(bytes);
        } else if (v instanceof AMFScalar || v instanceof String) {
            byte[] bytes = v.toString().getBytes(StandardCharsets.UTF_8);
            // Above 65535 UTF-8 bytes, the long-string marker with a 32-bit length is used.
            if (bytes.length > 0xFFFF) {
                out.write(0x0C);
                out.writeInt(bytes.length);
            } else {
                out.write(0x02);
                out.writeShort(bytes.length);
            }
            out.write(bytes);
        } else if (v instanceof Date) {
            out.write(0x0B);
            out.writeDouble(((Date) v).getTime());
            out.writeShort(0);
        } else if (v instanceof AMFList) {
            // Entered before its items, so an item that is this same list becomes a reference.
            objects0.put(v, objects0.size());
            out.write(0x0A);
            out.writeInt(((List) v).size());
            for (Object item : (List) v) {
                writeValue(item);
            }
        } else if (v instanceof AMFMixedArray) {
            objects0.put(v, objects0.size());
            // A plain mixed array becomes an ECMA array with a count, a typed object with an empty
            // name an anonymous object, and any other typed object a typed object followed by its
            // class name.
            if (!(v instanceof AMFTypedObject)) {
                out.write(0x08);
                out.writeInt(((Map) v).size());
            } else if (((AMFTypedObject) v).getName().length() == 0) {
                out.write(0x03);
            } else {
                out.write(0x10);
                writeUTF(out, ((AMFTypedObject) v).getName());
            }
            for (Map.Entry<String, Object> e : ((AMFMixedArray) v).entrySet()) {
                writeUTF(out, e.getKey());
                writeValue(e.getValue());
            }
            // An empty name, then the object-end marker, closes the property list.
            writeUTF(out, "");
            out.write(0x09);
        } else {
            throw new IOException("Cannot write " + v.getClass().getName() + " as AMF");
        }
    }

    /**
     * Masks the value to 29 bits, so -1 goes out as 0x1FFFFFFF and reads back as -1. Below
     * 0x200000, each byte carries 7 bits, with the high bit set on all but the last, so 300
     * becomes 0x82 0x2C.
     */
    private void writeU29(int v) throws IOException {
        v &= 0x1FFFFFFF;
        // From 0x200000 up, all four bytes are used, and the last one holds 8 bits.
        if (v >= 0x200000) {
            out.write(v >> 22 | 0x80);
            out.write(v >> 15 & 0x7F | 0x80);
            out.write(v >> 8 & 0x7F | 0x80);
            out.write(v & 0xFF);
            return;
        }
        if (v >= 0x4000) {
            out.write(v >> 14 | 0x80);
        }
        if (v >= 0x80) {
            out.write(v >> 7 & 0x7F | 0x80);
        }
        out.write(v & 0x7F);
    }

    private void writeString3(String s) throws IOException {
        Integer ref = strings3.get(s);
        if (ref != null) {
            // A low bit of 0 marks a reference, so index 2 is sent as 4.
            writeU29(ref << 1);
            return;
        }
        // The empty string stays out of the table and always goes out inline as U29 1.
        if (s.length() > 0) {
            strings3.put(s, strings3.size());
        }
        writeBytes3(s.getBytes(StandardCharsets.UTF_8));
    }

    private void writeBytes3(byte[] bytes) throws IOException {
        writeU29(bytes.length << 1 | 1);
        out.write(bytes);
    }

    // writes the reference and returns true when v was written before, else enters it in the table
    private boolean writeRef3(Object v) throws IOException {
        Integer ref = objects3.get(v);
        if (ref != null) {
            writeU29(ref << 1);
            return true;
        }
        // The index is the entry order, which matches the order the reader appends to objects3.
        // Entering v before its children lets them refer back to it.
        objects3.put(v, objects3.size());
        return false;
    }

    /** One AMF3 value. */
    private void writeAMF3(Object v) throws IOException {
        if (v instanceof AMFReference) {
            v = ((AMFReference) v).getReferencee();
        } else if (v instanceof AMFContainer) {
            v = ((AMFContainer) v).value;
        }
        if (v == null) {
            out.write(0x01);
        } else if (v instanceof AMFByteArray) {
            out.write(0x0C);
            if (!writeRef3(v)) {
                writeBytes3(((AMFByteArray) v).bytes);
            }
        } else if (v instanceof AMFValue) {
            out.write(0x00);
        } else if (v instanceof Boolean) {
            out.write((Boolean) v ? 0x03 : 0x02);
        } else if (v instanceof Integer && (Integer) v >= -0x10000000 && (Integer) v < 0x10000000) {
            out.write(0x04);
            writeU29((Integer) v);
        } else if (v instanceof Number) {
            out.write(0x05);
            out.writeDouble(((Number) v).doubleValue());
        } else if (v instanceof AMFXML) {
            out.write(((AMFXML) v).e4x ? 0x0B : 0x07);
            if (!writeRef3(v)) {
                writeBytes3(v.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (v instanceof AMFScalar || v instanceof String) {
            out.write(0x06);
            writeString3(v.toString());
        } else if (v instanceof Date) {
            out.write(0x08);
            if (!writeRef3(v)) {
                writeU29(1);
                out.writeDouble(((Date) v).getTime());
            }
        } else if (v instanceof AMFList) {
            out.write(0x09);
            if (!writeRef3(v)) {
                // The dense count sits above the inline flag, followed by the empty name that
                // marks there being no named entries.
                writeU29(((List) v).size() << 1 | 1);
                writeString3("");
                for (Object item : (List) v) {
                    writeAMF3(item);
                }
            }
        } else if (v instanceof AMFTypedObject) {
            out.write(0x0A);
            if (!writeRef3(v)) {
                writeObject3((AMFTypedObject) v);
            }
        } else if (v instanceof AMFMixedArray) {
            out.write(0x09);
            if (!writeRef3(v)) {
                // Zero dense entries, so every key goes out as a named entry, including "0", "1"
                // and so on from entries that were dense when read.
                writeU29(1);
                writeDynamic3((AMFMixedArray) v, null);
            }
        } else {
            throw new IOException("Cannot write " + v.getClass().getName() + " as AMF3");
        }
    }

    /**
     * Known traits are sent as ref << 2 | 1, so index 1 gives 5. New traits put the member count
     * above four flag bits: two sealed members on a dynamic class give 2 << 4 | 8 | 3 = 43.
     */
    private void writeObject3(AMFTypedObject object) throws IOException {
        AMFClassDefinition def = object.getClassDefinition();
        Integer ref = traits3.get(def);
        if (ref != null) {
            writeU29(ref << 2 | 1);
        } else {
            traits3.put(def, traits3.size());
            writeU29(def.members.size() << 4 | (def.dynamic ? 8 : 0) | (def.externalizable ? 4 : 0) | 3);
            writeString3(def.className);
            for (String member : def.members) {
                writeString3(member);
            }
        }
        if (def.externalizable) {
            // An externalized object writes only its data, as one AMF3 value.
            writeAMF3(((AMFExternalizedObject) object).getData());
            return;
        }
        for (String member : def.members) {
            writeAMF3(object.get(member));
        }
        if (def.dynamic) {
            writeDynamic3(object, def.members);
        }
    }

    // the entries not named in sealed, then the empty name
    private void writeDynamic3(AMFMixedArray map, List<String> sealed) throws IOException {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // With sealed null, every entry is written; otherwise sealed member names are skipped,
            // since writeObject3 has already written their values.
            if (sealed == null || !sealed.contains(e.getKey())) {
                writeString3(e.getKey());
                writeAMF3(e.getValue());
            }
        }
        writeString3("");
    }
}
