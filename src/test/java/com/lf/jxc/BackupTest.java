/*
 * Drives Service.saveXtBackUp with mock POST requests. Their servlet context root is a temporary
 * ROOT folder holding index.jsp, and their path points to a temporary bk folder. The auto cases
 * preset and then reset the static BackupTask fields and the xt_backup row, so later tests and
 * start-ups again see manual backups.
 */
package com.lf.jxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lf.backup.BackupTask;
import com.lf.db.UpdateExecutor;
import com.lf.util.Util;

import java.io.File;
import java.util.Calendar;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class BackupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void pack() {
		Api.isPack = true;
	}

	/**
	 * TemporaryFolder.newFolder fails when ROOT already exists, so save can run only once per
	 * test.
	 */
	private String save(String type, String time) throws Exception {
		File root = tmp.newFolder("ROOT");
		new File(root, "index.jsp").createNewFile();
		MockHttpServletRequest r = new MockHttpServletRequest(new MockServletContext("file:" + root), "POST", "/backup.jsp");
		r.addParameter("path", new File(tmp.getRoot(), "bk").getPath());
		r.addParameter("backuptype", type);
		r.addParameter("time", time);
		return Service.saveXtBackUp(r);
	}

	@Test
	public void manualBackupPutsDatabaseWebRootAndRestoreScriptInOneDateFolder() throws Exception {
		assertEquals("设置成功!", save("manu", "02"));
		// The folder is named by Util.getDate, the current day as yyyy-MM-dd.
		File day = new File(tmp.getRoot(), "bk/" + Util.getDate());
		assertTrue(new File(day, "minijdl_db.bak").length() > 0);
		assertTrue(new File(day, "ROOT/index.jsp").exists());
		assertTrue(new File(day, "恢复数据.bat").length() > 0);
	}

	@Test
	public void switchingToAutoWhileRunningManualSchedules() throws Exception {
		BackupTask.backupType = "manu"; // as left by startSchedule() at start-up with manual backups
		try {
			// An hour one ahead keeps the scheduled run from starting while the test runs.
			save("auto", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1));
			assertNotNull(BackupTask.timer);
		} finally {
			if (BackupTask.timer != null) {
				BackupTask.timer.cancel();
				BackupTask.timer = null;
			}
			UpdateExecutor.executeUpdate("update xt_backup set backuptype='manu' where id='001'");
		}
	}

	@Test
	public void autoAtAnHourAlreadyPastWaitsForTomorrow() throws Exception {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// At hour 0 there is no past hour, so the test is skipped.
		Assume.assumeTrue(h > 0);
		BackupTask.backupType = "manu";
		try {
			save("auto", String.valueOf(h - 1));
			// Gives a run started at once time to create today's folder before the check.
			Thread.sleep(2000);
			assertFalse(new File(tmp.getRoot(), "bk/" + Util.getDate()).exists());
		} finally {
			if (BackupTask.timer != null) {
				BackupTask.timer.cancel();
				BackupTask.timer = null;
			}
			UpdateExecutor.executeUpdate("update xt_backup set backuptype='manu' where id='001'");
		}
	}
}
