/*
 * Names the three supported database kinds, both as lowercase strings and as an enum.
 */
package com.meldalix.gip.commons.db;

public class TypeDefine {
	
	public static final String ORACLENAME = "oracle";
	public static final String MSSQLNAME = "sqlserver";
	public static final String MYSQLNAME = "mysql";
	
	/**
	 * 数据库类型定义
	 * 
	 */
	public enum DBTYPE{
		ORACLE,
		MSSQL,
		MYSQL
	}

}
