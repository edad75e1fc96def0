/*
 * Runs the db executors against the database. A @BeforeClass step sets Api.isPack and inserts
 * three kc_hpfl rows sharing a fresh sequence as fid, and the query tests read these back through
 * list(). Each update test works on kc_ch rows keyed by its own sequence, so tests and repeated
 * runs do not collide.
 */
package com.lf.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lf.jxc.Api;
import com.lf.util.Util;
import org.junit.BeforeClass;
import org.junit.Test;

/** SqlExecutor, UpdateExecutor and ProcedureRunner on the SQL Server stand-in, through the DBCP pool. */
public class ExecutorsTest {
	/**
	 * Row ids are fid+"1" to fid+"3", so ordering by id gives c1, c2, c3.
	 */
	private static String fid;

	@BeforeClass
	public static void rows() {
		Api.isPack = true;
		fid = Util.getSequence();
		for (int i = 1; i <= 3; i++) {
			UpdateExecutor.executeUpdate("insert into kc_hpfl(id,mc,zt,fid) values('" + fid + i + "','c" + i + "','1','" + fid + "')");
		}
	}

	private static String list() {
		return "select top 999999 id,mc from kc_hpfl where fid='" + fid + "' order by id";
	}

	private static String[] goods(String id) {
		return SqlExecutor.query("select chmc,lsj from kc_ch where id='" + id + "'");
	}

	@Test
	public void query() {
		// query flattens every row into one array, column after column.
		assertArrayEquals(new String[] { fid + "1", "c1", fid + "2", "c2", fid + "3", "c3" }, SqlExecutor.query(list()));
	}

	@Test
	public void queryPageGivesTotalAndNumberedRowsOfPageTwo() {
		// Page 2 of size 2 holds only the third row; r[0] carries the total of 3, and the row
		// starts with its number, 3.
		String[][] r = SqlExecutor.queryPage(list(), 2, 2);
		assertArrayEquals(new String[] { "3" }, r[0]);
		assertArrayEquals(new String[] { "3", fid + "3", "c3" }, r[1]);
	}

	@Test
	public void queryWithCountNumbersRowsFromOne() {
		String[][] r = SqlExecutor.queryWithCount(list());
		assertArrayEquals(new String[] { "3" }, r[0]);
		// Each row holds number, id and mc, so the row numbers sit at indexes 0, 3 and 6.
		assertArrayEquals(new String[] { "1", "2", "3" }, new String[] { r[1][0], r[1][3], r[1][6] });
	}

	@Test
	public void queryOrThrowReportsBadSql() {
		try {
			SqlExecutor.queryOrThrow("select mc from no_such_table");
			fail();
		} catch (Exception e) {
			assertEquals("sql拼写错误", e.getMessage());
		}
	}

	@Test
	public void queryParamsBindsAndRefusesNullParams() throws Exception {
		assertArrayEquals(new String[] { "c2" }, SqlExecutor.queryParams("select mc from kc_hpfl where fid=? and id=?",
				new String[][] { { "String", fid }, { "String", fid + "2" } }));
		try {
			SqlExecutor.queryParams("select mc from kc_hpfl", null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void statementsWithoutSemicolonCommitTogether() {
		String id = Util.getSequence();
		// Two statements run with no separator between them; lsj reads back formatted with two
		// decimals.
		UpdateExecutor.executeUpdate("insert into kc_ch(id,chmc,lsj) values('" + id + "','g" + id + "','1')update kc_ch set lsj='2' where chmc='g" + id + "'");
		assertArrayEquals(new String[] { "g" + id, "2.00" }, goods(id));
	}

	@Test
	public void statementsWithoutSemicolonRollBackWhenTheLastFails() {
		String id = Util.getSequence();
		String insert = " insert into kc_ch(id,chmc) values('" + id + "','g')";
		try {
			// The second insert repeats the id and is expected to fail, and the insert and update
			// before it must be rolled back.
			UpdateExecutor.executeUpdate(insert + " update kc_ch set lsj='3' where id='" + id + "'" + insert);
			fail();
		} catch (Exception expected) {
		}
		assertEquals(0, goods(id).length);
	}

	@Test
	public void executeScriptRunsEveryLine() {
		String id = Util.getSequence();
		UpdateExecutor.executeScript(new String[] { "insert into kc_ch(id,chmc) values('" + id + "','s')",
				"update kc_ch set lsj='4' where id='" + id + "'" });
		assertArrayEquals(new String[] { "s", "4.00" }, goods(id));
	}

	@Test
	public void executeBatchCommitsAllOrNothing() throws Exception {
		String id = Util.getSequence(), id2 = Util.getSequence();
		// The batch holds an empty entry and still succeeds; the second batch reuses id, so id2
		// must not remain.
		UpdateExecutor.executeBatch(new String[] { "insert into kc_ch(id,chmc) values('" + id + "','b')", "",
				"update kc_ch set lsj='5' where id='" + id + "'" });
		assertArrayEquals(new String[] { "b", "5.00" }, goods(id));
		try {
			UpdateExecutor.executeBatch(new String[] { "insert into kc_ch(id,chmc) values('" + id2 + "','b')",
					"insert into kc_ch(id,chmc) values('" + id + "','b')" });
			fail();
		} catch (Exception expected) {
		}
		assertEquals(0, goods(id2).length);
	}

	@Test
	public void executeUpdateWithParamsBindsAndRefusesNullValues() throws Exception {
		String id = Util.getSequence();
		assertEquals(1, UpdateExecutor.executeUpdateWithParams("insert into kc_ch(id,chmc) values(?,?)",
				new String[][] { { "String", id }, { "String", "p" } }));
		// An unset lsj reads back as an empty string.
		assertArrayEquals(new String[] { "p", "" }, goods(id));
		try {
			UpdateExecutor.executeUpdateWithParams("update kc_ch set bz=bz where 1=0", null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void procedureGetPage() throws Exception {
		// ProcedureRunner.queryPage gives rows without row numbers. For callProcedure the inner
		// SQL's quotes are doubled because it sits inside a quoted literal.
		assertArrayEquals(new String[][] { { fid + "3", "c3" } }, ProcedureRunner.queryPage(list(), 2, 2));
		assertArrayEquals(new String[] { fid + "1", "c1" }, ProcedureRunner.callProcedure(
				"{call getPage('" + list().replace("'", "''") + "', 1, 1)}"));
	}
}
