/*
 * Implements a four-round digest that works on 64-byte blocks and has the MD5 layout, and turns a
 * string into 32 upper-case hex digits. It also offers static helpers that hash whole files with
 * the platform MessageDigest or CRC32, and that map every file under a directory to its hash. For
 * the string digest, hashString calls reset, then update, then finish. update feeds the input to
 * processBlock one 64-byte block at a time, and finish pads the message and writes the chaining
 * words out as bytes. That path keeps its state in the instance fields state, bitCount, mainBuffer
 * and digestBytes, so calls on one instance must not overlap.
 */
package com.lf.util12;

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
   * Resets first, so one instance can hash many strings in turn. The bytes come from getBytes with
   * the platform default charset, so the result for non-ASCII text depends on that charset. The
   * loop turns the 16 digest bytes into two hex characters each, 32 characters in all.
   */
  public String hashString(String str) {
      reset();
      
      update(str.getBytes(), str.getBytes().length);
      finish();
  
      hexDigest = "";
      for (int i = 0; i < 16; i++) {
        hexDigest += byteToHex(digestBytes[i]);
      }
  
      return hexDigest;
    }

    public FileDigest()
    {
        // Starts from the initial chaining values so that the instance can be used straight away.
        reset();
    }

    private void reset()
    {
        // bitCount[0] and bitCount[1] together count the message length in bits, so both must
        // start at zero for each new message.
        bitCount[0] = 0L;
        bitCount[1] = 0L;

        state[0] = 1732584193L;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878L;
    }

    /**
     * Bitwise select: where a bit of x is set, the result takes y's bit, and elsewhere it takes
     * z's bit.
     */
    private long funcF(long x, long y, long z)
    {
        return x & y | ~x & z;
    }

    /**
     * Bitwise select driven by z: where a bit of z is set, the result takes x's bit, and elsewhere
     * it takes y's bit.
     */
    private long funcG(long x, long y, long z)
    {
        return x & z | y & ~z;
    }

    /**
     * Parity of the three inputs, bit by bit.
     */
    private long funcH(long x, long y, long z)
    {
        return x ^ y ^ z;
    }

    /**
     * Mixes x with the complement of z, then XORs the result with y.
     */
    private long funcI(long x, long y, long z)
    {
        return y ^ (x | ~z);
    }

    /**
     * One step of round 1. It adds the mixing function, the message word and the round constant,
     * rotates the low 32 bits left by s, and then adds b. For example, with s = 7 the top 7 bits
     * of the 32-bit value wrap around to the bottom.
     */
    private long ffStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += funcF(b, c, d) + x + ac;
        // The casts do the rotate on the 32-bit int value, and the result is widened back to long
        // before b is added.
        a = (int)a << (int)s | (int)a >>> (int)(32 - s);
        a += b;
        return a;
    }

    private long ggStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += funcG(b, c, d) + x + ac;
        a = (int)a << (int)s | (int)a >>> (int)(32 - s);
        a += b;
        return a;
    }

    private long hhStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += funcH(b, c, d) + x + ac;
        a = (int)a << (int)s | (int)a >>> (int)(32 - s);
        a += b;
        return a;
    }

    private long iiStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += funcI(b, c, d) + x + ac;
        a = (int)a << (int)s | (int)a >>> (int)(32 - s);
        a += b;
        return a;
    }

    /**
     * Adds len bytes of block to the running message, one full 64-byte block at a time. Say 6
     * bytes are buffered and len is 100: then 58 bytes fill mainBuffer, and that block is
     * processed. The loop does not run, because 58 + 63 is not below 100. The last 42 bytes stay
     * buffered at offset 0.
     */
    private void update(byte[] block, int len)
    {
        // Scratch block for full blocks taken straight from the input, so mainBuffer keeps only
        // the partial block.
        byte[] buf = new byte[64];

        // Byte offset inside the pending block. After 70 bytes, bitCount[0] is 560 and index is 6.
        int index = (int)(bitCount[0] >>> 3) & 63;
        // Adds the bit length to the low counter. If the sum is smaller than the bits just added,
        // the low counter wrapped, so a carry goes into the high counter.
        if ((bitCount[0] += len << 3) < len << 3) {
            bitCount[1]++;
        }
        // The top bits of len, which len << 3 pushed out of an int, go into the high counter.
        bitCount[1] += (len >>> 29);

        int bytesAvailable = 64 - index;
        int i;
        // The pending block can be completed, so it is processed first and whole input blocks then
        // go straight to processBlock.
        if (len >= bytesAvailable) {
            copyRange(mainBuffer, block, index, 0, bytesAvailable);

            processBlock(mainBuffer);

            for (i = bytesAvailable; i + 63 < len; i += 64) {
                copyRange(buf, block, 0, i, 64);
                processBlock(buf);
            }
            index = 0;
        }
        else {
            i = 0;
        }

        // Whatever is left, which is less than one block, is kept in mainBuffer after any bytes
        // already there, until a later update completes it.
        copyRange(mainBuffer, block, index, i, len - i);
    }

    /**
     * The bit count is encoded before padding because the padding update itself advances bitCount.
     * Padding brings the buffered length to 56 mod 64 and is at least one byte: altIndex 0 pads
     * 56, 55 pads 1, and 56 pads 64.
     */
    private void finish()
    {
        byte[] bits = new byte[8];
        // Packs the two bit counters into 8 bytes, the low counter first and each one low byte
        // first.
        encodeWords(bits, bitCount, 8);

        int altIndex = (int)(bitCount[0] >>> 3) & 63;
        int padLength = altIndex < 56 ? 56 - altIndex : 120 - altIndex;
        update(PADDING, padLength);

        // These 8 bytes bring the buffered length to exactly 64, so this update processes the last
        // block.
        update(bits, 8);

        // Writes the four chaining words into digestBytes, 16 bytes, each word low byte first.
        encodeWords(digestBytes, state, 16);
    }

    /**
     * Copies length bytes one by one. A length of zero copies nothing.
     */
    private void copyRange(byte[] dest, byte[] source, int destPos, int sourcePos, int length)
    {
        for (int i = 0; i < length; i++)
            dest[(destPos + i)] = source[(sourcePos + i)];
    }

    /**
     * Mixes one 64-byte block into state. The block is decoded into 16 words, and then comes 64
     * steps: 16 each of ffStep, ggStep, hhStep and iiStep. Each step updates a, d, c and b in
     * turn, and each round reads the words in its own order. At the end the four results are added
     * to the chaining words.
     */
    private void processBlock(byte[] block)
    {
        long a = state[0];
        long b = state[1];
        long c = state[2];
        long d = state[3];
        long[] x = new long[16];

        decodeWords(x, block, 64);

        a = ffStep(a, b, c, d, x[0], ROUND1_SHIFT_A, 3614090360L);
        d = ffStep(d, a, b, c, x[1], ROUND1_SHIFT_B, 3905402710L);
        c = ffStep(c, d, a, b, x[2], ROUND1_SHIFT_C, 606105819L);
        b = ffStep(b, c, d, a, x[3], ROUND1_SHIFT_D, 3250441966L);
        a = ffStep(a, b, c, d, x[4], ROUND1_SHIFT_A, 4118548399L);
        d = ffStep(d, a, b, c, x[5], ROUND1_SHIFT_B, 1200080426L);
        c = ffStep(c, d, a, b, x[6], ROUND1_SHIFT_C, 2821735955L);
        b = ffStep(b, c, d, a, x[7], ROUND1_SHIFT_D, 4249261313L);
        a = ffStep(a, b, c, d, x[8], ROUND1_SHIFT_A, 1770035416L);
        d = ffStep(d, a, b, c, x[9], ROUND1_SHIFT_B, 2336552879L);
        c = ffStep(c, d, a, b, x[10], ROUND1_SHIFT_C, 4294925233L);
        b = ffStep(b, c, d, a, x[11], ROUND1_SHIFT_D, 2304563134L);
        a = ffStep(a, b, c, d, x[12], ROUND1_SHIFT_A, 1804603682L);
        d = ffStep(d, a, b, c, x[13], ROUND1_SHIFT_B, 4254626195L);
        c = ffStep(c, d, a, b, x[14], ROUND1_SHIFT_C, 2792965006L);
        b = ffStep(b, c, d, a, x[15], ROUND1_SHIFT_D, 1236535329L);

        a = ggStep(a, b, c, d, x[1], ROUND2_SHIFT_A, 4129170786L);
        d = ggStep(d, a, b, c, x[6], ROUND2_SHIFT_B, 3225465664L);
        c = ggStep(c, d, a, b, x[11], ROUND2_SHIFT_C, 643717713L);
        b = ggStep(b, c, d, a, x[0], ROUND2_SHIFT_D, 3921069994L);
        a = ggStep(a, b, c, d, x[5], ROUND2_SHIFT_A, 3593408605L);
        d = ggStep(d, a, b, c, x[10], ROUND2_SHIFT_B, 38016083L);
        c = ggStep(c, d, a, b, x[15], ROUND2_SHIFT_C, 3634488961L);
        b = ggStep(b, c, d, a, x[4], ROUND2_SHIFT_D, 3889429448L);
        a = ggStep(a, b, c, d, x[9], ROUND2_SHIFT_A, 568446438L);
        d = ggStep(d, a, b, c, x[14], ROUND2_SHIFT_B, 3275163606L);
        c = ggStep(c, d, a, b, x[3], ROUND2_SHIFT_C, 4107603335L);
        b = ggStep(b, c, d, a, x[8], ROUND2_SHIFT_D, 1163531501L);
        a = ggStep(a, b, c, d, x[13], ROUND2_SHIFT_A, 2850285829L);
        d = ggStep(d, a, b, c, x[2], ROUND2_SHIFT_B, 4243563512L);
        c = ggStep(c, d, a, b, x[7], ROUND2_SHIFT_C, 1735328473L);
        b = ggStep(b, c, d, a, x[12], ROUND2_SHIFT_D, 2368359562L);

        a = hhStep(a, b, c, d, x[5], ROUND3_SHIFT_A, 4294588738L);
        d = hhStep(d, a, b, c, x[8], ROUND3_SHIFT_B, 2272392833L);
        c = hhStep(c, d, a, b, x[11], ROUND3_SHIFT_C, 1839030562L);
        b = hhStep(b, c, d, a, x[14], ROUND3_SHIFT_D, 4259657740L);
        a = hhStep(a, b, c, d, x[1], ROUND3_SHIFT_A, 2763975236L);
        d = hhStep(d, a, b, c, x[4], ROUND3_SHIFT_B, 1272893353L);
        c = hhStep(c, d, a, b, x[7], ROUND3_SHIFT_C, 4139469664L);
        b = hhStep(b, c, d, a, x[10], ROUND3_SHIFT_D, 3200236656L);
        a = hhStep(a, b, c, d, x[13], ROUND3_SHIFT_A, 681279174L);
        d = hhStep(d, a, b, c, x[0], ROUND3_SHIFT_B, 3936430074L);
        c = hhStep(c, d, a, b, x[3], ROUND3_SHIFT_C, 3572445317L);
        b = hhStep(b, c, d, a, x[6], ROUND3_SHIFT_D, 76029189L);
        a = hhStep(a, b, c, d, x[9], ROUND3_SHIFT_A, 3654602809L);
        d = hhStep(d, a, b, c, x[12], ROUND3_SHIFT_B, 3873151461L);
        c = hhStep(c, d, a, b, x[15], ROUND3_SHIFT_C, 530742520L);
        b = hhStep(b, c, d, a, x[2], ROUND3_SHIFT_D, 3299628645L);

        a = iiStep(a, b, c, d, x[0], ROUND4_SHIFT_A, 4096336452L);
        d = iiStep(d, a, b, c, x[7], ROUND4_SHIFT_B, 1126891415L);
        c = iiStep(c, d, a, b, x[14], ROUND4_SHIFT_C, 2878612391L);
        b = iiStep(b, c, d, a, x[5], ROUND4_SHIFT_D, 4237533241L);
        a = iiStep(a, b, c, d, x[12], ROUND4_SHIFT_A, 1700485571L);
        d = iiStep(d, a, b, c, x[3], ROUND4_SHIFT_B, 2399980690L);
        c = iiStep(c, d, a, b, x[10], ROUND4_SHIFT_C, 4293915773L);
        b = iiStep(b, c, d, a, x[1], ROUND4_SHIFT_D, 2240044497L);
        a = iiStep(a, b, c, d, x[8], ROUND4_SHIFT_A, 1873313359L);
        d = iiStep(d, a, b, c, x[15], ROUND4_SHIFT_B, 4264355552L);
        c = iiStep(c, d, a, b, x[6], ROUND4_SHIFT_C, 2734768916L);
        b = iiStep(b, c, d, a, x[13], ROUND4_SHIFT_D, 1309151649L);
        a = iiStep(a, b, c, d, x[4], ROUND4_SHIFT_A, 4149444226L);
        d = iiStep(d, a, b, c, x[11], ROUND4_SHIFT_B, 3174756917L);
        c = iiStep(c, d, a, b, x[2], ROUND4_SHIFT_C, 718787259L);
        b = iiStep(b, c, d, a, x[9], ROUND4_SHIFT_D, 3951481745L);

        // Adding the working values to the previous state, rather than replacing it, chains each
        // block into the next.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * Writes length / 4 words from source as little-endian bytes, keeping only the low 32 bits of
     * each. For example, a word 0x04030201 becomes the bytes 01 02 03 04.
     */
    private void encodeWords(byte[] dest, long[] source, int length) { int j = 0;
        for (int i = 0; i < length; j++) {
            dest[i] = (byte)(int)(source[j] & 0xFF);
            dest[(i + 1)] = (byte)(int)(source[j] >>> 8 & 0xFF);
            dest[(i + 2)] = (byte)(int)(source[j] >>> 16 & 0xFF);
            dest[(i + 3)] = (byte)(int)(source[j] >>> 24 & 0xFF);
            i += 4;
        }
    }

    /**
     * Reverses encodeWords. Each four bytes, low byte first, become one word in dest, so 64 bytes
     * fill 16 words.
     */
    private void decodeWords(long[] dest, byte[] source, int length)
    {
        int j = 0;
        for (int i = 0; i < length; j++) {
            dest[j] = (unsignedValue(source[i]) | unsignedValue(source[(i + 1)]) << 8 | unsignedValue(source[(i + 2)]) << 16 | unsignedValue(source[(i + 3)]) << 24);
            i += 4;
        }
    }

    /**
     * Widens a byte without sign extension. For example, -128 becomes 128 and -1 becomes 255, so
     * the bytes of a word combine by OR without setting high bits.
     */
    public static long unsignedValue(byte c)
    {
        if (c < 0) {
            return 255 & c;
        }

        return c;
    }

    /**
     * Gives two upper-case hex characters, the high nibble first. For example, 10 gives "0A" and
     * -1 gives "FF". The mask after >>> 4 drops the sign bits that come from promoting the byte to
     * int.
     */
    public static String byteToHex(byte b)
    {
        char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        char[] array = new char[2];

        array[0] = hexChars[(b >>> 4 & 0xF)];
        array[1] = hexChars[(b & 0xF)];

        return new String(array);
    }
    
    /**
     * Null for anything that is not a regular file and for any read or digest failure.
     */
    public static String md5File(File f) {
    	if (! f.isFile()) {
    		return null;
    	}
    	FileInputStream fis = null;
    	MessageDigest messageDigest = null;
    	// Reads the file in chunks of 1024 bytes, and only the num bytes actually read go into the
    	// digest.
    	byte[] bs = new byte[1024];
    	int num;
    	try {
    		messageDigest = MessageDigest.getInstance("MD5");
    		fis = new FileInputStream(f); 
    		while((num = fis.read(bs,0,1024))!= -1) 
    		messageDigest.update(bs,0,num);
    		fis.close();
    	} catch(Exception e) {
    		e.printStackTrace();
    		closeQuietly(fis);
    		return null;
    	}
    	// Signum 1 makes the digest a non-negative number. %032X puts back leading zero digits
    	// that BigInteger drops, so a digest whose first byte is 0 still gives 32 characters.
    	BigInteger bigInt = new BigInteger(1, messageDigest.digest()); 
    	return String.format("%032X", bigInt);
    }
    
    /**
     * Same contract as md5File, with 40 hex digits.
     */
    public static String sha1File(File f) {
    	if (! f.isFile()) {
    		return null;
    	}
    	FileInputStream fis = null;
    	MessageDigest messageDigest = null;
    	byte[] bs = new byte[1024];
    	int num;
    	try {
    		messageDigest = MessageDigest.getInstance("SHA1");
    		fis = new FileInputStream(f); 
    		while((num = fis.read(bs,0,1024))!= -1) 
    		messageDigest.update(bs,0,num);
    		fis.close();
    	} catch(Exception e) {
    		e.printStackTrace();
    		closeQuietly(fis);
    		return null;
    	}
    	BigInteger bigInt = new BigInteger(1, messageDigest.digest()); 
    	// Zero-padded to 40 hex digits, one for each nibble of the 20-byte result.
    	return String.format("%040X", bigInt);
    }
    
    /**
     * Lower-case hex padded to 8 digits, unlike md5File and sha1File. A missing file or a
     * directory fails to open and gives null.
     */
    public static String crc32File(File f) {
    	// There is no isFile check here. Opening a directory or a missing path throws
    	// FileNotFoundException, which is printed and gives null.
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream(f);
    		CRC32 crc = new CRC32();
    		// Each byte read through the CheckedInputStream updates crc, so reading to the end
    		// leaves the checksum of the whole file.
    		CheckedInputStream cis = new CheckedInputStream(fis,crc);
			while(cis.read() != -1) ;
			// The finally block still closes fis after this value is made and before it is
			// returned.
			return String.format("%08x", crc.getValue());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fis);
		}
		return null;
    }

    /**
     * Accepts null, because the stream may never have opened. Any error on close is ignored, so
     * cleanup never hides the result of the read.
     */
    private static void closeQuietly(InputStream in) {
    	if (in == null) {
    		return;
    	}
    	try {
    		in.close();
    	} catch (IOException e) {
    	}
    }
    
    /**
     * Maps the path of each regular file under root to its MD5 hex. Paths come from getPath, so
     * they are built on root's own path. Files that md5File cannot read are left out.
     */
    public static Map md5Tree(File root, boolean recurse) {
    	
    	// A root that is not a directory gives null. An empty directory gives an empty map.
    	if (!root.isDirectory()) return null; 
    	
    	Map md5Map = new HashMap();
    	
    	File[] files = root.listFiles();
    	// listFiles gives null when the directory cannot be listed. That is treated as no entries,
    	// not as a failure.
    	if (files == null) return md5Map;
    	for (int i=0; i<files.length; ++i) {
    		File f = files[i];
    		String s;
    		// When recurse is false, subdirectories fall through to md5File, which returns null
    		// for anything that is not a regular file, so they are skipped.
    		if (f.isDirectory() && recurse) {
    			Map m = md5Tree(f,recurse);
    			// Keys from a subdirectory include that subdirectory's path, so merging with
    			// putAll does not overwrite keys of this level.
    			md5Map.putAll(m);
    		} else if ((s = md5File(f)) != null) {
    			md5Map.put(f.getPath(),s);
    		}
    	}
    	
    	return md5Map;
    }
   
    /**
     * Same walk as md5Tree, but with sha1File as the hash.
     */
    public static Map sha1Tree(File root, boolean recurse) {
    	
    	if (!root.isDirectory()) return null; 
    	
    	Map sha1Map = new HashMap();
    	
    	File[] files = root.listFiles();
    	if (files == null) return sha1Map;
    	for (int i=0; i<files.length; ++i) {
    		File f = files[i];
    		String s;
    		if (f.isDirectory() && recurse) {
    			Map m = sha1Tree(f,recurse);
    			sha1Map.putAll(m);
    		} else if ((s = sha1File(f)) != null) {
    			sha1Map.put(f.getPath(),s);
    		}
    	}
    	
    	return sha1Map;
    }
    
    /**
     * Same walk as md5Tree, but with crc32File. When recurse is false, each subdirectory fails to
     * open in crc32File, prints a stack trace and is left out.
     */
    public static Map crc32Tree(File root, boolean recurse) {
    	
    	if (!root.isDirectory()) return null; 
    	
    	Map crc32Map = new HashMap();
    	
    	File[] files = root.listFiles();
    	if (files == null) return crc32Map;
    	for (int i=0; i<files.length; ++i) {
    		File f = files[i];
    		String s;
    		if (f.isDirectory() && recurse) {
    			Map m = crc32Tree(f,recurse);
    			crc32Map.putAll(m);
    		} else if ((s = crc32File(f)) != null) {
    			crc32Map.put(f.getPath(),s);
    		}
    	}
    	
    	return crc32Map;
    }


    /**
     * The four 32-bit chaining words, kept in longs. The digest uses only their low 32 bits.
     */
    private long[] state = new long[4];

    /**
     * Message length in bits: index 0 holds the low part and index 1 the high part, with the carry
     * handled in update.
     */
    private long[] bitCount = new long[2];

    /**
     * Holds input bytes that do not yet make up a full 64-byte block.
     */
    private byte[] mainBuffer = new byte[64];

    /**
     * Result of the last hashString call, set again on each call.
     */
    private String hexDigest;

    /**
     * The 16 bytes of the finished digest, filled in by finish.
     */
    private byte[] digestBytes = new byte[16];

    /**
     * Rotation amounts. Each round uses its own four, in the order A, B, C, D on successive steps.
     */
    private static final int ROUND1_SHIFT_A = 7;
    private static final int ROUND1_SHIFT_B = 12;
    private static final int ROUND1_SHIFT_C = 17;
    private static final int ROUND1_SHIFT_D = 22;
    private static final int ROUND2_SHIFT_A = 5;
    private static final int ROUND2_SHIFT_B = 9;
    private static final int ROUND2_SHIFT_C = 14;
    private static final int ROUND2_SHIFT_D = 20;
    private static final int ROUND3_SHIFT_A = 4;
    private static final int ROUND3_SHIFT_B = 11;
    private static final int ROUND3_SHIFT_C = 16;
    private static final int ROUND3_SHIFT_D = 23;
    private static final int ROUND4_SHIFT_A = 6;
    private static final int ROUND4_SHIFT_B = 10;
    private static final int ROUND4_SHIFT_C = 15;
    private static final int ROUND4_SHIFT_D = 21;
    /**
     * The first byte is 0x80, a single 1 bit, followed by zeros. finish takes up to 64 bytes from
     * it, so the array must hold at least that many.
     */
    private static final byte[] PADDING = {-128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0};
}
