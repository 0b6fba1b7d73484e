/*
 * Turns a string into a UTF-8 byte stream for parsers that take an InputStream; a null string
 * throws NullPointerException.
 */
package com.landevik.wenjin.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 字符串工具
 */
public class StringUtil {

	public static InputStream string2InputStream(String str) {
		return new ByteArrayInputStream(str.getBytes(Charset.forName("UTF-8")));
	}
}
