/*
 * Exercises sales and purchase orders end to end through Service: order builds page parameters,
 * insertXsd or insertCgd saves them, and change re-posts the same form as an edit of an existing
 * id. Results are checked through detail reads, the customer and supplier ledgers, and direct SQL
 * on sz_lsz, kc_ch and the line tables. Both kinds share one parameter layout that differs only in
 * prefix and field names, so several tests loop over xs and cg. Goods and parties get names with a
 * Util.getSequence suffix so each test works on rows of its own.
 */
package com.lf.jxc;

import static com.lf.jxc.Requests.req;
import static org.junit.Assert.*;

import com.lf.db.SqlExecutor;
import com.lf.util.ObjPageBean;
import com.lf.util.Util;

import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Sales and purchase orders, customers and suppliers, through the facade on the database stand-in. */
public class SalesPurchaseTest {
	@BeforeClass
	public static void pack() {
		Api.isPack = true;
	}

	/** A sale ("xs") or purchase ("cg") form; each line is {chbm or null, chmc, sl}, at unit price 10. */
	static MockHttpServletRequest order(String p, String party, String rq, String paid, String total, String[]... lines) {
		// xs selects the sale field names kh, xsrq, bcsk and yshj, any other prefix the purchase
		// ones gys, cgrq, bcfk and yfhj; zje and zhje both take the total.
		boolean xs = p.equals("xs");
		MockHttpServletRequest r = req(xs ? "kh" : "gys", party, xs ? "xsrq" : "cgrq", rq, xs ? "bcsk" : "bcfk", paid,
				xs ? "yshj" : "yfhj", total, "zje", total, "zhje", total, "lrrid", "admin", "lrr", "admin",
				"_" + p + "_add_sub_maxcount", String.valueOf(lines.length));
		// Line i goes into parameters named _p_add_sub_field_i, and the maxcount parameter set
		// above carries lines.length.
		for (int i = 0; i < lines.length; i++) {
			String s = "_" + p + "_add_sub_";
			// A null code leaves chbm unset, so the line names its goods by chmc alone.
			if (lines[i][0] != null)
				r.setParameter(s + "chbm_" + i, lines[i][0]);
			r.setParameter(s + "chmc_" + i, lines[i][1]);
			r.setParameter(s + "dw_" + i, "个");
			r.setParameter(s + "sl_" + i, lines[i][2]);
			r.setParameter(s + "dj_" + i, "10");
			// Amount is quantity times the fixed price 10, e.g. quantity 3 gives the text 30.0.
			r.setParameter(s + "je_" + i, String.valueOf(Util.doubleValue(lines[i][2]) * 10));
		}
		return r;
	}

	/**
	 * Adds type=change and the id to a new order form so it is posted as an edit of that order.
	 */
	static MockHttpServletRequest change(MockHttpServletRequest r, String id) {
		r.setParameter("type", "change");
		r.setParameter("id", id);
		return r;
	}

	/**
	 * Binds value as the single String parameter; callers read [0] as the first value and length
	 * as a count for single-column queries.
	 */
	static String[] rows(String sql, String value) throws Exception {
		return SqlExecutor.queryParams(sql, new String[][] { { "String", value } });
	}

	/**
	 * Returns the job's exception message, or done when it completes; Runnable.run declares no
	 * checked exceptions, so only unchecked ones reach the catch.
	 */
	static String refusal(Runnable job) {
		try {
			job.run();
		} catch (Exception e) {
			return e.getMessage();
		}
		return "done";
	}

	static String unique(String prefix) {
		return prefix + Util.getSequence();
	}

	/** Lines keep the code of known goods (from the catalogue) and of new goods (from the form). */
	static void assertCodes(String[] lines, String... codes) {
		// Detail lines arrive flat, nine cells per line, with the goods code at offset 2; two
		// lines give 18 cells and codes at 2 and 11.
		List<String> got = new ArrayList<>();
		for (int i = 0; i < lines.length; i += 9)
			got.add(lines[i + 2]);
		assertEquals(Arrays.asList(codes), got);
	}

