package com.lf.util8;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * MD5 Hasher.
 * This class implements the MD5 algorithm, and provides a convenient
 * method for converting strings to hashes, plus MD5, SHA1 and CRC32
 * helpers for files and directory trees.
 *
 * @see <a href="http://www.ietf.org/rfc/rfc1321.txt?number=1321">RFC 1321</a>
 */
public class FileHasher {

    /**
     * Per-step left-rotation amounts. Each round cycles its four values A, B, C, D in step order,
     * so every round uses four distinct shifts four times each.
     */
    private static final int ROUND1_SHIFT_A = 7;
    private static final int ROUND1_SHIFT_B = 12;
    private static final int ROUND1_SHIFT_C = 17;
    private static final int ROUND1_SHIFT_D = 22;

    private static final int ROUND2_SHIFT_A = 5;
    private static final int ROUND2_SHIFT_B = 9;
    private static final int ROUND2_SHIFT_C = 14;
    private static final int ROUND2_SHIFT_D = 20;

    private static final int ROUND3_SHIFT_A = 4;
    private static final int ROUND3_SHIFT_B = 11;
    private static final int ROUND3_SHIFT_C = 16;
    private static final int ROUND3_SHIFT_D = 23;

    private static final int ROUND4_SHIFT_A = 6;
    private static final int ROUND4_SHIFT_B = 10;
    private static final int ROUND4_SHIFT_C = 15;
    private static final int ROUND4_SHIFT_D = 21;


