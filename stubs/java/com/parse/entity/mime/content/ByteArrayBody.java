/*
 * Stand-in for com.parse.entity.mime.content.ByteArrayBody (Parse's own copy of Apache httpmime,
 * which parse-android 1.13.1 lacks): hands on to httpmime 4.5's
 * org.apache.http.entity.mime.content.ByteArrayBody (a file part of the given type and file name).
 */
package com.parse.entity.mime.content;

public class ByteArrayBody extends org.apache.http.entity.mime.content.ByteArrayBody {

	public ByteArrayBody(byte[] data, String mimeType, String filename) {
		super(data, mimeType, filename);
	}
}
