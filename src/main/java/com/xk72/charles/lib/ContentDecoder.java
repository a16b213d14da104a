package com.xk72.charles.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * Undoes a Content-Encoding: gzip, deflate (zlib or raw) and identity. Others throw IOException.
 */
public final class ContentDecoder {
    private ContentDecoder() {
    }

    public static byte[] decode(byte[] body, String contentEncoding) throws IOException {
        // contentEncoding must be non-null. Names are matched without regard to case.
        if (contentEncoding.equalsIgnoreCase("identity")) {
            return body;
        }
        if (contentEncoding.equalsIgnoreCase("gzip")) {
            return readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        if (contentEncoding.equalsIgnoreCase("deflate")) {
            try {
                // A bad zlib header shows up as ZipException. The retry reads a fresh stream over
                // the same bytes because this one has been consumed.
                return readAll(new InflaterInputStream(new ByteArrayInputStream(body)));
            } catch (ZipException e) {
                // some servers send raw deflate data without the zlib header
                return readAll(new InflaterInputStream(new ByteArrayInputStream(body), new Inflater(true)));
            }
        }
        // An empty or unknown encoding fails here rather than passing the bytes through.
        throw new IOException("Unsupported content encoding: " + contentEncoding);
    }

    /**
     * gzip and identity stream; deflate is read whole so the raw form can be retried.
     */
    public static InputStream decode(InputStream in, String contentEncoding) throws IOException {
        if (contentEncoding.equalsIgnoreCase("identity")) {
            return in;
        }
        if (contentEncoding.equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(in);
        }
        // Deflate and unknown encodings land here. For an unknown one the whole input is read and
        // closed before decode throws.
        return new ByteArrayInputStream(decode(readAll(in), contentEncoding));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        } finally {
            // The source is closed even when reading fails.
            in.close();
        }
    }
}
