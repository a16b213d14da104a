/*
 * Holds a byte sequence in memory while it is at most 100K, and in a temp file once it grows past
 * that, with total size capped by the recording limit. A buffer is filled in one of two ways: the
 * array constructor takes a finished array, or repeated write calls fill it and finishWriting ends
 * the writing. Readers call getInputStream or getBytes. These look first at the live in-memory
 * stream, then at the file (through a soft-reference cache), then at the array. clear drops all
 * state and deletes the file. Every public method synchronizes on the instance, so writers and
 * readers can share a buffer.
 */
package com.xk72.charles.model;

import com.xk72.charles.CharlesContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

final class BodyBuffer {

    /**
     * Open sink while writing. It is a ByteArrayOutputStream until the spill, then the file stream
     * returned by spillToFile. It is null before the first write and after finishWriting or clear.
     */
    private OutputStream _out;
    /**
     * Set only once the bytes live on disk; isInMemory reports on this field alone.
     */
    private File _file;
    /**
     * _limit is the most bytes write will accept in total; _size counts the bytes accepted so far.
     */
    private int _limit, _size;
    private byte[] _data;

    /**
     * Soft reference to the file contents read by getBytes, so repeated reads skip the disk until
     * the collector reclaims it; each accepted write drops it.
     */
    private SoftReference _cache;

    private static final int MEGABYTE = 1024 * 1024;
    private static final int MEMORY_LIMIT = 100 * 1024; // 100K maximum to store in memory

    public BodyBuffer() {
        // The configured limit is in megabytes, so 5 gives 5,242,880 bytes. A limit of zero or
        // less means no cap, and so does a product large enough to wrap to a negative int, such as
        // 2048.
        _limit = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getLimit() * MEGABYTE;
        if (_limit <= 0) {
            _limit = Integer.MAX_VALUE;
        }
    }

    public BodyBuffer(byte[] data) {
        this();

        // Arrays over 100K go straight to a temp file. If that write fails, the array is kept in
        // memory instead.
        if (data.length > MEMORY_LIMIT) {
            try {
                File file = createTempBodyFile();
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
                _file = file;
            }
            catch (IOException e) {
                logError(e);
                _data = data;
            }
        }
        else {
            _data = data;
        }
    }

    /**
     * Uses the same threshold as the array constructor: 102,400 bytes fits, and 102,401 does not.
     */
    public static boolean fitsInMemory(byte[] data) {
        return data.length <= MEMORY_LIMIT;
    }

    /**
     * Appends the first len bytes of data, creating the in-memory sink on the first call.
     */
    public final synchronized void write(byte[] data, int len) {
        if (_out == null) {
            _out = new ByteArrayOutputStream();
        }

        // Crossing MEMORY_LIMIT moves the bytes written so far into a temp file, and all later
        // writes go there. This happens once, since _file stays set; it is set only when the copy
        // succeeds, so after a failed copy the bytes stay in memory and the next write tries again.
        if (_file == null && _size + len > MEMORY_LIMIT) {
            try {
                File file = createTempBodyFile();
                _out = spillToFile((ByteArrayOutputStream) _out, file);
                _file = file;
            }
            catch (IOException e) {
                logError(e);
            }
        }

        try {
            // Clips to the room left under the cap. With a 1 MB limit and 1,048,000 bytes already
            // held, a 1,000-byte write stores only 576, and once full every write stores 0.
            len = Math.min(len, _limit - _size);
            _out.write(data, 0, len);
            _size += len;
            // The contents changed, so any file contents cached by getBytes are stale.
            _cache = null;
        }
        catch (IOException e) {
            logError(e);
        }
    }

    /**
     * Only in-memory output is turned into _data. File output is closed here and is read back
     * from _file later.
     */
    public final synchronized void finishWriting() {
        if (_out != null) {
            if (_out instanceof ByteArrayOutputStream) {
                // From here the bytes are read from _data, and _file stays null.
                _data = ((ByteArrayOutputStream) _out).toByteArray();
            }
            else {
                try {
                    _out.close();
                }
                catch (IOException e) {
                    logError(e);
                }
            }
            // With _out gone, the readers fall through to _file or _data.
            _out = null;
        }
    }

