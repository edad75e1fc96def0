/*
 * Computes hex digests of strings and files. The instance path (digestHex) runs a hand-written MD5
 * kept in fields: reset seeds the four state words, update buffers input and passes each full
 * 64-byte block to transformBlock, and finish pads the data, appends the bit length and writes the
 * state out as 16 bytes. The static path hashes whole files with MessageDigest (MD5, SHA1) or
 * CRC32 and returns null on any failure. The directory variants map each file path to its hex
 * string. An instance keeps mutable state, so one instance must not serve overlapping calls.
 */
package com.lf.text2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class FileHasher {
	/**
	 * Padding source for finish: a 0x80 byte followed by zeros, 64 bytes in all. finish never asks
	 * for more than 64 of them, because padLen ranges from 1 to 64.
	 */
	private static final byte[] PADDING = new byte[] { (byte) 0x80, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Left-rotation amounts for the four steps that repeat within each of the four rounds of
	 * transformBlock.
	 */
	private static final int ROUND1_SHIFT_0 = 7;
	private static final int ROUND1_SHIFT_1 = 12;
	private static final int ROUND1_SHIFT_2 = 17;
	private static final int ROUND1_SHIFT_3 = 22;
	private static final int ROUND2_SHIFT_0 = 5;
	private static final int ROUND2_SHIFT_1 = 9;
	private static final int ROUND2_SHIFT_2 = 14;
	private static final int ROUND2_SHIFT_3 = 20;
	private static final int ROUND3_SHIFT_0 = 4;
	private static final int ROUND3_SHIFT_1 = 11;
	private static final int ROUND3_SHIFT_2 = 16;
	private static final int ROUND3_SHIFT_3 = 23;
	private static final int ROUND4_SHIFT_0 = 6;
	private static final int ROUND4_SHIFT_1 = 10;
	private static final int ROUND4_SHIFT_2 = 15;
	private static final int ROUND4_SHIFT_3 = 21;

	/**
	 * Four chaining words. Only their low 32 bits matter, because every step casts to int and
	 * encodeLongs masks each byte.
	 */
	private long state[] = new long[4];

	/**
	 * Message length in bits. Index 0 accumulates the bits, and index 1 takes a carry plus
	 * inputLen >>> 29. finish writes the low 32 bits of each as the 8-byte length trailer.
	 */
	private long[] bitCount = new long[2];

	/**
	 * Holds the bytes of a partial block between update calls. After reset, index starts at 0, so
	 * stale bytes are always overwritten before the buffer is transformed.
	 */
	private byte[] buffer = new byte[64];

	/**
	 * The 16-byte result that finish writes, little-endian, from the four state words.
	 */
	private byte[] digest = new byte[16];

	private String hexDigest;

	/**
	 * The bytes come from the platform default charset, so non-ASCII text can hash differently on
	 * different platforms. Each call starts with reset, so one instance can be reused for
	 * successive messages.
	 */
	public String digestHex(String message) {

		reset();

		update(message.getBytes(), message.getBytes().length);

		finish();
		// Each byte becomes two uppercase hex digits, giving 32 characters.
		hexDigest = "";
		for (int i = 0; i < 16; ++i) {
			hexDigest += toHex(digest[i]);
		}
		return hexDigest;
	}

	public FileHasher() {
		reset();
	}

	private void reset() {
		bitCount[0] = bitCount[1] = 0;

		state[0] = 0x67452301L;
		state[1] = 0xEFCDAB89L;
		state[2] = 0x98BADCFEL;
		state[3] = 0x10325476L;
	}

	private long funcF(long x, long y, long z) {
		return (x & y) | ((~x) & z);
	}

	private long funcG(long x, long y, long z) {
		return (x & z) | (y & (~z));
	}

	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z) {
		return y ^ (x | (~z));
	}

	private long stepF(long a, long b, long c, long d, long xk, long s, long ti) {
		a = a + funcF(b, c, d) + xk + ti;
		// Casts bind tighter than shifts, so this rotates the low 32 bits left by s and then adds
		// b. Any bits above 32 in the long result are dropped by the next cast or mask.
		a = ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
		return a;
	}

	private long stepG(long a, long b, long c, long d, long xk, long s, long ti) {
		a = a + funcG(b, c, d) + xk + ti;
		a = ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
		return a;
	}

	private long stepH(long a, long b, long c, long d, long xk, long s, long ti) {
		a = a + funcH(b, c, d) + xk + ti;
		a = ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
		return a;
	}

	private long stepI(long a, long b, long c, long d, long xk, long s, long ti) {
		a = a + funcI(b, c, d) + xk + ti;
		a = ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
		return a;
	}

	/**
	 * Feeds inputLen bytes into the running hash, transforming each complete 64-byte block.
	 * Example: 10 bytes already buffered (bitCount 80) and inputLen 100 gives index 10 and partLen
	 * 54. The first 54 bytes complete the block and it is transformed, the loop does not run
	 * because 54 + 63 >= 100, and the last 46 bytes go to buffer offset 0.
	 */
	private void update(byte[] input, int inputLen) {
		int i = 0;
		// Bytes already buffered, taken as the byte count modulo 64.
		int index = (int) (bitCount[0] >>> 3) & 0x3f;

		// The length is counted before any block is processed, so finish sees the total that
		// includes this call.
		if ((bitCount[0] += (long) (inputLen << 3)) < (long) (inputLen << 3))
			bitCount[1]++;

		bitCount[1] += (long) (inputLen >>> 29);
		int partLen = 64 - index;

		if (inputLen >= partLen) {
			copyBytes(buffer, input, index, i, partLen);
			transformBlock(buffer);

			// Full blocks are copied straight from input into a fresh array and never pass through
			// buffer.
			for (i = partLen; i + 63 < inputLen; i += 64) {
				byte[] buf = new byte[64];
				copyBytes(buf, input, 0, i, 64);
				transformBlock(buf);
			}
			index = 0;
		}
		copyBytes(buffer, input, index, i, inputLen - i);
	}

	private void finish() {
		byte[] bits = new byte[8];
		// The length bytes are captured before padding, because the update calls below also add to
		// bitCount.
		encodeLongs(bits, bitCount, 8);
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// The padding brings the buffered count to 56 modulo 64 so that the 8 length bytes end a
		// block. Example: index 3 gives padLen 53, so 3 + 53 + 8 = 64, one block. Index 60 gives
		// padLen 60, so 60 + 60 + 8 = 128, two blocks.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		update(PADDING, padLen);
		update(bits, 8);
		encodeLongs(digest, state, 16);
	}

	private void copyBytes(byte[] blockBytes, byte[] buf, int blockOffset,
			int bufOffset, int length) {
		for (int ii = 0; ii < length; ii++)
			blockBytes[blockOffset + ii] = buf[bufOffset + ii];
	}

	/**
	 * Runs one 64-byte block through four rounds of 16 steps each, using funcF, funcG, funcH and
	 * funcI in turn. The roles of a, b, c and d rotate at every step. The results are added back
	 * to the saved state words at the end.
	 */
	private void transformBlock(byte[] block) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];

		long x[] = new long[16];
		// Turns the 64 bytes into 16 little-endian words, x[0] through x[15].
		decodeBytes(x, block, 64);

		a = stepF(a, b, c, d, x[0], ROUND1_SHIFT_0, 0xd76aa478L);
		d = stepF(d, a, b, c, x[1], ROUND1_SHIFT_1, 0xe8c7b756L);
		c = stepF(c, d, a, b, x[2], ROUND1_SHIFT_2, 0x242070dbL);
		b = stepF(b, c, d, a, x[3], ROUND1_SHIFT_3, 0xc1bdceeeL);
		a = stepF(a, b, c, d, x[4], ROUND1_SHIFT_0, 0xf57c0fafL);
		d = stepF(d, a, b, c, x[5], ROUND1_SHIFT_1, 0x4787c62aL);
		c = stepF(c, d, a, b, x[6], ROUND1_SHIFT_2, 0xa8304613L);
		b = stepF(b, c, d, a, x[7], ROUND1_SHIFT_3, 0xfd469501L);
		a = stepF(a, b, c, d, x[8], ROUND1_SHIFT_0, 0x698098d8L);
		d = stepF(d, a, b, c, x[9], ROUND1_SHIFT_1, 0x8b44f7afL);
		c = stepF(c, d, a, b, x[10], ROUND1_SHIFT_2, 0xffff5bb1L);
		b = stepF(b, c, d, a, x[11], ROUND1_SHIFT_3, 0x895cd7beL);
		a = stepF(a, b, c, d, x[12], ROUND1_SHIFT_0, 0x6b901122L);
		d = stepF(d, a, b, c, x[13], ROUND1_SHIFT_1, 0xfd987193L);
		c = stepF(c, d, a, b, x[14], ROUND1_SHIFT_2, 0xa679438eL);
		b = stepF(b, c, d, a, x[15], ROUND1_SHIFT_3, 0x49b40821L);

		a = stepG(a, b, c, d, x[1], ROUND2_SHIFT_0, 0xf61e2562L);
		d = stepG(d, a, b, c, x[6], ROUND2_SHIFT_1, 0xc040b340L);
		c = stepG(c, d, a, b, x[11], ROUND2_SHIFT_2, 0x265e5a51L);
		b = stepG(b, c, d, a, x[0], ROUND2_SHIFT_3, 0xe9b6c7aaL);
		a = stepG(a, b, c, d, x[5], ROUND2_SHIFT_0, 0xd62f105dL);
		d = stepG(d, a, b, c, x[10], ROUND2_SHIFT_1, 0x02441453L);
		c = stepG(c, d, a, b, x[15], ROUND2_SHIFT_2, 0xd8a1e681L);
		b = stepG(b, c, d, a, x[4], ROUND2_SHIFT_3, 0xe7d3fbc8L);
		a = stepG(a, b, c, d, x[9], ROUND2_SHIFT_0, 0x21e1cde6L);
		d = stepG(d, a, b, c, x[14], ROUND2_SHIFT_1, 0xc33707d6L);
		c = stepG(c, d, a, b, x[3], ROUND2_SHIFT_2, 0xf4d50d87L);
		b = stepG(b, c, d, a, x[8], ROUND2_SHIFT_3, 0x455a14edL);
		a = stepG(a, b, c, d, x[13], ROUND2_SHIFT_0, 0xa9e3e905L);
		d = stepG(d, a, b, c, x[2], ROUND2_SHIFT_1, 0xfcefa3f8L);
		c = stepG(c, d, a, b, x[7], ROUND2_SHIFT_2, 0x676f02d9L);
		b = stepG(b, c, d, a, x[12], ROUND2_SHIFT_3, 0x8d2a4c8aL);

		a = stepH(a, b, c, d, x[5], ROUND3_SHIFT_0, 0xfffa3942L);
		d = stepH(d, a, b, c, x[8], ROUND3_SHIFT_1, 0x8771f681L);
		c = stepH(c, d, a, b, x[11], ROUND3_SHIFT_2, 0x6d9d6122L);
		b = stepH(b, c, d, a, x[14], ROUND3_SHIFT_3, 0xfde5380cL);
		a = stepH(a, b, c, d, x[1], ROUND3_SHIFT_0, 0xa4beea44L);
		d = stepH(d, a, b, c, x[4], ROUND3_SHIFT_1, 0x4bdecfa9L);
		c = stepH(c, d, a, b, x[7], ROUND3_SHIFT_2, 0xf6bb4b60L);
		b = stepH(b, c, d, a, x[10], ROUND3_SHIFT_3, 0xbebfbc70L);
		a = stepH(a, b, c, d, x[13], ROUND3_SHIFT_0, 0x289b7ec6L);
		d = stepH(d, a, b, c, x[0], ROUND3_SHIFT_1, 0xeaa127faL);
		c = stepH(c, d, a, b, x[3], ROUND3_SHIFT_2, 0xd4ef3085L);
		b = stepH(b, c, d, a, x[6], ROUND3_SHIFT_3, 0x04881d05L);
		a = stepH(a, b, c, d, x[9], ROUND3_SHIFT_0, 0xd9d4d039L);
		d = stepH(d, a, b, c, x[12], ROUND3_SHIFT_1, 0xe6db99e5L);
		c = stepH(c, d, a, b, x[15], ROUND3_SHIFT_2, 0x1fa27cf8L);
		b = stepH(b, c, d, a, x[2], ROUND3_SHIFT_3, 0xc4ac5665L);

		a = stepI(a, b, c, d, x[0], ROUND4_SHIFT_0, 0xf4292244L);
		d = stepI(d, a, b, c, x[7], ROUND4_SHIFT_1, 0x432aff97L);
		c = stepI(c, d, a, b, x[14], ROUND4_SHIFT_2, 0xab9423a7L);
		b = stepI(b, c, d, a, x[5], ROUND4_SHIFT_3, 0xfc93a039L);
		a = stepI(a, b, c, d, x[12], ROUND4_SHIFT_0, 0x655b59c3L);
		d = stepI(d, a, b, c, x[3], ROUND4_SHIFT_1, 0x8f0ccc92L);
		c = stepI(c, d, a, b, x[10], ROUND4_SHIFT_2, 0xffeff47dL);
		b = stepI(b, c, d, a, x[1], ROUND4_SHIFT_3, 0x85845dd1L);
		a = stepI(a, b, c, d, x[8], ROUND4_SHIFT_0, 0x6fa87e4fL);
		d = stepI(d, a, b, c, x[15], ROUND4_SHIFT_1, 0xfe2ce6e0L);
		c = stepI(c, d, a, b, x[6], ROUND4_SHIFT_2, 0xa3014314L);
		b = stepI(b, c, d, a, x[13], ROUND4_SHIFT_3, 0x4e0811a1L);
		a = stepI(a, b, c, d, x[4], ROUND4_SHIFT_0, 0xf7537e82L);
		d = stepI(d, a, b, c, x[11], ROUND4_SHIFT_1, 0xbd3af235L);
		c = stepI(c, d, a, b, x[2], ROUND4_SHIFT_2, 0x2ad7d2bbL);
		b = stepI(b, c, d, a, x[9], ROUND4_SHIFT_3, 0xeb86d391L);

		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes len / 4 words as little-endian bytes, using the low 32 bits of each word. With len 8
	 * it writes both bitCount entries, and with len 16 all four state words.
	 */
	private void encodeLongs(byte output[], long input[], int len) {
		int i = 0;
		for (int j = 0; j < len; j += 4) {
			output[j] = (byte) (input[i] & 0xffL);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
			i++;
		}
	}

	/**
	 * The reverse of encodeLongs. Each group of 4 bytes becomes one word in the range 0 to 2^32-1,
	 * with the first byte least significant.
	 */
	private void decodeBytes(long output[], byte input[], int len) {
		int i = 0;
		for (int j = 0; j < len; j += 4) {
			output[i] = (unsignedByte(input[j]))
					| (unsignedByte(input[j + 1]) << 8)
					| (unsignedByte(input[j + 2]) << 16)
					| (unsignedByte(input[j + 3]) << 24);
			i++;
		}
	}

	/**
	 * Maps a byte to 0..255. For example, (byte) 0xF0, which is -16, becomes 240.
	 */
	public static long unsignedByte(byte aByte) {
		if (aByte < 0)
			return (long) (aByte & 0xff);
		return (long) aByte;
	}

	/**
	 * Always returns two uppercase digits, with a leading zero where needed. For example, (byte)
	 * 0x0A gives "0A".
	 */
	public static String toHex(byte b) {
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] array = { hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };

		return new String(array);
	}

	/**
	 * Closes the stream if it is not null and discards any IOException.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns null for anything that is not a regular file, and for any read or algorithm failure,
	 * after printing the stack trace.
	 */
	public static String md5File(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		InputStream in = null;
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
			closeQuietly(in);
		}
		// The signum of 1 makes the digest bytes a positive magnitude. %032X restores any leading
		// zeros, so the result is always 32 uppercase hex characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}
	public static String sha1File(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		InputStream in = null;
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
			closeQuietly(in);
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// %040X pads the 20-byte digest to 40 uppercase characters.
		return String.format("%040X", bigInt);
	}
	
	/**
	 * 算出checksum
	 * @param file
	 */
    public static String crc32File(File file) {

		// There is no isFile check here. A missing file or a failed read prints a stack trace and
		// returns null.
		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
			CRC32 crc = new CRC32();
			CheckedInputStream checksum = new CheckedInputStream(fis, crc);
			// Each read passes the byte through the CRC32 as a side effect, so the whole file must
			// be drained before getValue is called.
			while (checksum.read() != -1) {
			}
			// Lowercase hex, zero-padded to 8 characters, unlike the uppercase MD5 and SHA1
			// strings.
			return String.format("%08x", crc.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
		}
		return null;
	
    }
	
	@SuppressWarnings("unchecked")
	public static Map md5Directory(File directory, boolean recurse) {
		if (!directory.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		File files[] = directory.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()&& recurse) {
				map.putAll(md5Directory(file, recurse));
			} else {
				String md5 = md5File(file);
				if (md5 != null) {
					map.put(file.getPath(), md5);
				}
			}
		}
		return map;
	}
	@SuppressWarnings("unchecked")
	public static Map sha1Directory(File directory, boolean recurse) {
		if (!directory.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		File files[] = directory.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()&& recurse) {
				map.putAll(sha1Directory(file, recurse));
			} else {
				String sha1 = sha1File(file);
				if (sha1 != null) {
					map.put(file.getPath(), sha1);
				}
			}
		}
		return map;
	}
	
	@SuppressWarnings("unchecked")
	public static Map crc32Directory(File directory, boolean recurse) {
		if (!directory.isDirectory()) {
			return null;
		}
		Map map = new HashMap();
		File files[] = directory.listFiles();
		if (files == null) {
			return map;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()&&recurse) {
                   map.putAll(crc32Directory(file, recurse));
			}else {
				String crc32 = crc32File(file);
				if (crc32 != null) {
					map.put(file.getPath(), crc32);
				}
			}
		}
		return map;
	}
}
