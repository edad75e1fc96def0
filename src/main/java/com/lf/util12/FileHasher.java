/*
 * Computes digests: an instance runs a hand-written MD5 over a string's bytes, while static
 * helpers hash whole files with the platform MessageDigest (MD5, SHA1) or with CRC32, and map each
 * file in a directory tree to its checksum string. The instance path is reset, then update, which
 * fills a 64-byte buffer and hands each full block to transformBlock, then finish, which appends
 * padding and the bit length and encodes state into digest. state, count, buffer and digest are
 * fields shared by those calls, so one instance must complete a hash before it starts another. The
 * static file helpers print the exception and return null instead of throwing.
 */
package com.lf.util12;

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
     * The four running 32-bit words; values may carry bits above bit 31 in the long, but encode
     * keeps only the low four bytes of each, so only those matter.
     */
    private long[] state;
    /**
     * Total message bits seen so far, low half in count[0]; the buffer position is derived from
     * count[0], and finish writes the low 32 bits of count[0] then of count[1] as the 8-byte
     * length.
     */
    private long[] count;
    /**
     * Holds bytes of an unfinished block between update calls; the number of valid bytes is
     * (count[0] >>> 3) & 0x3F.
     */
    private byte[] buffer;
    private String hexDigest;
    /**
     * Filled by finish and read by hashString; hexDigest is rebuilt from it on each call.
     */
    private byte[] digest;
    /**
     * Only the first padLen bytes are ever passed to update, between 1 and 64, so the single
     * leading 0x80 byte always marks the end of the message and the zeros fill up to the length
     * field.
     */
    private static final byte[] PADDING;//定义最多需要多少个字节来数据填充  
    //F,G,H,I四轮的循环移位位数
    private static final int round1Shift1 = 7;
    private static final int round1Shift2 = 12;
    private static final int round1Shift3 = 17;
    private static final int round1Shift4 = 22;
    private static final int round2Shift1 = 5;
    private static final int round2Shift2 = 9;
    private static final int round2Shift3 = 14;
    private static final int round2Shift4 = 20;
    private static final int round3Shift1 = 4;
    private static final int round3Shift2 = 11;
    private static final int round3Shift3 = 16;
    private static final int round3Shift4 = 23;
    private static final int round4Shift1 = 6;
    private static final int round4Shift2 = 10;
    private static final int round4Shift3 = 15;
    private static final int round4Shift4 = 21;
    
    static {
        PADDING = new byte[] {
        (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,  
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,  
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,  
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,  
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,  
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,  
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,  
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00  
        }; 
    }
    
    /** 
     * 计算字符串的MD5值，返回大写的十六进制字符串 
     */  
    public String hashString(String in){
    	// reset first so a previous hash on this instance does not leak into this one; getBytes
    	// uses the platform default charset. An empty string still gets a result: index 0 gives 56
    	// padding bytes plus 8 length bytes, exactly one block.
    	reset();  
    	byte[] tmpSrc = in.getBytes();
    	int tmpSize = tmpSrc.length;
    	update(tmpSrc,tmpSize);     	
    	finish();  
    	
		// Each byte becomes two uppercase hex digits, so the result is always 32 characters.
		hexDigest="";  
		for (int i=0; i<16; i++)  
		{  
			hexDigest += toHex(digest[i]);  
		}  
		
    	return hexDigest;
    } 
    
    /** 
     * 初始化对象  
     */  
    public FileHasher(){  
        // Four state words, a 64-bit counter split in two halves, one 64-byte block and the
        // 16-byte result; reset then loads the starting words so hashString can be called straight
        // away.
        this.state = new long[4];  
        this.count = new long[2];  
        this.buffer = new byte[64];  
        this.digest = new byte[16];  
        
        reset();  
    }  
    /** 
     * 重置对象，将其恢复到可以计算新hash的状态，前一个状态的计算结果将被遗弃。
     * 位计数器清零，A,B,C,D缓冲区恢复初始值
     */  
    private void reset(){  
        //位计数器重新计数
        count[0] = 0;  
        count[1] = 0;  
      
       // A,B,C,D缓冲区的初始值，在转换过程中被用来记录中间结果与最终结果
       state[0] = 0x67452301L;  
       state[1] = 0xefcdab89L;  
       state[2] = 0x98badcfeL;  
       state[3] = 0x10325476L;
    }  
    /****************************** 四个辅助函数 ******************************/  
     /** 
     * 辅助函数F： 
     * (b AND c) OR [(NOT b) AND d] 
     */  
    private long funcF(long b, long c, long d) {  
        // Bitwise choose: where a bit of b is 1 the result takes c's bit, otherwise d's. Example
        // b=1100, c=1010, d=0110: (1000)|(0010) = 1010.
        return (b & c) | (~b & d);  
    }  
    /** 
     * 辅助函数G： 
     * (b AND d) OR [c AND (NOT d)] 
     */  
    private long funcG(long b, long c, long d) {  
        // Same choose with d as the selector: where d's bit is 1 take b, otherwise c.
        return (b & d) | (c & (~d));  
    }  
    /** 
     * 辅助函数H： 
     * b XOR c XOR d 
     */  
    private long funcH(long b, long c, long d) {  
        return (b ^ c ^ d);  
    }  
    /** 
     * 辅助函数I： 
     * c XOR (b OR (NOT d)) 
     */  
    private long funcI(long b, long c, long d) {  
        // ~d sets all of the long's upper 32 bits, so the result has high bits set; they are
        // dropped by the int cast in stepI.
        return (c ^ (b | ~d));  
    }  
    /********************************** 一步转换 ****************************************/  
    /** 
     * 第一轮的一步转换(利用辅助函数F) 
     * 计算式： 参数b+((参数a+F(参数b,参数c,参数d)+参数x+参数AC)<<<参数s) 
     */  
    private long stepF(long a, long b, long c, long d, long x, long s, long ac) {  
        // Sum is formed in long; only its low 32 bits survive the following cast.
        a += funcF(b, c, d) + x + ac;  
        // Rotation is done on the low 32 bits by casting to int: casts bind before shifts and
        // shifts before |, so with s=7 this is (x << 7) | (x >>> 25); the int result is
        // sign-extended back to long, and those high bits are ignored later.
        a = (int) a << (int) s| (int) a >>> (int) (32 - s);
        a += b;  
        return a;  
    }  
    /** 
     * 第二轮的一步转换(利用辅助函数G) 
     * 计算式： 参数b+((参数a+G(参数b,参数c,参数d)+参数x+参数AC)<<<参数s) 
     */  
    private long stepG(long a, long b, long c, long d, long x, long s, long ac) {  
        a += funcG(b, c, d) + x + ac;  
        a = (int) a << (int) s|(int) a >>> (int) (32 - s);
        a += b;  
        return a;  
    }  
    /** 
     * 第三轮的一步转换(利用辅助函数H) 
     * 异或运算:相同的位置上数值相同(0与0,1与1)，按位异或的结果为0 
     * 相同的位置上数值不相同(0与1,1与0)，按位异或的结果为1 
     * 例如：0110，0111 ==> 0001 
     * 计算式： 参数b+((参数a+H(参数b,参数c,参数d)+参数x+参数AC)<<<参数s) 
     */  
    private long stepH(long a, long b, long c, long d, long x, long s, long ac) {  
        a += funcH(b, c, d) + x + ac;  
        a = (int) a << (int) s|(int) a >>> (int) (32 - s);
        a += b;  
       return a;  
    }  
    /** 
     * 第四轮的一步转换(利用辅助函数I) 
     * 计算式： 参数b+((参数a+I(参数b,参数c,参数d)+参数x+参数AC)<<<参数s) 
     */  
    private long stepI(long a, long b, long c, long d, long x, long s, long ac) {  
        a += funcI(b, c, d) + x + ac;  
        a = (int) a << (int) s|(int) a >>> (int) (32 - s);
        a += b;  
        return a;  
    }    
    /** 
     * 用一个字节数组作为输入 
     * @param input     输入的字节数组 
     * @param inputLen  输入的字节数组的长度 
     */  
    private void update(byte []input, int inputLen) {  
  
        int i, index, partLen;  
        byte[] block = new byte[64];  
        
        //[1]将变量index的值设置为：“位计数器的低位bit除以8(右移3位相当于除以8位)，然后对64取余”的值  
        index = (int)(count[0] >>> 3) & 0x3F;
        //[2]更新位计数器中记录的位数，低32位溢出时向高位进位  
        if((count[0] += inputLen << 3) < (inputLen << 3)){
        	count[1]++;  
        }
        //[3]取inputLen右移29位的值，与高位相加
        count[1] += (inputLen >>> 29);  
        //[4]64-block的index
        partLen = 64 - index;  
        //[5]判断inputLen的值是否不小于partLen(64-block的index)的值  
        if(inputLen >= partLen) {
        	//[5.1] 将input中的partLen字节copy到buffer中，凑满一个块后进行转换
            copyBytes(buffer, input, index, 0, partLen);  
            // index + partLen equals 64, so buffer is now exactly one full block.
            transformBlock(buffer); 
            
            //[5.2]对剩余的输入(下标从i=partLen开始)以64字节的块为单位进行处理。  
            for(i = partLen; i + 63 < inputLen; i+= 64){  
                copyBytes(block, input, 0, i, 64);  
                transformBlock(block);  
            }  
            //[5.3] buffer起始下标置为0
            index = 0;  
        }else{  
            i = 0;  
        }  
        //[6]将剩余不足一个块的字节保存到buffer中
        copyBytes(buffer, input, index, i, inputLen - i);  
    }  
    /** 
     * 生成数据摘要hash 
     */  
    private void finish(){  
    	
        byte[] bits = new byte[8];  
        int index, padLen;  
      
        //[1]保存位计数器，将count拆分到8字节的数组中 
        encode(bits, count, 8);  
      
        //[2]填充字符 
        //[2.1]获得buffer中的index
        index = (int)(count[0] >>> 3) & 0x3F;  
        //[2.2]实际需要的填充字节数
        padLen = (index < 56) ? (56 - index) : (120 - index);  

        //[3]追加 padLen个字节 padding信息
        update(PADDING, padLen);  
      
        //[4]向转换引擎填充8字节的 bits数组，即补充之前在第1步中获得的长度信息
        update(bits, 8);  
      
        //[5]从转换引擎中获得数据摘要
        encode(digest, state, 16);  
      
    }  
    /** 
     * 拷贝字节数组src(起始下标)到字节数组dst(起始下标)中，拷贝的长度为length。 
     */  
    private void copyBytes(byte []dst, byte []src,   
            int dstOffset, int srcOffset, int length) {  
        // No range checks beyond Java's array bounds; callers keep writes to buffer within its 64
        // bytes.
        for(int i = 0; i< length; ++i){  
            dst[dstOffset+ i] = src[srcOffset + i];                  
        }  
    }  
    /** 
     * 利用转换引擎对一个64字节的块进行转换
     * 这也是md5算法的核心之一。 
     * @param encodeBlock 编码的字节数组，必须有64字节的长度
     */  
    private void transformBlock(byte encodeBlock[]){  
        // Works on copies so all 64 steps see this block's starting words; they are added back
        // into state at the end.
        long a = state[0];  
        long b = state[1];  
        long c = state[2];  
        long d = state[3];
        
        // 将64字节的块按小端字节序拆成16个32位整数，保存在long数组中
        long [] x = new long [16];      
        // Little-endian: bytes 01 02 03 04 become word 0x04030201.
        decode(x, encodeBlock, 64);
        
        //第一轮
        a = stepF(a, b, c, d, x[0], round1Shift1, 0xd76aa478L); /* 1 */  
        d = stepF(d, a, b, c, x[1], round1Shift2, 0xe8c7b756L); /* 2 */  
        c = stepF(c, d, a, b, x[2], round1Shift3, 0x242070dbL); /* 3 */  
        b = stepF(b, c, d, a, x[3], round1Shift4, 0xc1bdceeeL); /* 4 */  
        a = stepF(a, b, c, d, x[4], round1Shift1, 0xf57c0fafL); /* 5 */  
        d = stepF(d, a, b, c, x[5], round1Shift2, 0x4787c62aL); /* 6 */  
        c = stepF(c, d, a, b, x[6], round1Shift3, 0xa8304613L); /* 7 */  
        b = stepF(b, c, d, a, x[7], round1Shift4, 0xfd469501L); /* 8 */  
        a = stepF(a, b, c, d, x[8], round1Shift1, 0x698098d8L); /* 9 */  
        d = stepF(d, a, b, c, x[9], round1Shift2, 0x8b44f7afL); /* 10 */  
        c = stepF(c, d, a, b, x[10],round1Shift3, 0xffff5bb1L); /* 11 */  
        b = stepF(b, c, d, a, x[11],round1Shift4, 0x895cd7beL); /* 12 */  
        a = stepF(a, b, c, d, x[12],round1Shift1, 0x6b901122L); /* 13 */  
        d = stepF(d, a, b, c, x[13],round1Shift2, 0xfd987193L); /* 14 */  
        c = stepF(c, d, a, b, x[14],round1Shift3, 0xa679438eL); /* 15 */  
        b = stepF(b, c, d, a, x[15],round1Shift4, 0x49b40821L); /* 16 */  

        //第二轮
        a = stepG(a, b, c, d, x[1], round2Shift1, 0xf61e2562L); /* 17 */  
        d = stepG(d, a, b, c, x[6], round2Shift2, 0xc040b340L); /* 18 */  
        c = stepG(c, d, a, b, x[11],round2Shift3, 0x265e5a51L); /* 19 */  
        b = stepG(b, c, d, a, x[0], round2Shift4, 0xe9b6c7aaL); /* 20 */  
        a = stepG(a, b, c, d, x[5], round2Shift1, 0xd62f105dL); /* 21 */  
        d = stepG(d, a, b, c, x[10],round2Shift2, 0x02441453L); /* 22 */  
        c = stepG(c, d, a, b, x[15],round2Shift3, 0xd8a1e681L); /* 23 */  
        b = stepG(b, c, d, a, x[4], round2Shift4, 0xe7d3fbc8L); /* 24 */  
        a = stepG(a, b, c, d, x[9], round2Shift1, 0x21e1cde6L); /* 25 */  
        d = stepG(d, a, b, c, x[14],round2Shift2, 0xc33707d6L); /* 26 */  
        c = stepG(c, d, a, b, x[3], round2Shift3, 0xf4d50d87L); /* 27 */  
        b = stepG(b, c, d, a, x[8], round2Shift4, 0x455a14edL); /* 28 */  
        a = stepG(a, b, c, d, x[13],round2Shift1, 0xa9e3e905L); /* 29 */  
        d = stepG(d, a, b, c, x[2], round2Shift2, 0xfcefa3f8L); /* 30 */  
        c = stepG(c, d, a, b, x[7], round2Shift3, 0x676f02d9L); /* 31 */  
        b = stepG(b, c, d, a, x[12],round2Shift4, 0x8d2a4c8aL); /* 32 */  

        //第三轮
        a = stepH(a, b, c, d, x[5], round3Shift1, 0xfffa3942L); /* 33 */  
        d = stepH(d, a, b, c, x[8], round3Shift2, 0x8771f681L); /* 34 */  
        c = stepH(c, d, a, b, x[11],round3Shift3, 0x6d9d6122L); /* 35 */  
        b = stepH(b, c, d, a, x[14],round3Shift4, 0xfde5380cL); /* 36 */  
        a = stepH(a, b, c, d, x[1], round3Shift1, 0xa4beea44L); /* 37 */  
        d = stepH(d, a, b, c, x[4], round3Shift2, 0x4bdecfa9L); /* 38 */  
        c = stepH(c, d, a, b, x[7], round3Shift3, 0xf6bb4b60L); /* 39 */  
        b = stepH(b, c, d, a, x[10],round3Shift4, 0xbebfbc70L); /* 40 */  
        a = stepH(a, b, c, d, x[13],round3Shift1, 0x289b7ec6L); /* 41 */  
        d = stepH(d, a, b, c, x[0], round3Shift2, 0xeaa127faL); /* 42 */  
        c = stepH(c, d, a, b, x[3], round3Shift3, 0xd4ef3085L); /* 43 */  
        b = stepH(b, c, d, a, x[6], round3Shift4, 0x04881d05L); /* 44 */  
        a = stepH(a, b, c, d, x[9], round3Shift1, 0xd9d4d039L); /* 45 */  
        d = stepH(d, a, b, c, x[12],round3Shift2, 0xe6db99e5L); /* 46 */  
        c = stepH(c, d, a, b, x[15],round3Shift3, 0x1fa27cf8L); /* 47 */  
        b = stepH(b, c, d, a, x[2], round3Shift4, 0xc4ac5665L); /* 48 */  

        //第四轮
        a = stepI(a, b, c, d, x[0], round4Shift1, 0xf4292244L); /* 49 */  
        d = stepI(d, a, b, c, x[7], round4Shift2, 0x432aff97L); /* 50 */  
        c = stepI(c, d, a, b, x[14],round4Shift3, 0xab9423a7L); /* 51 */  
        b = stepI(b, c, d, a, x[5], round4Shift4, 0xfc93a039L); /* 52 */  
        a = stepI(a, b, c, d, x[12],round4Shift1, 0x655b59c3L); /* 53 */  
        d = stepI(d, a, b, c, x[3], round4Shift2, 0x8f0ccc92L); /* 54 */  
        c = stepI(c, d, a, b, x[10],round4Shift3, 0xffeff47dL); /* 55 */  
        b = stepI(b, c, d, a, x[1], round4Shift4, 0x85845dd1L); /* 56 */  
        a = stepI(a, b, c, d, x[8], round4Shift1, 0x6fa87e4fL); /* 57 */
        d = stepI(d, a, b, c, x[15],round4Shift2, 0xfe2ce6e0L); /* 58 */  
        c = stepI(c, d, a, b, x[6], round4Shift3, 0xa3014314L); /* 59 */  
        b = stepI(b, c, d, a, x[13],round4Shift4, 0x4e0811a1L); /* 60 */  
        a = stepI(a, b, c, d, x[4], round4Shift1, 0xf7537e82L); /* 61 */  
        d = stepI(d, a, b, c, x[11],round4Shift2, 0xbd3af235L); /* 62 */  
        c = stepI(c, d, a, b, x[2], round4Shift3, 0x2ad7d2bbL); /* 63 */  
        b = stepI(b, c, d, a, x[9], round4Shift4, 0xeb86d391L); /* 64 */
        
        // Adding instead of assigning chains this block to the previous ones; sums can exceed 32
        // bits in the long, but only the low 32 bits are encoded.
        state[0] += a;  
        state[1] += b;  
        state[2] += c;  
        state[3] += d;  
    }  
    
    /** 
     * 将long数组src的值按小端字节序转化为字节数组dst的值。 
     * 
     * @param dst       目标字节数组 
     * @param src       源长整型数组 
     * @param length    目标数组中要写入的字节数 
     */  
    private void encode(byte []dst, long []src, int length) {  
        // Each long yields four bytes, lowest first; length must be a multiple of 4 and at most 4
        // times src.length: 8 for count, 16 for state.
        for(int i = 0,j = 0; j < length; i++,j += 4){
            dst[j]   = (byte)(src[i] & 0xff);  
            dst[j+1] = (byte)((src[i] >>> 8) & 0xff);  
            dst[j+2] = (byte)((src[i] >>> 16) & 0xff);  
            dst[j+3] = (byte)((src[i] >>> 24) & 0xff);  
        }              
    }  
    /** 
     * 将字节数组src的值转化为长整型数组dst的值。 
     * @param dst       目标长整型数组，必须有16个数值的长度 
     * @param src       源字节数组，必须有64个字节的长度 
     * @param length    源字节数组的长度 
     */  
    private void decode(long []dst, byte []src, int length){  
    	// Reads four bytes per word, least significant first; length 64 fills all 16 words.
    	for(int i = 0, j = 0; i < length; j++, i += 4){  
        	dst[j] =(toUnsignedLong(src[i]) |
                           toUnsignedLong(src[i+1]) << 8 |
                           toUnsignedLong(src[i+2]) << 16 |
                           toUnsignedLong(src[i+3]) << 24);            
        } 
    }  
    /** 
     * 将类型为byte的值转化为无符号的long型数值。 
     * @param b     将要转化的byte型数值 
     * @return      转化成long型 
     */  
    public static long toUnsignedLong(byte b){
        // Removes sign extension: byte -1 (0xFF) gives 255 instead of -1, while 0x7F stays 127.
        if(b < 0){
        	return((long)((int)b & 0xFF));   //0xFF = 00000000 00000000 00000000 11111111
        }else{
        	return b;
        }    
    }
    /** 
     * 将输入的字节转化为十六进制的字符串 
     *      对字节右移4，然后掩码编码，掩码的作用的消除正负符号的干扰（F等于1111） 
     * @param b 将要转换的字节 
     * @return 十六进制的字符串 
     */  
    public static String toHex(byte b) {
        char []hexDigits = {'0','1','2','3','4','5','6','7',  
                           '8','9','A','B','C','D','E','F'};  
        char []digit = new char[2];  
        
        // b is widened to int with sign extension, so the mask is needed. Example b=(byte)0xA5: (b
        // >>> 4) & 0x0F is 0xA and b & 0x0F is 5, giving "A5".
        digit[0] = hexDigits[(b >>> 4) & 0x0F];  
        digit[1] = hexDigits[b & 0x0F];  
        
        return new String(digit);  
    }

    /**
     * 计算文件的MD5校验值
     * @param file
     * @return
     */
    
    public static String md5File(File file){
    	// Missing paths and directories return null before any reading.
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
    		// Reads in 1024-byte chunks and feeds only the len bytes actually read.
    		while((len = in.read(buffer,0,1024))!=-1){
    			digest.update(buffer,0,len);
    		}
    		in.close();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		if(in!=null){try{in.close();}catch(IOException ex){}}
    		return null;
    	}
    	// Signum 1 keeps the value non-negative; %032X restores leading zero bytes that BigInteger
    	// drops, giving 32 uppercase hex digits.
    	BigInteger bigInt = new BigInteger(1,digest.digest());
    	return String.format("%032X", bigInt);
    }
    /**
     * 计算文件的sha1校验值
     * @param file
     * @return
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
    		while((len=in.read(buffer,0,1024))!=-1){
    			digest.update(buffer,0,len);
    		}
    		in.close();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		if(in!=null){try{in.close();}catch(IOException ex){}}
    		return null;
    	}
    	
    	BigInteger bigInt = new BigInteger(1,digest.digest());
    	// SHA-1 yields 20 bytes, so 40 uppercase hex digits with leading zeros kept.
    	return String.format("%040X", bigInt);
    }
    
    /**
     * 计算文件的crc32校验值
     * @param file
     * @return
     */
    
    public static String crc32File(File file){
    	// No isFile check here: a missing path or a directory fails to open, the stack trace is
    	// printed and null is returned; try-with-resources closes the stream on every path.
    	try(FileInputStream in=new FileInputStream(file)){
    		CRC32 crc=new CRC32();
    		CheckedInputStream stream=new CheckedInputStream(in,crc);
    		while(stream.read()!=-1);
    		// Eight lowercase hex digits, unlike the uppercase MD5 and SHA-1 strings.
    		return String.format("%08x", crc.getValue());
    	}
    	catch (FileNotFoundException e){
    		e.printStackTrace();
    	}
    	catch (IOException e){
    		e.printStackTrace();
    	}
    	return null;
    }
    /** 
     * 利用MD5算法对指定目录中的文件进行校验
     * @param dir 要校验的目录名
     * @param checkSubdir 是否对子目录进行校验
     */  
    public static Map md5Directory(File dir, boolean checkSubdir){
    	// null when dir is not a directory; an empty map when the listing itself fails.
    	if(!dir.isDirectory()){
    		return null;
    	}
    	 Map map=new HashMap();  
    	File[] files=dir.listFiles();
    	if(files==null){
    		return map;
    	}
    	for(int i=0;i<files.length;i++){
    		File file=files[i];
		    // When checkSubdir is false a subdirectory falls to the else branch, where md5File
		    // returns null for it, so it is left out. Subdirectory results merge into one flat
		    // map.
		    if(file.isDirectory()&&checkSubdir){
		    	/** 
				 * 返回结果采用递归调用来实现
				 */
		    	map.putAll(md5Directory(file,checkSubdir));
			}
		    else{
		    	String md5=md5File(file);
		    	if(md5!=null){
		    		// Keys come from getPath, so they are relative when dir was given as a
		    		// relative path; files whose hash fails are left out.
		    		map.put(file.getPath(), md5);
		    	}
		    }
	    }
    	return map;
    }
    /** 
     * 利用sha1算法对指定目录中的文件进行校验
     * @param dir 要校验的目录名
     * @param checkSubdir 是否对子目录进行校验
     */  
    public static Map sha1Directory(File dir, boolean checkSubdir){
    	if(!dir.isDirectory()){
    		return null;
    	}
    	 Map map=new HashMap();  
    	File[] files=dir.listFiles();
    	if(files==null){
    		return map;
    	}
    	for(int i=0;i<files.length;i++){
    		File file=files[i];
		    // Same walk as md5Directory; subdirectories are skipped when checkSubdir is false
		    // because sha1File returns null for them.
		    if(file.isDirectory()&&checkSubdir){
		    	/** 
				 * 返回结果采用递归调用来实现
				 */
		    	map.putAll(sha1Directory(file,checkSubdir));
			}
		    else{
		    	String sha1=sha1File(file);
		    	if(sha1!=null){
		    		map.put(file.getPath(), sha1);
		    	}
		    }
	    }
    	return map;
    }
    /** 
     * 利用crc32算法对指定目录中的文件进行校验
     * @param dir 要校验的目录名
     * @param checkSubdir 是否对子目录进行校验
     */  
    public static Map crc32Directory(File dir, boolean checkSubdir){
    	if(!dir.isDirectory()){
    		return null;
    	}
    	 Map map=new HashMap();  
    	File[] files=dir.listFiles();
    	if(files==null){
    		return map;
    	}
    	for(int i=0;i<files.length;i++){
    		File file=files[i];
		    // Same walk; here a subdirectory reaching crc32File fails to open, prints a stack
		    // trace and is left out.
		    if(file.isDirectory()&&checkSubdir){
		    	/** 
				 * 返回结果采用递归调用来实现
				 */
		    	map.putAll(crc32Directory(file,checkSubdir));
			}
		    else{
		    	String crc32=crc32File(file);
		    	if(crc32!=null){
		    		map.put(file.getPath(), crc32);
		    	}
		    }
	    }
    	return map;
    }
}
