/*
 * Holds two static debug flags, with two getters that return the same value, and passes text to
 * SqlExecutor.query and UpdateExecutor.executeUpdate through sb and ub.
 */
package com.lf.jxc;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;

public class Api {
	public static boolean debug = true;
	public static boolean isPack = false;
    public static boolean getDebug(){
    	return debug;
    }

    public static boolean getDebugStatus(){
    	return debug;
    }
	public static String[] sb(String text) {
		return SqlExecutor.query(text);
	}

	public static void ub(String message) {
		UpdateExecutor.executeUpdate(message);
	}
}
