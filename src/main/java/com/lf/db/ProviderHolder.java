/*
 * Lazily creates one DataSourceConnector and caches it for later callers, wrapping any creation
 * exception in IllegalStateException.
 */
package com.lf.db;

import com.lf.jxc.Api;

/**
 * 封装数据库连接供应者，首次使用时创建DataSourceConnector。
 */
public class ProviderHolder {
	private static ConnectionProvider provider  = null;

	public static ConnectionProvider getProvider() {
		try {
			if (provider == null) {
				provider = new DataSourceConnector();
			}
			
		} catch (Exception e) {
			if (Api.getDebugStatus()) {
				e.printStackTrace();
			}
			throw new IllegalStateException("DataSourceConnector creation failed", e);
		}
		return provider;
	}
	
}
