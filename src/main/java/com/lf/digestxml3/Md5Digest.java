/*
 * Computes MD5 digests in two ways: a built-in implementation that turns a String into 32
 * uppercase hex characters, and static helpers that hash files and directory trees with the JDK's
 * MessageDigest and CRC32. The built-in path runs hashString, then reset, then updateBuffer, which
 * fills a 64-byte block buffer and hands each full block to transformBlock. Then finish pads the
 * message, appends the bit length and writes the state words out as bytes. An instance keeps
 * state, bit count and the partial block in fields between these calls, so calls on one instance
 * are independent only when they do not overlap. The directory helpers recurse through
 * subdirectories and map each file path to its hash string.
 */
package com.lf.digestxml3;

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
 * MD5消息摘要算法
 * 
 */
public class Md5Digest {

	/**
	 * The four chaining words. Only the low 32 bits of each matter, since the step functions
	 * rotate through int and encodeLongs writes four bytes per word.
	 */
	private long state[];

	/**
	 * Message length in bits, split in two: index 0 holds the low part, and index 1 collects
	 * carries out of it plus the high bits of large input lengths.
	 */
	private long bitCount[];

	/**
	 * Bytes of the current block not yet transformed. How many are in use is derived as
	 * bitCount[0] / 8 mod 64, not kept in a separate counter.
	 */
	private byte buffer[];

	/**
	 * Hex text of the last hashString result; digest holds the 16 bytes that finish writes from
	 * state.
	 */
	private String digestHex;
	private byte digest[];

	/**
	 * Runs the whole digest in one pass: reset clears count and state, the bytes go through
	 * updateBuffer, finish fills digest, and each of the 16 bytes becomes two uppercase hex
	 * characters, 32 in all.
	 */
	public String hashString(String input) {
		reset();
		// Hash every encoded byte, not just one per character
		byte bytes[] = input.getBytes();
		updateBuffer(bytes, bytes.length);
		finish();
		digestHex = "";
		for (int i = 0; i < 16; i++) {
			digestHex += toHexPair(digest[i]);
		}
		return digestHex;
	}

	/**
	 * Allocates the fixed-size arrays once. Because hashString resets again on entry, an instance
	 * can be reused for later strings.
	 */
	public Md5Digest() {
		state = new long[4];
		bitCount = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
		reset();
	}

