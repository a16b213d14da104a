/*
 * Checks that ContentDecoder restores bytes compressed as gzip, as zlib-wrapped deflate and as raw
 * deflate, through both its byte-array and its stream forms, and that it throws IOException for an
 * encoding it does not handle.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class ContentDecoderTest {

    @Test
    void gzipZlibAndRawDeflateDecodeOthersFail() throws IOException {
        byte[] text = "hello hello hello".getBytes();
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) { out.write(text); }
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) { out.write(text); }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The second Deflater argument true leaves out the zlib header and checksum, giving raw
        // deflate data.
        try (DeflaterOutputStream out = new DeflaterOutputStream(raw, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) { out.write(text); }

        assertArrayEquals(text, ContentDecoder.decode(gz.toByteArray(), "gzip"));
        assertArrayEquals(text, ContentDecoder.decode(new ByteArrayInputStream(gz.toByteArray()), "gzip").readAllBytes());
        // The name deflate decodes both the zlib-wrapped form here and the raw form on the next
        // line.
        assertArrayEquals(text, ContentDecoder.decode(zlib.toByteArray(), "deflate"));
        assertArrayEquals(text, ContentDecoder.decode(new ByteArrayInputStream(raw.toByteArray()), "deflate").readAllBytes());
        // br is not decoded, so the call throws instead of returning the input unchanged.
        assertThrows(IOException.class, () -> ContentDecoder.decode(text, "br"));
    }
}
