/*
 * Computes digests and checksums of strings and files. hashString runs MD5 by hand on a string's
 * bytes. reset seeds the four state words, update buffers input and sends each full 64-byte block
 * to transform, and finish appends padding and the bit count, then encodes the state into digest.
 * These steps share per-instance fields, so one hashString call must complete before another
 * starts on the same object. The static methods hash files through MessageDigest or CRC32 into hex
 * strings, and each *Files method maps file paths to those strings for a directory, optionally
 * walking subdirectories.
 */
package com.lf.util10;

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

public class FileDigest {

    /**
     * Returns 32 upper-case hex digits, two per digest byte. The bytes come from the platform
     * default charset, so a non-ASCII string can hash differently on another platform.
     */
    public String hashString(String message) {
        // Resetting first lets one instance hash many strings. Old bytes left in buffer are never
        // read, because the zeroed bit count puts the write index back at 0.
        reset();
        byte bytes[] = message.getBytes();
        update(bytes, bytes.length);
        finish();
        hexDigest = "";
        for (int i = 0; i < 16; i++)
            hexDigest = hexDigest + toHex(digest[i]);

        return hexDigest;
    }

    /**
     * Allocates the working arrays once per instance; hashString resets them again before every
     * use.
     */
    public FileDigest() {
        state = new long[4];
        bitCount = new long[2];
        buffer = new byte[64];
        digest = new byte[16];
        reset();
    }

