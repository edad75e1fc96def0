/*
 * Computes hexadecimal digests in two ways. The first is an in-class MD5 that hashes a string. The
 * second is a set of static helpers that hash whole files with MD5, SHA-1 or CRC32 and map the
 * files of a directory to their digests. For strings, digest resets the four state words and feeds
 * the text through update, which buffers bytes and runs processBlock on each full 64-byte block.
 * Then finish pads the message, appends its bit length and encodes the state into the 16-byte
 * digest field. State, bit count, buffer and digest are per-instance fields reused by every call,
 * so one instance must not hash two strings at once.
 */
package com.lf.util5;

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

/*
 * 信息摘要算法 1. crc32 (快速,不保密) 2. md5 (有安全缺陷, 一般不用于数字签名) 3.sha(有安全缺陷,
 * 一般不用于数字签名)
 */
public class DigestUtil // md5 简易版
{
	// --------------------------------------------------
	// Constants
	// --------------------------------------------------

	private static final int FF_SHIFT_0 = 7;
	/**
	 * Together with FF_SHIFT_0, these are the left-rotate amounts for round 1, used in the order
	 * 0, 1, 2, 3 four times over its 16 steps. The GG, HH and II groups do the same for rounds 2
	 * to 4.
	 */
	private static final int FF_SHIFT_1 = 12;
	private static final int FF_SHIFT_2 = 17;
	private static final int FF_SHIFT_3 = 22;

	private static final int GG_SHIFT_0 = 5;
	private static final int GG_SHIFT_1 = 9;
	private static final int GG_SHIFT_2 = 14;
	private static final int GG_SHIFT_3 = 20;

	private static final int HH_SHIFT_0 = 4;
	private static final int HH_SHIFT_1 = 11;
	private static final int HH_SHIFT_2 = 16;
	private static final int HH_SHIFT_3 = 23;

	private static final int II_SHIFT_0 = 6;
	private static final int II_SHIFT_1 = 10;
	private static final int II_SHIFT_2 = 15;
	private static final int II_SHIFT_3 = 21;

