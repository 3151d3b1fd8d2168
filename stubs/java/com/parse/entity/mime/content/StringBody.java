/*
 * Stand-in for com.parse.entity.mime.content.StringBody (Parse's own copy of Apache httpmime, which
 * parse-android 1.13.1 lacks): hands on to httpmime 4.5's org.apache.http.entity.mime.content.StringBody
 * (a text/plain part; without a charset it is sent as US-ASCII).
 */
package com.parse.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

	public StringBody(String text) throws UnsupportedEncodingException {
		super(text);
	}

	public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
		super(text, charset);
	}
}
