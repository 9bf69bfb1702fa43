/*
 * Sends POST requests through a caller-supplied HttpClient and turns the responses into strings,
 * bytes or streams, with helpers that read the charset and content encoding from response headers.
 * getData does the request work behind every other fetch method: it builds the body from the
 * parameter's runtime type, requires status 200, and releases the connection before returning. The
 * line-based string readers join lines without any line breaks.
 */
package com.meldalix.gip.commons.http;

import com.meldalix.gip.commons.util.GzipHelp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.activemq.util.ByteArrayInputStream;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpProtocalHelp {

	public static String getLinkPageEncoding(Header[] headers) {

		// For a value such as "text/html; charset=gbk", uppercasing and cutting from CHARSET gives
		// "CHARSET=GBK", which splits into two parts and returns "GBK"; without a charset part the
		// method ends with the empty string.
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase("Content-Type")) {
				String type = header.getValue().toUpperCase();
				int loc = type.indexOf("CHARSET");
				if (loc > -1) {
					type = type.substring(loc);
					String[] charset = type.split("=");
					if (charset.length == 2)
						return charset[1];
				}
			}
		}
		return "";
	}

	public static String getContentEncoding(Header[] headers) {
		for (Header header : headers) {
			if (header.getName().equalsIgnoreCase("Content-Encoding")) {
				String type = header.getValue().toUpperCase();
				// Returns the first Content-Encoding value uppercased and trimmed, so callers must
				// compare it ignoring case, as getResponseDataToString does with "gzip".
				return type.trim();
			}
		}
		return "";
	}

	private static final int BUFFER_LEN = 4096;

	/**
	 * 
	 * @param data
	 * @param contentEncode
	 *            内容编码
	 * @param pageEncode
	 *            页面编码
	 */
	public static String getResponseDataToString(InputStream data,
			String contentEncode, String pageEncode) throws Exception {
		BufferedReader bufferedReader;
		StringBuilder sBuilder = new StringBuilder("");

		// Gzip data is first read completely into memory, because GzipHelp.decompressBytes is
		// given the whole byte array together with pageEncode.
		if ("gzip".equalsIgnoreCase(contentEncode)) {
			// 如果响应数据是GZIP编码方式，则先解码
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[BUFFER_LEN];
			while ((len = data.read(buf)) >= 0) {
				baos.write(buf, 0, len);
			}
			baos.flush();
			baos.close();
			sBuilder.append(GzipHelp.decompressBytes(baos.toByteArray(),
					pageEncode));

		} else {
			bufferedReader = new BufferedReader(new InputStreamReader(data,
					pageEncode));
			if (bufferedReader != null) {
				try {
					String htmlData = null;
					// readLine strips line terminators, so multi-line text comes back as one
					// string without line breaks.
					while ((htmlData = bufferedReader.readLine()) != null) {
						sBuilder.append(htmlData);
					}
				} finally {
					bufferedReader.close();
				}
			}
		}
		return sBuilder.toString();
	}

	public static String getDataOverHttp(String url, NameValuePair[] params,
			HttpClient httpClient) throws Exception {

		return getDataStrng(url, params, httpClient);
	}

	public static String getDataOverHttp(String url, InputStream stream,
			HttpClient httpClient) throws Exception {
		return getDataStrng(url, stream, httpClient);
	}

	public static byte[] getByteDataOverHttp(String url,
			NameValuePair[] params, HttpClient httpClient) throws Exception {

		return (byte[]) getData(url, params, httpClient, EResultType.Bytes);
	}

	public static byte[] getByteDataOverHttp(String url, InputStream stream,
			HttpClient httpClient) throws Exception {

		return (byte[]) getData(url, stream, httpClient, EResultType.Bytes);
	}

	/**
	 * 通过httpClient 获取信息
	 * 
	 * @param url
	 * @param param
	 *            参数类型为 InputStream,NameValuePair[],NameValuePair,byte[],RequestEntity,String
	 * @param httpClient
	 * @param resultType
	 */
	public static Object getData(String url, Object param,
			HttpClient httpClient, EResultType resultType) throws Exception {
		PostMethod gm = null;
		Object data = null;
		try {
			gm = new PostMethod(url);
			// Failed executions are retried up to three times, even when the request had already
			// been sent.
			gm.getParams()
					.setParameter(HttpMethodParams.RETRY_HANDLER,
							 new DefaultHttpMethodRetryHandler(3, true));
			gm.getParams().setHttpElementCharset("UTF-8");
			gm.getParams().setUriCharset("UTF-8");
			gm.getParams().setContentCharset("UTF-8");
			// The body is chosen by the runtime type of param; null, or any type not listed,
			// leaves no body set here.
			if (param != null) {
				if (param instanceof InputStream) {
					gm.setRequestEntity(new InputStreamRequestEntity(
							(InputStream) param));
				} else if (param instanceof NameValuePair[]) {
					gm.setRequestBody((NameValuePair[]) param);
				} else if (param instanceof NameValuePair) {
					gm.setRequestBody(new NameValuePair[] { (NameValuePair) param });
				} else if (param instanceof byte[]) {
					gm.setRequestEntity(new ByteArrayRequestEntity(
							(byte[]) param));
				} else if (param instanceof RequestEntity) {
					gm.setRequestEntity((RequestEntity) param);
				} else if (param instanceof String) {
					gm.setRequestBody((String) param);
				}
			}

			int statusCode = httpClient.executeMethod(gm);
			// Any status other than 200, including 204 or a 3xx, throws, and the finally block
			// still releases the connection.
			if (statusCode != 200) {
				throw new Exception("request error the statusCode :"
						+ statusCode);
			}
			switch (resultType) {
			case Stream: {
				// The body is buffered into a byte array before wrapping, so the stream stays
				// readable after the connection is released in finally.
				data = new ByteArrayInputStream(gm.getResponseBody());
			}
				break;
			case Bytes: {
				data = gm.getResponseBody();
			}
				break;

			case String: {
				data = gm.getResponseBodyAsString();
			}
				break;
			}
		} finally {
			try {
				gm.releaseConnection();
			} catch (Exception e) {
			}
		}
		return data;

	}

	public static String getDataStrng(String url, Object param,
			HttpClient httpClient) throws Exception {
		BufferedReader bufferedReader;
		StringBuilder sBuilder = new StringBuilder();
		// The response is always decoded as UTF-8, whatever charset the server declares.
		bufferedReader = new BufferedReader(new InputStreamReader(
				(InputStream) getData(url, param, httpClient,
						EResultType.Stream), "UTF-8"));
		if (bufferedReader != null) {
			try {
				String htmlData = null;
				while ((htmlData = bufferedReader.readLine()) != null) {
					sBuilder.append(htmlData);
				}
			} finally {
				bufferedReader.close();
			}

		}
		return sBuilder.toString();
	}

	public static enum EResultType {
		/**
		 * Selects what getData returns: a ByteArrayInputStream over the body, the raw byte array,
		 * or a String.
		 */
		Stream, Bytes, String
	}
}
