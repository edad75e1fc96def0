/*
 * Checks MAC.readMAC against the hardware addresses of this machine's network interfaces, each
 * formatted as uppercase two-digit hex bytes joined by hyphens.
 */
package com.lf.util;

import static org.junit.Assert.assertTrue;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MACTest {
	@Test
	public void readsThisMachinesAdapterAddress() throws Exception {
		List<String> addresses = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] hw = ni.getHardwareAddress();
			// Interfaces such as loopback have no hardware address and are skipped.
			if (hw == null) continue;
			StringBuilder sb = new StringBuilder();
			// A hyphen goes before every byte but the first, e.g. bytes 0x0a and 0x1b give 0A-1B.
			for (byte b : hw) sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
			addresses.add(sb.toString());
		}
		String mac = MAC.readMAC();
		// Only membership is checked, so any of the adapters counts.
		assertTrue(mac + " not in " + addresses, addresses.contains(mac));
	}
}
