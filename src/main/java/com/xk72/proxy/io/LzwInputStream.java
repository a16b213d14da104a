package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes Content-Encoding: compress, the Unix compress (.Z) LZW format: a 3-byte header
 * (1F 9D, then max bits and the block-mode flag), then LSB-first codes of 9 up to max bits.
 */
public class LzwInputStream extends FilterInputStream {
   /**
    * Only in block mode does 256 clear the table. Otherwise it is an ordinary entry.
    */
   private static final int CLEAR = 256;
   private boolean started;
   private boolean eof;
   private boolean blockMode;
   private int maxBits;
   /**
    * The table size, 1 << maxBits: 65536 at 16 bits.
    */
   private int maxMaxCode;
   private int nBits;
   private int maxCode;
   private int freeEnt;
   private int oldCode = -1;
   private int finChar;
   private int bitBuf;
   private int bitCnt;
   /** Codes read since the code width last changed; a width change skips to a group of 8 codes. */
   private int codesRead;
   private int[] prefix;
   private byte[] suffix;
   /** Decoded bytes not yet returned are stack[stackPos..]. */
   private byte[] stack;
   private int stackPos;

   public LzwInputStream(InputStream in) {
      super(in);
   }

   public int read() throws IOException {
      byte[] b = new byte[1];
      return this.read(b, 0, 1) == -1 ? -1 : b[0] & 255;
   }

   public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0) {
         return 0;
      }
      if (!this.started) {
         this.readHeader();
      }
      // Codes are decoded only once the stack is drained. eof keeps a finished stream from reading
      // the inner stream again.
      if (this.stackPos == this.stack.length && (this.eof || !this.decode())) {
         this.eof = true;
         return -1;
      }
      int n = Math.min(len, this.stack.length - this.stackPos);
      System.arraycopy(this.stack, this.stackPos, b, off, n);
      this.stackPos += n;
      return n;
   }

   public int available() {
      return this.stack == null ? 0 : this.stack.length - this.stackPos;
   }

   public boolean markSupported() {
      return false;
   }

   private void readHeader() throws IOException {
      this.started = true;
      if (this.in.read() != 0x1f || this.in.read() != 0x9d) {
         throw new IOException("Not in compress format");
      }
      int flags = this.in.read();
      if (flags == -1) {
         throw new IOException("Truncated compress header");
      }
      // The low 5 bits give max bits and 0x80 gives block mode: 0x90 means 16 bits in block mode.
      this.maxBits = flags & 0x1f;
      this.blockMode = (flags & 0x80) != 0;
      if (this.maxBits < 9 || this.maxBits > 16) {
         throw new IOException("Unsupported compress code size: " + this.maxBits);
      }
      this.maxMaxCode = 1 << this.maxBits;
      this.nBits = 9;
      this.maxCode = 511;
      // In block mode 256 is held for CLEAR, so new entries start at 257.
      this.freeEnt = this.blockMode ? 257 : 256;
      this.prefix = new int[this.maxMaxCode];
      this.suffix = new byte[this.maxMaxCode];
      // Codes 0 to 255 stand for themselves as single bytes.
      for (int i = 0; i < 256; ++i) {
         this.suffix[i] = (byte)i;
      }
      // Room for the longest string the table can build, plus the extra KwKwK byte.
      this.stack = new byte[this.maxMaxCode + 1];
      // stackPos at the end means empty. Bytes are pushed downward from there.
      this.stackPos = this.stack.length;
   }

   /**
    * Decodes codes until one yields bytes; false at end of data.
    */
   private boolean decode() throws IOException {
      while (true) {
         // The current width is used up, so after the group padding codes become one bit wider.
         if (this.freeEnt > this.maxCode) {
            if (!this.skipToGroupEnd()) {
               return false;
            }
            ++this.nBits;
            // At max bits, maxCode is the table size, which freeEnt never passes, so the width
            // stops growing. For example, maxBits 12 gives maxCode 4096.
            this.maxCode = this.nBits == this.maxBits ? this.maxMaxCode : (1 << this.nBits) - 1;
            continue;
         }
         int code = this.nextCode();
         if (code == -1) {
            return false;
         }
         if (this.oldCode == -1) {
            // The first code must be a literal byte, since no entries exist yet.
            if (code >= 256) {
               throw new IOException("Corrupt compress data");
            }
            this.oldCode = this.finChar = code;
            this.stack[--this.stackPos] = (byte)code;
            return true;
         }
         if (code == CLEAR && this.blockMode) {
            // The next entry lands on 256 itself, which is never referenced.
            this.freeEnt = 256;
            if (!this.skipToGroupEnd()) {
               return false;
            }
            // After a clear the width drops back to 9 bits.
            this.nBits = 9;
            this.maxCode = 511;
            continue;
         }
         // The code as received becomes oldCode, even when the KwKwK case replaces code below.
         int inCode = code;
         if (code >= this.freeEnt) {
            // Only the one code about to be defined may be ahead of the table.
            if (code > this.freeEnt) {
               throw new IOException("Corrupt compress data");
            }
            // The KwKwK case: the code being defined is the previous string plus its first byte.
            this.stack[--this.stackPos] = (byte)this.finChar;
            code = this.oldCode;
         }
         // The string unwinds from its last byte to its first. Pushing downward leaves
         // stack[stackPos..] in reading order.
         while (code >= 256) {
            this.stack[--this.stackPos] = this.suffix[code];
            code = this.prefix[code];
         }
         // The string's first byte, which becomes the suffix of the new entry.
         this.finChar = code;
         this.stack[--this.stackPos] = (byte)code;
         // A full table takes no new entries, and codes keep their meaning until a CLEAR.
         if (this.freeEnt < this.maxMaxCode) {
            // The new entry is the previous string plus this string's first byte.
            this.prefix[this.freeEnt] = this.oldCode;
            this.suffix[this.freeEnt] = (byte)this.finChar;
            ++this.freeEnt;
         }
         this.oldCode = inCode;
         return true;
      }
   }

   private int nextCode() throws IOException {
      while (this.bitCnt < this.nBits) {
         int b = this.in.read();
         // Bits left over at end of stream are dropped.
         if (b == -1) {
            return -1;
         }
         // Bytes fill the buffer from the low end, so codes come out LSB first: bytes 41 03 at 9
         // bits give code 0x141 (321) and leave 7 bits.
         this.bitBuf |= b << this.bitCnt;
         this.bitCnt += 8;
      }
      int code = this.bitBuf & ((1 << this.nBits) - 1);
      this.bitBuf >>>= this.nBits;
      this.bitCnt -= this.nBits;
      // Counted so that skipToGroupEnd knows where the group of 8 ends.
      ++this.codesRead;
      return code;
   }

   /**
    * compress writes codes in groups of 8 of one width; a width change starts a new group, so the
    * rest of the current group is padding.
    */
   private boolean skipToGroupEnd() throws IOException {
      // Example: 13 codes at 9 bits leave 3 of the group, so 27 bits are skipped. A complete group
      // skips none.
      int skip = (8 - this.codesRead % 8) % 8 * this.nBits;
      this.codesRead = 0;
      while (skip > 0) {
         // Buffered bits are used first, then whole bytes are read.
         if (this.bitCnt == 0) {
            int b = this.in.read();
            if (b == -1) {
               // End of stream inside the padding ends the data.
               return false;
            }
            this.bitBuf = b;
            this.bitCnt = 8;
         }
         int n = Math.min(skip, this.bitCnt);
         this.bitBuf >>>= n;
         this.bitCnt -= n;
         skip -= n;
      }
      return true;
   }
}
