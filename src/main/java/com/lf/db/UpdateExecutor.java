/*
 * Executes data-changing SQL through connections from ConnectionAcquirer: single statements with
 * or without an explicit transaction, a script joined into one statement, a batch, and a
 * parameterised statement. Each method opens its own connection and closes it in finally. The
 * static fields are shared by all methods: when convertEnabled reads "true", SQL text is first
 * re-encoded from sourceCharset to charset, and charset is public and reassigned to "GBK" before
 * each execution, so after any call later conversions target GBK.
 */
package com.lf.db;

import com.lf.jxc.Api;
import com.lf.util.ChartsetConvertBean;
import com.lf.util.Util;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**执行update语句
 * */
public class UpdateExecutor {
	/**
	 * Conversion runs only when this reads "true", ignoring case.
	 */
	private static String convertEnabled = "false";
	private static String sourceCharset = "ISO8859_1";
	public static String charset = "GB2312";

	/**
	 * 执行sql语句修改数据库表内容，比如(CREATE,INSERT,UPDATE,DROP等等)
	 * @param sql String
	 * @return int 返回被影响行数
	 */
	@SneakyThrows
	public static int executeUpdate(String sql) {
		//空语句直接返回0
		if (Util.isBlankString(sql)) {
			return 0;
		}

		if(Api.getDebug())System.out.println(sql); 
		if (convertEnabled.equalsIgnoreCase("true")) {
			sql = ChartsetConvertBean.convert(sql, sourceCharset, charset);
		}
		Connection conn = null;
		PreparedStatement ps = null;
		int ret = 0;
		
		try {
			//得到一个连接(Connection)对象
			conn = ConnectionAcquirer.acquire();
			// With autocommit off the change is kept only by the commit below; any failure rolls
			// it back in the catch block.
			conn.setAutoCommit(false);
			//得到一个执行Sql 语句的preparedStatement对象
			ps = conn.prepareStatement(sql);
			charset = "GBK";
			if (charset.equalsIgnoreCase("GBK")) {
				ret = ps.executeUpdate();
			}
			conn.commit();
		}catch(Exception e){
			if(conn!=null)
			conn.rollback();
			ret=-1;
			e.printStackTrace();
			// Rethrows a new Exception carrying only the message, after printing the original
			// trace; @SneakyThrows lets this checked exception leave without a throws clause.
			throw new Exception(e.getMessage());
			
		}
		finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return ret;
	}
	
