package com.lf.util7;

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
	MD5 digest of strings, and MD5 / SHA1 / CRC32 checksums of files and directories.
*/
public class Md5Digest {

	/**
	 * Set by digest() on every call. This field and the working buffers below hold state between
	 * calls, so one instance must not serve two threads at once.
	 */
	private String hexDigest;
	
	/**
	 * The MD5 interface
	 * 	@param src The string to be hashed
	 * 	@return The MD5 hex string
	 */
	public String digest(String src) { 
		// Resets the bit count and the chaining values, so each call hashes only src. Leftover
		// bytes in buffer are ignored because the write index is derived from bitCount, which is
		// now 0.
		init();
		update(src.getBytes(), src.getBytes().length);
		finish();
		hexDigest = "";
		// Each of the 16 bytes becomes two uppercase hex chars, so the result is always 32 chars
		// and leading zeros are kept.
		for (int cnt1 = 0; cnt1 < 16; cnt1++) {
			hexDigest += toHexPair(digestBytes[cnt1]);
		}
		return hexDigest;
	}
	
	public Md5Digest(){ 
	  init();
	}

	// constants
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



	// raw padding to fill out the bytes to 512 bits
	private static final byte[] padding = new byte[] { 
		(byte)0x80, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };

	// Working buffers
	private long[] state = new long[4]; // stores the state
	private long[] bitCount = new long[2]; // number of bits, modulo 2^64 (LSB first)
	private byte[] buffer = new byte[64]; // stores incoming buffer data
	private byte[] digestBytes = new byte[16]; // resulting raw byte array


	// initialization of state vector
	private void init() { 
		bitCount[0] = 0;
		bitCount[1] = 0;
		state[0] = 0x67452301;
		// The L suffix matters. Without it, 0xefcdab89 is a negative int literal that sign-extends
		// into the high 32 bits of the long.
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476;
	}

	// start ALGORITHM Step Defs
	// returns (x AND y) OR (NOT(x) AND z)
	private long roundF(long x, long y, long z) { 
		return (x & y) | (~x & z);
	}

	// returns (x AND z) OR (y AND NOT(z))
	private long roundG(long x, long y, long z) { 
		return (x & z) | (y & ~z);
	}

	// returns x XOR y XOR z
	private long roundH(long x, long y, long z) { 
		return x ^ y ^ z;
	}

	// returns y XOR (x OR NOT(z))
	private long roundI(long x, long y, long z) { 
		return y ^ (x | ~z );
	}

	// one step per round function: add, rotate left by s (on 32 bits), add b
	private long stepF(long a, long b, long c, long d, long x, long s, long t) { 
		a += roundF(b, c, d) + x + t;
		// Only the low 32 bits count. The cast drops any carry left in a, and >>> on an int
		// zero-fills, giving a true 32-bit rotate. The + b may leave bits above 32 set; later
		// casts and the masks in longsToBytes discard them.
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}

	private long stepG(long a, long b, long c, long d, long x, long s, long t) { 
		a += roundG(b, c, d) + x + t;
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}

	private long stepH(long a, long b, long c, long d, long x, long s, long t) { 
		a += roundH(b, c, d) + x + t;
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}

	private long stepI(long a, long b, long c, long d, long x, long s, long t) { 
		a += roundI(b, c, d) + x + t;
		return ((int) a << (int) s | (int) a >>> (int) (32 - s)) + b;
	}


