/*
 * Computes hex digests in two ways: a hand-written 128-bit block digest over a string's bytes, and
 * library-backed MD5, SHA-1 and CRC32 digests of files and directory trees. For a string, digest
 * resets the four-word state and passes the bytes to update. Update buffers them into 64-byte
 * blocks for transformBlock. Finish then pads, appends the bit length and writes the state into
 * digestBytes. All of that state lives in instance fields, so one digest call must complete before
 * the next starts on the same object. The static file methods return null on failure, and the
 * directory methods map each file path to its hash.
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

public class FileDigest {

    /**
     * Left-rotation amounts for the 64 steps in transformBlock: group n is used by round n, and
     * its four values repeat in order across that round's 16 steps.
     */
    private static final int SHIFT_1A = 7;
    private static final int SHIFT_1B = 12;
    private static final int SHIFT_1C = 17;
    private static final int SHIFT_1D = 22;
    private static final int SHIFT_2A = 5;
    private static final int SHIFT_2B = 9;
    private static final int SHIFT_2C = 14;
    private static final int SHIFT_2D = 20;
    private static final int SHIFT_3A = 4;
    private static final int SHIFT_3B = 11;
    private static final int SHIFT_3C = 16;
    private static final int SHIFT_3D = 23;
    private static final int SHIFT_4A = 6;
    private static final int SHIFT_4B = 10;
    private static final int SHIFT_4C = 15;
    private static final int SHIFT_4D = 21;

    /**
     * Source of the tail bytes in finish: only a prefix of length 1 to 64 is ever passed to
     * update, so the array never needs to be longer than one block.
     */
    private static final byte[] PADDING = new byte[]{
            -128, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Four running chaining words. Each is held in a long, but only its low 32 bits reach the
     * output, because every rotation truncates to int and longsToBytes keeps only the low four
     * bytes.
     */
    private long[] digestState;
    /**
     * Message length in bits, split into a low and a high word; bitCount[0] >>> 3, taken modulo
     * 64, also gives how many bytes are waiting in buffer.
     */
    private long[] bitCount;
    /**
     * Holds the input tail that has not yet filled a 64-byte block; stale contents after a reset
     * do no harm because the fill index is derived from bitCount.
     */
    private byte[] buffer;
    private String hexDigest;
    /**
     * Sixteen output bytes, low byte of digestState[0] first, filled by finish and read by digest.
     */
    private byte[] digestBytes;

    /**
     * Each call starts from a fresh state, so one instance can hash several strings one after
     * another. The string is encoded with the platform default charset, so the result for
     * non-ASCII text depends on that setting.
     */
    public String digest(String text) {
        this.resetState();
        byte[] bytes = text.getBytes();
        this.update(bytes, bytes.length);
        this.finish();
        this.hexDigest = "";

        // Each of the 16 bytes becomes two uppercase hex digits, giving a 32-character string.
        for (int i = 0; i < 16; ++i) {
            this.hexDigest = this.hexDigest + toHex(this.digestBytes[i]);
        }

        return this.hexDigest;
    }

    /**
     * The arrays are sized once here and reused by every digest call; resetState only
     * reinitialises the counters and chaining words.
     */
    public FileDigest() {
        this.digestState = new long[4];
        this.bitCount = new long[2];
        this.buffer = new byte[64];
        this.digestBytes = new byte[16];
        this.resetState();
    }

    /**
     * Zeroing the bit count also resets the buffer fill index to 0; the four starting words are
     * reloaded so every digest begins from the same state.
     */
    private void resetState() {
        this.bitCount[0] = this.bitCount[1] = 0L;
        this.digestState[0] = 1732584193L;
        this.digestState[1] = 4023233417L;
        this.digestState[2] = 2562383102L;
        this.digestState[3] = 271733878L;
    }

    /**
     * Bitwise choice: each result bit comes from y where x is 1 and from z where x is 0.
     */
    private long auxF(long x, long y, long z) {
        return x & y | ~x & z;
    }

    /**
     * Bitwise choice steered by z: each result bit comes from x where z is 1 and from y where z is
     * 0.
     */
    private long auxG(long x, long y, long z) {
        return x & z | y & ~z;
    }

    /**
     * Parity of the three inputs, bit by bit.
     */
    private long auxH(long x, long y, long z) {
        return x ^ y ^ z;
    }

    /**
     * In a long, ~z also sets the upper 32 bits, but the step that calls this truncates the sum to
     * int, so those bits never matter.
     */
    private long auxI(long x, long y, long z) {
        return y ^ (x | ~z);
    }

    /**
     * One step adds the mixing result, the message word and the constant to a, rotates the low 32
     * bits left by shift, then adds b. The int cast drops bits above 32 before rotating; with
     * shift 7, the top 7 bits of the 32-bit sum wrap round to the bottom. The widened result may
     * be negative or exceed 32 bits, which is tolerated because only the low 32 bits are used
     * later.
     */
    private long roundF(long a, long b, long c, long d, long word, long shift, long constant) {
        long sum = a + this.auxF(b, c, d) + word + constant;
        return (long) ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    /**
     * Same step as roundF, with auxG as the mixing function.
     */
    private long roundG(long a, long b, long c, long d, long word, long shift, long constant) {
        long sum = a + this.auxG(b, c, d) + word + constant;
        return (long) ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    /**
     * Same step as roundF, with auxH as the mixing function.
     */
    private long roundH(long a, long b, long c, long d, long word, long shift, long constant) {
        long sum = a + this.auxH(b, c, d) + word + constant;
        return (long) ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    /**
     * Same step as roundF, with auxI as the mixing function.
     */
    private long roundI(long a, long b, long c, long d, long word, long shift, long constant) {
        long sum = a + this.auxI(b, c, d) + word + constant;
        return (long) ((int) sum << (int) shift | (int) sum >>> (int) (32L - shift)) + b;
    }

    /**
     * Appends length bytes of input in three stages: tops up buffer to a full block, hashes whole
     * 64-byte blocks straight from input, then keeps the remainder in buffer. Example: with 10
     * bytes already buffered and length 100, partLength is 54. Those 54 bytes complete and hash
     * one block, the loop finds no further full block, and bytes 54 to 99 (46 bytes) are saved at
     * buffer index 0.
     */
    private void update(byte[] input, int length) {
        byte[] block = new byte[64];
        // Number of bytes already buffered: the byte count modulo 64.
        int index = (int) (this.bitCount[0] >>> 3) & 63;
        // Adds the new bits to the low word; a sum smaller than the amount added signals a wrap,
        // so one is carried into the high word.
        if ((this.bitCount[0] += (long) (length << 3)) < (long) (length << 3)) {
            ++this.bitCount[1];
        }

        // Length bits that do not fit in length << 3 as an int go into the high word.
        this.bitCount[1] += (long) (length >>> 29);
        int partLength = 64 - index;
        int i;
        // Blocks are hashed only when this input can complete the current block; otherwise
        // everything is simply appended to buffer.
        if (length >= partLength) {
            copyBytes(this.buffer, input, index, 0, partLength);
            this.transformBlock(this.buffer);

            // i + 63 < length means a whole 64-byte block still remains at position i.
            for (i = partLength; i + 63 < length; i += 64) {
                copyBytes(block, input, 0, i, 64);
                this.transformBlock(block);
            }

            // The block just hashed emptied buffer, so the leftovers go to its start.
            index = 0;
        } else {
            i = 0;
        }

        // The tail is always shorter than 64 bytes; with length 0, nothing is copied.
        copyBytes(this.buffer, input, index, i, length - i);
    }

    /**
     * The bit-length bytes are captured before padding, so they record the message length only and
     * not the padding.
     */
    private void finish() {
        byte[] bits = new byte[8];
        this.longsToBytes(bits, this.bitCount, 8);
        int index = (int) (this.bitCount[0] >>> 3) & 63;
        // Padding brings the byte count to 56 modulo 64, leaving room for the 8 length bytes.
        // Example: a 3-byte message has index 3, gets 53 padding bytes to reach 56, and the length
        // makes 64. At index 60, 60 padding bytes reach 120 and the length makes 128.
        int padLength = index < 56 ? 56 - index : 120 - index;
        this.update(PADDING, padLength);
        this.update(bits, 8);
        // Only after padding and length have forced the final block through transformBlock is the
        // state copied out.
        this.longsToBytes(this.digestBytes, this.digestState, 16);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if either range runs past its array; the calls in
     * update stay within buffer's 64 bytes.
     */
    private void copyBytes(byte[] dest, byte[] src, int destPos, int srcPos, int length) {
        for (int i = 0; i < length; ++i) {
            dest[destPos + i] = src[srcPos + i];
        }

    }

    /**
     * Mixes one 64-byte block into digestState. It runs four rounds of 16 steps, each round with
     * its own mixing function, shift group and order of message words, rotating which of a, b, c,
     * d is updated. The block is read as 16 little-endian words.
     */
    private void transformBlock(byte[] block) {
        long a = this.digestState[0];
        long b = this.digestState[1];
        long c = this.digestState[2];
        long d = this.digestState[3];
        long[] words = new long[16];
        bytesToLongs(words, block, 64);
        a = this.roundF(a, b, c, d, words[0], SHIFT_1A, 3614090360L);
        d = this.roundF(d, a, b, c, words[1], SHIFT_1B, 3905402710L);
        c = this.roundF(c, d, a, b, words[2], SHIFT_1C, 606105819L);
        b = this.roundF(b, c, d, a, words[3], SHIFT_1D, 3250441966L);
        a = this.roundF(a, b, c, d, words[4], SHIFT_1A, 4118548399L);
        d = this.roundF(d, a, b, c, words[5], SHIFT_1B, 1200080426L);
        c = this.roundF(c, d, a, b, words[6], SHIFT_1C, 2821735955L);
        b = this.roundF(b, c, d, a, words[7], SHIFT_1D, 4249261313L);
        a = this.roundF(a, b, c, d, words[8], SHIFT_1A, 1770035416L);
        d = this.roundF(d, a, b, c, words[9], SHIFT_1B, 2336552879L);
        c = this.roundF(c, d, a, b, words[10], SHIFT_1C, 4294925233L);
        b = this.roundF(b, c, d, a, words[11], SHIFT_1D, 2304563134L);
        a = this.roundF(a, b, c, d, words[12], SHIFT_1A, 1804603682L);
        d = this.roundF(d, a, b, c, words[13], SHIFT_1B, 4254626195L);
        c = this.roundF(c, d, a, b, words[14], SHIFT_1C, 2792965006L);
        b = this.roundF(b, c, d, a, words[15], SHIFT_1D, 1236535329L);
        a = this.roundG(a, b, c, d, words[1], SHIFT_2A, 4129170786L);
        d = this.roundG(d, a, b, c, words[6], SHIFT_2B, 3225465664L);
        c = this.roundG(c, d, a, b, words[11], SHIFT_2C, 643717713L);
        b = this.roundG(b, c, d, a, words[0], SHIFT_2D, 3921069994L);
        a = this.roundG(a, b, c, d, words[5], SHIFT_2A, 3593408605L);
        d = this.roundG(d, a, b, c, words[10], SHIFT_2B, 38016083L);
        c = this.roundG(c, d, a, b, words[15], SHIFT_2C, 3634488961L);
        b = this.roundG(b, c, d, a, words[4], SHIFT_2D, 3889429448L);
        a = this.roundG(a, b, c, d, words[9], SHIFT_2A, 568446438L);
        d = this.roundG(d, a, b, c, words[14], SHIFT_2B, 3275163606L);
        c = this.roundG(c, d, a, b, words[3], SHIFT_2C, 4107603335L);
        b = this.roundG(b, c, d, a, words[8], SHIFT_2D, 1163531501L);
        a = this.roundG(a, b, c, d, words[13], SHIFT_2A, 2850285829L);
        d = this.roundG(d, a, b, c, words[2], SHIFT_2B, 4243563512L);
        c = this.roundG(c, d, a, b, words[7], SHIFT_2C, 1735328473L);
        b = this.roundG(b, c, d, a, words[12], SHIFT_2D, 2368359562L);
        a = this.roundH(a, b, c, d, words[5], SHIFT_3A, 4294588738L);
        d = this.roundH(d, a, b, c, words[8], SHIFT_3B, 2272392833L);
        c = this.roundH(c, d, a, b, words[11], SHIFT_3C, 1839030562L);
        b = this.roundH(b, c, d, a, words[14], SHIFT_3D, 4259657740L);
        a = this.roundH(a, b, c, d, words[1], SHIFT_3A, 2763975236L);
        d = this.roundH(d, a, b, c, words[4], SHIFT_3B, 1272893353L);
        c = this.roundH(c, d, a, b, words[7], SHIFT_3C, 4139469664L);
        b = this.roundH(b, c, d, a, words[10], SHIFT_3D, 3200236656L);
        a = this.roundH(a, b, c, d, words[13], SHIFT_3A, 681279174L);
        d = this.roundH(d, a, b, c, words[0], SHIFT_3B, 3936430074L);
        c = this.roundH(c, d, a, b, words[3], SHIFT_3C, 3572445317L);
        b = this.roundH(b, c, d, a, words[6], SHIFT_3D, 76029189L);
        a = this.roundH(a, b, c, d, words[9], SHIFT_3A, 3654602809L);
        d = this.roundH(d, a, b, c, words[12], SHIFT_3B, 3873151461L);
        c = this.roundH(c, d, a, b, words[15], SHIFT_3C, 530742520L);
        b = this.roundH(b, c, d, a, words[2], SHIFT_3D, 3299628645L);
        a = this.roundI(a, b, c, d, words[0], SHIFT_4A, 4096336452L);
        d = this.roundI(d, a, b, c, words[7], SHIFT_4B, 1126891415L);
        c = this.roundI(c, d, a, b, words[14], SHIFT_4C, 2878612391L);
        b = this.roundI(b, c, d, a, words[5], SHIFT_4D, 4237533241L);
        a = this.roundI(a, b, c, d, words[12], SHIFT_4A, 1700485571L);
        d = this.roundI(d, a, b, c, words[3], SHIFT_4B, 2399980690L);
        c = this.roundI(c, d, a, b, words[10], SHIFT_4C, 4293915773L);
        b = this.roundI(b, c, d, a, words[1], SHIFT_4D, 2240044497L);
        a = this.roundI(a, b, c, d, words[8], SHIFT_4A, 1873313359L);
        d = this.roundI(d, a, b, c, words[15], SHIFT_4B, 4264355552L);
        c = this.roundI(c, d, a, b, words[6], SHIFT_4C, 2734768916L);
        b = this.roundI(b, c, d, a, words[13], SHIFT_4D, 1309151649L);
        a = this.roundI(a, b, c, d, words[4], SHIFT_4A, 4149444226L);
        d = this.roundI(d, a, b, c, words[11], SHIFT_4B, 3174756917L);
        c = this.roundI(c, d, a, b, words[2], SHIFT_4C, 718787259L);
        b = this.roundI(b, c, d, a, words[9], SHIFT_4D, 3951481745L);
        // Adding the working values back into the chaining words makes each block build on the
        // previous ones; values may pass 32 bits here, but only the low 32 are ever output.
        this.digestState[0] += a;
        this.digestState[1] += b;
        this.digestState[2] += c;
        this.digestState[3] += d;
    }

    /**
     * Writes each word low byte first, four bytes per word, so length must be a multiple of 4 and
     * input must hold length / 4 words. Finish uses 8 for the two count words and 16 for the four
     * state words.
     */
    private void longsToBytes(byte[] output, long[] input, int length) {
        int j = 0;

        for (int i = 0; i < length; i += 4) {
            output[i] = (byte) ((int) (input[j] & 255L));
            output[i + 1] = (byte) ((int) (input[j] >>> 8 & 255L));
            output[i + 2] = (byte) ((int) (input[j] >>> 16 & 255L));
            output[i + 3] = (byte) ((int) (input[j] >>> 24 & 255L));
            ++j;
        }

    }

    /**
     * Inverse of longsToBytes: every four bytes become one word, with the first byte lowest. For
     * example, bytes 1,0,0,0 give 1 and bytes 0,1,0,0 give 256. toUnsigned keeps negative bytes
     * from sign-extending into the higher positions.
     */
    private void bytesToLongs(long[] output, byte[] input, int length) {
        int j = 0;

        for (int i = 0; i < length; i += 4) {
            output[j] = toUnsigned(input[i]) | toUnsigned(input[i + 1]) << 8 | toUnsigned(input[i + 2]) << 16 | toUnsigned(input[i + 3]) << 24;
            ++j;
        }

    }

    /**
     * Maps a signed byte to the range 0 to 255; for example, -1 becomes 255 and 127 stays 127.
     */
    public static long toUnsigned(byte value) {
        return value < 0 ? (long) (value & 255) : value;
    }

    /**
     * The byte is sign-extended to int, but masking each shifted value with 15 keeps just one
     * nibble, so -1 gives "FF" and 10 gives "0A".
     */
    public static String toHex(byte value) {
        char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] chars = new char[]{hexChars[value >>> 4 & 15], hexChars[value & 15]};
        return new String(chars);
    }

    /**
     * Returns null when the path is not an existing regular file, or when the algorithm lookup or
     * any read fails (after printing the stack trace). The file is streamed in 1024-byte chunks,
     * so its size is not limited by memory.
     */
    public static String md5File(File file) {
        if (!file.isFile()) {
            return null;
        } else {
            MessageDigest digest = null;
            FileInputStream stream = null;
            byte[] bytes = new byte[1024];

            try {
                digest = MessageDigest.getInstance("MD5");
                stream = new FileInputStream(file);

                int read;
                // read can return fewer than 1024 bytes, so only the bytes actually read are
                // passed to the digest.
                while ((read = stream.read(bytes, 0, 1024)) != -1) {
                    digest.update(bytes, 0, read);
                }

                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(stream);
                return null;
            }

            // The result is uppercase, unlike crc32File.
            return String.format("%032X", new BigInteger(1, digest.digest()));
        }
    }

    /**
     * Same flow as md5File, using the SHA1 algorithm name.
     */
    public static String sha1File(File file) {
        if (!file.isFile()) {
            return null;
        } else {
            MessageDigest digest = null;
            FileInputStream stream = null;
            byte[] bytes = new byte[1024];

            try {
                digest = MessageDigest.getInstance("SHA1");
                stream = new FileInputStream(file);

                int read;
                while ((read = stream.read(bytes, 0, 1024)) != -1) {
                    digest.update(bytes, 0, read);
                }

                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
                closeQuietly(stream);
                return null;
            }

            // A BigInteger with signum 1 treats the 20-byte digest as unsigned, and %040X pads it
            // with leading zeros to 40 uppercase hex digits.
            return String.format("%040X", new BigInteger(1, digest.digest()));
        }
    }

    /**
     * Unlike md5File, there is no isFile check: a missing path or a directory fails when the
     * stream is opened, the error is printed and null is returned. Otherwise the result is the CRC
     * as eight lowercase hex digits.
     */
    public static String crc32File(File file) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            CRC32 crc = new CRC32();
            CheckedInputStream checkedStream = new CheckedInputStream(stream, crc);

            // Each byte read passes through the CheckedInputStream, which updates crc; the loop
            // body is empty because reading alone is what is needed.
            while (checkedStream.read() != -1) {
            }

            return String.format("%08x", crc.getValue());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success too, closing the underlying stream after the return value has been
            // computed.
            closeQuietly(stream);
        }

        return null;
    }

    /**
     * Close failures are ignored, so cleanup never replaces the result the caller is about to
     * return.
     */
    private static void closeQuietly(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Maps each file's getPath value, which starts with dir's path, to its MD5 hex string; files
     * whose hash fails are left out. Returns null if dir is not a directory, and an empty map if
     * it cannot be listed.
     */
    public static Map md5Directory(File dir, boolean recursive) {
        if (!dir.isDirectory()) {
            return null;
        } else {
            HashMap map = new HashMap();
            File[] files = dir.listFiles();

            for (int i = 0; files != null && i < files.length; ++i) {
                File child = files[i];
                // Without recursion, a subdirectory reaches md5File, which returns null for
                // anything that is not a file, so it is skipped rather than hashed.
                if (child.isDirectory() && recursive) {
                    // The recursive call cannot return null here because child is known to be a
                    // directory.
                    Map subMap = md5Directory(child, recursive);
                    map.putAll(subMap);
                } else {
                    String hash = md5File(child);
                    if (hash != null) {
                        map.put(child.getPath(), hash);
                    }
                }
            }

            return map;
        }
    }

    /**
     * Same traversal and null rules as md5Directory, with sha1File hashing each file.
     */
    public static Map sha1Directory(File dir, boolean recursive) {
        if (!dir.isDirectory()) {
            return null;
        } else {
            HashMap map = new HashMap();
            File[] files = dir.listFiles();

            for (int i = 0; files != null && i < files.length; ++i) {
                File child = files[i];
                if (child.isDirectory() && recursive) {
                    Map subMap = sha1Directory(child, recursive);
                    map.putAll(subMap);
                } else {
                    String hash = sha1File(child);
                    if (hash != null) {
                        map.put(child.getPath(), hash);
                    }
                }
            }

            return map;
        }
    }

    /**
     * Same traversal as md5Directory, with crc32File hashing each file. A subdirectory met without
     * recursion fails when crc32File opens it, so its error is printed and the entry is left out.
     */
    public static Map crc32Directory(File dir, boolean recursive) {
        if (!dir.isDirectory()) {
            return null;
        } else {
            HashMap map = new HashMap();
            File[] files = dir.listFiles();

            for (int i = 0; files != null && i < files.length; ++i) {
                File child = files[i];
                if (child.isDirectory() && recursive) {
                    Map subMap = crc32Directory(child, recursive);
                    map.putAll(subMap);
                } else {
                    String hash = crc32File(child);
                    if (hash != null) {
                        map.put(child.getPath(), hash);
                    }
                }
            }

            return map;
        }
    }
}
