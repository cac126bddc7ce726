package com.telsafen.common.network;

import android.content.Context;
import android.webkit.WebView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Runs one HTTP request on a daemon thread and hands the body to the overridable
 * transactionResponse, then transactionCompleted, or transactionError on any exception. Setting
 * mThread to null is the cancel signal checked between steps.
 */
public class HttpTransaction {
	private String mUrl = null;
	private InputStream mStream = null;
	private volatile Thread mThread = null;
	protected Context mContext = null;
	private String mContentInfo = null;
	private String mUserAgent = null;
	private int mReadTimeout = READ_TIMEOUT;
	private int mConnectTimeout = CONNECT_TIMEOUT;
	private String mPostParams = null;
	private boolean isUsingHttpPost = false;
	private File mFile = null;
	private List<NameValuePair> mPostValuePairs;

	// Constants
	private static final String TAG = "Network";
	private static final String TWO_HYPHENS = "--";
	private static final String BOUNDARY = "-----------------------------10102754414578508781458777923";
	private static final String CRLF = "\r\n";
	private static final int BUFFER_SIZE = 1024;
	private static final int MAXIMUM_REDIRECTIONS = 3;
	private static final int CHUNKLENGTH = 1024;
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 20 * 1000;


	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public HttpTransaction(Context context) {
		mContext = context;
		// Building a WebView here needs a Context that can host views, and this constructor must
		// run on the UI thread.
		WebView webView = new WebView(mContext);
		mUserAgent = webView.getSettings().getUserAgentString();

	}

	/**
	 * Constructor that sets no user agent.
	 * 
	 * @param context
	 * @param userAgent
	 */
	public HttpTransaction(Context context, boolean userAgent) {
		// The boolean is ignored; with no user agent the User-Agent header is never set.
		mContext = context;
	}

	/**
	 * Set the url connection
	 * 
	 * @param url
	 * @return self to allow method call chaining
	 */
	public HttpTransaction setUrl(String url) {
		mUrl = url;
		return this;
	}

	/**
	 * Get the url connection
	 * 
	 * @return url
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * Get if the HttpClient post method is used.
	 * 
	 * @return boolean
	 */
	public boolean isUsingHttpPost() {
		return isUsingHttpPost;
	}

	/**
	 * Set to enable the HttpClient post method.
	 */
	public void setUsingHttpPost(boolean isUsingHttpPost) {
		this.isUsingHttpPost = isUsingHttpPost;
	}

	/**
	 * Passing in the post data for the connection
	 * 
	 * @param stream
	 * @param name
	 * @param filename
	 * @param contentType
	 * @return self to allow method call chaining
	 */
	public HttpTransaction setPostData(InputStream stream, String name, String filename, String contentType) {
		mStream = stream;
		// Header lines for one multipart part; the blank line that ends them is added when the
		// body is written.
		mContentInfo = "content-disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"" + CRLF + "content-type: " + contentType
				+ CRLF;
		return this;
	}

	/**
	 * Set post data using files.
	 * 
	 * @param file
	 * @return self to allow method call chaining
	 */
	public HttpTransaction setPostData(File file) {
		mFile = file;
		return this;
	}

	/**
	 * Set post data using x-www-form-urlencoded
	 * 
	 * @param contentType
	 * @param params
	 */
	public HttpTransaction setPostData(String contentType, String params) {
		mContentInfo = contentType;
		mPostParams = params;

		return this;
	}

	/**
	 * Set post data using x-www-form-urlencoded
	 * 
	 * @param list
	 */
	public HttpTransaction setPostData(List<String[]> list) {
		// Each array needs at least two elements: index 0 is the name and index 1 the value, and
		// extra elements are dropped.
		mPostValuePairs = new ArrayList<NameValuePair>();

		for (String[] pair : list) {
			mPostValuePairs.add(new BasicNameValuePair(pair[0], pair[1]));
		}

		return this;
	}

