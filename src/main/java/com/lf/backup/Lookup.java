/*
 * Answers lookup requests by reading HTTP request parameters, building SQL Server-style queries
 * (top, convert, bracketed names) and running them through SqlExecutor.query. The returned strings
 * are joined with "$^#", and the "!!!#$NotFound#$!!!" marker is returned when nothing comes back.
 * search picks one fixed query by dropName and matches the keywords with LIKE across several
 * columns. The four detail methods each fetch a single row by id. checkValueExists counts matches
 * in a whitelisted table.column, and quoteIdentifier brackets those names once they pass the
 * whitelist.
 */
package com.lf.backup;

import com.lf.util.Util;

import com.lf.db.SqlExecutor;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 查询结果各项以 "$^#" 连接返回, 无结果时返回 "!!!#$NotFound#$!!!"
 */

public class Lookup {

	// 可查重的表和列：货品、客户、供应商和用户的名称
	private static final List<String> CHECKED_COLUMNS = Arrays.asList("kc_ch.chmc",
			"xs_kh.khmc", "cg_gys.gysmc", "xt_yh.name");

	/**
	 * If the dropName parameter or the userZW session attribute is missing, this method throws a
	 * NullPointerException before any query runs. An unrecognised dropName returns the not-found
	 * marker without querying.
	 */
	public static String search(HttpServletRequest request) {
		String dropName = request.getParameter("dropName");
		String keywords = request.getParameter("keywords");
		String userZw = request.getSession().getAttribute("userZW").toString();

		String sSql = "";
		// The keywords go through Util.checkForSql first and are trimmed only when isBlankString
		// says they are not blank.
		keywords = Util.checkForSql(keywords);
		if (!Util.isBlankString(keywords))
			keywords = keywords.trim();
		if (dropName.equalsIgnoreCase("kh")) {
			// Only rows with zt='1' are searched, and one fixed customer name is excluded. A debt
			// below 0.000001 shows a text label; otherwise it is rounded to a whole number, so
			// 1234.6 is shown as 1235.
			sSql = "select top 20 id,khmc,lxr,case when dqqk<0.000001 then '无欠款' else '欠:￥'+convert(varchar(200),convert(numeric(19,0),dqqk)) end  from xs_kh where zt='1'  and khmc<>'零售客户' and (khmc like '%"
					+ keywords
					+ "%' "
					+ "or lxr like '%"
					+ keywords
					+ "%' "
					+ "or lxdh like '%"
					+ keywords
					+ "%' "
					+ "or yb like '%"
					+ keywords
					+ "%' "
					+ "or dz like '%"
					+ keywords
					+ "%' "
					+ "or khzjm like '%" + keywords + "%')  order by id desc";
		} else if (dropName.equalsIgnoreCase("gys")) {
			sSql = "select top 20 id,gysmc,lxr,case when dqqk<0.000001 then '无欠款' else '欠:￥'+convert(varchar(200),convert(numeric(19,0),dqqk)) end  from cg_gys where zt='1' and gysmc<>'不记名供应商' and (gysmc like '%"
					+ keywords
					+ "%' "
					+ "or lxr like '%"
					+ keywords
					+ "%' "
					+ "or lxdh like '%"
					+ keywords
					+ "%' "
					+ "or yb like '%"
					+ keywords
					+ "%' "
					+ "or dz like '%"
					+ keywords
					+ "%' "
					+ "or gyszjm like '%" + keywords + "%')  order by id desc";
		} else if (dropName.equalsIgnoreCase("xsch")) {
			// This defaults to an empty literal column, so each row keeps the same number of
			// columns whether or not userZw is "1". Only "1" adds the purchase price.
			String strJHJ = "'',";
			if (userZw.equalsIgnoreCase("1"))
				strJHJ = "'进价:￥'+convert(varchar(200),convert(numeric(19,2),jhj)),";
			sSql = "select top 20 id,chmc,dw,'零售:￥'+convert(varchar(200),convert(numeric(19,2),lsj)),'批发:￥'+convert(varchar(200),convert(numeric(19,2),pfj)),"
					+ strJHJ
					+ " '库存：'"
					+ "+convert(varchar(200),convert(numeric(19,2),dqkc))  from kc_ch where zt='1' and (chbm like '%"
					+ keywords
					+ "%' "
					+ "or chmc like '%"
					+ keywords
					+ "%' "
					+ "or chzjm like '%" + keywords + "%')  order by id desc";
		} else if (dropName.equalsIgnoreCase("cgch")) {
			// This variant shows only the purchase price and stock, with no retail or wholesale
			// price.
			sSql = "select top 20 id,chmc,dw,'进价:￥'+convert(varchar(200),convert(numeric(19,2),jhj)), '库存：'"
					+ "+convert(varchar(200),convert(numeric(19,2),dqkc))  from kc_ch where zt='1' and (chbm like '%"
					+ keywords
					+ "%' "
					+ "or chmc like '%"
					+ keywords
					+ "%' "
					+ "or chzjm like '%" + keywords + "%')  order by id desc";
		} else if (dropName.equalsIgnoreCase("wldw")) {
			// Here a single wldw table is searched, and the two fixed placeholder names are
			// excluded by value. qk is returned unformatted.
			sSql = "select top 20 id,mc,lxr,qk  from wldw where mc not in ('不记名供应商','零售客户') and (mc like '%"
					+ keywords
					+ "%' "
					+ "or lxr like '%"
					+ keywords
					+ "%' "
					+ "or lxdh like '%"
					+ keywords
					+ "%' "
					+ "or yb like '%"
					+ keywords
					+ "%' "
					+ "or dz like '%"
					+ keywords
					+ "%' "
					+ "or zjm like '%" + keywords + "%')  order by id desc";
		} else if (dropName.equalsIgnoreCase("ch")) {
			// This builds exactly the same query as the "xsch" branch.
			String strJHJ = "'',";
			if (userZw.equalsIgnoreCase("1"))
				strJHJ = "'进价:￥'+convert(varchar(200),convert(numeric(19,2),jhj)),";
			sSql = "select top 20 id,chmc,dw,'零售:￥'+convert(varchar(200),convert(numeric(19,2),lsj)),'批发:￥'+convert(varchar(200),convert(numeric(19,2),pfj)),"
					+ strJHJ
					+ " '库存：'"
					+ "+convert(varchar(200),convert(numeric(19,2),dqkc))  from kc_ch where zt='1' and (chbm like '%"
					+ keywords
					+ "%' "
					+ "or chmc like '%"
					+ keywords
					+ "%' "
					+ "or chzjm like '%" + keywords + "%')  order by id desc";
		} else
			return "!!!#$NotFound#$!!!";

		String[] strArray = SqlExecutor.query(sSql);
		if (strArray != null && strArray.length != 0) {
			String strResult = "";
			// Each element is prefixed with the separator, and the leading one is then cut off.
			// For example, ["a","b"] becomes "$^#a$^#b" and then "a$^#b".
			for (int i = 0; i < strArray.length; i++) {
				strResult = strResult + "$^#" + strArray[i];
			}

			if (strResult.startsWith("$^#"))
				strResult = strResult.substring(3);
			return strResult;
		} else
			return "!!!#$NotFound#$!!!";

	}

