/*
 * Drives the dynamic-DNS enable form through Service.updateE against a local HTTP server from
 * DdnsServer, whose accounts and received address updates the tests set up and read. Class setup
 * sets Api.isPack, starts the server, points row 001 of xt_enetip at it and clears
 * IpUpdater.status; teardown stops the server. Each test makes its own account name, so the tests
 * share the server but not accounts.
 */
package com.lf.jxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lf.backup.IpUpdater;
import com.lf.db.UpdateExecutor;
import com.lf.util.Util;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import stubs.ddns.DdnsServer;

public class DynamicDnsTest {
	private static HttpServer server;

	@BeforeClass
	public static void pointAtStandIn() throws Exception {
		Api.isPack = true;
		// Port 0 lets the system choose a free port, which is read back from getAddress to build
		// the URL stored below.
		server = DdnsServer.start(0);
		UpdateExecutor.executeUpdateWithParams("update xt_enetip set addr=?, status='0', flush='1' where id='001'",
				new String[][] { { "String", "http://localhost:" + server.getAddress().getPort() + "/" } });
		IpUpdater.status = null; // read the new address
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	/**
	 * Posts the enable form with status 1 and returns the exception message when the service
	 * refuses, or an empty string when updateE returns normally, so tests compare messages.
	 */
	private static String enable(String account, String password) {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/ddns.jsp");
		r.addParameter("zhanghao", account);
		r.addParameter("passwd", password);
		r.addParameter("status", "1");
		try {
			Service.updateE(r);
			return "";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void unpaidAccountIsRefusedAsExpiredAndWrongPasswordAsSuch() {
		String account = "t" + Util.getSequence();
		DdnsServer.addAccount(account, "pw");
		// An account added without markPaid is refused with the expired-account message, and a
		// wrong password gets the wrong account-or-password message.
		assertTrue(enable(account, "pw").contains("该帐号已过期"));
		assertTrue(enable(account, "wrong").contains("帐号或者密码错误"));
	}

	@Test
	public void paidAccountStartsAndItsAddressIsUpdated() throws Exception {
		String account = "t" + Util.getSequence();
		DdnsServer.addAccount(account, "pw");
		// markPaid with 30 makes the account valid, so enabling succeeds and getEStatus reports 1.
		DdnsServer.markPaid(account, 30);
		assertEquals("", enable(account, "pw"));
		assertEquals("1", Service.getEStatus()[0]);
		List<String> updates = DdnsServer.updates(account);
		// Polls up to 100 times at 100 ms, about ten seconds, until the server has recorded an
		// update for the account.
		for (int i = 0; i < 100 && updates.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// Called before the assertion, so the updater is stopped whether or not the check passes.
		IpUpdater.stop();
		// The first update must contain port 80 followed by a space; the list's text becomes the
		// failure message.
		assertTrue(updates.toString(), updates.get(0).contains(":80 "));
	}
}
