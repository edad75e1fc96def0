/*
 * Builds a DBCP pool of jTDS SQL Server connections, registers it as FinanceDBPool with DBCP's
 * PoolingDriver, and hands out connections by asking DriverManager for that pool's URL.
 * getConnection calls initDefaults every time, which fills in empty settings and then calls
 * ensurePool, which loads the jTDS driver once and creates the pool only while none exists.
 */
package com.lf.db;

import com.lf.jxc.Api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDriver;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * 利用DBCP创建一个名为FinanceDBPool的连接池，并通过PoolingDriver获得其中的连接。
 */

public class ConnectionPool {
	/**
	 * Assigned before registration, so once set ensurePool never calls createPool again, even if
	 * registration failed.
	 */
	static private ObjectPool pool = null;

	/**
	 * An empty string means not yet set; initDefaults fills each setting once, user and password
	 * from the lf.db.user and lf.db.password system properties.
	 */
	private static String url = "";

	private static String user = "";

	private static String password = "";

	private static Class driverClass = null;

	public static void initDefaults() {
		if (url.equals("")) {
			url = "jdbc:jtds:sqlserver://localhost:1433/minijdl;lastupdatecount=true";
		}
		if (user.equals("")) {
			user = System.getProperty("lf.db.user", "sa");
		}
		if (password.equals("")) {
			password = System.getProperty("lf.db.password", "db_password");
		}
		ensurePool();
	}

	public static synchronized void ensurePool() {

		if (driverClass == null) {
			try {
				driverClass = Class.forName("net.sourceforge.jtds.jdbc.Driver");
			} catch (ClassNotFoundException e) {
				if (Api.getDebug()) {
					System.out.println("在注册驱动名称的时间发生错误：" + e.getMessage());
				}
			}
		}
		if (pool == null) {
			createPool(url);
		} else {
			if (Api.getDebug()) {
				System.out.println("成功获得连接池！");
			}
		}
	}

	public static Connection getConnection() {
		initDefaults();
		Connection conn = null;
		try {
			conn = DriverManager
					.getConnection("jdbc:apache:commons:dbcp:FinanceDBPool");
		} catch (SQLException sqle) {
			if (Api.getDebug()) {
				sqle.printStackTrace();
			}
			throw sneakyThrow(sqle);
		}
		return conn;
	}

	public static void logPoolStatus() {
		try {
			// The lookup runs even with debug output off, so a missing pool throws here either
			// way.
			PoolingDriver driver = (PoolingDriver) DriverManager
					.getDriver("jdbc:apache:commons:dbcp:");
			ObjectPool connectionPool = driver.getConnectionPool("FinanceDBPool");

			if (Api.getDebug()) {
				System.out.println("活动的连接: " + connectionPool.getNumActive());
				System.out.println("空闲的连接: " + connectionPool.getNumIdle());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	public static void createPool(String dburl) {
		try {
			pool = new GenericObjectPool(null);

			DriverManagerConnectionFactory cf = new DriverManagerConnectionFactory(dburl,
					user, password);
			// 构造时会把自身设为连接池的对象工厂
			PoolableConnectionFactory pcf = new PoolableConnectionFactory(cf,
					pool, null, null, false, true);
			// Loading PoolingDriver registers it with DriverManager, which getDriver below depends
			// on.
			Class.forName("org.apache.commons.dbcp.PoolingDriver");

			PoolingDriver driver = (PoolingDriver) DriverManager
					.getDriver("jdbc:apache:commons:dbcp:");
			driver.registerPool("FinanceDBPool", pool);

		} catch (ClassNotFoundException e) {
			if (Api.getDebug()) {
				System.out.println("注册连接池的时间发生错误:" + e.getMessage());
			}
		} catch (SQLException e) {
			if (Api.getDebug()) {
				System.out.println("注册连接池的时间发生错误:" + e.getMessage());
			}
		}
	}

	// 原样抛出受检异常而不需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
