/*
 * Edits the decoded AMF3 message, serializes it and reads it back, checking that the body length
 * field and each edit survive.
 */
package com.xk72.amf;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

class AMFSerializerTest {
    @Test
    void editedMessageIsWrittenAndReadBack() throws Exception {
        AMFMessage message = AMFDeserializerTest.read(AMFDeserializerTest.AMF3_MESSAGE);
        AMFBodyPart body = (AMFBodyPart) message.getBodies().get(0);
        AMFTypedObject foo = (AMFTypedObject) ((List) body.getData()).get(0);
        body.setTarget("svc.other");
        // The inner Foo shares this class definition, so it is renamed too, as checked below.
        foo.getClassDefinition().setClassName("Bar");
        foo.put("a", 300000);
        ((List) foo.get("b")).add(new AMFScalar("b"));

        // The body length is the 4-byte field at offset 21, so it equals the total less 21 + 4 =
        // 25 bytes.
        byte[] out = new AMFSerializer().serialize(message);
        // the body length after version, counts, target and response
        assertEquals(out.length - 25, ByteBuffer.wrap(out).getInt(21));

        body = (AMFBodyPart) AMFDeserializerTest.read(out).getBodies().get(0);
        assertEquals("svc.other", body.getTarget());
        foo = (AMFTypedObject) ((List) body.getData()).get(0);
        assertEquals("Bar", foo.getName());
        assertEquals(300000, foo.get("a"));
        List b = (List) foo.get("b");
        assertEquals("Bar", ((AMFTypedObject) b.get(1)).getName());
        assertSame(foo, ((AMFReference) b.get(2)).getReferencee());
        // The appended string lands at index 5, after the five original elements.
        assertEquals("b", b.get(5));
    }
}
