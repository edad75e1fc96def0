/*
 * Computes hex digests. An instance runs its own MD5 over a string's bytes, while the static
 * methods hash whole files with the platform MessageDigest (MD5, SHA-1) or CRC32, and map each
 * file path in a directory to its digest. The instance path is hashString calling hashStart,
 * hashUpdate and hashFinish in that order. hashUpdate buffers partial 64-byte blocks in the buffer
 * field and hands full blocks to transformBlock, which mixes them into the four state words
 * through sixty-four round steps. The state, count, buffer and digest fields are shared by these
 * steps and are reset only by hashStart.
 */
package com.lf.util11;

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

/**
 * <p>
 * MD5 hashing of strings, plus MD5, SHA-1 and CRC32 checksums of files and
 * directories.
 * </p>
 */

public class FileHasher {

	/**
	 * Rotate amounts passed as s to the round helpers, one group of four per round; each round's
	 * steps cycle through its group in order.
	 */
	private final static int S11 = 7;
	private final static int S12 = 12;
	private final static int S13 = 17;
	private final static int S14 = 22;
	private final static int S21 = 5;
	private final static int S22 = 9;
	private final static int S23 = 14;
	private final static int S24 = 20;
	private final static int S31 = 4;
	private final static int S32 = 11;
	private final static int S33 = 16;
	private final static int S34 = 23;
	private final static int S41 = 6;
	private final static int S42 = 10;
	private final static int S43 = 15;
	private final static int S44 = 21;

	/**
	 * MD5 state.
	 */
	private long state[] = new long[4];

	/**
	 * Number of bits, modulo 2^64 (lsb first)
	 */
	private long count[] = new long[2];

	/**
	 * Input buffer
	 */
	private byte[] buffer = new byte[64];

	/**
	 * Padding array
	 */
	private static final byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Hex string of the last computed digest.
	 */
	private String hexDigest;
	/**
	 * The last computed 16-byte digest.
	 */
	private byte[] digest;

	/**
	 * Creates an MD5 hasher.
	 */
	public FileHasher() {
		// Sixteen bytes: hashFinish writes the four state words here, four bytes each.
		digest = new byte[16];
		// initialize the digest engine.
		hashStart();
	}