    /**
     * Padding for calculations; 1 followed by enough 0s to fill the
     * block out to 448 bits.
     */
    private static final byte[] PADDING = new byte[] {
        (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Accumulating state info for the digest calculation.
     */
    private long[] state = new long[4];

    /**
     * The digest buffer, to hold the partial input during digest
     * calculation. By default it holds 64 bytes.
     */
    private byte[] buffer = new byte[64];

    /**
     * The number of bits handled so far in the digest calculation.
     */
    private long[] bitCount = new long[2];

    /**
     * The final digest value: 16 bytes.
     */
    private byte[] digest = new byte[16];

    /**
     * The hex string representation of the digest.
     */
    private String hexDigest;

    /**
     * Get a digest for a string complete with intialization,
     * processing and cleanup. The digest is returned as a hex String.
     * This class is NOT thread safe.
     * @param s the string to process.
     * @return the digest, as a hex String.
     */
    public String digestString(final String s) {
        // reset the engine.
        reset();

        // update the digest
        update(s.getBytes(), s.getBytes().length);

        // complete the calculation.
        finish();

        // now set the digest into the String representation.
        hexDigest =  "";
        // Each of the 16 digest bytes becomes two uppercase hex characters, so the result is
        // always 32 characters long.
        for (int i = 0; i < 16; i++) {
            hexDigest += toHex(this.digest[i]);
        }
        return hexDigest;
    }

    /**
     * Build and init a new hasher
     */
    public FileHasher() {
        super();
        // Without this, the state words would stay zero until the first digestString call, which
        // resets anyway.
        reset();  // make sure it's properly initialized
    }

    /**
     * Initialize the MD5 calculation.
     */
    private void reset() {
      // The byte position inside the 64-byte buffer comes from this bit count, so zeroing it also
      // discards whatever leftover bytes the buffer still holds.
      bitCount[0] = bitCount[1] = 0;
      // The four chaining words start at these fixed values. encode writes them low byte first, so
      // state[0] becomes 01 23 45 67.
      state[0] = 0x67452301L;
      state[1] = 0xefcdab89L;
      state[2] = 0x98badcfeL;
      state[3] = 0x10325476L;
    }

    // The following four methods are low-level operations used by the
    // transformation routines.

    private long funcF(final long x, final long y, final long z) {
      // Bitwise select: takes y where x has a 1 and z where x has a 0.
      return (x & y) | ((~x) & z);
    }
    private long funcG(final long x, final long y, final long z) {
      // Bitwise select keyed on z: takes x where z has a 1 and y where z has a 0.
      return (x & z) | (y & (~z));
    }
    private long funcH(final long x, final long y, final long z) {
      // Bitwise parity of the three words.
      return x ^ y ^ z;
    }
    private long funcI(final long x, final long y, final long z) {
      return y ^ (x | (~z));
    }

    // transformation methods

    private long transformF(final long a0, final long b, final long c,
                    final long d, final long x, final long s, final long t) {
      // Only the low 32 bits of every long here carry meaning. The (int) casts truncate the sum
      // before rotating, and >>> on the int zero-fills, so with s = 7 the result is (a << 7) | (a
      // >>> 25). Adding b then sign-extends, which leaves junk in the high bits; later casts and
      // encode ignore it.
      long a = a0 + funcF(b, c, d) + x + t;

      // we need to shift over the first part, so we cast it to an int.
      return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
    }

    private long transformG(final long a0, final long b, final long c,
                   final long d, final long x, final long s, final long t) {
      long a = a0 + funcG(b, c, d) + x + t;
      return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
    }

    private long transformH(final long a0, final long b, final long c,
                  final long d, final long x, final long s, final long t) {
      long a = a0 + funcH(b, c, d) + x + t;
      return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
    }

    private long transformI(final long a0, final long b, final long c,
                   final long d, final long x, final long s, final long t) {
      long a = a0 + funcI(b, c, d) + x + t;
      return (((int) a << (int) s) | ((int) a >>> (int) (32 - s))) + b;
    }

    /**
     * Updates the current digest with part of the array of data.
     *
     * @param input the array of data.
     * @param inputLen number of bytes of input to process
     */
    private void update(final byte[] input, final int inputLen) {
      int i, index, partLen;
      byte[] block = new byte[64];
      // Bytes already waiting in the buffer, taken as (bits / 8) mod 64. After 100 bytes the count
      // is 800 bits, 800 >>> 3 = 100, and 100 & 0x3F = 36.
      index = (int) (bitCount[0] >>> 3) & 0x3F;

      // update number of bits
      if ((bitCount[0] += (inputLen << 3)) < (inputLen << 3)) {
        // Carry into the high count when the low count wraps. The next line adds the bits of
        // inputLen * 8 that lie above 32; finish encodes only the low 32 bits of each entry.
        bitCount[1]++;
      }
      bitCount[1] += (inputLen >>> 29);

      // Bytes still needed to complete the block held in the buffer.
      partLen = 64 - index;

      // transform as many times as possible.
      if (inputLen >= partLen) {
        // The input reaches a block boundary, so the buffered block is completed and processed
        // first. After that, full 64-byte blocks are taken straight from input.
        copyBytes(buffer, input, index, 0, partLen);
        processBlock(buffer);

        // i + 63 < inputLen admits only complete blocks. With index 36 and inputLen 200, partLen
        // is 28, blocks start at 28 and 92, and the remaining 44 bytes are buffered.
        for (i = partLen; i + 63 < inputLen; i += 64) {
          copyBytes(block, input, 0, i, 64);
          processBlock(block);
        }
        // Leftover bytes go to the start of the buffer. When the input ends exactly on a block
        // boundary, zero bytes are copied.
        index = 0;
      } else {
        i = 0;
      }
      // buffer remaining input
      copyBytes(buffer, input, index, i, inputLen - i);
    }

    /**
     * Update finishing up the MD5 digest
     */
    private void finish() {
      byte[] bits = new byte[8]; // message length
      // The length is captured before padding because the padding update also advances bitCount.
      // The bytes are written low-order first.
      encode(bits, bitCount, 8);

      // pad out to 56 mod 64.
      int index = (int) (bitCount[0] >>> 3) & 0x3f;
      // Pads to 56 mod 64 so the 8 length bytes end the final block. Index 36 gives 20 bytes;
      // index 60 gives 60 bytes (60 + 60 = 120 = 56 + 64); index 56 gives a full 64. That is
      // always 1 to 64 bytes, which fits within PADDING.
      int padLen = (index < 56) ? (56 - index) : (120 - index);
      // The final 8 bytes fill the block exactly, so nothing is left in the buffer afterwards.
      update(PADDING, padLen);

      // append our length.
      update(bits, 8);

      // store state in digest
      encode(digest, state, 16);
    }

    /**
     * Low level, for copying byte arrays of input and output for
     * the digest function.
     *
     * @param input data
     * @param output data
     * @param outpos position in output
     * @param inpos position in input
     * @param len length
     */
    private void copyBytes(final byte[] output, final byte[] input,
                          final int outpos, final int inpos, final int len) {
         int i;

         for (i = 0; i < len; i++) {
             output[outpos + i] = input[inpos + i];
         }
    }

    /**
     * MD5 basic transformation.  Transforms state based on block
     *
     * @param block input to process.
     */
    private void processBlock(final byte[] block) {
      // The rounds work on copies, and state changes only at the end, when the copies are added
      // back in.
      long a = state[0];
      long b = state[1];
      long c = state[2];
      long d = state[3];
      // Sixteen little-endian 32-bit words of the block. Round 1 reads them as x[i], round 2 as
      // x[(1 + 5i) mod 16], round 3 as x[(5 + 3i) mod 16] and round 4 as x[7i mod 16]. Changing
      // any operand order, index, shift or constant changes every hash.
      long[] x = new long[16];
      decode(x, block, 64);

      /* Round 1 */
      a = transformF(a, b, c, d, x[0], ROUND1_SHIFT_A, 0xd76aa478L);
      d = transformF(d, a, b, c, x[1], ROUND1_SHIFT_B, 0xe8c7b756L);
      c = transformF(c, d, a, b, x[2], ROUND1_SHIFT_C, 0x242070dbL);
      b = transformF(b, c, d, a, x[3], ROUND1_SHIFT_D, 0xc1bdceeeL);
      a = transformF(a, b, c, d, x[4], ROUND1_SHIFT_A, 0xf57c0fafL);
      d = transformF(d, a, b, c, x[5], ROUND1_SHIFT_B, 0x4787c62aL);
      c = transformF(c, d, a, b, x[6], ROUND1_SHIFT_C, 0xa8304613L);
      b = transformF(b, c, d, a, x[7], ROUND1_SHIFT_D, 0xfd469501L);
      a = transformF(a, b, c, d, x[8], ROUND1_SHIFT_A, 0x698098d8L);
      d = transformF(d, a, b, c, x[9], ROUND1_SHIFT_B, 0x8b44f7afL);
      c = transformF(c, d, a, b, x[10], ROUND1_SHIFT_C, 0xffff5bb1L);
      b = transformF(b, c, d, a, x[11], ROUND1_SHIFT_D, 0x895cd7beL);
      a = transformF(a, b, c, d, x[12], ROUND1_SHIFT_A, 0x6b901122L);
      d = transformF(d, a, b, c, x[13], ROUND1_SHIFT_B, 0xfd987193L);
      c = transformF(c, d, a, b, x[14], ROUND1_SHIFT_C, 0xa679438eL);
      b = transformF(b, c, d, a, x[15], ROUND1_SHIFT_D, 0x49b40821L);

      /* Round 2 */
      a = transformG(a, b, c, d, x[1], ROUND2_SHIFT_A, 0xf61e2562L);
      d = transformG(d, a, b, c, x[6], ROUND2_SHIFT_B, 0xc040b340L);
      c = transformG(c, d, a, b, x[11], ROUND2_SHIFT_C, 0x265e5a51L);
      b = transformG(b, c, d, a, x[0], ROUND2_SHIFT_D, 0xe9b6c7aaL);
      a = transformG(a, b, c, d, x[5], ROUND2_SHIFT_A, 0xd62f105dL);
      d = transformG(d, a, b, c, x[10], ROUND2_SHIFT_B, 0x02441453L);
      c = transformG(c, d, a, b, x[15], ROUND2_SHIFT_C, 0xd8a1e681L);
      b = transformG(b, c, d, a, x[4], ROUND2_SHIFT_D, 0xe7d3fbc8L);
      a = transformG(a, b, c, d, x[9], ROUND2_SHIFT_A, 0x21e1cde6L);
      d = transformG(d, a, b, c, x[14], ROUND2_SHIFT_B, 0xc33707d6L);
      c = transformG(c, d, a, b, x[3], ROUND2_SHIFT_C, 0xf4d50d87L);
      b = transformG(b, c, d, a, x[8], ROUND2_SHIFT_D, 0x455a14edL);
      a = transformG(a, b, c, d, x[13], ROUND2_SHIFT_A, 0xa9e3e905L);
      d = transformG(d, a, b, c, x[2], ROUND2_SHIFT_B, 0xfcefa3f8L);
      c = transformG(c, d, a, b, x[7], ROUND2_SHIFT_C, 0x676f02d9L);
      b = transformG(b, c, d, a, x[12], ROUND2_SHIFT_D, 0x8d2a4c8aL);

      /* Round 3 */
      a = transformH(a, b, c, d, x[5], ROUND3_SHIFT_A, 0xfffa3942L);
      d = transformH(d, a, b, c, x[8], ROUND3_SHIFT_B, 0x8771f681L);
      c = transformH(c, d, a, b, x[11], ROUND3_SHIFT_C, 0x6d9d6122L);
      b = transformH(b, c, d, a, x[14], ROUND3_SHIFT_D, 0xfde5380cL);
      a = transformH(a, b, c, d, x[1], ROUND3_SHIFT_A, 0xa4beea44L);
      d = transformH(d, a, b, c, x[4], ROUND3_SHIFT_B, 0x4bdecfa9L);
      c = transformH(c, d, a, b, x[7], ROUND3_SHIFT_C, 0xf6bb4b60L);
      b = transformH(b, c, d, a, x[10], ROUND3_SHIFT_D, 0xbebfbc70L);
      a = transformH(a, b, c, d, x[13], ROUND3_SHIFT_A, 0x289b7ec6L);
      d = transformH(d, a, b, c, x[0], ROUND3_SHIFT_B, 0xeaa127faL);
      c = transformH(c, d, a, b, x[3], ROUND3_SHIFT_C, 0xd4ef3085L);
      b = transformH(b, c, d, a, x[6], ROUND3_SHIFT_D, 0x04881d05L);
      a = transformH(a, b, c, d, x[9], ROUND3_SHIFT_A, 0xd9d4d039L);
      d = transformH(d, a, b, c, x[12], ROUND3_SHIFT_B, 0xe6db99e5L);
      c = transformH(c, d, a, b, x[15], ROUND3_SHIFT_C, 0x1fa27cf8L);
      b = transformH(b, c, d, a, x[2], ROUND3_SHIFT_D, 0xc4ac5665L);

      /* Round 4 */
      a = transformI(a, b, c, d, x[0], ROUND4_SHIFT_A, 0xf4292244L);
      d = transformI(d, a, b, c, x[7], ROUND4_SHIFT_B, 0x432aff97L);
      c = transformI(c, d, a, b, x[14], ROUND4_SHIFT_C, 0xab9423a7L);
      b = transformI(b, c, d, a, x[5], ROUND4_SHIFT_D, 0xfc93a039L);
      a = transformI(a, b, c, d, x[12], ROUND4_SHIFT_A, 0x655b59c3L);
      d = transformI(d, a, b, c, x[3], ROUND4_SHIFT_B, 0x8f0ccc92L);
      c = transformI(c, d, a, b, x[10], ROUND4_SHIFT_C, 0xffeff47dL);
      b = transformI(b, c, d, a, x[1], ROUND4_SHIFT_D, 0x85845dd1L);
      a = transformI(a, b, c, d, x[8], ROUND4_SHIFT_A, 0x6fa87e4fL);
      d = transformI(d, a, b, c, x[15], ROUND4_SHIFT_B, 0xfe2ce6e0L);
      c = transformI(c, d, a, b, x[6], ROUND4_SHIFT_C, 0xa3014314L);
      b = transformI(b, c, d, a, x[13], ROUND4_SHIFT_D, 0x4e0811a1L);
      a = transformI(a, b, c, d, x[4], ROUND4_SHIFT_A, 0xf7537e82L);
      d = transformI(d, a, b, c, x[11], ROUND4_SHIFT_B, 0xbd3af235L);
      c = transformI(c, d, a, b, x[2], ROUND4_SHIFT_C, 0x2ad7d2bbL);
      b = transformI(b, c, d, a, x[9], ROUND4_SHIFT_D, 0xeb86d391L);

      // The high bits of these sums may hold junk; encode keeps only the low 32 bits of each word.
      state[0] += a;
      state[1] += b;
      state[2] += c;
      state[3] += d;
    }

    /**
     * Encodes input (long[]) into output (byte[]). Assumes len is a multiple
     * of 4.
     * @param output to store data
     * @param input data
     * @param len length
     */
    private void encode(final byte[] output, final long[] input, final int len) {
      int i, j;

      // Little-endian: input[j] fills output[i..i+3], low byte first, and anything above bit 31 is
      // dropped.
      for (i = 0, j = 0; i < len; i += 4, j++) {
        output[i] = (byte) (input[j] & 0xff);
        output[i + 1] = (byte) ((input[j] >>> 8) & 0xff);
        output[i + 2] = (byte) ((input[j] >>> 16) & 0xff);
        output[i + 3] = (byte) ((input[j] >>> 24) & 0xff);
      }
    }

    /**
     * Decodes input (byte[]) into output (long[]). Assumes len is
     * a multiple of 4.
     * @param output to store producd data
     * @param input data
     * @param len length
     */
    private void decode(final long[] output, final byte[] input, final int len) {
      int i, j;

      // Each byte is taken unsigned so that a byte such as 0x80 does not sign-extend and set the
      // upper bits of the word.
      for (i = 0, j = 0; i < len; i += 4, j++) {
        output[j] = unsignedByte(input[i]) |
        (unsignedByte(input[i + 1]) << 8) |
        (unsignedByte(input[i + 2]) << 16) |
        (unsignedByte(input[i + 3]) << 24);
      }
    }
    /**
     * Returns the unsigned value of a byte as a long.
     * @param b the input byte
     * @return an unsigned value as a long.
     */
    public static long unsignedByte(final byte b) {
        // Maps -1 to 255 and -128 to 128; non-negative bytes are returned unchanged.
        return (b < 0) ? b & 0x000000ff : b;
    }

    /**
     * Convert a byte to the corresponding hex char.
     * @param byt the byte to convert.
     * @return a String representation of the hex value of byte.
     */
    public static String toHex(final byte byt) {
      char[] hexcodes = new char[] {'0', '1', '2', '3', '4', '5', '6', '7',
                                   '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
      char[] h = new char[2];
      // byt is promoted to int with sign extension, and the mask keeps only the high nibble.
      // (byte) 0xAB gives "AB".
      int hi = (byt >>> 4) & 0x0f;
      int lo = byt & 0x0f;

      h[0] = hexcodes[hi];
      h[1] = hexcodes[lo];
      return new String(h);
    }


    /**
     * Returns null for anything that is not a regular file, and for any exception during reading.
     * The result is uppercase hex taken from a BigInteger.
     */
    public static String md5File(File file) {
    	if(!file.isFile()){
    		return null;
    	}
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
       
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Signum 1 makes the digest a non-negative number even when its first byte has the top bit
        // set.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032X", bigInt);
    }
    
    /**
     * Same contract as md5File, using the JCA algorithm name "SHA1".
     */
    public static String sha1File(File file) {
    	if(!file.isFile()){
    		return null;
    	}
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
       
        try {
            digest = MessageDigest.getInstance("SHA1");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%040X", bigInt);
    }
    
    /**
     * There is no isFile check here, so a directory or a missing path ends up in the catch blocks
     * and gives null. The hex is lowercase, unlike md5File and sha1File.
     */
    public static String crc32File(File file){
    	try {
            FileInputStream in = new FileInputStream(file);
            CRC32 c32 = new CRC32();
            // Each read() feeds one byte into c32, so the checksum is complete only once read()
            // returns -1.
            CheckedInputStream chk = new CheckedInputStream(in, c32);
            try {
                while (chk.read() != -1);
            } finally {
                chk.close();
            }
            long k = c32.getValue();
            return String.format("%08x", k);
    	} catch (FileNotFoundException e) {
            e.printStackTrace();
    	} catch (IOException e) {
            e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * Keys are File.getPath() and values are uppercase MD5 hex. Returns null when dir is not a
     * directory. When recursive is false, subdirectories go to md5File, which returns null, so
     * they are left out.
     */
    public static Map md5Tree(File dir,boolean recursive){
    	if(!dir.isDirectory()){
    		return null;
    	}
    	Map map = new HashMap();
    	File[] files = dir.listFiles();
    	if(files == null){
    		return map;
    	}
    	for (int i = 0; i < files.length; i++) {
			if(files[i].isDirectory() && recursive){
				// Nested results are merged into one flat map. Paths differ per file, so nothing
				// is overwritten.
				map.putAll(md5Tree(files[i],recursive));
			}else{
				String md5Str = md5File(files[i]);
				// Entries whose hash failed are omitted rather than mapped to null.
				if(md5Str != null){
					map.put(files[i].getPath(), md5Str);
				}
			}
		}
    	return map;
    }
    /**
     * Same layout as md5Tree, with SHA1 values.
     */
    public static Map sha1Tree(File dir,boolean recursive){
    	if(!dir.isDirectory()){
    		return null;
    	}
    	Map map = new HashMap();
    	File[] files = dir.listFiles();
    	if(files == null){
    		return map;
    	}
    	for (int i = 0; i < files.length; i++) {
			if(files[i].isDirectory() && recursive){
				map.putAll(sha1Tree(files[i],recursive));
			}else{
				String sha1Str = sha1File(files[i]);
				if(sha1Str != null){
					map.put(files[i].getPath(), sha1Str);
				}
			}
		}
    	return map;
    }
    /**
     * Same layout as md5Tree, with lowercase CRC32 values. Non-recursive subdirectories give null
     * from crc32File and are skipped.
     */
    public static Map crc32Tree(File dir,boolean recursive){
    	if(!dir.isDirectory()){
    		return null;
    	}
    	Map map = new HashMap();
    	File[] files = dir.listFiles();
    	if(files == null){
    		return map;
    	}
    	for (int i = 0; i < files.length; i++) {
			if(files[i].isDirectory() && recursive){
				map.putAll(crc32Tree(files[i],recursive));
			}else{
				String crcStr = crc32File(files[i]);
				if(crcStr != null){
					map.put(files[i].getPath(), crcStr);
				}
			}
		}
    	return map;
    }
}
