/*
 * Exercises the catalogue calls of Service and Lookup against the database, with requests built by
 * req. Each test names its rows after a fresh Util.getSequence value so they cannot clash with
 * existing data, and most tests delete what they made. The helper q runs raw SQL to read generated
 * ids and to insert rows that no Service call here creates.
 */
package com.lf.jxc;

import static com.lf.jxc.Requests.req;

import static org.junit.Assert.*;

import com.lf.backup.Lookup;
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

public class CatalogueTest {
	@BeforeClass
	public static void pack() {
		Api.isPack = true;
	}

	/** Runs sql with the given values as parameters; a query returns its values row after row. */
	static String[] q(String sql, String... args) throws Exception {
		try (Connection c = ConnectionAcquirer.acquire(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setString(i + 1, args[i]);
			List<String> l = new ArrayList<>();
			// execute is false for inserts and updates, which gives an empty array; for a query,
			// two columns over two rows give four values in row order.
			if (ps.execute())
				for (ResultSet rs = ps.getResultSet(); rs.next();)
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) l.add(rs.getString(i));
			return l.toArray(new String[0]);
		}
	}

	static String addGoods(String chmc, String dqkc) {
		// chbm is made unique per call, and the result of insertCh is used as the new id.
		return Service.insertCh(req("chmc", chmc, "hpfl_id", "", "hpfl", "水果", "chbm", "B" + Util.getSequence(), "dw", "斤",
				"lsj", "5", "pfj", "4", "jhj", "3", "bz", "", "dqkc", dqkc));
	}

	@Test
	public void itemIsAddedEditedDisabledAndDeleted() throws Exception {
		String mc = "项目" + Util.getSequence();
		// The first value of getSzxmForSX is taken as the sx to use, and adding an item must raise
		// it by 10.
		int sx = Util.intValue(Service.getSzxmForSX(req("ywlx", "zc"))[0]);
		assertEquals("新项目添加成功!", Service.addXM(req("ywlx", "zc", "mc", mc, "sx", String.valueOf(sx))));
		String id = q("select id from sz_xm where mc=?", mc)[0];
		assertEquals(sx + 10, Util.intValue(Service.getSzxmForSX(req("ywlx", "zc"))[0]));
		assertTrue(Service.getSzxmOptionForManagement(req(), "zc").contains("popwindow_xm.jsp?type=zt&ywlx=zc&id=" + id + "'"));

		assertEquals("项目已修改!", Service.updateXM(req("type", "edit", "id", id, "mc", mc + "改", "sx", "5")));
		assertArrayEquals(new String[] { id, mc + "改", "5", "zc" }, Service.getSzxmForUpdate(req("id", id)));
		assertEquals("项目已禁用!", Service.updateXM(req("type", "zt", "id", id)));
		assertFalse(Service.getSzxmOptionForAdd(req(), "zc", "").contains(id));
		assertEquals("删除成功!", Service.deleteXM(req("id", id)));
		assertEquals(0, Service.getSzxmForUpdate(req("id", id)).length);
		// Id 1001 is a built-in item, and its deletion must be refused.
		assertEquals("[进货支出]为系统内置项目，不能删除!", Service.deleteXM(req("id", "1001")));
	}

	@Test
	public void categoryTreeMovesAndTopLevelEditKeepsItsId() throws Exception {
		String mc = "分类" + Util.getSequence();
		// fid xxx adds a top-level category; a child's id is its parent's id plus three digits,
		// 001 for the first child.
		Service.addHpfl(req("mc", mc, "fid", "xxx"));
		String top = q("select id from kc_hpfl where mc=?", mc)[0];
		Service.addHpfl(req("mc", mc + "子", "fid", top));
		String child = q("select id from kc_hpfl where mc=?", mc + "子")[0];
		assertEquals(top + "001", child);

		assertEquals("项目已禁用!", Service.updateHpfl(req("type", "zt", "id", top)));
		// With top disabled, toggling the child is refused with a message naming top.
		assertTrue(Service.updateHpfl(req("type", "zt", "id", child)).startsWith("该分类的上级分类[" + mc + "]已经被禁用"));
		assertEquals("项目已启用!", Service.updateHpfl(req("type", "zt", "id", top)));

		// Moving the child to top level gives it a new three-character id and an empty fid.
		Service.updateHpfl(req("type", "edit", "id", child, "mc", mc + "子", "fid", "xxx"));
		String[] moved = q("select id,fid from kc_hpfl where mc=?", mc + "子");
		assertEquals(3, moved[0].length());
		assertEquals("", moved[1]);

		// Editing a top-level category keeps its id.
		assertEquals("货品分类已修改!", Service.updateHpfl(req("type", "edit", "id", top, "mc", mc + "改", "fid", "xxx")));
		assertArrayEquals(new String[] { top, mc + "改", "" }, Service.getHpflForUpdate(req("id", top)));
		Service.deleteHpfl(req("id", top));
		Service.deleteHpfl(req("id", moved[0]));
		assertEquals(0, q("select id from kc_hpfl where mc like ?", mc + "%").length);
	}

