/*
 * Builds a complete HTTP/1.0 error response from the /error.html classpath template and sends it
 * to a client stream. writeErrorResponse gets the text from readErrorTemplate, fills its {title},
 * {message} and {exception} placeholders (using lookupMessage to resolve keys in the "errors"
 * resource bundle), then prepends a status line and headers. An IOException while printing or
 * flushing is reported as a false result rather than thrown.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.ClientOutputStream;
import com.xk72.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

/**
 * ErrorPageWriter: writes an HTML error response built from the /error.html template.
 */
public final class ErrorPageWriter {
	
	public static boolean writeErrorResponse(int status, String errorKey, Exception e, OutputStream outputStream) {
		// An existing ClientOutputStream is used as is. Any other stream is wrapped in a buffer,
		// so the flush below is what makes the bytes leave.
		ClientOutputStream cos = (outputStream instanceof ClientOutputStream)?
			(ClientOutputStream)outputStream: new ClientOutputStream(new BufferedOutputStream(outputStream));
		boolean success = true;
		
		String errorTemplate = readErrorTemplate();
				
		// With an errorKey, both title and message come from the bundle as "title.<key>" and
		// "message.<key>". Without one, the title is "Failure" and the message is the exception's
		// message, or empty when e is also null.
		errorTemplate = 
			StringUtils.replace(errorTemplate, 
				"{title}", 
				(errorKey != null)? lookupMessage("title." + errorKey): "Failure");
		errorTemplate =
			StringUtils.replace(errorTemplate,
				"{message}",
				(errorKey != null)? lookupMessage("message." + errorKey): ((e != null)? e.getMessage(): ""));					
		errorTemplate =
			StringUtils.replace(errorTemplate,
				"{exception}",
				(e != null)? e.toString(): "");
		
		String errorPage = StringUtils.clean(errorTemplate);
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("HTTP/1.0 " + status + "\r\n");
		buf.append("Server: Charles\r\n" + "Connection: close\r\n" + "Content-type: text/html\r\n");
		buf.append("Content-length: ");
		// The length is errorPage.length(), a count of characters.
		buf.append(errorPage.length());
		buf.append("\r\n");
		buf.append("\r\n");
		buf.append(errorPage);
		
		try {
			cos.print(buf.toString());
			cos.flush();
		} catch (IOException ex) {
			success = false;
		}
		
		return success;
	}
	
	private static String readErrorTemplate() {
		String template;
		
		try {
			// The leading slash makes the lookup absolute on the classpath rather than relative to
			// this class's package.
			InputStream is = ErrorPageWriter.class.getResourceAsStream("/error.html");
						
			// A missing template or a read failure does not stop the response: the error text
			// itself becomes the template, and it has no placeholders to fill.
			if (is == null) {
				template = "Error template missing";
			} else {
				StringBuffer buf = new StringBuffer();
				byte[] b = new byte[8192];
				try {
					int read = is.read(b, 0, b.length);
					
					while (read != -1) {
						// Each chunk is decoded with the platform default charset.
						buf.append(new String(b, 0, read));
						read = is.read(b, 0, b.length);
					}				
				} finally {
					is.close();
				}
				
				template = buf.toString();
			} 
		} catch (IOException e) {
			template = "IOException reading error template: " + e;
		}
		
		return template;
	}
	
	private static String lookupMessage(String key) {
		// A key that is absent from the bundle makes getString throw MissingResourceException,
		// which writeErrorResponse does not catch.
		ResourceBundle bundle = ResourceBundle.getBundle("errors");
		return bundle.getString(key);
	}

}
