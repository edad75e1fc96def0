/*
 * Runs a JDBC callable statement on a connection from ConnectionAcquirer and turns each result set
 * into a flat String array, reading rows in order and columns left to right through readRows.
 * callProcedure reads only the result set that executeQuery returns, while callProcedureMulti and
 * queryPage walk the results of one execute and return one array per result set. Each method takes
 * its own connection, and its finally block closes the last result set, the statement and the
 * connection.
 */
package com.lf.db;

import com.lf.jxc.Api;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**执行存储过程*/
public class ProcedureRunner {
	
	/**调用存储过程,返回结果集
	 * callString:存储过程语句
	 * 返回结果集中按行依次读出的所有字段值
	 * */
	public static String[] callProcedure(String callString)throws SQLException{
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		if(Api.getDebugStatus())System.out.println("begin of sp");
		String result[] = null;
		try {
			conn = com.lf.db.ConnectionAcquirer.acquire();
			cstmt = conn.prepareCall(callString);
			// executeQuery requires the call to produce a result set, which readRows then flattens
			// into one array.
			rs = cstmt.executeQuery();
			result = readRows(rs);
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (cstmt != null) {
				cstmt.close();
			}
			if (conn != null) {
				conn.close();
			}
			if(Api.getDebugStatus())System.out.println("end of sp");
		}
		return result;
	}

	/**
	 * 调用存储过程,返回所有结果集(最多50个)
	 */
	public static String[][] callProcedureMulti(String callString)
		throws SQLException {
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		// Holds up to 50 result sets; a call producing more would index past the end of this
		// array.
		String[][] result = new String[50][]; //定以返回的二维数组

		if(Api.getDebugStatus())System.out.println("begin of sp");
		try {
			conn = ConnectionAcquirer.acquire();
			cstmt = conn.prepareCall(callString);
			cstmt.execute();
			int i = 0; 
			// Skips leading update counts: getUpdateCount returns -1 once the current result is a
			// result set or nothing remains, so the loop stops at the first result set, and its
			// body never runs when the first result is already one.
			while(((cstmt.getUpdateCount()) != -1)){
				cstmt.getMoreResults();
			}
			//记录集
			rs = cstmt.getResultSet();
			result[i] = readRows(rs);
			i++;
			// getMoreResults closes the previous ResultSet and returns true only while the next
			// result is a result set, so an update count after a result set ends the loop.
			while (cstmt.getMoreResults()) { 
				rs = cstmt.getResultSet();
				result[i] = readRows(rs);
				i++;
			}
			// Copies only the filled prefix, so a call yielding 3 result sets returns an array of
			// length 3.
			String[][] realResult = new String[i][];
			if(Api.getDebugStatus())System.out.println("spProcessBean:[result count:]" + i);
			for (int j = 0; j < i; j++) {
				realResult[j] = result[j];
			}
			if(Api.getDebugStatus())System.out.println("end of sp");
			return realResult;
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (cstmt != null) {
				cstmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}
	//分页查询
	public static String[][] queryPage(String preSql, int pageIndex, int pageSize) throws SQLException {
		if(Api.getDebugStatus())System.out.println(preSql);
		// Binds the SQL text, page index and page size to getPage, then collects its results the
		// same way as callProcedureMulti.
		String callString="{call getPage (?, ? ,?)}";
		Connection conn = null;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		String[][] result = new String[50][]; //定以返回的二维数组

		if(Api.getDebugStatus())System.out.println("begin of sp");
		try {
			conn = ConnectionAcquirer.acquire();
			cstmt = conn.prepareCall(callString);
			cstmt.setString(1,preSql);
			cstmt.setInt(2, pageIndex);
			cstmt.setInt(3, pageSize);
			cstmt.execute();
			int i = 0; 
			while(((cstmt.getUpdateCount()) != -1)){
				cstmt.getMoreResults();
			}
			//记录集
			rs = cstmt.getResultSet();
			result[i] = readRows(rs);
			i++;
			while (cstmt.getMoreResults()) { 
				rs = cstmt.getResultSet();
				result[i] = readRows(rs);
				i++;
			}
			String[][] realResult = new String[i][];
			if(Api.getDebugStatus())System.out.println("spProcessBean:[result count:]" + i);
			for (int j = 0; j < i; j++) {
				realResult[j] = result[j];
			}
			if(Api.getDebugStatus())System.out.println("end of sp");
			return realResult;
		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (cstmt != null) {
				cstmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}


	/**
	 * Flattens rows one after another, so 2 rows of 3 columns give 6 strings with the second row
	 * starting at index 3; callers must know the column count to split rows, and an empty result
	 * gives a zero-length array.
	 */
	private static String[] readRows(ResultSet rs) throws SQLException {
		if(Api.getDebugStatus()) System.out.println(rs == null);
		
		String[] returnResult = null; 
		Vector result = new Vector();
		String strValue = "";
		Object objValue = null;
		//得到字段数目(用于循环时候使用)
		ResultSetMetaData rsmd = rs.getMetaData();
		final int col = rsmd.getColumnCount();
		if(Api.getDebugStatus())System.out.println("---- col number :" + col);
		//读取记录集
		while (rs.next()) {
			//装入returnResult
			for (int j = 1; j < col + 1; j++) {
				objValue = rs.getObject(j);
				strValue = String.valueOf(objValue);
				if(Api.getDebugStatus())System.out.println("-----------------------"+strValue);
				
				// String.valueOf turns a SQL NULL into "null", so NULLs and stored text equal to
				// "null" in any case both come out as "".
				if(strValue.equalsIgnoreCase("null") || strValue.equalsIgnoreCase("")){
					strValue = "";
				}
				result.addElement(strValue);
			}
		}
		returnResult =new String[result.size()]; 
		if ((result.size()) > 0) {
			if(Api.getDebugStatus()) System.out.println("返回的结果集为："+result.toString()+"getValue"+"SelectProcessBean");
		}
		result.copyInto(returnResult);
		rsmd = null; //释放引用
		result = null; //释放引用
		objValue = null; //释放引用
		return returnResult;
	}
}