	@Test
	public void saleToNewCustomerChangedThenDeleted() throws Exception {
		String goods = unique("货"), kh = unique("客户"), code = unique("B");
		// Goods with a known code enter the catalogue first, so the order line that gives only the
		// name takes its code from there.
		Service.insertCh(req("chmc", goods, "chbm", code, "dw", "个"));
		String id = Service.insertXsd(order("xs", kh, "2024-03-01", "30", "50", new String[] { null, goods, "2" },
				new String[] { "N" + code, "新" + goods, "3" }));
		// The customer named in the order did not exist; saving created it with an id starting
		// with kh.
		String khId = Service.getKhDetailByMC(kh)[0];
		assertTrue(khId.startsWith("kh"));
		assertCodes(Service.getXsDetail(req("id", id))[1], code, "N" + code);
		assertEquals(2, Service.getKhMxz(req(), khId, "20").sum_count); // qc and xs
		// The 30 paid at once is recorded as income on the cash ledger row for this order.
		assertEquals(30, Util.doubleValue(rows("select sr from sz_lsz where dj_id=?", id)[0]), 0);

		// The change must return the same id; it keeps only the line naming the goods the first
		// save created, and pays nothing.
		assertEquals(id, Service.insertXsd(change(order("xs", kh, "2024-03-02", "0", "20", new String[] { null, "新" + goods, "2" }), id)));
		String[][] d = Service.getXsDetail(req("id", id));
		assertEquals("2024-03-02", d[0][3]);
		assertCodes(d[1], "N" + code); // the goods the first save created keep the code
		// Still two entries: the change replaces the order's ledger entry instead of adding one.
		assertEquals(2, Service.getKhMxz(req(), khId, "20").sum_count);
		// With nothing paid, the change leaves no cash ledger row for the order.
		assertEquals(0, rows("select sr from sz_lsz where dj_id=?", id).length);

		// One sales order still names the customer, so deletion is refused with a message counting
		// it.
		assertTrue(refusal(() -> Service.deleteKh(req("id", khId))).contains("【1】张销售单"));
		Service.deleteXsd(req("id", id));
		// Deleting the order removes its lines and its ledger entry, leaving only one entry, after
		// which the customer can be deleted.
		assertEquals(0, rows("select id from xs_xsd_sub where fid=?", id).length);
		assertEquals(1, Service.getKhMxz(req(), khId, "20").sum_count);
		assertEquals("done", refusal(() -> Service.deleteKh(req("id", khId))));
	}

	@Test
	public void purchaseFromNewSupplierChangedThenDeleted() throws Exception {
		String goods = unique("货"), gys = unique("供应商"), code = unique("B");
		Service.insertCh(req("chmc", goods, "chbm", code, "dw", "个"));
		String id = Service.insertCgd(order("cg", gys, "2024-03-01", "30", "50", new String[] { null, goods, "2" },
				new String[] { "N" + code, "新" + goods, "3" }));
		String gysId = Service.getGysDetailByMC(gys)[0];
		assertTrue(gysId.startsWith("gys"));
		assertCodes(Service.getCgDetail(req("id", id))[1], code, "N" + code);
		// The new goods from the second line enter the catalogue under the code the form gave.
		assertEquals("N" + code, rows("select chbm from kc_ch where chmc=?", "新" + goods)[0]);
		assertEquals(2, Service.getGysMxz(req(), gysId, "20").sum_count); // qc and cg
		// The paid 30 is recorded as an expense on the cash ledger.
		assertEquals(30, Util.doubleValue(rows("select zc from sz_lsz where dj_id=?", id)[0]), 0);

		// This change keeps only the catalogue line, so the detail then holds just the base code.
		Service.insertCgd(change(order("cg", gys, "2024-03-02", "0", "20", new String[] { null, goods, "2" }), id));
		String[][] d = Service.getCgDetail(req("id", id));
		assertEquals("2024-03-02", d[0][3]);
		assertCodes(d[1], code);
		assertEquals(0, rows("select zc from sz_lsz where dj_id=?", id).length);

		// One purchase order still names the supplier, so deletion is refused with a message
		// counting it.
		assertTrue(refusal(() -> Service.deleteGys(req("id", gysId))).contains("【1】张进货单"));
		Service.deleteCgd(req("id", id));
		assertEquals(1, Service.getGysMxz(req(), gysId, "20").sum_count);
	}

	@Test
	public void supplierWithPaymentVoucherIsNotDeleted() {
		String gys = unique("供应商");
		String gysId = Service.insertGys(req("gysmc", gys, "dqqk", "0"));
		Service.insertSzd(req("ywlx", "zc", "rq", "2024-03-01", "wldw", gys, "szxmid", "1001", "szxm", "进货支出", "je", "20",
				"lrrid", "admin", "lrr", "admin"));
		assertTrue(refusal(() -> Service.deleteGys(req("id", gysId))).contains("【1】张支出单"));
		assertEquals(gys, Service.getGysDetail(gysId)[1]);
	}