	/**
	 * finish passes only the first padLen bytes of this 64-byte table to update. padLen is always
	 * between 1 and 64, so the table is long enough.
	 */
	private static final byte[] PADDING =
	{
			(byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
	};

	// --------------------------------------------------
	// Fields
	// --------------------------------------------------

	private long[] state = new long[4]; // state (ABCD)
	/**
	 * update reads the buffer offset from bitCount[0] as (bits / 8) mod 64. finish encodes both
	 * words as the 8 trailing length bytes.
	 */
	private long[] bitCount = new long[2]; // number of bits, modulo 2^64 (lsb
											// first)
	private byte[] buffer = new byte[64]; // input buffer

	/**
	 * Filled by finish with the little-endian bytes of the four state words. digest(String) turns
	 * it into 32 hex characters.
	 */
	private byte[] digest = new byte[16];

	/**
	 * Holds the result of the most recent digest(String) call and is rebuilt from an empty string
	 * on every call.
	 */
	private String hexDigest;

	public String digest(final String text)
	{
		// Clears the count and state left by any earlier call, so one instance can hash several
		// strings in turn with independent results.
		reset();
		// getBytes uses the platform default charset, so the same non-ASCII text can give
		// different digests under different defaults.
		final byte[] bytes = text.getBytes();
		update(bytes, bytes.length);
		finish();

		hexDigest = "";
		// Each of the 16 bytes becomes two uppercase hex digits (for example 0x0F gives "0F"), so
		// the result is always 32 characters long.
		for (int i = 0; i < 16; ++i)
		{
			final String str = toHex(digest[i]);
			hexDigest += str;
		}
		return hexDigest;
	}

	// --------------------------------------------------
	// Construction
	// --------------------------------------------------

	public DigestUtil()
	{
		// Puts the object in the start state, although digest calls reset again before hashing.
		reset();
	}

	// --------------------------------------------------
	// Private methods
	// --------------------------------------------------

	/**
	 * MD5 initialization. Begins an MD5 operation, writing a new context.
	 */
	private void reset()
	{
		// A zero count also makes the next update start writing at buffer offset 0, so old buffer
		// bytes are simply overwritten.
		bitCount[0] = bitCount[1] = 0;

		// Load magic initialization constants.
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * F, G, H and I are basic MD5 functions.
	 */
	private long logicF(final long b, final long c, final long d)
	{
		// Bitwise select: each result bit comes from c where b has a 1 and from d where b has a 0.
		return (b & c) | (~b & d);
	}

	private long logicG(final long b, final long c, final long d)
	{
		// Select by d: bits come from b where d is 1 and from c where d is 0.
		return (b & d) | (c & ~d);
	}

	private long logicH(final long b, final long c, final long d)
	{
		// Parity of the three inputs, bit by bit.
		return (b ^ c ^ d);
	}

	private long logicI(final long b, final long c, final long d)
	{
		// ~d also sets the upper 32 bits of the long. Only the low 32 bits matter, because iiStep
		// casts the sum to int before rotating.
		return (c ^ (b | ~d));
	}

	/**
	 * FF, GG, HH, and II transformations for rounds 1, 2, 3, and 4. Rotation is
	 * separate from addition to prevent recomputation.
	 */
	private long ffStep(final long a, final long b, final long c, final long d, final long xk, final long shift, final long value)
	{
		// Sums the previous word, the message word, the round constant and F of the other three.
		// Carries above bit 31 do no harm, because the next line keeps only the low 32 bits.
		long tmp = (a + xk + value + logicF(b, c, d));

		// Left-rotate of the low 32 bits, done on int so that >>> brings in zeros. For example,
		// with shift 7 the top 7 bits move to the bottom.
		tmp = (((int) tmp << (int) shift) | ((int) tmp >>> (int) (32 - shift)));

		// The rotated sum is added to b, and the caller stores the result back into the word it
		// passed as a. Higher bits of the long are ignored later by the int casts and by encode.
		return b + tmp;
	}

	/**
	 * Same as ffStep but mixes with G; used for the 16 steps of round 2.
	 */
	private long ggStep(final long a, final long b, final long c, final long d, final long xk, final long shift, final long value)
	{
		long tmp = (a + xk + value + logicG(b, c, d));

		tmp = (((int) tmp << (int) shift) | ((int) tmp >>> (int) (32 - shift)));

		return b + tmp;
	}

	/**
	 * Same as ffStep but mixes with H; used for round 3.
	 */
	private long hhStep(final long a, final long b, final long c, final long d, final long xk, final long shift, final long value)
	{
		long tmp = (a + xk + value + logicH(b, c, d));

		tmp = (((int) tmp << (int) shift) | ((int) tmp >>> (int) (32 - shift)));

		return b + tmp;
	}

	/**
	 * Same as ffStep but mixes with I; used for round 4.
	 */
	private long iiStep(final long a, final long b, final long c, final long d, final long xk, final long shift, final long value)
	{
		long tmp = (a + xk + value + logicI(b, c, d));

		tmp = (((int) tmp << (int) shift) | ((int) tmp >>> (int) (32 - shift)));

		return b + tmp;
	}

	/**
	 * MD5 block update operation. Continues an MD5 message-digest operation,
	 * processing another message block, and updating the context.
	 */
	private void update(final byte[] input, final int inputLen)
	{
		int i, index, partLen;

		// Scratch block for whole 64-byte runs taken straight from input. The buffer field only
		// holds bytes that straddle calls.
		final byte[] block = new byte[64];

		// Compute number of bytes mod 64
		index = (int) ((bitCount[0] >>> 3) & 0x3f);

		// Update number of bits
		if ((bitCount[0] += (inputLen << 3)) < (inputLen << 3))
		{
			// The low word ended up below the amount just added, so the carry goes into the high
			// word.
			bitCount[1]++;
		}
		bitCount[1] += (inputLen >>> 29); // inputLen >> 29 == inputLen * 8 /
											// 2^32

		partLen = 64 - index;

		// Transform as many times as possible.
		if (inputLen >= partLen)
		{
			// Tops up the partly filled buffer with the first partLen input bytes and hashes it as
			// one block.
			copyBytes(buffer, input, index, 0, partLen);
			processBlock(buffer);

			// Then hashes every further full 64-byte run. For example, with 10 bytes buffered and
			// 100 new ones, partLen is 54, the test 54+63 < 100 fails, and the last 46 bytes go to
			// the buffer.
			for (i = partLen; i + 63 < inputLen; i += 64)
			{
				copyBytes(block, input, 0, i, 64);
				processBlock(block);
			}
			// Leftover bytes start a fresh block at the front of the buffer.
			index = 0;
		}
		else
		{
			// Too few bytes to complete a block, so all of input is appended at the current
			// offset.
			i = 0;
		}

		// Copy inputLen portion
		copyBytes(buffer, input, index, i, inputLen - i);
	}

	/**
	 * MD5 finalization. Ends an MD5 message-digest operation, writing the
	 * message digest.
	 */
	private void finish()
	{
		// The length is captured before padding, because the update calls below also raise
		// bitCount.
		final byte[] bits = new byte[8];
		int index, padLen;

		// Save number of bits
		encode(bits, bitCount, 8);

		// Pad out to 56 mod 64.
		index = (int) ((bitCount[0] >>> 3) & 0x3f);
		// Brings the byte count to 56 mod 64 so the 8 length bytes end the final block. For
		// example, 3 text bytes give padLen 53 and 3+53+8 = 64; index 60 gives padLen 60 and
		// 60+60+8 = 128, spilling into one more block.
		padLen = (index < 56) ? (56 - index) : (120 - index);
		update(PADDING, padLen);

		// Append length (before padding)
		update(bits, 8);

		// Store state in digest
		encode(digest, state, 16);
	}

	/**
	 * Copies the 'length' bytes from input starting at inputIndex into output
	 * starting at outputIndex.
	 */
	private void copyBytes(final byte[] output, final byte[] input, final int outputIndex, final int inputIndex, final int length)
	{
		// No bounds checks of its own; a too-short array makes the element access throw.
		for (int i = 0; i < length; i++)
		{
			output[outputIndex + i] = input[inputIndex + i];
		}
	}

	/**
	 * MD5 basic transformation. Transforms state based on block.
	 */
	private void processBlock(final byte[] block)
	{
		// Works on copies of the four state words, so state changes only once all 64 steps are
		// done.
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		final long[] x = new long[16];

		// Turns the 64-byte block into 16 little-endian words x[0] to x[15].
		decode(x, block, 64);

		/* Round 1 */
		a = ffStep(a, b, c, d, x[0], FF_SHIFT_0, 0xd76aa478L); /* 1 */
		// Round 1 reads x[0] to x[15] in order. The updated word cycles a, d, c, b with the other
		// three rotated into the b, c, d slots.
		d = ffStep(d, a, b, c, x[1], FF_SHIFT_1, 0xe8c7b756L); /* 2 */
		c = ffStep(c, d, a, b, x[2], FF_SHIFT_2, 0x242070dbL); /* 3 */
		b = ffStep(b, c, d, a, x[3], FF_SHIFT_3, 0xc1bdceeeL); /* 4 */
		a = ffStep(a, b, c, d, x[4], FF_SHIFT_0, 0xf57c0fafL); /* 5 */
		d = ffStep(d, a, b, c, x[5], FF_SHIFT_1, 0x4787c62aL); /* 6 */
		c = ffStep(c, d, a, b, x[6], FF_SHIFT_2, 0xa8304613L); /* 7 */
		b = ffStep(b, c, d, a, x[7], FF_SHIFT_3, 0xfd469501L); /* 8 */
		a = ffStep(a, b, c, d, x[8], FF_SHIFT_0, 0x698098d8L); /* 9 */
		d = ffStep(d, a, b, c, x[9], FF_SHIFT_1, 0x8b44f7afL); /* 10 */
		c = ffStep(c, d, a, b, x[10], FF_SHIFT_2, 0xffff5bb1L); /* 11 */
		b = ffStep(b, c, d, a, x[11], FF_SHIFT_3, 0x895cd7beL); /* 12 */
		a = ffStep(a, b, c, d, x[12], FF_SHIFT_0, 0x6b901122L); /* 13 */
		d = ffStep(d, a, b, c, x[13], FF_SHIFT_1, 0xfd987193L); /* 14 */
		c = ffStep(c, d, a, b, x[14], FF_SHIFT_2, 0xa679438eL); /* 15 */
		b = ffStep(b, c, d, a, x[15], FF_SHIFT_3, 0x49b40821L); /* 16 */

		/* Round 2 */
		a = ggStep(a, b, c, d, x[1], GG_SHIFT_0, 0xf61e2562L); /* 17 */
		// Round 2 takes message words 1, 6, 11, 0, ..., each index 5 more than the last, mod 16.
		d = ggStep(d, a, b, c, x[6], GG_SHIFT_1, 0xc040b340L); /* 18 */
		c = ggStep(c, d, a, b, x[11], GG_SHIFT_2, 0x265e5a51L); /* 19 */
		b = ggStep(b, c, d, a, x[0], GG_SHIFT_3, 0xe9b6c7aaL); /* 20 */
		a = ggStep(a, b, c, d, x[5], GG_SHIFT_0, 0xd62f105dL); /* 21 */
		d = ggStep(d, a, b, c, x[10], GG_SHIFT_1, 0x2441453L); /* 22 */
		c = ggStep(c, d, a, b, x[15], GG_SHIFT_2, 0xd8a1e681L); /* 23 */
		b = ggStep(b, c, d, a, x[4], GG_SHIFT_3, 0xe7d3fbc8L); /* 24 */
		a = ggStep(a, b, c, d, x[9], GG_SHIFT_0, 0x21e1cde6L); /* 25 */
		d = ggStep(d, a, b, c, x[14], GG_SHIFT_1, 0xc33707d6L); /* 26 */
		c = ggStep(c, d, a, b, x[3], GG_SHIFT_2, 0xf4d50d87L); /* 27 */
		b = ggStep(b, c, d, a, x[8], GG_SHIFT_3, 0x455a14edL); /* 28 */
		a = ggStep(a, b, c, d, x[13], GG_SHIFT_0, 0xa9e3e905L); /* 29 */
		d = ggStep(d, a, b, c, x[2], GG_SHIFT_1, 0xfcefa3f8L); /* 30 */
		c = ggStep(c, d, a, b, x[7], GG_SHIFT_2, 0x676f02d9L); /* 31 */
		b = ggStep(b, c, d, a, x[12], GG_SHIFT_3, 0x8d2a4c8aL); /* 32 */

		/* Round 3 */
		a = hhStep(a, b, c, d, x[5], HH_SHIFT_0, 0xfffa3942L); /* 33 */
		// Round 3 starts at word 5 and steps the index by 3 mod 16.
		d = hhStep(d, a, b, c, x[8], HH_SHIFT_1, 0x8771f681L); /* 34 */
		c = hhStep(c, d, a, b, x[11], HH_SHIFT_2, 0x6d9d6122L); /* 35 */
		b = hhStep(b, c, d, a, x[14], HH_SHIFT_3, 0xfde5380cL); /* 36 */
		a = hhStep(a, b, c, d, x[1], HH_SHIFT_0, 0xa4beea44L); /* 37 */
		d = hhStep(d, a, b, c, x[4], HH_SHIFT_1, 0x4bdecfa9L); /* 38 */
		c = hhStep(c, d, a, b, x[7], HH_SHIFT_2, 0xf6bb4b60L); /* 39 */
		b = hhStep(b, c, d, a, x[10], HH_SHIFT_3, 0xbebfbc70L); /* 40 */
		a = hhStep(a, b, c, d, x[13], HH_SHIFT_0, 0x289b7ec6L); /* 41 */
		d = hhStep(d, a, b, c, x[0], HH_SHIFT_1, 0xeaa127faL); /* 42 */
		c = hhStep(c, d, a, b, x[3], HH_SHIFT_2, 0xd4ef3085L); /* 43 */
		b = hhStep(b, c, d, a, x[6], HH_SHIFT_3, 0x4881d05L); /* 44 */
		a = hhStep(a, b, c, d, x[9], HH_SHIFT_0, 0xd9d4d039L); /* 45 */
		d = hhStep(d, a, b, c, x[12], HH_SHIFT_1, 0xe6db99e5L); /* 46 */
		c = hhStep(c, d, a, b, x[15], HH_SHIFT_2, 0x1fa27cf8L); /* 47 */
		b = hhStep(b, c, d, a, x[2], HH_SHIFT_3, 0xc4ac5665L); /* 48 */

		/* Round 4 */
		a = iiStep(a, b, c, d, x[0], II_SHIFT_0, 0xf4292244L); /* 49 */
		// Round 4 starts at word 0 and steps the index by 7 mod 16.
		d = iiStep(d, a, b, c, x[7], II_SHIFT_1, 0x432aff97L); /* 50 */
		c = iiStep(c, d, a, b, x[14], II_SHIFT_2, 0xab9423a7L); /* 51 */
		b = iiStep(b, c, d, a, x[5], II_SHIFT_3, 0xfc93a039L); /* 52 */
		a = iiStep(a, b, c, d, x[12], II_SHIFT_0, 0x655b59c3L); /* 53 */
		d = iiStep(d, a, b, c, x[3], II_SHIFT_1, 0x8f0ccc92L); /* 54 */
		c = iiStep(c, d, a, b, x[10], II_SHIFT_2, 0xffeff47dL); /* 55 */
		b = iiStep(b, c, d, a, x[1], II_SHIFT_3, 0x85845dd1L); /* 56 */
		a = iiStep(a, b, c, d, x[8], II_SHIFT_0, 0x6fa87e4fL); /* 57 */
		d = iiStep(d, a, b, c, x[15], II_SHIFT_1, 0xfe2ce6e0L); /* 58 */
		c = iiStep(c, d, a, b, x[6], II_SHIFT_2, 0xa3014314L); /* 59 */
		b = iiStep(b, c, d, a, x[13], II_SHIFT_3, 0x4e0811a1L); /* 60 */
		a = iiStep(a, b, c, d, x[4], II_SHIFT_0, 0xf7537e82L); /* 61 */
		d = iiStep(d, a, b, c, x[11], II_SHIFT_1, 0xbd3af235L); /* 62 */
		c = iiStep(c, d, a, b, x[2], II_SHIFT_2, 0x2ad7d2bbL); /* 63 */
		b = iiStep(b, c, d, a, x[9], II_SHIFT_3, 0xeb86d391L); /* 64 */

		// Feed-forward: the round results are added to the values the block started with rather
		// than replacing them.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;

	}

	/**
	 * Encodes input (long) into output (byte[]).
	 */
	private void encode(final byte[] output, final long[] input, final int len)
	{
		int i, j;
		long k;

		// Writes the low 32 bits of each long as 4 bytes, least significant first. len counts
		// output bytes, so 16 covers the four state words and 8 the two count words.
		for (i = 0, j = 0; j < len; i++, j += 4)
		{
			k = input[i];

			output[j] = (byte) (k & 0xff);
			output[j + 1] = (byte) ((k >>> 8) & 0xff);
			output[j + 2] = (byte) ((k >>> 16) & 0xff);
			output[j + 3] = (byte) ((k >>> 24) & 0xff);
		}
	}

	/**
	 * Decodes input (byte[]) into output (long).
	 */
	private void decode(final long[] output, final byte[] input, final int length)
	{
		int i, j;

		for (i = 0, j = 0; j < length; i++, j += 4)
		{
			// Rebuilds each group of 4 bytes, least significant first, as an unsigned 32-bit
			// value. For example, bytes 01 00 00 80 give 0x80000001 with no sign extension.
			output[i] = toUnsignedLong(input[j]) | (toUnsignedLong(input[j + 1]) << 8) | (toUnsignedLong(input[j + 2]) << 16) | (toUnsignedLong(input[j + 3]) << 24);
		}
	}

	// Utils
	public static long toUnsignedLong(final byte x)
	{
		long b;
		// Negative bytes are masked into 0..255 (so (byte) -1 becomes 255); non-negative bytes
		// pass through unchanged.
		if (x < 0)
		{
			b = 0xff;
			b = b & x;
		}
		else
		{
			b = x;
		}
		return b;
	}

	/**
	 * Turns a byte into a string representing it as an unsigned two-digit hex
	 * number.
	 *
	 * @param b Byte to convert to hex-string
	 * @return Generated hex string
	 */
	public static String toHex(final byte b)
	{
		final char hexChars[] =
		{
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
		};

		// Masking first keeps the table index non-negative. For example, (byte) -1 gives v = 255,
		// both nibbles 15, and so "FF".
		int v = b & 0xff;
		final char chars[] =
		{
				hexChars[v >> 4],
				hexChars[v & 0xf],
		};
		return new String(chars);
	}

	// 文件
	// file utils
	public static String fileMd5(final File file)
	{
		// Directories and paths that are not existing regular files give null without opening
		// anything.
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
			// Any failure in this block, including an unknown algorithm or a read error, is
			// printed and turned into a null result.
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in chunks of up to 1024 bytes and passes only the len bytes actually read to
			// the digest.
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			in.close();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		// Padded with leading zeros to 32 digits. Letters are uppercase.
		final BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}

	public static String fileSha1(final File file)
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
			// Same flow as fileMd5 with the SHA1 algorithm.
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			in.close();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		final BigInteger bigInt = new BigInteger(1, digest.digest());
		// Signum 1 makes the digest a non-negative number. The 40-digit width puts back leading
		// zero bytes, so a 160-bit digest starting with 00 still gives 40 characters.
		return String.format("%040X", bigInt);
	}

	private static void closeQuietly(final FileInputStream in)
	{
		// Accepts null so it can run whether or not the stream was opened; close errors are
		// dropped.
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (final IOException ex)
			{
			}
		}
	}

