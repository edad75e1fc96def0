/*
 * Computes digests of strings and of files. An instance holds a hand-written 128-bit digest.
 * hexDigest resets the state and feeds the string's bytes to update, which hands each full 64-byte
 * block to processBlock. finish then pads the input, appends its bit length and writes the four
 * state words out as 16 bytes, which become a 32-character upper-case hex string. The state,
 * count, buffer and digest fields are reused by every call, so calls on one instance must not
 * overlap. The static methods hash whole files with the JDK's MD5 and SHA1 MessageDigest or with
 * CRC32, and each *Tree method maps the file paths under a directory to such values.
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

public class FileDigest {
  /**
   * Source of the padding that finish appends: the first byte has only its top bit set and the
   * other 63 are zero. finish never asks for more than 64 bytes of it, so this array is always
   * long enough.
   */
  private static final byte[] PADDING = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0 };

  /**
   * Left-rotation amounts. Each of the four rounds in processBlock cycles through its own four
   * values, one per step.
   */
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
   * Holds the result of the last hexDigest call. It is rebuilt from an empty string on each call.
   */
  private String digestHexStr;

  /**
   * Resets the state first, so an instance can be reused for any number of strings. Each call
   * returns only the digest of its own argument.
   */
  public String hexDigest(String s) {
    initState();
    // Uses the platform default charset, so strings with non-ASCII characters can hash differently
    // on machines with different defaults.
    byte[] bytes = s.getBytes();
    update(bytes, bytes.length);
    finish();
    digestHexStr = "";
    // Each of the 16 digest bytes becomes two hex digits, which gives 32 characters in all.
    for(int i = 0; i < 16; i++) {
      digestHexStr += byteToHex(digest[i]);
    }
    return digestHexStr;
  }

  // ////////////////////////////////////////////////////////////////////////////////
  // /////////////////////////////// MemberVariables //////////////////////////////

  private long[] state = new long[4];

  /**
   * Number of input bits taken in so far, split across two longs. finish writes it out as the
   * length field, and update derives from it how many bytes are waiting in buffer.
   */
  private long[] count = new long[2];

  /**
   * Holds the bytes of an unfinished 64-byte block between update calls. Only the first (count[0]
   * >>> 3) mod 64 bytes of it are meaningful.
   */
  private byte[] buffer = new byte[64];

  /**
   * Filled only by finish, with the four state words as little-endian bytes.
   */
  private byte[] digest = new byte[16];

  public FileDigest() {
    initState();
  }

  /**
   * Clears the bit count and loads the fixed starting words. Stale bytes left in buffer do no
   * harm, because a zero count makes the next update write from index 0.
   */
  private void initState() {
    count[0] = count[1] = 0L;
    state[0] = 1732584193L;
    state[1] = 4023233417L;
    state[2] = 2562383102L;
    state[3] = 271733878L;
  }

  /**
   * Bitwise select: wherever x has a 1 bit the result takes y's bit, and elsewhere it takes z's.
   */
  private long auxF(long x, long y, long z) {
    return x & y | ~x & z;
  }

  /**
   * Bitwise select controlled by z: wherever z is set the result takes x's bit, and elsewhere it
   * takes y's.
   */
  private long auxG(long x, long y, long z) {
    return x & z | y & ~z;
  }

  /**
   * Bitwise parity of the three words.
   */
  private long auxH(long x, long y, long z) {
    return x ^ y ^ z;
  }

  /**
   * Only the low 32 bits of the result matter, because the step methods cast to int before
   * rotating.
   */
  private long auxI(long x, long y, long z) {
    return y ^ (x | ~z);
  }

  /**
   * One step of round 1: it adds the mixed word, the message word and the step constant to a. The
   * (int) casts keep only the low 32 bits, so any high bits that the longs pick up from ~ or from
   * carries never reach the result. longsToBytes also reads only the low 32 bits.
   */
  private long ffStep(long a, long b, long c, long d, long ix,
      long shift, long ti) {
    a += (auxF(b, c, d) + ix + ti);
    // 32 位循环左移后加 b
    return ((int) a << (int) shift | (int) a >>> (int) (32 - shift)) + b;
  }

  private long ggStep(long a, long b, long c, long d, long ix,
      long shift, long ti) {
    a += (auxG(b, c, d) + ix + ti);
    return ((int) a << (int) shift | (int) a >>> (int) (32 - shift)) + b;
  }

  private long hhStep(long a, long b, long c, long d, long ix,
      long shift, long ti) {
    a += (auxH(b, c, d) + ix + ti);
    return ((int) a << (int) shift | (int) a >>> (int) (32 - shift)) + b;
  }

  private long iiStep(long a, long b, long c, long d, long ix,
      long shift, long ti) {
    a += (auxI(b, c, d) + ix + ti);
    return ((int) a << (int) shift | (int) a >>> (int) (32 - shift)) + b;
  }

  /**
   * Appends the first inputLen bytes of input. index is the number of bytes already waiting in buffer. For
   * example, after 70 bytes count[0] is 560 and index is 70 mod 64 = 6.
   */
  private void update(byte[] input, int inputLen) {
    byte[] buf;

    int index = (int) ((count[0] >>> 3) & 0x3f);
    // The compare spots a wrap-around of count[0] after the addition and carries 1 into count[1].
    if((count[0] += inputLen << 3) < (inputLen << 3)) {
      count[1]++;
    }
    count[1] += inputLen >>> 29;
    int partLen = 64 - index;
    int pos = 0;
    // Fills and processes the pending block, then processes whole 64-byte blocks straight from input.
    // Only a tail of fewer than 64 bytes is kept in buffer.
    if(inputLen >= partLen) {
      copyBytes(buffer, input, index, 0, partLen);
      processBlock(buffer);
      // The condition pos + 63 < inputLen admits only blocks whose 64 bytes all lie inside input.
      // Each block gets a fresh array, so buffer keeps only the carried tail.
      for(pos = partLen; pos + 63 < inputLen; pos += 64) {
        buf = new byte[64];
        copyBytes(buf, input, 0, pos, 64);
        processBlock(buf);
      }
      // The pending block was consumed above, so the tail starts at buffer[0].
      index = 0;
    }
    // When the input does not complete a block, pos stays 0 and the bytes are appended after the
    // waiting ones. For example, with index 6 and inputLen 10, they go to buffer[6..15].
    copyBytes(buffer, input, index, pos, inputLen - pos);
  }

  private void finish() {
    byte[] bits = new byte[8];
    // Takes the length before padding, so the padding bytes are not counted. It is written as two
    // little-endian 32-bit words, the low word from count[0] first.
    longsToBytes(bits, count, 8);
    int index = (int) ((count[0] >>> 3) & 0x3f);
    // Pads up to 56 bytes mod 64, leaving room for the 8 length bytes. With 3 bytes in the buffer,
    // padLen is 53 and 3+53+8 = 64. With 60 bytes in the buffer, padLen is 60 and 60+60+8 = 128.
    // padLen always lies between 1 and 64.
    int padLen = (index < 56) ? (56 - index) : (120 - index);
    update(PADDING, padLen);
    update(bits, 8);
    // By now the length bytes have completed a block, so state holds the final value.
    longsToBytes(digest, state, 16);
  }

  /**
   * Plain forward copy. It relies on the caller for bounds, and an overrun throws
   * ArrayIndexOutOfBoundsException.
   */
  private void copyBytes(byte[] dst, byte[] src, int dstPos, int  srcPos, int len) {
    for(int k = 0; k < len; k++) {
      dst[dstPos + k] = src[srcPos + k];
    }
  }

  /**
   * Mixes one 64-byte block into state. The block is read as 16 little-endian words, and a to d go
   * through four rounds of 16 steps. Each step updates one register, rotating through a, d, c and
   * b, and each round has its own mixing function, shift set and word order.
   */
  private void processBlock(byte[] buf) {
    long a = state[0];
    long b = state[1];
    long c = state[2];
    long d = state[3];
    long[] x = new long[16];
    bytesToLongs(x, buf, 64);
    // Round 1 takes the message words in order 0 to 15.
    a = ffStep(a, b, c, d, x[0],ROUND1_SHIFT_0, 3614090360L);
    d = ffStep(d, a, b, c, x[1],ROUND1_SHIFT_1, 3905402710L);
    c = ffStep(c, d, a, b, x[2],ROUND1_SHIFT_2, 606105819L);
    b = ffStep(b, c, d, a, x[3], ROUND1_SHIFT_3, 3250441966L);
    a = ffStep(a, b, c, d, x[4], ROUND1_SHIFT_0, 4118548399L);
    d = ffStep(d, a, b, c, x[5], ROUND1_SHIFT_1, 1200080426L);
    c = ffStep(c, d, a, b, x[6], ROUND1_SHIFT_2, 2821735955L);
    b = ffStep(b, c, d, a, x[7], ROUND1_SHIFT_3, 4249261313L);
    a = ffStep(a, b, c, d, x[8], ROUND1_SHIFT_0, 1770035416L);
    d = ffStep(d, a, b, c, x[9], ROUND1_SHIFT_1, 2336552879L);
    c = ffStep(c, d, a, b, x[10], ROUND1_SHIFT_2, 4294925233L);
    b = ffStep(b, c, d, a, x[11], ROUND1_SHIFT_3, 2304563134L);
    a = ffStep(a, b, c, d, x[12], ROUND1_SHIFT_0, 1804603682L);
    d = ffStep(d, a, b, c, x[13], ROUND1_SHIFT_1, 4254626195L);
    c = ffStep(c, d, a, b, x[14], ROUND1_SHIFT_2, 2792965006L);
    b = ffStep(b, c, d, a, x[15], ROUND1_SHIFT_3, 1236535329L);
    // Round 2 starts at word 1 and steps by 5 mod 16: 1, 6, 11, 0, 5 and so on.
    a = ggStep(a, b, c, d, x[1], ROUND2_SHIFT_0, 4129170786L);
    d = ggStep(d, a, b, c, x[6], ROUND2_SHIFT_1, 3225465664L);
    c = ggStep(c, d, a, b, x[11], ROUND2_SHIFT_2, 643717713L);
    b = ggStep(b, c, d, a, x[0], ROUND2_SHIFT_3, 3921069994L);
    a = ggStep(a, b, c, d, x[5], ROUND2_SHIFT_0, 3593408605L);
    d = ggStep(d, a, b, c, x[10], ROUND2_SHIFT_1, 38016083L);
    c = ggStep(c, d, a, b, x[15], ROUND2_SHIFT_2, 3634488961L);
    b = ggStep(b, c, d, a, x[4], ROUND2_SHIFT_3, 3889429448L);
    a = ggStep(a, b, c, d, x[9], ROUND2_SHIFT_0, 568446438L);
    d = ggStep(d, a, b, c, x[14], ROUND2_SHIFT_1, 3275163606L);
    c = ggStep(c, d, a, b, x[3], ROUND2_SHIFT_2, 4107603335L);
    b = ggStep(b, c, d, a, x[8], ROUND2_SHIFT_3, 1163531501L);
    a = ggStep(a, b, c, d, x[13], ROUND2_SHIFT_0, 2850285829L);
    d = ggStep(d, a, b, c, x[2], ROUND2_SHIFT_1, 4243563512L);
    c = ggStep(c, d, a, b, x[7], ROUND2_SHIFT_2, 1735328473L);
    b = ggStep(b, c, d, a, x[12], ROUND2_SHIFT_3, 2368359562L);
    // Round 3 starts at word 5 and steps by 3 mod 16: 5, 8, 11, 14, 1 and so on.
    a = hhStep(a, b, c, d, x[5], ROUND3_SHIFT_0, 4294588738L);
    d = hhStep(d, a, b, c, x[8], ROUND3_SHIFT_1, 2272392833L);
    c = hhStep(c, d, a, b, x[11], ROUND3_SHIFT_2, 1839030562L);
    b = hhStep(b, c, d, a, x[14], ROUND3_SHIFT_3, 4259657740L);
    a = hhStep(a, b, c, d, x[1], ROUND3_SHIFT_0, 2763975236L);
    d = hhStep(d, a, b, c, x[4], ROUND3_SHIFT_1, 1272893353L);
    c = hhStep(c, d, a, b, x[7], ROUND3_SHIFT_2, 4139469664L);
    b = hhStep(b, c, d, a, x[10], ROUND3_SHIFT_3, 3200236656L);
    a = hhStep(a, b, c, d, x[13], ROUND3_SHIFT_0, 681279174L);
    d = hhStep(d, a, b, c, x[0], ROUND3_SHIFT_1, 3936430074L);
    c = hhStep(c, d, a, b, x[3], ROUND3_SHIFT_2, 3572445317L);
    b = hhStep(b, c, d, a, x[6], ROUND3_SHIFT_3, 76029189L);
    a = hhStep(a, b, c, d, x[9], ROUND3_SHIFT_0, 3654602809L);
    d = hhStep(d, a, b, c, x[12], ROUND3_SHIFT_1, 3873151461L);
    c = hhStep(c, d, a, b, x[15], ROUND3_SHIFT_2, 530742520L);
    b = hhStep(b, c, d, a, x[2], ROUND3_SHIFT_3, 3299628645L);
    // Round 4 starts at word 0 and steps by 7 mod 16: 0, 7, 14, 5, 12 and so on.
    a = iiStep(a, b, c, d, x[0], ROUND4_SHIFT_0, 4096336452L);
    d = iiStep(d, a, b, c, x[7], ROUND4_SHIFT_1, 1126891415L);
    c = iiStep(c, d, a, b, x[14], ROUND4_SHIFT_2, 2878612391L);
    b = iiStep(b, c, d, a, x[5], ROUND4_SHIFT_3, 4237533241L);
    a = iiStep(a, b, c, d, x[12], ROUND4_SHIFT_0, 1700485571L);
    d = iiStep(d, a, b, c, x[3], ROUND4_SHIFT_1, 2399980690L);
    c = iiStep(c, d, a, b, x[10], ROUND4_SHIFT_2, 4293915773L);
    b = iiStep(b, c, d, a, x[1], ROUND4_SHIFT_3, 2240044497L);
    a = iiStep(a, b, c, d, x[8], ROUND4_SHIFT_0, 1873313359L);
    d = iiStep(d, a, b, c, x[15], ROUND4_SHIFT_1, 4264355552L);
    c = iiStep(c, d, a, b, x[6], ROUND4_SHIFT_2, 2734768916L);
    b = iiStep(b, c, d, a, x[13], ROUND4_SHIFT_3, 1309151649L);
    a = iiStep(a, b, c, d, x[4], ROUND4_SHIFT_0, 4149444226L);
    d = iiStep(d, a, b, c, x[11], ROUND4_SHIFT_1, 3174756917L);
    c = iiStep(c, d, a, b, x[2], ROUND4_SHIFT_2, 718787259L);
    b = iiStep(b, c, d, a, x[9], ROUND4_SHIFT_3, 3951481745L);
    // Adds the block's result to the running state instead of replacing it, so every earlier block
    // still affects the digest.
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
  }

  /**
   * Writes the low 32 bits of each long as four bytes, least significant first. len must be a
   * multiple of 4; for example, 16 bytes consume ls[0] to ls[3].
   */
  private void longsToBytes(byte[] bytes, long[] ls, int len) {
    int n = 0;

    for(int i = 0; i < len; i += 4) {
      bytes[i] = (byte) (ls[n] & 0xffL);
      bytes[i + 1] = (byte) ((ls[n] >>> 8) & 0xffL);
      bytes[i + 2] = (byte) ((ls[n] >>> 16) & 0xffL);
      bytes[i + 3] = (byte) ((ls[n] >>> 24) & 0xffL);
      n++;
    }
  }

  /**
   * Reverse of longsToBytes. It builds each word from four unsigned bytes, least significant
   * first, so every word lies in the range 0 to 2^32-1.
   */
  private void bytesToLongs(long[] ls, byte[] bytes, int len) {
    int n = 0;

    for(int i = 0; i < len; i += 4) {
      ls[n] = unsignedByte(bytes[i]) | unsignedByte(bytes[i + 1]) << 8
          | unsignedByte(bytes[i + 2]) << 16 | unsignedByte(bytes[i + 3]) << 24;
      n++;
    }
  }

  /**
   * Widens a byte as unsigned. For example, -1 becomes 255 and 127 stays 127.
   */
  public static long unsignedByte(byte b) {
    return b < 0 ? (b & 0xff) : b;
  }

  /**
   * Returns two upper-case hex digits. The & 0xf masks remove the sign extension that >>> brings
   * in for negative bytes, so -1 gives "FF" and 10 gives "0A".
   */
  public static String byteToHex(byte b) {
    char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
        'B', 'C', 'D', 'E', 'F' };
    char[] ob = new char[2];
    ob[0] = hexDigit[(b >>> 4) & 0xf];
    ob[1] = hexDigit[b & 0xf];
    return new String(ob);
  }

  ///////////////////////////////////////////////
  //////////////// 校验信息 ////////////////////
  ///////////////////////////////////////////////
  
  
  
  // 计算文件 MD5 值
  public static String md5File(File f){
    // Directories and missing paths give null without any exception.
    if (!f.isFile()){
          return null;
      }
      MessageDigest digest = null;
      FileInputStream in = null;
      byte buffer[] = new byte[1024];
      int len;
      try {
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(f);
        // Reads in 1024-byte chunks and passes only the len bytes actually read to the digest.
        while ((len = in.read(buffer, 0, 1024)) != -1) {
          digest.update(buffer, 0, len);
        }
        in.close();
      } catch (Exception e) {
        // Any failure, including an unknown algorithm name, is printed, and the stream is closed
        // and null is returned.
        e.printStackTrace();
        if (in != null) try { in.close(); } catch (IOException e2) { }
        return null;
      }
      // Signum 1 keeps the value positive.
      BigInteger bigInt = new BigInteger(1, digest.digest());
      // Pads to 32 upper-case digits, so a digest that starts with zero bytes keeps its full
      // width. For example, a first byte of 0x0A gives "0A…" and not "A…".
      return String.format("%032X", bigInt);
  }
  
  // 计算文件 SHA1 值
  public static String sha1File(File f){
    // Same contract as md5File but with the "SHA1" algorithm.
    if (!f.isFile()){
          return null;
      }
      MessageDigest digest = null;
      FileInputStream in = null;
      byte buffer[] = new byte[1024];
      int len;
      try {
        digest = MessageDigest.getInstance("SHA1");
        in = new FileInputStream(f);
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
      // 40 digits for the 20-byte SHA1 result, zero-padded like the MD5 string.
      return String.format("%040X", bigInt);
  }
  
  // 计算文件 CRC32 值
  public static String crc32File(File f){
    // There is no isFile check. A directory or a missing path makes FileInputStream throw
    // FileNotFoundException, which is printed, and null is returned.
    FileInputStream in = null;
    try {
      in = new FileInputStream(f);
    CRC32 checksum = new CRC32();
    CheckedInputStream cin = new CheckedInputStream(in, checksum);
      // Reads one byte per call. CheckedInputStream adds every byte it returns to checksum, so the
      // loop body is empty.
      while((cin.read() != -1)) {
      }
      cin.close();
      // Lower-case hex padded to 8 digits, unlike the upper-case MD5 and SHA1 strings.
      return String.format("%08x", checksum.getValue());
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Runs after the return value is computed, and also on the exception paths.
      if (in != null) try { in.close(); } catch (IOException e2) { }
    }
    return null;
  }
  
  // 计算指定目录所有文件 MD5 值
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static Map md5Tree(File folder, boolean recurse){
    // Returns null when folder is not a directory, and an empty map when its listing fails. Keys
    // are f.getPath(), so they start with the path folder was given as.
    if (!folder.isDirectory()){
      return null;
    }
    Map m = new HashMap();
    File files[] = folder.listFiles();
    if (files == null){
      return m;
    }
    for(int i=0; i<files.length; i++){
      File f = files[i];
      // Subdirectories are merged in only when recurse is true. Otherwise they reach md5File,
      // which returns null for them, so they are left out.
      if(f.isDirectory() && recurse){
        m.putAll(md5Tree(f, recurse));
      } else {
        String md5 = md5File(f);
        // Files that cannot be hashed are left out of the map and do not stop the walk.
        if(md5 != null){
          m.put(f.getPath(), md5);
        }
      }
    }
    return m;
  }
  
  // 计算指定目录所有文件 SHA1 值
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static Map sha1Tree(File folder, boolean recurse){
    // Same walk as md5Tree, with values from sha1File.
    if (!folder.isDirectory()){
      return null;
    }
    Map m = new HashMap();
    File files[] = folder.listFiles();
    if (files == null){
      return m;
    }
    for(int i=0; i<files.length; i++){
      File f = files[i];
      if(f.isDirectory() && recurse){
        m.putAll(sha1Tree(f, recurse));
      } else {
        String sha1 = sha1File(f);
        if(sha1 != null){
          m.put(f.getPath(), sha1);
        }
      }
    }
    return m;
  }
  
  // 计算指定目录所有文件 CRC32 值
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static Map crc32Tree(File folder, boolean recurse){
    // Same walk as md5Tree. When recurse is false, each subdirectory reaches crc32File, which
    // prints a FileNotFoundException for it before it is skipped.
    if (!folder.isDirectory()){
      return null;
    }
    Map m = new HashMap();
    File files[] = folder.listFiles();
    if (files == null){
      return m;
    }
    for(int i=0; i<files.length; i++){
      File f = files[i];
      if(f.isDirectory() && recurse){
        m.putAll(crc32Tree(f, recurse));
      } else {
        String crc = crc32File(f);
        if(crc != null){
          m.put(f.getPath(), crc);
        }
      }
    }
    return m;
  }
}
