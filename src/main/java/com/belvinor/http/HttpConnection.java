/*
 * Performs one HTTP or bitmap request per instance: a create method stores the method code, URL
 * and body, then queues this object with ConnectionManager.push, and run performs the request.
 * Progress goes to the Handler as Messages: DID_START, then DID_SUCCEED with the body text or
 * bitmap location, or DID_ERROR. Without connectivity, a non-bitmap request clears all queued
 * requests and sends NO_NETWORK_CONNECTIVITY. A handler must be set before run, since every path
 * sends to it.
 */
package com.belvinor.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvinor.cache.ImageLoader;
import com.belvinor.util.ALCUtils;
import com.parse.entity.mime.MultipartEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class HttpConnection implements Runnable {
	public static final int DID_START = 0;

	public static final int DID_ERROR = 1;

	public static final int DID_SUCCEED = 2;

	public static final int NO_NETWORK_CONNECTIVITY = 3;

	/**
	 * The order of these codes matters because run reads a response entity for every code below
	 * BITMAP.
	 */
	private static final int GET = 0;

	private static final int POST = 1;

	private static final int PUT = 2;

	private static final int DELETE = 3;

	private static final int BITMAP = 4;

	private Handler handler;

	private int method;

	private HttpClient httpClient;

	private String url;

	private String data;

	private ImageLoader iLoader;

	/**
	 * File name passed with the URL to the ImageLoader when a bitmap location is requested.
	 */
	String fileN;

	private List<NameValuePair> mPostData;

	private MultipartEntity mImagePostData;
	
	private Context context;
	
	public HttpConnection(Context _context){
		context = _context;
	}

	public HttpConnection(Handler _handler, Context _context) {
		this(_context);
		setHandler(_handler);
	}

	public void setHandler(Handler _handler) {
		handler = _handler;
	}

	/**
	 * The queue holds this object itself, so calling create again before run executes overwrites
	 * the request that will be sent.
	 */
	public void create(int method, String url, String data, List<NameValuePair> postData,
			MultipartEntity imagePostData) {
		this.method = method;
		this.url = url;
		this.data = data;
		this.mPostData = postData;
		this.mImagePostData = imagePostData;

		ConnectionManager.getInstance().push(this);
	}

	public void createBitmap(int method, String url, ImageLoader mImageLoader,
			String fileName) {
		this.method = method;
		this.url = url;
		this.iLoader = mImageLoader;
		this.fileN = fileName;

		ConnectionManager.getInstance().push(this);
	}

	public void get(String url) {
		create(GET, url, null, null, null);
	}

	public void post(String url, List<NameValuePair> postData, MultipartEntity imagePostData) {
		create(POST, url, null, postData, imagePostData);
	}

	public void post(String url, List<NameValuePair> postData) {
		create(POST, url, null, postData, null);
	}

	public void put(String url, String data) {
		create(PUT, url, data, null, null);
	}

	public void delete(String url) {
		create(DELETE, url, null, null, null);
	}

	public void bitmap(String imageURL, ImageLoader imageLoader, String flname) {
		createBitmap(BITMAP, imageURL, imageLoader, flname);
	}

	public void run() {
		try {
			if (ALCUtils.isNetworkConnectivityAvailabe(context)) {
				handler.sendMessage(Message.obtain(handler, DID_START));

				// Obtain the HTTP client
				httpClient = ALCDefaultHttpClient.getIntance(context);
				try {
					HttpResponse httpResponse = null;
					// An unknown code below BITMAP leaves httpResponse null, so getEntity throws
					// and DID_ERROR is sent; an unknown code above BITMAP sends no result at all.
					switch (method) {
						case GET:
							httpResponse = httpClient.execute(new HttpGet(url));
							break;
						case POST:
							HttpPost httpPost = new HttpPost(url);
							// A multipart entity wins over form pairs; with neither, the POST goes
							// out with no body.
							if (mImagePostData != null) {
								httpPost.setEntity(mImagePostData);
							} else if (mPostData != null) {
								httpPost.setEntity(new UrlEncodedFormEntity(mPostData,
										"utf-8"));
							}
							httpResponse = httpClient.execute(httpPost);
							break;
						case PUT:
							HttpPut httpPut = new HttpPut(url);
							httpPut.setEntity(new StringEntity(data));
							httpResponse = httpClient.execute(httpPut);
							break;
						case DELETE:
							httpResponse = httpClient.execute(new HttpDelete(url));
							break;
						case BITMAP:
							// The bitmap path skips the HTTP client and reports whatever location
							// the ImageLoader returns.
							processBitmapEntity(iLoader.getBitmapLoacation(url, fileN));
							break;
					}
					if (method < BITMAP) {
						processEntity(httpResponse.getEntity());
					}
				} catch (Exception e) {
					handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
				}
				// Runs after both success and failure, but the offline branch below never reaches
				// it.
				ConnectionManager.getInstance().didComplete(this);
			} else {
				// Offline, a bitmap request still asks the ImageLoader for its location, without
				// DID_START or didComplete.
				if (method == BITMAP) {
					processBitmapEntity(iLoader.getBitmapLoacation(url, fileN));
				} else {
					ConnectionManager.getInstance().clearAllRequests();
					handler.sendMessage(Message.obtain(handler, NO_NETWORK_CONNECTIVITY));
				}
			}
		} catch (Exception e) {
			// Failures outside the inner try, such as from the offline bitmap lookup, are only
			// printed and no message is sent.
			e.printStackTrace();
		}
	}

	private void processEntity(final HttpEntity entity) throws IllegalStateException, IOException {
		// Read the content stream
		InputStream content = entity.getContent();

		// InputStreamReader here uses the platform default charset to decode the body.
		BufferedReader br = new BufferedReader(new InputStreamReader(content));
		StringBuilder result = new StringBuilder();
		String line;
		try {
			// readLine strips line breaks, so a body "a\nb" arrives as "ab".
			while ((line = br.readLine()) != null) {
				result.append(line);
			}
		} finally {
			br.close();
		}
		// Pass the result to the handler
		Message message = Message.obtain(handler, DID_SUCCEED, result.toString());
		handler.sendMessage(message);
	}

	/**
	 * A null location sends DID_ERROR without an exception object, unlike the HTTP error path.
	 */
	private void processBitmapEntity(String bmLoc) {
		if (bmLoc != null) {
			handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bmLoc));
		} else {
			handler.sendMessage(Message.obtain(handler, DID_ERROR));
		}
	}
}