	// start MD5 Algorithm Functions and Operations
	// pass the buffer to be hashed and it's size
	private void update(byte[] buffer, int size) {

		// Scratch block for full 64-byte chunks taken straight from the input, so this.buffer
		// keeps only the partial block.
		byte[] buff = new byte[64];
		// Number of bytes already waiting in this.buffer, i.e. the byte count mod 64.
		int index = (int)(bitCount[0] >>> 3) & 0x3F;

		if ((bitCount[0] += (size << 3)) < (size << 3)) {
			++bitCount[1];
		}

		// bitCount is low word first, matching the 8-byte little-endian length that finish()
		// appends.
		bitCount[1] += (size >>> 29);

		int rem = 64 - index;

		int cnt = 0;
		// Example with 10 bytes buffered and size 100: 54 bytes complete the block, cnt = 54, no
		// further full chunk fits, and the remaining 46 bytes go to this.buffer at 0.
		if (size >= rem) { // we process this buffer now

			copyBytes(this.buffer, buffer, index, 0, rem); //special case
			processBlock(this.buffer);
			cnt = rem;
			// True only while at least 64 unread bytes remain.
			while (cnt + 63 < size) {
				copyBytes(buff, buffer, 0, cnt, 64);
				processBlock(buff);
				cnt += 64;
			}
			index = 0;

		} 
		// The tail of fewer than 64 bytes waits in this.buffer for the next update or for
		// finish(). When size < rem, cnt is 0 and the whole input is appended at index.
		copyBytes(this.buffer, buffer, index, cnt, size - cnt);

	}

	// finish closes out the hashing.  The finish method is used to finalize the bitCount amd 
	// padding and produce the digest as the final step in the hashing process.
	private void finish() { 
		byte[] bits = new byte[8];
		// The length must be captured before padding, because update() also counts the padding
		// bytes.
		longsToBytes(bits, bitCount, 8);

		int index = (int)(bitCount[0] >>> 3) & 0x3f;  // mod 64 bytes
		// Pads so that the data ends at 56 mod 64, leaving 8 bytes for the length. Index 0 gives
		// 56 bytes, index 56 gives 64. padLen is always 1..64, so padding needs all 64 entries.
		int padLen = ( index < 56) ? ( 56 - index) : ( 120 - index);

		update(padding, padLen);
		// This call leaves the buffer exactly empty, so the last block has been processed before
		// state is read.
		update(bits, 8);
		// Each chaining word is written little-endian, using its low 32 bits.
		longsToBytes(digestBytes, state, 16);
	}

	// copies elements from a source array to a destination array given the offset
	private void copyBytes(byte[] dest, byte[] src, int index, int offset, int len ) { 
		for (int cnt = 0; cnt < len; cnt++) {
			dest[index+cnt] = src[offset+cnt];
		}
	}

