/*
 * Loads database connection settings from a properties file, taken either from the file system or
 * from the classpath, and hands each setting out through a typed getter. The constructor does all
 * the reading and closes the stream, so the getters only read the loaded Properties and can be
 * called in any order. Required keys have no fallback, while the timeout and flag getters supply
 * defaults.
 */
package com.meldalix.gip.commons.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DBConParamBuilder {
	private Properties ConfigProp = new Properties();

	/**
	 * When fileSys is true, filePath is a file-system path; when false, it goes to
	 * Class.getResourceAsStream, where a path without a leading slash is relative to this class's
	 * package.
	 */
	public DBConParamBuilder(String filePath, boolean fileSys) throws IOException {
		InputStream in;

		if (fileSys) {
			in = new FileInputStream(filePath);
		} else {
			// classPath
			in = this.getClass().getResourceAsStream(filePath);
		}
		try {
			// getResourceAsStream returns null instead of throwing for an unknown resource, so
			// null becomes an IOException, which the catch logs as fatal and rethrows.
			if (in == null) {
				if (fileSys) {
					throw new IOException("物理文件" + filePath + "不能载入，检查文件是否存在");
				}

				throw new IOException("资源" + filePath + "必须使用/从根开始");
			}
			ConfigProp.load(in);
		} catch (IOException e) {
			Logger.getLogger(getClass()).fatal("不能载入数据库连接配置文件，配置文件参数" + filePath);
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}

	}

	public String getDBUrl() {
		// A missing key makes get return null and toString throw NullPointerException; the int
		// getters below also throw NumberFormatException for non-numeric text.
		return ConfigProp.get("sqlurl").toString();
	}

	public String getDriverClass() {
		return ConfigProp.get("jdbcdriver").toString();
	}

	public int getInitCon() {
		return Integer.parseInt(ConfigProp.get("initcon").toString());
	}

	public int getMaxCon() {
		return Integer.parseInt(ConfigProp.get("maxcon").toString());
	}

	public int getMaxIdle() {
		return Integer.parseInt(ConfigProp.get("maxidle").toString());
	}

	public int getMinIdle() {
		return Integer.parseInt(ConfigProp.get("minidle").toString());
	}

	public int getMaxWait() {
		return Integer.parseInt(ConfigProp.get("maxwait").toString());
	}

	public int getWaitTimeout() {
		Object lcTimeout = ConfigProp.get("wait_timeout");
		// An absent key falls back to 40, but a present, non-numeric value still throws
		// NumberFormatException.
		if (lcTimeout == null)
			return 40;

		return Integer.parseInt(lcTimeout.toString());
	}

	public int getRemoveAbandonedTimeout() {
		Object lcRemoveAbandonedTimeout = ConfigProp.get("removeAbandonedTimeout");
		if (lcRemoveAbandonedTimeout == null)
			return 40;

		return Integer.parseInt(lcRemoveAbandonedTimeout.toString());
	}

	public boolean getLogAbandoned() {
		// The default of true applies only when the key is absent; Boolean.parseBoolean turns any
		// value other than a case-insensitive "true", such as "yes", into false.
		if (ConfigProp.containsKey("logAbandoned")) {
			return Boolean.parseBoolean(ConfigProp.getProperty("logAbandoned"));
		}
		return true;
	}

	public boolean getDefaultAutoCommit() {
		if (ConfigProp.containsKey("defaultAutoCommit")) {
			return Boolean.parseBoolean(ConfigProp
					.getProperty("defaultAutoCommit"));
		}
		return true;
	}

	public boolean getRemoveAbandoned() {
		if (ConfigProp.containsKey("removeAbandoned")) {
			return Boolean.parseBoolean(ConfigProp
					.getProperty("removeAbandoned"));
		}
		return true;
	}
}
