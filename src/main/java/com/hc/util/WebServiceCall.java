/*
 * Sends REST calls to a primary server and, on failure, to a backup. Each instance keeps both base
 * URLs and _index, which selects the server currently in use. GET, POST and httpGet try the
 * current server, call changeIpAddress on any error and retry until _serverCount attempts are
 * spent; they share one static client with a thread-safe connection manager. The OkHttp-based
 * methods and UploadFile use the current server once. changeIpAddress also rewrites static
 * settings in SysConfig and UpdataApk, so a failover here moves other parts of the app to the same
 * server.
 */
package com.hc.util;

import android.content.Context;
import android.util.Log;

import com.hc.config.SysConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebServiceCall {
	private String[] _urls = new String[2];
	/**
	 * 1 when the primary and backup URLs match, so the failover loops make a single attempt;
	 * otherwise 2.
	 */
	private int _serverCount = 0;
	private static DefaultHttpClient _httpClient = null;
	private Context _context = null;
	/**
	 * Starts at 0 (primary) and persists across calls, so after a failover later calls start from
	 * the backup.
	 */
	private int _index;


	public WebServiceCall(Context ctx) {
		this._context = ctx;
		_urls[0] = SysConfig.ECS_RESTFUL_PRIMARY_URL;
		_urls[1] = SysConfig.ECS_RESTFUL_BACK_UP_URL;

		if (_urls[0].equals(_urls[1])) {
			_serverCount = 1;
		} else {
			_serverCount = 2;
		}
	}

	// 加同步，只用一个DefaultHttpClient。
	private static synchronized DefaultHttpClient getThreadSafeClient() {
		// Created lazily under the class lock; the first client only supplies default params and
		// the scheme registry for the thread-safe manager.
		if (_httpClient == null) {
			DefaultHttpClient client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			_httpClient = new DefaultHttpClient(
					new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		}
		return _httpClient;
	}

	/**
	 * agument[0] is appended right after the method name with no separator, so it must carry its
	 * own leading '?' or '/'; further elements are ignored. Returns "" when every attempt fails.
	 */
	public String GET(String ServiceName, String methodName, String... agument) {

		String wsdlurl = null;
		HttpResponse httpResponse = null;

		// Example with two servers: the primary fails, changeIpAddress moves _index to 1 and the
		// second pass tries the backup; if that fails too, _index goes back to 0 and "" is
		// returned.
		for (int i = 0; i < _serverCount; ++i) {
			wsdlurl = _urls[_index] + "/" + ServiceName + "/" + methodName + agument[0];

			HttpGet httpGet = new HttpGet(wsdlurl);
			try {
				// The 3000 ms connect and read timeouts are set on the shared client's params, so
				// they apply to every user of that client.
				getThreadSafeClient().getParams().setParameter("http.connection.timeout", 3000);
				getThreadSafeClient().getParams().setParameter("http.socket.timeout", 3000);
				// Locks this instance, so calls on one WebServiceCall run one at a time; other
				// instances can still run in parallel on the shared client.
				synchronized (this) {
					httpResponse = getThreadSafeClient().execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() != 200) {
						// The body is consumed before throwing so the pooled connection is
						// released; the throw sends a non-200 status into the failover path.
						if (httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
						throw new Exception();
					}

					InputStream inputStream = httpResponse.getEntity().getContent();
					String respond = readContent(inputStream);
					if (inputStream != null) {
						inputStream.close();
					}
					return respond;
				}
			} catch (Exception e) {
				changeIpAddress();
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * 同步GET请求，失败时返回null
	 */
	public String GETSYNC(String ServiceName, String methodName, String agument) {
		// No failover: uses the current server only and returns null when OkHttpClientManager
		// throws.
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append(_urls[_index]).append("/")
				.append(ServiceName).append("/")
				.append(methodName).append(agument);
		String result = null;
		try {
			result = OkHttpClientManager.getSync(this._context , urlBuffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过OkHttpClientManager上传文件
	 */
	public void upLoadFile(String ServiceName, String methodName, HashMap<String, Object> args, OkHttpClientManager.UploadFileCallBack uploadFileCallBack){
		StringBuffer webService = new StringBuffer();
		webService.append(_urls[_index]).append("/")
				.append(ServiceName).append("/")
				.append(methodName);
		OkHttpClientManager.getHttpInstance(_context).upLoadFile(webService.toString(), args, uploadFileCallBack);
	}


	/**
	 * 同步post 用在阻塞式线程中
	 */
	public String POSTSYNC(String ServiceName, String methodName, OkHttpClientManager.Param... args){
		// Single attempt on the current server; logs elapsed milliseconds and returns null on any
		// exception.
		StringBuffer webService = new StringBuffer();
		webService.append(_urls[_index]).append("/")
				.append(ServiceName).append("/")
				.append(methodName);
		String result = null;
		try {
			long startTime = System.currentTimeMillis();
			result = OkHttpClientManager.postSync(this._context ,webService.toString(), String.class, args);
			Log.e("网络请求", methodName + "\tPOSTSYNC\t " + "耗时： "+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 返回是byte[]
	 */
	public byte[] POSTSYNC_BYTES(String ServiceName, String methodName, OkHttpClientManager.Param... args){
		// Same flow as POSTSYNC, but asks for the raw response bytes.
		StringBuffer webService = new StringBuffer();
		webService.append(_urls[_index]).append("/")
				.append(ServiceName).append("/")
				.append(methodName);
		byte[] result = null;
		try {
			long startTime = System.currentTimeMillis();
			result = OkHttpClientManager.postSync(this._context ,webService.toString(), byte[].class, args);
			Log.e("网络请求", methodName + "\tPOSTSYNC\t " + "耗时： "+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * args holds keys and values in alternating positions and must have even length; e.g.
	 * ("uid","5","day","3") posts uid=5&day=3 as UTF-8 form data. Returns "" for null args and
	 * null when every server fails.
	 */
	public String POST(String ServiceName, String methodName, String... args) {

		String webService = null;
		HttpResponse httpResponse = null;

		for (int i = 0; i < _serverCount; ++i) {
			webService = _urls[_index] + "/" + ServiceName + "/" + methodName;

			HttpPost httpPost = new HttpPost(webService);

			List<NameValuePair> nameValuePair = new ArrayList<>();

			if (args == null) {
				System.out.println();
				return "";
			}

			long startTime = System.currentTimeMillis();
			// args依次为键、值成对排列
			for (int argPos = 0; argPos < args.length; argPos += 2) {
				nameValuePair.add(new BasicNameValuePair(args[argPos], args[argPos + 1]));
			}

			try {
				getThreadSafeClient().getParams().setParameter("http.connection.timeout", 3000);
				getThreadSafeClient().getParams().setParameter("http.socket.timeout", 3000);

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
				synchronized (this) {
					httpResponse = getThreadSafeClient().execute(httpPost);

					int statusCode = httpResponse.getStatusLine().getStatusCode();
					Log.e("网络请求", methodName + "\tPOSTSYNC\t " + "耗时： "+ (System.currentTimeMillis() - startTime));

					if (statusCode != 200) {
						if (httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
						throw new Exception();
					}
					InputStream inputStream = httpResponse.getEntity().getContent();
					String content = readContent(inputStream);
					return content;
				}
			} catch (Exception e) {
				changeIpAddress();
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Lines are joined without separators and the result is trimmed, so a multi-line body loses
	 * its line breaks; both the reader and the stream are closed here.
	 */
	public String readContent(InputStream inputStream) {

		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		StringBuffer sb = null;
		String str = "";
		try {
			sb = new StringBuffer();
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Uses its own short-lived client rather than the shared one, with no failover; sends the file
	 * as part "uploadfile" and Uid as part "uid", and prints the reply only on a 200 status.
	 */
	public void UploadFile(String ServiceName, String methodName, String Uid, String filename, String filepath) {
		String webService = _urls[_index] + "/" + ServiceName + "/" + methodName;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(webService);

			FileBody bin = new FileBody(new File(filepath + "/" + filename));

			StringBody comment = new StringBody(Uid);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("uploadfile", bin);// uploadfile为请求后台的文件参数
			reqEntity.addPart("uid", comment);// uid为请求后台的普通参数;属性

			httppost.setEntity(reqEntity);

			HttpResponse response;
			response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				System.out.println("服务器正常响应.....");
				HttpEntity resEntity = response.getEntity();
				System.out.println(EntityUtils.toString(resEntity));// httpclient自带的工具类读取返回数据
				System.out.println(resEntity.getContent());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Shutting down releases this per-call client's connections.
				httpclient.getConnectionManager().shutdown();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * str is appended to the base URL after a '/'; uses the same failover and timeouts as GET.
	 */
	public String httpGet(String str) {

		String response = null;
		HttpResponse httpResponse = null;

		for (int i = 0; i < _serverCount; ++i) {
			String requestUrl = _urls[_index] + "/" + str;

			HttpGet httpGet = new HttpGet(requestUrl);
			try {
				getThreadSafeClient().getParams().setParameter("http.connection.timeout", 3000);
				getThreadSafeClient().getParams().setParameter("http.socket.timeout", 3000);
				synchronized (this) {
					// Uses _httpClient directly; it is non-null because getThreadSafeClient ran on
					// the lines above.
					httpResponse = _httpClient.execute(httpGet);

					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode != 200) {
						if (httpResponse.getEntity() != null) {
							httpResponse.getEntity().consumeContent();
						}
						throw new Exception();
					}
					InputStream inputStream = httpResponse.getEntity().getContent();
					response = readContent(inputStream);
				}
				return response;
			} catch (Exception e) {
				changeIpAddress();
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Toggles between primary (0) and backup (1) and moves the socket server IP and the APK
	 * download URL the same way, so they follow the REST server chosen by the last failover.
	 */
	public void changeIpAddress() {
		if (_index == 0) {
			_index = 1;
			SysConfig.CARDIO_SERVER_IP = SysConfig.CONNECT_SERVER_BACK_UP_IP;
			UpdataApk.IP_ADRESS = SysConfig.ECS_DOWNLOAD_APK_BACK_UP_URL;
		} else {
			_index = 0;
			SysConfig.CARDIO_SERVER_IP = SysConfig.CONNECT_SERVER_PRIMARY_IP;
			UpdataApk.IP_ADRESS = SysConfig.ECS_DOWNLOAD_APK_PRIMARY_URL;
		}
	}
}
