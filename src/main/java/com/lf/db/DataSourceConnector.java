/*
 * Supplies connections from a JNDI data source looked up once when the class loads or, when
 * Api.isPack is set, from ConnectionPool.
 */
package com.lf.db;

import com.lf.jxc.Api;

import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DataSourceConnector implements ConnectionProvider {
	/** 
	 * 从JNDI获得的数据源，找不到时为null
	 */
	private static DataSource dataSource;

	/**
	 * 默认的DataSource,从JNDI的java:comp/env/jdbc/lfDS读取。
	 */
	static {
		try {
			if (!Api.isPack) { //仅在Tomcat下配置此数据源
				InitialContext ctx = new InitialContext();
				dataSource = (DataSource) ctx.lookup("java:comp/env/jdbc/lfDS"); // 构造数据源
			}
		} catch (Exception e) {
			// 忽略，能找到最好，不能寻找，因为有可能此项目没用定义数据源
			if (Api.getDebugStatus()) {
				e.printStackTrace();
			}
			dataSource = null;
		}
	}

	/**
	 * 获得数据库连接：非打包环境取自JNDI数据源，否则取自连接池。
	 */
	public synchronized java.sql.Connection getConnection() throws SQLException {
		
		if(! Api.isPack){
			java.sql.Connection con = null;
			// A failed lookup yields null here rather than an exception, which ConnectionAcquirer
			// counts as a failed attempt and retries.
			if (dataSource == null) {
				con = null;
			} else {
				con = dataSource.getConnection();
			}
			return con;
		}else{
			return ConnectionPool.getConnection();
		}
	}
}
