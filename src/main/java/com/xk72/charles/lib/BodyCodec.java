package com.xk72.charles.lib;

import com.xk72.proxy.ContentEncoding;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;

/**
 * Content type and charset of a message head, and body bytes to text. Text without a known
 * charset uses the platform default, as encode does.
 */
public final class BodyCodec {
    /**
     * Static helpers only; never instantiated.
     */
    private BodyCodec() {
    }

    /**
     * The Content-Type without parameters, in lower case; null if there is none.
     */
    public static String getContentType(ContentEncoding header) {
        String value = header != null ? header.getField("Content-Type") : null;
        if (value == null) {
            return null;
        }
        int semi = value.indexOf(';');
        // Drops parameters and case, so "Text/HTML; charset=UTF-8" gives "text/html". A value of
        // only spaces or ";x" gives null.
        String type = (semi == -1 ? value : value.substring(0, semi)).trim().toLowerCase();
        return type.length() > 0 ? type : null;
    }

    /**
     * The Content-Type, or else a guess from the path's file extension.
     */
    public static String getContentTypeForPath(ContentEncoding header, String path) {
        String type = getContentType(header);
        if (type == null && path != null) {
            // guessContentTypeFromName returns null for an unknown extension, so the result can
            // still be null.
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type;
    }

    /**
     * The charset parameter of the Content-Type, or null.
     */
    public static String getCharset(ContentEncoding header) {
        String value = header != null ? header.getField("Content-Type") : null;
        if (value == null) {
            return null;
        }
        String[] params = value.split(";");
        for (int i = 1; i < params.length; i++) {
            String param = params[i].trim();
            // Case-insensitive match of the 8 characters of "charset=". Index 0, the type itself,
            // is skipped, and only the first charset parameter counts.
            if (param.regionMatches(true, 0, "charset=", 0, 8)) {
                String charset = param.substring(8).trim();
                // The length check keeps a lone '"' from being cut to an empty range.
                if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1) {
                    charset = charset.substring(1, charset.length() - 1);
                }
                return charset.length() > 0 ? charset : null;
            }
        }
        return null;
    }

    public static String decodeBody(ContentEncoding header, byte[] body) {
        // body must be non-null; the whole array is decoded.
        return decodeRange(header, body, 0, body.length);
    }

    public static String decodeRange(ContentEncoding header, byte[] body, int off, int len) {
        String charset = getCharset(header);
        // An unknown charset name falls back to the platform default below instead of failing.
        if (charset != null) {
            try {
                return new String(body, off, len, charset);
            } catch (UnsupportedEncodingException e) {
                // fall through to the default charset
            }
        }
        return new String(body, off, len);
    }

    /**
     * The edited text as bytes in the platform default charset; oldText (the text before the edit,
     * or null) does not change the result.
     */
    public static byte[] encode(String oldText, String newText) {
        return newText.getBytes();
    }
}
