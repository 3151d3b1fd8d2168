/*
 * Stand-in for com.parse.entity.mime.HttpMultipartMode (Parse's own copy of Apache httpmime, which
 * parse-android 1.13.1 lacks): names the multipart mode; MultipartEntity hands it on to httpmime's
 * org.apache.http.entity.mime.HttpMultipartMode of the same name.
 */
package com.parse.entity.mime;

public enum HttpMultipartMode {
	BROWSER_COMPATIBLE
}