	public static String fileCrc32(final File file)
	{
		// There is no isFile check here: a missing path or a directory fails to open, is printed,
		// and gives null.
		FileInputStream fi = null;
		try
		{
			fi = new FileInputStream(file);
			final CRC32 crc = new CRC32();
			final CheckedInputStream cis = new CheckedInputStream(fi, crc);
			// Each read through CheckedInputStream updates crc; the loop only drains the stream.
			while ((cis.read()) != -1)
			{
			}
			// Lowercase and padded to 8 digits, unlike the uppercase MD5 and SHA-1 strings.
			return String.format("%08x", crc.getValue());
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Also runs after the return inside the try, so the file stream is closed on every
			// path.
			closeQuietly(fi);
		}
		return null;
	}

	// directory
	// util
	/**
	 * 列出目录的md5
	 *
	 * @param dir 目录
	 * @param recursive 是否递归
	 * @return 结果
	 */
	public static Map md5Directory(final File dir, final boolean recursive)
	{
		// Non-directories give null. A directory whose listing fails gives an empty map.
		if (!dir.isDirectory())
		{
			return null;
		}
		final java.util.Map map = new HashMap();
		final java.io.File files[] = dir.listFiles();
		if (files == null)
		{
			return map;
		}
		for (int i = 0; i < files.length; i++)
		{
			final File file = files[i];
			// Subdirectories are entered only when recursive is true. Otherwise they go to
			// fileMd5, which returns null for them, so they are left out.
			if (file.isDirectory() && recursive)
			{
				final Map map1 = md5Directory(file, recursive); // 递归不要算directory
				// Keys are file paths, which differ per file, so merging a subtree's map never
				// overwrites another entry.
				map.putAll(map1);
			}
			else
			{
				final String md5 = fileMd5(file);
				if (md5 != null)
				{
					// Files whose digest fails are skipped rather than mapped to null.
					map.put(file.getPath(), md5);
				}
			}
		}
		return map;
	}

