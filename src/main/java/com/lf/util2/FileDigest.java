/*
 * Computes digests of strings, files and directory trees. hashString runs an in-class 128-bit
 * block hash in three steps on one instance, in this order: reset loads four starting words,
 * update buffers input into 64-byte blocks and feeds each full block to transformBlock, and finish
 * pads, appends the bit length and writes the four state words out as 16 bytes. The static md5File
 * and sha1File instead stream a file through java.security.MessageDigest, and crc32File streams
 * one through java.util.zip.CRC32. The three directory methods map each file path to one of those
 * results.
 */
package com.lf.util2;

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

public class FileDigest
{

	/**
	 * Left-rotation amounts, four per round; transformBlock cycles through a round's four values
	 * across that round's sixteen steps.
	 */
	private static final int ROUND1_SHIFT1 = 7;
	private static final int ROUND1_SHIFT2 = 12;
	private static final int ROUND1_SHIFT3 = 17;
	private static final int ROUND1_SHIFT4 = 22;
	private static final int ROUND2_SHIFT1 = 5;
	private static final int ROUND2_SHIFT2 = 9;
	private static final int ROUND2_SHIFT3 = 14;
	private static final int ROUND2_SHIFT4 = 20;
	private static final int ROUND3_SHIFT1 = 4;
	private static final int ROUND3_SHIFT2 = 11;
	private static final int ROUND3_SHIFT3 = 16;
	private static final int ROUND3_SHIFT4 = 23;
	private static final int ROUND4_SHIFT1 = 6;
	private static final int ROUND4_SHIFT2 = 10;
	private static final int ROUND4_SHIFT3 = 15;
	private static final int ROUND4_SHIFT4 = 21;
	/**
	 * Padding source for finish, which copies padLen bytes, between 1 and 64, from the front of
	 * this table so the byte count reaches 56 modulo 64.
	 */
	private static final byte padding[] =
	{
		-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * Four running chaining words, each kept in a long; only the low 32 bits of each reach the
	 * output, through encode.
	 */
	private long state[];
	/**
	 * Bit count of the input so far: count[0] holds the running total and count[1] collects the
	 * carried high part; finish encodes the low 32 bits of each as the 8-byte length.
	 */
	private long count[];
	/**
	 * Holds the bytes of a block not yet full; count[0] / 8 modulo 64 tells how many of its bytes
	 * are filled.
	 */
	private byte buffer[];
	private String hexDigest;
	/**
	 * Output of finish: the four state words, least significant byte first.
	 */
	private byte digest[];

	/**
	 * Uses the platform default charset, so the same string can hash differently where defaults
	 * differ. Each call reuses the instance's state, buffer and digest arrays, so calls on one
	 * instance must not overlap.
	 */
	public String hashString(String message)
	{
		reset();
		update(message.getBytes(), message.getBytes().length);
		finish();
		hexDigest = "";
		// Two uppercase hex digits per byte, from digest[0] to digest[15], give a 32-character
		// result.
		for(int i = 0; i < 16; i++)
			hexDigest = hexDigest + toHex(digest[i]);

		return hexDigest;
	}

	public FileDigest()
	{
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
		reset();
	}

	/**
	 * The buffer keeps its old bytes, which does no harm because update writes at offset count[0]
	 * / 8 modulo 64, now 0.
	 */
	private void reset()
	{
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	private long funcF(long x, long y, long z)
	{
		return x & y | ~x & z;
	}

	private long funcG(long x, long y, long z)
	{
		return x & z | y & ~z;
	}

	private long funcH(long x, long y, long z)
	{
		return x ^ y ^ z;
	}

	private long funcI(long x, long y, long z)
	{
		return y ^ (x | ~z);
	}

	/**
	 * Adds the round function, message word and constant to a, rotates the low 32 bits left by s,
	 * then adds b. The int casts make the rotation act on 32 bits; the sign-extended result only
	 * matters in its low 32 bits. The other three step methods differ only in the round function.
	 */
	private long stepF(long a, long b, long c, long d, long x, long s, long ac)
	{
		a += funcF(b, c, d) + x + ac;
		a = (int)a << (int)s | (int)a >>> (int)(32L - s);
		a += b;
		return a;
	}

	private long stepG(long a, long b, long c, long d, long x, long s, long ac)
	{
		a += funcG(b, c, d) + x + ac;
		a = (int)a << (int)s | (int)a >>> (int)(32L - s);
		a += b;
		return a;
	}

	private long stepH(long a, long b, long c, long d, long x, long s, long ac)
	{
		a += funcH(b, c, d) + x + ac;
		a = (int)a << (int)s | (int)a >>> (int)(32L - s);
		a += b;
		return a;
	}

	private long stepI(long a, long b, long c, long d, long x, long s, long ac)
	{
		a += funcI(b, c, d) + x + ac;
		a = (int)a << (int)s | (int)a >>> (int)(32L - s);
		a += b;
		return a;
	}

	/**
	 * Buffers data and hashes every complete 64-byte block. Example: with index 60 and length 10,
	 * partLen is 4, so 4 bytes fill the buffer and it is transformed; the loop test 4 + 63 < 10
	 * fails, and the last 6 bytes go to buffer[0..5].
	 */
	private void update(byte data[], int length)
	{
		byte block[];
		int index;
		block = new byte[64];
		// Bytes already in buffer: the bit count divided by 8, modulo 64.
		index = (int)(count[0] >>> 3) & 0x3f;
		// Adds the new bits and gives count[1] a carry when the sum comes out below the amount
		// added. length >>> 29 then adds the bits of length * 8 that do not fit in 32.
		if((count[0] += length << 3) < (long)(length << 3))
			count[1]++;
		count[1] += length >>> 29;
		int partLen = 64 - index;
		int i;
		if(length >= partLen)
		{
			copyBytes(buffer, data, index, 0, partLen);
			transformBlock(buffer);
			// Full blocks after the first are hashed straight from data through the scratch block,
			// without passing through buffer.
			for(i = partLen; i + 63 < length; i += 64)
			{
				copyBytes(block, data, 0, i, 64);
				transformBlock(block);
			}

			index = 0;
		} else
		{
			i = 0;
		}
		// When length < partLen, i is 0 and all of data is appended at index; otherwise the tail,
		// under 64 bytes, moves to the buffer's start.
		copyBytes(buffer, data, index, i, length - i);
	}

	/**
	 * Must follow update calls on a reset instance. It does not reset, so a second finish would
	 * hash new padding on top of the padded state.
	 */
	private void finish() {
		byte bits[] = new byte[8];
		// The length is captured before padding because the padding update calls raise count.
		encode(bits, count, 8);
		int index = (int)(count[0] >>> 3) & 0x3f;
		// Example: index 10 gives 46 bytes (10 + 46 = 56). Index 60 gives 60 bytes (60 + 60 = 120,
		// which is 56 modulo 64), because 56 - 60 would be negative.
		int padLen = index >= 56 ? 120 - index : 56 - index;
		update(padding, padLen);
		// These 8 bytes complete the final block, so transformBlock runs and buffer ends empty.
		update(bits, 8);
		encode(digest, state, 16);
	}

	private void copyBytes(byte blockDest[], byte blockSrc[], int offDest, int offSrc, int length)
	{
		for(int i = 0; i < length; i++)
			blockDest[offDest + i] = blockSrc[offSrc + i];

	}

	/**
	 * Splits the 64-byte block into sixteen little-endian words and runs four rounds of sixteen
	 * steps, rotating which of a, b, c, d gets updated, then adds the results into state. Word
	 * order and per-step constants must stay exactly as listed for output to stay the same.
	 */
	private void transformBlock(byte block[])
	{
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long x[] = new long[16];
		decode(x, block, 64);
		a = stepF(a, b, c, d, x[0], ROUND1_SHIFT1, 0xd76aa478L); 
		d = stepF(d, a, b, c, x[1], ROUND1_SHIFT2, 0xe8c7b756L); 
		c = stepF(c, d, a, b, x[2], ROUND1_SHIFT3, 0x242070dbL); 
		b = stepF(b, c, d, a, x[3], ROUND1_SHIFT4, 0xc1bdceeeL); 
		a = stepF(a, b, c, d, x[4], ROUND1_SHIFT1, 0xf57c0fafL); 
		d = stepF(d, a, b, c, x[5], ROUND1_SHIFT2, 0x4787c62aL); 
		c = stepF(c, d, a, b, x[6], ROUND1_SHIFT3, 0xa8304613L); 
		b = stepF(b, c, d, a, x[7], ROUND1_SHIFT4, 0xfd469501L); 
		a = stepF(a, b, c, d, x[8], ROUND1_SHIFT1, 0x698098d8L); 
		d = stepF(d, a, b, c, x[9], ROUND1_SHIFT2, 0x8b44f7afL); 
		c = stepF(c, d, a, b, x[10], ROUND1_SHIFT3, 0xffff5bb1L); 
		b = stepF(b, c, d, a, x[11], ROUND1_SHIFT4, 0x895cd7beL); 
		a = stepF(a, b, c, d, x[12], ROUND1_SHIFT1, 0x6b901122L); 
		d = stepF(d, a, b, c, x[13], ROUND1_SHIFT2, 0xfd987193L); 
		c = stepF(c, d, a, b, x[14], ROUND1_SHIFT3, 0xa679438eL); 
		b = stepF(b, c, d, a, x[15], ROUND1_SHIFT4, 0x49b40821L); 
		a = stepG(a, b, c, d, x[1], ROUND2_SHIFT1, 0xf61e2562L); 
		d = stepG(d, a, b, c, x[6], ROUND2_SHIFT2, 0xc040b340L); 
		c = stepG(c, d, a, b, x[11], ROUND2_SHIFT3, 0x265e5a51L); 
		b = stepG(b, c, d, a, x[0], ROUND2_SHIFT4, 0xe9b6c7aaL); 
		a = stepG(a, b, c, d, x[5], ROUND2_SHIFT1, 0xd62f105dL); 
		d = stepG(d, a, b, c, x[10], ROUND2_SHIFT2, 0x2441453L); 
		c = stepG(c, d, a, b, x[15], ROUND2_SHIFT3, 0xd8a1e681L); 
		b = stepG(b, c, d, a, x[4], ROUND2_SHIFT4, 0xe7d3fbc8L); 
		a = stepG(a, b, c, d, x[9], ROUND2_SHIFT1, 0x21e1cde6L); 
		d = stepG(d, a, b, c, x[14], ROUND2_SHIFT2, 0xc33707d6L); 
		c = stepG(c, d, a, b, x[3], ROUND2_SHIFT3, 0xf4d50d87L); 
		b = stepG(b, c, d, a, x[8], ROUND2_SHIFT4, 0x455a14edL); 
		a = stepG(a, b, c, d, x[13], ROUND2_SHIFT1, 0xa9e3e905L); 
		d = stepG(d, a, b, c, x[2], ROUND2_SHIFT2, 0xfcefa3f8L); 
		c = stepG(c, d, a, b, x[7], ROUND2_SHIFT3, 0x676f02d9L); 
		b = stepG(b, c, d, a, x[12], ROUND2_SHIFT4, 0x8d2a4c8aL); 
		a = stepH(a, b, c, d, x[5], ROUND3_SHIFT1, 0xfffa3942L); 
		d = stepH(d, a, b, c, x[8], ROUND3_SHIFT2, 0x8771f681L); 
		c = stepH(c, d, a, b, x[11], ROUND3_SHIFT3, 0x6d9d6122L); 
		b = stepH(b, c, d, a, x[14], ROUND3_SHIFT4, 0xfde5380cL); 
		a = stepH(a, b, c, d, x[1], ROUND3_SHIFT1, 0xa4beea44L); 
		d = stepH(d, a, b, c, x[4], ROUND3_SHIFT2, 0x4bdecfa9L); 
		c = stepH(c, d, a, b, x[7], ROUND3_SHIFT3, 0xf6bb4b60L); 
		b = stepH(b, c, d, a, x[10], ROUND3_SHIFT4, 0xbebfbc70L); 
		a = stepH(a, b, c, d, x[13], ROUND3_SHIFT1, 0x289b7ec6L); 
		d = stepH(d, a, b, c, x[0], ROUND3_SHIFT2, 0xeaa127faL); 
		c = stepH(c, d, a, b, x[3], ROUND3_SHIFT3, 0xd4ef3085L); 
		b = stepH(b, c, d, a, x[6], ROUND3_SHIFT4, 0x4881d05L); 
		a = stepH(a, b, c, d, x[9], ROUND3_SHIFT1, 0xd9d4d039L); 
		d = stepH(d, a, b, c, x[12], ROUND3_SHIFT2, 0xe6db99e5L); 
		c = stepH(c, d, a, b, x[15], ROUND3_SHIFT3, 0x1fa27cf8L); 
		b = stepH(b, c, d, a, x[2], ROUND3_SHIFT4, 0xc4ac5665L); 
		a = stepI(a, b, c, d, x[0], ROUND4_SHIFT1, 0xf4292244L); 
		d = stepI(d, a, b, c, x[7], ROUND4_SHIFT2, 0x432aff97L); 
		c = stepI(c, d, a, b, x[14], ROUND4_SHIFT3, 0xab9423a7L); 
		b = stepI(b, c, d, a, x[5], ROUND4_SHIFT4, 0xfc93a039L); 
		a = stepI(a, b, c, d, x[12], ROUND4_SHIFT1, 0x655b59c3L); 
		d = stepI(d, a, b, c, x[3], ROUND4_SHIFT2, 0x8f0ccc92L); 
		c = stepI(c, d, a, b, x[10], ROUND4_SHIFT3, 0xffeff47dL); 
		b = stepI(b, c, d, a, x[1], ROUND4_SHIFT4, 0x85845dd1L); 
		a = stepI(a, b, c, d, x[8], ROUND4_SHIFT1, 0x6fa87e4fL); 
		d = stepI(d, a, b, c, x[15], ROUND4_SHIFT2, 0xfe2ce6e0L); 
		c = stepI(c, d, a, b, x[6], ROUND4_SHIFT3, 0xa3014314L); 
		b = stepI(b, c, d, a, x[13], ROUND4_SHIFT4, 0x4e0811a1L); 
		a = stepI(a, b, c, d, x[4], ROUND4_SHIFT1, 0xf7537e82L); 
		d = stepI(d, a, b, c, x[11], ROUND4_SHIFT2, 0xbd3af235L); 
		c = stepI(c, d, a, b, x[2], ROUND4_SHIFT3, 0x2ad7d2bbL); 
		b = stepI(b, c, d, a, x[9], ROUND4_SHIFT4, 0xeb86d391L); 
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	/**
	 * Writes the low 32 bits of each long as four bytes, least significant first; len counts
	 * bytes, so len / 4 entries of input are read.
	 */
	private void encode(byte output[], long input[], int len)
	  {
	    int i = 0; for (int j = 0; j < len; j += 4) {
	      output[j]     = (byte)(int) (input[i] & 0xff);
	      output[(j+1)] = (byte)(int) (input[i] >>> 8 & 0xff);
	      output[(j+2)] = (byte)(int) (input[i] >>> 16 & 0xff);
	      output[(j+3)] = (byte)(int) (input[i] >>> 24 & 0xff);
	      i++;
	    }
	  }

	/**
	 * Reverses encode: each group of four bytes becomes one unsigned 32-bit value held in a long,
	 * first byte lowest.
	 */
	private void decode(long output[], byte input[], int len)
	  {
	    int i = 0; for (int j = 0; j < len; j += 4) {
	      output[i] = (toUnsigned(input[j]) | 
	    	      toUnsigned(input[(j + 1)]) << 8 | 
	    	      toUnsigned(input[(j + 2)]) << 16 | 
	    	      toUnsigned(input[(j + 3)]) << 24);
	      i++;
	    }
	  }
	/**
	 * Maps a signed byte onto 0 to 255, for example -1 to 255 and -128 to 128.
	 */
	public static long toUnsigned(byte b)
	{
		return (long)(b >= 0 ? b : b & 255);
	}

	/**
	 * b >>> 4 acts on the sign-extended int, and the & 0xf mask keeps only the high nibble, so -1
	 * gives FF.
	 */
	public static String toHex(byte b)
	{
		char hexDigits[] = {
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
			'A', 'B', 'C', 'D', 'E', 'F'
		};
		char array[] = new char[2];
		array[0] = hexDigits[b >>> 4 & 0xf];
		array[1] = hexDigits[b & 0xf];
		return new String(array);
	}

	/**
	 * Returns null when the path is not a regular file, or when the algorithm lookup, opening or
	 * reading throws; otherwise a 32-digit uppercase hex string. The stream is closed on both the
	 * normal and the exception path.
	 */
	public static String md5File(File file)
	{
		String value = null;
		if(!file.isFile())
			return null;
		InputStream in = null;
		MessageDigest digest = null;
		byte buffer[] = new byte[1024];
		int len;
		try
		{
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads up to 1024 bytes at a time until read returns -1, feeding only the len bytes
			// actually read.
			while((len = in.read(buffer, 0, 1024)) != -1) 
				digest.update(buffer, 0, len);
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(in != null) try { in.close(); } catch(IOException ex) { }
			return null;
		}
		// Signum 1 reads the digest as a positive number.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// %032x restores leading zeros that the BigInteger drops, so a digest starting with a zero
		// byte still gives 32 digits.
		value = String.format("%032x", bigInt);
		return value.toUpperCase();
	}

	/**
	 * Same flow as md5File under the SHA1 algorithm name; %040x pads to 40 digits, two per byte of
	 * the 20-byte result.
	 */
	public static String sha1File(File file) {
		String value = null;
		if(!file.isFile())
			return null;

		InputStream in = null;
		MessageDigest digest = null;
		byte buffer[] = new byte[1024];
		int len;
		try
		{
			digest = MessageDigest.getInstance("SHA1");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(in != null) try { in.close(); } catch(IOException ex) { }
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		value = String.format("%040x", bigInt);
		return value.toUpperCase();
	}
	
    
    /**
     * Has no isFile check, so a missing path or a directory surfaces as FileNotFoundException, is
     * printed and gives null. The result is 8 lowercase hex digits, unlike the uppercase of the
     * other two file methods.
     */
    public static String crc32File(File file) {
      InputStream in = null;
      CRC32 crc = null;
       try {
        in = new FileInputStream(file);
        crc = new CRC32();
        CheckedInputStream checkedIn =  new CheckedInputStream(in, crc);
        while(checkedIn.read() != -1);
        return String.format("%08x", crc.getValue());
      }
      catch (FileNotFoundException e) {
		e.printStackTrace();
      } catch (IOException e) {
		e.printStackTrace();
      } finally {
        // Runs after the return above as well, closing the underlying stream in every case.
        if(in != null) try { in.close(); } catch(IOException e) { }
      }
      return null;
    }

	/**
	 * Returns null for a non-directory and an empty map when the listing fails. Keys come from
	 * getPath, so they begin with dir's path as given. With isSub false, subdirectories reach
	 * md5File, which returns null for them, so they are left out, as are files whose digest fails.
	 */
	public static Map md5Directory(File dir, boolean isSub)
	{
		if(!dir.isDirectory())
			return null;
		String md5;
		Map map = new HashMap();

		File[] files = dir.listFiles();
		if(files == null)
			return map;
		for(File file:files ) {
			if(file.isDirectory() && isSub) {
				// Merges the subtree's entries; paths differ per file, so none overwrites another.
				map.putAll(md5Directory(file, isSub));
			}else {
				md5 = md5File(file);
				if(md5!=null) {
					map.put(file.getPath(), md5);
				}
			}
		}
		return map;
	}

	/**
	 * Same walk as md5Directory, using sha1File.
	 */
	public static Map sha1Directory(File dir, boolean isSub) {
		if(!dir.isDirectory())
			return null;
		Map map = new HashMap();
		String sha1;

		File[] files = dir.listFiles();
		if(files == null)
			return map;
		for(File file:files) {
			if(file.isDirectory() && isSub) {
				map.putAll(sha1Directory(file, isSub));
			}else {	
				sha1 = sha1File(file);
				if(sha1!=null) {
					map.put(file.getPath(), sha1);
				}
			}
		}
		return map;
	}
	
	/**
	 * Same walk, using crc32File; with isSub false, a subdirectory makes crc32File print a stack
	 * trace before it is skipped.
	 */
	public static Map crc32Directory(File dir, boolean isSub) {
		if(!dir.isDirectory())
			return null;
		Map map = new HashMap();
		String crc32;

		File[] files = dir.listFiles();
		if(files == null)
			return map;
		for(File file : files) {
			if(file.isDirectory() && isSub) {
				map.putAll(crc32Directory(file, isSub));
			}else {	
				crc32 = crc32File(file);
				if(crc32!=null) {
					map.put(file.getPath(), crc32);
				}
			}
		}
		return map;
	}
	
}