	/**
	 * Initialize the hashing object
	 */
	private void hashStart() {
		// Clears the bit counter; hashUpdate derives the number of buffered bytes from count[0],
		// so stale bytes left in buffer from an earlier message are never read.
		count[0] = count[1] = 0;

		// Fixed starting values of the four state words; transformBlock adds each block's result
		// onto them.
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * Adds bytes to the current hash
	 * 
	 * @param input
	 *            an array of bytes
	 * @param len
	 *            number of bytes in the array
	 */
	private void hashUpdate(byte input[], int len) {

		// Scratch block for whole 64-byte chunks taken straight from input, so buffer keeps only
		// the carried-over tail.
		byte block[] = new byte[64];
		// Bytes already waiting in buffer: the bit count divided by 8, modulo 64; e.g. 600 bits
		// counted gives 75 bytes, index 11.
		int index = (int) (count[0] >>> 3) & 0x3F;

		// Adds len*8 bits to the low counter and bumps the high counter if the sum wrapped below
		// the addend.
		if ((count[0] += (len << 3)) < (len << 3))
			count[1]++;

		// Moves into count[1] the part of len*8 that lies above 32 bits.
		count[1] += (len >>> 29);

		// Bytes still needed to fill buffer to a whole block.
		int partLen = 64 - index;

		int i = 0;

		// Example: index 10 and len 100 give partLen 54; buffer is filled and transformed, the
		// loop finds no further whole block (54+63 is not below 100), and the last 46 bytes go
		// into buffer at offset 0.
		if (len >= partLen) {

			copyBytes(buffer, input, index, i, partLen);

			transformBlock(buffer);

			// Processes each remaining whole 64-byte chunk of input; i stops at the first byte of
			// the leftover tail.
			for (i = partLen; i + 63 < len; i += 64) {

				copyBytes(block, input, 0, i, 64);

				transformBlock(block);
			}
			// The tail now starts a fresh block.
			index = 0;
		}

		// Keeps the leftover bytes (fewer than 64 in total) for the next call or for hashFinish.
		copyBytes(buffer, input, index, i, len - i);
	}

	/**
	 * Creates the final hash into the digest field
	 */
	private void hashFinish() {

		byte bits[] = new byte[8];

		// Captures the message length before padding changes count: the low 32 bits of count[0],
		// then of count[1], each least significant byte first.
		encodeLongs(bits, count, 8);

		int index = (int) (count[0] >>> 3) & 0x3f;

		// Pads to 56 mod 64 so the 8 length bytes end a block: a 3-byte message (index 3) gets 53
		// pad bytes, while one at index 60 gets 60 and spills into a second block.
		int padLen = (index < 56) ? (56 - index) : (120 - index);

		// The pad bytes pass through hashUpdate and so raise count, which is why bits was encoded
		// beforehand.
		hashUpdate(PADDING, padLen);

		hashUpdate(bits, 8);

		// Only the low 32 bits of each state word are written.
		encodeLongs(digest, state, 16);
	}

	/* Private Methods: These functions are the implementation */

	/**
	 * Copies bytes from src to dst.
	 * 
	 * @param dst
	 *            byte array to hold copy
	 * @param src
	 *            byte array to copy from
	 * @param dstIndex
	 *            offset in dst to write at
	 * @param srcIndex
	 *            offset in src to read from
	 * @param len
	 *            number of bytes to copy
	 */
	private void copyBytes(byte dst[], byte src[], int dstIndex, int srcIndex,
			int len) {

		// Element-by-element copy; the caller must keep both offsets plus len inside the arrays.
		for (int i = 0; i < len; i++)
			dst[dstIndex + i] = src[srcIndex + i];
	}

	/**
	 * Transforms state based on block.
	 * 
	 * @param block
	 *            a 64-byte block of input
	 */
	private void transformBlock(byte[] block) {

		// Works on local copies; the state changes only through the additions at the end.
		long a = state[0], b = state[1], c = state[2], d = state[3];

		long x[] = new long[16];

		// Splits the block into sixteen 32-bit little-endian words held as non-negative longs.
		decodeBytes(x, block, 64);

		/* Round 1 */
		a = roundFF(a, b, c, d, x[0], S11, 0xd76aa478L); /* 1 */
		// Each step updates one variable from the other three, one input word, a rotate amount and
		// a constant; the updated variable cycles a, d, c, b from step to step.
		d = roundFF(d, a, b, c, x[1], S12, 0xe8c7b756L); /* 2 */
		c = roundFF(c, d, a, b, x[2], S13, 0x242070dbL); /* 3 */
		b = roundFF(b, c, d, a, x[3], S14, 0xc1bdceeeL); /* 4 */
		a = roundFF(a, b, c, d, x[4], S11, 0xf57c0fafL); /* 5 */
		d = roundFF(d, a, b, c, x[5], S12, 0x4787c62aL); /* 6 */
		c = roundFF(c, d, a, b, x[6], S13, 0xa8304613L); /* 7 */
		b = roundFF(b, c, d, a, x[7], S14, 0xfd469501L); /* 8 */
		a = roundFF(a, b, c, d, x[8], S11, 0x698098d8L); /* 9 */
		d = roundFF(d, a, b, c, x[9], S12, 0x8b44f7afL); /* 10 */
		c = roundFF(c, d, a, b, x[10], S13, 0xffff5bb1L); /* 11 */
		b = roundFF(b, c, d, a, x[11], S14, 0x895cd7beL); /* 12 */
		a = roundFF(a, b, c, d, x[12], S11, 0x6b901122L); /* 13 */
		d = roundFF(d, a, b, c, x[13], S12, 0xfd987193L); /* 14 */
		c = roundFF(c, d, a, b, x[14], S13, 0xa679438eL); /* 15 */
		b = roundFF(b, c, d, a, x[15], S14, 0x49b40821L); /* 16 */

		/* Round 2 */
		a = roundGG(a, b, c, d, x[1], S21, 0xf61e2562L); /* 17 */
		// Round 2 takes input words starting at 1 and stepping by 5 modulo 16: 1, 6, 11, 0, 5 and
		// so on.
		d = roundGG(d, a, b, c, x[6], S22, 0xc040b340L); /* 18 */
		c = roundGG(c, d, a, b, x[11], S23, 0x265e5a51L); /* 19 */
		b = roundGG(b, c, d, a, x[0], S24, 0xe9b6c7aaL); /* 20 */
		a = roundGG(a, b, c, d, x[5], S21, 0xd62f105dL); /* 21 */
		d = roundGG(d, a, b, c, x[10], S22, 0x02441453L); /* 22 */
		c = roundGG(c, d, a, b, x[15], S23, 0xd8a1e681L); /* 23 */
		b = roundGG(b, c, d, a, x[4], S24, 0xe7d3fbc8L); /* 24 */
		a = roundGG(a, b, c, d, x[9], S21, 0x21e1cde6L); /* 25 */
		d = roundGG(d, a, b, c, x[14], S22, 0xc33707d6L); /* 26 */
		c = roundGG(c, d, a, b, x[3], S23, 0xf4d50d87L); /* 27 */
		b = roundGG(b, c, d, a, x[8], S24, 0x455a14edL); /* 28 */
		a = roundGG(a, b, c, d, x[13], S21, 0xa9e3e905L); /* 29 */
		d = roundGG(d, a, b, c, x[2], S22, 0xfcefa3f8L); /* 30 */
		c = roundGG(c, d, a, b, x[7], S23, 0x676f02d9L); /* 31 */
		b = roundGG(b, c, d, a, x[12], S24, 0x8d2a4c8aL); /* 32 */

		/* Round 3 */
		a = roundHH(a, b, c, d, x[5], S31, 0xfffa3942L); /* 33 */
		// Round 3 starts at word 5 and steps by 3 modulo 16: 5, 8, 11, 14, 1 and so on.
		d = roundHH(d, a, b, c, x[8], S32, 0x8771f681L); /* 34 */
		c = roundHH(c, d, a, b, x[11], S33, 0x6d9d6122L); /* 35 */
		b = roundHH(b, c, d, a, x[14], S34, 0xfde5380cL); /* 36 */
		a = roundHH(a, b, c, d, x[1], S31, 0xa4beea44L); /* 37 */
		d = roundHH(d, a, b, c, x[4], S32, 0x4bdecfa9L); /* 38 */
		c = roundHH(c, d, a, b, x[7], S33, 0xf6bb4b60L); /* 39 */
		b = roundHH(b, c, d, a, x[10], S34, 0xbebfbc70L); /* 40 */
		a = roundHH(a, b, c, d, x[13], S31, 0x289b7ec6L); /* 41 */
		d = roundHH(d, a, b, c, x[0], S32, 0xeaa127faL); /* 42 */
		c = roundHH(c, d, a, b, x[3], S33, 0xd4ef3085L); /* 43 */
		b = roundHH(b, c, d, a, x[6], S34, 0x04881d05L); /* 44 */
		a = roundHH(a, b, c, d, x[9], S31, 0xd9d4d039L); /* 45 */
		d = roundHH(d, a, b, c, x[12], S32, 0xe6db99e5L); /* 46 */
		c = roundHH(c, d, a, b, x[15], S33, 0x1fa27cf8L); /* 47 */
		b = roundHH(b, c, d, a, x[2], S34, 0xc4ac5665L); /* 48 */

		/* Round 4 */
		a = roundII(a, b, c, d, x[0], S41, 0xf4292244L); /* 49 */
		// Round 4 starts at word 0 and steps by 7 modulo 16: 0, 7, 14, 5, 12 and so on.
		d = roundII(d, a, b, c, x[7], S42, 0x432aff97L); /* 50 */
		c = roundII(c, d, a, b, x[14], S43, 0xab9423a7L); /* 51 */
		b = roundII(b, c, d, a, x[5], S44, 0xfc93a039L); /* 52 */
		a = roundII(a, b, c, d, x[12], S41, 0x655b59c3L); /* 53 */
		d = roundII(d, a, b, c, x[3], S42, 0x8f0ccc92L); /* 54 */
		c = roundII(c, d, a, b, x[10], S43, 0xffeff47dL); /* 55 */
		b = roundII(b, c, d, a, x[1], S44, 0x85845dd1L); /* 56 */
		a = roundII(a, b, c, d, x[8], S41, 0x6fa87e4fL); /* 57 */
		d = roundII(d, a, b, c, x[15], S42, 0xfe2ce6e0L); /* 58 */
		c = roundII(c, d, a, b, x[6], S43, 0xa3014314L); /* 59 */
		b = roundII(b, c, d, a, x[13], S44, 0x4e0811a1L); /* 60 */
		a = roundII(a, b, c, d, x[4], S41, 0xf7537e82L); /* 61 */
		d = roundII(d, a, b, c, x[11], S42, 0xbd3af235L); /* 62 */
		c = roundII(c, d, a, b, x[2], S43, 0x2ad7d2bbL); /* 63 */
		b = roundII(b, c, d, a, x[9], S44, 0xeb86d391L); /* 64 */

		// Bits above 32 may build up in these longs but are never read: the rotates cast to int,
		// encodeLongs masks single bytes, and the low bits of and, or, xor, not and add depend
		// only on the low bits of their inputs.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Auxiliary functions of the four MD5 rounds.
	 */
	private long funcF(long x, long y, long z) {
		// Bitwise select: each bit comes from y where x is 1, else from z.
		return (((x) & (y)) | ((~x) & (z)));
	}

	private long funcG(long x, long y, long z) {
		// Select by z: bits of x where z is 1, else bits of y.
		return (((x) & (z)) | ((y) & (~z)));
	}

	private long funcH(long x, long y, long z) {
		// Bitwise parity of the three inputs.
		return ((x) ^ (y) ^ (z));

	}

	private long funcI(long x, long y, long z) {
		return ((y) ^ ((x) | (~z)));
	}

	/**
	 * Each step adds the mixing function, input word and constant, rotates the low 32 bits left by
	 * s, then adds b; the int casts make the rotate act on 32 bits, so s=7 moves the top 7 bits of
	 * the low word to the bottom.
	 */
	private long roundFF(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcF(b, c, d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
		a += b;
		return a;
	}

	private long roundGG(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcG(b, c, d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
		a += b;
		return a;
	}

	private long roundHH(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcH(b, c, d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
		a += b;
		return a;
	}

	private long roundII(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcI(b, c, d) + x + ac;
		a = ((int) a << (int) s) | ((int) a >>> (int) (32 - s));
		a += b;
		return a;
	}

	/**
	 * Encodes input (long) into output (byte[]).
	 * 
	 * @param output
	 *            array of bytes to be generated.
	 * @param input
	 *            array of longs to be converted.
	 * @param len
	 *            the length of data that needs to be converted.
	 */
	private void encodeLongs(byte[] output, long[] input, int len) {

		int i, j;

		// Writes each long's low 32 bits as four bytes, least significant first; len must be a
		// multiple of 4, and input must hold len/4 entries.
		for (i = 0, j = 0; j < len; i++, j += 4) {
			output[j] = (byte) (input[i] & 0xffL);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xffL);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xffL);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xffL);
		}
	}

	/**
	 * Decodes input (byte[]) into output (long[]). Assumes len is a multiple of
	 * 4.
	 * 
	 * @param output
	 *            array of longs to be generated.
	 * @param input
	 *            array of bytes to be converted.
	 * @param len
	 *            the length of data that needs to be converted.
	 */
	private void decodeBytes(long[] output, byte[] input, int len) {

		int i, j;

		// Inverse of encodeLongs; toUnsigned keeps negative bytes from sign-extending into the
		// upper bits of each word.
		for (i = 0, j = 0; j < len; i++, j += 4)
			output[i] = toUnsigned(input[j]) | (toUnsigned(input[j + 1]) << 8)
					| (toUnsigned(input[j + 2]) << 16)
					| (toUnsigned(input[j + 3]) << 24);
	}

	public static long toUnsigned(byte b1) {
		// E.g. byte -16 (0xF0) gives 240.
		return b1 < 0 ? (long) (0xFF & ((int) b1)) : b1;
	}

	public static String toHex(byte b1) {
		char hexDigit[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };

		// The byte widens to int with sign extension, yet >>> 4 followed by & 0x0f still isolates
		// the high nibble: -16 gives F then 0, i.e. "F0".
		char[] array = { hexDigit[(b1 >>> 4) & 0x0f], hexDigit[b1 & 0x0f] };

		return new String(array);
	}

	/**
	 * Converts the string with the platform default charset, so the same text can give different
	 * digests on different platforms; returns 32 uppercase hex digits and also keeps them in
	 * hexDigest.
	 */
	public String hashString(String message) {

		// initialize the digest engine.
		hashStart();

		// put the new data in.
		byte[] bytes = message.getBytes();
		// The whole message goes in one call; hashUpdate splits it into 64-byte blocks itself.
		hashUpdate(bytes, bytes.length);

		// finalize and get the result.
		hashFinish();

		// Built two digits per byte, in digest order.
		hexDigest = "";

		for (int i = 0; i < 16; i++)
			hexDigest += toHex(digest[i]);

		return hexDigest;
	}
	
	/**
	 * Returns null if the path is not an existing regular file or if any exception occurs while
	 * reading; the stream is closed in both cases.
	 */
	public static String md5File(File file) {
		if (!file.isFile())
			return null;

		InputStream in = null;
		MessageDigest digest = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads up to 1024 bytes at a time and feeds only the count actually read.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null)
				try { in.close(); } catch (IOException e) { }
		}
		// Signum 1 makes the digest a non-negative number; %032X pads it back to 32 uppercase
		// digits when leading bytes are zero.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}

	/**
	 * Same flow as md5File with the SHA1 algorithm; 20 digest bytes give 40 hex digits.
	 */
	public static String sha1File(File file) {
		if (!file.isFile())
			return null;

		InputStream in = null;
		MessageDigest digest = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null)
				try { in.close(); } catch (IOException e) { }
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%040X", bigInt);
	}

