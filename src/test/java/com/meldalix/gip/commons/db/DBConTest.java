package com.meldalix.gip.commons.db;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class DBConTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Borrows a connection, runs select 1 and returns the single value; try-with-resources closes
	 * the result set and then the connection.
	 */
	private static int queryOne(DBCon db) throws Exception {
		try (Connection con = db.getConnection(); ResultSet rs = con.createStatement().executeQuery("select 1")) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@Test
	public void classpathConfigGivesOnePooledConnectionSource() throws Exception {
		DBCon db = DBCon.getInstance("res:///h2db.properties");
		// A repeated URL is expected to give back the same cached instance.
		assertSame(db, DBCon.getInstance("res:///h2db.properties"));
		assertEquals(1, queryOne(db));
		assertTrue(db.isAutoCommit());
		assertNull(db.getDBType());
		// The pool sizes are read from the private ds field by reflection, so renaming that field
		// or changing its type breaks this test.
		Field ds = DBCon.class.getDeclaredField("ds");
		ds.setAccessible(true);
		assertEquals(2, ((BasicDataSource) ds.get(db)).getMinIdle());
		assertEquals(3, ((BasicDataSource) ds.get(db)).getMaxIdle());
	}

	@Test
	public void defaultConfigIsMysqlAndNeedsNoServerToTellIt() throws Exception {
		// Only the reported type is checked and the pool is closed without a query, so no MySQL
		// server has to be running.
		DBCon db = DBCon.getInstance();
		assertEquals(TypeDefine.DBTYPE.MYSQL, db.getDBType());
		db.close();
	}

	@Test
	public void fileConfig() throws Exception {
		File file = tmp.newFile("db.properties");
		// These key names are the ones the file config is read under. defaultAutoCommit=false has
		// to reach both isAutoCommit and every connection the pool hands out.
		Files.write(file.toPath(), ("jdbcdriver=org.h2.Driver\nsqlurl=jdbc:h2:mem:file\ninitcon=1\nmaxcon=2\n"
				+ "maxidle=1\nminidle=1\nmaxwait=5000\ndefaultAutoCommit=false\n").getBytes("UTF-8"));
		DBCon db = DBCon.getInstance("file://" + file.getAbsolutePath());
		assertEquals(1, queryOne(db));
		assertFalse(db.isAutoCommit());
		try (Connection con = db.getConnection()) {
			assertFalse(con.getAutoCommit());
		}
		db.close();
	}

	@Test
	public void missingFileAndOtherProtocolThrow() {
		// A missing absolute path and an http URL must both be rejected; any exception type
		// counts.
		for (String url : new String[] { "file:///no/such/db.properties", "http://localhost/db.properties" }) {
			try {
				DBCon.getInstance(url);
				fail(url);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void ldapConfigIsReadFromTheEntry() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=gip,dc=com");
		// Schema checking is turned off so the dbpoolsetting object class and its attributes can
		// be stored without being defined.
		config.setSchema(null);
		// Port 0 lets the system pick a free port, read back with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=gip,dc=com", "objectClass: domain", "dc: gip");
		server.add("dn: cn=db1,dc=gip,dc=com", "objectClass: dbpoolsetting", "cn: db1", "jdbcdriver: org.h2.Driver",
				"jdbcurl: jdbc:h2:mem:ldap", "exurl: ;DB_CLOSE_DELAY=-1", "dbuser: sa", "maxcon: 3", "minidle: 1");
		server.startListening();
		String base = "ldap://127.0.0.1:" + server.getListenPort() + "/";
		try {
			DBCon db = DBCon.getInstance(base + "cn=db1,dc=gip,dc=com");
			assertEquals(1, queryOne(db));
			db.close();
			// One DN has no entry, and the other is the domain entry, which is not a dbpoolsetting
			// entry; both must throw.
			for (String dn : new String[] { "cn=none,dc=gip,dc=com", "dc=gip,dc=com" }) {
				try {
					DBCon.getInstance(base + dn);
					fail(dn);
				} catch (Exception expected) {
				}
			}
		} finally {
			// Passing true also closes existing client connections along with the listener.
			server.shutDown(true);
		}
	}
}
