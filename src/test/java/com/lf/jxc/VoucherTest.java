/*
 * Covers income (sr) and expense (zc) vouchers saved through Service.insertSzd and read back with
 * Service calls and direct JDBC queries. voucher builds a full form in a logged-in session and
 * returns the saved id; q runs a one-parameter query on its own connection and flattens all
 * columns of all rows into one array. The tests check the cash ledger, the customer and supplier
 * ledgers, changes, deletion, list filtering and numbering.
 */
package com.lf.jxc;

import static com.lf.jxc.Requests.req;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lf.db.ConnectionAcquirer;
import com.lf.util.ObjPageBean;
import com.lf.util.Util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class VoucherTest {
	@BeforeClass
	public static void pack() {
		Api.isPack = true;
	}

	/**
	 * Fills every form field with fixed values plus the given type, party, item id and amount;
	 * more adds or overrides pairs, e.g. type=change and an id to edit a voucher.
	 */
	static String voucher(String ywlx, String wldw, String szxmid, String je, String... more) {
		MockHttpServletRequest r = req("ywlx", ywlx, "rq", "2024-05-06", "wldw", wldw, "lxr", "", "lxdh", "", "yb", "",
				"dz", "", "szxmid", szxmid, "szxm", "item", "je", je, "bz", "", "lrrid", "001", "lrr", "admin");
		for (int i = 0; i < more.length; i += 2) r.setParameter(more[i], more[i + 1]);
		return Service.insertSzd(r);
	}

	static String[] q(String sql, String arg) throws Exception {
		// try-with-resources closes the statement and connection; closing the statement also
		// closes its result set.
		try (Connection c = ConnectionAcquirer.acquire(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, arg);
			List<String> l = new ArrayList<>();
			ResultSet rs = ps.executeQuery();
			while (rs.next()) for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) l.add(rs.getString(i));
			return l.toArray(new String[0]);
		}
	}

	@Test
	public void incomeForCustomerWritesItsLedger() throws Exception {
		// The customer exists before the voucher, so the income also posts to its ledger.
		String kh = "kh" + Util.getSequence();
		Service.insertKh(req("khmc", kh, "dqqk", "0"));
		String id = voucher("sr", kh, "0001", "50");
		assertEquals(50, Util.doubleValue(q("select sr from sz_lsz where dj_id=?", id)[0]), 0);
		// The same 50 appears as sk in the customer ledger row of type sr.
		assertEquals(50, Util.doubleValue(q("select sk from xs_kh_mxz where dj_id=? and ywlx='sr'", id)[0]), 0);
	}

	@Test
	public void expenseForNewPayeeCreatesSupplier() throws Exception {
		String gys = "gys" + Util.getSequence();
		// No supplier has this name; the expense voucher creates one and posts to its ledger under
		// the new id.
		String id = voucher("zc", gys, "1001", "30");
		String gysId = q("select id from cg_gys where gysmc=?", gys)[0];
		assertEquals(gysId, q("select gys_id from cg_gys_mxz where dj_id=? and ywlx='zc'", id)[0]);
	}

	@Test
	public void changeKeepsOneVoucher() throws Exception {
		String kh = "kh" + Util.getSequence();
		String id = voucher("sr", kh, "0002", "10");
		// A change returns the same id, keeps one voucher for the party and replaces the amount,
		// read at detail index 12.
		assertEquals(id, voucher("sr", kh, "0002", "80", "type", "change", "id", id));
		assertEquals(1, q("select id from sz_szd where wldw=?", kh).length);
		assertEquals(80, Util.doubleValue(Service.getSzDetail(req("id", id))[12]), 0);
		// A 600-character note makes the next change throw; fail raises AssertionError, which is
		// not an Exception, so a change that succeeds still fails the test.
		String bz = new String(new char[600]).replace('\0', 'x');
		try {
			voucher("sr", kh, "0002", "90", "type", "change", "id", id, "bz", bz);
			fail();
		} catch (Exception e) {
			assertEquals(80, Util.doubleValue(Service.getSzDetail(req("id", id))[12]), 0);
		}
	}

	@Test
	public void incomeKeywordFiltersRowsAndSums() {
		// One income of 7 and one expense of 9 make sure both kinds exist before filtering.
		voucher("sr", "", "0002", "7");
		voucher("zc", "", "1001", "9");
		// The keyword means income voucher and must keep only sr rows.
		ObjPageBean p = Service.getSzList(req("keywords", "收入单", "allpage", "1"), "20");
		double sr = 0;
		// Rows are resultCols cells wide, with the type at cell 2 and the amount at cell 10; their
		// sum must equal rSum[0], and the second sum must be 0.
		for (int i = 0; i < p.r.length; i += p.resultCols) {
			assertEquals("sr", p.r[i + 2]);
			sr += Util.doubleValue(p.r[i + 10]);
		}
		assertEquals(sr, Util.doubleValue(p.rSum[0]), 0.001);
		assertEquals(0, Util.doubleValue(p.rSum[1]), 0);
	}

	@Test
	public void deleteRemovesVoucherAndLedgerRows() throws Exception {
		String kh = "kh" + Util.getSequence();
		String id = voucher("sr", kh, "0001", "5");
		Service.deleteSzd(req("id", id));
		// Deletion removes the voucher along with its cash ledger and customer ledger rows.
		assertEquals(0, q("select id from sz_szd where id=?", id).length);
		assertEquals(0, q("select id from sz_lsz where dj_id=?", id).length);
		assertEquals(0, q("select id from xs_kh_mxz where dj_id=?", id).length);
	}

	@Test
	public void changeKeepsItsNumber() throws Exception {
		// The number at detail index 3 must survive a change made after another voucher has been
		// saved.
		String id = voucher("sr", "", "0002", "10");
		String dh = Service.getSzDetail(req("id", id))[3];
		voucher("sr", "", "0002", "11");
		voucher("sr", "", "0002", "80", "type", "change", "id", id);
		assertEquals(dh, Service.getSzDetail(req("id", id))[3]);
	}
}