    private void reset() {
        bitCount[0] = 0L;
        bitCount[1] = 0L;
        // State words are held in longs, but only their low 32 bits reach the output, since steps
        // work through int casts and encodeLongs masks each word to 32 bits.
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    private long auxF(long x, long y, long z) {
        // For each bit position this takes the bit of y where x is 1 and the bit of z where x is
        // 0.
        return x & y | ~x & z;
    }

    private long auxG(long x, long y, long z) {
        // For each bit position this takes the bit of x where z is 1 and the bit of y where z is
        // 0.
        return x & z | y & ~z;
    }

    private long auxH(long x, long y, long z) {
        return x ^ y ^ z;
    }

    private long auxI(long x, long y, long z) {
        return y ^ (x | ~z);
    }

    // the rotation is done on 32-bit ints, the result is sign-extended back to long
    private long ffStep(long a, long b, long c, long d, long x, long s, long ac) {
        long rotated;
        long sum;
        // Adds the round function of the other three words, the message word x and the round
        // constant ac. Overflow past 32 bits is harmless because the cast on the next line keeps
        // only the low 32 bits.
        sum = a + (auxF(b, c, d) + x + ac);
        rotated = (int) sum << (int) s | (int) sum >>> (int) ((long) 32 - s);
        return rotated + b;
    }

    /**
     * Same as ffStep with auxG; hhStep and iiStep below differ only in using auxH and auxI.
     */
    private long ggStep(long a, long b, long c, long d, long x, long s, long ac) {
        long rotated;
        long sum;
        sum = a + (auxG(b, c, d) + x + ac);
        rotated = (int) sum << (int) s | (int) sum >>> (int) ((long) 32 - s);
        return rotated + b;
    }

    private long hhStep(long a, long b, long c, long d, long x, long s, long ac) {
        long rotated;
        long sum;
        sum = a + (auxH(b, c, d) + x + ac);
        rotated = (int) sum << (int) s | (int) sum >>> (int) ((long) 32 - s);
        return rotated + b;
    }

    private long iiStep(long a, long b, long c, long d, long x, long s, long ac) {
        long rotated;
        long sum;
        sum = a + (auxI(b, c, d) + x + ac);
        rotated = (int) sum << (int) s | (int) sum >>> (int) ((long) 32 - s);
        return rotated + b;
    }

    private void update(byte input[], int length) {
        byte block[] = new byte[64];
        // Counts bytes already waiting in buffer, modulo 64. Example: after 70 bytes bitCount[0]
        // is 560, 560 >>> 3 is 70, and 70 & 0x3f gives 6.
        int index = (int) (bitCount[0] >>> 3) & 0x3f;
        // Adds the input length in bits; bitCount[1] is incremented if the new total is smaller
        // than the amount added.
        if ((bitCount[0] += length << 3) < (long) (length << 3))
            bitCount[1]++;
        bitCount[1] += length >>> 29;
        int partLen = 64 - index;
        int i;
        // Example with index 6 and length 200: partLen is 58, so 58 bytes complete the buffer and
        // it is transformed. Input blocks at offsets 58 and 122 then go straight through block,
        // and the loop stops at 186 because 186 + 63 is not below 200. The last 14 bytes are
        // stored at buffer[0], and 6 + 200 = 3 * 64 + 14.
        if (length >= partLen) {
            copyBytes(buffer, input, index, 0, partLen);
            transform(buffer);
            for (i = partLen; i + 63 < length; i += 64) {
                copyBytes(block, input, 0, i, 64);
                transform(block);
            }

            index = 0;
        } else {
            i = 0;
        }
        // Keeps the unprocessed tail for the next update or for finish. When length is below
        // partLen, the whole input is appended at index.
        copyBytes(buffer, input, index, i, length - i);
    }

    private void finish() {
        byte bits[] = new byte[8];
        // The bit count is encoded before padding because the two update calls below also add to
        // bitCount.
        encodeLongs(bits, bitCount, 8);
        int index = (int) (bitCount[0] >>> 3) & 0x3f;
        // Pads so that the buffer holds 56 bytes, leaving room for the 8-byte length. Example: 3
        // bytes give padLen 53 and one block in total; 60 bytes give 120 - 60 = 60 and two blocks.
        // padLen runs from 1 at index 55 up to 64 at index 56.
        int padLen = index < 56 ? 56 - index : 120 - index;
        update(PADDING, padLen);
        update(bits, 8);
        // Writes the four state words as 16 little-endian bytes.
        encodeLongs(digest, state, 16);
    }

    private void copyBytes(byte output[], byte input[], int outPos, int inPos, int len) {
        for (int i = 0; i < len; i++)
            output[outPos + i] = input[inPos + i];

    }

    /**
     * Processes one 64-byte block. It decodes the block into sixteen 32-bit words, runs four
     * rounds of sixteen steps, each round using its own function and word order, and adds the
     * results onto the running state.
     */
    private void transform(byte block[]) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long x[] = new long[16];
        decodeLongs(x, block, 64);
        a = ffStep(a, b, c, d, x[0], 7L, 0xd76aa478L);
        d = ffStep(d, a, b, c, x[1], 12L, 0xe8c7b756L);
        c = ffStep(c, d, a, b, x[2], 17L, 0x242070dbL);
        b = ffStep(b, c, d, a, x[3], 22L, 0xc1bdceeeL);
        a = ffStep(a, b, c, d, x[4], 7L, 0xf57c0fafL);
        d = ffStep(d, a, b, c, x[5], 12L, 0x4787c62aL);
        c = ffStep(c, d, a, b, x[6], 17L, 0xa8304613L);
        b = ffStep(b, c, d, a, x[7], 22L, 0xfd469501L);
        a = ffStep(a, b, c, d, x[8], 7L, 0x698098d8L);
        d = ffStep(d, a, b, c, x[9], 12L, 0x8b44f7afL);
        c = ffStep(c, d, a, b, x[10], 17L, 0xffff5bb1L);
        b = ffStep(b, c, d, a, x[11], 22L, 0x895cd7beL);
        a = ffStep(a, b, c, d, x[12], 7L, 0x6b901122L);
        d = ffStep(d, a, b, c, x[13], 12L, 0xfd987193L);
        c = ffStep(c, d, a, b, x[14], 17L, 0xa679438eL);
        b = ffStep(b, c, d, a, x[15], 22L, 0x49b40821L);
        a = ggStep(a, b, c, d, x[1], 5L, 0xf61e2562L);
        d = ggStep(d, a, b, c, x[6], 9L, 0xc040b340L);
        c = ggStep(c, d, a, b, x[11], 14L, 0x265e5a51L);
        b = ggStep(b, c, d, a, x[0], 20L, 0xe9b6c7aaL);
        a = ggStep(a, b, c, d, x[5], 5L, 0xd62f105dL);
        d = ggStep(d, a, b, c, x[10], 9L, 0x2441453L);
        c = ggStep(c, d, a, b, x[15], 14L, 0xd8a1e681L);
        b = ggStep(b, c, d, a, x[4], 20L, 0xe7d3fbc8L);
        a = ggStep(a, b, c, d, x[9], 5L, 0x21e1cde6L);
        d = ggStep(d, a, b, c, x[14], 9L, 0xc33707d6L);
        c = ggStep(c, d, a, b, x[3], 14L, 0xf4d50d87L);
        b = ggStep(b, c, d, a, x[8], 20L, 0x455a14edL);
        a = ggStep(a, b, c, d, x[13], 5L, 0xa9e3e905L);
        d = ggStep(d, a, b, c, x[2], 9L, 0xfcefa3f8L);
        c = ggStep(c, d, a, b, x[7], 14L, 0x676f02d9L);
        b = ggStep(b, c, d, a, x[12], 20L, 0x8d2a4c8aL);
        a = hhStep(a, b, c, d, x[5], 4L, 0xfffa3942L);
        d = hhStep(d, a, b, c, x[8], 11L, 0x8771f681L);
        c = hhStep(c, d, a, b, x[11], 16L, 0x6d9d6122L);
        b = hhStep(b, c, d, a, x[14], 23L, 0xfde5380cL);
        a = hhStep(a, b, c, d, x[1], 4L, 0xa4beea44L);
        d = hhStep(d, a, b, c, x[4], 11L, 0x4bdecfa9L);
        c = hhStep(c, d, a, b, x[7], 16L, 0xf6bb4b60L);
        b = hhStep(b, c, d, a, x[10], 23L, 0xbebfbc70L);
        a = hhStep(a, b, c, d, x[13], 4L, 0x289b7ec6L);
        d = hhStep(d, a, b, c, x[0], 11L, 0xeaa127faL);
        c = hhStep(c, d, a, b, x[3], 16L, 0xd4ef3085L);
        b = hhStep(b, c, d, a, x[6], 23L, 0x4881d05L);
        a = hhStep(a, b, c, d, x[9], 4L, 0xd9d4d039L);
        d = hhStep(d, a, b, c, x[12], 11L, 0xe6db99e5L);
        c = hhStep(c, d, a, b, x[15], 16L, 0x1fa27cf8L);
        b = hhStep(b, c, d, a, x[2], 23L, 0xc4ac5665L);
        a = iiStep(a, b, c, d, x[0], 6L, 0xf4292244L);
        d = iiStep(d, a, b, c, x[7], 10L, 0x432aff97L);
        c = iiStep(c, d, a, b, x[14], 15L, 0xab9423a7L);
        b = iiStep(b, c, d, a, x[5], 21L, 0xfc93a039L);
        a = iiStep(a, b, c, d, x[12], 6L, 0x655b59c3L);
        d = iiStep(d, a, b, c, x[3], 10L, 0x8f0ccc92L);
        c = iiStep(c, d, a, b, x[10], 15L, 0xffeff47dL);
        b = iiStep(b, c, d, a, x[1], 21L, 0x85845dd1L);
        a = iiStep(a, b, c, d, x[8], 6L, 0x6fa87e4fL);
        d = iiStep(d, a, b, c, x[15], 10L, 0xfe2ce6e0L);
        c = iiStep(c, d, a, b, x[6], 15L, 0xa3014314L);
        b = iiStep(b, c, d, a, x[13], 21L, 0x4e0811a1L);
        a = iiStep(a, b, c, d, x[4], 6L, 0xf7537e82L);
        d = iiStep(d, a, b, c, x[11], 10L, 0xbd3af235L);
        c = iiStep(c, d, a, b, x[2], 15L, 0x2ad7d2bbL);
        b = iiStep(b, c, d, a, x[9], 21L, 0xeb86d391L);
        // Adds the starting state back in, so each block's result depends on every block before
        // it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes the low 32 bits of each input word as 4 little-endian bytes; len is a byte count and
     * must be a multiple of 4.
     */
    private void encodeLongs(byte output[], long input[], int len) {
        int k = 0;
        for (int j = 0; j < len; j += 4) {
            output[j] = (byte) (int) (input[k] & 255L);
            output[j + 1] = (byte) (int) (input[k] >>> 8 & 255L);
            output[j + 2] = (byte) (int) (input[k] >>> 16 & 255L);
            output[j + 3] = (byte) (int) (input[k] >>> 24 & 255L);
            k++;
        }

    }

    private void decodeLongs(long output[], byte input[], int len) {
        int k = 0;
        for (int j = 0; j < len; j += 4) {
            // Rebuilds each word from 4 little-endian bytes. toUnsigned keeps a negative byte from
            // sign-extending into the higher bits.
            output[k] = toUnsigned(input[j]) | toUnsigned(input[j + 1]) << 8 | toUnsigned(input[j + 2]) << 16 | toUnsigned(input[j + 3]) << 24;
            k++;
        }

    }

    public static long toUnsigned(byte value) {
        // Maps a byte to 0..255, for example -1 to 255.
        return value >= 0 ? (long) value : (long) (value & 255);
    }

    public static String toHex(byte value) {
        char hexChars[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };
        char out[] = new char[2];
        // The byte is sign-extended to an int before the shift, and masking with 0xf discards
        // those extra bits. Example: -1 gives 15 and 15, so "FF".
        out[0] = hexChars[value >>> 4 & 0xf];
        out[1] = hexChars[value & 0xf];
        return new String(out);
    }

    /**
     * A single 0x80 byte followed by zeros; 64 bytes covers the largest padLen finish can request.
     */
    private static final byte PADDING[] = {
            Byte.MIN_VALUE, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };
    private long state[];
    private long bitCount[];
    private byte buffer[];
    /**
     * Holds the hex string from the latest hashString call.
     */
    private String hexDigest;
    private byte digest[];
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

    public static String md5File(File file) {

        // Anything that is not a regular file, including a directory, yields null; the *Files
        // walkers rely on this to skip entries.
        if (!file.isFile())
            return null;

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
            if (in != null) try { in.close(); } catch (IOException e2) { }
            return null;
        }
        // Signum 1 makes the digest bytes a non-negative number. %032X then pads with leading
        // zeros so a digest starting with 0x00 still gives 32 digits.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032X", bigInt);
    }

