package com.xk72.proxy;

import com.xk72.lang.NestableRuntimeException;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.LineReader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ContentEncoding: representation of a set of HTTP fields, e.g., header fields or trailer fields.
 */
public class ContentEncoding implements java.io.Serializable {
	
	private static final long serialVersionUID = 801536825957185048L;
	
	/**
	 * Every field line and the end of the block are terminated by CRLF.
	 */
	protected static final byte[] CRLF = "\r\n".getBytes();
	private static final byte[] COLON_SPACE = ": ".getBytes();

	/**
	 * Field names, a List of Strings
	 */
	protected List fieldNames = new ArrayList();
	
	/**
	 * Field values, a List of Strings
	 */
	protected List fieldValues = new ArrayList();

	/**
	 * Reads up to the blank line. Names are kept untrimmed and values are trimmed, so "Host:"
	 * gives an empty value. A pending field is stored before the EOFException, so fields read
	 * before EOF are kept.
	 */
	public boolean read(LineReader reader) throws IOException {
		String line = reader.readLine();
		String fieldName = null;
		StringBuffer fieldValue = null;
		int pos;
		
		while ((line != null) && (line.length() != 0)) {
			if (line.startsWith(" ")) {
				// Continuation. Must have a field value to append to.
				if (fieldValue == null) {
					throw new IOException("Found header field continuation before a header field!: \""
						+ line + "\"");
				}
				
				// The leading space stays, and only the ends of the joined value are trimmed
				// later.
				fieldValue.append(line);
			} else {
				// Must be a field name, unless the headers are broken.
				pos = line.indexOf(":");

				if (pos == -1) {
					// Try to see if it's a continuation line
					if (fieldValue != null) {
						// A line with no colon after a field counts as a continuation and is
						// joined with one space.
						fieldValue.append(' ');
						fieldValue.append(line);
					} else {
						System.err.println("Header line broken: " + line);
					}
					
					
				} else {
					if (fieldName != null) {
						String trimmed = fieldValue.toString().trim();
						addField(fieldName, trimmed);
					}

					fieldName = line.substring(0, pos);
					fieldValue = new StringBuffer();

					// This guard skips substring when the colon is the last character.
					if ((pos + 1) < line.length()) {
						fieldValue.append(line.substring(pos + 1));
					}
				}
			}
			
			line = reader.readLine();
		}

		if (fieldName != null) {
			String trimmed = fieldValue.toString().trim();
			addField(fieldName, trimmed);
		}

		if (line == null) {
			throw new java.io.EOFException("EOF reading HTTP headers");
		}
		
		return true;		
	}
	
