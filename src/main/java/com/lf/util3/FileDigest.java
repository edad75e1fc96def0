/*
 * Computes MD5 hex strings for text with a hand-written block hasher, and MD5, SHA-1 or CRC32 hex
 * strings for single files and for whole directory trees. For text, hashString resets the instance
 * state, feeds the bytes through update, and lets finish pad the message and write the digest.
 * update collects bytes in a 64-byte buffer and hands each full block to processBlock, which mixes
 * it into four 32-bit state words. The static file and directory helpers share no state with that
 * hasher; they use MessageDigest and CRC32 instead, and the directory helpers call the file
 * helpers for each entry.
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

/**
 * MD5 of strings, and MD5 / SHA1 / CRC32 values of files and directories.
 */
public class FileDigest {

	/**
	 * Four 32-bit chaining words kept in longs; only bits 0-31 of each reach the digest, so higher
	 * bits may hold carries or sign extension without effect.
	 */
	private long state[];
	/**
	 * Total message length in bits, split as low and high halves of one 64-bit count; update
	 * carries into index 1 when index 0 wraps.
	 */
	private long bitCount[];
	/**
	 * Holds the bytes of a block not yet full between update calls; bitCount tells how many of
	 * them are in use.
	 */
	private byte buffer[];
	/**
	 * Padding source for finish, which takes its first 1 to 64 bytes.
	 */
	private static final byte PADDING[];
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
	 * Holds the result of the latest hashString call; each call overwrites it.
	 */
	private String hexStr;
	/**
	 * Sixteen digest bytes written by finish in little-endian word order.
	 */
	private byte digest[];

	/**
	 * All working state lives in instance fields, so one call must end before another starts on
	 * the same object; reset at the start lets one instance be reused.
	 */
	public String hashString(String s) {
		reset();
		// Uses the platform default charset, so the same text can give different hashes on
		// machines with different defaults.
		byte bytes[] = s.getBytes();
		update(bytes, bytes.length);
		finish();
		hexStr = "";
		// Each byte becomes two uppercase hex digits, giving 32 characters in all.
		for (int i = 0; i < 16; i++)
			hexStr = hexStr + toHex(digest[i]);

		return hexStr;
	}

	public FileDigest() {
		state = new long[4];
		bitCount = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
		reset();
	}

