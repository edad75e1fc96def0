/*
 * Computes message digests in two ways: an in-class MD5 that turns a string into 32 uppercase hex
 * characters, and static helpers that hash files and directory trees with the platform's
 * MessageDigest or CRC32. For strings, digestHex calls reset, update and finish in that order.
 * update gathers input into 64-byte blocks that processBlock folds into the four-word state, and
 * finish pads the input, appends the bit count and encodes the state into digestBytes. The
 * instance fields hold that running state, so one instance can work on only one digest at a time.
 * The file helpers stream a file in chunks and return null on failure, and the directory helpers
 * map file paths to digests.
 */
package com.lf.util7;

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
 * MD5 摘要实现及文件校验工具
 */
public class FileChecksum {

    /**
     * Rotation amounts, four per round. Within a round, the steps cycle through _0, _1, _2 and _3
     * in order, as processBlock shows.
     */
    private static final int SHIFT_R1_0 = 7;
    private static final int SHIFT_R1_1 = 12;
    private static final int SHIFT_R1_2 = 17;
    private static final int SHIFT_R1_3 = 22;
    private static final int SHIFT_R2_0 = 5;
    private static final int SHIFT_R2_1 = 9;
    private static final int SHIFT_R2_2 = 14;
    private static final int SHIFT_R2_3 = 20;
    private static final int SHIFT_R3_0 = 4;
    private static final int SHIFT_R3_1 = 11;
    private static final int SHIFT_R3_2 = 16;
    private static final int SHIFT_R3_3 = 23;
    private static final int SHIFT_R4_0 = 6;
    private static final int SHIFT_R4_1 = 10;
    private static final int SHIFT_R4_2 = 15;
    private static final int SHIFT_R4_3 = 21;
    /**
     * finish feeds a prefix of this 64-byte array to update as padding. Only its first byte is
     * nonzero.
     */
    private static final byte[] PADDING = {-128, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The four chaining words, set by reset and added to by each processBlock. Only their low 32
     * bits reach the output through encodeWords.
     */
    private long[] state = new long[4];
    /**
     * Count of input bits processed so far, split across two words. finish encodes it as the last
     * 8 bytes of the padded message.
     */
    private long[] bitCount = new long[2];
    /**
     * Holds the bytes of a partial block until 64 have arrived. The position to write at is
     * derived from bitCount, not stored separately.
     */
    private byte[] buffer = new byte[64];
    private String hexDigest;
    /**
     * Final 16 digest bytes, written by finish and read by digestHex.
     */
    private byte[] digestBytes = new byte[16];

    /**
     * 计算字符串的MD5,返回大写十六进制
     */
    public String digestHex(String aString) {
        // The reset makes the instance reusable: without it, a second call would go on from the
        // previous string's state and count.
        reset();
        // getBytes() uses the platform default charset, so non-ASCII strings can hash differently
        // on different platforms.
        update(aString.getBytes(), aString.getBytes().length);
        finish();
        // Each byte becomes two uppercase hex characters, giving 32 characters for the 16 digest
        // bytes.
        hexDigest = "";
        for (int i = 0; i < 16; i++)
            hexDigest += toHex(digestBytes[i]);
        return hexDigest;
    }

    public FileChecksum() {
        reset();
    }

    /**
     * Clears the bit count and loads the fixed starting values of the four chaining words. The
     * constructor calls it, and digestHex calls it before every digest.
     */
    private void reset() {
        bitCount[0] = 0L;
        bitCount[1] = 0L;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    /**
     * The four mixing functions work bitwise on longs. Bits above 32 can hold junk after ~, but
     * the low 32 bits depend only on the inputs' low 32 bits, and only those bits are kept later.
     */
    private long auxF(long x, long y, long z) {
        return x & y | ~x & z;
    }

    private long auxG(long x, long y, long z) {
        return x & z | y & ~z;
    }

    private long auxH(long x, long y, long z) {
        return x ^ y ^ z;
    }

    private long auxI(long x, long y, long z) {
        return y ^ (x | ~z);
    }

    /**
     * The four step methods differ only in their mixing function. They add the mix, message word
     * and constant to a, rotate left by s, and add b.
     */
    private long stepFF(long a, long b, long c, long d, long xk, long s, long ti) {
        a += auxF(b, c, d) + xk + ti;
        // The (int) casts make the rotate act on a 32-bit word: >>> on an int brings in zeros at
        // bit 31, so the OR forms a true rotate. The long result may carry high bits, and later
        // casts drop them.
        a = (int) a << (int) s | (int) a >>> (int) ((32 - s));
        return a + b;
    }

    private long stepGG(long a, long b, long c, long d, long xk, long s, long ti) {
        a += auxG(b, c, d) + xk + ti;
        a = (int) a << (int) s | (int) a >>> (int) ((32 - s));
        return a + b;
    }

    private long stepHH(long a, long b, long c, long d, long xk, long s, long ti) {
        a += auxH(b, c, d) + xk + ti;
        a = (int) a << (int) s | (int) a >>> (int) ((32 - s));
        return a + b;
    }

    private long stepII(long a, long b, long c, long d, long xk, long s, long ti) {
        a += auxI(b, c, d) + xk + ti;
        a = (int) a << (int) s | (int) a >>> (int) ((32 - s));
        return a + b;
    }

    /**
     * 追加输入到缓冲区,每满64字节处理一块
     */
    private void update(byte[] buffers, int length) {
        // The number of bytes already waiting in buffer, taken from the byte count modulo 64. For
        // example, 70 bytes seen gives 560 bits, 560 >>> 3 is 70, and 70 & 0x3f is 6.
        int index = (int) (bitCount[0] >>> 3) & 0x3f;
        // If adding the new bits wraps the low word below the amount added, a carry goes into the
        // high word.
        if ((bitCount[0] += length << 3) < length << 3)
            bitCount[1]++;
        // length << 3 loses the top 3 bits of length, so they are added to the high word here.
        bitCount[1] += length >>> 29;
        int partLen = 64 - index;
        int i;
        // The input fills the partial block. The first partLen bytes finish it, and further whole
        // 64-byte blocks are processed straight from the input.
        if (length >= partLen) {
            copyBytes(buffer, buffers, index, 0, partLen);
            processBlock(buffer);
            // i + 63 < length means a full block of 64 bytes remains at i. Any shorter tail drops
            // to the copy below.
            for (i = partLen; i + 63 < length; i += 64) {
                byte[] bs = new byte[64];
                copyBytes(bs, buffers, 0, i, 64);
                processBlock(bs);
            }
            index = 0;
        } else
            i = 0;
        // Stores the leftover tail in buffer. For example, with index 60 and length 10, partLen is
        // 4: those 4 bytes complete a block, and the other 6 go to buffer[0..5].
        copyBytes(buffer, buffers, index, i, length - i);
    }

    private void finish() {
        // The bit count is encoded before padding because update also increases bitCount, and the
        // recorded length must cover only the real message.
        byte[] bits = new byte[8];
        encodeWords(bits, bitCount, 8);
        int index = (int) (bitCount[0] >>> 3) & 0x3f;
        // Pads so that the byte count becomes 56 modulo 64, leaving room for the 8 length bytes.
        // With 3 bytes buffered, 53 are added (56 in all, then 64). With 60 buffered, 60 are added
        // (120, then 128, or two blocks).
        int padLen = index < 56 ? 56 - index : 120 - index;
        // Padding and length go through update, so that call processes the last one or two blocks
        // and the buffer ends up empty.
        update(PADDING, padLen);
        update(bits, 8);
        // Writes the four state words as 16 little-endian bytes.
        encodeWords(digestBytes, state, 16);
    }

    private void copyBytes(byte[] blockdest, byte[] src, int destsPos,
                           int srcPos, int length) {
        for (int i = 0; i < length; i++)
            blockdest[destsPos + i] = src[srcPos + i];
    }

    /**
     * 对一个64字节块执行四轮变换
     */
    private void processBlock(byte[] buffers) {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long[] x = new long[16];
        // Splits the 64-byte block into sixteen 32-bit little-endian message words, x[0] to x[15].
        decodeWords(x, buffers, 64);

        // Round one uses the message words in order 0 to 15. The register being updated rotates a,
        // d, c, b, so each register changes every fourth step.
        a = stepFF(a, b, c, d, x[0], SHIFT_R1_0, 0xd76aa478L);
        d = stepFF(d, a, b, c, x[1], SHIFT_R1_1, 0xe8c7b756L);
        c = stepFF(c, d, a, b, x[2], SHIFT_R1_2, 0x242070dbL);
        b = stepFF(b, c, d, a, x[3], SHIFT_R1_3, 0xc1bdceeeL);
        a = stepFF(a, b, c, d, x[4], SHIFT_R1_0, 0xf57c0fafL);
        d = stepFF(d, a, b, c, x[5], SHIFT_R1_1, 0x4787c62aL);
        c = stepFF(c, d, a, b, x[6], SHIFT_R1_2, 0xa8304613L);
        b = stepFF(b, c, d, a, x[7], SHIFT_R1_3, 0xfd469501L);
        a = stepFF(a, b, c, d, x[8], SHIFT_R1_0, 0x698098d8L);
        d = stepFF(d, a, b, c, x[9], SHIFT_R1_1, 0x8b44f7afL);
        c = stepFF(c, d, a, b, x[10], SHIFT_R1_2, 0xffff5bb1L);
        b = stepFF(b, c, d, a, x[11], SHIFT_R1_3, 0x895cd7beL);
        a = stepFF(a, b, c, d, x[12], SHIFT_R1_0, 0x6b901122L);
        d = stepFF(d, a, b, c, x[13], SHIFT_R1_1, 0xfd987193L);
        c = stepFF(c, d, a, b, x[14], SHIFT_R1_2, 0xa679438eL);
        b = stepFF(b, c, d, a, x[15], SHIFT_R1_3, 0x49b40821L);

        // Rounds two to four use the same register rotation but take the message words in
        // different orders, with different mixing functions and rotation amounts.
        a = stepGG(a, b, c, d, x[1], SHIFT_R2_0, 0xf61e2562L);
        d = stepGG(d, a, b, c, x[6], SHIFT_R2_1, 0xc040b340L);
        c = stepGG(c, d, a, b, x[11], SHIFT_R2_2, 0x265e5a51L);
        b = stepGG(b, c, d, a, x[0], SHIFT_R2_3, 0xe9b6c7aaL);
        a = stepGG(a, b, c, d, x[5], SHIFT_R2_0, 0xd62f105dL);
        d = stepGG(d, a, b, c, x[10], SHIFT_R2_1, 0x2441453L);
        c = stepGG(c, d, a, b, x[15], SHIFT_R2_2, 0xd8a1e681L);
        b = stepGG(b, c, d, a, x[4], SHIFT_R2_3, 0xe7d3fbc8L);
        a = stepGG(a, b, c, d, x[9], SHIFT_R2_0, 0x21e1cde6L);
        d = stepGG(d, a, b, c, x[14], SHIFT_R2_1, 0xc33707d6L);
        c = stepGG(c, d, a, b, x[3], SHIFT_R2_2, 0xf4d50d87L);
        b = stepGG(b, c, d, a, x[8], SHIFT_R2_3, 0x455a14edL);
        a = stepGG(a, b, c, d, x[13], SHIFT_R2_0, 0xa9e3e905L);
        d = stepGG(d, a, b, c, x[2], SHIFT_R2_1, 0xfcefa3f8L);
        c = stepGG(c, d, a, b, x[7], SHIFT_R2_2, 0x676f02d9L);
        b = stepGG(b, c, d, a, x[12], SHIFT_R2_3, 0x8d2a4c8aL);

        a = stepHH(a, b, c, d, x[5], SHIFT_R3_0, 0xfffa3942L);
        d = stepHH(d, a, b, c, x[8], SHIFT_R3_1, 0x8771f681L);
        c = stepHH(c, d, a, b, x[11], SHIFT_R3_2, 0x6d9d6122L);
        b = stepHH(b, c, d, a, x[14], SHIFT_R3_3, 0xfde5380cL);
        a = stepHH(a, b, c, d, x[1], SHIFT_R3_0, 0xa4beea44L);
        d = stepHH(d, a, b, c, x[4], SHIFT_R3_1, 0x4bdecfa9L);
        c = stepHH(c, d, a, b, x[7], SHIFT_R3_2, 0xf6bb4b60L);
        b = stepHH(b, c, d, a, x[10], SHIFT_R3_3, 0xbebfbc70L);
        a = stepHH(a, b, c, d, x[13], SHIFT_R3_0, 0x289b7ec6L);
        d = stepHH(d, a, b, c, x[0], SHIFT_R3_1, 0xeaa127faL);
        c = stepHH(c, d, a, b, x[3], SHIFT_R3_2, 0xd4ef3085L);
        b = stepHH(b, c, d, a, x[6], SHIFT_R3_3, 0x4881d05L);
        a = stepHH(a, b, c, d, x[9], SHIFT_R3_0, 0xd9d4d039L);
        d = stepHH(d, a, b, c, x[12], SHIFT_R3_1, 0xe6db99e5L);
        c = stepHH(c, d, a, b, x[15], SHIFT_R3_2, 0x1fa27cf8L);
        b = stepHH(b, c, d, a, x[2], SHIFT_R3_3, 0xc4ac5665L);

        a = stepII(a, b, c, d, x[0], SHIFT_R4_0, 0xf4292244L);
        d = stepII(d, a, b, c, x[7], SHIFT_R4_1, 0x432aff97L);
        c = stepII(c, d, a, b, x[14], SHIFT_R4_2, 0xab9423a7L);
        b = stepII(b, c, d, a, x[5], SHIFT_R4_3, 0xfc93a039L);
        a = stepII(a, b, c, d, x[12], SHIFT_R4_0, 0x655b59c3L);
        d = stepII(d, a, b, c, x[3], SHIFT_R4_1, 0x8f0ccc92L);
        c = stepII(c, d, a, b, x[10], SHIFT_R4_2, 0xffeff47dL);
        b = stepII(b, c, d, a, x[1], SHIFT_R4_3, 0x85845dd1L);
        a = stepII(a, b, c, d, x[8], SHIFT_R4_0, 0x6fa87e4fL);
        d = stepII(d, a, b, c, x[15], SHIFT_R4_1, 0xfe2ce6e0L);
        c = stepII(c, d, a, b, x[6], SHIFT_R4_2, 0xa3014314L);
        b = stepII(b, c, d, a, x[13], SHIFT_R4_3, 0x4e0811a1L);
        a = stepII(a, b, c, d, x[4], SHIFT_R4_0, 0xf7537e82L);
        d = stepII(d, a, b, c, x[11], SHIFT_R4_1, 0xbd3af235L);
        c = stepII(c, d, a, b, x[2], SHIFT_R4_2, 0x2ad7d2bbL);
        b = stepII(b, c, d, a, x[9], SHIFT_R4_3, 0xeb86d391L);

        // Adds the block's result to the chaining words that existed before the block, which links
        // each block to the ones before it.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes len bytes from len/4 words, low byte first, keeping only bits 0 to 31 of each word.
     */
    private void encodeWords(byte[] out, long in[], int len) {
        int i = 0;
        for (int j = 0; j < len; j += 4) {
            out[j] = (byte) (in[i] & 0xffL);
            out[j + 1] = (byte) (in[i] >>> 8 & 0xffL);
            out[j + 2] = (byte) (in[i] >>> 16 & 0xffL);
            out[j + 3] = (byte) (in[i] >>> 24 & 0xffL);
            i++;
        }
    }

    /**
     * The inverse of encodeWords: every 4 bytes form one word, with the first byte least
     * significant. toUnsigned keeps negative bytes from setting high bits.
     */
    private void decodeWords(long out[], byte[] in, int len) {
        int i = 0;
        for (int j = 0; j < len; j += 4) {
            out[i] = toUnsigned(in[j]) | toUnsigned(in[j + 1]) << 8
                    | toUnsigned(in[j + 2]) << 16
                    | toUnsigned(in[j + 3]) << 24;
            i++;
        }
    }

    public static long toUnsigned(byte b) {
        // Maps a signed byte to 0..255. For example, -1 becomes 255 and 5 stays 5.
        return (long) (b < 0 ? b & 0xff : b);
    }

    /**
     * Returns exactly two uppercase hex characters. For b = -1, b >>> 4 on the sign-extended int
     * masked with 0xf is 15, so the result is "FF".
     */
    public static String toHex(byte b) {
        char hexDigit[] = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };

        char array[] = {
                hexDigit[b >>> 4 & 0xf],
                hexDigit[b & 0xf]
        };
        return new String(array);
    }

    /**
     * 校验文件的唯一性:MD5
     */
    public static String md5OfFile(final File file) {
        // Returns null for directories or missing paths. Read, open and algorithm errors are
        // printed and also give null.
        if (!file.isFile()) return null;
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads up to 1024 bytes at a time and passes only the len bytes actually read to the
            // digest.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) try { in.close(); } catch (IOException e2) { }
            return null;
        }
        // Signum 1 makes the digest read as positive. Leading zeros are kept, so the result is
        // always 32 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032X", bigInt);
    }

    /**
     * 校验文件的唯一性:SHA-1
     */
    public static String sha1OfFile(final File file) {
        if (!file.isFile()) return null;
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            // Same streaming as md5OfFile, but the digest is 20 bytes long.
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
        // The same conversion as for MD5, giving always 40 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%040X", bigInt);
    }

    /**
     * 校验文件的唯一性:CRC32
     */
    public static String crc32OfFile(final File file) {
        // Unlike the MD5 and SHA-1 helpers, there is no isFile check first. A path that cannot be
        // opened ends in the FileNotFoundException branch and returns null.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            CRC32 crc32 = new CRC32();
            CheckedInputStream checkin = new CheckedInputStream(in, crc32);
            // Reads one byte per call only to drive the CheckedInputStream, which updates the
            // CRC32 as bytes pass through it.
            while (checkin.read() != -1) {
            }
            // Lowercase hex padded to 8 characters. The MD5 and SHA-1 helpers
            // return uppercase instead.
            return String.format("%08x", checkin.getChecksum().getValue());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the return inside try, so the stream is closed on
            // both success and failure.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 校验目录下所有文件的唯一性:MD5
     *
     * @param dir              目录
     * @param checkSubdir      是否递归子目录
     * @return 文件路径-摘要对
     */
    public static Map md5OfDirectory(final File dir, boolean checkSubdir) {
        // Returns null if dir is not a directory. If listFiles returns null, for example when the
        // directory cannot be read, the result is an empty map instead.
        if (!dir.isDirectory()) return null;
        Map map = new HashMap();
        String fileDigest = null;
        final File[] files = dir.listFiles();
        if (files == null) return map;
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            // With checkSubdir false, subdirectories fall through to the file branch, where
            // md5OfFile returns null for them and they are left out.
            if (file.isDirectory() && checkSubdir) {
                Map subMap = md5OfDirectory(file, checkSubdir);
                map.putAll(subMap);
            } else {
                // Keys come from file.getPath(), so they start with the path dir was given as.
                // Files that cannot be hashed are omitted, not mapped to null.
                if ((fileDigest = md5OfFile(file)) != null)
                    map.put(file.getPath(), fileDigest);
            }
        }
        return map;
    }

    /**
     * 校验目录下所有文件的唯一性:SHA-1
     */
    public static Map sha1OfDirectory(final File dir, boolean checkSubdir) {
        if (!dir.isDirectory()) return null;
        Map map = new HashMap();
        String fileDigest = null;
        final File[] files = dir.listFiles();
        if (files == null) return map;
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            if (file.isDirectory() && checkSubdir) {
                // Nested maps are merged into this one. Keys are full paths, so entries from
                // different subdirectories cannot clash.
                Map subMap = sha1OfDirectory(file, checkSubdir);
                map.putAll(subMap);
            } else {
                if ((fileDigest = sha1OfFile(file)) != null)
                    map.put(file.getPath(), fileDigest);
            }
        }
        return map;
    }

    /**
     * 校验目录下所有文件的唯一性:CRC32
     */
    public static Map crc32OfDirectory(final File dir, boolean checkSubdir) {
        if (!dir.isDirectory()) return null;
        Map map = new HashMap();
        String fileDigest = null;
        final File[] files = dir.listFiles();
        if (files == null) return map;
        for (int i = 0; i < files.length; i++) {
            final File file = files[i];
            // With checkSubdir false, a subdirectory goes to crc32OfFile. Opening a directory as a
            // stream fails there, so it prints the error and returns null, and the entry is
            // skipped.
            if (file.isDirectory() && checkSubdir) {
                Map subMap = crc32OfDirectory(file, checkSubdir);
                map.putAll(subMap);
            } else {
                if ((fileDigest = crc32OfFile(file)) != null)
                    map.put(file.getPath(), fileDigest);
            }
        }
        return map;
    }
}
