/*
 * Computes hex digests of strings and files. The instance side keeps four chaining words, a
 * two-word bit count and a 64-byte partial-block buffer. digestString resets them, update feeds
 * bytes and compresses each full block through transformBlock, and finish pads, appends the bit
 * length and writes the state out as 16 bytes. The static methods instead hash files with
 * MessageDigest or CRC32 and return uppercase hex (MD5, SHA-1) or lowercase hex (CRC32), or null
 * on failure; the directory methods map file paths to those strings, optionally recursing. Calls
 * on one instance share its fields, so they must not overlap.
 */
package com.lf.util13;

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

public class FileHasher {

	/**
	 * Rotation amounts for the first round, taken in turn by its repeating four-step pattern; the
	 * 2x, 3x and 4x groups serve rounds two to four the same way.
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
	 * A single 0x80 byte (-128 as a signed byte) followed by zeros, 64 bytes in all; finish reads
	 * between 1 and 64 of them, so reads stay inside the array.
	 */
	private static final byte[] PADDING = new byte[]{
			-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0};

	/**
	 * Only the low 32 bits of each word matter: sums can carry above bit 31, but the step methods
	 * cast to int and encodeLongs keeps only the low four bytes.
	 */
	private long[] state = new long[4];
	/**
	 * Total message length in bits, low word first; update adds to it and finish encodes it into
	 * the trailer.
	 */
	private long[] count = new long[2];
	/**
	 * Holds the bytes of the current incomplete block between update calls; how many are filled is
	 * derived from count, not stored.
	 */
	private byte[] buffer = new byte[64];
	private String hexDigest;
	/**
	 * Final result: the four state words as 16 little-endian bytes, filled by finish.
	 */
	private byte[] digest = new byte[16];

	public String digestString(String s) {
		// Resetting first lets one instance hash many strings; buffer is not cleared, but update
		// overwrites its bytes from offset 0 before any block built from it is compressed.
		reset();
		// getBytes uses the platform default charset, so the same string can hash differently
		// where defaults differ.
		update(s.getBytes(), s.getBytes().length);
		finish();
		hexDigest = "";
		// Each digest byte becomes two uppercase hex digits, giving 32 characters.
		for (int i = 0; i < 16; i++)
			hexDigest += toHex(digest[i]);
		return hexDigest;
	}

	public FileHasher() {
		reset();
	}

