/*
 * Wraps the app's HTTP traffic over two client stacks: java.net HttpURLConnection, opened through
 * openConnetion, and the Apache DefaultHttpClient. When AppConfig reports proxy mode,
 * openConnetion sends the request to a fixed proxy host and moves the real host into an
 * X-Online-Host header, while the Apache paths set a default proxy route instead. The download,
 * GET and POST helpers pick a gzip or deflate decoder from the response's Content-Encoding and
 * read text bodies as UTF-8. Most reporters near the end build query strings from the AppConfig,
 * SettingItem and SjlyUserInfo singletons and pass them to TheadHttp or TheadPost, which run
 * getHttp or sendPost on a new thread once AppConfig says the network is connected.
 */
package cn.com.zennerio.utils;

import android.os.Build;

import cn.com.zennerio.cache.AppConfig;
import cn.com.zennerio.domian.SettingItem;
import cn.com.zennerio.domian.SjlyUserInfo;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * All members are static and the class keeps no fields, so calls share only the singletons they
 * read.
 */
public class HttpUtil {

	/**
	 * Streams the body of a GET into fileName in 1024-byte chunks. A non-200 status throws
	 * IOException before the file is opened, any failure is printed and rethrown unchanged, and
	 * the finally block closes the file, the stream and the connection.
	 */
	public static void saveToFile(String destFileUrl, String fileName)
			throws IOException {
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection httpUrl = null;
		byte[] buf = new byte[1024];
		int size = 0;
		try {
			// 建立链接
			httpUrl = openConnetion(destFileUrl);
			httpUrl.setRequestMethod("GET");
			httpUrl.setRequestProperty("Accept-Encoding", "gzip");
			// Requests to the market host get an app User-Agent built from the configured soft
			// version. Every other host gets a fixed mobile-browser string.
			if (destFileUrl.indexOf("market-host.example") != -1) {
				httpUrl.setRequestProperty("User-Agent", "Sjly("
						+ AppConfig.getInstance().getSoftVersion() + ")");
			} else {
				httpUrl.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Linux; Android 5.1.1; SAMSUNG SM-N9200 Build/LMY47X) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/3.4 Chrome/38.0.2125.102 Mobile Safari/537.36");
			}
			httpUrl.setRequestProperty("connection", "Keep-Alive");
			httpUrl.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpUrl.setConnectTimeout(10000);
			httpUrl.connect();
			String encoding = httpUrl.getContentEncoding();

			// The FileOutputStream is opened only after this check, so an error status creates no
			// file.
			if (httpUrl.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + httpUrl.getResponseCode());
			}
			if (httpUrl != null) {
				// Content-Encoding is matched by substring. A null or unmatched value falls
				// through to the raw stream.
				if (encoding != null && encoding.indexOf("gzip") != -1) {
					is = new java.util.zip.GZIPInputStream(
							httpUrl.getInputStream());
				} else if (encoding != null && encoding.indexOf("deflate") != -1) {
					is = new java.util.zip.InflaterInputStream(
							httpUrl.getInputStream());
				} else {
					is = httpUrl.getInputStream();
				}
			} else {
				return;
			}
			// FileOutputStream replaces any existing file of that name rather than appending.
			fos = new FileOutputStream(fileName);
			while (true) {
				// read returns -1 only at end of stream. Any other count, zero included, is
				// written and the loop goes on.
				size = is.read(buf);
				if (size != -1) {
					fos.write(buf, 0, size);
				} else {
					break;
				}
			}

		} catch (Exception e) {
			// The same exception is rethrown after printing, so callers still see the original
			// IOException.
			System.out.println("SaveToFile Error:" + e.getMessage());
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (httpUrl != null) {
				httpUrl.disconnect();
			}
		}
	}

	/**
	 * 用get的方法联接并读取全部内容
	 * 
	 * @param destUrl
	 *            路径
	 * @return 路径的文本内容
	 */
	public static String getHttp(String destUrl) {
		// Failure never yields null. On a non-200 status or any exception, the text gathered so
		// far (usually empty) is returned.
		StringBuffer sb = new StringBuffer();
		HttpURLConnection httpUrl = null;
		InputStream urlStream = null;
		BufferedReader reader = null;
		try {
			httpUrl = openConnetion(destUrl);
			httpUrl.setRequestMethod("GET");
			// An empty Accept-Encoding asks for no compression, but the decoder choice below still
			// follows whatever encoding the server reports.
			httpUrl.setRequestProperty("Accept-Encoding", "");
			if (destUrl.indexOf("market-host.example") != -1) {
				httpUrl.setRequestProperty("User-Agent", "Sjly("
						+ AppConfig.getInstance().getSoftVersion() + ")");
			} else {
				httpUrl.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Linux; Android 5.1.1; SAMSUNG SM-N9200 Build/LMY47X) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/3.4 Chrome/38.0.2125.102 Mobile Safari/537.36");
			}
			httpUrl.setRequestProperty("connection", "Keep-Alive");
			httpUrl.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpUrl.setConnectTimeout(10000);
			httpUrl.connect();
			String encoding = httpUrl.getContentEncoding();
			if (httpUrl.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return sb.toString();
			}
			if (httpUrl != null) {
				if (encoding != null && encoding.indexOf("gzip") != -1) {
					urlStream = new java.util.zip.GZIPInputStream(
							httpUrl.getInputStream());
				} else if (encoding != null && encoding.indexOf("deflate") != -1) {
					urlStream = new java.util.zip.InflaterInputStream(
							httpUrl.getInputStream());
				} else {
					urlStream = httpUrl.getInputStream();
				}
			} else {
				return sb.toString();
			}
			reader = new BufferedReader(new InputStreamReader(urlStream,
					"utf-8"));
			String sCurrentLine = "";
			// readLine strips line terminators and none are added back, so a body of "a\nb" comes
			// back as "ab".
			while ((sCurrentLine = reader.readLine()) != null) {
				sb.append(sCurrentLine);
			}
			// These closes cover the success path. The finally block repeats them inside try/catch
			// so that an exception path also releases the streams.
			if (urlStream != null) {
				urlStream.close();
			}
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			System.out.println("Error:" + e.getMessage());
		} finally {
			if (urlStream != null) {
				try {
					urlStream.close();
				} catch (Exception e) {
				}
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
			if (httpUrl != null) {
				httpUrl.disconnect();
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the live response body, which the caller must read and close; it may be null. In
	 * proxy mode the request is a POST with no entity through the fixed proxy, and its body is
	 * returned without decompression. Otherwise it is a GET that asks for gzip. A failed
	 * market-host request whose URL lacks jsessionid is retried once through getInputStreamAgain.
	 */
	public static InputStream getInputStream(String path) throws Exception {
		InputStream inStream = null;
		if (AppConfig.getInstance().isProxy()) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpclient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
			HttpPost httpPost = new HttpPost(path);
			httpPost.setHeader("Charset", "UTF-8");
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			HttpResponse response = httpclient.execute(httpPost);
			// In proxy mode only a 200 yields a stream. Any other status retries qualifying
			// market-host URLs and otherwise leaves null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inStream = response.getEntity().getContent();
			}else{
				if (path.startsWith("http://www.market-host.example") && path.indexOf("jsessionid") == -1) {					
					// indexOf("?") > 0 picks the separator: "…/list?id=1" becomes
					// "…/list?id=1&ran=<random>" and "…/list" becomes "…/list?ran=<random>". The
					// random value comes from RandomUtil.randomNumber(10).
					inStream = getInputStreamAgain(path.indexOf("?")>0?path+"&ran="+RandomUtil.randomNumber(10):path+"?ran="+RandomUtil.randomNumber(10));
				}
			}
		} else {
			// Each call builds a fresh DefaultHttpClient, so no connections or cookies carry over
			// between calls.
			HttpGet method = new HttpGet(path);
			DefaultHttpClient client = new DefaultHttpClient();
			method.setHeader("Accept-Encoding", "gzip");
			method.setHeader("Connection", "Keep-Alive");
			HttpResponse response = client.execute(method);
			int statusCode = response.getStatusLine().getStatusCode();
			// The retry needs all three tests at once. A non-200 from any other URL, or from one
			// containing jsessionid, goes to the else branch, and its body is returned decoded
			// just like a 200.
			if (statusCode != HttpStatus.SC_OK && path.startsWith("http://www.market-host.example") && path.indexOf("jsessionid") == -1) {
				inStream = getInputStreamAgain(path.indexOf("?")>0?path+"&ran="+RandomUtil.randomNumber(10):path+"?ran="+RandomUtil.randomNumber(10));
			}else{
				String encoding = null;
				// When several Content-Encoding headers arrive, the last one wins.
				// header.toString() gives the whole header line, and the substring tests below
				// search that text.
				for (Header header : response.getHeaders("Content-Encoding")) {
					encoding = header.toString();
				}
				if (encoding != null && encoding.indexOf("gzip") != -1) {
					inStream = new java.util.zip.GZIPInputStream(response.getEntity().getContent());
				} else if (encoding != null && encoding.indexOf("deflate") != -1) {
					inStream = new java.util.zip.InflaterInputStream(response.getEntity().getContent());
				} else {
					inStream = response.getEntity().getContent();
				}
			}
		}
		return inStream;
	}

	/**
	 * Performs one more attempt with the same transport choice as getInputStream, but never
	 * retries again. Any non-200 status returns null in both modes, and a proxy-mode 200 comes
	 * back undecoded.
	 */
	public static InputStream getInputStreamAgain(String path) throws Exception {
		// The logged path already includes the added ran parameter, so each retry URL appears in
		// the log as it was sent.
		MyLog.log("HttpUtil", "getInputStreamAgain(" + path + ")");
		InputStream inStream = null;
		if (AppConfig.getInstance().isProxy()) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpclient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
			HttpPost httpPost = new HttpPost(path);
			httpPost.setHeader("Charset", "UTF-8");
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			HttpResponse response = httpclient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				inStream = response.getEntity().getContent();
			}
		} else {
			HttpGet method = new HttpGet(path);
			DefaultHttpClient client = new DefaultHttpClient();
            method.setHeader("Accept-Encoding", "gzip");
            method.setHeader("Connection", "Keep-Alive");
            HttpResponse response = client.execute(method);			
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return null;
			}
			String encoding = null;
			for (Header header : response.getHeaders("Content-Encoding")) {
				encoding = header.toString();
			}
			if (encoding != null && encoding.indexOf("gzip") != -1) {
				inStream = new java.util.zip.GZIPInputStream(response.getEntity().getContent());
			} else if (encoding != null && encoding.indexOf("deflate") != -1) {
				inStream = new java.util.zip.InflaterInputStream(response.getEntity().getContent());
			} else {
				inStream = response.getEntity().getContent();
			}
		}
		return inStream;
	}
	
	/**
	 * 发送POST请求
	 * 
	 * @param url
	 *            请求地址
	 * @param param
	 *            请求参数
	 * @param timeOut
	 *            连接超时（秒），不大于0时不设置
	 * @return 响应内容
	 */
	public static String sendPost(String url, String param, int timeOut) {
		// Writes param as the raw request body, so it must already be a URL-encoded form string.
		// The reply is read as UTF-8 with line breaks dropped. Any exception is printed and
		// whatever was read is returned, an empty string at worst.
		PrintWriter out = null;
		InputStream is = null;
		BufferedReader in = null;
		String result = "";
		try {
			URLConnection conn = null;
			// 打开和URL之间的连接
			conn = openConnetion(url);
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("connection", "Keep-Alive");
			// The User-Agent rule matches saveToFile and getHttp: an app string with the soft
			// version for the market host, a fixed browser string elsewhere.
			if (url.indexOf("market-host.example") != -1) {
				conn.setRequestProperty("User-Agent", "Sjly("
						+ AppConfig.getInstance().getSoftVersion() + ")");
			} else {
				conn.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Linux; Android 5.1.1; SAMSUNG SM-N9200 Build/LMY47X) AppleWebKit/537.36 (KHTML, like Gecko) SamsungBrowser/3.4 Chrome/38.0.2125.102 Mobile Safari/537.36");
			}
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// timeOut is in seconds, so 15 becomes 15000 ms. Zero or a negative value leaves the
			// platform default, and only connecting is bounded, not reading.
			if (timeOut > 0) {
				conn.setConnectTimeout(timeOut * 1000);
			}
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			// setDoOutput must be set before getOutputStream below. Writing through the output
			// stream makes the HttpURLConnection send a POST.
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			String encoding = conn.getContentEncoding();
			// The getContentEncoding call just above is what completes the request and reads the
			// reply headers, so it has to come after the body is flushed.
			if (conn != null) {
				if (encoding != null && encoding.indexOf("gzip") != -1) {
					is = new java.util.zip.GZIPInputStream(
							conn.getInputStream());
				} else if (encoding != null
						&& encoding.indexOf("deflate") != -1) {
					is = new java.util.zip.InflaterInputStream(
							conn.getInputStream());
				} else {
					is = conn.getInputStream();
				}
			}
			in = new BufferedReader(new InputStreamReader(is, "utf-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// Lines are concatenated without separators, the same as in getHttp.
				result += line;
			}
			if (is != null) {
				is.close();
				is = null;
			}
		} catch (Exception e) {
			System.out.println("Connetion_SendPost_Exception:"
					+ e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 向指定 URL发送POST方法的请求
	 * 
	 * @param path
	 *            发送POST请求的URL
	 * @param params
	 *            请求参数
	 * @param charset
	 *            编码
	 * @return URL响应
	 * @throws Exception
	 */
	public static String postSend(String path, Map<String, String> params,
			String charset) throws Exception {
		// Unlike sendPost, this method encodes the map itself: each entry becomes one form pair,
		// and a null or empty map sends an empty form. charset sets how the pairs are encoded, yet
		// the reply is always decoded as UTF-8.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				param.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, charset);
		HttpPost post = new HttpPost(path);
		post.setHeader("Charset", "UTF-8");
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		post.setEntity(entity);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(post);
		// Only a 200 produces content. Other statuses return an empty string, and network failures
		// propagate to the caller as exceptions.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,
					"utf-8"));
			String content = "";
			String sCurrentLine = "";
			while ((sCurrentLine = reader.readLine()) != null) {
				content += sCurrentLine;
			}
			if (in != null) {
				in.close();
			}
			if (reader != null) {
				reader.close();
			}
			return content;
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	public static boolean CheckHttpFile(String destFileUrl)
			throws MalformedURLException, IOException {
		// Opens the URL with the connection's default GET method and reports whether it answers
		// 200. Connection failures are thrown rather than turned into false.
		boolean flag = false;
		HttpURLConnection httpUrl = null;
		httpUrl = openConnetion(destFileUrl);
		httpUrl.connect();
		if (httpUrl.getResponseCode() == HttpURLConnection.HTTP_OK) {
			flag = true;
		}
		httpUrl.disconnect();
		return flag;
	}

	/**
	 * Outside proxy mode this is a plain openConnection. Callers set the method, headers and
	 * timeouts afterwards, before connecting.
	 */
	public static HttpURLConnection openConnetion(String urlstring) throws IOException {
		HttpURLConnection httpUrl = null;
		if (AppConfig.getInstance().isProxy()) {
			int endIdx = urlstring.indexOf('/', 7);
			StringBuffer urlStringBuffer = new StringBuffer("http://10.0.0.172:80");
			urlStringBuffer.append(urlstring.substring(endIdx));
			URL url = new URL(urlStringBuffer.toString());
			httpUrl = (HttpURLConnection) url.openConnection();
			httpUrl.setRequestProperty("X-Online-Host", urlstring.substring(7, endIdx));
			httpUrl.setDoInput(true);
		} else {
			URL url = new URL(urlstring);
			httpUrl = (HttpURLConnection) url.openConnection();
		}
		return httpUrl;
	}
	
	public static String CutStringDoSomething(String source, String startString,
			String endString) {
		// Returns the trimmed text between the first startString and the next endString after it,
		// or an empty string when either marker is missing. For example, with source "<a> x </a>",
		// startIndex is 0 and the search for "</a>" starts at 3 and finds 6, so the result is "x".
		String result = "";
		if (source.indexOf(startString) != -1 && source.indexOf(endString) != -1) {
			int startIndex = source.indexOf(startString);
			// The search begins past the start marker, so identical markers also work: in "|x|"
			// with "|" for both, end is found at 2 and the result is "x".
			int end = source.indexOf(endString, startString.length() + startIndex);
			// 结束串只出现在开始串之前时返回空串
			if (end != -1) {
				result = source.substring(startString.length() + startIndex, end).trim();
			}
		}
		return result;
	}

	public static void TheadHttp(final String url) {
		// Each call starts a new unmanaged thread and discards the response text. getHttp already
		// catches and prints its own request errors.
		Thread t = new Thread() {
			public void run() {
				try {
					if (AppConfig.getInstance().getIsNetConnetion()) {
							getHttp(url);
					}
				} catch (Exception e) {
					System.out.println("ThreadHttp连接失败");
				}
			}
		};
		t.start();
	}

	public static void TheadPost(final String url, final String param) {
		// Same pattern as TheadHttp, but it uses sendPost with a 15-second connect timeout. param
		// must already be URL-encoded.
		Thread t = new Thread() {
			public void run() {
				try {
					if (AppConfig.getInstance().getIsNetConnetion()) {
						sendPost(url, param, 15);
					}
				} catch (Exception e) {
					System.out.println("TheadPost连接失败");
				}
			}
		};
		t.start();
	}

	public static void PostAppConfig() {
		// Unlike TheadHttp and TheadPost, this checks the network once on the caller's thread,
		// before any thread starts.
		if (AppConfig.getInstance().getIsNetConnetion()) {
			Thread t = new Thread() {
				@SuppressWarnings("deprecation")
				public void run() {
					AppConfig conf = AppConfig.getInstance();
					// downNoWlan is 0 when downloads are Wi-Fi only and 1 otherwise. It is sent as
					// downnovlan.
					int downNoWlan = 1;
					if (SettingItem.getInstance().isOnlyWifiDownload())
						downNoWlan = 0;
					String url = "http://www.market-host.example/app/saveAppConfig.jsp";
					String netType = "phone";
					if (SettingItem.getInstance().isWifi()) {
						netType = "Wifi";
					}
					String param = "";
					String yunUser = "";
					// A null cloud user name is sent as an empty yunuser value.
					if (SjlyUserInfo.getInstance().getYunUserName() != null) {
						yunUser = SjlyUserInfo.getInstance().getYunUserName();
					}
					String yunDown = "1";
					if (!AppConfig.getInstance().getYunDown()) {
						yunDown = "0";
					}
					// String values go through the one-argument URLEncoder.encode, which uses the
					// platform default charset. The SDK level, max download size and flag are
					// numbers appended as they are.
					param += "setupid="+URLEncoder.encode(conf.getSetupID());
					param += "&sdk="+Build.VERSION.SDK_INT;
					param += "&yundown=" + URLEncoder.encode(yunDown);
					param += "&yunuser=" + URLEncoder.encode(yunUser);
					param += "&marketversion="+ URLEncoder.encode(conf.getSoftVersion());
					param += "&phonesn="+ URLEncoder.encode(conf.getphoneSn());
					param += "&pname="+ URLEncoder.encode(Build.MODEL);
					param += "&width="+ URLEncoder.encode(Integer.toString(conf.getPhoneWidth()));
					param += "&height="+ URLEncoder.encode(Integer.toString(conf.getPhoneHeight()));
					param += "&net="+ URLEncoder.encode(netType);
					param += "&version=" + URLEncoder.encode(Build.VERSION.RELEASE);
					param += "&downmaxsize=" + AppConfig.getInstance().getMaxDownSize();
					param += "&downnovlan=" + downNoWlan;
					// Failures are dropped here; sendPost already catches and prints its own
					// exceptions.
					try {
						sendPost(url, param, 15);
					} catch (Exception e) {
					}
				}
			};
			t.start();
		}
	}

	// 更新网盘文件错误结果
	public static void sendYunErrorResult(String memberName, int yunID,
			String message) {
		// A yunID of zero or below sends nothing. Otherwise the report goes out as a background
		// GET whose reply is ignored.
		if (yunID > 0) {
			TheadHttp("http://www.market-host.example/app/yunErrorResult.jsp?yunID="
					+ yunID + "&user=" + URLEncoder.encode(memberName)
					+ "&message=" + URLEncoder.encode(message));
		}
	}

	// 更新网盘文件成功结果
	public static void sendYunSuccessResult(String memberName, int yunID) {
		// Uses the same positive-ID rule as sendYunErrorResult, but has no message field.
		if (yunID > 0) {
			TheadHttp("http://www.market-host.example/app/yunSuccessResult.jsp?yunID="
					+ yunID + "&user=" + URLEncoder.encode(memberName));
		}
	}

	// bsdiff错误结果
	public static void sendBisdiffErrorResult(final String siteMD5,
			final String apkMD5, final String message) {
		// Sends the two MD5 values with the device serial, setup ID, model and OS release as a
		// background GET. Nothing is returned, and errors are only printed by getHttp.
		TheadHttp("http://www.market-host.example/app/bsdiffErrorResult.jsp?siteMD5="
				+ URLEncoder.encode(siteMD5) + "&apkMD5="
				+ URLEncoder.encode(apkMD5) + "&sn="
				+ URLEncoder.encode(AppConfig.getInstance().getphoneSn())
				+ "&setupid="
				+ URLEncoder.encode(AppConfig.getInstance().getSetupID())
				+ "&phone=" + URLEncoder.encode(Build.MODEL) + "&rom="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.VERSION.RELEASE))
				+ "&message=" + URLEncoder.encode(message));
	}

	/**
	 * 发送客户端Log信息
	 * 
	 * @param className
	 *            类名
	 * @param message
	 *            信息
	 */
	public static void sendLogResult(final String className, final String message) {
		// Sends the report through TheadPost, so the fields travel in the request body rather than
		// in the URL.
		TheadPost("http://www.market-host.example/app/marketLogResult.jsp",
				"setupid="
						+ URLEncoder.encode(AppConfig.getInstance().getSetupID())
						+ "&phone="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.MODEL))
						+ "&rom="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.VERSION.RELEASE))
						+ "&class=" + URLEncoder.encode(className) 
						+ "&message="+ URLEncoder.encode(message));
	}
	
	/**
	 * 崩溃Log
	 * 
	 * @param message
	 *            信息
	 */
	public static void sendCrashLog(final String message) {
		// Uses the same setupid, phone and rom fields as sendLogResult, plus the serial and the
		// SjlyUserInfo nick and user. Delivery is a background POST.
		TheadPost("http://www.market-host.example/app/marketCrashLog.jsp","setupid="
		+ URLEncoder.encode(AppConfig.getInstance().getSetupID())
		+ "&phone="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.MODEL))
		+ "&rom="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.VERSION.RELEASE))
		+ "&sn="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getphoneSn()))
		+ "&nick="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getNickName()))
		+ "&user="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getName()))
		+ "&message="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(message)));
	}

	/**
	 * 成功下载结果
	 * 
	 * @param packageID
	 *            包名
	 * @param apkVersion
	 *            版本名
	 * @param apkVersionCode
	 *            版本号
	 * @param md5
	 *            md5
	 * @param path
	 *            下载路径
	 * @param realPath
	 *            本地路径
	 * @param result
	 *            结果
	 * @param message
	 *            信息
	 * @param speed
	 *            下载速度
	 * @param fileSize
	 *            文件大小
	 * @param err
	 *            错误信息
	 */
	public static void sendDownResult(String packageID, String apkVersion,
			String apkVersionCode, String md5, String path, String realPath,
			boolean result, String message, String speed, long fileSize,
			String err) {

		// netType is "Wifi" or "phone" as SettingItem reports.
		String netType = "phone";
		if (SettingItem.getInstance().isWifi()) {
			netType = "Wifi";
		}
		// Builds the same parameter list as sendDownError but sends it to the download-log
		// endpoint. fileSize is appended as a plain number, and result goes out as "true" or
		// "false".
		TheadHttp("http://www.market-host.example/app/marketDownLog.jsp?user="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getName()))
				+ "&packageID="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(packageID)) 
				+ "&apkVersion="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(apkVersion))
				+ "&apkVersionCode="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(apkVersionCode)) 
				+ "&md5="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(md5))
				+ "&sn=" + URLEncoder.encode(AppConfig.getInstance().getphoneSn()) 
			    + "&nettype=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(netType))
				+ "&speed=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(speed))
				+ "&filesize=" + fileSize + "&path="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(path)) + "&realPath="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(realPath)) + "&result="
				+ URLEncoder.encode(Boolean.toString(result))
				+ "&phone=" + URLEncoder.encode(Build.MODEL) + "&rom="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.VERSION.RELEASE)) + "&message="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(message)) + "&setupid="
				+ URLEncoder.encode(AppConfig.getInstance().getSetupID()) + "&version="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getSoftVersion())) + 
				"&err=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(err)));
	}

	/**
	 * 下载错误结果
	 * 
	 * @param packageID
	 *            包名
	 * @param apkVersion
	 *            版本名
	 * @param apkVersionCode
	 *            版本号
	 * @param md5
	 *            md5
	 * @param path
	 *            下载路径
	 * @param realPath
	 *            本地路径
	 * @param result
	 *            结果
	 * @param message
	 *            信息
	 * @param speed
	 *            下载速度
	 * @param fileSize
	 *            文件大小
	 * @param err
	 *            错误信息
	 */
	public static void sendDownError(String packageID, String apkVersion,
			String apkVersionCode, String md5, String path, String realPath,
			boolean result, String message, String speed, long fileSize, String err) {
		// Uses the same fields, in the same order, as sendDownResult, sent to the download-error
		// endpoint instead.
		String netType = "phone";
		if (SettingItem.getInstance().isWifi()) {
			netType = "Wifi";
		}
		TheadHttp("http://www.market-host.example/app/marketDownErr.jsp?user="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(SjlyUserInfo.getInstance().getName()))
				+ "&packageID="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(packageID)) 
				+ "&apkVersion="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(apkVersion))
				+ "&apkVersionCode="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(apkVersionCode)) 
				+ "&md5="+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(md5))
				+ "&sn=" + URLEncoder.encode(AppConfig.getInstance().getphoneSn()) 
				+ "&nettype=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(netType))
				+ "&speed=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(speed))
				+ "&filesize=" + fileSize + "&path="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(path)) + "&realPath="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(realPath)) + "&result="
				+ URLEncoder.encode(Boolean.toString(result))
				+ "&phone=" + URLEncoder.encode(Build.MODEL) + "&rom="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(Build.VERSION.RELEASE)) + "&message="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(message)) + "&setupid="
				+ URLEncoder.encode(AppConfig.getInstance().getSetupID()) + "&version="
				+ URLEncoder.encode(StringUtil.getEmptyStringIfNull(AppConfig.getInstance().getSoftVersion()))
				+ "&err=" + URLEncoder.encode(StringUtil.getEmptyStringIfNull(err)));
	}
}
