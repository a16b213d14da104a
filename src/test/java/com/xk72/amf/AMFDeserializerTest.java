/*
 * Checks that AMFDeserializer turns an AMF0 message and an AMF3 message into the expected model,
 * including headers, body target and response, typed objects, references, dates and undefined, and
 * that AMFSerializer writes each model back byte for byte. The bytes helper, the AMF3 message and
 * read are reused by AMFSerializerTest.
 */
package com.xk72.amf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class AMFDeserializerTest {
    /** Integers are single bytes, strings their ASCII bytes. */
    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            // Strings get no length prefix, so each caller writes the two length bytes first, as
            // in 0, 3, "svc".
            if (p instanceof String) {
                out.writeBytes(((String) p).getBytes(StandardCharsets.US_ASCII));
            } else {
                // write keeps only the low 8 bits, so 0xFF is one byte.
                out.write((Integer) p);
            }
        }
        return out.toByteArray();
    }

    /** AMF3 object Foo {a: -1, b: ["a", Foo {128, null}, ref to the outer Foo, date 1000, {c: 2.5}]} after a switch. */
    static final byte[] AMF3_MESSAGE = bytes(0, 3, 0, 0, 0, 1, 0, 3, "svc", 0, 2, "/1", 0, 0, 0, 59,
            0x0A, 0, 0, 0, 1, 0x11,
            0x0A, 0x23, 0x07, "Foo", 0x03, "a", 0x03, "b", // 2 sealed members, inline traits
            0x04, 0xFF, 0xFF, 0xFF, 0xFF, // int -1
            0x09, 0x0B, 0x01, // dense array of 5
            0x06, 0x02, // string reference 1: "a"
            0x0A, 0x01, 0x04, 0x81, 0x00, 0x01, // traits reference 0, int 128, null
            0x0A, 0x00, // object reference 0
            0x08, 0x01, 0x40, 0x8F, 0x40, 0, 0, 0, 0, 0, // date 1000
            0x0A, 0x0B, 0x01, 0x03, "c", 0x05, 0x40, 0x04, 0, 0, 0, 0, 0, 0, 0x01); // dynamic anonymous

    /**
     * A fresh AMFDeserializer on each call, so tests share no deserializer state.
     */
    static AMFMessage read(byte[] bytes) throws Exception {
        return new AMFDeserializer().deserialize(new ByteArrayInputStream(bytes));
    }

    @Test
    void amf0MessageReadsAndWritesBackTheSame() throws Exception {
        byte[] in = bytes(0, 0, 0, 1, 0, 11, "Credentials", 0, 0, 0, 0, 16,
                0x03, 0, 6, "userid", 0x02, 0, 1, "u", 0, 0, 0x09,
                0, 1, 0, 8, "svc.echo", 0, 2, "/1", 0, 0, 0, 60,
                0x0A, 0, 0, 0, 7,
                0x00, 0x3F, 0xF8, 0, 0, 0, 0, 0, 0, // 1.5
                0x01, 0x01, 0x05, // true, null
                0x08, 0, 0, 0, 1, 0, 1, "a", 0x02, 0, 2, "hi", 0, 0, 0x09,
                0x10, 0, 3, "Foo", 0, 1, "x", 0x07, 0, 0, 0, 0, 0x09, // x refers to the strict array
                0x0B, 0x40, 0x8F, 0x40, 0, 0, 0, 0, 0, 0, 0, // date 1000, time zone 0
                0x06);
        AMFMessage message = read(in);

        AMFHeaderPart header = (AMFHeaderPart) message.getHeaders().get(0);
        assertEquals("Credentials", header.getName());
        assertEquals("u", ((AMFScalar) ((AMFTypedObject) header.getContent()).get("userid")).getValue());
        AMFBodyPart body = (AMFBodyPart) message.getBodies().get(0);
        assertEquals("svc.echo", body.getTarget());
        assertEquals("/1", body.getResponse());
        List data = (List) body.getData();
        // The body's number comes back as a plain Double, while the header's userid member above
        // is wrapped in AMFScalar.
        assertEquals(1.5, data.get(0));
        assertEquals(Boolean.TRUE, data.get(1));
        assertNull(data.get(2));
        assertEquals("Mixed Array", ((AMFElement) data.get(3)).getType());
        assertEquals("hi", ((AMFMixedArray) data.get(3)).get("a").toString());
        AMFTypedObject foo = (AMFTypedObject) data.get(4);
        assertEquals("Foo", foo.getName());
        // The reference resolves to the very list holding the body data, so the model contains a
        // cycle.
        assertSame(data, ((AMFReference) foo.get("x")).getReferencee());
        assertEquals(1000, ((AMFDate) data.get(5)).getTime());
        // Undefined decodes to one shared constant, checked by identity.
        assertSame(AMFValue.UNDEFINED, data.get(6));

        // Exact byte equality means every length, marker and reference must be written again as it
        // was read.
        assertArrayEquals(in, new AMFSerializer().serialize(message));
    }

    @Test
    void amf3MessageReadsAndWritesBackTheSame() throws Exception {
        AMFMessage message = read(AMF3_MESSAGE);

        AMFTypedObject foo = (AMFTypedObject) ((List) ((AMFBodyPart) message.getBodies().get(0)).getData()).get(0);
        assertEquals("Foo", foo.getName());
        // Integers decode to Integer, so -1 compares equal as a boxed int.
        assertEquals(-1, foo.get("a"));
        List b = (List) foo.get("b");
        assertEquals("a", b.get(0));
        AMFTypedObject inner = (AMFTypedObject) b.get(1);
        // The traits reference makes inner share the outer object's class definition, which
        // AMFSerializerTest relies on when renaming it.
        assertSame(foo.getClassDefinition(), inner.getClassDefinition());
        assertEquals(128, inner.get("a"));
        assertNull(inner.get("b"));
        // Object reference 0 is the outer Foo itself, again a cycle.
        assertSame(foo, ((AMFReference) b.get(2)).getReferencee());
        assertEquals(1000, ((AMFDate) b.get(3)).getTime());
        AMFTypedObject anonymous = (AMFTypedObject) b.get(4);
        // An anonymous dynamic object gets an empty class name, not null.
        assertEquals("", anonymous.getName());
        assertEquals(2.5, anonymous.get("c"));

        assertArrayEquals(AMF3_MESSAGE, new AMFSerializer().serialize(message));
    }
}
