/*
 * Computes message digests: an instance hashes a string with a hand-written MD5 routine, and
 * static helpers hash files and directory trees with MessageDigest (MD5, SHA1) or CRC32. For
 * strings, digest resets the shared registers and bit counter and feeds the bytes to update.
 * update runs processBlock on each full 64-byte block and keeps the remainder in blockBuffer.
 * finish then pads, appends the bit length and writes the registers to digestBytes. Because that
 * state lives in instance fields, one instance must not run digest from two threads at once. The
 * file helpers return hex text or null on failure, and the directory helpers map each file path to
 * that text.
 */
package com.lf.util14;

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
    * 功能:生成字符串的MD5码
    *@param source 需要加密的字符串
    *@return 生成字符串的MD5码 
     */
    public String digest(String source)
    {
        // Resetting first lets one instance be reused; without it the registers and bit count from
        // the previous call would carry over into this hash.
        reset();
        // getBytes uses the platform default charset, so non-ASCII input can hash differently on
        // machines with different defaults.
        byte[] bytes = source.getBytes();
        update(bytes, bytes.length);
        finish();

        // Each of the 16 digest bytes becomes two uppercase hex digits, giving 32 characters; e.g.
        // a byte of -1 adds "FF" and a byte of 10 adds "0A".
        hexDigest = "";
        for (int i = 0; i < 16; i++)
        {
            hexDigest += toHex(digestBytes[i]);
        }

        return hexDigest;
    }

    /**
     * Four chaining values that processBlock adds into; only the low 32 bits of each reach
     * digestBytes, through longsToBytes.
     */
    private long[]              registers;
    /**
     * Message length in bits so far, low part in [0] and carry in [1]; the byte count mod 64 also
     * gives the fill position of blockBuffer.
     */
    private long[]              bitCount;
    /**
     * Holds the bytes of the current incomplete 64-byte block between update calls.
     */
    private byte[]              blockBuffer;
    private String              hexDigest;
    private byte[]              digestBytes;

    /**
     * Left-rotation amounts for the four step positions of each of the four rounds in
     * processBlock.
     */
    private static final int    ROUND1_SHIFT_A    = 7;
    private static final int    ROUND1_SHIFT_B    = 12;
    private static final int    ROUND1_SHIFT_C    = 17;
    private static final int    ROUND1_SHIFT_D    = 22;
    private static final int    ROUND2_SHIFT_A    = 5;
    private static final int    ROUND2_SHIFT_B    = 9;
    private static final int    ROUND2_SHIFT_C    = 14;
    private static final int    ROUND2_SHIFT_D    = 20;
    private static final int    ROUND3_SHIFT_A    = 4;
    private static final int    ROUND3_SHIFT_B    = 11;
    private static final int    ROUND3_SHIFT_C    = 16;
    private static final int    ROUND3_SHIFT_D    = 23;
    private static final int    ROUND4_SHIFT_A    = 6;
    private static final int    ROUND4_SHIFT_B    = 10;
    private static final int    ROUND4_SHIFT_C    = 15;
    private static final int    ROUND4_SHIFT_D    = 21;
    /**
     * Padding source: one byte with only its top bit set, then zeros; 64 bytes cover the largest
     * padLen that finish can ask for.
     */
    private static final byte[] PADDING           = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public FileDigest2()
    {
        registers = new long[4];
        bitCount = new long[2];
        blockBuffer = new byte[64];
        digestBytes = new byte[16];
        reset();
    }

    /**
     * Zeroes the bit count and loads fixed starting register values; blockBuffer is not cleared
     * because a zero count makes the next write start at offset 0.
     */
    private void reset()
    {
        bitCount[0] = 0L;
        bitCount[1] = 0L;
        registers[0] = 1732584193L;
        registers[1] = 4023233417L;
        registers[2] = 2562383102L;
        registers[3] = 271733878L;
    }

    /**
     * Bitwise choice: where a bit of x is 1 the result takes y's bit, otherwise z's. The ~ also
     * sets bits above 32, but the int cast in each step discards them.
     */
    private long auxF(long x, long y, long z)
    {
        return x & y | ~x & z;
    }

    /**
     * Bitwise choice: where a bit of z is 1 the result takes x's bit, otherwise y's.
     */
    private long auxG(long x, long y, long z)
    {
        return x & z | y & ~z;
    }

    /**
     * Bitwise parity of the three inputs.
     */
    private long auxH(long x, long y, long z)
    {
        return x ^ y ^ z;
    }

    /**
     * Mixes y with x OR NOT z; as in auxF, high bits set by ~ are cut off by the step's int cast.
     */
    private long auxI(long x, long y, long z)
    {
        return y ^ (x | ~z);
    }

    /**
     * Adds the round function, message word and constant to a, rotates the low 32 bits left by s
     * using int shifts, then adds b. For example, a sum of 1 with s = 7 rotates to 128. The
     * returned long may carry bits above 32, which later casts and longsToBytes drop.
     */
    private long ffStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += auxF(b, c, d) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    /**
     * ggStep, hhStep and iiStep repeat ffStep with auxG, auxH and auxI respectively.
     */
    private long ggStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += auxG(b, c, d) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    private long hhStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += auxH(b, c, d) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    private long iiStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += auxI(b, c, d) + x + ac;
        return ((int) a << (int) s | (int) a >>> (int) (32L - s)) + b;
    }

    // Feeds bytes into the buffer, processing every complete 64-byte block
    private void update(byte[] buffer, int length)
    {
        // Scratch block for full chunks taken straight from the input, so blockBuffer only ever
        // holds partial data.
        byte[] block = new byte[64];
        // Bytes already waiting in blockBuffer: bytes hashed so far mod 64, read before the count
        // is raised.
        int index = (int) (bitCount[0] >>> 3) & 63;
        // Adds length times 8 to the low count and carries into bitCount[1] when the sum wraps
        // below the amount added.
        if ((bitCount[0] += length << 3) < (length << 3))
        {
            bitCount[1]++;
        }
        // Adds the bits of length above bit 28, which the int shift by 3 drops.
        bitCount[1] += length >>> 29;
        int partLen = 64 - index;
        int i;
        // Enough input to complete the buffered block: fill and hash it, then hash whole 64-byte
        // chunks from the input. Example: index 10 and length 100 give partLen 54; the first block
        // takes 54 bytes, then 54 + 63 < 100 fails, so 46 bytes remain for offset 0.
        if (length >= partLen)
        {
            copyBytes(blockBuffer, buffer, index, 0, partLen);
            processBlock(blockBuffer);
            for (i = partLen; i + 63 < length; i += 64)
            {
                copyBytes(block, buffer, 0, i, 64);
                processBlock(block);
            }

            index = 0;
        }
        else
        {
            // Too little to complete the block, so everything is appended at index.
            i = 0;
        }
        // Stores the tail, always fewer than 64 bytes, for the next update or finish.
        copyBytes(blockBuffer, buffer, index, i, length - i);
    }

    // Pads the message, appends the bit length and stores the final digest
    private void finish()
    {
        // The length bytes are captured before padding, because the update calls below also raise
        // bitCount and the padding would otherwise be counted.
        byte[] bits = new byte[8];
        longsToBytes(bits, bitCount, 8);
        int index = (int) (bitCount[0] >>> 3) & 63;
        // Pads to 56 mod 64 so the 8 length bytes end a block; padLen runs from 1 to 64. E.g.
        // index 3 gives 53 (3 + 53 + 8 = 64, one block), index 60 gives 60 (60 + 60 + 8 = 128, two
        // blocks).
        int padLen = index >= 56 ? 120 - index : 56 - index;
        update(PADDING, padLen);
        update(bits, 8);
        // Writes the low 32 bits of each register, least significant byte first, as the 16 digest
        // bytes.
        longsToBytes(digestBytes, registers, 16);
    }

    /**
     * Plain forward copy with only the arrays' own bounds checks; a length of zero or less copies
     * nothing.
     */
    private void copyBytes(byte[] block, byte[] buffer, int blockOffset, int bufferOffset, int length)
    {
        for (int i = 0; i < length; i++)
        {
            block[blockOffset + i] = buffer[bufferOffset + i];
        }

    }

    // MD5 compression of one 64-byte block
    private void processBlock(byte[] buffer)
    {
        long a = registers[0];
        long b = registers[1];
        long c = registers[2];
        long d = registers[3];
        long[] x = new long[16];
        // Splits the 64-byte block into sixteen 32-bit words, least significant byte first.
        bytesToLongs(x, buffer, 64);
        // Round 1 uses auxF with words 0 to 15 in order; each step updates one register and the
        // roles of a, b, c, d rotate from step to step.
        a = ffStep(a, b, c, d, x[0], ROUND1_SHIFT_A, 3614090360L);
        d = ffStep(d, a, b, c, x[1], ROUND1_SHIFT_B, 3905402710L);
        c = ffStep(c, d, a, b, x[2], ROUND1_SHIFT_C, 606105819L);
        b = ffStep(b, c, d, a, x[3], ROUND1_SHIFT_D, 3250441966L);
        a = ffStep(a, b, c, d, x[4], ROUND1_SHIFT_A, 4118548399L);
        d = ffStep(d, a, b, c, x[5], ROUND1_SHIFT_B, 1200080426L);
        c = ffStep(c, d, a, b, x[6], ROUND1_SHIFT_C, 2821735955L);
        b = ffStep(b, c, d, a, x[7], ROUND1_SHIFT_D, 4249261313L);
        a = ffStep(a, b, c, d, x[8], ROUND1_SHIFT_A, 1770035416L);
        d = ffStep(d, a, b, c, x[9], ROUND1_SHIFT_B, 2336552879L);
        c = ffStep(c, d, a, b, x[10], ROUND1_SHIFT_C, 4294925233L);
        b = ffStep(b, c, d, a, x[11], ROUND1_SHIFT_D, 2304563134L);
        a = ffStep(a, b, c, d, x[12], ROUND1_SHIFT_A, 1804603682L);
        d = ffStep(d, a, b, c, x[13], ROUND1_SHIFT_B, 4254626195L);
        c = ffStep(c, d, a, b, x[14], ROUND1_SHIFT_C, 2792965006L);
        b = ffStep(b, c, d, a, x[15], ROUND1_SHIFT_D, 1236535329L);
        // Round 2 uses auxG with the word index starting at 1 and advancing by 5 mod 16.
        a = ggStep(a, b, c, d, x[1], ROUND2_SHIFT_A, 4129170786L);
        d = ggStep(d, a, b, c, x[6], ROUND2_SHIFT_B, 3225465664L);
        c = ggStep(c, d, a, b, x[11], ROUND2_SHIFT_C, 643717713L);
        b = ggStep(b, c, d, a, x[0], ROUND2_SHIFT_D, 3921069994L);
        a = ggStep(a, b, c, d, x[5], ROUND2_SHIFT_A, 3593408605L);
        d = ggStep(d, a, b, c, x[10], ROUND2_SHIFT_B, 38016083L);
        c = ggStep(c, d, a, b, x[15], ROUND2_SHIFT_C, 3634488961L);
        b = ggStep(b, c, d, a, x[4], ROUND2_SHIFT_D, 3889429448L);
        a = ggStep(a, b, c, d, x[9], ROUND2_SHIFT_A, 568446438L);
        d = ggStep(d, a, b, c, x[14], ROUND2_SHIFT_B, 3275163606L);
        c = ggStep(c, d, a, b, x[3], ROUND2_SHIFT_C, 4107603335L);
        b = ggStep(b, c, d, a, x[8], ROUND2_SHIFT_D, 1163531501L);
        a = ggStep(a, b, c, d, x[13], ROUND2_SHIFT_A, 2850285829L);
        d = ggStep(d, a, b, c, x[2], ROUND2_SHIFT_B, 4243563512L);
        c = ggStep(c, d, a, b, x[7], ROUND2_SHIFT_C, 1735328473L);
        b = ggStep(b, c, d, a, x[12], ROUND2_SHIFT_D, 2368359562L);
        // Round 3 uses auxH with the word index starting at 5 and advancing by 3 mod 16.
        a = hhStep(a, b, c, d, x[5], ROUND3_SHIFT_A, 4294588738L);
        d = hhStep(d, a, b, c, x[8], ROUND3_SHIFT_B, 2272392833L);
        c = hhStep(c, d, a, b, x[11], ROUND3_SHIFT_C, 1839030562L);
        b = hhStep(b, c, d, a, x[14], ROUND3_SHIFT_D, 4259657740L);
        a = hhStep(a, b, c, d, x[1], ROUND3_SHIFT_A, 2763975236L);
        d = hhStep(d, a, b, c, x[4], ROUND3_SHIFT_B, 1272893353L);
        c = hhStep(c, d, a, b, x[7], ROUND3_SHIFT_C, 4139469664L);
        b = hhStep(b, c, d, a, x[10], ROUND3_SHIFT_D, 3200236656L);
        a = hhStep(a, b, c, d, x[13], ROUND3_SHIFT_A, 681279174L);
        d = hhStep(d, a, b, c, x[0], ROUND3_SHIFT_B, 3936430074L);
        c = hhStep(c, d, a, b, x[3], ROUND3_SHIFT_C, 3572445317L);
        b = hhStep(b, c, d, a, x[6], ROUND3_SHIFT_D, 76029189L);
        a = hhStep(a, b, c, d, x[9], ROUND3_SHIFT_A, 3654602809L);
        d = hhStep(d, a, b, c, x[12], ROUND3_SHIFT_B, 3873151461L);
        c = hhStep(c, d, a, b, x[15], ROUND3_SHIFT_C, 530742520L);
        b = hhStep(b, c, d, a, x[2], ROUND3_SHIFT_D, 3299628645L);
        // Round 4 uses auxI with the word index starting at 0 and advancing by 7 mod 16.
        a = iiStep(a, b, c, d, x[0], ROUND4_SHIFT_A, 4096336452L);
        d = iiStep(d, a, b, c, x[7], ROUND4_SHIFT_B, 1126891415L);
        c = iiStep(c, d, a, b, x[14], ROUND4_SHIFT_C, 2878612391L);
        b = iiStep(b, c, d, a, x[5], ROUND4_SHIFT_D, 4237533241L);
        a = iiStep(a, b, c, d, x[12], ROUND4_SHIFT_A, 1700485571L);
        d = iiStep(d, a, b, c, x[3], ROUND4_SHIFT_B, 2399980690L);
        c = iiStep(c, d, a, b, x[10], ROUND4_SHIFT_C, 4293915773L);
        b = iiStep(b, c, d, a, x[1], ROUND4_SHIFT_D, 2240044497L);
        a = iiStep(a, b, c, d, x[8], ROUND4_SHIFT_A, 1873313359L);
        d = iiStep(d, a, b, c, x[15], ROUND4_SHIFT_B, 4264355552L);
        c = iiStep(c, d, a, b, x[6], ROUND4_SHIFT_C, 2734768916L);
        b = iiStep(b, c, d, a, x[13], ROUND4_SHIFT_D, 1309151649L);
        a = iiStep(a, b, c, d, x[4], ROUND4_SHIFT_A, 4149444226L);
        d = iiStep(d, a, b, c, x[11], ROUND4_SHIFT_B, 3174756917L);
        c = iiStep(c, d, a, b, x[2], ROUND4_SHIFT_C, 718787259L);
        b = iiStep(b, c, d, a, x[9], ROUND4_SHIFT_D, 3951481745L);
        // Adds this block's result into the chaining registers so each block builds on all earlier
        // ones.
        registers[0] += a;
        registers[1] += b;
        registers[2] += c;
        registers[3] += d;
    }

    // Little-endian: each long contributes its low 4 bytes
    private void longsToBytes(byte[] buffer, long input[], int length)
    {
        int i = 0;
        // length must be a multiple of 4 and input must hold length/4 entries; e.g. the 8 length
        // bytes come from the two bitCount entries.
        for (int j = 0; j < length; j += 4)
        {
            buffer[j] = (byte) (int) (input[i] & 255L);
            buffer[j + 1] = (byte) (int) (input[i] >>> 8 & 255L);
            buffer[j + 2] = (byte) (int) (input[i] >>> 16 & 255L);
            buffer[j + 3] = (byte) (int) (input[i] >>> 24 & 255L);
            i++;
        }

    }

    /**
     * Inverse of longsToBytes: each four bytes, least significant first, form one 32-bit word, and
     * toUnsigned stops negative bytes from sign-extending into it.
     */
    private void bytesToLongs(long output[], byte[] input, int length)
    {
        int i = 0;
        for (int j = 0; j < length; j += 4)
        {
            output[i] = toUnsigned(input[j]) | toUnsigned(input[j + 1]) << 8 | toUnsigned(input[j + 2]) << 16 | toUnsigned(input[j + 3]) << 24;
            i++;
        }

    }

    /**
     * Maps a byte to 0..255; e.g. -128 becomes 128 while 5 stays 5.
     */
    public static long toUnsigned(byte b)
    {
        return b < 0 ? b & 255 : b;
    }

    /**
     * The unsigned shift works on the sign-extended int, but masking with 15 still leaves the high
     * nibble; e.g. -1 gives "FF".
     */
    public static String toHex(byte b)
    {
        char hexChars[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char array[] =
        { hexChars[b >>> 4 & 15], hexChars[b & 15] };
        return new String(array);
    }

    /**
     * Returns null for anything that is not a regular file, and for any exception while reading
     * after printing its stack trace.
     */
    public static String md5File(File file)
    {
        if (!file.isFile())
        {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        // Reads 1024-byte chunks so the whole file is never held in memory.
        byte buffer[] = new byte[1024];
        int len;
        try
        {
            digest = MessageDigest.getInstance("MD5");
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
            if (in != null) try { in.close(); } catch (IOException e2) { }
            return null;
        }
        // Signum 1 reads the digest as a positive number; toString drops leading zeros, so the
        // loop pads back to 32 digits. E.g. a digest starting with byte 0x0F yields 31 digits
        // before padding.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String hex = bigInt.toString(16).toUpperCase();
        while (hex.length() < 32)
        {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Same flow as md5File with the "SHA1" algorithm name and padding to 40 hex digits.
     */
    public static String sha1File(File file)
    {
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
            if (in != null) try { in.close(); } catch (IOException e2) { }
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String hex = bigInt.toString(16).toUpperCase();
        while (hex.length() < 40)
        {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Has no isFile check: a missing path or a directory makes the FileInputStream constructor
     * throw, which ends in null.
     */
    public static String crc32File(File file)
    {
        FileInputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(file);
            CRC32 crc32 = new CRC32();
            CheckedInputStream checkedinputstream = new CheckedInputStream(inputStream, crc32);
            // Each byte read through the CheckedInputStream updates crc32; the loop body is empty
            // because reading is the only work.
            while (checkedinputstream.read() != -1)
                ;
            // Eight lowercase hex digits, zero-padded, unlike the uppercase MD5 and SHA1 text;
            // e.g. a value of 255 gives "000000ff".
            return String.format("%08x", crc32.getValue());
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
            // The finally block also runs after the return inside try, so the stream is closed on
            // success too.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the argument is not a directory and an empty map when listFiles gives
     * null. Keys are each file's getPath, values its md5File text, and files whose hash fails are
     * left out.
     */
    public static Map md5Directory(File file, boolean includesSubDir)
    {
        if (!file.isDirectory())
        {
            return null;
        }
        HashMap dirDigests = new HashMap();
        File nextFile[] = file.listFiles();
        if (nextFile == null)
        {
            return dirDigests;
        }
        for (int i = 0; i < nextFile.length; i++)
        {
            File currentFile = nextFile[i];
            // With includesSubDir false, a subdirectory falls through to md5File, which returns
            // null for it, so it is skipped.
            if (currentFile.isDirectory() && includesSubDir)
            {
                dirDigests.putAll(md5Directory(currentFile, includesSubDir));
                continue;
            }
            String hashValue = md5File(currentFile);
            if (hashValue != null)
            {
                dirDigests.put(currentFile.getPath(), hashValue);
            }
        }

        return dirDigests;
    }

    /**
     * Same walk as md5Directory, using sha1File for the values.
     */
    public static Map sha1Directory(File file, boolean includesSubDir)
    {
        if (!file.isDirectory())
        {
            return null;
        }
        HashMap dirDigests = new HashMap();
        File nextFile[] = file.listFiles();
        if (nextFile == null)
        {
            return dirDigests;
        }
        for (int i = 0; i < nextFile.length; i++)
        {
            File currentFile = nextFile[i];
            if (currentFile.isDirectory() && includesSubDir)
            {
                dirDigests.putAll(sha1Directory(currentFile, includesSubDir));
                continue;
            }
            String hashValue = sha1File(currentFile);
            if (hashValue != null)
            {
                dirDigests.put(currentFile.getPath(), hashValue);
            }
        }

        return dirDigests;
    }

    /**
     * Same walk with crc32File; a subdirectory reached without recursion makes crc32File print a
     * stack trace and return null, so it is skipped.
     */
    public static Map crc32Directory(File file, boolean includesSubDir)
    {
        if (!file.isDirectory())
        {
            return null;
        }
        HashMap dirDigests = new HashMap();
        File nextFile[] = file.listFiles();
        if (nextFile == null)
        {
            return dirDigests;
        }
        for (int i = 0; i < nextFile.length; i++)
        {
            File currentFile = nextFile[i];
            if (currentFile.isDirectory() && includesSubDir)
            {
                dirDigests.putAll(crc32Directory(currentFile, includesSubDir));
                continue;
            }
            String hashValue = crc32File(currentFile);
            if (hashValue != null)
            {
                dirDigests.put(currentFile.getPath(), hashValue);
            }
        }
        return dirDigests;
    }
    
    

}
