/*
 * Computes message digests. A hand-written MD5 engine hashes strings through instance state:
 * hashString calls reset, then update feeds bytes in 64-byte blocks to transformBlock, then finish
 * pads the input, appends the bit count and encodes the four state words as digest bytes. Static
 * helpers hash whole files with the platform MessageDigest (MD5, SHA1) or CRC32. The bulk methods
 * walk a directory, optionally recursing, and map each file path to its hex digest. Because the
 * instance keeps running state in its fields, reset must run before each new message, and finish
 * only after all update calls.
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

public class DigestUtil {

	// 定义简写常量，表示MD5需要使用的常数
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
	 * finish feeds a prefix of this array to update: the leading 0x80 marks the end of the message
	 * and the zeros fill the block; padLen is never more than 64, so the array is always long
	 * enough.
	 */
	private static final byte[] PADDING = {
			(byte) 0x80, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00
	};

	/**
	 * Holds the four running 32-bit words in longs; arithmetic can leave bits above bit 31, but
	 * encodeLongs writes only the low 32 bits of each word, so those higher bits never reach the
	 * digest.
	 */
	private long[] state = new long[4]; // state (ABCD)
	/**
	 * Element 0 counts message bits and element 1 takes the carry and the high part; finish writes
	 * the low 32 bits of each, little-endian, as the 8-byte length field.
	 */
	private long[] bitCount = new long[2]; // number of bits, modulo 2^64 (msb
											// == 0)
	private byte[] buffer = new byte[64]; // input buffer

	// The result of the digest
	private String hexDigest; // digest in hex format
	/**
	 * Filled by finish with the four state words, little-endian, 4 bytes each.
	 */
	private byte[] digestBytes = new byte[16]; // digest as raw bytes

	/**
	 * Returns 32 upper-case hex characters built from the 16 digest bytes; because reset runs
	 * first, each call hashes only its argument, even when the same instance is reused.
	 */
	public String hashString(String instr) {
		reset();
		// The string is encoded with the platform default charset, so non-ASCII input can hash
		// differently on hosts with different defaults.
		update(instr.getBytes(), instr.getBytes().length);
		finish();
		hexDigest = "";
		for (int i = 0; i < 16; i++)
			hexDigest += byteToHex(this.digestBytes[i]);
		return hexDigest;
	}

	public DigestUtil() {
		reset();
	}

	/**
	 * Reset all state of the object.
	 */
	private void reset() {
	
		// reset number of bits.
		bitCount[0] = bitCount[1] = 0;

		// Load magic initialization constants.
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * Bitwise select: each result bit comes from y where x has a 1 and from z where x has a 0.
	 */
	private long funcF(long x, long y, long z) {
		return (x & y) | (~x & z);
	}

	/**
	 * Bitwise select keyed on z: x where z has a 1, y where z has a 0.
	 */
	private long funcG(long x, long y, long z) {
		return (x & z) | (y & ~z);
	}

	/**
	 * Bitwise parity of the three words.
	 */
	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	/**
	 * One step of the first round: add the mixing function, the message word and the step constant
	 * to w, rotate left within 32 bits, then add x; the other three step methods differ only in
	 * the mixing function.
	 */
	private long stepF(long w, long x, long y, long z, long data, long s, long ac) {
		w += funcF(x, y, z) + data + ac;
		// The int casts make the shifts act on the low 32 bits, so the bits leaving the top come
		// back in at the bottom; for example 0x80000001 rotated by 1 gives 0x00000003. The int
		// result is sign-extended back to long.
		w = (int) w << (int) s | (int) w >>> (int) (32 - s); // rotate_left(w, s);
		w += x;

		return w;
	}

	private long stepG(long w, long x, long y, long z, long data, long s, long ac) {
		w += funcG(x, y, z) + data + ac;
		w = (int) w << (int) s | (int) w >>> (int) (32 - s); // rotate_left(w, s);
		w += x;

		return w;
	}

	private long stepH(long w, long x, long y, long z, long data, long s, long ac) {
		w += funcH(x, y, z) + data + ac;
		w = (int) w << (int) s | (int) w >>> (int) (32 - s); // rotate_left(w, s);
		w += x;

		return w;
	}

	private long stepI(long w, long x, long y, long z, long data, long s, long ac) {
		w += funcI(x, y, z) + data + ac;
		w = (int) w << (int) s | (int) w >>> (int) (32 - s); // rotate_left(w, s);
		w += x;

		return w;
	}

	/**
	 * Accepts an array of octets (bytes) This array is then used as the input
	 * into the MD5 digest.
	 * 
	 * @param input
	 *            input array of bytes
	 * @param length
	 *            number of octets (bytes) to process
	 */
	private void update(byte[] input, int length) {
		// Appends length bytes to the message: completes the partial buffer, transforms every full
		// 64-byte block and keeps the remainder in buffer for the next call or for finish.
		int index, partLen;
		int i;

		byte[] block = new byte[64];

		// Compute number of bytes mod 64
		index = (int) (bitCount[0] >>> 3) & 0x3f;

		// update number of bits
		if ((bitCount[0] += length << 3) < (length << 3))
			bitCount[1]++;
		// length << 3 only keeps the low 32 bits of the bit count, so length >>> 29 adds the part
		// of length*8 that lies above 32 bits to the high word.
		bitCount[1] += (length >>> 29);

		// Free space left in the partial block; index is the number of bytes already buffered.
		partLen = 64 - index;

		// Example: with 10 bytes buffered and length 100, partLen is 54, so 54 bytes complete the
		// buffer and one block is transformed. The loop then does not run (54+63 is not below
		// 100), and the remaining 46 bytes go to buffer[0..45].
		if (length >= partLen) {
			copyBytes(buffer, input, index, 0, partLen);
			transformBlock(buffer);

			// Full blocks are taken straight from the input without passing through buffer; i ends
			// at the first byte that does not fill a whole block.
			for (i = partLen; i + 63 < length; i += 64) {
				copyBytes(block, input, 0, i, 64);
				transformBlock(block);
			}

			// After a block has been processed the buffer is empty, so leftovers start at position
			// 0.
			index = 0;
		} else
			i = 0;

		// Saves the tail (length - i bytes), which is always under 64, so the buffer never
		// overflows; when length is zero nothing is copied.
		copyBytes(buffer, input, index, i, length - i);
	}

	/**
	 * Finalizes the digest: pads the input, appends the bit length and stores
	 * the state in the digest bytes.
	 */

	private void finish() {
		// The bit count is saved before padding because the two update calls below also advance
		// bitCount, and the appended length must cover only the original message.
		byte bits[] = new byte[8];
		int index, padLen;

		// Save number of bits
		encodeLongs(bits, bitCount, 8);

		// Pad out to 56 mod 64.
		index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Pads so that the byte count ends at 56 mod 64, leaving room for the 8-byte length. For
		// example, 3 buffered bytes give padLen 53 (3+53+8 = 64), and 60 buffered bytes give 60
		// (60+60+8 = 128, two blocks).
		padLen = (index < 56) ? (56 - index) : (120 - index);

		update(PADDING, padLen);

		// Append length before padding
		update(bits, 8);

		// Store state in digest
		encodeLongs(digestBytes, state, 16);
	}

	/** Copy a src octet array at Posn srcPosn to dest at position destPosn. */
	private void copyBytes(byte[] dest, byte[] src, int destPosn, int srcPosn, int len) {
		// No bounds checks; callers keep destPosn+len within dest and srcPosn+len within src.
		for (int i = 0; i < len; i++)
			dest[destPosn + i] = src[srcPosn + i];
	}

	/**
	 * MD5 basic transformation Transforms the state based on the given block.
	 * 
	 * @param block
	 *            The block to transform
	 */
	private void transformBlock(byte[] block) {
		// Works on copies of the four state words through 64 steps in four rounds of 16. Each step
		// takes one message word, a shift and an additive constant, and the words rotate roles
		// between steps.
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long[] x = new long[16];

		// Turns the 64 bytes into 16 little-endian words, so x[0] is built from block[0..3].
		decodeBytes(x, block, 64);

		/* Round 1 */
		a = stepF(a, b, c, d, x[0], SHIFT_1A, 0xd76aa478L); /* 1 */
		d = stepF(d, a, b, c, x[1], SHIFT_1B, 0xe8c7b756L); /* 2 */
		c = stepF(c, d, a, b, x[2], SHIFT_1C, 0x242070dbL); /* 3 */
		b = stepF(b, c, d, a, x[3], SHIFT_1D, 0xc1bdceeeL); /* 4 */
		a = stepF(a, b, c, d, x[4], SHIFT_1A, 0xf57c0fafL); /* 5 */
		d = stepF(d, a, b, c, x[5], SHIFT_1B, 0x4787c62aL); /* 6 */
		c = stepF(c, d, a, b, x[6], SHIFT_1C, 0xa8304613L); /* 7 */
		b = stepF(b, c, d, a, x[7], SHIFT_1D, 0xfd469501L); /* 8 */
		a = stepF(a, b, c, d, x[8], SHIFT_1A, 0x698098d8L); /* 9 */
		d = stepF(d, a, b, c, x[9], SHIFT_1B, 0x8b44f7afL); /* 10 */
		c = stepF(c, d, a, b, x[10], SHIFT_1C, 0xffff5bb1L); /* 11 */
		b = stepF(b, c, d, a, x[11], SHIFT_1D, 0x895cd7beL); /* 12 */
		a = stepF(a, b, c, d, x[12], SHIFT_1A, 0x6b901122L); /* 13 */
		d = stepF(d, a, b, c, x[13], SHIFT_1B, 0xfd987193L); /* 14 */
		c = stepF(c, d, a, b, x[14], SHIFT_1C, 0xa679438eL); /* 15 */
		b = stepF(b, c, d, a, x[15], SHIFT_1D, 0x49b40821L); /* 16 */

		/* Round 2 */
		a = stepG(a, b, c, d, x[1], SHIFT_2A, 0xf61e2562L); /* 17 */
		d = stepG(d, a, b, c, x[6], SHIFT_2B, 0xc040b340L); /* 18 */
		c = stepG(c, d, a, b, x[11], SHIFT_2C, 0x265e5a51L); /* 19 */
		b = stepG(b, c, d, a, x[0], SHIFT_2D, 0xe9b6c7aaL); /* 20 */
		a = stepG(a, b, c, d, x[5], SHIFT_2A, 0xd62f105dL); /* 21 */
		d = stepG(d, a, b, c, x[10], SHIFT_2B, 0x2441453L); /* 22 */
		c = stepG(c, d, a, b, x[15], SHIFT_2C, 0xd8a1e681L); /* 23 */
		b = stepG(b, c, d, a, x[4], SHIFT_2D, 0xe7d3fbc8L); /* 24 */
		a = stepG(a, b, c, d, x[9], SHIFT_2A, 0x21e1cde6L); /* 25 */
		d = stepG(d, a, b, c, x[14], SHIFT_2B, 0xc33707d6L); /* 26 */
		c = stepG(c, d, a, b, x[3], SHIFT_2C, 0xf4d50d87L); /* 27 */
		b = stepG(b, c, d, a, x[8], SHIFT_2D, 0x455a14edL); /* 28 */
		a = stepG(a, b, c, d, x[13], SHIFT_2A, 0xa9e3e905L); /* 29 */
		d = stepG(d, a, b, c, x[2], SHIFT_2B, 0xfcefa3f8L); /* 30 */
		c = stepG(c, d, a, b, x[7], SHIFT_2C, 0x676f02d9L); /* 31 */
		b = stepG(b, c, d, a, x[12], SHIFT_2D, 0x8d2a4c8aL); /* 32 */

		/* Round 3 */
		a = stepH(a, b, c, d, x[5], SHIFT_3A, 0xfffa3942L); /* 33 */
		d = stepH(d, a, b, c, x[8], SHIFT_3B, 0x8771f681L); /* 34 */
		c = stepH(c, d, a, b, x[11], SHIFT_3C, 0x6d9d6122L); /* 35 */
		b = stepH(b, c, d, a, x[14], SHIFT_3D, 0xfde5380cL); /* 36 */
		a = stepH(a, b, c, d, x[1], SHIFT_3A, 0xa4beea44L); /* 37 */
		d = stepH(d, a, b, c, x[4], SHIFT_3B, 0x4bdecfa9L); /* 38 */
		c = stepH(c, d, a, b, x[7], SHIFT_3C, 0xf6bb4b60L); /* 39 */
		b = stepH(b, c, d, a, x[10], SHIFT_3D, 0xbebfbc70L); /* 40 */
		a = stepH(a, b, c, d, x[13], SHIFT_3A, 0x289b7ec6L); /* 41 */
		d = stepH(d, a, b, c, x[0], SHIFT_3B, 0xeaa127faL); /* 42 */
		c = stepH(c, d, a, b, x[3], SHIFT_3C, 0xd4ef3085L); /* 43 */
		b = stepH(b, c, d, a, x[6], SHIFT_3D, 0x4881d05L); /* 44 */
		a = stepH(a, b, c, d, x[9], SHIFT_3A, 0xd9d4d039L); /* 45 */
		d = stepH(d, a, b, c, x[12], SHIFT_3B, 0xe6db99e5L); /* 46 */
		c = stepH(c, d, a, b, x[15], SHIFT_3C, 0x1fa27cf8L); /* 47 */
		b = stepH(b, c, d, a, x[2], SHIFT_3D, 0xc4ac5665L); /* 48 */

		/* Round 4 */
		a = stepI(a, b, c, d, x[0], SHIFT_4A, 0xf4292244L); /* 49 */
		d = stepI(d, a, b, c, x[7], SHIFT_4B, 0x432aff97L); /* 50 */
		c = stepI(c, d, a, b, x[14], SHIFT_4C, 0xab9423a7L); /* 51 */
		b = stepI(b, c, d, a, x[5], SHIFT_4D, 0xfc93a039L); /* 52 */
		a = stepI(a, b, c, d, x[12], SHIFT_4A, 0x655b59c3L); /* 53 */
		d = stepI(d, a, b, c, x[3], SHIFT_4B, 0x8f0ccc92L); /* 54 */
		c = stepI(c, d, a, b, x[10], SHIFT_4C, 0xffeff47dL); /* 55 */
		b = stepI(b, c, d, a, x[1], SHIFT_4D, 0x85845dd1L); /* 56 */
		a = stepI(a, b, c, d, x[8], SHIFT_4A, 0x6fa87e4fL); /* 57 */
		d = stepI(d, a, b, c, x[15], SHIFT_4B, 0xfe2ce6e0L); /* 58 */
		c = stepI(c, d, a, b, x[6], SHIFT_4C, 0xa3014314L); /* 59 */
		b = stepI(b, c, d, a, x[13], SHIFT_4D, 0x4e0811a1L); /* 60 */
		a = stepI(a, b, c, d, x[4], SHIFT_4A, 0xf7537e82L); /* 61 */
		d = stepI(d, a, b, c, x[11], SHIFT_4B, 0xbd3af235L); /* 62 */
		c = stepI(c, d, a, b, x[2], SHIFT_4C, 0x2ad7d2bbL); /* 63 */
		b = stepI(b, c, d, a, x[9], SHIFT_4D, 0xeb86d391L); /* 64 */

		// Adds the block's result to the running state, so every later block builds on all earlier
		// ones.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Encodes input (long) into output (byte[]). Assumes len is a multiple of
	 * 4.
	 */
	private void encodeLongs(byte[] output, long[] input, int len) {
		int i, j;

		// Writes each word little-endian: 0x04030201 becomes the bytes 01 02 03 04. len counts
		// output bytes, so len/4 input words are read.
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
	 */
	private void decodeBytes(long[] output, byte[] input, int len) {
		int i, j;

		// The inverse of encodeLongs: bytes 01 02 03 04 become 0x04030201. Each byte goes through
		// unsignedByte so that a negative byte is not sign-extended into the higher bytes.
		for (i = 0, j = 0; j < len; i++, j += 4)
			output[i] = unsignedByte(input[j]) | (unsignedByte(input[j + 1]) << 8) | (unsignedByte(input[j + 2]) << 16) |
					(unsignedByte(input[j + 3]) << 24);
	}

	/**
	 * Returns the unsigned value of the given byte as a long.
	 */
	public static long unsignedByte(byte bt) {
		// Example: byte -1 returns 255, while non-negative bytes are returned unchanged.
		if (bt < 0)
			return bt & 0xff;
		return bt;
	}

	/**
	 * A hexadecimal formatting function.
	 * 
	 * @param bt
	 *            the byte to format as two upper-case hex digits
	 */
	public static String byteToHex(byte bt) {
		char hex_digit[] = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F'
		};
		char tmp[] = new char[2];
		// The mask after the unsigned shift keeps only the high nibble, even for negative bytes;
		// for example -1 gives "FF" and 0x3A gives "3A".
		tmp[0] = hex_digit[(bt >>> 4) & 0x0F];
		tmp[1] = hex_digit[bt & 0x0F];

		return new String(tmp);
	}

	/**
	 * md5 file digest
	 */
	public static String md5File(File file) {
		// Returns null when the path is not a regular file or when reading or hashing throws;
		// otherwise returns 32 upper-case hex digits.
		if (!file.isFile())
			return null;

		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 1 KB chunks, so memory use does not grow with file size.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) try { in.close(); } catch (IOException e2) { }
			return null;
		}
		// The signum 1 makes the digest be read as a positive number even when its first bit is
		// set.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// BigInteger drops leading zero bytes, so the width 32 with zero padding restores them;
		// for example a digest starting 00 0F still prints as 000F....
		return String.format("%032X", bigInt);
	}

	/**
	 * sha1 file digest
	 */
	public static String sha1File(File file) {
		// Same flow as md5File, but with SHA1, giving 40 upper-case hex digits.
		if (!file.isFile())
			return null;

		MessageDigest digest = null;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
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
		return String.format("%040X", bigInt);
	}

	/**
	 * crc32 file
	 */
	public static String crc32File(File file) {
		// Unlike the digest methods, this does not check isFile first: a path that cannot be
		// opened or read is reported through printStackTrace and yields null. Success gives 8
		// lower-case hex digits.
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			CRC32 crc32 = new CRC32();
			CheckedInputStream cis = new CheckedInputStream(in, crc32);
			// Each read passes through the CheckedInputStream, which updates crc32; the loop body
			// is empty because only those updates matter.
			while (cis.read() != -1) {
			}
			return String.format("%08x", crc32.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the underlying file stream on both the success path and the
			// failure path.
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
	 * md5 bulk file
	 * 
	 * @return filePath -> Key
	 */
	public static Map md5Files(File file, boolean deep) {
		// Returns null when the argument is not a directory, and an empty map when it cannot be
		// listed. Otherwise keys are File.getPath of each hashed file and values are md5File
		// results.
		if (!file.isDirectory())
			return null;
		Map resultMap = new HashMap();
		File innerFiles[] = file.listFiles();
		if (innerFiles == null)
			return resultMap;
		File innerFile;
		for (int i = 0; i < innerFiles.length; i++) {
			innerFile = innerFiles[i];
			// With deep set, each subdirectory's map is merged in; without it, subdirectories
			// reach md5File, which returns null for non-files, so they are left out.
			if (innerFile.isDirectory() && deep) {
				Map innerMap = md5Files(innerFile, deep);
				resultMap.putAll(innerMap);
			} else {
				// Files whose hash fails (null) are omitted rather than stored with a null value.
				String key = md5File(innerFile);
				if (key != null)
					resultMap.put(innerFile.getPath(), key);
			}
		}
		return resultMap;
	}

	/**
	 * sha1 bulk file
	 * 
	 * @return filePath -> Key
	 */
	public static Map sha1Files(File file, boolean deep) {
		// Same walk as md5Files, hashing with sha1File.
		if (!file.isDirectory())
			return null;
		Map resultMap = new HashMap();
		File innerFiles[] = file.listFiles();
		if (innerFiles == null)
			return resultMap;
		File innerFile;
		for (int i = 0; i < innerFiles.length; i++) {
			innerFile = innerFiles[i];
			if (innerFile.isDirectory() && deep) {
				Map innerMap = sha1Files(innerFile, deep);
				resultMap.putAll(innerMap);
			} else {
				String key = sha1File(innerFile);
				if (key != null)
					resultMap.put(innerFile.getPath(), key);
			}
		}
		return resultMap;
	}

	/**
	 * crc32 bulk file
	 * 
	 * @return filePath -> Key
	 */
	public static Map crc32Files(File file, boolean deep) {
		// Same walk as md5Files, hashing with crc32File; entries for which crc32File returns null
		// are omitted.
		if (!file.isDirectory())
			return null;
		Map resultMap = new HashMap();
		File innerFiles[] = file.listFiles();
		if (innerFiles == null)
			return resultMap;
		File innerFile;
		for (int i = 0; i < innerFiles.length; i++) {
			innerFile = innerFiles[i];
			if (innerFile.isDirectory() && deep) {
				Map innerMap = crc32Files(innerFile, deep);
				resultMap.putAll(innerMap);
			} else {
				String key = crc32File(innerFile);
				if (key != null)
					resultMap.put(innerFile.getPath(), key);
			}
		}
		return resultMap;
	}

}
