/*
 * Wraps one DBCP BasicDataSource per configuration URL and caches it in a static map, so
 * getInstance calls for the same URL share one pool until close. The constructor gets its settings
 * through DBConFactory, copies them into the pool, and detects the database kind from the JDBC
 * URL. getConnection picks a validation query for that kind before it borrows a connection.
 */
package com.meldalix.gip.commons.db;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;

public class DBCon {
	private static final String DEFAULTCONFIG = "res:///com/meldalix/gip/res/dbcon.properties";

	/**
	 * Hashtable rejects null keys, so getInstance(null) throws NullPointerException.
	 */
	private static Map<String, DBCon> conList = new Hashtable<>();

	public TypeDefine.DBTYPE getDBType() {
		return DBType;
	}

	private TypeDefine.DBTYPE DBType;

	/**
	 * Synchronized on the class, so two threads asking for the same new URL build only one pool.
	 * If the constructor throws, nothing is cached and the next call tries again.
	 */
	public static synchronized DBCon getInstance(String configUrl) throws Exception {
		if (conList.get(configUrl) == null) {
			DBCon lcCon = new DBCon(configUrl);
			conList.put(configUrl, lcCon);
		}
		return conList.get(configUrl);
	}

	public static synchronized DBCon getInstance() throws Exception {
		return getInstance(DEFAULTCONFIG);
	}

	private BasicDataSource ds = null;

	private DBCon(String configUrl) throws Exception {
		ds = new BasicDataSource();
		init(new DBConFactory(configUrl).getConfigIntf());
	}

	/**
	 * The three checks are independent substring tests; a URL that matches none leaves DBType
	 * null, and getConnection then takes its last branch.
	 */
	private void SetDBType(String isDBUrl) {
		if (isDBUrl.indexOf("jdbc:oracle") >= 0) {
			DBType = TypeDefine.DBTYPE.ORACLE;
		}
		if (isDBUrl.indexOf("jdbc:sqlserver") >= 0) {
			DBType = TypeDefine.DBTYPE.MSSQL;
		}
		if (isDBUrl.indexOf("jdbc:mysql") >= 0) {
			DBType = TypeDefine.DBTYPE.MYSQL;
		}
	}

	private boolean AutoCommit;

	private void init(IDBConnectionConfig configIntf) {
		ds.setDriverClassName(configIntf.getJdbcdriver());
		// exurl is concatenated directly onto jdbcurl, so any suffix must carry its own separator.
		// Type detection below uses jdbcurl alone.
		ds.setUrl(configIntf.getJdbcurl() + configIntf.getExurl());
		if (!"".equalsIgnoreCase(configIntf.getDbuser())) {
			ds.setUsername(configIntf.getDbuser());
		}
		if (!"".equalsIgnoreCase(configIntf.getDbpwd())) {
			ds.setPassword(configIntf.getDbpwd());
		}
		SetDBType(configIntf.getJdbcurl());
		ds.setMaxActive(configIntf.getMaxcon());
		ds.setMaxWait(configIntf.getMaxwait());
		ds.setMinIdle(configIntf.getMiniidle());
		ds.setMaxIdle(configIntf.getMaxidle());

		ds.setDefaultAutoCommit(configIntf.getDefaultAutoCommit());

		ds.setLogAbandoned(configIntf.getLogAbandoned());
		ds.setRemoveAbandoned(configIntf.getRemoveAbandoned());
		ds.setRemoveAbandonedTimeout(configIntf.getRemoveAbandonedTimeout());

		AutoCommit = configIntf.getDefaultAutoCommit();
		ds.setDefaultAutoCommit(AutoCommit);
		ds.setDefaultReadOnly(false);
		// Only MySQL pools get an explicit REPEATABLE_READ default; other kinds keep the driver's
		// default isolation.
		if (DBType == TypeDefine.DBTYPE.MYSQL)
			ds.setDefaultTransactionIsolation(
					Connection.TRANSACTION_REPEATABLE_READ);
	}

	public synchronized Connection getConnection() throws Exception {
		// Idle testing and the validation query are set again on every call, under the instance
		// lock. Oracle needs FROM DUAL, while MySQL and the rest use a bare select 1.
		ds.setTestWhileIdle(true);
		if (DBType == TypeDefine.DBTYPE.MYSQL) {
			ds.setValidationQuery("select 1");
			return ds.getConnection();
		} else if (DBType == TypeDefine.DBTYPE.ORACLE) {
			ds.setValidationQuery("select 1 from dual");
			return ds.getConnection();
		} else {
			ds.setValidationQuery("select 1");
			return ds.getConnection();
		}
	}

	/**
	 * The closed pool leaves the cache, so a later getInstance for its URL builds a new one.
	 */
	public void close() throws Exception {
		conList.values().remove(this);
		ds.close();
	}

	public boolean isAutoCommit() {
		return AutoCommit;
	}

}
