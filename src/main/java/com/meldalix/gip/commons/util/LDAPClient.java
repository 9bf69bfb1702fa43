package com.meldalix.gip.commons.util;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Reads entries from an LDAP server with an anonymous bind. The URL has the form
 * ldap://host:port/DN?scope=b&filter=objectclass, where the options may also follow the DN after
 * the first & when there is no ?. scope: b the entry itself, o one level below it, s the subtree.
 * filter: the object class that the entries must have.
 */
public class LDAPClient {
	private DirContext context;
	private String baseDn;
	private int scope = SearchControls.OBJECT_SCOPE;
	private String filter = "(objectClass=*)";

	public LDAPClient(String url) throws NamingException {
		int loc = url.indexOf('/', url.indexOf("://") + 3);
		String path = url.substring(loc + 1);
		int optLoc = path.indexOf('?') >= 0 ? path.indexOf('?') : path.indexOf('&');
		baseDn = optLoc >= 0 ? path.substring(0, optLoc) : path;
		if (optLoc >= 0) {
			for (String option : path.substring(optLoc + 1).split("&")) {
				String[] pair = option.split("=", 2);
				if (pair.length != 2)
					continue;
				if ("scope".equalsIgnoreCase(pair[0])) {
					if ("o".equalsIgnoreCase(pair[1]))
						scope = SearchControls.ONELEVEL_SCOPE;
					else if ("s".equalsIgnoreCase(pair[1]))
						scope = SearchControls.SUBTREE_SCOPE;
					else
						scope = SearchControls.OBJECT_SCOPE;
				} else if ("filter".equalsIgnoreCase(pair[0])) {
					filter = "(objectClass=" + pair[1] + ")";
				}
			}
		}
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, url.substring(0, loc));
		env.put(Context.SECURITY_AUTHENTICATION, "none");
		context = new InitialDirContext(env);
	}

	/**
	 * 查询条目
	 * @return 条目DN到其属性（属性名到值）的映射
	 */
	public Hashtable<String, Properties> searchInformation() throws NamingException {
		Hashtable<String, Properties> result = new Hashtable<>();
		SearchControls controls = new SearchControls();
		controls.setSearchScope(scope);
		NamingEnumeration<SearchResult> entries = context.search(baseDn, filter, controls);
		try {
			while (entries.hasMore()) {
				SearchResult entry = entries.next();
				Properties prop = new Properties();
				NamingEnumeration<? extends Attribute> attrs = entry.getAttributes().getAll();
				while (attrs.hasMore()) {
					Attribute attr = attrs.next();
					prop.setProperty(attr.getID(), String.valueOf(attr.get()));
				}
				result.put(entry.getNameInNamespace(), prop);
			}
		} finally {
			entries.close();
		}
		return result;
	}

	public void close() throws NamingException {
		context.close();
	}
}