	/**
	 * Zeroes the bit count and loads the fixed initial chaining words. The buffer is not cleared,
	 * because a zero bitCount[0] makes updateBuffer start writing at index 0.
	 */
	private void reset() {
		bitCount[0] = bitCount[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * Round-1 mix: for each bit, takes y where x is 1 and z where x is 0.
	 */
	private long funcF(long x, long y, long z) {
		return x & y | ~x & z;
	}

	/**
	 * Round-2 mix: takes x where z is 1 and y where z is 0.
	 */
	private long funcG(long x, long y, long z) {
		return x & z | y & ~z;
	}

	/**
	 * Round-3 mix: bitwise parity of the three words.
	 */
	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	/**
	 * Round-4 mix. The high bits that ~z sets are dropped by the int cast in iiStep.
	 */
	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	/**
	 * Adds the mix of b, c, d plus message word x and constant ac to a, rotates the low 32 bits
	 * left by s, then adds b. The int casts make this a 32-bit rotation: for s = 7, bits pushed
	 * past bit 31 come back in at the bottom through the >>> (32 - s) part. The result is
	 * sign-extended into a long whose high bits are ignored later.
	 */
	private long ffStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcF(b, c, d) + x + ac;
		a = (int)a << (int)s | (int)a >>> (int)(32L - s);
		a += b;
		return a;
	}

	/**
	 * Same add, rotate and add as ffStep, using funcG.
	 */
	private long ggStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcG(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * Same add, rotate and add as ffStep, using funcH.
	 */
	private long hhStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcH(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * Same add, rotate and add as ffStep, using funcI.
	 */
	private long iiStep(long a, long b, long c, long d, long x, long s, long ac) {
		a += funcI(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	/**
	 * Left-rotation amounts, four per round. Each round's 16 steps cycle through its four values
	 * in order.
	 */
	private static final int shiftRound1Step1 = 7;
	private static final int shiftRound1Step2 = 12;
	private static final int shiftRound1Step3 = 17;
	private static final int shiftRound1Step4 = 22;
	private static final int shiftRound2Step1 = 5;
	private static final int shiftRound2Step2 = 9;
	private static final int shiftRound2Step3 = 14;
	private static final int shiftRound2Step4 = 20;
	private static final int shiftRound3Step1 = 4;
	private static final int shiftRound3Step2 = 11;
	private static final int shiftRound3Step3 = 16;
	private static final int shiftRound3Step4 = 23;
	private static final int shiftRound4Step1 = 6;
	private static final int shiftRound4Step2 = 10;
	private static final int shiftRound4Step3 = 15;
	private static final int shiftRound4Step4 = 21;

	/**
	 * Appends inputLen bytes to the message. bufIndex is the number of bytes already buffered,
	 * read from the bit count before it grows. If the input fills the buffer, its first partLen
	 * bytes complete the block, which is transformed. Each further whole 64-byte chunk is then
	 * transformed from a scratch copy, and the tail is kept. Example: with 10 bytes buffered and
	 * 60 new ones, partLen is 54, bytes 0-53 finish the block, no whole chunk remains, and the
	 * last 6 bytes go to buffer[0..5].
	 */
	private void updateBuffer(byte input[], int inputLen) {
		byte buffer2[] = new byte[64];
		int bufIndex = (int) (bitCount[0] >>> 3) & 63;
		bitCount[0] += inputLen << 3;
		// Carry check: if the low count wrapped, the sum ends up smaller than what was added, so
		// one is carried into the high word.
		if (bitCount[0] < inputLen << 3) {
			bitCount[1]++;
		}
		// Adds the part of inputLen * 8 that lies above 32 bits.
		bitCount[1] += inputLen >>> 29;
		int partLen = 64 - bufIndex;
		int i = 0;
		if (inputLen >= partLen) {
			copyBytes(buffer, input, bufIndex, 0, partLen);
			transformBlock(buffer);
			for (i = partLen; i + 63 < inputLen; i += 64) {
				copyBytes(buffer2, input, 0, i, 64);
				transformBlock(buffer2);
			}
			bufIndex = 0;
		}
		// If the input did not fill the buffer, i is still 0 and the whole input is appended at
		// bufIndex.
		copyBytes(buffer, input, bufIndex, i, inputLen - i);
	}

	/**
	 * Pads the message so its length is 56 mod 64, then appends the 8-byte bit length. That brings
	 * the total to a block boundary and flushes the last block, after which the state is written
	 * out as digest bytes.
	 */
	private void finish() {
		byte padding[] = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		byte bits[] = new byte[8];
		// The length is captured before padding because updateBuffer adds the padding bytes to
		// bitCount.
		encodeLongs(bits, bitCount, 8);
		int index = (int) (bitCount[0] >>> 3) & 63;
		// Example: 3 buffered bytes give padLen 53, ending at 56. 60 buffered bytes give padLen
		// 60, ending at 120, which is 56 in the next block. Either way the length gets 8 free
		// bytes.
		int padLen = index >= 56 ? 120 - index : 56 - index;
		updateBuffer(padding, padLen);
		updateBuffer(bits, 8);
		encodeLongs(digest, state, 16);
	}

	/**
	 * Copies length bytes from bytesB, starting at insPosInB, into bytesA, starting at inPosInA.
	 * An index out of range throws ArrayIndexOutOfBoundsException.
	 */
	private void copyBytes(byte bytesA[], byte bytesB[], int inPosInA,
			int insPosInB, int length) {
		for (int i = 0; i < length; i++) {
			bytesA[inPosInA + i] = bytesB[insPosInB + i];
		}
	}

	/**
	 * Compresses one 64-byte block into state. The block is read as 16 little-endian words, and
	 * four rounds of 16 steps each rotate the roles of a, b, c and d and take the words in a
	 * round-specific order. Each result is then added onto the chaining word it started from.
	 */
	private void transformBlock(byte block[]) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		// x is rebuilt on every call, so block can be either the shared buffer or the scratch
		// copy.
		long x[] = new long[16];
		decodeBytes(x, block, 64);
		a = ffStep(a, b, c, d, x[0], shiftRound1Step1, 0xd76aa478);
		d = ffStep(d, a, b, c, x[1], shiftRound1Step2, 0xe8c7b756);
		c = ffStep(c, d, a, b, x[2], shiftRound1Step3, 0x242070db);
		b = ffStep(b, c, d, a, x[3], shiftRound1Step4, 0xc1bdceee);
		a = ffStep(a, b, c, d, x[4], shiftRound1Step1, 0xf57c0faf);
		d = ffStep(d, a, b, c, x[5], shiftRound1Step2, 0x4787c62a);
		c = ffStep(c, d, a, b, x[6], shiftRound1Step3, 0xa8304613);
		b = ffStep(b, c, d, a, x[7], shiftRound1Step4, 0xfd469501);
		a = ffStep(a, b, c, d, x[8], shiftRound1Step1, 0x698098d8);
		d = ffStep(d, a, b, c, x[9], shiftRound1Step2, 0x8b44f7af);
		c = ffStep(c, d, a, b, x[10], shiftRound1Step3, 0xffff5bb1);
		b = ffStep(b, c, d, a, x[11], shiftRound1Step4, 0x895cd7be);
		a = ffStep(a, b, c, d, x[12], shiftRound1Step1, 0x6b901122);
		d = ffStep(d, a, b, c, x[13], shiftRound1Step2, 0xfd987193);
		c = ffStep(c, d, a, b, x[14], shiftRound1Step3, 0xa679438e);
		b = ffStep(b, c, d, a, x[15], shiftRound1Step4, 0x49b40821);
		a = ggStep(a, b, c, d, x[1], shiftRound2Step1, 0xf61e2562);
		d = ggStep(d, a, b, c, x[6], shiftRound2Step2, 0xc040b340);
		c = ggStep(c, d, a, b, x[11], shiftRound2Step3, 0x265e5a51);
		b = ggStep(b, c, d, a, x[0], shiftRound2Step4, 0xe9b6c7aa);
		a = ggStep(a, b, c, d, x[5], shiftRound2Step1, 0xd62f105d);
		d = ggStep(d, a, b, c, x[10], shiftRound2Step2, 0x02441453);
		c = ggStep(c, d, a, b, x[15], shiftRound2Step3, 0xd8a1e681);
		b = ggStep(b, c, d, a, x[4], shiftRound2Step4, 0xe7d3fbc8);
		a = ggStep(a, b, c, d, x[9], shiftRound2Step1, 0x21e1cde6);
		d = ggStep(d, a, b, c, x[14], shiftRound2Step2, 0xc33707d6);
		c = ggStep(c, d, a, b, x[3], shiftRound2Step3, 0xf4d50d87);
		b = ggStep(b, c, d, a, x[8], shiftRound2Step4, 0x455a14ed);
		a = ggStep(a, b, c, d, x[13], shiftRound2Step1, 0xa9e3e905);
		d = ggStep(d, a, b, c, x[2], shiftRound2Step2, 0xfcefa3f8);
		c = ggStep(c, d, a, b, x[7], shiftRound2Step3, 0x676f02d9);
		b = ggStep(b, c, d, a, x[12], shiftRound2Step4, 0x8d2a4c8a);
		a = hhStep(a, b, c, d, x[5], shiftRound3Step1, 0xfffa3942);
		d = hhStep(d, a, b, c, x[8], shiftRound3Step2, 0x8771f681);
		c = hhStep(c, d, a, b, x[11], shiftRound3Step3, 0x6d9d6122);
		b = hhStep(b, c, d, a, x[14], shiftRound3Step4, 0xfde5380c);
		a = hhStep(a, b, c, d, x[1], shiftRound3Step1, 0xa4beea44);
		d = hhStep(d, a, b, c, x[4], shiftRound3Step2, 0x4bdecfa9);
		c = hhStep(c, d, a, b, x[7], shiftRound3Step3, 0xf6bb4b60);
		b = hhStep(b, c, d, a, x[10], shiftRound3Step4, 0xbebfbc70);
		a = hhStep(a, b, c, d, x[13], shiftRound3Step1, 0x289b7ec6);
		d = hhStep(d, a, b, c, x[0], shiftRound3Step2, 0xeaa127fa);
		c = hhStep(c, d, a, b, x[3], shiftRound3Step3, 0xd4ef3085);
		b = hhStep(b, c, d, a, x[6], shiftRound3Step4, 0x04881d05);
		a = hhStep(a, b, c, d, x[9], shiftRound3Step1, 0xd9d4d039);
		d = hhStep(d, a, b, c, x[12], shiftRound3Step2, 0xe6db99e5);
		c = hhStep(c, d, a, b, x[15], shiftRound3Step3, 0x1fa27cf8);
		b = hhStep(b, c, d, a, x[2], shiftRound3Step4, 0xc4ac5665);
		a = iiStep(a, b, c, d, x[0], shiftRound4Step1, 0xf4292244);
		d = iiStep(d, a, b, c, x[7], shiftRound4Step2, 0x432aff97);
		c = iiStep(c, d, a, b, x[14], shiftRound4Step3, 0xab9423a7);
		b = iiStep(b, c, d, a, x[5], shiftRound4Step4, 0xfc93a039);
		a = iiStep(a, b, c, d, x[12], shiftRound4Step1, 0x655b59c3);
		d = iiStep(d, a, b, c, x[3], shiftRound4Step2, 0x8f0ccc92);
		c = iiStep(c, d, a, b, x[10], shiftRound4Step3, 0xffeff47d);
		b = iiStep(b, c, d, a, x[1], shiftRound4Step4, 0x85845dd1);
		a = iiStep(a, b, c, d, x[8], shiftRound4Step1, 0x6fa87e4f);
		d = iiStep(d, a, b, c, x[15], shiftRound4Step2, 0xfe2ce6e0);
		c = iiStep(c, d, a, b, x[6], shiftRound4Step3, 0xa3014314);
		b = iiStep(b, c, d, a, x[13], shiftRound4Step4, 0x4e0811a1);
		a = iiStep(a, b, c, d, x[4], shiftRound4Step1, 0xf7537e82);
		d = iiStep(d, a, b, c, x[11], shiftRound4Step2, 0xbd3af235);
		c = iiStep(c, d, a, b, x[2], shiftRound4Step3, 0x2ad7d2bb);
		b = iiStep(b, c, d, a, x[9], shiftRound4Step4, 0xeb86d391);
		// Adding rather than assigning chains this block onto all earlier ones.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;

	}

	/**
	 * Writes the low 32 bits of each long as four little-endian bytes, for outputLen / 4 longs;
	 * 0x11223344 becomes 0x44, 0x33, 0x22, 0x11. finish uses it for both the two-word bit count
	 * and the four-word digest.
	 */
	private void encodeLongs(byte byteOutput[], long lInput[], int outputLen) {
		int i = 0;
		for (int j = 0; j < outputLen; j += 4) {
			byteOutput[j] = (byte) (int) (lInput[i] & 255L);
			byteOutput[j + 1] = (byte) (int) (lInput[i] >>> 8 & 255L);
			byteOutput[j + 2] = (byte) (int) (lInput[i] >>> 16 & 255L);
			byteOutput[j + 3] = (byte) (int) (lInput[i] >>> 24 & 255L);
			i++;
		}

	}

	/**
	 * Reverse of encodeLongs: each four bytes become one word, first byte lowest. unsignedByte
	 * returns a long, so the byte shifted to bit 24 cannot sign-extend into a negative word.
	 */
	private void decodeBytes(long lOutput[], byte byteInput[], int inputLen) {
		int i = 0;
		for (int j = 0; j < inputLen; j += 4) {
			lOutput[i] = unsignedByte(byteInput[j])
					| unsignedByte(byteInput[j + 1]) << 8
					| unsignedByte(byteInput[j + 2]) << 16
					| unsignedByte(byteInput[j + 3]) << 24;
			i++;
		}

	}

	/**
	 * Maps a signed byte to 0..255: -1 gives 255 and -128 gives 128.
	 */
	public static long unsignedByte(byte byte0) {
		return byte0 >= 0 ? byte0 : 256 + byte0;
	}

	/**
	 * Returns two uppercase hex digits. byte0 is promoted with sign extension, so for -1 the shift
	 * gives 0x0FFFFFFF, and masking with 0xf keeps just the high nibble, 15, which yields "FF".
	 */
	public static String toHexPair(byte byte0) {
		char hexMap[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char hexPair[] = new char[2];
		hexPair[0] = hexMap[byte0 >>> 4 & 0xf];
		hexPair[1] = hexMap[byte0 & 0xf];
		return new String(hexPair);
	}

	/**
	 * Returns null for non-files or on any exception.
	 */
	public static String md5File(File file) {
		// Only regular files are hashed. This is also what makes md5Directory skip subdirectories
		// in a shallow scan.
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
			// Reads in 1024-byte chunks and feeds only the len bytes actually read.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) try { in.close(); } catch (IOException e2) { }
			return null;
		}
		// Signum 1 keeps the number positive, and %032X pads with leading zeros, so a digest that
		// starts with zero bytes still gives 32 uppercase hex characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}

	public static String sha1File(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			// Same null behaviour as md5File.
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
		// %040X pads the 20-byte result to 40 hex characters.
		return String.format("%040X", bigInt);
	}

	/**
	 * Result is lowercase hex padded to 8 digits, unlike the uppercase MD5 and SHA1 results. A
	 * directory or missing file gives null.
	 */
	public static String crc32File(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			CRC32 crc = new CRC32();
			CheckedInputStream cis = new CheckedInputStream(in, crc);
			// CheckedInputStream updates crc with every byte read, so the loop body is empty; the
			// file is read one byte per call.
			while (cis.read() != -1) {
			}
			// getValue lies in 0..2^32-1, and %08x pads it to eight digits. The finally block
			// still closes the stream after this return.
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
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when dir is not a directory and an empty map when listing fails. Keys are
	 * file.getPath() values built from dir as given, so a relative dir gives relative keys. With
	 * deeplyScan, each subdirectory's map is merged in; without it, subdirectories reach md5File,
	 * get null and are left out.
	 */
	public static Map md5Directory(File dir, boolean deeplyScan) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map hashes = new HashMap();
		File files[] = dir.listFiles();
		if (files == null) {
			return hashes;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && deeplyScan) {
				hashes.putAll(md5Directory(file, deeplyScan));
			} else {
				String md5 = md5File(file);
				if (md5 != null) {
					hashes.put(file.getPath(), md5);
				}
			}
		}
		return hashes;
	}

	/**
	 * Same walk as md5Directory, with sha1File values.
	 */
	public static Map sha1Directory(File dir, boolean deeplyScan) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map hashes = new HashMap();
		File files[] = dir.listFiles();
		if (files == null) {
			return hashes;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && deeplyScan) {
				hashes.putAll(sha1Directory(file, deeplyScan));
			} else {
				String sha1 = sha1File(file);
				if (sha1 != null) {
					hashes.put(file.getPath(), sha1);
				}
			}
		}
		return hashes;
	}

	/**
	 * Same walk as md5Directory, with crc32File values. In a shallow scan a subdirectory fails to
	 * open, prints a stack trace and is left out.
	 */
	public static Map crc32Directory(File dir, boolean deeplyScan) {
		if (!dir.isDirectory()) {
			return null;
		}
		Map hashes = new HashMap();
		File files[] = dir.listFiles();
		if (files == null) {
			return hashes;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && deeplyScan) {
				hashes.putAll(crc32Directory(file, deeplyScan));
			} else {
				String crc32 = crc32File(file);
				if (crc32 != null) {
					hashes.put(file.getPath(), crc32);
				}
			}
		}
		return hashes;
	}

}
