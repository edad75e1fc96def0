/*
 * Computes hex digests of strings, files and directory trees. hashString drives a hand-written
 * block hash: resetState loads four chaining words, updateDigest buffers bytes into 64-byte blocks
 * and hands full blocks to transformBlock, and finishDigest pads the message, appends its bit
 * length and writes the state into digestBytes. These steps share the instance fields, so they
 * must run in that order, one message at a time per instance. The static md5File, sha1File and
 * crc32File use the JDK's MessageDigest and CRC32 instead. The directory methods walk a folder and
 * map each file path to the digest returned for it.
 */
package com.lf.digestxml2;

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
	/**
	 * The first byte has only its top bit set and every other byte is zero; finishDigest feeds
	 * between 1 and 64 of these bytes, so the array has to cover 64.
	 */
	private static final byte padding[] = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	/**
	 * Resets the state first, so one instance can hash several strings in turn. getBytes uses the
	 * platform default charset, so non-ASCII text can hash differently on different machines. The
	 * result is 32 uppercase hex characters, two for each digest byte.
	 */
	public String hashString(String message) {
		resetState();
		byte messageBytes[] = message.getBytes();
		updateDigest(messageBytes, messageBytes.length);
		finishDigest();
		hexDigest = "";
		for (int i = 0; i < 16; i++)
			hexDigest = (new StringBuilder(String.valueOf(hexDigest))).append(byteToHex(digestBytes[i])).toString();

		return hexDigest;
	}

	/**
	 * The arrays are sized for four state words, a two-word bit count, one 64-byte block and 16
	 * output bytes.
	 */
	public DigestUtil() {
		digestState = new long[4];
		bitCount = new long[2];
		inputBuffer = new byte[64];
		digestBytes = new byte[16];
		resetState();
	}

	private void resetState() {
		// The count must restart at zero, or finishDigest would also encode the previous message's
		// length.
		bitCount[0] = 0L;
		bitCount[1] = 0L;
		// digestState初始值所上的高低位byte顺序与标准中的是反的
		digestState[0] = 1732584193L;
		digestState[1] = 4023233417L;
		digestState[2] = 2562383102L;
		digestState[3] = 271733878L;
	}

	/**
	 * Each bit of x chooses the matching bit of y or z. The inputs are longs, so ~ sets bits above
	 * 32; the int casts in the round steps drop them.
	 */
	private long boolF(long x, long y, long z) {
		return x & y | ~x & z;
	}

	/**
	 * Takes x where z is set and y where it is clear.
	 */
	private long boolG(long x, long y, long z) {
		return x & z | y & ~z;
	}

	private long boolH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long boolI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	private long roundStepF(long a, long b, long c, long d, long x, long s, long ac) {
		long innerPart = a + boolF(b, c, d) + x + ac;
		// The int cast cuts the sum to 32 bits, so the << and >>> pair is a true 32-bit left
		// rotation. Adding the long b can set bits above 32, which later casts drop.
		return ((int) innerPart << (int) s | (int) innerPart >>> (int) (32L - s)) + b;
	}

	/**
	 * Same as roundStepF but mixes with boolG; roundStepH and roundStepI differ only in their
	 * boolean function.
	 */
	private long roundStepG(long a, long b, long c, long d, long x, long s, long ac) {
		long innerPart = a + boolG(b, c, d) + x + ac;
		return ((int) innerPart << (int) s | (int) innerPart >>> (int) (32L - s)) + b;
	}

	private long roundStepH(long a, long b, long c, long d, long x, long s, long ac) {
		long innerPart = a + boolH(b, c, d) + x + ac;
		return ((int) innerPart << (int) s | (int) innerPart >>> (int) (32L - s)) + b;
	}

	private long roundStepI(long a, long b, long c, long d, long x, long s, long ac) {
		long innerPart = a + boolI(b, c, d) + x + ac;
		return ((int) innerPart << (int) s | (int) innerPart >>> (int) (32L - s)) + b;
	}

	/**
	 * Appends blockLength bytes to the running message in three steps: it completes any partial
	 * block in inputBuffer, transforms whole 64-byte blocks straight from the source, and keeps
	 * the tail. Example: with 10 bytes buffered and 100 new, partLen is 54, so 54 bytes fill and
	 * transform the buffer. The loop stops because 54+63 is not below 100, and the remaining 46
	 * bytes go into inputBuffer from offset 0.
	 */
	private void updateDigest(byte messageBlock[], int blockLength) {
		byte workingBlock[] = new byte[64];
		// Bytes already buffered equal the bit count divided by 8, modulo 64.
		int offset = (int) (bitCount[0] >>> 3) & 63;
		// Adds the length in bits. If the sum wraps below the amount added, one is carried into
		// the high word.
		if ((bitCount[0] += blockLength << 3) < blockLength << 3)
			bitCount[1]++;
		// Adds the bits that blockLength << 3 shifts out of the int, which are the top three bits
		// of blockLength.
		bitCount[1] += blockLength >>> 29;
		int partLen = 64 - offset;
		int i;
		if (blockLength >= partLen) {
			copyBytes(inputBuffer, messageBlock, offset, 0, partLen);
			transformBlock(inputBuffer);
			for (i = partLen; i + 63 < blockLength; i += 64) {
				copyBytes(workingBlock, messageBlock, 0, i, 64);
				transformBlock(workingBlock);
			}

			// The tail now starts at the beginning of inputBuffer.
			offset = 0;
		} else {
			i = 0;
		}
		copyBytes(inputBuffer, messageBlock, offset, i, blockLength - i);
	}

	/**
	 * Must follow every updateDigest call for the message. It changes bitCount and the state, so
	 * hashString resets them before the next message.
	 */
	private void finishDigest() {
		byte bits[] = new byte[8];
		// The length is captured before padding because the padding updates raise bitCount.
		longsToBytes(bits, bitCount, 8);
		int index = (int) (bitCount[0] >>> 3) & 63;
		// Pads to 56 bytes modulo 64 so the 8 length bytes end a block. Index 3 gives 53 padding
		// bytes (3+53+8=64), and index 60 gives 60 (60+60+8=128). padLen runs from 1 at index 55
		// to 64 at index 56.
		int padLen = index >= 56 ? 120 - index : 56 - index;
		updateDigest(padding, padLen);
		updateDigest(bits, 8);
		// Writes only the low 32 bits of each state word, as four bytes with the least significant
		// byte first.
		longsToBytes(digestBytes, digestState, 16);
	}

	private void copyBytes(byte blockDest[], byte blockSource[], int dest_offset, int source_offset, int blocksize) {
		for (int i = 0; i < blocksize; i++)
			blockDest[dest_offset + i] = blockSource[source_offset + i];
	}

	/**
	 * Mixes one 64-byte block into digestState. The block is read as sixteen 32-bit little-endian
	 * words, each step rotates the roles of a, b, c and d, and the results are added back onto the
	 * saved state.
	 */
	private void transformBlock(byte block[]) {
		long tmp_a = digestState[0];
		long tmp_b = digestState[1];
		long tmp_c = digestState[2];
		long tmp_d = digestState[3];
		long block_long[] = new long[16];
		bytesToLongs(block_long, block, 64);

		// 四轮变换，每轮16步
		tmp_a = roundStepF(tmp_a, tmp_b, tmp_c, tmp_d, block_long[0], round1Shift0, 3614090360L);
		tmp_d = roundStepF(tmp_d, tmp_a, tmp_b, tmp_c, block_long[1], round1Shift1, 3905402710L);
		tmp_c = roundStepF(tmp_c, tmp_d, tmp_a, tmp_b, block_long[2], round1Shift2, 606105819L);
		tmp_b = roundStepF(tmp_b, tmp_c, tmp_d, tmp_a, block_long[3], round1Shift3, 3250441966L);
		
		tmp_a = roundStepF(tmp_a, tmp_b, tmp_c, tmp_d, block_long[4], round1Shift0, 4118548399L);
		tmp_d = roundStepF(tmp_d, tmp_a, tmp_b, tmp_c, block_long[5], round1Shift1, 1200080426L);
		tmp_c = roundStepF(tmp_c, tmp_d, tmp_a, tmp_b, block_long[6], round1Shift2, 2821735955L);
		tmp_b = roundStepF(tmp_b, tmp_c, tmp_d, tmp_a, block_long[7], round1Shift3, 4249261313L);
		
		tmp_a = roundStepF(tmp_a, tmp_b, tmp_c, tmp_d, block_long[8], round1Shift0, 1770035416L);
		tmp_d = roundStepF(tmp_d, tmp_a, tmp_b, tmp_c, block_long[9], round1Shift1, 2336552879L);
		tmp_c = roundStepF(tmp_c, tmp_d, tmp_a, tmp_b, block_long[10], round1Shift2, 4294925233L);
		tmp_b = roundStepF(tmp_b, tmp_c, tmp_d, tmp_a, block_long[11], round1Shift3, 2304563134L);
		
		tmp_a = roundStepF(tmp_a, tmp_b, tmp_c, tmp_d, block_long[12], round1Shift0, 1804603682L);
		tmp_d = roundStepF(tmp_d, tmp_a, tmp_b, tmp_c, block_long[13], round1Shift1, 4254626195L);
		tmp_c = roundStepF(tmp_c, tmp_d, tmp_a, tmp_b, block_long[14], round1Shift2, 2792965006L);
		tmp_b = roundStepF(tmp_b, tmp_c, tmp_d, tmp_a, block_long[15], round1Shift3, 1236535329L);

		// Round two uses boolG and takes the words in the order 1, 6, 11, 0 and so on, stepping by
		// five modulo 16.
		tmp_a = roundStepG(tmp_a, tmp_b, tmp_c, tmp_d, block_long[1], round2Shift0, 4129170786L);
		tmp_d = roundStepG(tmp_d, tmp_a, tmp_b, tmp_c, block_long[6], round2Shift1, 3225465664L);
		tmp_c = roundStepG(tmp_c, tmp_d, tmp_a, tmp_b, block_long[11], round2Shift2, 643717713L);
		tmp_b = roundStepG(tmp_b, tmp_c, tmp_d, tmp_a, block_long[0], round2Shift3, 3921069994L);
		
		tmp_a = roundStepG(tmp_a, tmp_b, tmp_c, tmp_d, block_long[5], round2Shift0, 3593408605L);
		tmp_d = roundStepG(tmp_d, tmp_a, tmp_b, tmp_c, block_long[10], round2Shift1, 38016083L);
		tmp_c = roundStepG(tmp_c, tmp_d, tmp_a, tmp_b, block_long[15], round2Shift2, 3634488961L);
		tmp_b = roundStepG(tmp_b, tmp_c, tmp_d, tmp_a, block_long[4], round2Shift3, 3889429448L);
		
		tmp_a = roundStepG(tmp_a, tmp_b, tmp_c, tmp_d, block_long[9], round2Shift0, 568446438L);
		tmp_d = roundStepG(tmp_d, tmp_a, tmp_b, tmp_c, block_long[14], round2Shift1, 3275163606L);
		tmp_c = roundStepG(tmp_c, tmp_d, tmp_a, tmp_b, block_long[3], round2Shift2, 4107603335L);
		tmp_b = roundStepG(tmp_b, tmp_c, tmp_d, tmp_a, block_long[8], round2Shift3, 1163531501L);
		
		tmp_a = roundStepG(tmp_a, tmp_b, tmp_c, tmp_d, block_long[13], round2Shift0, 2850285829L);
		tmp_d = roundStepG(tmp_d, tmp_a, tmp_b, tmp_c, block_long[2], round2Shift1, 4243563512L);
		tmp_c = roundStepG(tmp_c, tmp_d, tmp_a, tmp_b, block_long[7], round2Shift2, 1735328473L);
		tmp_b = roundStepG(tmp_b, tmp_c, tmp_d, tmp_a, block_long[12], round2Shift3, 2368359562L);

		// Round three uses boolH and starts at word 5, stepping by three modulo 16.
		tmp_a = roundStepH(tmp_a, tmp_b, tmp_c, tmp_d, block_long[5], round3Shift0, 4294588738L);
		tmp_d = roundStepH(tmp_d, tmp_a, tmp_b, tmp_c, block_long[8], round3Shift1, 2272392833L);
		tmp_c = roundStepH(tmp_c, tmp_d, tmp_a, tmp_b, block_long[11], round3Shift2, 1839030562L);
		tmp_b = roundStepH(tmp_b, tmp_c, tmp_d, tmp_a, block_long[14], round3Shift3, 4259657740L);

		tmp_a = roundStepH(tmp_a, tmp_b, tmp_c, tmp_d, block_long[1], round3Shift0, 2763975236L);
		tmp_d = roundStepH(tmp_d, tmp_a, tmp_b, tmp_c, block_long[4], round3Shift1, 1272893353L);
		tmp_c = roundStepH(tmp_c, tmp_d, tmp_a, tmp_b, block_long[7], round3Shift2, 4139469664L);
		tmp_b = roundStepH(tmp_b, tmp_c, tmp_d, tmp_a, block_long[10], round3Shift3, 3200236656L);

		tmp_a = roundStepH(tmp_a, tmp_b, tmp_c, tmp_d, block_long[13], round3Shift0, 681279174L);
		tmp_d = roundStepH(tmp_d, tmp_a, tmp_b, tmp_c, block_long[0], round3Shift1, 3936430074L);
		tmp_c = roundStepH(tmp_c, tmp_d, tmp_a, tmp_b, block_long[3], round3Shift2, 3572445317L);
		tmp_b = roundStepH(tmp_b, tmp_c, tmp_d, tmp_a, block_long[6], round3Shift3, 76029189L);

		tmp_a = roundStepH(tmp_a, tmp_b, tmp_c, tmp_d, block_long[9], round3Shift0, 3654602809L);
		tmp_d = roundStepH(tmp_d, tmp_a, tmp_b, tmp_c, block_long[12], round3Shift1, 3873151461L);
		tmp_c = roundStepH(tmp_c, tmp_d, tmp_a, tmp_b, block_long[15], round3Shift2, 530742520L);
		tmp_b = roundStepH(tmp_b, tmp_c, tmp_d, tmp_a, block_long[2], round3Shift3, 3299628645L);

		// Round four uses boolI and starts at word 0, stepping by seven modulo 16.
		tmp_a = roundStepI(tmp_a, tmp_b, tmp_c, tmp_d, block_long[0], round4Shift0, 4096336452L);
		tmp_d = roundStepI(tmp_d, tmp_a, tmp_b, tmp_c, block_long[7], round4Shift1, 1126891415L);
		tmp_c = roundStepI(tmp_c, tmp_d, tmp_a, tmp_b, block_long[14], round4Shift2, 2878612391L);
		tmp_b = roundStepI(tmp_b, tmp_c, tmp_d, tmp_a, block_long[5], round4Shift3, 4237533241L);

		tmp_a = roundStepI(tmp_a, tmp_b, tmp_c, tmp_d, block_long[12], round4Shift0, 1700485571L);
		tmp_d = roundStepI(tmp_d, tmp_a, tmp_b, tmp_c, block_long[3], round4Shift1, 2399980690L);
		tmp_c = roundStepI(tmp_c, tmp_d, tmp_a, tmp_b, block_long[10], round4Shift2, 4293915773L);
		tmp_b = roundStepI(tmp_b, tmp_c, tmp_d, tmp_a, block_long[1], round4Shift3, 2240044497L);

		tmp_a = roundStepI(tmp_a, tmp_b, tmp_c, tmp_d, block_long[8], round4Shift0, 1873313359L);
		tmp_d = roundStepI(tmp_d, tmp_a, tmp_b, tmp_c, block_long[15], round4Shift1, 4264355552L);
		tmp_c = roundStepI(tmp_c, tmp_d, tmp_a, tmp_b, block_long[6], round4Shift2, 2734768916L);
		tmp_b = roundStepI(tmp_b, tmp_c, tmp_d, tmp_a, block_long[13], round4Shift3, 1309151649L);

		tmp_a = roundStepI(tmp_a, tmp_b, tmp_c, tmp_d, block_long[4], round4Shift0, 4149444226L);
		tmp_d = roundStepI(tmp_d, tmp_a, tmp_b, tmp_c, block_long[11], round4Shift1, 3174756917L);
		tmp_c = roundStepI(tmp_c, tmp_d, tmp_a, tmp_b, block_long[2], round4Shift2, 718787259L);
		tmp_b = roundStepI(tmp_b, tmp_c, tmp_d, tmp_a, block_long[9], round4Shift3, 3951481745L);

		// These additions are not masked, so the words can grow past 32 bits; the int casts in
		// later steps and longsToBytes read only the low 32.
		digestState[0] += tmp_a;
		digestState[1] += tmp_b;
		digestState[2] += tmp_c;
		digestState[3] += tmp_d;
	}

	/**
	 * Writes longsize bytes, four for each source long, least significant byte first, and ignores
	 * bits above 32. Example: 0x01020304 becomes 04 03 02 01.
	 */
	private void longsToBytes(byte destBytes[], long sourceLongs[], int longsize) {
		int j = 0;

		for (int i = 0; i < longsize; i += 4) {
			destBytes[i] = (byte) (sourceLongs[j] & 255L);
			destBytes[i + 1] = (byte) (sourceLongs[j] >>> 8 & 255L);
			destBytes[i + 2] = (byte) (sourceLongs[j] >>> 16 & 255L);
			destBytes[i + 3] = (byte) (sourceLongs[j] >>> 24 & 255L);
			j++;
		}
	}

	/**
	 * The inverse packing: each group of four bytes becomes one unsigned 32-bit value with the
	 * first byte lowest. It reads bytesize bytes, so bytesize must be a multiple of 4 that fits
	 * the array.
	 */
	private void bytesToLongs(long destLongs[], byte sourceBytes[], int bytesize) {
		int j = 0;

		for (int i = 0; i < bytesize; i += 4) {
			destLongs[j] = toUnsigned(sourceBytes[i]) | toUnsigned(sourceBytes[i + 1]) << 8 | toUnsigned(sourceBytes[i + 2]) << 16
					| toUnsigned(sourceBytes[i + 3]) << 24;
			j++;
		}

	}

	/**
	 * -1 becomes 255 and -128 becomes 128, so OR-ing the shifted parts in bytesToLongs never
	 * spreads sign bits.
	 */
	public static long toUnsigned(byte byteValue) {
		return byteValue >= 0 ? byteValue : (long) (byteValue & 255);
	}

	/**
	 * bByte is sign-extended to an int before >>> 4, but masking with 15 keeps only the high
	 * nibble. For -1, both lookups use index 15, giving "FF".
	 */
	public static String byteToHex(byte bByte) {
		char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char ret[] = new char[2];
		ret[0] = digits[bByte >>> 4 & 15];
		ret[1] = digits[bByte & 15];
		return new String(ret);
	}

	/**
	 * Returns null for anything that is not a regular file, and for any failure while reading,
	 * after printing the stack trace. The stream is read in 1024-byte chunks.
	 */
	public static String md5File(File file) {
		if (!file.isFile())
			return null;
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1)
				digest.update(buffer, 0, len);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		// Signum 1 makes the bytes a non-negative number, and %032X restores the leading zeros
		// that BigInteger drops, so the result is always 32 uppercase digits.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}

	/**
	 * Follows the same flow as md5File and returns 40 uppercase hex digits.
	 */
	public static String sha1File(File file) {
		if (!file.isFile())
			return null;
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1)
				digest.update(buffer, 0, len);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(in);
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%040X", bigInt);
	}

	/**
	 * Has no isFile check: a missing path or a directory makes FileInputStream throw
	 * FileNotFoundException, which is printed, and the method returns null. Reading one byte at a
	 * time through CheckedInputStream passes every byte to crc32.
	 */
	public static String crc32File(File file) {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			CRC32 crc32 = new CRC32();
			CheckedInputStream checkedinputstream = new CheckedInputStream(inputStream, crc32);
			while (checkedinputstream.read() != -1)
				;
			checkedinputstream.close();
			// Lowercase hex padded to 8 digits, unlike the uppercase output of md5File and
			// sha1File.
			return String.format("%08x", crc32.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
		}
		return null;
	}

	/**
	 * Accepts null because the stream may not be open yet when an exception occurs.
	 */
	private static void closeQuietly(FileInputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when dir is not a directory, and an empty map if listing fails. Keys are
	 * file.getPath() and values are hex digests; files whose digest is null are left out. With
	 * checkSubdir false, subdirectories go to md5File, which returns null for them, so they are
	 * skipped.
	 */
	public static Map md5Directory(File dir, boolean checkSubdir) {
		if (!dir.isDirectory())
			return null;
		Map map = new HashMap();
		File files[] = dir.listFiles();
		if (files == null)
			return map;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// The recursive call cannot return null here, because file is a directory.
			if (file.isDirectory() && checkSubdir)
				map.putAll(md5Directory(file, checkSubdir));
			else
				// else执行的是文件
			{
				String md5 = md5File(file);
				if (md5 != null)
					map.put(file.getPath(), md5);
			}
		}

		return map;
	}

	/**
	 * Walks the tree the same way as md5Directory, using sha1File.
	 */
	public static Map sha1Directory(File dir, boolean checkSubdir) {
		if (!dir.isDirectory())
			return null;
		Map map = new HashMap();
		File files[] = dir.listFiles();
		if (files == null)
			return map;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && checkSubdir)
				map.putAll(sha1Directory(file, checkSubdir));
			else
			// else执行的是文件
			{
				String sha1 = sha1File(file);
				if (sha1 != null)
					map.put(file.getPath(), sha1);
			}
		}

		return map;
	}

	/**
	 * Walks the tree the same way as md5Directory. With checkSubdir false, each subdirectory makes
	 * crc32File print a stack trace and return null.
	 */
	public static Map crc32Directory(File dir, boolean checkSubdir) {
		if (!dir.isDirectory())
			return null;
		Map map = new HashMap();
		File files[] = dir.listFiles();
		if (files == null)
			return map;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && checkSubdir)
				map.putAll(crc32Directory(file, checkSubdir));
			else
			// else执行的是文件
			{
				String crc32 = crc32File(file);
				if (crc32 != null)
					map.put(file.getPath(), crc32);
			}
		}

		return map;
	}

	/**
	 * Holds the four chaining words; only the low 32 bits of each word count.
	 */
	private long digestState[];

	/**
	 * Message length in bits, low word first. updateDigest reads it for the buffer offset, and
	 * finishDigest writes it into the final block.
	 */
	private long bitCount[];

	/**
	 * Holds the bytes of an unfinished 64-byte block between updateDigest calls.
	 */
	private byte inputBuffer[];

	/**
	 * Filled by finishDigest and read by hashString.
	 */
	private byte digestBytes[];

	private String hexDigest;

	/**
	 * Left-rotation amounts; each round applies its four values in turn to steps 0 to 3 modulo 4.
	 */
	private static final int round1Shift0 = 7;

	private static final int round1Shift1 = 12;

	private static final int round1Shift2 = 17;

	private static final int round1Shift3 = 22;

	private static final int round2Shift0 = 5;

	private static final int round2Shift1 = 9;

	private static final int round2Shift2 = 14;

	private static final int round2Shift3 = 20;

	private static final int round3Shift0 = 4;

	private static final int round3Shift1 = 11;

	private static final int round3Shift2 = 16;

	private static final int round3Shift3 = 23;

	private static final int round4Shift0 = 6;

	private static final int round4Shift1 = 10;

	private static final int round4Shift2 = 15;

	private static final int round4Shift3 = 21;
}
