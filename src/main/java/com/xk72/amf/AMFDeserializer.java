/*
 * Decodes an AMF packet: the version, the headers, then the bodies, with each value read by
 * readValue, which passes to readAMF3 after the AMF3 switch marker. The reference tables fill in
 * read order, so a reference index in the stream is a position in the matching list. reset empties
 * them before each header and body, because indexes restart there. Containers enter their table
 * before their children are read, so a nested reference can point back at an enclosing object.
 */
package com.xk72.amf;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an AMF packet, with AMF0 values and AMF3 values after the switch marker, into objects that
 * {@link AMFSerializer} writes back. Each header and body has its own reference tables.
 */
public class AMFDeserializer {
    /** Externalizable classes whose data is a single AMF3 value. */
    private static final List<String> PROXY_CLASSES = Arrays.asList("flex.messaging.io.ArrayCollection",
            "flex.messaging.io.ArrayList", "flex.messaging.io.ObjectProxy");

    protected AMFInputStream input;
    /**
     * AMF0 reference table of anonymous objects, ECMA arrays, typed objects and strict arrays,
     * indexed by the 16-bit number after an AMF0 reference marker.
     */
    private final List<Object> objects0 = new ArrayList<Object>();
    private final List<Object> objects3 = new ArrayList<Object>();
    /**
     * Holds only non-empty AMF3 strings, because an empty string is always sent inline.
     */
    private final List<String> strings3 = new ArrayList<String>();
    private final List<AMFClassDefinition> traits3 = new ArrayList<AMFClassDefinition>();

    public AMFMessage deserialize(InputStream in) throws IOException {
        input = new AMFInputStream(in);
        AMFMessage message = new AMFMessage();
        message.version = input.readUnsignedShort();
        for (int n = input.readUnsignedShort(); n > 0; n--) {
            AMFHeaderPart header = new AMFHeaderPart();
            header.setName(input.readString());
            header.setMustUnderstand(input.readBoolean());
            input.readInt(); // length, may be -1 for unknown
            // Clearing the tables for each header and body matches AMFSerializer.writePart, so the
            // reference indexes agree on both sides.
            reset();
            header.setContent(readValue());
            message.getHeaders().add(header);
        }
        for (int n = input.readUnsignedShort(); n > 0; n--) {
            AMFBodyPart body = new AMFBodyPart();
            body.setTarget(input.readString());
            body.setResponse(input.readString());
            // The body length is skipped; AMFSerializer computes it again from the bytes it
            // writes.
            input.readInt();
            reset();
            body.setData(readValue());
            message.getBodies().add(body);
        }
        return message;
    }

    /**
     * Reads a bare AMF3 value.
     */
    public Object deserializeAMF3Object(InputStream in) throws IOException {
        input = new AMFInputStream(in);
        reset();
        return readAMF3();
    }

    protected void reset() {
        objects0.clear();
        objects3.clear();
        strings3.clear();
        traits3.clear();
    }

    /**
     * Appends to objects0, so the value's index equals the number of AMF0 containers entered
     * before it in this part.
     */
    private <T> T remember(T value) {
        objects0.add(value);
        return value;
    }

    /** One AMF0 value. */
    protected Object readValue() throws IOException {
        int type = input.readUnsignedByte();
        switch (type) {
            case 0x00:
                return input.readDouble();
            case 0x01:
                return input.readBoolean();
            case 0x02:
                return new AMFScalar(input.readString());
            case 0x03:
                // The object is entered before its properties are read, so a nested AMF0 reference
                // to it resolves. Its empty class name makes the serializer write it back as an
                // anonymous object.
                return readMixedArray(remember(new AMFTypedObject(new AMFClassDefinition("", false, true))));
            case 0x05:
                return null;
            case 0x06:
                return AMFValue.UNDEFINED;
            case 0x07:
                return new AMFReference((AMFReferenceTarget) objects0.get(input.readUnsignedShort()));
            case 0x08:
                input.readInt(); // count, written again from the entries
                return readMixedArray(remember(new AMFMixedArray()));
            case 0x0A: {
                AMFList list = remember(new AMFList());
                // The 32-bit count is masked to unsigned, so 0xFFFFFFFF counts as 4294967295
                // rather than -1.
                for (long n = input.readInt() & 0xFFFFFFFFL; n > 0; n--) {
                    list.add(readValue());
                }
                return list;
            }
            case 0x0B: {
                // Dates are not entered in objects0, and the serializer never writes an AMF0
                // reference to one either.
                AMFDate date = new AMFDate(input.readDouble());
                input.readShort(); // time zone, reserved
                return date;
            }
            case 0x0C:
                return new AMFScalar(input.readUTF8(input.readInt()));
            case 0x0D:
                return AMFValue.UNSUPPORTED;
            case 0x0F:
                return new AMFXML(input.readUTF8(input.readInt()));
            case 0x10:
                return readMixedArray(remember(new AMFTypedObject(new AMFClassDefinition(input.readString(), false, true))));
            case 0x11: {
                Object value = readAMF3();
                // Primitives are wrapped so the serializer writes them back after the switch
                // marker. Arrays and objects come back bare and carry their amf3 flag instead.
                return value instanceof String || value instanceof Number || value instanceof Boolean ? new AMFContainer(value) : value;
            }
            default:
                throw new IOException("Unsupported AMF0 type " + type);
        }
    }

