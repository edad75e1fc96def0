/*
 * Recursively rewrites every .css, .jsp and .js file under a file or directory in a target
 * charset; other files are left untouched.
 */
package com.lf.util;

import com.lf.jxc.Api;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ConverFileCharset {
	
	// Reads the file with the platform charset and writes it back in the given charset
	private static void rewriteFileCharset(File file,String charset) throws IOException {
		String content = FileUtils.readFileToString(file);
		FileUtils.writeStringToFile(file, content, charset); 
		
		if(Api.getDebugStatus()){
		System.out.println("Converting ...." + file.getName());
		}
		
	}
	
	public static void convertFile(File file,String defaultCharset) throws IOException {
		if(file.isFile()){
		 // Suffix test: for "a.css" (length 5) the last ".css" index is 1, which equals 5-4, so it
		 // matches; "a.css.bak" does not.
		 if((file.getPath().lastIndexOf(".css") == file.getPath().length() - 4
		     || file.getPath().lastIndexOf(".jsp") == file.getPath().length() - 4
		     || file.getPath().lastIndexOf(".js") == file.getPath().length() - 3
		    )
		  ){
			rewriteFileCharset(file,defaultCharset);
			
		  }	
		}else{
		 File []files = file.listFiles();
		 // listFiles gives null for a missing or unreadable path, so the walk stops there.
		 if(files == null){
			 return;
		 }
		 for( int i=0;i<files.length;i++ ){
			 File child = files[i];
			 convertFile(child,defaultCharset);
		 }	
		}
	}

}