    public byte[] toByteArray() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			write(baos);
			baos.close();
			return baos.toByteArray();
		} catch (IOException ex) {
			throw new NestableRuntimeException("IOException during " +
				"HttpFields.toByteArray", ex);
		}		
	}	
    		
	public void write(OutputStream os) throws IOException {
		// The buffer is flushed but never closed, so the caller's stream stays open.
		final BufferedOutputStream bos = new BufferedOutputStream(os);

		try {
			write(bos);
		} finally {
			bos.flush();
		}
	}
		
	protected void write(BufferedOutputStream bos) throws IOException {
		int size = fieldNames.size();
	
		for (int i = 0; i < size; i++) {
			String name = (String)fieldNames.get(i);
			String value = null;
		
			// A shorter values list leaves the name written with an empty value.
			if (fieldValues.size() > i) {
				value = (String)fieldValues.get(i);
			}
		
			if (value == null) {
				System.err.println("FIELDNAMES vs FIELDVALUES SIZE MISMATCH");
			}
		
			bos.write(LineInputStream.getLatin1Bytes(name));
			bos.write(COLON_SPACE);
		
			if (value != null) {
				bos.write(LineInputStream.getLatin1Bytes(value));
			}

			bos.write(CRLF);
		}
		
		// This blank line ends the block.
		bos.write(CRLF);
	}
		
	/**
	 * Appends the other fields without merging, so names repeated in both appear twice.
	 */
	public void concat(ContentEncoding httpFields) {
		fieldNames.addAll(httpFields.getFieldNames());
		fieldValues.addAll(httpFields.getFieldValues());
	}
	
	/**
	 * Returns the live list; changes made through it affect this object.
	 */
	public List getFieldNames() {
		return fieldNames;
	}
		
	public List getFieldValues() {
		return fieldValues;
	}
	
	public String get(String name) {
		return getField(name);
	}
	
	public String getField(String name) {
		int index = indexOf(name);
		
		if (index != -1) {
			return (String)fieldValues.get(index);
		} else {
			return null;
		}
	}
		
	/**
	 * The name match ignores case and returns the first match only.
	 */
	public int indexOf(String fieldName) {
		int size = fieldNames.size();
				
		for (int i = 0; i < size; i++) {
			String aFieldName = (String)fieldNames.get(i);
					
			if (aFieldName.equalsIgnoreCase(fieldName)) {
				return i;
			}
		}
				
		return -1;
	}
		
	/**
	 * getFieldName
	 *
	 * Use getFieldValue if you need to then get a value for that header.
	 *
	 * @param   index
	 * @return  String
	 */
	public String getFieldName(int index) {
		return (String)fieldNames.get(index);
	}
		
	public String getFieldValue(int index) {
		return (String)fieldValues.get(index);
	}
	
	public int getFieldCount() {
		return fieldNames.size();
	}
	
	/**
	 * getIntField
	 *
	 * Returns the integer value of the first header field with the specified name.
	 *
	 * @param   String  fieldName
	 * @return  int, or -1 if the field was not found.
	 */
	public int getIntField(String fieldName) {
		return getIntField(fieldName, -1);
	}
	
	/**
	 * getIntField
	 *
	 * Returns the integer value of the first header field with the
	 * specified name.  If the value is not an integer, the longest
	 * leading part of it that is one is returned; if there is none,
	 * the NumberFormatException is thrown.
	 *
	 * @param   String   fieldName
	 * @param   int      defaultIfNotFound
	 * @return  int, or defaultIfNotFound if the field was not found.
	 */
	public int getIntField(String fieldName, int defaultIfNotFound) {
		String ret = getField(fieldName);

		if (ret == null) return defaultIfNotFound;
		
		ret = ret.trim();

		try {
			return Integer.parseInt(ret);			
		} catch (NumberFormatException nfe) {
			// Try truncating it.
			int lastGoodValue = -1;
			NumberFormatException firstException = nfe;
			
			// Parses ever longer prefixes, so "12abc" yields 12; a first character that is not a
			// digit rethrows the original exception.
			for (int i = 1; i <= ret.length(); i++) {
				try {
					lastGoodValue = Integer.parseInt(ret.substring(0,i));
				} catch (NumberFormatException e) {	
					if (i > 1) {
						return lastGoodValue;
					} else {
						throw firstException;
					}
				}						
			}
			
			throw firstException;
		}
	}
	
	/**
	 * getLongField
	 *
	 * Returns the long value of the first header field with the specified name.
	 *
	 * @param   String  fieldName
	 * @return  long, or -1 if the field was not found.
	 */
	public long getLongField(String fieldName) {
		return getLongField(fieldName, -1);
	}

	/**
	 * getLongField
	 *
	 * Returns the long value of the first header field with the
	 * specified name.  If the value is not a long, the longest
	 * leading part of it that is one is returned; if there is none,
	 * the NumberFormatException is thrown.
	 *
	 * @param   String   fieldName
	 * @param   long     defaultIfNotFound
	 * @return  long, or defaultIfNotFound if the field was not found.
	 */
	public long getLongField(String fieldName, long defaultIfNotFound) {
		String ret = getField(fieldName);

		if (ret == null) return defaultIfNotFound;
		
		ret = ret.trim();

		try {
			return Long.parseLong(ret);			
		} catch (NumberFormatException nfe) {
			// Try truncating it.
			long lastGoodValue = -1;
			NumberFormatException firstException = nfe;
			
			for (int i = 1; i <= ret.length(); i++) {
				try {
					lastGoodValue = Long.parseLong(ret.substring(0,i));
				} catch (NumberFormatException e) {	
					if (i > 1) {
						return lastGoodValue;
					} else {
						throw firstException;
					}
				}						
			}
			
			throw firstException;
		}
	}	
	
	/**
	 * Returns null, not an empty array, when no field matches.
	 */
	public String[] getFieldValues(String fieldName) {
		int size = fieldNames.size();
		List list = null;
				
		for (int i = 0; i < size; i++) {
			String aFieldName = (String)fieldNames.get(i);
					
			if (aFieldName.equalsIgnoreCase(fieldName)) {
				if (list == null) {
					list = new ArrayList();
				}
							
				list.add(fieldValues.get(i));
			}
		}
				
		String fieldValues[];
		
		if (list == null) {
			fieldValues = null;
		} else {
			fieldValues = new String[list.size()];
			list.toArray(fieldValues);
		}
			
		return fieldValues;			
	}
	
	/**
	 * addField
	 *
	 * Adds the specified field to the headers.  If you are replacing a field and you wish to
	 * ensure that only one occurrence is sent, first call removeField(fieldName).
	 *
	 * @param   fieldName   String name of the field to set
	 * @param   fieldValue  the value for this field
	 */
	public void addField(String fieldName, String fieldValue) {
	    fieldNames.add(fieldName);
	    fieldValues.add(fieldValue);
	}
	
	/**
	 * insertField
	 *
	 * Inserts a field at the start of the header list
	 */
	public void insertField(String fieldName, String fieldValue) {
	    fieldNames.add(0, fieldName);
	    fieldValues.add(0, fieldValue);
	}	
	
	/**
	 * removeField
	 *
	 * Removes all occurrences of the field with this name.  Currently case independent.
	 *
	 * @param  fieldName String
	 */	
	public void removeField(String fieldName) {
		int size = fieldNames.size();
	
		for (int i = 0; i < size; i++) {
			String aFieldName = (String)fieldNames.get(i);

			if (aFieldName.equalsIgnoreCase(fieldName)) {
				fieldNames.remove(i);
				fieldValues.remove(i);
				// Removal shifts later entries down, so the same index is checked again.
				i--;
				size--;
			}
		}
	}	
	
	/**
	 * Copies both lists; the String entries themselves are shared.
	 */
	public Object clone() {
	    ContentEncoding c = new ContentEncoding();
	    c.fieldNames = new ArrayList(fieldNames);
	    c.fieldValues = new ArrayList(fieldValues);
	    return c;
	}

	public String toString() {
		return new String(toByteArray());
	}

	public void removeField(int i) {
		fieldNames.remove(i);
		fieldValues.remove(i);
	}
	
	public void setField(int i, String fieldName, String fieldValue) {
		fieldNames.set(i, fieldName);
		fieldValues.set(i, fieldValue);
	}
	
	/**
	 * setField
	 *
	 * If fieldName exists already, the value is replaced.
	 *
	 * @param   String    fieldName
	 * @param   String    fieldValue
	 */
	public void setField(String fieldName, String fieldValue) {
		// Only the first match is replaced; later fields with the same name remain.
		int i = indexOf(fieldName);

		if (i != -1) {
			setField(i, fieldName, fieldValue);
		} else {
			addField(fieldName, fieldValue);
		}
	}		
	
	private static ContentEncoding parse(String data) throws Fields$ParseException {
		ContentEncoding fields = new ContentEncoding();
		LineInputStream is = new LineInputStream(new ByteArrayInputStream(data.getBytes()));

		try {
			boolean eof = fields.read(is);

			while (!eof) {
				eof = fields.read(is);
			}

		} catch (IOException ex) {
			throw new Fields$ParseException(ex.getMessage());
		}
		
		return fields;
	}
	
}