    public static String sha1File(File file) {

        if (!file.isFile())
            return null;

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
            if (in != null) try { in.close(); } catch (IOException e2) { }
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // Same as md5File, but the 20-byte result is padded to 40 upper-case hex digits.
        return String.format("%040X", bigInt);
    }

    /**
     * Returns null if dira is not a directory, and an empty map if it cannot be listed. Keys are
     * the paths from File.getPath; files that fail to hash are left out.
     */
    public static Map md5Files(File dira, boolean recursive) {
        if (!dira.isDirectory())
            return null;

        Map m = new HashMap();
        File afile[] = dira.listFiles();
        if (afile == null)
            return m;
        for (int i = 0; i < afile.length; i++) {
            File file = afile[i];
            // Without recursion a subdirectory goes to md5File, which returns null for it, so it
            // is dropped.
            if (file.isDirectory() && recursive) {
                m.putAll(md5Files(file, recursive));
            } else {
                String key = md5File(file);
                if (key != null)
                    m.put(file.getPath(), key);
            }
        }
        return m;
    }

    public static Map sha1Files(File dira, boolean recursive) {
        if (!dira.isDirectory())
            return null;

        Map m = new HashMap();
        File afile[] = dira.listFiles();
        if (afile == null)
            return m;
        for (int i = 0; i < afile.length; i++) {
            File file = afile[i];
            if (file.isDirectory() && recursive) {
                m.putAll(sha1Files(file, recursive));
            } else {
                String key = sha1File(file);
                if (key != null)
                    m.put(file.getPath(), key);
            }
        }
        return m;
    }