	@Test
	public void goodsAreListedByInitialsEditedAndDeleted() throws Exception {
		String seq = Util.getSequence();
		String id = addGoods("红苹果" + seq, "10");
		// hpg are the pinyin initials of 红苹果, so the keywords match by initials followed by the
		// sequence.
		ObjPageBean pb = Service.getChList(req("keywords", "hpg" + seq), "20");
		assertEquals(1, pb.sum_count);
		assertEquals(id, pb.r[1]);
		assertEquals(10, Util.doubleValue(pb.rSum[1]), 0);

		// zt 0 hides the item from the plain list, but ty 1 still shows it.
		Service.updateCh(req("id", id, "chmc", "红苹果" + seq, "hpfl_id", "", "hpfl", "水果", "chbm", "", "dw", "斤",
				"lsj", "6", "pfj", "4", "jhj", "3", "bz", "", "cskc", "8", "dqkc", "5", "zt", "0"));
		// Index 13 must be dqkc 5 times jhj 3, which gives 15.
		assertEquals("0", Service.getChDetail(req("id", id))[20]);
		assertEquals(15, Util.doubleValue(Service.getChDetail(req("id", id))[13]), 0); // current stock at jhj
		assertEquals(0, Service.getChList(req("keywords", "hpg" + seq), "20").sum_count);
		assertEquals(1, Service.getChList(req("keywords", "hpg" + seq, "ty", "1"), "20").sum_count);

		Service.deleteCh(req("id", id));
		assertEquals(0, Service.getChDetailForMxz(req("id", id)).length);
	}

	@Test
	public void goodsUsedBySaleKeepTheirMovementsAndAreNotDeleted() throws Exception {
		String id = addGoods("梨" + Util.getSequence(), "10");
		// A movement row of type xs with cksl 2 and ckje 10 is inserted directly with q.
		q("insert into kc_ch_mxz(id,ch_id,ywlx,rq,dh,rksl,rkje,cksl,ckje,sx) values(?,?,'xs','2024-03-05','X1',0,0,2,10,?)",
				"t" + Util.getSequence(), id, Util.getSequence());
		// Only the inserted row falls in the date range, so the cksl sum is 2; without a range,
		// two rows are listed.
		ObjPageBean pb = Service.getChMxz(req("rq1", "2024-03-01", "rq2", "2024-03-31"), id, "20");
		assertEquals(1, pb.sum_count);
		assertEquals(2, Util.doubleValue(pb.rSum[2]), 0);
		assertEquals(2, Service.getChMxz(req(), id, "20").sum_count);

		try {
			Service.deleteCh(req("id", id));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("该货品已被【1】张销售单引用"));
		}
		// The item's detail survives the refused delete: 21 values make one row.
		assertEquals(1, Service.getChDetailForMxz(req("id", id)).length / 21);
	}

	@Test
	public void lookUpByPinyinInitials() throws Exception {
		String seq = Util.getSequence();
		String ch = addGoods("绿茶" + seq, "3");
		// Lookup replies join fields with $^#, and lc matches 绿茶 by its initials.
		assertTrue(Service.getAjaxResultForInput(req("dropName", "ch", "keywords", "lc" + seq)).startsWith(ch + "$^#绿茶" + seq + "$^#斤$^#"));
		assertEquals("绿茶" + seq + "$^#斤$^#5.00$^#4.00$^#绿茶" + seq, Service.getAjaxResultForCh(req("id", ch)));
		String kh = Service.insertKh(req("khmc", "张三" + seq, "lxr", "李四", "dz", "", "dqqk", "0"));
		assertEquals(kh + "$^#张三" + seq + "$^#李四$^#无欠款", Service.getAjaxResultForInput(req("dropName", "kh", "keywords", "zs" + seq)));
		assertTrue(Service.getAjaxResultForInput(req("dropName", "wldw", "keywords", "zs" + seq)).startsWith(kh + "$^#"));
		assertEquals("李四$^#$^#$^#$^#张三" + seq, Service.getAjaxResultForKh(req("id", kh)));
		// A lookup with no match gives this fixed marker rather than an empty string.
		assertEquals("!!!#$NotFound#$!!!", Service.getAjaxResultForInput(req("dropName", "gys", "keywords", "zs" + seq)));
		assertEquals("!!!#$Found#$!!!", Lookup.checkValueExists(req("table", "kc_ch", "col", "chmc", "value", "绿茶" + seq)));
		assertEquals("", Lookup.checkValueExists(req("table", "xt_yh", "col", "zt", "value", "1")));
	}

	@Test
	public void movedCategoryTakesItsSubtreeAndGoods() throws Exception {
		String mc = "分类" + Util.getSequence();
		Service.addHpfl(req("mc", mc, "fid", "xxx"));
		String top = q("select id from kc_hpfl where mc=?", mc)[0];
		Service.addHpfl(req("mc", mc + "子", "fid", top));
		Service.addHpfl(req("mc", mc + "孙", "fid", top + "001"));
		String ch = Service.insertCh(req("chmc", mc + "货", "hpfl_id", top + "001001", "hpfl", mc + "孙", "chbm", "", "dw", "个",
				"lsj", "1", "pfj", "1", "jhj", "1", "bz", "", "dqkc", "0"));
		// Moving the middle category renumbers its subtree: the grandchild becomes moved+001 under
		// moved, and goods pointing at the old grandchild id follow it.
		Service.updateHpfl(req("type", "edit", "id", top + "001", "mc", mc + "子", "fid", "xxx"));
		String moved = q("select id from kc_hpfl where mc=?", mc + "子")[0];
		assertArrayEquals(new String[] { moved + "001", moved }, q("select id,fid from kc_hpfl where mc=?", mc + "孙"));
		assertEquals(moved + "001", q("select hpfl_id from kc_ch where id=?", ch)[0]);
		// Goods go first, then the old top and the moved branch.
		Service.deleteCh(req("id", ch));
		Service.deleteHpfl(req("id", top));
		Service.deleteHpfl(req("id", moved));
	}
}
