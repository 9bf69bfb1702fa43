/*
 * Turns a configuration URL into an IDBConnectionConfig and picks the source from the scheme
 * before ://, which may be LDAP, RES or FILE in any letter case. Each built config is stored in a
 * static table keyed by the full URL, so a later factory for the same URL reuses it without
 * reading the source again. FILE and RES read their settings through DBConParamBuilder and differ
 * only in the boolean passed to it; LDAP searches a directory and needs exactly one matching
 * entry.
 */
package com.meldalix.gip.commons.db;

import com.meldalix.gip.commons.util.LDAPClient;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.NamingException;

public class DBConFactory {
	private String url;

	private ConfigType type;

	/**
	 * Static and shared by every factory, and this class never removes entries, so a source is not
	 * reread for a URL that is already loaded.
	 */
	private static Hashtable<String, IDBConnectionConfig> configIntfs = new Hashtable<>();

	public DBConFactory(String url) throws Exception, NamingException, IOException {
		this.url = url;
		init();
	}

	private void init() throws Exception, NamingException, IOException {
		// A cached URL returns here and leaves type unset; after construction, only getConfigIntf
		// is used.
		if (configIntfs.containsKey(url))
			return;

		String[] parts = url.split("://");
		if ("LDAP".equalsIgnoreCase(parts[0]))
			type = ConfigType.LDAP;
		else if ("RES".equalsIgnoreCase(parts[0]))
			type = ConfigType.RES;
		else if ("FILE".equalsIgnoreCase(parts[0]))
			type = ConfigType.FILE;
		else
			throw new Exception("给定的URL不是有效的协议，必须使用LDAP、RES或者FILE协议");

		// A scheme outside the three throws above, so nothing is cached for it and DBCon's
		// constructor fails.
		switch (type) {
		case LDAP:
			IDBConnectionConfig intf = new LDAPConfigConnection(url);
			this.configIntfs.put(url, intf);
			break;
		case RES:
			intf = new RESConfigConnection(url);
			this.configIntfs.put(url, intf);
			break;
		case FILE:
			intf = new FileConfigConnection(url);
			this.configIntfs.put(url, intf);
			break;
		}
	}

	/**
	 * Returns the cached object, so two factories built for the same URL hand out the same config
	 * instance.
	 */
	public IDBConnectionConfig getConfigIntf() {
		return this.configIntfs.get(url);
	}

	private enum ConfigType {
		LDAP, RES, FILE
	}

	/**
	 * Copies each DBConParamBuilder value into Properties under the keys fillParams expects, then
	 * lets fillParams parse them back. dbuser, dbpwd, dbconfigname and exurl are never set here,
	 * so they keep their empty-string defaults.
	 */
	private class FileConfigConnection extends BaseConfigConnection {
		public FileConfigConnection(String url) throws IOException {
			String[] parts = url.split("://");
			DBConParamBuilder propReader = new DBConParamBuilder(parts[1], true);
			Properties prop = new Properties();
			prop.setProperty("minidle", String.valueOf(propReader.getMinIdle()));
			prop.setProperty("initcon", String.valueOf(propReader.getInitCon()));
			prop.setProperty("maxcon", String.valueOf(propReader.getMaxCon()));
			prop.setProperty("maxidle", String.valueOf(propReader.getMaxIdle()));
			prop.setProperty("maxwait", String.valueOf(propReader.getMaxWait()));
			prop.setProperty("defaultAutoCommit", String.valueOf(propReader.getDefaultAutoCommit()));
			prop.setProperty("removeAbandoned", String.valueOf(propReader.getRemoveAbandoned()));
			prop.setProperty("removeAbandonedTimeout", String.valueOf(propReader.getRemoveAbandonedTimeout()));
			prop.setProperty("logAbandoned", String.valueOf(propReader.getLogAbandoned()));
			prop.setProperty("jdbcdriver", propReader.getDriverClass());
			prop.setProperty("jdbcurl", propReader.getDBUrl());

			this.fillParams(prop);
		}
	}

	private class LDAPConfigConnection extends BaseConfigConnection {
		public LDAPConfigConnection(String xmlLdapUrl) throws Exception, NamingException {
			LDAPClient client = new LDAPClient(xmlLdapUrl + "&scope=b&filter=dbpoolsetting");
			try {
				Hashtable<String, Properties> result = client.searchInformation();
				// Both zero and several matches throw, so the loop below runs exactly once, for
				// the single entry found.
				if (result.size() != 1)
					throw new Exception("LDAP服务器中没有配置给定名称的配置或者存在多个相同名称的配置");

				for (Properties prop : result.values()) {
					this.fillParams(prop);
				}
			} finally {
				// The client is closed in finally, whether the search succeeded or threw.
				client.close();
			}
		}
	}

	private class RESConfigConnection extends BaseConfigConnection {
		public RESConfigConnection(String url) throws IOException {
			String[] parts = url.split("://");
			// Same steps as the FILE source, except that DBConParamBuilder receives false here
			// instead of true.
			DBConParamBuilder propReader = new DBConParamBuilder(parts[1], false);
			Properties prop = new Properties();
			prop.setProperty("minidle", String.valueOf(propReader.getMinIdle()));
			prop.setProperty("initcon", String.valueOf(propReader.getInitCon()));
			prop.setProperty("maxcon", String.valueOf(propReader.getMaxCon()));
			prop.setProperty("maxidle", String.valueOf(propReader.getMaxIdle()));
			prop.setProperty("maxwait", String.valueOf(propReader.getMaxWait()));
			prop.setProperty("defaultAutoCommit", String.valueOf(propReader.getDefaultAutoCommit()));
			prop.setProperty("removeAbandoned", String.valueOf(propReader.getRemoveAbandoned()));
			prop.setProperty("removeAbandonedTimeout", String.valueOf(propReader.getRemoveAbandonedTimeout()));
			prop.setProperty("logAbandoned", String.valueOf(propReader.getLogAbandoned()));
			prop.setProperty("jdbcdriver", propReader.getDriverClass());
			prop.setProperty("jdbcurl", propReader.getDBUrl());

			this.fillParams(prop);
		}
	}
}
