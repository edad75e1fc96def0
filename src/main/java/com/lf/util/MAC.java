/*
 * Reads a network adapter's physical address by running ipconfig /all through the Windows command
 * shell and taking the text after the colon on the first "Physical Address" line.
 */
package com.lf.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MAC {
	/**
	 * Keeps its last value, initially "error", when no line matches or the command fails.
	 */
	public static String physicalAddress = "error";	
	public static String readMAC() {			
		try {
			Process process = Runtime.getRuntime().exec("cmd /c ipconfig /all");
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String s;
			while ((s = bufferedreader.readLine()) != null) {
				if (s.indexOf("Physical Address. . . . . . . . . :") != -1
						&& s.indexOf(":") != -1) {
					// Adding 2 skips the colon and the space after it.
					physicalAddress = s.substring(s.indexOf(":") + 2);					
					break;
				}
			
				
			}
			bufferedreader.close();
			process.getErrorStream().close();
			process.getOutputStream().close();
			process.destroy();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return physicalAddress;
	
	}
}