	/**
	 * This operation is where it all begins.
	 */
	public void start() {
		// We use a worker thread method so that we don't block the UI
		if (mThread == null) {
			// A second call to start does nothing while mThread is set, so one transaction runs
			// once unless cancel cleared it.
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The HttpClient path is taken only when no multipart stream was set;
					// otherwise HttpURLConnection is used.
					if (isUsingHttpPost && mStream == null)
						startPostTransaction();
					else
						startTransaction();
				}
			});

			mThread.setName("HttpTransaction");
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	/**
	 * Feeds a local stream to the response handler as a successful transaction.
	 * 
	 * @param inputStream
	 * @throws Exception
	 */
	public void startLocalTransaction(InputStream inputStream) throws Exception {
		// Runs on the caller's thread and always reports 200, whatever the stream holds.
		transactionResponse(inputStream);
		transactionCompleted(HttpURLConnection.HTTP_OK);
	}

	/**
	 * Stop the current transaction
	 */
	public void cancel() {
		// Cancel only clears the flag; a request in progress keeps running, but later steps see
		// null and skip their callbacks.
		mThread = null;
		transactionCanceled();

	}

	/**
	 * Transaction is canceled.
	 */
	protected void transactionCanceled() {
	}

	/**
	 * Transaction is completed
	 */
	protected void transactionCompleted(int httpResponseCode) {
	}

	/**
	 * Error occurred in transaction
	 */
	protected void transactionError(Exception e) {
		if (e != null && e.getMessage() != null && !e.getMessage().equalsIgnoreCase("ModelUpToDateException")) {
		}
	}

	/**
	 * Transaction response.
	 */
	protected void transactionResponse(InputStream inputStream) throws Exception {
	}

	/**
	 * Connection start method
	 */


	private void startTransaction() {
		HttpURLConnection conn = null;
		try {
			// A system-wide property, so it turns off keep-alive for every HttpURLConnection in
			// the process.
			System.setProperty("http.keepAlive", "false");

			String destination = mUrl;

			int count = 0;
			// Up to 3 attempts: the first request plus two same-host redirects. A third redirect
			// leaves count at 3 and throws.
			for (; count < MAXIMUM_REDIRECTIONS; count++) {
				URL url = new URL(destination);
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(mReadTimeout);
				conn.setConnectTimeout(mConnectTimeout);
				conn.addRequestProperty("Connection", "close");
				
				// Redirects are followed by hand so that the host check below can run.
				conn.setInstanceFollowRedirects(false);
				if (mUserAgent != null && mUserAgent.length() > 0) {
					conn.setRequestProperty("User-Agent", mUserAgent);
				}
				if (!StaticConfig.DEBUG_DISABLE_COMPRESSION) {
					conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
				}
				// Only a request with a body streams it in chunks; a GET set to stream would try
				// to write one (the JVM's HttpURLConnection refuses that).
				if (mStream != null || mPostParams != null) {
					conn.setChunkedStreamingMode(CHUNKLENGTH);
				}
				conn.setDoInput(true);
				conn.setUseCaches(false);
				byte buffer[] = new byte[BUFFER_SIZE];
				// The body is written on every loop pass, but mStream was closed after the first
				// pass, so a redirected multipart upload reads from a closed stream.
				if ((mStream != null) && (mThread != null)) {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
					DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
					// Part layout: "--BOUNDARY", header lines, a blank line, the data, CRLF, then
					// "--BOUNDARY--" to close the body.
					ds.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF + mContentInfo + CRLF);
					while (true)
					{
						int length = mStream.read(buffer);
						if (length == -1)
							break;
						ds.write(buffer, 0, length);
					}
					ds.writeBytes(CRLF); // write CRLF(\r\n)
					ds.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);

					mStream.close();
					ds.flush();
					ds.close();
				} else if ((mPostParams != null) && (mThread != null)) {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");

					conn.setRequestProperty("Content-Type", mContentInfo);
					// The params are sent as UTF-8 bytes, and the length counts those bytes.
					byte[] body = mPostParams.getBytes("UTF-8");
					conn.setRequestProperty("Content-Length", "" + body.length);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.write(body);
					wr.flush();
					wr.close();
				} else if (mThread != null) {
					conn.connect();
				}
				if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					destination = conn.getHeaderField("Location");
					conn.disconnect();

					if (destination == null) {
						throw new ProtocolException("Malformed redirection");
					}

					// A relative Location is resolved against the url just requested.
					URL redirectedUrl = new URL(url, destination);
					destination = redirectedUrl.toString();
					// Only redirects within the same host are followed
					if (!url.getHost().equalsIgnoreCase(redirectedUrl.getHost())) {
						// With the debug flag the loop stops on a foreign-host redirect and the
						// 301/302 code then fails the OK check below.
						if (StaticConfig.DEBUG_DISABLE_THROW_ON_HTTP_REDIRECT) {
							break;
						}
						throw new ProtocolException("Redirect not supported");
					}
				} else {
					break;
				}

			}
			if (count >= MAXIMUM_REDIRECTIONS) {
				throw new ProtocolException("too many redirects");
			}
			// Any status other than 200, including other 2xx codes, goes to transactionError.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("bad http response: " + conn.getResponseMessage() + " " + conn.getResponseCode());
			}
			if (mThread != null) {
				InputStream is;

				// Check if is a gzip or deflate
				String encoding = conn.getContentEncoding();
				if (!StaticConfig.DEBUG_DISABLE_COMPRESSION && encoding != null && encoding.equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(conn.getInputStream());
				} else if (!StaticConfig.DEBUG_DISABLE_COMPRESSION && encoding != null && encoding.equalsIgnoreCase("deflate")) {
					is = new InflaterInputStream(conn.getInputStream(), new Inflater(true));
				} else {
					is = conn.getInputStream();
				}

				transactionResponse(is);
				is.close();

			}
			conn.disconnect();
			if (mThread != null) {
				// The response code was cached by the connection before disconnect, so reading it
				// here makes no new request.
				transactionCompleted(conn.getResponseCode());
			}
		} catch (Exception e) {
			transactionError(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Start a http post method connection using HttpClient.
	 */
	private void startPostTransaction() {
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(mUrl);

			// For http post with values
			if ((mPostValuePairs != null) && (mThread != null)) {
				httpPost.setEntity(new UrlEncodedFormEntity(mPostValuePairs, HTTP.UTF_8));
			} else if ((mPostParams != null) && (mThread != null)) { // For
				// http
				// post
				// with
				// params
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Each "name=value" pair is split at its first "=", so an empty value such as
				// "a=" gives an empty string.
				if (mPostParams.contains("&")) {
					String[] varPair = mPostParams.split("&");

					for (int i = 0; i < varPair.length; i++) {
						String var = varPair[i];
						if (var.contains("=")) {
							String[] params = var.split("=", 2);
							list.add(new BasicNameValuePair(params[0], params[1]));
						}
					}
				} else if (mPostParams.contains("=")) {
					String[] params = mPostParams.split("=", 2);
					list.add(new BasicNameValuePair(params[0], params[1]));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			} else if ((mFile != null) && (mThread != null)) { // For http post
				// with files.

			}

			// The request runs even after cancel; only the callbacks are skipped. A file set
			// through setPostData(File) is never sent.
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();

			if (mThread != null) {

				InputStream is = httpEntity.getContent();
				int responseCode = response.getStatusLine().getStatusCode();
				transactionResponse(is);
				is.close();

				transactionCompleted(responseCode);
			}

		} catch (Exception ex) {
			transactionError(ex);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Transaction for a local file; currently does nothing.
	 */
	public void localTrasaction(String fileName) {

	}

	/**
	 * Set Read timeout in miliseconds.
	 */
	public HttpTransaction setReadTimeout(int timeout) {
		this.mReadTimeout = timeout;
		return this;
	}

	/**
	 * Get Read timeout.
	 */
	public int getReadTimeout() {
		return this.mReadTimeout;
	}

	/**
	 * Set Connection timeout in miliseconds.
	 */
	public HttpTransaction setConnectTimeout(int timeout) {
		this.mConnectTimeout = timeout;
		return this;
	}

	/**
	 * Get Connection timeout.
	 */
	public int getConnectTimeout() {
		return this.mConnectTimeout;
	}
}
