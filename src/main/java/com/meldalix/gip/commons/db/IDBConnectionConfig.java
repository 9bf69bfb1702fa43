/*
 * Declares, with package visibility, the getters a database connection configuration supplies:
 * driver, URLs, credentials, pool sizes and wait, plus the abandoned-connection and auto-commit
 * flags.
 */
package com.meldalix.gip.commons.db;

interface IDBConnectionConfig {

	boolean getDefaultAutoCommit();

	boolean getRemoveAbandoned();

	int getRemoveAbandonedTimeout();

	boolean getLogAbandoned();

	public abstract int getMiniidle();

	public abstract int getInitcon();

	public abstract String getDbpwd();

	public abstract String getDbconfigname();

	public abstract String getDbuser();

	public abstract String getJdbcdriver();

	public abstract int getMaxcon();

	public abstract int getMaxidle();

	public abstract int getMaxwait();

	public abstract String getJdbcurl();

	public abstract String getExurl();

}