	/**
	 * This returns "" both when the pair is rejected and when no match is found. "!!!#$Found#$!!!"
	 * is returned only for a non-zero count.
	 */
	public static String checkValueExists(HttpServletRequest request) {
		String table = request.getParameter("table");
		String col = request.getParameter("col");
		String val = request.getParameter("value");
		val = Util.checkForSql(val);
		// The lower-cased comparison means "XS_KH.KHMC" is accepted, while any pair not in the
		// list returns "" without querying.
		if (table == null || col == null
				|| !CHECKED_COLUMNS.contains((table + "." + col).toLowerCase()))
			return "";
		table = quoteIdentifier(table);
		col = quoteIdentifier(col);

		// Rows whose column is the empty string are excluded from the count. The first returned
		// string is compared with "0", so an empty, non-null array would throw here.
		String[] sReturn = SqlExecutor.query("select count(*) from " + table
				+ " where " + col + " = '" + val + "' and " + col + " <>''");
		if (sReturn == null || sReturn[0].equals("0"))
			return "";
		else
			return "!!!#$Found#$!!!";
	}

	/**
	 * Each dot-separated part is wrapped in square brackets, and any "]" is doubled. The -1 limit
	 * keeps empty parts. For example, "xs_kh" becomes "[xs_kh]" and "a]b.c" becomes "[a]]b].[c]".
	 */
	private static String quoteIdentifier(String name) {
		String[] parts = name.split("\\.", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append('[').append(parts[i].replace("]", "]]")).append(']');
		}
		return sb.toString();
	}