	private void reset() {
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	/**
	 * Per bit, funcF takes y where x is 1 and z where x is 0; funcG takes x where z is 1 and y
	 * where z is 0; funcH is the parity of the three; funcI is y XOR (x OR NOT z). Bits above 31
	 * are junk and are dropped by the later int casts.
	 */
	private long funcF(long x, long y, long z) {
		return x & y | ~x & z;
	}

	private long funcG(long x, long y, long z) {
		return x & z | y & ~z;
	}

	private long funcH(long x, long y, long z) {
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	private long stepF(long a, long b, long c, long d, long x, long s,
			long ac) {
		long temp = a + (funcF(b, c, d) + x + ac);
		// The int casts make this a 32-bit left rotation by s. The shift amounts used are 4..23,
		// so 32 - s stays in range. b is added after the rotation.
		return ((int) temp << (int) s | (int) temp >>> (int) (32L - s)) + b; 
	}

	/**
	 * stepG, stepH and stepI repeat stepF's add, 32-bit rotate and add-b sequence, differing only
	 * in the function that mixes b, c and d.
	 */
	private long stepG(long a, long b, long c, long d, long x, long s,
			long ac) {
		long temp = a + (funcG(b, c, d) + x + ac);
		return ((int) temp << (int) s | (int) temp >>> (int) (32L - s)) + b; 
	}

	private long stepH(long a, long b, long c, long d, long x, long s,
			long ac) {
		long temp = a + (funcH(b, c, d) + x + ac);
		return ((int) temp << (int) s | (int) temp >>> (int) (32L - s)) + b; 
	}

	private long stepI(long a, long b, long c, long d, long x, long s,
			long ac) {
		long temp = a + (funcI(b, c, d) + x + ac);
		return ((int) temp << (int) s | (int) temp >>> (int) (32L - s)) + b; 
	}

	/**
	 * Appends inputLen bytes to the running message: it first tops up the buffered partial block,
	 * then compresses every whole 64-byte block taken straight from input, and keeps the leftover
	 * tail in buffer for the next call or for finish.
	 */
	private void update(byte[] input, int inputLen) {
		byte block[] = new byte[64];
		// index is the number of bytes already buffered, that is, the byte count modulo 64.
		int index = (int) (count[0] >>> 3) & 0x3f;
		// Adds the length in bits to the low word; the comparison and the next line route any
		// carry, and the top three bits of inputLen that the shift by 3 pushes out, into the high
		// word.
		if ((count[0] += inputLen << 3) < (long) (inputLen << 3))
			count[1]++;
		count[1] += inputLen >>> 29;
		// partLen bytes complete the buffered block. Example: with index=10 and inputLen=100, partLen=54. The first 54
		// bytes finish one block, the loop does not run (54+63 >= 100), and the last 46 bytes are
		// buffered at offset 0.
		int partLen = 64 - index;
		int i;
		if (inputLen >= partLen) {
			// Completes the buffered block and compresses it; the loop then copies further full
			// blocks from input into block without going through buffer.
			copyBytes(buffer, input, index, 0, partLen);
			transformBlock(buffer);
			for (i = partLen; i + 63 < inputLen; i += 64) {
				copyBytes(block, input, 0, i, 64);
				transformBlock(block);
			}
			// Every buffered byte has been consumed, so the tail goes to the start of buffer.
			index = 0;
		} else {
			i = 0;
		}
		// When inputLen < partLen, this appends the whole input after the index bytes already
		// buffered.
		copyBytes(buffer, input, index, i, inputLen - i);
	}

	private void finish() {
		byte bits[] = new byte[8];
		// The length is encoded before padding because the two update calls below add to count.
		encodeLongs(bits, count, 8);
		int index = (int) (count[0] >>> 3) & 0x3f;
		// Pads until the buffered length reaches 56 mod 64, which leaves room for the 8-byte
		// length. Example: index=0 pads 56 bytes, and index=60 pads 60, so 60+60+8=128 closes two blocks.
		// At least one byte is always padded.
		int padLen = index >= 56 ? 120 - index : 56 - index;
		// Padding plus the 8-byte length makes the total a multiple of 64, so the second update
		// ends on a block boundary and leaves nothing buffered.
		update(PADDING, padLen);
		update(bits, 8);
		encodeLongs(digest, state, 16);
	}

	private void copyBytes(byte output[], byte input[], int outPos, int inPos, int len) {
		for (int i = 0; i < len; i++)
			output[outPos + i] = input[inPos + i];
	}

	/**
	 * Compresses one 64-byte block: decodes it into 16 words, runs four rounds of 16 steps that
	 * each update one of a, b, c, d from the other three, one message word, a rotation and a fixed
	 * constant, then adds the results into state.
	 */
	private void transformBlock(byte block[]) {
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		decodeBytes(x, block, 64);
		// The roles rotate: the word just written becomes the second argument of the next step,
		// which writes the word before it in the order a, d, c, b.
		a = stepF(a, b, c, d, x[0], SHIFT_1A, 3614090360L);
		d = stepF(d, a, b, c, x[1], SHIFT_1B, 3905402710L);
		c = stepF(c, d, a, b, x[2], SHIFT_1C, 606105819L);
		b = stepF(b, c, d, a, x[3], SHIFT_1D, 3250441966L);
		a = stepF(a, b, c, d, x[4], SHIFT_1A, 4118548399L);
		d = stepF(d, a, b, c, x[5], SHIFT_1B, 1200080426L);
		c = stepF(c, d, a, b, x[6], SHIFT_1C, 2821735955L);
		b = stepF(b, c, d, a, x[7], SHIFT_1D, 4249261313L);
		a = stepF(a, b, c, d, x[8], SHIFT_1A, 1770035416L);
		d = stepF(d, a, b, c, x[9], SHIFT_1B, 2336552879L);
		c = stepF(c, d, a, b, x[10], SHIFT_1C, 4294925233L);
		b = stepF(b, c, d, a, x[11], SHIFT_1D, 2304563134L);
		a = stepF(a, b, c, d, x[12], SHIFT_1A, 1804603682L);
		d = stepF(d, a, b, c, x[13], SHIFT_1B, 4254626195L);
		c = stepF(c, d, a, b, x[14], SHIFT_1C, 2792965006L);
		b = stepF(b, c, d, a, x[15], SHIFT_1D, 1236535329L);
		// Rounds two to four visit the message words in other orders; in every round each of the
		// 16 words is used exactly once.
		a = stepG(a, b, c, d, x[1], SHIFT_2A, 4129170786L);
		d = stepG(d, a, b, c, x[6], SHIFT_2B, 3225465664L);
		c = stepG(c, d, a, b, x[11], SHIFT_2C, 643717713L);
		b = stepG(b, c, d, a, x[0], SHIFT_2D, 3921069994L);
		a = stepG(a, b, c, d, x[5], SHIFT_2A, 3593408605L);
		d = stepG(d, a, b, c, x[10], SHIFT_2B, 38016083L);
		c = stepG(c, d, a, b, x[15], SHIFT_2C, 3634488961L);
		b = stepG(b, c, d, a, x[4], SHIFT_2D, 3889429448L);
		a = stepG(a, b, c, d, x[9], SHIFT_2A, 568446438L);
		d = stepG(d, a, b, c, x[14], SHIFT_2B, 3275163606L);
		c = stepG(c, d, a, b, x[3], SHIFT_2C, 4107603335L);
		b = stepG(b, c, d, a, x[8], SHIFT_2D, 1163531501L);
		a = stepG(a, b, c, d, x[13], SHIFT_2A, 2850285829L);
		d = stepG(d, a, b, c, x[2], SHIFT_2B, 4243563512L);
		c = stepG(c, d, a, b, x[7], SHIFT_2C, 1735328473L);
		b = stepG(b, c, d, a, x[12], SHIFT_2D, 2368359562L);
		a = stepH(a, b, c, d, x[5], SHIFT_3A, 4294588738L);
		d = stepH(d, a, b, c, x[8], SHIFT_3B, 2272392833L);
		c = stepH(c, d, a, b, x[11], SHIFT_3C, 1839030562L);
		b = stepH(b, c, d, a, x[14], SHIFT_3D, 4259657740L);
		a = stepH(a, b, c, d, x[1], SHIFT_3A, 2763975236L);
		d = stepH(d, a, b, c, x[4], SHIFT_3B, 1272893353L);
		c = stepH(c, d, a, b, x[7], SHIFT_3C, 4139469664L);
		b = stepH(b, c, d, a, x[10], SHIFT_3D, 3200236656L);
		a = stepH(a, b, c, d, x[13], SHIFT_3A, 681279174L);
		d = stepH(d, a, b, c, x[0], SHIFT_3B, 3936430074L);
		c = stepH(c, d, a, b, x[3], SHIFT_3C, 3572445317L);
		b = stepH(b, c, d, a, x[6], SHIFT_3D, 76029189L);
		a = stepH(a, b, c, d, x[9], SHIFT_3A, 3654602809L);
		d = stepH(d, a, b, c, x[12], SHIFT_3B, 3873151461L);
		c = stepH(c, d, a, b, x[15], SHIFT_3C, 530742520L);
		b = stepH(b, c, d, a, x[2], SHIFT_3D, 3299628645L);
		a = stepI(a, b, c, d, x[0], SHIFT_4A, 4096336452L);
		d = stepI(d, a, b, c, x[7], SHIFT_4B, 1126891415L);
		c = stepI(c, d, a, b, x[14], SHIFT_4C, 2878612391L);
		b = stepI(b, c, d, a, x[5], SHIFT_4D, 4237533241L);
		a = stepI(a, b, c, d, x[12], SHIFT_4A, 1700485571L);
		d = stepI(d, a, b, c, x[3], SHIFT_4B, 2399980690L);
		c = stepI(c, d, a, b, x[10], SHIFT_4C, 4293915773L);
		b = stepI(b, c, d, a, x[1], SHIFT_4D, 2240044497L);
		a = stepI(a, b, c, d, x[8], SHIFT_4A, 1873313359L);
		d = stepI(d, a, b, c, x[15], SHIFT_4B, 4264355552L);
		c = stepI(c, d, a, b, x[6], SHIFT_4C, 2734768916L);
		b = stepI(b, c, d, a, x[13], SHIFT_4D, 1309151649L);
		a = stepI(a, b, c, d, x[4], SHIFT_4A, 4149444226L);
		d = stepI(d, a, b, c, x[11], SHIFT_4B, 3174756917L);
		c = stepI(c, d, a, b, x[2], SHIFT_4C, 718787259L);
		b = stepI(b, c, d, a, x[9], SHIFT_4D, 3951481745L);
		// Adding this block's result to the previous state chains the blocks, so the final state
		// depends on every block in order.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes the low 32 bits of each long, little-endian. len is a byte count and must be a multiple
	 * of 4.
	 */
	private void encodeLongs(byte output[], long input[], int len) {
		int  count=0;
		for (int j = 0; j < len; j += 4) {
			output[j] = (byte) (input[count] & 0xFFL);
			output[j + 1] = (byte) (input[count] >>> 8 & 0xFFL);
			output[j + 2] = (byte) (input[count] >>> 16 & 0xFFL);
			output[j + 3] = (byte) (input[count] >>> 24 & 0xFFL);
			count++;
		}
	}

	/**
	 * Rebuilds each group of four bytes into one word, least significant byte first: bytes 01 02
	 * 03 04 give 0x04030201. toUnsigned stops a negative byte from sign-extending over the higher
	 * bytes.
	 */
	private void decodeBytes(long output[], byte input[], int len) {
		int count=0;
		for (int j = 0; j < len; j += 4) {
			output[count] = toUnsigned(input[j]) | toUnsigned(input[j + 1]) << 8
					| toUnsigned(input[j + 2]) << 16
					| toUnsigned(input[j + 3]) << 24;
			count++;
		}

	}

	public static long toUnsigned(byte b) {
		// Maps -128..-1 to 128..255, e.g. -1 gives 255, the same as b & 0xFF.
		return ((long) (b >= 0 ? b : 256 + b));
	}

	public static String toHex(byte b) {
		char chars[] = new char[2];
		// b is sign-extended to int before >>>, but the 0xf mask still gives the correct high
		// nibble; for example -1 gives 15.
		chars[0] = hexChars[b >>> 4 & 0xf];
		chars[1] = hexChars[b & 0xf];
		return new String(chars);
	}

	private static final char hexChars[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String md5File(File file) {
		// Anything that is not a regular file, such as a directory or a missing path, returns null
		// before any reading.
		if(!file.isFile()) return null;
		MessageDigest digest = null;
		FileInputStream in=null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			// Any exception, from an unavailable algorithm to a read error, prints its trace,
			// closes the stream if it was opened and yields null.
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads up to 1024 bytes at a time and passes only the len bytes actually read to the
			// digest.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) try { in.close(); } catch (IOException ignored) { }
			return null;
		}
		// Signum 1 keeps the value non-negative.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// BigInteger drops leading zero bytes, so %032X pads back to 32 uppercase digits; a digest
		// starting with 0x00 would otherwise lose two characters.
		return String.format("%032X", bigInt);
	}

	public static String sha1File(File file) {
		if(!file.isFile()) return null;
		MessageDigest digest = null;
		FileInputStream in=null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			// Same flow as md5File under the SHA1 algorithm name; %040X restores all 40 digits of
			// its 20-byte digest.
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) try { in.close(); } catch (IOException ignored) { }
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%040X", bigInt);
	}

	/**
	 * Returns lowercase hex padded to 8 digits, unlike the uppercase MD5 and SHA-1 strings. A
	 * directory fails to open with FileNotFoundException, so it also yields null.
	 */
	public static String crc32File(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			CRC32 crc32=new CRC32();
			CheckedInputStream checkAdler=new CheckedInputStream(fis, crc32);
			while (checkAdler.read()!=-1);
			// getValue lies in 0..2^32-1; %08x keeps leading zeros, e.g. 0x1a2b becomes 00001a2b.
			return String.format("%08x", crc32.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs after the return above, so an opened stream is closed on
			// every path.
			if (fis != null) try { fis.close(); } catch (IOException ignored) { }
		}
		return null;
	}

	/**
	 * 求目录下各文件的MD5值<br/>
	 * @param dir -「File」 目录
	 * @param subdir -「boolean」是否递归处理子目录
	 * @return 文件路径到MD5值的映射，不是目录时返回null
	 */
	public static Map md5Directory(File dir,boolean subdir) {
		if(!dir.isDirectory()) return null;
		Map retMap=new HashMap();
		File[] files=dir.listFiles();
		// listFiles gives null on an I/O error; that yields an empty map rather than null.
		if(files==null) return retMap;
		for (int i = 0; i < files.length; i++) {
			File file=files[i];
			// A subdirectory is entered only when subdir is true; otherwise it reaches md5File,
			// whose isFile check returns null, so it is left out of the map.
			if(file.isDirectory()&&subdir){
				Map subres=md5Directory(file,subdir);
				retMap.putAll(subres);
			}else{
				String md5Str=md5File(file);
				if(md5Str!=null){
					// Keys are File.getPath values built from dir's own path, so they are relative
					// or absolute just as dir was.
					String key= file.getPath();
					retMap.put(key, md5Str);
				}
			}

		}
		return retMap;
	}

	/**
	 * 求目录下各文件的SHA1值<br/>
	 * @param dir -「File」 目录
	 * @param subdir -「boolean」是否递归处理子目录
	 * @return 文件路径到SHA1值的映射，不是目录时返回null
	 */
	public static Map sha1Directory(File dir,boolean subdir) {
		if(!dir.isDirectory()) return null;
		Map retMap=new HashMap();
		File[] files=dir.listFiles();
		if(files==null) return retMap;
		for (int i = 0; i < files.length; i++) {
			File file=files[i];
			// Mirrors md5Directory with sha1File; subdirectories that are not entered are dropped
			// the same way.
			if(file.isDirectory()&&subdir){
				Map subres=sha1Directory(file,subdir);
				retMap.putAll(subres);
			}else{
				String sha1Str=sha1File(file);
				if(sha1Str!=null){
					String key= file.getPath();
					retMap.put(key, sha1Str);
				}
			}

		}
		return retMap;
	}
/**
 * 求目录下各文件的CRC32值<br/>
 * @param dir -「File」 目录
 * @param subdir -「boolean」是否递归处理子目录
 * @return 文件路径到CRC32值的映射，不是目录时返回null
 */
public static Map crc32Directory(File dir,boolean subdir) {
	if(!dir.isDirectory()) return null;
	Map retMap=new HashMap();
	File[] files=dir.listFiles();
	if(files==null) return retMap;
	for (int i = 0; i < files.length; i++) {
		File file=files[i];
		// Without subdir, a subdirectory goes to crc32File, which fails to open it, prints a trace
		// and returns null, so it is skipped.
		if(file.isDirectory()&&subdir){
			Map subres=crc32Directory(file,subdir);
			retMap.putAll(subres);
		}else{
			String crc32Str=crc32File(file);
			if(crc32Str!=null){
				String key= file.getPath();
				retMap.put(key, crc32Str);
			}
		}
	}
	return retMap;
}
}
