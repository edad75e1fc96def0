/*
 * Runs SQL text on connections from ConnectionAcquirer and returns each result set flattened row
 * by row into one String array, so callers index it as row times column count plus column. The
 * reading loops turn SQL NULL, the text null in any case and the empty string into an empty
 * string. queryFrom is the core behind query, queryPage and queryWithCount, whose 'row_number'
 * marker column it replaces with running numbers. queryFrom and queryOrThrow throw checked
 * exceptions undeclared through sneakyThrow.
 */
package com.lf.db;

import com.lf.jxc.Api;
import com.lf.util.ChartsetConvertBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * JDBC查询操作的工具类。
 * <p>
 * 查询结果按行依次展开为一维字符串数组，空值或"null"统一返回空串。
 */
public class SqlExecutor {

	/**
	 * With charsetConvert false, the GBK to ISO8859_1 conversion of the SQL text is skipped in
	 * both reading methods.
	 */
	private static String charsetConvert = "false";
	private static String sourceCharset = "GBK";
	private static String targetCharset = "ISO8859_1";

	/**
	 * 根据sql语句查询，返回记录
	 * 
	 * @param sql
	 * @return
	 */
	public static String[] query(String sql) {
		return queryFrom(sql, -1);
	}

	/**
	 * 执行查询。fromRowNo不小于0时，首列值为row_number的替换为行号，行号从fromRowNo起逐行递增。
	 * 
	 * @param sql
	 * @param fromRowNo
	 * @return
	 */
	public static String[] queryFrom(String sql, int fromRowNo) {
		try {
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String[] rows = null;

			int cnt = 0;
			// SQL containing alert in any case is not echoed to debug output.
			if(sql.toLowerCase().indexOf("alert")<0 && Api.getDebug()){
				System.out.println(sql); 
			}

			try {
				conn = ConnectionAcquirer.acquire();
				if (charsetConvert.equalsIgnoreCase("true")) {
					sql = ChartsetConvertBean
							.convert(sql, sourceCharset, targetCharset);
				}

				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();

				Vector tmp = new Vector();
				String val = "";

				ResultSetMetaData rsmd = rs.getMetaData();
				int numberOfColumns = rsmd.getColumnCount();

				while (rs.next()) {
					for (int i = 1; i < numberOfColumns + 1; i++) {

						val = rs.getString(i);

						// Example: fromRowNo 21 turns the first row's marker into 21 and the next
						// into 22, since fromRowNo advances once per row.
						if (fromRowNo >= 0 && i == 1 && val != null
								&& val.equalsIgnoreCase("row_number")) {
							val = String.valueOf(fromRowNo); // 当前sql返回的结果集没有包含行号
						}
						tmp.addElement((val == null || val.equalsIgnoreCase("null")
								|| val.equalsIgnoreCase("") ? "" : val)); // 空值统一为空串
					}
					fromRowNo++;
					;
				}

				rows = new String[tmp.size()]; // 定义个数组

				tmp.copyInto(rows);
				tmp = null; // 结果已存放到标准数组中，清空Vector申请的资源

			} finally {
				// Each close runs only for what was opened before any failure, in reverse order of
				// opening.
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			}

			return rows;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 执行查询，并返回分页显示记录和总数,以id字段标识记录
	 * 
	 * @param sql
	 *            查询的SQL语句
	 * @param start
	 *            分页的起始页
	 * @param pageSize
	 *            分页的每页记录数
	 * @return
	 */
	public static String[][] queryPage(String sql, int start, int pageSize) {
		String[][] rows = new String[2][];

		// Example: start 3, pageSize 10 gives fromRowNo 21; the page query takes the top 10 rows
		// whose id is not among the first 20 ids, so the wrapped SQL must select an id column and
		// order rows the same way in both passes.
		int fromRowNo = (start - 1) * pageSize + 1;// 分页时行号在原始查询记录的起始位置

		/* 第1步，查询总数 */
		String sqlCount = " select count(*) from (" + sql + ")  as x  \r\n";

		/* 第2步，分页返回数据 */
		String sqlPage = " select top "
				+ String.valueOf(pageSize)
				+ " 'row_number',* from ("
				+ sql
				+ ")  as x where id not in ( select top  "
				+ String.valueOf((fromRowNo - 1))
				+ " id from  "
				+ " (" + sql + ")  as y )";

		// rows[0] holds the single count as one string; rows[1] the flattened page rows with the
		// marker column first.
		rows[0] = queryFrom(sqlCount, -1);
		rows[1] = queryFrom(sqlPage, fromRowNo);

		return rows;
	}

	/**
	 * 执行查询，返回记录和总记录数
	 * 
	 * @param sql
	 *            查询的SQL语句,最外层查询使用x为别名,例:select * from (select * from A) x where....
	 *            不需要order
	 *            by,有些sql语句不支持order，可以用top子语句解决例：select top 100 percent *
	 *            from xt_yh order by x
	 * @return
	 */
	public static String[][] queryWithCount(String sql) {

		String sqlCount = " select count(*) from (" + sql + ")  as x  \r\n";

		String sqlStr = " select  'row_number',* from (" + sql + ") as x ";

		String[][] rows = new String[2][];

		rows[0] = queryFrom(sqlCount, -1);
		// Every row is numbered, starting at 1.
		rows[1] = queryFrom(sqlStr, 1);

		return rows;
	}

	/**
	 * Reads rows like queryFrom but without numbering or debug echo; any failure, including
	 * failing to acquire a connection, becomes an Exception with the fixed message and no cause.
	 */
	public static String[] queryOrThrow(String sql) {
		try {
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String[] rows = null;

			int cnt = 0;

			try {
				conn = ConnectionAcquirer.acquire();
				if (charsetConvert.equalsIgnoreCase("true")) {
					sql = ChartsetConvertBean
							.convert(sql, sourceCharset, targetCharset);
				}

				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();

				Vector tmp = new Vector();
				String val = "";

				ResultSetMetaData rsmd = rs.getMetaData();
				int numberOfColumns = rsmd.getColumnCount();

				while (rs.next()) {
					for (int i = 1; i < numberOfColumns + 1; i++) {
						val = rs.getString(i);
						tmp.addElement((val == null || val.equalsIgnoreCase("null")
								|| val.equalsIgnoreCase("") ? "" : val)); // 空值统一为空串
					}
				}

				rows = new String[tmp.size()]; // 定义个数组

				tmp.copyInto(rows);
				tmp = null; // 结果已存放到标准数组中，清空Vector申请的资源

			} catch (SQLException ex) {
				throw new java.lang.Exception("sql拼写错误");
			} catch (Exception ex1) {
				throw new java.lang.Exception("sql拼写错误");
			} finally {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (conn != null)
					conn.close();
			}

			return rows;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static String[] queryParams(String sql, String[][] params)
			throws SQLException {

		// params holds one {type, value} pair per placeholder, in order; null sql or an empty
		// params array is rejected, so statements without placeholders must use query.
		if (sql == null) {
			throw new IllegalArgumentException("sql语句为空");
		}

		if (params == null || params.length < 1) {
			throw new IllegalArgumentException("values参数错误");
		}

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			conn = ConnectionAcquirer.acquire();
			ps = conn.prepareStatement(sql);

			bindParams(ps, params);

			rs = ps.executeQuery();
			return readRows(rs);
		} catch (SQLException e1) {
			throw e1;
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
			if (conn != null)
				conn.close();

		}

	}

	/**
	 * 将数据类型转换成代码
	 * 
	 * @param type
	 *            不能为空,并且只能为String、int或char其中的一个(不区分大小写)
	 * @return
	 */
	private static int typeCode(String type) {

		// Maps String, int and char in any case to 0, 1 and 2, the codes bindParams switches on.
		if (type == null || type.length() == 0)
			throw new IllegalArgumentException("数据类型为空");

		int type_code;

		if (type.equalsIgnoreCase("String"))
			type_code = 0;

		else if (type.equalsIgnoreCase("int"))
			type_code = 1;

		else if (type.equalsIgnoreCase("char"))
			type_code = 2;

		else
			throw new IllegalArgumentException("不支持的数据类型");

		return type_code;
	}

	/**
	 * 将结果集中各行各列依次读入数组后返回。
	 * 
	 * @param rs
	 * @return
	 * @throws SQLException
	 */
	private static String[] readRows(ResultSet rs) throws SQLException {

		// A null result set yields an empty array rather than null.
		if (rs == null)
			return new String[0];
		String[] result = null;
		ArrayList resultList = new ArrayList();

		ResultSetMetaData rsmd = rs.getMetaData();
		int numberOfColumns = rsmd.getColumnCount();

		while (rs.next()) {
			for (int i = 1; i < numberOfColumns + 1; i++) {
				String val = rs.getString(i);
				resultList.add((val == null || val.equalsIgnoreCase("null") || val
						.equalsIgnoreCase("") ? "" : val)); // 空值统一为空串
			}
		}
		result = new String[resultList.size()];

		resultList.toArray(result);
		resultList = null;

		return result;
	}

	/**
	 * 参数索引从1开始（实际的参数索引为i+1）
	 * 
	 * @param ps
	 * @param params
	 * @throws SQLException
	 */
	private static void bindParams(PreparedStatement ps, String[][] params)
			throws SQLException {
		// Row i binds placeholder i + 1; int values must parse with Integer.parseInt, and char
		// binds the first character narrowed to a byte, e.g. A as 65.
		for (int i = 0; i < params.length; i++) {
			int j = typeCode(params[i][0]);
			switch (j) {
			case 0:
				ps.setString(i + 1, params[i][1]);
				break;
			case 1:
				ps.setInt(i + 1, Integer.parseInt(params[i][1]));
				break;
			case 2:
				ps.setByte(i + 1, (byte) params[i][1].charAt(0));
				break;
			default:
				throw new IllegalArgumentException("不支持的数据类型:" + j);
			}
		}
	}

	// 原样抛出受检异常而不需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}
