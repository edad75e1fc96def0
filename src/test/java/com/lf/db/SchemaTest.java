package com.lf.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lf.jxc.Api;
import com.lf.util.MD5;
import org.junit.BeforeClass;
import org.junit.Test;

/** The schema script and its seed rows, as the stand-in loaded them into the new database. */
public class SchemaTest {
	@BeforeClass
	public static void pack() {
		Api.isPack = true;
	}

	@Test
	public void tablesViewAndSeedRows() {
		String[] tables = { "xt_info", "xt_backup", "xt_enetip", "xt_yh", "xt_bm", "sz_xm", "kc_hpfl", "kc_ch",
				"kc_ch_mxz", "xs_kh", "xs_kh_mxz", "xs_xsd", "xs_xsd_sub", "cg_gys", "cg_gys_mxz", "cg_cgd",
				"cg_cgd_sub", "sz_lsz", "sz_szd", "report_formular", "report_data", "report_position", "wldw" };
		for (String t : tables) {
			assertEquals(1, SqlExecutor.query("select count(*) from " + t).length);
		}
		assertEquals(16, SqlExecutor.query("select * from xt_info where id='001'").length);
		assertArrayEquals(new String[] { "10" }, SqlExecutor.query(
				"select count(*) from INFORMATION_SCHEMA.COLUMNS where table_name='report_formular'"));
		assertEquals(1, SqlExecutor.query("select id from xt_backup where id='001'").length);
		assertEquals(1, SqlExecutor.query("select id from xt_enetip where id='001'").length);
		assertEquals(1, SqlExecutor.query("select id from xt_yh where id='admin' and zt='1' and password='"
				+ MD5.getMD5("admin") + "'").length);
		assertArrayEquals(new String[] { "0001", "sr", "0002", "sr", "1001", "zc" },
				SqlExecutor.query("select id,ywlx from sz_xm where id in ('0001','0002','1001') order by id"));
	}
}
