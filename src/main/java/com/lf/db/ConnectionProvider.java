/*
 * Single-method source of JDBC connections that ConnectionAcquirer reaches through ProviderHolder.
 */
package com.lf.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * SQL 连接供应者。
 * 
 * <p>获得的连接执行完毕后，一定要调用close()来释放资源。
 */
public interface ConnectionProvider {
	 Connection getConnection() throws SQLException;
}
