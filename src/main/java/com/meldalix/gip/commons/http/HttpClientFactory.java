/*
 * Creates HttpClient instances for a commons-pool object pool. When the factory is built with a
 * login URL, it logs clients into a website and shares the resulting session cookies among them.
 * makeObject and validateObject follow the same rule: log in if no cookies are stored yet or the
 * last login is at least 60 seconds old, otherwise copy the stored cookies into the client. Logins
 * are synchronized, so they replace the shared cookies and timestamp one at a time.
 */
package com.meldalix.gip.commons.http;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.pool.BasePoolableObjectFactory;

public class HttpClientFactory extends BasePoolableObjectFactory {

	/**
	 * Shared by every client of this factory. A login through the factory replaces them.
	 */
	private volatile Cookie[] cookies = null;
	private final String loginUrl;
	private final NameValuePair[] loginParams;
	/**
	 * Only the login constructor sets this; while it is false the factory never logs in, and
	 * validateObject always returns true.
	 */
	private boolean needLogin = false;

	// 最后一次有效登录时间戳
	private AtomicLong lastLoginTime = new AtomicLong(Calendar.getInstance()
			.getTimeInMillis());

	public HttpClientFactory(String loginUrl, NameValuePair[] loginParams) {
		this.loginUrl = loginUrl;
		this.loginParams = loginParams;
		needLogin = true;
	}

	public HttpClientFactory() {
		this.loginUrl = null;
		this.loginParams = null;
	}

	/**
	 * 归还对象至连接池
	 * 
	 */
	public void passivateObject(Object obj) throws Exception {
		super.passivateObject(obj);
	}

	/**
	 * 从连接池中移除该对象并销毁对象
	 */
	public void destroyObject(Object obj) throws Exception {
		HttpClient client = (HttpClient) obj;
		((SimpleHttpConnectionManager) client.getHttpConnectionManager()).shutdown();
		super.destroyObject(obj);
	}

	/**
	 * 创建客户端对象
	 */
	public Object makeObject() throws Exception {
		// Each client owns its own SimpleHttpConnectionManager, which destroyObject casts back and
		// shuts down; false keeps connections open between requests instead of closing them after
		// each one.
		SimpleHttpConnectionManager connectionManager = new SimpleHttpConnectionManager(
				false);
		// 设置http客户端对象
		HttpClient client = new HttpClient(new HttpClientParams(),
				connectionManager);
		// 设置连接超时
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(30000);
		// 设置socket连接超时
		client.getHttpConnectionManager().getParams().setSoTimeout(60000);
		// 禁用Nagle算法，数据立即发送
		client.getHttpConnectionManager().getParams().setTcpNoDelay(true);
		// 设置客户端连接检查
		client.getHttpConnectionManager().getParams()
				.setStaleCheckingEnabled(true);
		// 设置每个主机的最大连接数
		client.getHttpConnectionManager().getParams()
				.setDefaultMaxConnectionsPerHost(100);
		client.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
				"GBK");
		if (needLogin) {
			// 如果是首次登录
			if (cookies == null) {
				loginWebsite(client);
			} else {
				Date current = Calendar.getInstance().getTime();
				// 如果登录时效已过
				if ((current.getTime() - lastLoginTime.get()) / 1000 >= 60L) {
					loginWebsite(client);
				} else {
					client.getState().addCookies(cookies);
				}
			}
		}
		return client;
	}

	private synchronized void loginWebsite(HttpClient client) throws Exception {
		PostMethod postMethod = new PostMethod(loginUrl);
		postMethod.getParams().setHttpElementCharset("UTF-8");
		postMethod.getParams().setUriCharset("UTF-8");
		postMethod.getParams().setContentCharset("UTF-8");
		// 设置登录时要求的信息
		postMethod.setRequestBody(loginParams);
		try {
			client.executeMethod(postMethod);
		} finally {
			postMethod.releaseConnection();
		}
		// The shared array comes from this client's state after the post, so it holds the cookies
		// set by the login response together with any the client already carried.
		cookies = client.getState().getCookies();
		Calendar calendar = Calendar.getInstance();
		// Expiry is set ten minutes ahead, longer than the 60-second re-login window, so the
		// cookies stay valid while other clients reuse them.
		calendar.add(Calendar.MINUTE, 10);
		for (Cookie c : cookies) {
			c.setExpiryDate(calendar.getTime());
		}
		// Clearing and re-adding puts the cookies, with their new expiry dates, back into this
		// client's state.
		client.getState().clearCookies();
		client.getState().addCookies(cookies);
		lastLoginTime.set(Calendar.getInstance().getTimeInMillis());
	}

	public boolean validateObject(Object obj) {
		if (needLogin) {
			try {
				HttpClient client = (HttpClient) obj;
				if (cookies == null) {
					loginWebsite(client);
				} else {
					long current = Calendar.getInstance().getTimeInMillis();
					if ((current - lastLoginTime.get()) / 1000 >= 60L)
						loginWebsite(client);
					else
						client.getState().addCookies(cookies);
				}
			} catch (Exception e) {
				// Any failure during login reports the client as invalid, which lets the pool
				// discard it instead of handing it out.
				return false;
			}
		}
		return true;
	}
}
