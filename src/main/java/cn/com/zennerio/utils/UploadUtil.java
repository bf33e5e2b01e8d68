package cn.com.zennerio.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart POST uploads (form fields plus files) and the chunked upload of a large file. Each
 * answer is parsed by UploadResult. Calls block: run them off the main thread.
 */
public class UploadUtil {
	/** Bytes sent per request by cutFileUpload. */
	private static final int CHUNK_SIZE = 512 * 1024;
	/**
	 * One shared client, so all uploads share its connection pool.
	 */
	private static UploadUtil instance;
	private OkHttpClient client;

	private UploadUtil() {
		// A single body write may take up to 120 s before the call fails.
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(120, TimeUnit.SECONDS)
				.build();
	}

	public static synchronized UploadUtil getInstance() {
		if (instance == null) {
			instance = new UploadUtil();
		}
		return instance;
	}

	/**
	 * Posts the fields and one file; null when the request fails.
	 */
	public UploadResult post(String url, HashMap<String, String> params, UploadInfo info) {
		ArrayList<UploadInfo> files = new ArrayList<UploadInfo>();
		files.add(info);
		return post(url, params, files);
	}

	/**
	 * Posts the fields and the files as multipart/form-data; null when the request fails.
	 */
	public UploadResult post(String url, HashMap<String, String> params, ArrayList<UploadInfo> files) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		addParams(builder, params);
		for (UploadInfo info : files) {
			File file = info.getFile();
			// A null file or field name throws here, before the try, so it reaches the caller
			// instead of giving null. The file is read when the request is sent, so it must still
			// exist then.
			builder.addFormDataPart(info.getFileTextName(), file.getName(),
					RequestBody.create(MediaType.parse(contentType(info)), file));
		}
		// Network errors and bad URLs give null, which callers must check.
		try {
			return send(url, builder.build());
		} catch (Exception e) {
			MyLog.log("UploadUtil.post err=" + e.getMessage());
			return null;
		}
	}

	/**
	 * Uploads the file at path from byte start to its end in chunks of CHUNK_SIZE. Each request
	 * carries the fields, "start" (offset of the chunk), "length" (its bytes), "total" (the file
	 * size) and the chunk as file field "apkfile" named after the file. True when every chunk was
	 * accepted.
	 */
	public boolean cutFileUpload(long start, String url, HashMap<String, String> params, String path) {
		File file = new File(path);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long total = raf.length();
			long offset = start;
			// One buffer is reused for every chunk and only its first length bytes are sent. send
			// finishes before the next read overwrites it.
			byte[] buf = new byte[CHUNK_SIZE];
			// A start at or past the end sends nothing and returns true.
			while (offset < total) {
				// Only the last chunk is shorter. A 1,300,000-byte file sent from 0 goes as
				// 524288, 524288 and 251424 bytes.
				int length = (int) Math.min(CHUNK_SIZE, total - offset);
				raf.seek(offset);
				raf.readFully(buf, 0, length);
				MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				addParams(builder, params);
				builder.addFormDataPart("start", String.valueOf(offset));
				builder.addFormDataPart("length", String.valueOf(length));
				builder.addFormDataPart("total", String.valueOf(total));
				builder.addFormDataPart("apkfile", file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), buf, 0, length));
				UploadResult result = send(url, builder.build());
				// The first rejected chunk stops the upload; later chunks are not sent.
				if (!result.isResult()) {
					return false;
				}
				offset += length;
			}
			return true;
		} catch (Exception e) {
			MyLog.log("UploadUtil.cutFileUpload err=" + e.getMessage());
			return false;
		} finally {
			if (raf != null) {
				try {
					// A failure while closing is ignored and does not change the result.
					raf.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void addParams(MultipartBody.Builder builder, HashMap<String, String> params) {
		if (params == null) {
			return;
		}
		// Each field becomes one text part, in HashMap iteration order, which is unspecified.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addFormDataPart(entry.getKey(), entry.getValue());
		}
	}

	private String contentType(UploadInfo info) {
		if (info.isImage()) {
			// Guessed from the extension, e.g. photo.jpg gives image/jpeg. Unknown extensions fall
			// back to image/png.
			String type = URLConnection.guessContentTypeFromName(info.getFile().getName());
			return type != null ? type : "image/png";
		}
		return "application/octet-stream";
	}

	private UploadResult send(String url, RequestBody body) throws Exception {
		Request request = new Request.Builder().url(url).post(body).build();
		// A non-2xx status is not an error here; its body is parsed like any other answer.
		Response response = client.newCall(request).execute();
		try {
			UploadResult result = new UploadResult();
			result.parseResult(response.body().string());
			return result;
		} finally {
			// Closing in finally releases the connection even when reading the body throws.
			response.close();
		}
	}
}
