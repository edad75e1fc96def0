/*
 * Exposes UpgradeManager's static upgrade state and its check and run calls to callers; progress,
 * status text, the upgrading flag and the result are read straight from its fields.
 */
package com.lf.jxc;

import com.lf.backup.UpgradeManager;

import java.io.IOException;
import java.sql.SQLException;

public class UpdateService {
	public static String[] checkNewVersion() {
		return UpgradeManager.checkUpdate();
	}

	public static void doUpdate() throws IOException, ClassNotFoundException,
			InterruptedException, SQLException {
		UpgradeManager.runUpgrade();
	}

	public static int getProcess(){
		return UpgradeManager.progress;
	}

	public static String getProcessMessage(){
		// Joins the progress and status text with a pipe: 40 and copying give "40|copying".
		return UpgradeManager.progress+"|"+UpgradeManager.statusText;
	}

	public static boolean getUpdateState() {
		return UpgradeManager.upgrading;
	}

	public static String getUpdateError() {
		return "系统正在升级中，请稍后再试！";
	}

	/**
	 * True only when resultMessage equals ok, ignoring case.
	 */
	public static boolean getUpdateResult(){
		if (UpgradeManager.resultMessage.equalsIgnoreCase("ok")) return true;

		return false;
	}

	public static String getSysRoot(){
		return UpgradeManager.installDir;
	}
}
