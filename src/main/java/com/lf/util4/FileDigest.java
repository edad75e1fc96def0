/*
 * Computes hash digests in two ways: a hand-written MD5 over a string, and library-backed MD5,
 * SHA-1 and CRC32 over files and directory trees. The string path runs digestString, then
 * initState, then update, then finish. update fills the 64-byte buffer and passes each full block
 * to transformBlock. finish pads, appends the bit length and encodes the state into digestBytes.
 * digestState, bitCount, buffer and digestBytes are instance fields shared by these steps, so
 * initState must run before update and finish must run last. The static file methods stream bytes
 * into MessageDigest or CRC32, and the directory methods map each file path to its hex result,
 * recursing on request.
 */
package com.lf.util4;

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
     * Four chaining words A to D held in longs; only the low 32 bits of each reach the output,
     * since the step functions truncate to int and encodeLongsToBytes keeps four bytes per word.
     */
    private long[] digestState;
    /**
     * Message length in bits as two words, low first; update adds length times 8 to bitCount[0]
     * and carries into bitCount[1], and finish encodes both as the 8-byte length trailer.
     */
    private long[] bitCount;
    /**
     * Holds the bytes of an incomplete 64-byte block between update calls; the fill level is
     * recomputed from bitCount[0] rather than stored separately.
     */
    private byte[] buffer;
    private byte[] digestBytes;
    private String hexDigest;
    /**
     * Left-rotation amounts: each round cycles through its four values in the same order across
     * its 16 steps.
     */
    private static final int ROUND1_SHIFT_1 = 7;
    private static final int ROUND1_SHIFT_2 = 12;
    private static final int ROUND1_SHIFT_3 = 17;
    private static final int ROUND1_SHIFT_4 = 22;
    private static final int ROUND2_SHIFT_1 = 5;
    private static final int ROUND2_SHIFT_2 = 9;
    private static final int ROUND2_SHIFT_3 = 14;
    private static final int ROUND2_SHIFT_4 = 20;
    private static final int ROUND3_SHIFT_1 = 4;
    private static final int ROUND3_SHIFT_2 = 11;
    private static final int ROUND3_SHIFT_3 = 16;
    private static final int ROUND3_SHIFT_4 = 23;
    private static final int ROUND4_SHIFT_1 = 6;
    private static final int ROUND4_SHIFT_2 = 10;
    private static final int ROUND4_SHIFT_3 = 15;
    private static final int ROUND4_SHIFT_4 = 21;
    /**
     * Padding source for finish: a leading byte of -128 followed by 63 zeros; finish never asks
     * for more than 64 bytes of it, because padlen is at most 64.
     */
    private static final byte[] PADDING = new byte[]{
            -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * md5哈希转化
     *
     * @param str 需要转化的字符串
     * @return 转化后的字符串
     */
    public String digestString(String str) {
        // Resetting first lets one instance hash several strings in turn. str.getBytes() uses the
        // platform default charset, so non-ASCII text can hash differently on different platforms.
        this.initState();
        this.update(str.getBytes(), str.getBytes().length);
        this.finish();
        // The result is 32 uppercase hex characters, two per digest byte, taken from digestBytes
        // in order, so the low byte of word A comes first.
        this.hexDigest = "";
        for (int i = 0; i < 16; i++) {
            this.hexDigest += byteToHex(this.digestBytes[i]);
        }
        return hexDigest;
    }

    /**
     * Allocates the shared arrays once and resets the state, so digestString can reuse them on
     * every call.
     */
    public FileDigest() {
        digestState = new long[4];  // state (ABCD)
        bitCount = new long[2];     // number of bits, modulo 2^64 (lsb first)
        buffer = new byte[64]; // input buffer
        digestBytes = new byte[16];
        initState();
    }

    /**
     * Zeroes the bit counter and loads the MD5 initial chaining values; buffer is not cleared
     * because update tracks how much of it is valid through bitCount.
     */
    private void initState() {
        this.bitCount[0] = 0;
        this.bitCount[1] = 0;

        this.digestState[0] = 0x67452301L;
        this.digestState[1] = 0xefcdab89L;
        this.digestState[2] = 0x98badcfeL;
        this.digestState[3] = 0x10325476L;
    }

    //low level operations
    // F, G, H and I are basic MD5 functions
    private long funcF(long x, long y, long z) {
        // Bitwise on longs, so ~x also sets the upper 32 bits; those bits never reach the result
        // because the step functions keep only the low 32 bits of the sum.
        return (x & y) | (~x & z);
    }

    private long funcG(long x, long y, long z) {
        return (x & z) | (y & ~z);
    }

    private long funcH(long x, long y, long z) {
        return x ^ y ^ z;
    }

    private long funcI(long x, long y, long z) {
        return y ^ (x | ~z);
    }

    // One MD5 step: rotate the int sum left by s bits, then add b
    private long stepF(long a, long b, long c, long d, long x, long s, long ac) {
        // The sum is computed in long, cast to int to keep the low 32 bits, and rotated on the int
        // with << and >>>. It is then added to b as a long. Bits above 32 in that result are
        // dropped later by the next int cast or by encodeLongsToBytes. The same sum is computed
        // twice, once for each half of the rotation.
        return ((int) (((a + funcF(b, c, d)) + x + ac)) << (int) s |
                (int) (((a + funcF(b, c, d)) + x + ac)) >>> (int) (32 - s)) + b;
    }

    private long stepG(long a, long b, long c, long d, long x, long s, long ac) {
        return ((int) (((a + funcG(b, c, d)) + x + ac)) << (int) s |
                (int) (((a + funcG(b, c, d)) + x + ac)) >>> (int) (32 - s)) + b;
    }

    private long stepH(long a, long b, long c, long d, long x, long s, long ac) {
        return ((int) (((a + funcH(b, c, d)) + x + ac)) << (int) s |
                (int) (((a + funcH(b, c, d)) + x + ac)) >>> (int) (32 - s)) + b;
    }

    private long stepI(long a, long b, long c, long d, long x, long s, long ac) {
        return ((int) (((a + funcI(b, c, d)) + x + ac)) << (int) s |
                (int) (((a + funcI(b, c, d)) + x + ac)) >>> (int) (32 - s)) + b;
    }

    /**
     * Appends length bytes of input. It tops up the partly filled buffer and transforms it once it
     * holds 64 bytes. Further whole blocks are copied from input into buf and transformed, and any
     * tail stays in buffer. Example: buffer holds 10 bytes and length is 150, so partlen is 54.
     * The buffer block is transformed, then the block at offset 54. Bytes 118 to 149, 32 bytes,
     * are kept at buffer offset 0.
     */
    private void update(byte[] input, int length) {

        byte[] buf = new byte[64];

        int i;
        // Bytes already in buffer: the bit count divided by 8, modulo 64, read before the count is
        // increased.
        int index = (int) (this.bitCount[0] >>> 3) & 0x3f;
        // Adds length times 8 to the low word; the comparison is a carry test, and length >>> 29
        // then moves the bits of length times 8 above 32 into the high word.
        if ((this.bitCount[0] += length << 3) < (length << 3)) {
            this.bitCount[1]++;
        }
        this.bitCount[1] += length >>> 29;
        int partlen = 64 - index;

        // Only when the input can complete the pending block; otherwise everything is appended at
        // index and no transform runs.
        if (length >= partlen) {
            this.copyBytes(this.buffer, input, index, 0, partlen);
            this.transformBlock(this.buffer);

            for (i = partlen; i + 63 < length; i += 64) {
                this.copyBytes(buf, input, 0, i, 64);
                this.transformBlock(buf);
            }
            index = 0;
        } else {
            i = 0;
        }
        // Stores the leftover bytes, fewer than 64, at the current fill position.
        this.copyBytes(this.buffer, input, index, i, length - i);
    }

    /**
     * Pads so the byte count reaches 56 mod 64, then appends the 8-byte bit length, which forces
     * the final transform. The bit count must be encoded before padding because the padding update
     * changes bitCount. Example: 3 input bytes give index 3 and padlen 53, so 56 plus 8 bytes make
     * one block. Index 60 gives padlen 60 and two blocks.
     */
    private void finish() {

        byte[] bits = new byte[8];

        this.encodeLongsToBytes(bits, this.bitCount, 8);

        int index = (int) (this.bitCount[0] >>> 3) & 0x3f;
        int padlen = index < 56 ? (56 - index) : (120 - index);
        this.update(PADDING, padlen);

        this.update(bits, 8);

        // digestState is read only after the length update has flushed the last block; encoding
        // earlier would leave that block out.
        this.encodeLongsToBytes(this.digestBytes, this.digestState, 16);
    }

    /**
     * Callers size count so that destOffset plus count stays within the 64-byte destination block.
     */
    private void copyBytes(byte[] blockDest, byte[] source, int destOffset, int srcOffset, int count) {
        for (int i = 0; i < count; i++) {
            blockDest[destOffset + i] = source[srcOffset + i];
        }
    }

    /**
     * Mixes one 64-byte block into digestState. It decodes the block into 16 little-endian words
     * and runs 64 steps in four rounds of 16. Each round has its own function, shift set and word
     * order. The results are then added to the saved chaining values.
     */
    private void transformBlock(byte[] block) {
        long a = this.digestState[0];
        long b = this.digestState[1];
        long c = this.digestState[2];
        long d = this.digestState[3];
        long[] x = new long[16];
        this.decodeBytesToLongs(x, block, 64);
        // Round 1
        a = stepF(a, b, c, d, x[0], ROUND1_SHIFT_1, 0xd76aa478L); // 1
        d = stepF(d, a, b, c, x[1], ROUND1_SHIFT_2, 0xe8c7b756L); // 2
        c = stepF(c, d, a, b, x[2], ROUND1_SHIFT_3, 0x242070dbL); // 3
        b = stepF(b, c, d, a, x[3], ROUND1_SHIFT_4, 0xc1bdceeeL); // 4
        a = stepF(a, b, c, d, x[4], ROUND1_SHIFT_1, 0xf57c0fafL); // 5
        d = stepF(d, a, b, c, x[5], ROUND1_SHIFT_2, 0x4787c62aL); // 6
        c = stepF(c, d, a, b, x[6], ROUND1_SHIFT_3, 0xa8304613L); // 7
        b = stepF(b, c, d, a, x[7], ROUND1_SHIFT_4, 0xfd469501L); // 8
        a = stepF(a, b, c, d, x[8], ROUND1_SHIFT_1, 0x698098d8L); // 9
        d = stepF(d, a, b, c, x[9], ROUND1_SHIFT_2, 0x8b44f7afL); // 10
        c = stepF(c, d, a, b, x[10], ROUND1_SHIFT_3, 0xffff5bb1L); // 11
        b = stepF(b, c, d, a, x[11], ROUND1_SHIFT_4, 0x895cd7beL); // 12
        a = stepF(a, b, c, d, x[12], ROUND1_SHIFT_1, 0x6b901122L); // 13
        d = stepF(d, a, b, c, x[13], ROUND1_SHIFT_2, 0xfd987193L); // 14
        c = stepF(c, d, a, b, x[14], ROUND1_SHIFT_3, 0xa679438eL); // 15
        b = stepF(b, c, d, a, x[15], ROUND1_SHIFT_4, 0x49b40821L); // 16

        // Round 2
        a = stepG(a, b, c, d, x[1], ROUND2_SHIFT_1, 0xf61e2562L); // 17
        d = stepG(d, a, b, c, x[6], ROUND2_SHIFT_2, 0xc040b340L); // 18
        c = stepG(c, d, a, b, x[11], ROUND2_SHIFT_3, 0x265e5a51L); // 19
        b = stepG(b, c, d, a, x[0], ROUND2_SHIFT_4, 0xe9b6c7aaL); // 20
        a = stepG(a, b, c, d, x[5], ROUND2_SHIFT_1, 0xd62f105dL); // 21
        d = stepG(d, a, b, c, x[10], ROUND2_SHIFT_2, 0x02441453L); // 22
        c = stepG(c, d, a, b, x[15], ROUND2_SHIFT_3, 0xd8a1e681L); // 23
        b = stepG(b, c, d, a, x[4], ROUND2_SHIFT_4, 0xe7d3fbc8L); // 24
        a = stepG(a, b, c, d, x[9], ROUND2_SHIFT_1, 0x21e1cde6L); // 25
        d = stepG(d, a, b, c, x[14], ROUND2_SHIFT_2, 0xc33707d6L); // 26
        c = stepG(c, d, a, b, x[3], ROUND2_SHIFT_3, 0xf4d50d87L); // 27
        b = stepG(b, c, d, a, x[8], ROUND2_SHIFT_4, 0x455a14edL); // 28
        a = stepG(a, b, c, d, x[13], ROUND2_SHIFT_1, 0xa9e3e905L); // 29
        d = stepG(d, a, b, c, x[2], ROUND2_SHIFT_2, 0xfcefa3f8L); // 30
        c = stepG(c, d, a, b, x[7], ROUND2_SHIFT_3, 0x676f02d9L); // 31
        b = stepG(b, c, d, a, x[12], ROUND2_SHIFT_4, 0x8d2a4c8aL); // 32

        // Round 3
        a = stepH(a, b, c, d, x[5], ROUND3_SHIFT_1, 0xfffa3942L); // 33
        d = stepH(d, a, b, c, x[8], ROUND3_SHIFT_2, 0x8771f681L); // 34
        c = stepH(c, d, a, b, x[11], ROUND3_SHIFT_3, 0x6d9d6122L); // 35
        b = stepH(b, c, d, a, x[14], ROUND3_SHIFT_4, 0xfde5380cL); // 36
        a = stepH(a, b, c, d, x[1], ROUND3_SHIFT_1, 0xa4beea44L); // 37
        d = stepH(d, a, b, c, x[4], ROUND3_SHIFT_2, 0x4bdecfa9L); // 38
        c = stepH(c, d, a, b, x[7], ROUND3_SHIFT_3, 0xf6bb4b60L); // 39
        b = stepH(b, c, d, a, x[10], ROUND3_SHIFT_4, 0xbebfbc70L); // 40
        a = stepH(a, b, c, d, x[13], ROUND3_SHIFT_1, 0x289b7ec6L); // 41
        d = stepH(d, a, b, c, x[0], ROUND3_SHIFT_2, 0xeaa127faL); // 42
        c = stepH(c, d, a, b, x[3], ROUND3_SHIFT_3, 0xd4ef3085L); // 43
        b = stepH(b, c, d, a, x[6], ROUND3_SHIFT_4, 0x04881d05L); // 44
        a = stepH(a, b, c, d, x[9], ROUND3_SHIFT_1, 0xd9d4d039L); // 45
        d = stepH(d, a, b, c, x[12], ROUND3_SHIFT_2, 0xe6db99e5L); // 46
        c = stepH(c, d, a, b, x[15], ROUND3_SHIFT_3, 0x1fa27cf8L); // 47
        b = stepH(b, c, d, a, x[2], ROUND3_SHIFT_4, 0xc4ac5665L); // 48

        // Round 4
        a = stepI(a, b, c, d, x[0], ROUND4_SHIFT_1, 0xf4292244L); // 49
        d = stepI(d, a, b, c, x[7], ROUND4_SHIFT_2, 0x432aff97L); // 50
        c = stepI(c, d, a, b, x[14], ROUND4_SHIFT_3, 0xab9423a7L); // 51
        b = stepI(b, c, d, a, x[5], ROUND4_SHIFT_4, 0xfc93a039L); // 52
        a = stepI(a, b, c, d, x[12], ROUND4_SHIFT_1, 0x655b59c3L); // 53
        d = stepI(d, a, b, c, x[3], ROUND4_SHIFT_2, 0x8f0ccc92L); // 54
        c = stepI(c, d, a, b, x[10], ROUND4_SHIFT_3, 0xffeff47dL); // 55
        b = stepI(b, c, d, a, x[1], ROUND4_SHIFT_4, 0x85845dd1L); // 56
        a = stepI(a, b, c, d, x[8], ROUND4_SHIFT_1, 0x6fa87e4fL); // 57
        d = stepI(d, a, b, c, x[15], ROUND4_SHIFT_2, 0xfe2ce6e0L); // 58
        c = stepI(c, d, a, b, x[6], ROUND4_SHIFT_3, 0xa3014314L); // 59
        b = stepI(b, c, d, a, x[13], ROUND4_SHIFT_4, 0x4e0811a1L); // 60
        a = stepI(a, b, c, d, x[4], ROUND4_SHIFT_1, 0xf7537e82L); // 61
        d = stepI(d, a, b, c, x[11], ROUND4_SHIFT_2, 0xbd3af235L); // 62
        c = stepI(c, d, a, b, x[2], ROUND4_SHIFT_3, 0x2ad7d2bbL); // 63
        b = stepI(b, c, d, a, x[9], ROUND4_SHIFT_4, 0xeb86d391L); // 64


        // Adding to the saved values instead of replacing them chains this block onto all earlier
        // ones; the longs may grow past 32 bits but only the low 32 are used.
        digestState[0] += a;
        digestState[1] += b;
        digestState[2] += c;
        digestState[3] += d;
    }

    /**
     * Writes length/4 words, each as four bytes with the low byte first; length must be a multiple
     * of 4 and at most 4 times source.length. For 0x67452301 the bytes are 01 23 45 67.
     */
    private void encodeLongsToBytes(byte[] destination, long[] source, int length) {
        int i = 0;
        for (int index = 0; index < length; index += 4) {
            destination[index] = (byte) (source[i] & 0xFF);
            destination[index + 1] = (byte) ((source[i] >>> 8) & 0xFF);
            destination[index + 2] = (byte) ((source[i] >>> 16) & 0xFF);
            destination[index + 3] = (byte) ((source[i] >>> 24) & 0xFF);
            i++;
        }
    }

    /**
     * Inverse of encodeLongsToBytes: each group of four bytes becomes one word, first byte lowest;
     * toUnsignedLong keeps negative bytes from sign-extending into the higher bytes.
     */
    private void decodeBytesToLongs(long[] destination, byte[] source, int length) {
        int i = 0;
        for (int index = 0; index < length; index += 4) {
            destination[i] = (toUnsignedLong(source[index])) |
                    (toUnsignedLong(source[index + 1]) << 8) |
                    (toUnsignedLong(source[index + 2]) << 16) |
                    (toUnsignedLong(source[index + 3]) << 24);
            i++;
        }
    }

    public static long toUnsignedLong(byte b) {
        // Negative bytes are masked into 128..255, so -1 becomes 255; non-negative bytes pass
        // through unchanged.
        return b < 0 ? b & 0xFF : b;
    }

    public static String byteToHex(byte digestByte) {
        char[] hex = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
        char[] array = new char[2];
        // The byte is widened with sign extension, but >>> 4 followed by & 0xF still leaves
        // exactly the high nibble; -1 gives F for both characters.
        array[0] = hex[(digestByte >>> 4) & 0xF];
        array[1] = hex[digestByte & 0xF];
        return new String(array);
    }

    /**
     * Returns null for anything that is not a regular file, and for any exception while opening or
     * reading, after printing its stack trace. Reads in 1024-byte chunks and feeds only the len
     * bytes actually read.
     */
    public static String md5File(File file) {
        if (!file.isFile()) {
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
                }
            }
        }
        // The digest bytes are read as a positive number and printed as 32 uppercase hex digits;
        // the zero padding keeps leading zero bytes, so a digest starting with 00 still yields 32
        // characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032X", bigInt);
    }

    /**
     * Same flow as md5File with the algorithm name SHA1; if no provider recognises that name,
     * getInstance throws and the method returns null.
     */
    public static String sha1File(File file) {
        if (!file.isFile()) {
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
                }
            }
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // %040X pads to 40 digits, two per byte of the 20-byte SHA-1 digest.
        return String.format("%040X", bigInt);
    }

    /**
     * Unlike the MD5 and SHA-1 methods it does not check isFile first, so a path that cannot be
     * opened is handled by the catch and yields null. The result uses lowercase hex, unlike the
     * uppercase digests above.
     */
    public static String crc32File(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            CRC32 crc = new CRC32();
            CheckedInputStream cin = new CheckedInputStream(in, crc);
            // Reading through CheckedInputStream updates crc with every byte, so the loop only
            // needs to drain the stream; it reads one byte per call.
            while (cin.read() != -1) {
            }
            // The finally block still closes in after this return value is computed; %08x keeps
            // leading zeros, so a CRC of 0x1F prints as 0000001f.
            return String.format("%08x", crc.getValue());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Returns null when fileDir is not a directory, and an empty map when listFiles returns null.
     * Keys are file paths and values are uppercase MD5 hex. When isWithSubDir is false,
     * subdirectories fall to the else branch, where md5File returns null, so they are left out.
     */
    public static Map md5Directory(File fileDir, boolean isWithSubDir) {
        if (!fileDir.isDirectory()) {
            return null;
        }
        Map maps = new HashMap();
        File files[] = fileDir.listFiles();
        if (files == null) {
            return maps;
        }
        String fileMd5 = null;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory() && isWithSubDir) {
                // Recursion merges each subtree's entries into this map; keys stay distinct
                // because each getPath includes its parent path.
                maps.putAll(md5Directory(file, isWithSubDir));
            } else {
                fileMd5 = md5File(file);
                if (fileMd5 != null) {
                    maps.put(file.getPath(), fileMd5);
                }
            }
        }
        return maps;
    }

    /**
     * Same traversal as md5Directory with sha1File values; files whose hash fails are left out of
     * the map.
     */
    public static Map sha1Directory(File fileDir, boolean isWithSubDir) {
        if (!fileDir.isDirectory()) {
            return null;
        }
        Map maps = new HashMap();
        File files[] = fileDir.listFiles();
        if (files == null) {
            return maps;
        }
        String fileSha1 = null;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory() && isWithSubDir) {
                maps.putAll(sha1Directory(file, isWithSubDir));
            } else {
                fileSha1 = sha1File(file);
                if (fileSha1 != null) {
                    maps.put(file.getPath(), fileSha1);
                }
            }
        }
        return maps;
    }

    /**
     * Same traversal with lowercase CRC32 values; subdirectories reached with isWithSubDir false
     * produce null from crc32File and are skipped.
     */
    public static Map crc32Directory(File fileDir, boolean isWithSubDir) {
        if (!fileDir.isDirectory()) {
            return null;
        }
        Map maps = new HashMap();
        File files[] = fileDir.listFiles();
        if (files == null) {
            return maps;
        }
        String fileCrc32 = null;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory() && isWithSubDir) {
                maps.putAll(crc32Directory(file, isWithSubDir));
            } else {
                fileCrc32 = crc32File(file);
                if (fileCrc32 != null) {
                    maps.put(file.getPath(), fileCrc32);
                }
            }
        }
        return maps;
    }
}