	/**
	 * 功能与executeUpdate相同，此方法不包括事务管理
	 *
	 * @param sql String
	 * @return int
	 */
	@SneakyThrows
	public static int executeUpdateNoTx(String sql) {
		// Unlike executeUpdate, blank SQL reaches the driver, and the statement runs under the
		// connection's default autocommit state with no commit or rollback issued here.
		Connection conn = null;
		PreparedStatement ps = null;
		int ret = 0;

		if(Api.getDebug() )System.out.println(sql);
		if (convertEnabled.equalsIgnoreCase("true")) {
			sql = ChartsetConvertBean.convert(sql, sourceCharset, charset);
		}

		try {
			conn = ConnectionAcquirer.acquire();
			ps = conn.prepareStatement(sql);
			charset = "GBK";
			if (charset.equalsIgnoreCase("GBK")) {
				ret = ps.executeUpdate();
			}
			return ret;
		}
		catch (Exception e) {
			ret = -1;
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * 一次执行多条语句，包括执行DDL 语句
	 * @param strings 该字符串组存储了要执行的语句的数组，
	 * 例:strings[0] = "create database test";
   *   strings[1] = "create table studentInfo" +
   *                "(stuID char(12),stuName char(8),stuSex char(2)," +
   *                " stuMajor char(16))";
	 * 各语句以换行连接后作为一条语句执行
	 */
	public static void executeScript(String strings[]) {
		String newline = "\r\n";
		String statement = "";
		for (int i = 0; i < strings.length; i++) {
			//将statement 变量值附加到script
			statement += strings[i] + newline;
		}
		executeUpdate(statement);
	}

	
	/**批量执行多条sql语句,空语句跳过
	 */
	public static void executeBatch(String sql[]) throws SQLException {
		Connection conn = null;
		Statement stmt = null;

		int connectionCount[] = new int[sql.length];

		for (int i = 0; i < sql.length; i++) {
			if (convertEnabled.equalsIgnoreCase("true")) {
				// Converts in place, replacing elements of the caller's array.
				sql[i] = ChartsetConvertBean.convert(sql[i], sourceCharset, charset);
			}

			connectionCount[i] = 0;
		}

		try {
			//取得Connection对象
			conn = ConnectionAcquirer.acquire();
			conn.setAutoCommit(false);
			//创建一个Statement对象
			stmt = conn.createStatement();
			//清除Statement中的所有SQL语句
			stmt.clearBatch();

			for (int k = 0; k < sql.length; k++) {
				// Blank entries are left out of the batch but still printed when debugging is on.
				if (!Util.isBlankString(sql[k])){
						stmt.addBatch(sql[k]);
				}
				if (Api.getDebug()) {
					System.out.println("sql[" + k + "]: " + sql[k]);
				}
			}

			charset = "GBK";
			if (charset.equalsIgnoreCase("GBK")) {
				int cnt[] = stmt.executeBatch();
			}
			// The whole batch commits together; any failure rolls back every statement in it.
			conn.commit();
		}
		catch (Exception e) {
			if (conn != null) {
				conn.rollback();
			}
			throw e;
		}
		finally {
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	/**执行带参数的sql语句
	 *values[][]:参数列表,二维数组
	 * eg:{{"String","3"},{"String","ABC"},{"int","100"}}
	 *
	 */
	public static int executeUpdateWithParams(String sql, String values[][]) throws SQLException{
		if(sql==null){
			throw new IllegalArgumentException("sql语句为空");
		}
		if(values==null||values.length<1){
			throw new IllegalArgumentException("values参数错误");	
		}
		Connection conn = null;
		PreparedStatement ps = null;
		int ret=0;
		try{
			//得到一个连接(Connection)对象
			conn = ConnectionAcquirer.acquire();
			//得到一个执行Sql语句的preparedStatement对象
			ps = conn.prepareStatement(sql);
			//依次加入参数，注意序号从1开始比如ps.setString(1,value);
			for(int i=0;i<values.length;i++){
			  // Each values[i] is {typeName, text} bound at placeholder i+1; type code 2, from
			  // "char", goes to setByte, so its text must parse as a byte from -128 to 127, e.g.
			  // {"char","65"} binds 65, and NumberFormatException propagates otherwise.
			  switch(toTypeCode(values[i][0])){
				case 0:ps.setString(i+1,values[i][1]);break;
				case 1:ps.setInt(i+1,Integer.parseInt(values[i][1]));break;
				case 2:ps.setByte(i+1,Byte.parseByte(values[i][1]));break;
				default:throw new IllegalArgumentException("不支持的数据类型");	
			  }
			}
			//执行更新操作，返回被影响行数
			charset = "GBK";
			if(charset.equalsIgnoreCase("GBK")){
				ret = ps.executeUpdate();
			}
		}catch (SQLException sqle) {
			throw sqle;
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			if (ps != null) {
				ps.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		return ret;
		
	}
	
	/**
	 * 将类型名转换为类型代码:String为0,int为1,char为2
	 */
	private static int toTypeCode(String type){
		if(type==null||type.length()==0){
			throw new IllegalArgumentException("数据类型为空");
		}
		int code=0;
		if(type.equalsIgnoreCase("String")){
			code=0;
		}else if(type.equalsIgnoreCase("int")){
			code=1;
		}else if(type.equalsIgnoreCase("char")){
			code=2;
		}else{
			throw new IllegalArgumentException("不支持的数据类型:"+type);
		}
		return code;
	}
}
