/*
 * On web-app startup, records the web root's real path in BackupTask, starts its schedule and
 * makes sure IpUpdater is running; shutdown does nothing.
 */
package com.lf.jxc;

import com.lf.backup.BackupTask;
import com.lf.backup.IpUpdater;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class LfBaseListener implements ServletContextListener {
	public LfBaseListener() {
	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		try {
			BackupTask.webRootPath = servletContextEvent.getServletContext().getRealPath("/");
			BackupTask.startSchedule();
			IpUpdater.ensureRunning();
		} catch (Exception ex) {
			// A failure is only printed, so context startup goes on and the later steps in the try
			// block are skipped.
			ex.printStackTrace();
		}
	}
}
