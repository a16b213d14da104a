/*
 * Checks that FlvMetadataReader keeps the entries it read in full when the metadata is cut short,
 * returning the method name and the complete number but not the partial one, rather than failing.
 */
package com.xk72.amf.flv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class FlvMetadataReaderTest {
    @Test
    void truncatedMetadataKeepsTheEntriesRead() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0x02); // string
        out.writeUTF("onMetaData");
        out.writeByte(0x08); // ECMA array
        out.writeInt(2);
        out.writeUTF("duration");
        out.writeByte(0x00);
        out.writeDouble(10.0);
        out.writeUTF("width");
        out.writeByte(0x00);
        // Only 2 of the 8 bytes a double takes are written, so the stream ends inside the value.
        out.writeShort(0x4080); // cut off inside the number

        ScriptCall call = new FlvMetadataReader().deserializeFLVMetadata(bytes.toByteArray());
        assertEquals("onMetaData", call.getMethod());
        assertEquals(10.0, call.getParameters().get("duration"));
        assertFalse(call.getParameters().containsKey("width"));
    }
}
