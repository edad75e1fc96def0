/*
 * Obtains a JDBC connection from the provider held by ProviderHolder, with one attempt followed by
 * up to three retries while no connection has been obtained. A provider returning null counts as a
 * failure just like an SQLException. When every attempt fails, an Exception carrying the last
 * SQLException, if any, as cause is thrown unchecked through sneakyThrow.
 */
package com.lf.db;

import com.lf.jxc.Api;

import java.sql.SQLException;

/**
 * 获得SQL 连接。如果有失败的，则重试。
 * <p>
 * 由于本SQL Executor有可能要在各种环境下运行，在一些网络不是特稳定的环境下， 有可能获得SQL Connection的时候，会失败。 这个时候，有些应用需要在第一次失败的时候
 * 进行重试。<br/>
 * 
 * 当重试超过一定次数，仍然无法得到的时候，抛出异常
 * 
 */
public class ConnectionAcquirer {

	/**
	 * 获得SQL连接
	 */
	public static java.sql.Connection acquire() {
		java.sql.Connection con = null;
		SQLException last = null; // 最后一次获取失败的原因
		int times;

		try {
			try {
				con = fetchConnection();
			} catch (SQLException ex) {
				last = ex; // 首次获取失败，交由下面的循环重试
			}
			String times_cfg = "3";
			if (times_cfg == null || times_cfg == "") {
				times_cfg = "3"; // 取不到配置，设为3
			}

			times = Integer.parseInt(times_cfg);
			int i = 0;

			// Example: the first attempt fails and retries i = 0, 1, 2 all fail, giving four
			// attempts before the exception.
			while (i < times && con == null) {
				try {
					con = fetchConnection();
					java.lang.Thread.currentThread().sleep(20);// 等待一点
				} catch (SQLException ex) {
					last = ex;
					if (Api.getDebugStatus()) {
						System.out.println("SQL State :" + ex.getSQLState());
					}

					if (Api.getDebugStatus()) {
						System.out.println("Error Code :" + ex.getErrorCode());
					}

					if (Api.getDebugStatus()) {
						ex.printStackTrace();
					}
				} catch (InterruptedException e) {
					if (Api.getDebugStatus()) {
						e.printStackTrace();
					}
				}
				++i;
			}

			if (con == null) {
				throw new Exception("服务器数据库忙，请稍后再试！", last);
			}

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return con;
	}

	// 从数据源获得连接
	private static java.sql.Connection fetchConnection() throws SQLException {
		return ProviderHolder.getProvider().getConnection();
	}

	// 原样抛出受检异常而不需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is erased, so any Throwable leaves unchanged without a throws clause.
		throw (T) t;
	}
}
