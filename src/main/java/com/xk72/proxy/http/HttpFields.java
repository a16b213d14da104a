package com.xk72.proxy.http;

import com.xk72.proxy.ContentEncoding;
import com.xk72.proxy.Fields$ParseException;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.LineReader;
import com.xk72.proxy.io.TimedInputReader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An HTTP message head: the request or status line, then the header fields.
 */
public class HttpFields extends ContentEncoding {

	private static final long serialVersionUID = 1L;

	private String firstLine;

	public String getFirstLine() {
		return firstLine;
	}

	public void setFirstLine(String firstLine) {
		this.firstLine = firstLine;
	}

	/**
	 * The status code of a status line, 0 if there is none.
	 */
	public int getStatus() {
		if (firstLine != null) {
			StringTokenizer tokens = new StringTokenizer(firstLine);
			// The code is the second token: "HTTP/1.1 404 Not Found" gives 404. On a request line
			// that token is the path, which fails to parse and gives 0.
			if (tokens.countTokens() >= 2) {
				tokens.nextToken();
				try {
					return Integer.parseInt(tokens.nextToken());
				} catch (NumberFormatException e) {
				}
			}
		}
		return 0;
	}

	/**
	 * The version of a request line ("GET / HTTP/1.1") or status line ("HTTP/1.1 200 OK"); 1.0
	 * when the line has none.
	 */
	public double getHttpVersion() {
		if (firstLine != null) {
			StringTokenizer tokens = new StringTokenizer(firstLine);
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				// Case-insensitive, so "http/1.1" is found too.
				if (token.toUpperCase().startsWith("HTTP/")) {
					try {
						// "HTTP/1.1" gives 1.1. A token after the prefix that does not parse is
						// skipped and the search goes on.
						return Double.parseDouble(token.substring(5));
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return 1.0;
	}

	/**
	 * Reads the first line, then the fields. A blank first line returns false so the caller reads
	 * again. A stream that starts with a TLS record leaves the first line null and reads nothing.
	 */
	public boolean read(LineReader reader) throws IOException {
		// A timed reader is looked through to its stream. If the source is not a LineInputStream
		// it cannot be peeked, so the TLS check is skipped.
		Object source = reader instanceof TimedInputReader ? ((TimedInputReader)reader).getInputStream() : reader;
		LineInputStream in = source instanceof LineInputStream ? (LineInputStream)source : null;
		if (in != null) {
			// One byte is peeked and pushed back, so the line read below still sees it.
			int b = in.read();
			if (b != -1) {
				in.unread(b);
			}
			// 0x16 is the content type of a TLS handshake record.
			if (b == 0x16) {
				firstLine = null;
				return true;
			}
		}
		firstLine = reader.readLine();
		if (firstLine == null) {
			throw new EOFException("EOF reading HTTP headers");
		}
		if (firstLine.length() == 0) {
			return false;
		}
		return super.read(reader);
	}

	public Object clone() {
		HttpFields c = new HttpFields();
		c.firstLine = firstLine;
		// The field lists are copied so that adding to the clone does not change this head. The
		// strings are shared, which is harmless because they are immutable.
		c.fieldNames = new ArrayList(fieldNames);
		c.fieldValues = new ArrayList(fieldValues);
		return c;
	}

	protected void write(BufferedOutputStream bos) throws IOException {
		if (firstLine != null) {
			bos.write(LineInputStream.getLatin1Bytes(firstLine));
			bos.write(CRLF);
		}
		super.write(bos);
	}

	/**
	 * Parses a head given as text; lines may end with LF alone and the closing blank line may be
	 * missing.
	 */
	public static HttpFields parse(String data) throws Fields$ParseException {
		HttpFields fields = new HttpFields();
		LineInputStream in = new LineInputStream(new ByteArrayInputStream(LineInputStream.getLatin1Bytes(data)));
		try {
			// Leading blank lines are skipped.
			while (!fields.read(in)) {
			}
		} catch (EOFException e) {
			// the fields read so far are kept
		} catch (IOException e) {
			throw new Fields$ParseException(e.getMessage());
		}
		return fields;
	}
}