	/**
	 * 列出目录的sha1
	 *
	 * @param dir 目录
	 * @param recursive 是否递归
	 * @return 结果
	 */
	public static java.util.Map sha1Directory(final File dir, final boolean recursive)
	{
		// Same walk as md5Directory, with SHA-1 values from fileSha1.
		if (!dir.isDirectory())
		{
			return null;
		}
		final Map map = new HashMap<String, String>();
		final File files[] = dir.listFiles();
		if (files == null)
		{
			return map;
		}
		for (int i = 0; i < files.length; i++)
		{
			final File file = files[i];
			if (file.isDirectory() && recursive)
			{
				final Map map1 = sha1Directory(file, recursive); // 递归不要算directory
				map.putAll(map1);
			}
			else
			{
				final String sha1 = fileSha1(file);
				if (sha1 != null)
				{
					map.put(file.getPath(), sha1);
				}
			}
		}
		return map;
	}

	/**
	 * 列出目录的crc32
	 *
	 * @param dir 目录
	 * @param recursive 是否递归
	 * @return 结果
	 */
	public static java.util.Map crc32Directory(final java.io.File dir, final boolean recursive)
	{
		// Same walk again with fileCrc32. When recursive is false, subdirectories reach fileCrc32,
		// which prints the open error and returns null, so they are still left out.
		if (!dir.isDirectory())
		{
			return null;
		}
		final java.util.Map map = new HashMap();
		final java.io.File files[] = dir.listFiles();
		if (files == null)
		{
			return map;
		}
		for (int i = 0; i < files.length; i++)
		{
			final File file = files[i];
			if (file.isDirectory() && recursive)
			{
				final Map map1 = crc32Directory(file, recursive); // 递归不要算directory
				map.putAll(map1);
			}
			else
			{
				final String crc32 = fileCrc32(file);
				if (crc32 != null)
				{
					map.put(file.getPath(), crc32);
				}
			}
		}
		return map;
	}
}
