package com.lf.util;

import com.lf.jxc.Api;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ConverFileCharset {
	
	// Reads the file with the platform charset and writes it back in the given charset
	private static void rewriteFileCharset(File charsetFle,String charset) throws IOException {
		String charsetString = FileUtils.readFileToString(charsetFle);
		FileUtils.writeStringToFile(charsetFle, charsetString, charset); 
		
		if(Api.getDebugStatus()){
		System.out.println("Converting ...." + charsetFle.getName());
		}
		
	}
	
	public static void convertFile(File charsetFle,String defaultCharset) throws IOException {
		if(charsetFle.isFile()){
		 // Matches paths ending in .css, .jsp or .js; the ".js" test also matches the tail of
		 // ".jsp", which is already covered.
		 if((charsetFle.getPath().lastIndexOf(".css") == charsetFle.getPath().length() - 4
		     || charsetFle.getPath().lastIndexOf(".jsp") == charsetFle.getPath().length() - 4
		     || charsetFle.getPath().lastIndexOf(".js") == charsetFle.getPath().length() - 3
		    )
		  ){
			rewriteFileCharset(charsetFle,defaultCharset);
			
		  }	
		}else{
		 // listFiles gives null when the path is neither a readable directory nor a file, so that
		 // path is skipped.
		 File []files = charsetFle.listFiles();
		 if(files == null){
			 return;
		 }
		 for( int i=0;i<files.length;i++ ){
			 File ff = files[i];
			 convertFile(ff,defaultCharset);
		 }	
		}
	}

}