    /** AMF0 properties up to the empty name and object-end marker. */
    protected AMFMixedArray readMixedArray(AMFMixedArray dest) throws IOException {
        // An empty name ends the list. put keeps read order, and a repeated name overwrites the
        // earlier value in its first position.
        for (String key = input.readString(); key.length() > 0; key = input.readString()) {
            dest.put(key, readValue());
        }
        input.readUnsignedByte(); // object end
        return dest;
    }

    /** One AMF3 value. */
    protected Object readAMF3() throws IOException {
        // Types 0x00 to 0x06 have no reference flag. Every later type starts with a U29 whose low
        // bit is 1 for an inline value and 0 for a reference.
        int type = input.readUnsignedByte();
        switch (type) {
            case 0x00:
                return AMFValue.UNDEFINED;
            case 0x01:
                return null;
            case 0x02:
                return Boolean.FALSE;
            case 0x03:
                return Boolean.TRUE;
            case 0x04:
                // Shifting left, then arithmetically right, by 3 sign-extends the 29 bits:
                // 0x1FFFFFFF becomes -1, and 0x0FFFFFFF stays 268435455.
                return input.readU29() << 3 >> 3; // sign of 29 bits
            case 0x05:
                return input.readDouble();
            case 0x06:
                return readString3();
        }
        int ref = input.readU29();
        if ((ref & 1) == 0) {
            // ref >> 1 indexes objects3, so ref 4 refers to the third object entered.
            return new AMFReference((AMFReferenceTarget) objects3.get(ref >> 1));
        }
        Object value;
        switch (type) {
            case 0x07:
            case 0x0B:
                // Here the rest of the U29 is the UTF-8 byte length; 0x0B marks E4X XML and 0x07
                // an XMLDocument.
                AMFXML xml = new AMFXML(input.readUTF8(ref >> 1));
                xml.e4x = type == 0x0B;
                value = xml;
                break;
            case 0x08:
                value = new AMFDate(input.readDouble());
                break;
            case 0x09:
                // readArray3 and readObject3 enter their result in objects3 themselves, before
                // reading any children.
                return readArray3(ref >> 1);
            case 0x0A:
                return readObject3(ref);
            case 0x0C:
                byte[] bytes = new byte[ref >> 1];
                input.readFully(bytes);
                value = new AMFByteArray(bytes);
                break;
            default:
                throw new IOException("Unsupported AMF3 type " + type);
        }
        // XML, dates and byte arrays have no children, so entering them after reading still gives
        // them the right index.
        objects3.add(value);
        return value;
    }

    private String readString3() throws IOException {
        int ref = input.readU29();
        if ((ref & 1) == 0) {
            return strings3.get(ref >> 1);
        }
        String s = input.readUTF8(ref >> 1);
        // The empty string is never entered, matching AMFSerializer.writeString3, which always
        // sends it inline.
        if (s.length() > 0) {
            strings3.add(s);
        }
        return s;
    }

    /**
     * dense is the count from the array header. An empty first key means there is no named part
     * and gives an AMFList; otherwise the result is an AMFMixedArray, with dense entries keyed
     * "0", "1" and so on after the named ones.
     */
    private Object readArray3(int dense) throws IOException {
        String key = readString3();
        if (key.length() == 0) {
            AMFList list = new AMFList();
            list.amf3 = true;
            objects3.add(list);
            for (int i = 0; i < dense; i++) {
                list.add(readAMF3());
            }
            return list;
        }
        // named entries first, then the dense ones under their indexes
        AMFMixedArray array = new AMFMixedArray();
        array.amf3 = true;
        objects3.add(array);
        for (; key.length() > 0; key = readString3()) {
            array.put(key, readAMF3());
        }
        for (int i = 0; i < dense; i++) {
            array.put(String.valueOf(i), readAMF3());
        }
        return array;
    }

    /**
     * Past the inline bit, bit 1 set means the traits are inline, bit 2 externalizable, bit 3
     * dynamic, and ref >> 4 is the sealed member count; for example, 0x0B is a dynamic class with
     * no sealed members. With bit 1 clear, ref >> 2 indexes traits3.
     */
    private Object readObject3(int ref) throws IOException {
        AMFClassDefinition def;
        if ((ref & 2) == 0) {
            def = traits3.get(ref >> 2);
        } else {
            def = new AMFClassDefinition(readString3(), (ref & 4) != 0, (ref & 8) != 0);
            traits3.add(def);
            for (int i = ref >> 4; i > 0; i--) {
                def.members.add(readString3());
            }
        }
        AMFTypedObject object = def.externalizable ? new AMFExternalizedObject(def) : new AMFTypedObject(def);
        object.amf3 = true;
        // Entered before its members are read, so nested values can refer back to this object.
        objects3.add(object);
        if (def.externalizable) {
            // the data format belongs to the class; only the known single-value proxies can be read
            if (!PROXY_CLASSES.contains(def.className)) {
                throw new IOException("Unsupported externalizable class " + def.className);
            }
            ((AMFExternalizedObject) object).data = readAMF3();
            return object;
        }
        // Sealed values come in the same order as the member names in the traits.
        for (String member : def.members) {
            object.put(member, readAMF3());
        }
        if (def.dynamic) {
            for (String key = readString3(); key.length() > 0; key = readString3()) {
                object.put(key, readAMF3());
            }
        }
        return object;
    }
}