	/**
	 * The id is checked for null or empty before checkForSql runs. The fields come back in the
	 * order lxr, lxdh, yb, dz, with the name last.
	 */
	public static String getCustomerContact(HttpServletRequest request) {
		String id = request.getParameter("id");
		if (id == null || id.length() <= 0)
			return "!!!#$NotFound#$!!!";
		else {
			id = Util.checkForSql(id);
			String sSql = "select top 1 lxr,lxdh,yb,dz,khmc from xs_kh where id= '"
					+ id + "' ";
			String[] strArray = SqlExecutor.query(sSql);
			if (strArray != null && strArray.length != 0) {
				String strResult = "";
				for (int i = 0; i < strArray.length; i++) {
					strResult = strResult + "$^#" + strArray[i];
				}

				if (strResult.startsWith("$^#"))
					strResult = strResult.substring(3);
				return strResult;
			} else
				return "!!!#$NotFound#$!!!";

		}

	}

	/**
	 * This mirrors getCustomerContact against cg_gys, with the supplier name as the last field.
	 */
	public static String getSupplierContact(HttpServletRequest request) {
		String id = request.getParameter("id");
		if (id == null || id.length() <= 0)
			return "!!!#$NotFound#$!!!";
		else {
			id = Util.checkForSql(id);
			String sSql = "select top 1 lxr,lxdh,yb,dz,gysmc from cg_gys where id= '"
					+ id + "' ";
			String[] strArray = SqlExecutor.query(sSql);
			if (strArray != null && strArray.length != 0) {
				String strResult = "";
				for (int i = 0; i < strArray.length; i++) {
					strResult = strResult + "$^#" + strArray[i];
				}

				if (strResult.startsWith("$^#"))
					strResult = strResult.substring(3);
				return strResult;
			} else
				return "!!!#$NotFound#$!!!";

		}
	}

	/**
	 * The default returns the retail price then the wholesale price. For "cgch", 0 fills the
	 * retail slot and the purchase price takes the wholesale slot, so callers always read five
	 * fields at the same positions. chmc appears first and last.
	 */
	public static String getStockItemDetail(HttpServletRequest request) {
		String id = request.getParameter("id");
		String dropName = request.getParameter("dropName");
		if (id == null || id.length() <= 0)
			return "!!!#$NotFound#$!!!";
		else {
			id = Util.checkForSql(id);
			String sSql = "select top 1 chmc,dw,convert(numeric(19,2),lsj),convert(numeric(19,2),pfj),chmc from kc_ch where id= '"
					+ id + "' ";
			if (dropName != null && dropName.equalsIgnoreCase("cgch")) {
				sSql = "select top 1 chmc,dw,0,convert(numeric(19,2),jhj),chmc from kc_ch where id= '"
						+ id + "' ";
			}
			String[] strArray = SqlExecutor.query(sSql);
			if (strArray != null && strArray.length != 0) {
				String strResult = "";
				for (int i = 0; i < strArray.length; i++) {
					strResult = strResult + "$^#" + strArray[i];
				}

				if (strResult.startsWith("$^#"))
					strResult = strResult.substring(3);
				return strResult;
			} else
				return "!!!#$NotFound#$!!!";

		}
	}

	/**
	 * This returns six fields, with dqqk raw and unformatted, unlike the rounded text built in
	 * search.
	 */
	public static String getCompanyDetail(HttpServletRequest request) {
		String id = request.getParameter("id");
		if (id == null || id.length() <= 0)
			return "!!!#$NotFound#$!!!";
		else {
			id = Util.checkForSql(id);
			String sSql = "select top 1 lxr,lxdh,yb,dz,dqqk,mc from wldw where id= '"
					+ id + "' ";
			String[] strArray = SqlExecutor.query(sSql);
			if (strArray != null && strArray.length != 0) {
				String strResult = "";
				for (int i = 0; i < strArray.length; i++) {
					strResult = strResult + "$^#" + strArray[i];
				}

				if (strResult.startsWith("$^#"))
					strResult = strResult.substring(3);
				return strResult;
			} else
				return "!!!#$NotFound#$!!!";

		}
	}

}
