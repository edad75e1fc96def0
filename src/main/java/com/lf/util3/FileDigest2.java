/*
 * Computes digests in two ways. An instance runs an MD5-style digest in plain Java over a string:
 * digestString resets the four-word state and feeds the bytes through update, which buffers
 * partial 64-byte blocks and hands full ones to processBlock. finish then pads the input, appends
 * the bit length and encodes the state into digestBytes for hex output. The static methods instead
 * stream a file through the library MessageDigest (MD5, SHA-1) or through CRC32, and format the
 * result as fixed-width hex. The directory methods map each file path to such a digest, optionally
 * descending into subdirectories. Every step of the instance digest shares the same fields, so
 * calls on one instance must not overlap.
 */
package com.lf.util3;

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

public class FileDigest2
{
    /**
     * Padding source for finish: the first byte appended after the message is 0x80 and the rest
     * are zeros. finish takes between 1 and 64 bytes from the front of this array, so its 64-byte
     * length covers the longest pad.
     */
    private static final byte[] PADDING = {
            (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Rotation amounts for the four rounds. Each round cycles through its own four values in step
     * order: first for a, then d, c and b.
     */
    private final static int ROUND1_SHIFT_1 = 7;
    private final static int ROUND1_SHIFT_2 = 12;
    private final static int ROUND1_SHIFT_3 = 17;
    private final static int ROUND1_SHIFT_4 = 22;

    private final static int ROUND2_SHIFT_1 = 5;
    private final static int ROUND2_SHIFT_2 = 9;
    private final static int ROUND2_SHIFT_3 = 14;
    private final static int ROUND2_SHIFT_4 = 20;

    private final static int ROUND3_SHIFT_1 = 4;
    private final static int ROUND3_SHIFT_2 = 11;
    private final static int ROUND3_SHIFT_3 = 16;
    private final static int ROUND3_SHIFT_4 = 23;

    private final static int ROUND4_SHIFT_1 = 6;
    private final static int ROUND4_SHIFT_2 = 10;
    private final static int ROUND4_SHIFT_3 = 15;
    private final static int ROUND4_SHIFT_4 = 21;

    private long[] state = new long[4]; // 128位摘要的状态
    private long[] bitCount = new long[2]; // 记录实际的位数
    private byte[] buffer = new byte[64]; // 待处理的64字节块
    /**
     * Result of the last digestString call, rebuilt from digestBytes on every call.
     */
    private String hexDigest;
    private byte[] digestBytes = new byte[16];// 消息摘要

    /**
     * 获得字符串的摘要信息
     */
    public String digestString(String str)
    {
        // Without reset, the state and bit count from an earlier call would be carried into this
        // digest. buffer is not cleared, but with the count back at zero, update writes from index
        // 0 before any byte of buffer is read.
        reset();
        // getBytes uses the platform default charset, so the same text can give different digests
        // under different defaults. An empty string feeds zero bytes, and only the padding is
        // hashed.
        update(str.getBytes(), str.getBytes().length);
        finish();
        hexDigest = "";
        // Each of the 16 digest bytes becomes two uppercase hex digits, giving a 32-character
        // string.
        for (int i = 0; i < 16; i++)
        {
            hexDigest += toHex(digestBytes[i]);
        }
        return hexDigest;
    }

    /**
     * 初始化
     */
    public FileDigest2()
    {
        // digestString repeats this reset, so every digest starts from the same initial state.
        reset();
    }

    /**
     * 重置函数
     */
    private void reset()
    {
        // Zeroing the bit count also puts the buffer index back to 0. The four state words are the
        // fixed starting values every digest begins from.
        bitCount[0] = bitCount[1] = 0;
        state[0] = 0x67452301L;
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476L;
    }

    /**
     * Bitwise choice: each bit comes from y where x has a 1 and from z where x has a 0. The bits
     * that ~x sets above bit 31 are dropped by the int cast in the step methods.
     */
    private long funcF(long x, long y, long z)
    {
        return ((x & y) | ((~x) & z));
    }

    /**
     * Bitwise choice keyed on z: each bit comes from x where z has a 1 and from y where z has a 0.
     */
    private long funcG(long x, long y, long z)
    {
        return ((x & z) | (y & (~z)));
    }

    private long funcH(long x, long y, long z)
    {
        return (x ^ y ^ z);
    }

    /**
     * ~z also sets every bit above 32. Those bits never reach the result, because stepI casts the
     * sum to int before rotating.
     */
    private long funcI(long x, long y, long z)
    {
        return (y ^ (x | (~z)));
    }

    // 单步运算：累加后按32位循环左移s位，再加上b
    private long stepF(long a, long b, long c, long d, long k, long s,
            long tr)
    {
        long ret = a + funcF(b, c, d) + k + tr;
        // Casting to int keeps the low 32 bits, so the rotation wraps within a 32-bit word; for
        // example, s=7 gives (x<<7)|(x>>>25). The result is sign-extended back to long, but every
        // later step keeps only the low 32 bits (the next int cast and encodeLongs), so the upper
        // bits never matter.
        ret = (((int) (ret)) << ((int) s)) | (((int) (ret)) >>> (32 - (int) s));
        return b + ret;
    }

    /**
     * Same step as stepF, with funcG as the mixing function. The four step methods differ only in
     * that call.
     */
    private long stepG(long a, long b, long c, long d, long k, long s,
            long tr)
    {
        long ret = a + funcG(b, c, d) + k + tr;
        ret = (((int) (ret)) << ((int) s)) | (((int) (ret)) >>> (32 - (int) s));
        return b + ret;
    }

    private long stepH(long a, long b, long c, long d, long k, long s,
            long tr)
    {
        long ret = a + funcH(b, c, d) + k + tr;
        ret = (((int) (ret)) << ((int) s)) | (((int) (ret)) >>> (32 - (int) s));
        return b + ret;
    }

    private long stepI(long a, long b, long c, long d, long k, long s,
            long tr)
    {
        long ret = a + funcI(b, c, d) + k + tr;
        ret = (((int) (ret)) << ((int) s)) | (((int) (ret)) >>> (32 - (int) s));
        return b + ret;
    }

    /**
     * 更新
     */
    private void update(byte[] b, int len)
    {
        int i, index, partLen;

        byte[] block = new byte[64];

        // Byte offset already waiting in buffer, computed as bits/8 mod 64. For example, after 70
        // bytes bitCount[0] is 560, 560>>>3 is 70, and 70 & 0x3F is 6.
        index = (int) (bitCount[0] >>> 3) & 0x3F;

        // Adds the new length in bits. The comparison is a carry test that bumps the high word
        // when the low word wraps, and the next line adds the top bits of len that the shift by 3
        // pushes out of an int.
        if ((bitCount[0] += (len << 3)) < (len << 3))
        {
            bitCount[1]++;
        }

        bitCount[1] += (len >>> 29);
        // partLen is the number of bytes needed to complete the current block.
        partLen = 64 - index;

        // Worked case: with 10 bytes buffered and len 150, partLen is 54. Those 54 bytes finish
        // buffer, which is processed. The loop then processes bytes 54..117 straight from b and
        // stops at i=118 because 181 is not below 150. The last 32 bytes go to buffer at index 0.
        if (len >= partLen)
        {
            copyBytes(buffer, b, index, 0, partLen);
            processBlock(buffer);
            // processBlock reads from index 0, so each later block is copied out of b at offset i
            // first. The test i + 63 < len means all 64 bytes of that block are present.
            for (i = partLen; i + 63 < len; i += 64)
            {
                copyBytes(block, b, 0, i, 64);
                processBlock(block);
            }
            index = 0;
        }
        else
        {
            // The input is too short to complete the block, so all of it is appended after the
            // bytes already buffered.
            i = 0;
        }
        // The leftover bytes (fewer than 64) wait in buffer for the next update or for finish.
        // When nothing is left over, len - i is 0 and nothing is copied.
        copyBytes(buffer, b, index, i, len - i);
    }

    private void finish()
    {
        byte[] bits = new byte[8];

        int index, padLen;

        // The length must be captured before padding, because the two update calls below add to
        // bitCount. Only the low 32 bits of each count word are written, least significant byte
        // first.
        encodeLongs(bits, bitCount, 8);
        index = (int) (bitCount[0] >>> 3) & 0x3f;
        // Pads so the buffered length reaches 56 mod 64, leaving exactly 8 bytes for the length.
        // Index 3 gives 53 bytes of pad and one final block; index 60 gives 60 bytes and two
        // blocks (60+60+8 = 128).
        padLen = (index < 56) ? (56 - index) : (120 - index);
        update(PADDING, padLen);
        // These 8 bytes complete a block, so after this call buffer is empty and state holds the
        // final value.
        update(bits, 8);
        encodeLongs(digestBytes, state, 16);
    }

    /**
     * byte复制函数
     */
    private void copyBytes(byte[] target, byte[] source, int start, int index,
            int len)
    {
        // There are no bounds checks: the caller must keep start+len within target and index+len
        // within source, or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < len; i++)
        {
            target[start + i] = source[index + i];
        }
    }

    /**
     * 核心方法，对一个512bit的进行转换
     */
    private void processBlock(byte[] block)
    {
        long a, b, c, d;

        // The steps work on copies, so the state words stay unchanged until all 64 steps are done
        // and can be added back at the end.
        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];

        long tab[] = new long[16];

        // Turns the 64 bytes into 16 words, each read least significant byte first.
        decodeBytes(tab, block, 64);

        // Round 1
        a = stepF(a, b, c, d, tab[0], ROUND1_SHIFT_1, 0xd76aa478L);
        // Each step rewrites one word, with the roles rotating a, d, c, b, so every word is
        // rewritten four times per round. Round 1 uses the message words in order 0 to 15.
        d = stepF(d, a, b, c, tab[1], ROUND1_SHIFT_2, 0xe8c7b756L);
        c = stepF(c, d, a, b, tab[2], ROUND1_SHIFT_3, 0x242070dbL);
        b = stepF(b, c, d, a, tab[3], ROUND1_SHIFT_4, 0xc1bdceeeL);
        a = stepF(a, b, c, d, tab[4], ROUND1_SHIFT_1, 0xf57c0fafL);
        d = stepF(d, a, b, c, tab[5], ROUND1_SHIFT_2, 0x4787c62aL);
        c = stepF(c, d, a, b, tab[6], ROUND1_SHIFT_3, 0xa8304613L);
        b = stepF(b, c, d, a, tab[7], ROUND1_SHIFT_4, 0xfd469501L);
        a = stepF(a, b, c, d, tab[8], ROUND1_SHIFT_1, 0x698098d8L);
        d = stepF(d, a, b, c, tab[9], ROUND1_SHIFT_2, 0x8b44f7afL);
        c = stepF(c, d, a, b, tab[10], ROUND1_SHIFT_3, 0xffff5bb1L);
        b = stepF(b, c, d, a, tab[11], ROUND1_SHIFT_4, 0x895cd7beL);
        a = stepF(a, b, c, d, tab[12], ROUND1_SHIFT_1, 0x6b901122L);
        d = stepF(d, a, b, c, tab[13], ROUND1_SHIFT_2, 0xfd987193L);
        c = stepF(c, d, a, b, tab[14], ROUND1_SHIFT_3, 0xa679438eL);
        b = stepF(b, c, d, a, tab[15], ROUND1_SHIFT_4, 0x49b40821L);

        // Round 2
        a = stepG(a, b, c, d, tab[1], ROUND2_SHIFT_1, 0xf61e2562L);
        // Round 2 starts at word 1 and steps by 5 mod 16: 1, 6, 11, 0, 5, and so on.
        d = stepG(d, a, b, c, tab[6], ROUND2_SHIFT_2, 0xc040b340L);
        c = stepG(c, d, a, b, tab[11], ROUND2_SHIFT_3, 0x265e5a51L);
        b = stepG(b, c, d, a, tab[0], ROUND2_SHIFT_4, 0xe9b6c7aaL);
        a = stepG(a, b, c, d, tab[5], ROUND2_SHIFT_1, 0xd62f105dL);
        d = stepG(d, a, b, c, tab[10], ROUND2_SHIFT_2, 0x02441453L);
        c = stepG(c, d, a, b, tab[15], ROUND2_SHIFT_3, 0xd8a1e681L);
        b = stepG(b, c, d, a, tab[4], ROUND2_SHIFT_4, 0xe7d3fbc8L);
        a = stepG(a, b, c, d, tab[9], ROUND2_SHIFT_1, 0x21e1cde6L);
        d = stepG(d, a, b, c, tab[14], ROUND2_SHIFT_2, 0xc33707d6L);
        c = stepG(c, d, a, b, tab[3], ROUND2_SHIFT_3, 0xf4d50d87L);
        b = stepG(b, c, d, a, tab[8], ROUND2_SHIFT_4, 0x455a14edL);
        a = stepG(a, b, c, d, tab[13], ROUND2_SHIFT_1, 0xa9e3e905L);
        d = stepG(d, a, b, c, tab[2], ROUND2_SHIFT_2, 0xfcefa3f8L);
        c = stepG(c, d, a, b, tab[7], ROUND2_SHIFT_3, 0x676f02d9L);
        b = stepG(b, c, d, a, tab[12], ROUND2_SHIFT_4, 0x8d2a4c8aL);

        // Round 3
        a = stepH(a, b, c, d, tab[5], ROUND3_SHIFT_1, 0xfffa3942L);
        // Round 3 starts at word 5 and steps by 3 mod 16: 5, 8, 11, 14, 1, and so on.
        d = stepH(d, a, b, c, tab[8], ROUND3_SHIFT_2, 0x8771f681L);
        c = stepH(c, d, a, b, tab[11], ROUND3_SHIFT_3, 0x6d9d6122L);
        b = stepH(b, c, d, a, tab[14], ROUND3_SHIFT_4, 0xfde5380cL);
        a = stepH(a, b, c, d, tab[1], ROUND3_SHIFT_1, 0xa4beea44L);
        d = stepH(d, a, b, c, tab[4], ROUND3_SHIFT_2, 0x4bdecfa9L);
        c = stepH(c, d, a, b, tab[7], ROUND3_SHIFT_3, 0xf6bb4b60L);
        b = stepH(b, c, d, a, tab[10], ROUND3_SHIFT_4, 0xbebfbc70L);
        a = stepH(a, b, c, d, tab[13], ROUND3_SHIFT_1, 0x289b7ec6L);
        d = stepH(d, a, b, c, tab[0], ROUND3_SHIFT_2, 0xeaa127faL);
        c = stepH(c, d, a, b, tab[3], ROUND3_SHIFT_3, 0xd4ef3085L);
        b = stepH(b, c, d, a, tab[6], ROUND3_SHIFT_4, 0x04881d05L);
        a = stepH(a, b, c, d, tab[9], ROUND3_SHIFT_1, 0xd9d4d039L);
        d = stepH(d, a, b, c, tab[12], ROUND3_SHIFT_2, 0xe6db99e5L);
        c = stepH(c, d, a, b, tab[15], ROUND3_SHIFT_3, 0x1fa27cf8L);
        b = stepH(b, c, d, a, tab[2], ROUND3_SHIFT_4, 0xc4ac5665L);

        // Round 4
        a = stepI(a, b, c, d, tab[0], ROUND4_SHIFT_1, 0xf4292244L);
        // Round 4 starts at word 0 and steps by 7 mod 16: 0, 7, 14, 5, 12, and so on.
        d = stepI(d, a, b, c, tab[7], ROUND4_SHIFT_2, 0x432aff97L);
        c = stepI(c, d, a, b, tab[14], ROUND4_SHIFT_3, 0xab9423a7L);
        b = stepI(b, c, d, a, tab[5], ROUND4_SHIFT_4, 0xfc93a039L);
        a = stepI(a, b, c, d, tab[12], ROUND4_SHIFT_1, 0x655b59c3L);
        d = stepI(d, a, b, c, tab[3], ROUND4_SHIFT_2, 0x8f0ccc92L);
        c = stepI(c, d, a, b, tab[10], ROUND4_SHIFT_3, 0xffeff47dL);
        b = stepI(b, c, d, a, tab[1], ROUND4_SHIFT_4, 0x85845dd1L);
        a = stepI(a, b, c, d, tab[8], ROUND4_SHIFT_1, 0x6fa87e4fL);
        d = stepI(d, a, b, c, tab[15], ROUND4_SHIFT_2, 0xfe2ce6e0L);
        c = stepI(c, d, a, b, tab[6], ROUND4_SHIFT_3, 0xa3014314L);
        b = stepI(b, c, d, a, tab[13], ROUND4_SHIFT_4, 0x4e0811a1L);
        a = stepI(a, b, c, d, tab[4], ROUND4_SHIFT_1, 0xf7537e82L);
        d = stepI(d, a, b, c, tab[11], ROUND4_SHIFT_2, 0xbd3af235L);
        c = stepI(c, d, a, b, tab[2], ROUND4_SHIFT_3, 0x2ad7d2bbL);
        b = stepI(b, c, d, a, tab[9], ROUND4_SHIFT_4, 0xeb86d391L);

        // End of the four rounds. Update the state with the new hashvalue
        state[0] += a;
        // Adding rather than replacing chains the blocks: each block's result builds on the state
        // left by the one before. The sums may exceed 32 bits, which the int casts and encodeLongs
        // ignore.
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * 将长整型数等分byte
     */
    private void encodeLongs(byte[] out, long[] in, int len)
    {
        // Writes len/4 words from in, least significant byte first. finish calls it with len 8 for
        // the two count words and with 16 for the four state words.
        int i, j;
        for (i = j = 0; i < len; i += 4, j++)
        {
            out[i] = (byte) (in[j] & 0xff);
            out[i + 1] = (byte) ((in[j] >>> 8) & 0xff);
            out[i + 2] = (byte) ((in[j] >>> 16) & 0xff);
            out[i + 3] = (byte) ((in[j] >>> 24) & 0xff);
        }
    }

    /**
     * byte转换为long数
     */
    private void decodeBytes(long[] out, byte[] in, int len)
    {
        // Inverse of encodeLongs for len/4 words. toUnsigned keeps a negative byte such as -1 from
        // spreading ones into the higher bytes.
        int i, j;
        for (i = j = 0; i < len; i += 4, j++)
        {
            out[j] = toUnsigned(in[i]) | (toUnsigned(in[i + 1]) << 8)
                    | (toUnsigned(in[i + 2]) << 16)
                    | (toUnsigned(in[i + 3]) << 24);
        }
    }

    /**
     * 将Byte数转换为无符号的Long型.
     **/
    public static long toUnsigned(byte b)
    {
        // Example: (byte) 0xF0 is -16, and -16 & 0xff gives 240.
        return (b < 0) ? (long) (b & 0xff) : (long) b;
    }

    /**
     * 将字节转换为16进制字符串
     **/
    public static String toHex(byte b)
    {
        char[] hb =
        {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F' };
        char[] ob = new char[2];
        // b is sign-extended to int before the shift, so the & 0xf is what keeps the high nibble
        // in range. For example, (byte) 0xAB becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and & 0xf
        // gives 0xA.
        ob[0] = hb[(b >>> 4) & 0xf];
        ob[1] = hb[b & 0xf];
        return new String(ob);
    }

    /**************************************************************************
     * 对文件进行摘要操作
     *************************************************************************/

    /**
     * 对一个文件进行MD5摘要运算
     */
    public static String md5File(File file)
    {
        // Missing paths and directories return null before any digest work.
        if (!file.isFile())
        {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read returns the count it actually filled, which can be less than 1024, so only that
            // many bytes are passed to the digest.
            while ((len = in.read(buffer, 0, 1024)) != -1)
            {
                digest.update(buffer, 0, len);
            }
            in.close();
        }
        catch (Exception e)
        {
            // Any failure, including an unavailable algorithm, is printed and reported as null
            // rather than thrown.
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Runs on every path, closing the stream when an exception skipped the close in the
            // try. Errors from this close are ignored.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        // Signum 1 reads the bytes as a positive number.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        // %032X pads to 32 uppercase hex digits, so a digest whose first bytes are zero keeps its
        // full width.
        return String.format("%032X", bigInt);
    }

    /**
     * 对文件进行SHA-1 Hash算法摘要运算
     */
    public static String sha1File(File file)
    {
        // Same flow as md5File, using the SHA-1 digest and 40 hex digits for its 20 bytes.
        if (!file.isFile())
        {
            return null;
        }

        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try
        {
            digest = MessageDigest.getInstance("SHA1");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1)
            {
                digest.update(buffer, 0, len);
            }
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%040X", bigInt);
    }

    /**
     * 用CRC32数字签名算法对指定的文件进行摘要
     * 
     * @return 签名
     */
    public static String crc32File(File file)
    {
        // Returns lowercase hex padded to 8 digits, or null on I/O failure.
        FileInputStream in = null;
        // Unlike the other file methods, there is no isFile check. A missing path or a directory
        // makes the FileInputStream constructor throw FileNotFoundException, which ends in the
        // null return.
        try
        {
            in = new FileInputStream(file);
            CRC32 crc = new CRC32();
            CheckedInputStream checked = new CheckedInputStream(in, crc);
            // Reading through CheckedInputStream updates crc with every byte. The loop only drains
            // the stream, one byte at a time.
            while ((checked.read()) != -1)
            {
            }
            // The return inside try still runs the finally block, so the stream is closed before
            // the value reaches the caller.
            return String.format("%08x", crc.getValue());
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return null;
    }

    /**
     * 对一个文件目录下文件进行MD5摘要
     */
    public static Map md5Directory(File dir, boolean recursive)
    {
        // A path that is not a directory gives null, while a directory that cannot be listed gives
        // an empty map.
        if (!dir.isDirectory())
        {
            return null;
        }
        Map map = new HashMap();
        File files[] = dir.listFiles();
        if (files == null)
        {
            return map;
        }
        for (int i = 0; i < files.length; i++)
        {
            String digest = null;
            File file = files[i];

            // With recursive false, a subdirectory falls through to md5File, which returns null
            // for it, so it is left out of the map.
            if (file.isDirectory() && recursive)
            {
                // Nested results are merged into one flat map keyed by path.
                map.putAll(md5Directory(file, recursive));
                continue;
            }
            digest = md5File(file);
            if (digest != null)
            {
                // Keys come from getPath, which builds on the dir path given, so a relative dir
                // gives relative keys. Values are uppercase hex.
                map.put(file.getPath(), digest);
            }
        }
        return map;
    }

    /**
     * 对一个文件目录下文件进行SHA1摘要
     */
    public static Map sha1Directory(File dir, boolean recursive)
    {
        // Same traversal as md5Directory, with sha1File giving 40-digit values.
        if (!dir.isDirectory())
        {
            return null;
        }
        Map map = new HashMap();
        File files[] = dir.listFiles();
        if (files == null)
        {
            return map;
        }
        for (int i = 0; i < files.length; i++)
        {
            String digest = null;
            File file = files[i];

            if (file.isDirectory() && recursive)
            {
                map.putAll(sha1Directory(file, recursive));
                continue;
            }
            digest = sha1File(file);
            if (digest != null)
            {
                map.put(file.getPath(), digest);
            }
        }
        return map;
    }

    /**
     * Same traversal as md5Directory, with lowercase 8-digit CRC32 values. With recursive false, a
     * subdirectory reaches crc32File, which prints a FileNotFoundException and returns null, so
     * the subdirectory is still left out.
     */
    public static Map crc32Directory(File dir, boolean recursive)
    {
        if (!dir.isDirectory())
        {
            return null;
        }
        Map map = new HashMap();
        File files[] = dir.listFiles();
        if (files == null)
        {
            return map;
        }
        for (int i = 0; i < files.length; i++)
        {
            String digest = null;
            File file = files[i];

            if (file.isDirectory() && recursive)
            {
                map.putAll(crc32Directory(file, recursive));
                continue;
            }
            digest = crc32File(file);
            if (digest != null)
            {
                map.put(file.getPath(), digest);
            }
        }
        return map;
    }
}