	/**
	 * Clears the bit count and loads the fixed starting words; the buffer is not cleared, because
	 * the count alone decides which of its bytes are live.
	 */
	private void reset() {
		bitCount[0] = bitCount[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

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
	 * Rotates only the low 32 bits: the int casts drop the upper bits, and the shifts by s and
	 * 32-s fold them back together. The low 32 bits of +, &, |, ^ and ~ depend only on the low 32
	 * bits of their inputs, so the correct output survives in a long.
	 */
	private long stepF(long a, long b, long c, long d, long x, long s,
			long ac) {
		a += auxF(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	private long stepG(long a, long b, long c, long d, long x, long s,
			long ac) {
		a += auxG(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	private long stepH(long a, long b, long c, long d, long x, long s,
			long ac) {
		a += auxH(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	private long stepI(long a, long b, long c, long d, long x, long s,
			long ac) {
		a += auxI(b, c, d) + x + ac;
		a = (int) a << (int) s | (int) a >>> (int) (32L - s);
		a += b;
		return a;
	}

	private void update(byte input[], int inputLen) {
		byte block[] = new byte[64];
		// Bytes already buffered, taken from the bit count modulo 64; for example, 80 bits give 10
		// bytes.
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// If the new low count is smaller than the amount just added, the addition wrapped, so the
		// high half takes a carry.
		if ((bitCount[0] += inputLen << 3) < (long) (inputLen << 3))
			bitCount[1]++;
		// Adds the part of inputLen times 8 that does not fit in the low half.
		bitCount[1] += inputLen >>> 29;
		int partLen = 64 - index;
		int i = 0;
		// Example: with 60 bytes buffered and 10 new ones, partLen is 4. Four bytes complete and
		// process the buffer, the loop runs no times because 4+63 is not below 10, and the other 6
		// bytes go to buffer[0..5].
		if (inputLen >= partLen) {
			copyBytes(buffer, input, index, 0, partLen);
			processBlock(buffer);
			// Processes each further full 64-byte run straight from the input through a scratch
			// block.
			for (i = partLen; i + 63 < inputLen; i += 64) {
				copyBytes(block, input, 0, i, 64);
				processBlock(block);
			}

			index = 0;
		}
		// Saves the tail; when nothing was processed, i is 0 and the whole input is appended at
		// index.
		copyBytes(buffer, input, index, i, inputLen - i);
	}

	private void finish() {
		byte bits[] = new byte[8];
		// The length is captured before padding because the two update calls below also raise
		// bitCount.
		longsToBytes(bits, bitCount, 8);
		int index = (int) (bitCount[0] >>> 3) & 0x3f;
		// Pads to 56 mod 64 so the 8 length bytes end a block. Index 10 needs 46 bytes; index 60
		// needs 60 bytes to reach 120, which is 56 in the next block.
		int padLen = index >= 56 ? 120 - index : 56 - index;
		update(PADDING, padLen);
		update(bits, 8);
		longsToBytes(digest, state, 16);
	}

	private void copyBytes(byte output[], byte input[], int outPos, int inPos, int len) {
		for (int i = 0; i < len; i++)
			output[outPos + i] = input[inPos + i];

	}

	/**
	 * Reads the block as sixteen little-endian words and runs four rounds of sixteen steps. Each
	 * round has its own mixing function, shift set, and order of words. The working words are
	 * added back into state, so every block builds on the ones before it.
	 */
	private void processBlock(byte block[]) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		bytesToLongs(x, block, 64);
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
		d = stepG(d, a, b, c, x[10], ROUND2_SHIFT_1, 0x2441453L);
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
		b = stepH(b, c, d, a, x[6], ROUND3_SHIFT_3, 0x4881d05L);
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
	 * Writes the low four bytes of each long, least significant first; len counts output bytes, so
	 * len 8 reads two longs.
	 */
	private void longsToBytes(byte output[], long input[], int len) {
		int j = 0;
		for (int k = 0; k < len; k += 4) {
			output[k] = (byte) (int) (input[j] & 255L);
			output[k + 1] = (byte) (int) (input[j] >>> 8 & 255L);
			output[k + 2] = (byte) (int) (input[j] >>> 16 & 255L);
			output[k + 3] = (byte) (int) (input[j] >>> 24 & 255L);
			j++;
		}

	}

	/**
	 * Builds each word from four bytes, least significant first; unsignedByte keeps negative bytes
	 * from smearing ones into the high bits.
	 */
	private void bytesToLongs(long output[], byte input[], int len) {
		int j = 0;
		for (int k = 0; k < len; k += 4) {
			output[j] = unsignedByte(input[k]) | unsignedByte(input[k + 1]) << 8
					| unsignedByte(input[k + 2]) << 16
					| unsignedByte(input[k + 3]) << 24;
			j++;
		}

	}

	public static long unsignedByte(byte b) {
		// Example: byte -1 gives 255 instead of -1.
		return b >= 0 ? (long) b : (long) (b & 0xff);
	}

	public static String toHex(byte b) {
		char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F'};
		char chars[] = new char[2];
		// b is sign-extended to int, and the mask keeps the high nibble correct: -1 becomes
		// 0xFFFFFFFF, >>>4 then &0xf gives 15, so the output is "FF".
		chars[0] = hexDigits[b >>> 4 & 0xf];
		chars[1] = hexDigits[b & 0xf];
		return new String(chars);
	} 

	/**MD5 计算文件的MD5值*/
	public static String md5File(File file){
		// Directories and missing paths give null without any attempt to read.
		if(!file.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Streams the file in 1024-byte chunks, so its size does not affect memory use.
			while ((len = in.read(buffer, 0, 1024)) != -1){
				digest.update(buffer, 0, len);
			}
			in.close();
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(in != null){
				try{ in.close(); }catch (IOException e){ }
			}
		}
		// Signum 1 reads the digest as a positive number; %032X then pads with leading zeros to 32
		// uppercase digits.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032X", bigInt);
	}

	/**SHA 计算文件的SHA1值*/
	public static String sha1File(File file){
		if(!file.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try{
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1){
				digest.update(buffer, 0, len);
			}
			in.close();
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(in != null){
				try{ in.close(); }catch (IOException e){ }
			}
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// A SHA-1 digest is 20 bytes, so padding goes to 40 hex digits.
		return String.format("%040X", bigInt);
	}

	/**CRC32 计算文件的CRC32值*/
	public static String crc32File(File file)
	{
		// No isFile check here: a path that cannot be opened or read prints a stack trace and ends
		// in the null below.
		FileInputStream fileinputstream = null;
		try{
			fileinputstream = new FileInputStream(file);
			CRC32 crc32 = new CRC32();
			CheckedInputStream checkedinputstream = new CheckedInputStream(fileinputstream, crc32);
			// Reads one byte at a time; the CheckedInputStream feeds each byte into crc32, so the
			// loop body stays empty.
			while (checkedinputstream.read() != -1){
			}
			// Lowercase and padded to 8 digits, unlike the uppercase MD5/SHA1 results.
			return String.format("%08x", crc32.getValue());
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			if(fileinputstream != null){
				try{ fileinputstream.close(); }catch (IOException e){ }
			}
		}
		return null;
	}

	/**MD5 计算目录中文件的MD5值, 结果返回Map<路径,MD5>*/
	public static Map md5Directory(File dir, boolean recursive){
		// recursive turns on recursion. When recursive is false, subdirectories reach md5File, which returns null
		// for them, so they are left out. Keys are full paths in one flat map.
		if(!dir.isDirectory()){
			// A path that is not a directory gives null, and an unreadable listing gives an empty
			// map.
			return null;
		}
		Map result = new HashMap();
		File[] files = dir.listFiles();
		if(files == null){
			return result;
		}
		File file;
		String s;
		for(int i=0; i< files.length; i++){
			file = files[i];
			if(file.isDirectory() && recursive){
				// The recursive call cannot return null here, because file was just checked as a
				// directory.
				result.putAll(md5Directory(file, recursive));
			}
			else{
				s = md5File(file);
				// Entries whose hash failed are left out of the map rather than stored as null.
				if(s != null)
					result.put(file.getPath(), s);
			}
		}
		return result;
	}

	/**SHA 计算目录中文件的SHA1值, 结果返回Map<路径,SHA>*/
	public static Map sha1Directory(File dir, boolean recursive){
		if(!dir.isDirectory()){
			// Mirrors md5Directory with sha1File and sha1Directory in place of the MD5 calls.
			return null;
		}
		Map result = new HashMap();
		File[] files = dir.listFiles();
		if(files == null){
			return result;
		}
		File file;
		String s;
		for(int i=0; i< files.length; i++){
			file = files[i];
			if(file.isDirectory() && recursive){
				result.putAll(sha1Directory(file, recursive));
			}
			else{
				s = sha1File(file);
				if(s != null) result.put(file.getPath(), s);
			}
		}
		return result;
	}

	/**CRC32 计算目录中文件的CRC32值, 结果返回Map<路径,CRC32>*/
	public static Map crc32Directory(File dir, boolean recursive){
		// Same pattern again, but crc32File has no isFile check, so a subdirectory is left out
		// only when reading it fails and null comes back.
		if(!dir.isDirectory()){
			return null;
		}
		Map result = new HashMap();
		File[] files = dir.listFiles();
		if(files == null){
			return result;
		}
		File file;
		String s;
		for(int i=0; i< files.length; i++){
			file = files[i];
			if(file.isDirectory() && recursive){
				result.putAll(crc32Directory(file, recursive));
			}
			else{
				s = crc32File(file);
				if(s != null) result.put(file.getPath(), s);
			}
		}
		return result;
	}

	static {
		// MD5 padding block: 0x80 followed by zeros, 64 bytes
		byte padding[] = {
			-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0
		};
		// finish asks for between 1 and 64 bytes: index 55 needs 1 and index 56 needs 64. The
		// table's 64 bytes cover both ends.
		PADDING = padding;
	}
}
