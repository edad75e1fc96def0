/*
 * Computes message digests and checksums. An instance hashes a string with its own round function:
 * hashString resets the four state words and the bit count, update buffers input and runs
 * transformBlock on each full 64-byte block, and finish pads, appends the bit length and writes
 * the state into the 16-byte digest. All three share the instance's state, buffer and counters, so
 * they must run in that order. The static methods hash whole files through MessageDigest or CRC32,
 * and the directory methods map each file path to its hash.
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

public class FileDigest {
 /**
  * Left-rotation amounts, four for each group of sixteen steps in transformBlock; within a group
  * the steps cycle through those four values.
  */
 private static final int S11 = 7;
 private static final int S12 = 12;
 private static final int S13 = 17;
 private static final int S14 = 22;
 private static final int S21 = 5;
 private static final int S22 = 9;
 private static final int S23 = 14;
 private static final int S24 = 20;
 private static final int S31 = 4;
 private static final int S32 = 11;
 private static final int S33 = 16;
 private static final int S34 = 23;
 private static final int S41 = 6;
 private static final int S42 = 10;
 private static final int S43 = 15;
 private static final int S44 = 21;

 /**
  * Supplies the padding bytes for finish, which passes only the first padLen of these 64 bytes to
  * update.
  */
 private static final byte[] PADDING = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
   0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
 /**
  * Four running words; transformBlock adds each block's result into them, and finish writes their
  * low 32 bits out as the digest.
  */
 private long[] state = new long[4];
 /**
  * Total input length in bits, with the low part in [0] and the carry in [1]; update derives the
  * number of buffered bytes from [0].
  */
 private long[] bitCount = new long[2];
 /**
  * Holds the bytes of an unfinished block between update calls; only the first (bitCount[0] >>> 3)
  * & 63 bytes are meaningful.
  */
 private byte[] buffer = new byte[64];
 private String hexResult;
 /**
  * 16-byte result written by finish, four bytes per state word.
  */
 private byte[] digest = new byte[16];

 public FileDigest() {
  reset();
 }
 // MD5 of the string's default-charset bytes, as upper-case hex
 public String hashString(String message) {
  // Uses the platform default charset, so the same text can hash differently on machines with
  // different defaults; a null message throws NullPointerException.
  byte[] input = message.getBytes();
  // Clears the state left by an earlier hash so one instance can be reused.
  reset();
  update(input, input.length);
  finish();
  String strDigest = "";
  // Each digest byte becomes two hex characters, giving 32 characters in all.
  for (int i = 0; i < this.digest.length; i++) {
   strDigest += byteToHex(digest[i]);
  }
  hexResult = strDigest;
  return hexResult;
 }
 /**
  * The buffer is not cleared, because a zero bit count makes update treat it as empty.
  */
 private void reset() {
  bitCount[0] = 0;
  bitCount[1] = 0;
  state[0] = 0x67452301L;
  state[1] = 0xefcdab89L;
  state[2] = 0x98badcfeL;
  state[3] = 0x10325476L;
 }

 /**
  * Bitwise choice: where x has a 1 bit take y's bit, otherwise z's; e.g. x=1100, y=1010, z=0110
  * gives 1000 | 0010 = 1010.
  */
 private long funcF(long x, long y, long z) {
  return (x & y) | ((~x) & z);
 }

 /**
  * Choice steered by z: x's bit where z is 1, y's bit where z is 0.
  */
 private long funcG(long x, long y, long z) {
  return (x & z) | (y & (~z));
 }

 /**
  * Bit-by-bit parity of the three words.
  */
 private long funcH(long x, long y, long z) {
  return x ^ y ^ z;
 }

 private long funcI(long x, long y, long z) {
  return y ^ (x | (~z));
 }

 /**
  * One step: adds the mixing function of b, c, d, the message word x and the constant ac to a,
  * rotates the low 32 bits left by s, then adds b. For s=7 the int casts make this a<<7 | a>>>25
  * on 32 bits, so bits shifted out on the left come back on the right.
  */
 private long transformF(long a, long b, long c, long d, long x, long s,
   long ac) {
  a += funcF(b, c, d) + x + ac;
  a = (((int) a << (int) s) | ((int) a >>> (int) (32 - s)));
  a += b;
  return a;
 }

 /**
  * Same step as transformF with funcG as the mixing function; transformH and transformI differ
  * only in the same way.
  */
 private long transformG(long a, long b, long c, long d, long x, long s,
   long ac) {
  a += funcG(b, c, d) + x + ac;
  a = (((int) a << (int) s) | ((int) a >>> (int) (32 - s)));
  a += b;
  return a;
 }

 private long transformH(long a, long b, long c, long d, long x, long s,
   long ac) {
  a += funcH(b, c, d) + x + ac;
  a = (((int) a << (int) s) | ((int) a >>> (int) (32 - s)));
  a += b;
  return a;
 }

 private long transformI(long a, long b, long c, long d, long x, long s,
   long ac) {
  a += funcI(b, c, d) + x + ac;
  a = (((int) a << (int) s) | ((int) a >>> (int) (32 - s)));
  a += b;
  return a;
 }
 
 // feeds input into the buffer, transforming every complete 64-byte block
 private void update(byte input[], int inputLen) {
  // Bytes already waiting in buffer, taken from the bit count before this input is added: e.g. 80
  // bits gives 10 bytes.
  int index = (int) (bitCount[0] >>> 3) & 0x3F;
  // Adds the new length in bits to the low word; a sum smaller than the addend means it wrapped,
  // so one is carried into the high word.
  if ((bitCount[0] += (inputLen << 3)) < (inputLen << 3))
   bitCount[1]++;
  // Adds the high bits of the length that << 3 pushed out of the int.
  bitCount[1] += (inputLen >>> 29);
  int partLen = 64 - index;
  int i = 0;
  // Example: with 10 bytes buffered and inputLen 100, partLen 54 completes the buffer and
  // transforms it, the loop needs i+63 < 100 so runs no more blocks, and the 46 bytes left from
  // i=54 go to buffer[0..45].
  if (inputLen >= partLen) {
   // Each further whole block is copied out of the input on its own and transformed.
   byte[] tempBuffer = new byte[64];
   copyBytes(buffer, input, index, 0, partLen);
   transformBlock(buffer);
   for (i = partLen; i + 63 < inputLen; i += 64) {
    copyBytes(tempBuffer, input, 0, i, 64);
    transformBlock(tempBuffer);
   }
   // The leftover bytes start a fresh block.
   index = 0;
  } else {
   // Input too short to finish a block is appended in full after the waiting bytes.
   i = 0;
  }
  copyBytes(buffer, input, index, i, inputLen - i);
 }
 
 private void finish() {
  byte[] bits = new byte[8];
  // Takes the length before padding, because the update calls below add to bitCount.
  longsToBytes(bits, bitCount, 8);
  int index = 0;
  int padLen = 0;
  index = (int) (bitCount[0] >>> 3) & 0x3f;
  // Pads so the buffered bytes end at 56, leaving room for 8 length bytes: index 10 gives 46, and
  // index 60 gives 60, so 60+60=120 spans two blocks.
  padLen = (index < 56) ? (56 - index) : (120 - index);
  update(PADDING, padLen);
  // These 8 bytes complete the final block, which triggers its transform.
  update(bits, 8);
  // Writes the low byte of each state word first.
  longsToBytes(digest, state, 16);
 }

 /**
  * Copies length bytes from src[soff..] to dst[doff..]; a zero length copies nothing.
  */
 private void copyBytes(byte[] dst, byte[] src, int doff, int soff, int length) {
  for (int i = 0; i < length; i++) {
   dst[doff + i] = src[soff + i];
  }
 }

 private void transformBlock(byte block[]) {
  // Works on local copies, so state changes only once, at the end.
  long a = state[0], b = state[1], c = state[2], d = state[3];
  long x[] = new long[16];
  // The block becomes sixteen words of four bytes each, low byte first.
  bytesToLongs(x, block, 64);
  // Sixteen steps per mixing function; each step updates one word while the roles of a, d, c and b
  // rotate, and each group reads the message words in its own order.
  a = transformF(a, b, c, d, x[0], S11, 0xd76aa478L);
  d = transformF(d, a, b, c, x[1], S12, 0xe8c7b756L);
  c = transformF(c, d, a, b, x[2], S13, 0x242070dbL);
  b = transformF(b, c, d, a, x[3], S14, 0xc1bdceeeL);
  a = transformF(a, b, c, d, x[4], S11, 0xf57c0fafL);
  d = transformF(d, a, b, c, x[5], S12, 0x4787c62aL);
  c = transformF(c, d, a, b, x[6], S13, 0xa8304613L);
  b = transformF(b, c, d, a, x[7], S14, 0xfd469501L);
  a = transformF(a, b, c, d, x[8], S11, 0x698098d8L);
  d = transformF(d, a, b, c, x[9], S12, 0x8b44f7afL);
  c = transformF(c, d, a, b, x[10], S13, 0xffff5bb1L);
  b = transformF(b, c, d, a, x[11], S14, 0x895cd7beL);
  a = transformF(a, b, c, d, x[12], S11, 0x6b901122L);
  d = transformF(d, a, b, c, x[13], S12, 0xfd987193L);
  c = transformF(c, d, a, b, x[14], S13, 0xa679438eL);
  b = transformF(b, c, d, a, x[15], S14, 0x49b40821L);
  a = transformG(a, b, c, d, x[1], S21, 0xf61e2562L);
  d = transformG(d, a, b, c, x[6], S22, 0xc040b340L);
  c = transformG(c, d, a, b, x[11], S23, 0x265e5a51L);
  b = transformG(b, c, d, a, x[0], S24, 0xe9b6c7aaL);
  a = transformG(a, b, c, d, x[5], S21, 0xd62f105dL);
  d = transformG(d, a, b, c, x[10], S22, 0x2441453L);
  c = transformG(c, d, a, b, x[15], S23, 0xd8a1e681L);
  b = transformG(b, c, d, a, x[4], S24, 0xe7d3fbc8L);
  a = transformG(a, b, c, d, x[9], S21, 0x21e1cde6L);
  d = transformG(d, a, b, c, x[14], S22, 0xc33707d6L);
  c = transformG(c, d, a, b, x[3], S23, 0xf4d50d87L);
  b = transformG(b, c, d, a, x[8], S24, 0x455a14edL);
  a = transformG(a, b, c, d, x[13], S21, 0xa9e3e905L);
  d = transformG(d, a, b, c, x[2], S22, 0xfcefa3f8L);
  c = transformG(c, d, a, b, x[7], S23, 0x676f02d9L);
  b = transformG(b, c, d, a, x[12], S24, 0x8d2a4c8aL);
  a = transformH(a, b, c, d, x[5], S31, 0xfffa3942L);
  d = transformH(d, a, b, c, x[8], S32, 0x8771f681L);
  c = transformH(c, d, a, b, x[11], S33, 0x6d9d6122L);
  b = transformH(b, c, d, a, x[14], S34, 0xfde5380cL);
  a = transformH(a, b, c, d, x[1], S31, 0xa4beea44L);
  d = transformH(d, a, b, c, x[4], S32, 0x4bdecfa9L);
  c = transformH(c, d, a, b, x[7], S33, 0xf6bb4b60L);
  b = transformH(b, c, d, a, x[10], S34, 0xbebfbc70L);
  a = transformH(a, b, c, d, x[13], S31, 0x289b7ec6L);
  d = transformH(d, a, b, c, x[0], S32, 0xeaa127faL);
  c = transformH(c, d, a, b, x[3], S33, 0xd4ef3085L);
  b = transformH(b, c, d, a, x[6], S34, 0x4881d05L);
  a = transformH(a, b, c, d, x[9], S31, 0xd9d4d039L);
  d = transformH(d, a, b, c, x[12], S32, 0xe6db99e5L);
  c = transformH(c, d, a, b, x[15], S33, 0x1fa27cf8L);
  b = transformH(b, c, d, a, x[2], S34, 0xc4ac5665L);
  a = transformI(a, b, c, d, x[0], S41, 0xf4292244L);
  d = transformI(d, a, b, c, x[7], S42, 0x432aff97L);
  c = transformI(c, d, a, b, x[14], S43, 0xab9423a7L);
  b = transformI(b, c, d, a, x[5], S44, 0xfc93a039L);
  a = transformI(a, b, c, d, x[12], S41, 0x655b59c3L);
  d = transformI(d, a, b, c, x[3], S42, 0x8f0ccc92L);
  c = transformI(c, d, a, b, x[10], S43, 0xffeff47dL);
  b = transformI(b, c, d, a, x[1], S44, 0x85845dd1L);
  a = transformI(a, b, c, d, x[8], S41, 0x6fa87e4fL);
  d = transformI(d, a, b, c, x[15], S42, 0xfe2ce6e0L);
  c = transformI(c, d, a, b, x[6], S43, 0xa3014314L);
  b = transformI(b, c, d, a, x[13], S44, 0x4e0811a1L);
  a = transformI(a, b, c, d, x[4], S41, 0xf7537e82L);
  d = transformI(d, a, b, c, x[11], S42, 0xbd3af235L);
  c = transformI(c, d, a, b, x[2], S43, 0x2ad7d2bbL);
  b = transformI(b, c, d, a, x[9], S44, 0xeb86d391L);
  // Adds this block's result to the running words.
  state[0] += a;
  state[1] += b;
  state[2] += c;
  state[3] += d;
 }

 /**
  * Writes the low 32 bits of each long as four bytes, least significant first; length is the byte
  * count and must be a multiple of 4, e.g. 8 bytes from bitCount's two words.
  */
 private void longsToBytes(byte bytes[], long longs[], int length) {
  int ti = 0;
  for (int i = 0; i < length; i += 4, ti++) {
   bytes[i] = (byte) (int) (longs[ti] & 0xFFL);
   bytes[i + 1] = (byte) (int) ((longs[ti] >>> 8) & 0xFFL);
   bytes[i + 2] = (byte) (int) ((longs[ti] >>> 16) & 0xFFL);
   bytes[i + 3] = (byte) (int) ((longs[ti] >>> 24) & 0xFFL);
  }

 }

 /**
  * Inverse of longsToBytes: bytes 01 02 03 04 give 0x04030201.
  */
 private void bytesToLongs(long longs[], byte bytes[], int length) {
  int j = 0;
  for (int i = 0; i < length; i += 4, j++) {
   longs[j] = toUnsignedLong(bytes[i])
     | (toUnsignedLong(bytes[i + 1]) << 8)
     | (toUnsignedLong(bytes[i + 2]) << 16)
     | (toUnsignedLong(bytes[i + 3]) << 24);
  }
 }

 /**
  * A negative byte is sign-extended, so it is masked back into 0..255, e.g. -1 gives 255;
  * non-negative bytes pass unchanged.
  */
 public static long toUnsignedLong(byte b) {
  long result = b;
  if (result < 0) {
   result &= 0x000000FF;
  }

  return result;
 }

 /**
  * Upper-case and always two characters: byte -85 masks to 0xAB, giving 'A' for the high nibble
  * and 'B' for the low.
  */
 public static String byteToHex(byte b) {
  final char[] hexArrays = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
    '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  char[] result = new char[2];
  result[0] = hexArrays[((b & 0xF0) >>> 4)];
  result[1] = hexArrays[b & 0x0F];
  return new String(result);
 }

 /**
  * Accepts null for a stream that was never opened and drops any error from close.
  */
 private static void closeQuietly(FileInputStream in) {
  if (in != null) {
   try {
    in.close();
   } catch (IOException e) {
   }
  }
 }

 /**
  * Returns null for anything that is not an existing regular file, and after printing a stack
  * trace for any error while opening or reading.
  */
 public static String md5File(File file) {
     if (!file.isFile()){
         return null;
     }
     MessageDigest digest = null;
     FileInputStream in = null;
     byte buffer[] = new byte[1024];
     int len;
     try {
         digest = MessageDigest.getInstance("MD5");
         in = new FileInputStream(file);
         // read may return fewer than 1024 bytes, so only len bytes are fed each time.
         while ((len = in.read(buffer, 0, 1024)) != -1) {
             digest.update(buffer, 0, len);
         }
         in.close();
     } catch (Exception e) {
         e.printStackTrace();
         // Closes the stream here only on failure; the success path closed it above.
         closeQuietly(in);
         return null;
     }
     // Reads the digest as a positive number and pads it with leading zeros to 32 characters.
     BigInteger bigInt = new BigInteger(1, digest.digest());
     return  String.format("%032X", bigInt);
 }
    
	/**
	 * Same flow as md5File with the algorithm requested by the name "SHA1", giving a 20-byte
	 * digest.
	 */
	public static String sha1File(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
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
			closeQuietly(in);
			return null;
		}
		// Leading zero digits are kept here too, so the result is always 40
		// characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%040X", bigInt);
	}

	/**
	 * Unlike the hash methods there is no isFile check: for a missing file or a directory
	 * FileInputStream throws, which is printed and gives null.
	 */
	public static String crc32File(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			CRC32 crc32 = new CRC32();
			CheckedInputStream check = new CheckedInputStream(in, crc32);
			// reading through the stream updates the checksum
			while (check.read() != -1) {

			}
			// Lower-case hex padded with leading zeros to 8 characters.
			return String.format("%08x", crc32.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after the return value has been built.
			closeQuietly(in);
		}

		return null;
	}
	/**
	 * Returns null if dir is not a directory and an empty map if listFiles fails. Keys come from
	 * File.getPath, which starts with dir's path as given. When recursive is set, subdirectory
	 * maps are merged in; otherwise subdirectories reach md5File, which returns null, so they are
	 * left out along with any file whose hash fails.
	 */
	public static Map md5Directory(File dir, boolean recursive) {
		if (!dir.isDirectory())
			return null;
		Map map = new HashMap();
		File[] files = dir.listFiles();
		if (files == null)
			return map;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && recursive) {
				map.putAll(md5Directory(files[i], recursive));
			} else {
				String result = md5File(files[i]);
				if (result != null)
					map.put(files[i].getPath(), result);
			}
		}
		return map;
	}

	/**
	 * Same walk as md5Directory, with values from sha1File.
	 */
	public static Map sha1Directory(File dir, boolean recursive) {
		if (!dir.isDirectory())
			return null;
		Map map = new HashMap();
		File[] files = dir.listFiles();
		if (files == null)
			return map;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && recursive) {
				map.putAll(sha1Directory(files[i], recursive));
			} else {
				String result = sha1File(files[i]);
				if (result != null)
					map.put(files[i].getPath(), result);
			}
		}
		return map;
	}

	/**
	 * Same walk as md5Directory; when recursive is off, each subdirectory makes crc32File print a
	 * stack trace before it is skipped.
	 */
	public static Map crc32Directory(File dir, boolean recursive) {
		if (!dir.isDirectory())
			return null;
		Map map = new HashMap();
		File[] files = dir.listFiles();
		if (files == null)
			return map;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && recursive) {
				map.putAll(crc32Directory(files[i], recursive));
			} else {
				String result = crc32File(files[i]);
				if (result != null)
					map.put(files[i].getPath(), result);
			}
		}
		return map;
	}
}