	/**
	 * Has no regular-file check: a missing path or a directory makes FileInputStream fail, and the
	 * method prints the trace and returns null.
	 */
	public static String crc32File(File file) {
		CheckedInputStream check = null;
		try {
			check = new CheckedInputStream(
					new FileInputStream(file), new CRC32());
			// Each read passes one byte through the CRC32 kept by the CheckedInputStream; the body
			// is empty because only the checksum is wanted.
			while (check.read() != -1) {
			}
			// Eight lowercase hex digits, unlike the uppercase MD5 and SHA-1 output; the finally
			// block still closes the stream after this return.
			return String.format("%08x", check.getChecksum().getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (check != null)
				try { check.close(); } catch (IOException e) { }
		}
		return null;
	}

	/**
	 * Returns null when dir is not a directory and an empty map when it cannot be listed; keys are
	 * each file's path as built from dir, values its MD5 hex.
	 */
	public static Map md5Directory(File dir, boolean containChilds) {
		if (!dir.isDirectory())
			return null;

		Map map = new HashMap();

		File[] files = dir.listFiles();
		if (files == null)
			return map;

		for (int i = 0; i < files.length; ++i) {
			// Subdirectories are merged recursively only with containChilds; otherwise they fall
			// through to md5File, which returns null for them, so they are left out.
			if (files[i].isDirectory() && containChilds) {
				map.putAll(md5Directory(files[i], containChilds));
				continue;
			}
			String md5 = md5File(files[i]);
			if (md5 != null)
				map.put(files[i].getPath(), md5);
		}
		return map;
	}

	/**
	 * Mirrors md5Directory with sha1File values.
	 */
	public static Map sha1Directory(File dir, boolean containChilds) {
		if (!dir.isDirectory())
			return null;

		Map map = new HashMap();

		File[] files = dir.listFiles();
		if (files == null)
			return map;

		for (int i = 0; i < files.length; ++i) {
			if (files[i].isDirectory() && containChilds) {
				map.putAll(sha1Directory(files[i], containChilds));
				continue;
			}
			String sha1 = sha1File(files[i]);
			if (sha1 != null)
				map.put(files[i].getPath(), sha1);
		}
		return map;
	}

	/**
	 * Mirrors md5Directory with crc32File; without containChilds each subdirectory makes crc32File
	 * print a stack trace before being skipped.
	 */
	public static Map crc32Directory(File dir, boolean containChilds) {
		if (!dir.isDirectory())
			return null;

		Map map = new HashMap();

		File[] files = dir.listFiles();
		if (files == null)
			return map;

		for (int i = 0; i < files.length; ++i) {
			if (files[i].isDirectory() && containChilds) {
				map.putAll(crc32Directory(files[i], containChilds));
				continue;
			}
			String crc32 = crc32File(files[i]);
			if (crc32 != null)
				map.put(files[i].getPath(), crc32);
		}
		return map;
	}
}
