/*
 * Stand-in for com.parse.entity.mime.MultipartEntity (Parse's own copy of Apache httpmime, which
 * parse-android 1.13.1 lacks): hands on to httpmime 4.5's org.apache.http.entity.mime.MultipartEntity,
 * which builds and writes the multipart body (addPart and the HttpEntity methods are httpmime's).
 */
package com.parse.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity(HttpMultipartMode mode) {
		super(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
	}
}
