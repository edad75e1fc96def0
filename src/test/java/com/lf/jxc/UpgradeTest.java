/*
 * Runs UpdateService.doUpdate against a temporary install folder and a zip served by UpdateServer,
 * then checks files, database rows and stored version. install creates the folder layout; upgrade
 * points xt_info row 001 at that folder with an older version and routes HTTP through the local
 * server by the JVM proxy properties. It then runs the update and the check, and in finally
 * restores the proxy settings, stops the server and puts row 001 back. The two tests show how the
 * webroot, sysroot, data and del entries of the zip are applied.
 */
package com.lf.jxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.update.UpdateServer;

public class UpgradeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void upgradeReplacesFilesRunsSqlAndStoresVersion() throws Exception {
		File home = install();
		// An old page that the webroot entry must overwrite.
		FileUtils.writeStringToFile(new File(home, "webapps/ROOT/page.jsp"), "old", StandardCharsets.UTF_8);
		String dept = Util.getSequence();
		File zip = tmp.newFile("update.zip"); // under 1 KB: the server answers size=0
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// As the checks read them, webroot maps to webapps/ROOT and sysroot to the install
			// folder itself.
			z.putNextEntry(new ZipEntry("webroot/page.jsp"));
			z.write("new".getBytes());
			// An empty entry is enough for the file to be created.
			z.putNextEntry(new ZipEntry("sysroot/bin/tool.txt"));
			// SQL under data is run on the database; the sequence id makes the inserted department
			// row unique to this run.
			z.putNextEntry(new ZipEntry("data/001.sql"));
			z.write(("insert into xt_bm (id, name) values ('" + dept + "', 'upgrade')").getBytes());
		}
		upgrade(home, zip, () -> {
			assertEquals(100, UpdateService.getProcess());
			assertTrue(UpdateService.getUpdateResult());
			assertEquals("new", FileUtils.readFileToString(new File(home, "webapps/ROOT/page.jsp"), StandardCharsets.UTF_8));
			assertTrue(new File(home, "bin/tool.txt").exists());
			assertArrayEquals(new String[] { "upgrade" }, SqlExecutor.query("select name from xt_bm where id='" + dept + "'"));
			// The version date and number offered by the server are stored in row 001.
			assertArrayEquals(new String[] { "2001-02-03", "0.2" },
					SqlExecutor.query("select version_date, current_version from xt_info where id='001'"));
		});
	}

	/** An upgrade whose SQL fails restores what it had deleted, bin/ included. */
	@Test
	public void failedUpgradeRestoresBin() throws Exception {
		File home = install();
		// A file under bin that must survive the failed upgrade.
		FileUtils.writeStringToFile(new File(home, "bin/startup.bat"), "start", StandardCharsets.UTF_8);
		File zip = tmp.newFile("update.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// del/dirlist.txt names /bin as a folder to delete.
			z.putNextEntry(new ZipEntry("del/dirlist.txt"));
			z.write("/bin".getBytes());
			z.putNextEntry(new ZipEntry("data/001.sql"));
			// The SQL names a table that does not exist, so the upgrade fails after bin has been
			// deleted.
			z.write("update no_such_table set x=1".getBytes());
		}
		upgrade(home, zip, () -> {
			assertFalse(UpdateService.getUpdateResult());
			assertEquals("start", FileUtils.readFileToString(new File(home, "bin/startup.bat"), StandardCharsets.UTF_8));
		});
	}

	/**
	 * Like Runnable but allowed to throw, so checks can read files and query the database.
	 */
	interface Check {
		void run() throws Exception;
	}

	/** An install of version 0.1 with the folders the upgrade backs up. */
	File install() throws Exception {
		Api.isPack = true;
		File home = tmp.newFolder("install");
		// Creates empty the folders the upgrade backs up, under the temporary install.
		for (String dir : new String[] { "common", "dbdata", "webapps/ROOT", "admin", "conf", "bin", "server" }) {
			new File(home, dir).mkdirs();
		}
		FileUtils.writeStringToFile(new File(home, "conf/server.xml"), "localhost:1433", StandardCharsets.UTF_8);
		return home;
	}

	/** Upgrades the install to 0.2 from the zip, served by the update server stand-in, then checks. */
	static void upgrade(File home, File zip, Check check) throws Exception {
		// Saves row 001's install folder, date and version so the finally block can restore them
		// whatever happens.
		String[] before = SqlExecutor.query("select install_dir, version_date, current_version from xt_info where id='001'");
		String[][] set = { { "String", home.getPath() }, { "String", "2000-01-01" }, { "String", "0.1" } };
		UpdateExecutor.executeUpdateWithParams("update xt_info set install_dir=?, version_date=?, current_version=? where id='001'", set);
		// Port 0 gives a free port; the server offers the zip as version 0.2 with its date.
		HttpServer server = UpdateServer.start(0, zip, "0.2", "2001-02-03");
		// The JVM's HTTP proxy settings send the update's HTTP requests to this server, whatever
		// host they name.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			UpdateService.doUpdate();
			check.run();
		} finally {
			// Cleared in finally so later tests connect directly again.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
			// Writes the saved values back, leaving the shared row 001 as before.
			set = new String[][] { { "String", before[0] }, { "String", before[1] }, { "String", before[2] } };
			UpdateExecutor.executeUpdateWithParams("update xt_info set install_dir=?, version_date=?, current_version=? where id='001'", set);
		}
	}
}