	// The following defines the core of the processing MD5 and processes the individual byte
	// block using the four round functions
	private void processBlock( byte[] buffer ) { 
		long a = state[0];
		long b = state[1];
		long c = state[2];
		long d = state[3];
		long[] x = new long[16];

		// The block is read as 16 little-endian 32-bit words.
		bytesToLongs(x, buffer,64);

		// start of Round 1 Steps
		a=stepF(a,b,c,d,x[ 0],round1Shift0,0xd76aa478L);
		// The a,d,c,b rotation, the word order, the shifts and the constants of every step are
		// fixed by MD5. Changing any one of them changes every digest.
		d=stepF(d,a,b,c,x[ 1],round1Shift1,0xe8c7b756L);
		c=stepF(c,d,a,b,x[ 2],round1Shift2,0x242070db);
		b=stepF(b,c,d,a,x[ 3],round1Shift3,0xc1bdceeeL);
		a=stepF(a,b,c,d,x[ 4],round1Shift0,0xf57c0fafL);
		d=stepF(d,a,b,c,x[ 5],round1Shift1,0x4787c62a);
		c=stepF(c,d,a,b,x[ 6],round1Shift2,0xa8304613L);
		b=stepF(b,c,d,a,x[ 7],round1Shift3,0xfd469501L);
		a=stepF(a,b,c,d,x[ 8],round1Shift0,0x698098d8);
		d=stepF(d,a,b,c,x[ 9],round1Shift1,0x8b44f7afL);
		c=stepF(c,d,a,b,x[10],round1Shift2,0xffff5bb1L);
		b=stepF(b,c,d,a,x[11],round1Shift3,0x895cd7beL);
		a=stepF(a,b,c,d,x[12],round1Shift0,0x6b901122);
		d=stepF(d,a,b,c,x[13],round1Shift1,0xfd987193L);
		c=stepF(c,d,a,b,x[14],round1Shift2,0xa679438eL);
		b=stepF(b,c,d,a,x[15],round1Shift3,0x49b40821);

		// Round 2
		a=stepG(a,b,c,d,x[ 1],round2Shift0,0xf61e2562L);
		d=stepG(d,a,b,c,x[ 6],round2Shift1,0xc040b340L);
		c=stepG(c,d,a,b,x[11],round2Shift2,0x265e5a51);
		b=stepG(b,c,d,a,x[ 0],round2Shift3,0xe9b6c7aaL);
		a=stepG(a,b,c,d,x[ 5],round2Shift0,0xd62f105dL);
		d=stepG(d,a,b,c,x[10],round2Shift1,0x02441453);
		c=stepG(c,d,a,b,x[15],round2Shift2,0xd8a1e681L);
		b=stepG(b,c,d,a,x[ 4],round2Shift3,0xe7d3fbc8L);
		a=stepG(a,b,c,d,x[ 9],round2Shift0,0x21e1cde6);
		d=stepG(d,a,b,c,x[14],round2Shift1,0xc33707d6L);
		c=stepG(c,d,a,b,x[ 3],round2Shift2,0xf4d50d87L);
		b=stepG(b,c,d,a,x[ 8],round2Shift3,0x455a14ed);
		a=stepG(a,b,c,d,x[13],round2Shift0,0xa9e3e905L);
		d=stepG(d,a,b,c,x[ 2],round2Shift1,0xfcefa3f8L);
		c=stepG(c,d,a,b,x[ 7],round2Shift2,0x676f02d9);
		b=stepG(b,c,d,a,x[12],round2Shift3,0x8d2a4c8aL);

		// Round 3
		a=stepH(a,b,c,d,x[ 5],round3Shift0,0xfffa3942L);
		d=stepH(d,a,b,c,x[ 8],round3Shift1,0x8771f681L);
		c=stepH(c,d,a,b,x[11],round3Shift2,0x6d9d6122);
		b=stepH(b,c,d,a,x[14],round3Shift3,0xfde5380cL);
		a=stepH(a,b,c,d,x[ 1],round3Shift0,0xa4beea44L);
		d=stepH(d,a,b,c,x[ 4],round3Shift1,0x4bdecfa9);
		c=stepH(c,d,a,b,x[ 7],round3Shift2,0xf6bb4b60L);
		b=stepH(b,c,d,a,x[10],round3Shift3,0xbebfbc70L);
		a=stepH(a,b,c,d,x[13],round3Shift0,0x289b7ec6);
		d=stepH(d,a,b,c,x[ 0],round3Shift1,0xeaa127faL);
		c=stepH(c,d,a,b,x[ 3],round3Shift2,0xd4ef3085L);
		b=stepH(b,c,d,a,x[ 6],round3Shift3,0x04881d05);
		a=stepH(a,b,c,d,x[ 9],round3Shift0,0xd9d4d039L);
		d=stepH(d,a,b,c,x[12],round3Shift1,0xe6db99e5L);
		c=stepH(c,d,a,b,x[15],round3Shift2,0x1fa27cf8);
		b=stepH(b,c,d,a,x[ 2],round3Shift3,0xc4ac5665L);

		// Round 4
		a=stepI(a,b,c,d,x[ 0],round4Shift0,0xf4292244L);
		d=stepI(d,a,b,c,x[ 7],round4Shift1,0x432aff97);
		c=stepI(c,d,a,b,x[14],round4Shift2,0xab9423a7L);
		b=stepI(b,c,d,a,x[ 5],round4Shift3,0xfc93a039L);
		a=stepI(a,b,c,d,x[12],round4Shift0,0x655b59c3);
		d=stepI(d,a,b,c,x[ 3],round4Shift1,0x8f0ccc92L);
		c=stepI(c,d,a,b,x[10],round4Shift2,0xffeff47dL);
		b=stepI(b,c,d,a,x[ 1],round4Shift3,0x85845dd1L);
		a=stepI(a,b,c,d,x[ 8],round4Shift0,0x6fa87e4f);
		d=stepI(d,a,b,c,x[15],round4Shift1,0xfe2ce6e0L);
		c=stepI(c,d,a,b,x[ 6],round4Shift2,0xa3014314L);
		b=stepI(b,c,d,a,x[13],round4Shift3,0x4e0811a1);
		a=stepI(a,b,c,d,x[ 4],round4Shift0,0xf7537e82L);
		d=stepI(d,a,b,c,x[11],round4Shift1,0xbd3af235L);
		c=stepI(c,d,a,b,x[ 2],round4Shift2,0x2ad7d2bb);
		b=stepI(b,c,d,a,x[ 9],round4Shift3,0xeb86d391L);

		// populate state
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
	// end MD5 Algorithm Functions and Operations

	// converts long integer to unsigned 4 byte representation
	private void longsToBytes(byte[] output, long[] input, int len) { 
		int cnt = 0;
		// len must be a multiple of 4 and no more than 4 * input.length.
		for (int idx = 0; idx < len; idx += 4) {
			output[idx] =     (byte)(input[cnt]         & 0xFF);
			output[idx + 1] = (byte)((input[cnt] >>> 8)  & 0xFF);
			output[idx + 2] = (byte)((input[cnt] >>> 16) & 0xFF);
			output[idx + 3] = (byte)((input[cnt] >>> 24) & 0xFF);
			cnt++;
		}
	}

	// converts bytes to longs - every 4 bytes (little endian) make up one long
	private void bytesToLongs(long[] longs, byte[] sbytes, int bytes) { 
		int cnt = 0;
		for (int idx = 0; idx < bytes; idx += 4) {
			longs[cnt] =    toUnsigned(sbytes[idx]);              // LSB 8 bits
			longs[cnt] |=   toUnsigned(sbytes[idx + 1]) << 8;
			longs[cnt] |=   toUnsigned(sbytes[idx + 2]) << 16;
			longs[cnt] |=   toUnsigned(sbytes[idx + 3]) << 24;
			cnt++;
		}
	}

	/**
	 * Hack - java does not have the equivalent of c unsigned byte so this retrieves the
	 * much needed value
	 *  @param b A byte to convert to an unsigned byte 
	 *	@return An unsigned byte
	 */
	public static long toUnsigned(byte b) { 
		// Without the mask, a negative byte sign-extends. (byte)0x80 would become -1 in its high
		// bits and overwrite the other bytes OR-ed into the word; masked, it is 128.
		if (b < 0){
			return (b & 0xFF); 
		}
		return b;
	}

	/**
	 * Converts a byte to a hexadecimal pair 
	 *  @param b A byte into a hexadecimal string pair
	 *	@return String altered hex byte
	 */
	public static String toHexPair(byte b) { 
		String cnv = "0123456789ABCDEF";
		char[] pair = new char[2];
		// A byte is promoted to a sign-extended int before >>>. For (byte)0xF0 this gives
		// 0x0FFFFFFF, so the & 0x0F is what yields 'F'.
		pair[0] = cnv.charAt( (b >>> 4) & 0x0F );
		pair[1] = cnv.charAt( b & 0x0F );
		return new String(pair);
	}
	
	
	
	/**
	 *@Description 获取指定文件的md5码
	 *@param file 需要获取md5码的文件
	 *@return 获取到的md5码
	 */
	public static String md5File(File file){
		// Directories and missing paths return null, as do read and algorithm errors.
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
			while((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			in.close();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(in != null){
				try{ in.close(); }catch(IOException e){}
			}
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Padded with leading zeros to 32 uppercase chars, so it matches digest() for the same
		// bytes.
		return String.format("%032X", bigInt);
	}
	
	
	/**
	 *@Description 获取指定文件的sha1安全码
	 *@param file 需要获取安全码的文件
	 *@return 获取到的SHA1码
	 */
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
			while((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			in.close();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}finally{
			if(in != null){
				try{ in.close(); }catch(IOException e){}
			}
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// Uppercase, padded with leading zeros to 40 chars.
		return String.format("%040X", bigInt);
	}
	
	/**
	 *@Description 获取指定文件的CRC32码
	 *@param file 需要获取CRC32的文件
	 *@return 获取到的CRC32码
	 */
	public static String crc32File(File file){
		FileInputStream fileinputstream = null;
		try{
			// There is no isFile check. A directory or missing path makes FileInputStream throw
			// FileNotFoundException, so the method returns null.
			fileinputstream = new FileInputStream(file);
			CRC32 crc32 = new CRC32();
			CheckedInputStream checkedinputstream = new CheckedInputStream(fileinputstream, crc32);
			do{
				if(checkedinputstream.read() == -1){
					break;
				}
			}
			while(true); 
			// Lowercase and padded to 8 digits, unlike the uppercase MD5 and SHA1 strings.
			return String.format("%08x", crc32.getValue());
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException ioexception){
			ioexception.printStackTrace();
		}finally{
			if(fileinputstream != null){
				try{ fileinputstream.close(); }catch(IOException e){}
			}
		}
		return null;
	}
	
	
	
	/**
	 *@Description 获取指定目录下所有文件的MD5
	 *@param dirFile 		文件目录
	 *@param recursive 	是否搜索子目录
	 *@return 一个以文件路径为key，md5为value的Map集合
	 */
	public static Map md5Directory(File dirFile,boolean recursive){
		if(!dirFile.isDirectory()){
			return null;
		}
		Map map = new HashMap();
		File[] allFiles = dirFile.listFiles();
		if(allFiles == null){
			return map;
		}
		for(int i = 0,len = allFiles.length;i<len;i++){
			File f1 = allFiles[i];
			if(f1.isDirectory() && recursive){
				// When recursive is false, subdirectories fall through to md5File, return null and
				// are left out of the map. Keys from nested calls are distinct paths, so putAll
				// never overwrites.
				map.putAll(md5Directory(f1,recursive));
			}else{
				String md5 = md5File(f1);
				if(md5!=null){
					map.put(f1.getPath(), md5);
				}
			}
		}
		return map;
	}
	
	/**
	 *@Description 获取指定目录下所有文件的Sha1值
	 *@param dirFile 		文件目录
	 *@param recursive 	是否搜索子目录
	 *@return 一个以文件路径为key，SHA1为value的Map集合
	 */
	public static Map sha1Directory(File dirFile,boolean recursive){
		if(!dirFile.isDirectory()){
			return null;
		}
		Map map = new HashMap();
		File[] allFiles = dirFile.listFiles();
		if(allFiles == null){
			return map;
		}
		for(int i = 0,len = allFiles.length;i<len;i++){
			File f1 = allFiles[i];
			if(f1.isDirectory() && recursive){
				map.putAll(sha1Directory(f1,recursive));
			}else{
				String sha1 = sha1File(f1);
				if(sha1!=null){
					map.put(f1.getPath(), sha1);
				}
			}
		}
		return map;
	}
	
	/**
	 *@Description 获取指定目录下所有文件的CRC32
	 *@param dirFile 		文件目录
	 *@param recursive 	是否搜索子目录
	 *@return 一个以文件路径为key，crc32为value的Map集合
	 */
	public static Map crc32Directory(File dirFile,boolean recursive){
		if(!dirFile.isDirectory()){
			return null;
		}
		Map map = new HashMap();
		File[] allFiles = dirFile.listFiles();
		if(allFiles == null){
			return map;
		}
		for(int i = 0,len = allFiles.length;i<len;i++){
			File f1 = allFiles[i];
			if(f1.isDirectory() && recursive){
				map.putAll(crc32Directory(f1,recursive));
			}else{
				String crc32 = crc32File(f1);
				if(crc32!=null){
					map.put(f1.getPath(), crc32);
				}
			}
		}
		return map;
	}
}