	@Test
	public void ledgerSumsFollowTheDates() {
		for (String p : new String[] { "xs", "cg" }) {
			String party = unique("单位");
			for (MockHttpServletRequest r : new MockHttpServletRequest[] {
					order(p, party, "2024-01-05", "40", "100", new String[] { null, unique("货"), "10" }),
					order(p, party, "2024-02-05", "0", "50", new String[] { null, unique("货"), "5" }) })
				if (p.equals("xs")) Service.insertXsd(r); else Service.insertCgd(r);
			String id = p.equals("xs") ? Service.getKhDetailByMC(party)[0] : Service.getGysDetailByMC(party)[0];
			List<Double> sums = new ArrayList<>();
			// req() sets no date range; the second request's range holds only the later order.
			for (MockHttpServletRequest q : new MockHttpServletRequest[] { req(), req("rq1", "2024-02-01", "rq2", "2024-02-28") })
				for (String v : (p.equals("xs") ? Service.getKhMxz(q, id, "20") : Service.getGysMxz(q, id, "20")).rSum)
					sums.add(Util.doubleValue(v));
			// Unfiltered sums are 100+50=150 and 40+0=40; the ranged query sees only the later
			// order, giving 50 and 0.
			assertEquals(p, Arrays.asList(150.0, 40.0, 50.0, 0.0), sums);
		}
	}

	@Test
	public void secondPageOfLinesHoldsTheRest() {
		for (String p : new String[] { "xs", "cg" }) {
			String party = unique("单位");
			MockHttpServletRequest r = order(p, party, "2024-03-01", "0", "60", new String[] { null, unique("甲"), "1" },
					new String[] { null, unique("乙"), "2" }, new String[] { null, unique("丙"), "3" });
			if (p.equals("xs")) Service.insertXsd(r); else Service.insertCgd(r);
			Set<String> seen = new HashSet<>();
			for (String page : new String[] { "1", "2" }) {
				MockHttpServletRequest q = req("keywords", party, "start_page", page);
				ObjPageBean pb = p.equals("xs") ? Service.getXsList2(q, "2", false) : Service.getCgList2(q, "2", false);
				// sum_count counts line rows, so the single order gives 3 on each page.
				assertEquals(3, pb.sum_count);
				// pb.r is flat with resultCols cells per row; collecting cell 12 from both pages
				// must give three distinct values, so no row is repeated or lost.
				for (int i = 0; i < pb.r.length; i += pb.resultCols)
					seen.add(pb.r[i + 12]);
			}
			assertEquals(p, 3, seen.size());
		}
	}

	/** A change keeps the order's number, a change that fails keeps the order, and new goods on two lines are one. */
	@Test
	public void changeKeepsTheNumberAndFailedChangeKeepsTheOrder() throws Exception {
		// A 600-character note built from a zeroed char array, used below to make a change fail.
		String bz = new String(new char[600]).replace('\0', 'x');
		for (String p : new String[] { "xs", "cg" }) {
			String party = unique("单位"), goods = unique("新货"), t = p.equals("xs") ? "xs_xsd" : "cg_cgd";
			String no = p.equals("xs") ? "xsdh" : "cgdh";
			// Both lines name the same new goods, which must enter the catalogue only once.
			MockHttpServletRequest first = order(p, party, "2024-04-01", "20", "110", new String[] { null, goods, "1" },
					new String[] { null, goods, "2" });
			// With zhje 100, freight 10 and 20 paid, the asserted amount owing is 100+10-20 = 90.
			first.setParameter("zhje", "100");
			first.setParameter("yunfei", "10");
			String id = p.equals("xs") ? Service.insertXsd(first) : Service.insertCgd(first);
			assertEquals(1, rows("select id from kc_ch where chmc=?", goods).length);
			assertEquals(90, Util.doubleValue(rows("select " + (p.equals("xs") ? "wsk" : "wfk") + " from " + t + " where id=?", id)[0]), 0);
			String dh = rows("select " + no + " from " + t + " where id=?", id)[0];
			// Another order for the same party is saved between the first save and the change, so
			// a change that renumbered would show a different number.
			MockHttpServletRequest other = order(p, party, "2024-04-01", "0", "10", new String[] { null, goods, "1" });
			if (p.equals("xs")) Service.insertXsd(other); else Service.insertCgd(other);
			MockHttpServletRequest again = change(order(p, party, "2024-04-01", "0", "20", new String[] { null, goods, "2" }), id);
			assertEquals(id, p.equals("xs") ? Service.insertXsd(again) : Service.insertCgd(again));
			assertEquals(dh, rows("select " + no + " from " + t + " where id=?", id)[0]);
			// The same change with the long note must throw, and the order must keep the single
			// line the previous successful change left.
			MockHttpServletRequest bad = change(order(p, party, "2024-04-01", "0", "20", new String[] { null, goods, "2" }), id);
			bad.setParameter("bz", bz);
			assertNotEquals("done", refusal(() -> { if (p.equals("xs")) Service.insertXsd(bad); else Service.insertCgd(bad); }));
			assertEquals(1, rows("select id from " + t + "_sub where fid=?", id).length);
		}
	}
}