    public final synchronized boolean hasContent() {
        // True while writing is open even if nothing was written; a file counts only while it is
        // still readable.
        return _out != null || _data != null || (_file != null && _file.canRead());
    }

    public final synchronized boolean isInMemory() {
        return _file == null;
    }

    public final synchronized InputStream getInputStream() {
        // Flushing first lets a file-backed read taken mid-write see every byte written so far.
        flushOutput();

        // Mid-write in-memory reads get a snapshot copy, so later writes do not show up in the
        // returned stream.
        if (_out != null && _out instanceof ByteArrayOutputStream) {
            return new ByteArrayInputStream(((ByteArrayOutputStream) _out).toByteArray());
        }
        else if (_file != null) {
            // Only getBytes fills the cache; this path just reuses it.
            if (_cache != null) {
                byte[] data = (byte[]) _cache.get();
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }

            try {
                return new FileInputStream(_file);
            }
            catch (FileNotFoundException e) {
                // A deleted or missing file yields null rather than an exception.
                return null;
            }
        }
        else if (_data != null) {
            return new ByteArrayInputStream(_data);
        }
        else {
            return null;
        }
    }

    /**
     * Uses the same source order as getInputStream. The cached array and _data are returned as
     * they are, not copied, so a caller changing them changes what later reads see.
     */
    public final synchronized byte[] getBytes() {
        flushOutput();

        if (_out != null && _out instanceof ByteArrayOutputStream) {
            return ((ByteArrayOutputStream) _out).toByteArray();
        }
        else if (_file != null) {
            if (_cache != null) {
                byte[] cache = (byte[]) _cache.get();
                if (cache != null) {
                    return cache;
                }
            }

            byte[] data;
            try {
                data = readFile(_file);
            } catch (IOException e) {
                logError(e);
                return null;
            }
            // A soft reference lets the collector drop this copy under memory pressure, and the
            // next call then reads the file again.
            _cache = new SoftReference(data);
            return data;
        }

        return _data;
    }

    private synchronized void flushOutput() {
        if (_out != null) {
            try {
                _out.flush();
            }
            catch (IOException e) {
                logError(e);
            }
        }
    }

    private static void logError(IOException e) {
        System.err.println(e);
    }

    /**
     * Closes any open sink and deletes the temp file, after which hasContent is false.
     */
    public final synchronized void clear() {
        if (_out != null) {
            try {
                _out.close();
            }
            catch (IOException e) {
                // empty
            }
        }
        if (_file != null) {
            _file.delete();
        }
        _out = null;
        _data = null;
        _file = null;
        _cache = null;
    }

    /**
     * Runs clear when the buffer is collected, so its temp file gets deleted then.
     */
    protected final void finalize() throws Throwable {
        super.finalize();
        clear();
    }

    private static File createTempBodyFile() throws IOException {
        File file = File.createTempFile("charles_body", null);
        // Covers files that clear never deletes; they are removed when the VM exits.
        file.deleteOnExit();
        return file;
    }

    private static File writeTempFile(byte[] data) throws IOException {
        File file = createTempBodyFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /**
     * Copies the bytes held so far into the file and returns the stream still open, so later
     * writes append after them; finishWriting or clear closes it.
     */
    private static OutputStream spillToFile(ByteArrayOutputStream baos, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(baos.toByteArray());
        return out;
    }

    /**
     * Sizes the array from the file length and loops because a single read may return fewer bytes
     * than asked for.
     */
    private static byte[] readFile(File file) throws IOException {
        int l = (int) file.length();
        byte[] buf = new byte[l];
        FileInputStream in = new FileInputStream(file);
        int n = 0;
        while (n < l) {
            n += in.read(buf, n, l - n);
        }
        in.close();
        return buf;
    }

}