    public static String crc32File(File file) {
        // There is no isFile check here. A directory or a missing file makes the stream
        // constructor throw, which is printed, and the method returns null.
        try (FileInputStream fis = new FileInputStream(file)) {
            CRC32 crc32 = new CRC32();

            CheckedInputStream cis = new CheckedInputStream(fis, crc32);
            // Reads one byte at a time; each byte read through the CheckedInputStream also updates
            // crc32.
            while (cis.read() != -1) {
                // read to the end so the checksum covers the whole file
            }
            // Formats the checksum as 8 lower-case hex digits with leading zeros, for example
            // 0x1a2b as "00001a2b". The MD5 and SHA-1 methods use upper case.
            return String.format("%08x", crc32.getValue());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map crc32Files(File dira, boolean recursive) {
        if (!dira.isDirectory())
            return null;

        Map m = new HashMap();
        File afile[] = dira.listFiles();
        if (afile == null)
            return m;
        for (int i = 0; i < afile.length; i++) {
            File file = afile[i];
            // Without recursion a subdirectory reaches crc32File, which prints a trace and returns
            // null for it, so it is left out of the map.
            if (file.isDirectory() && recursive) {
                m.putAll(crc32Files(file, recursive));
            } else {
                String key = crc32File(file);
                if (key != null)
                    m.put(file.getPath(), key);
            }
        }
        return m;
    }

}
