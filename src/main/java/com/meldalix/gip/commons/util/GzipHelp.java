/*
 * Inflates a GZIP byte array in memory and decodes it as text in the given charset, closing the
 * stream even if reading fails.
 */
package com.meldalix.gip.commons.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipHelp {

	/**
	 * 解压GZIP数据，并按给定编码转为字符串
	 * @param data GZIP压缩数据
	 * @param encoding 字符编码
	 */
	public static String decompressBytes(byte[] data, String encoding) throws IOException {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return new String(in.readAllBytes(), encoding);
		}
	}
}
