/*
 * Builds one report group (two pages, three formulas, cell data for units U1 and U2), runs
 * Parse.doParse once for the whole class, then each test runs the SQL that doParse stored for a
 * formula against one unit. A formula holds when that SQL returns no rows and breaks when it
 * returns the failing cell. The tests therefore depend on compile finishing before any of them
 * runs.
 */
package com.lf.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.jxc.Api;

public class ParseTest {
	/**
	 * Every name carries a fresh sequence value, so rows from earlier runs in the same database
	 * never match this run's group or units.
	 */
	private static final String G = "g" + Util.getSequence(), U1 = "a" + G, U2 = "b" + G;
	private static String withinId, betweenId, severalId;

	@BeforeClass
	public static void compile() throws Exception {
		Api.isPack = true;
		// New formula ids continue after the current maximum; isnull makes an empty table count as
		// 0, giving ids 1, 2 and 3.
		int id = Integer.parseInt(SqlExecutor.query("select isnull(max(id),0) from report_formular")[0]);
		withinId = String.valueOf(id + 1);
		betweenId = String.valueOf(id + 2);
		severalId = String.valueOf(id + 3);
		// 甲N is column N-1+j1col, 编号N is row N-1+bhrow of its table
		insert("report_position", G, "表一", 3, 5);
		insert("report_position", G, "表二", 2, 4);
		insert("report_formular (id,ugroup_id,upage,formular,utype)", id + 1, G, "表一", "编号3=（1+2）", "表内关系");
		insert("report_formular (id,ugroup_id,upage,formular,utype)", id + 2, G, "表一",
				"表一甲2编号3=表二甲1编号1+表二甲1编号2", "表间关系");
		insert("report_formular (id,ugroup_id,upage,formular,utype)", id + 3, G, "表一", "编号3=编号1=编号2", "表内关系");
		// 表一 of unit U1: column 甲1 holds 10+20=30, column 甲2 breaks 1+2<>5
		int[][] cells = { { 3, 5, 10 }, { 3, 6, 20 }, { 3, 7, 30 }, { 4, 5, 1 }, { 4, 6, 2 }, { 4, 7, 5 } };
		for (int[] c : cells) insert("report_data", U1, G, "表一", c[0], c[1], c[2]);
		// 表一甲2编号3 = 表二甲1编号1 + 表二甲1编号2: U1 breaks (5 <> 2+2), U2 holds (7 = 3+4)
		insert("report_data", U1, G, "表二", 2, 4, 2);
		insert("report_data", U1, G, "表二", 2, 5, 2);
		insert("report_data", U2, G, "表一", 4, 7, 7);
		insert("report_data", U2, G, "表二", 2, 4, 3);
		insert("report_data", U2, G, "表二", 2, 5, 4);
		Parse.doParse();
	}

	private static void insert(String table, Object... values) throws Exception {
		String[][] params = new String[values.length][];
		String marks = "";
		for (int i = 0; i < values.length; i++) {
			// Each value is bound as a {type, text} pair, "int" for Integer and "String"
			// otherwise. For example, insert("report_position", G, "表一", 3, 5) runs "insert into
			// report_position values (?,?,?,?)".
			params[i] = new String[] { values[i] instanceof Integer ? "int" : "String", String.valueOf(values[i]) };
			marks += (i == 0 ? "?" : ",?");
		}
		UpdateExecutor.executeUpdateWithParams("insert into " + table + " values (" + marks + ")", params);
	}

	private static String[] check(String id, String unit) throws Exception {
		String usql = SqlExecutor.queryParams("select usql from report_formular where id=?",
				new String[][] { { "int", id } })[0];
		// The stored SQL holds the placeholder dwcode, which is replaced as plain text by the unit
		// code before the query runs.
		return SqlExecutor.query(usql.replace("dwcode", unit));
	}

	@Test
	public void withinTableFindsTheColumnThatBreaks() throws Exception {
		// The result 4 and 7 is the 甲2 sum cell, column 4 row 7, where 1+2 does not equal 5. The
		// 甲1 column holds 10+20=30 and adds nothing to the result.
		assertArrayEquals(new String[] { "4", "7" }, check(withinId, U1));
	}

	@Test
	public void severalTermsCheckOnlyTheFormulasRowOfTheUnit() throws Exception {
		// Both columns of U1 break the chain: 30 is not 10 and not 20, and 5 is not 1 and not 2.
		// That gives two cells, and U2's data stays out of the result.
		assertArrayEquals(new String[] { "3", "7", "4", "7" }, check(severalId, U1));
	}

	@Test
	public void betweenTablesChecksItsCellWithinOneUnit() throws Exception {
		assertArrayEquals(new String[] { "4", "7" }, check(betweenId, U1));
		assertArrayEquals(new String[0], check(betweenId, U2));
	}
}
