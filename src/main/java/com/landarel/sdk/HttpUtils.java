/*
 * Fetches text, files, images and JSON over plain HttpURLConnection and posts form data, giving
 * the rest of the SDK one place for network access. Most callers go through getInputStreamFromUrl,
 * which relaxes the thread policy, opens a GET with a 5 s read timeout and records the content
 * length in the shared static FILESIZE. readInputStream turns that stream into GBK text for the
 * two JSON parsers, and getBitmapFromHttp decodes it as an image. Failures are mostly printed and
 * turned into empty strings, -1 codes or nulls rather than thrown.
 */
package com.landarel.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Overwritten by every getInputStreamFromUrl call, so it holds the length of the most recent
	 * request only; it is -1 when the server sends no length.
	 */
	public static int FILESIZE;
	/**
	 * Joins all lines with no separator, so a body "a\nb" comes back as "ab"; any failure yields
	 * whatever was read so far, or an empty string.
	 */
	protected static String downloadTXT(String urlStr) {
		BufferedReader lineReader = null;
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			lineReader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			while ((line = lineReader.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {
				if (lineReader != null) {
					lineReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return sb.toString();
	}

	/**
	 * Returns 1 when path+filename already exists (no download), 0 when the stream was written,
	 * and -1 when writing gave null or anything threw.
	 */
	protected static int downloadFile(String urlStr, String path,
			String filename) {
		int result = -1;
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			if (fileUtils.isFileExists(path + filename)) {
				result = 1;
			} else {
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInputStream(path,
						filename, inputStream);
				if (resultFile != null) {
					result = 0;
				} else {
					result = -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null instead of throwing when the status is not 200, so callers must check the
	 * stream before reading it.
	 */
	@SuppressLint("NewApi") protected static InputStream getInputStreamFromUrl(String urlStr) throws Exception {
		InputStream inputStream=null;
		// Permitting everything lets the network call run on whatever thread calls this, including
		// the main thread, without a StrictMode rejection.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5000);
		conn.setRequestMethod("GET");
		// Read before the status check, so FILESIZE is updated even for failed requests.
		FILESIZE = conn.getContentLength();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			Log.i(TAG, "连网成功----success");
			System.out.println("文件大小为："+FILESIZE);
			inputStream = conn.getInputStream();
		} else {
			System.out.println("....连网失败...");
		}

		return inputStream;
	}

	/**
	 * Copies the whole body in 1024-byte chunks and always decodes it as GBK, whatever charset the
	 * server declares.
	 */
	protected static String readInputStream(String urlStr) throws Exception {
		byte[] buf = new byte[1024];
		int len = 0;
		InputStream is = getInputStreamFromUrl(urlStr);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			is.close();
		}
		return new String(out.toByteArray(), "GBK");
	}

	/**
	 * Encodes text with the platform default charset and decodes those bytes as charset; a null
	 * text gives null.
	 */
	protected static String MyCharset(String text, String charset)
			throws UnsupportedEncodingException {
		String resultString = null;
		if (text != null) {
			byte[] data = text.getBytes();
			resultString = new String(data, charset);
		}
		return resultString;
	}

	/**
	 * Expects a top-level "info" array whose items all carry string keys name, packageName, pic,
	 * type, url and channel; one missing key makes getString throw and the whole call fails.
	 */
	protected static List<JsonInfo> parseJSON_Ads(String urlStr) throws Exception {
		List<JsonInfo> list = null;		
		JSONObject jsonObj = new JSONObject(readInputStream(urlStr));
		if (jsonObj != null) {
			list = new ArrayList<JsonInfo>();
			JSONArray jsonArr = (JSONArray) jsonObj.get("info");

			int jsonlen = jsonArr.length();
			for (int i = 0; i < jsonlen; i++) {
				JSONObject obj = (JSONObject) jsonArr.get(i);
				JsonInfo info = new JsonInfo();
				info.setName(obj.getString("name"));
				info.setPackageName(obj.getString("packageName"));
				info.setPic(obj.getString("pic"));
				info.setType(obj.getString("type"));
				info.setUrl(obj.getString("url"));
				info.setChannel(obj.getString("channel"));
				list.add(info);
			}

		}
		return list;
	}

	
/**
 * Same shape as parseJSON_Ads but without "pic", so push entries never get a picture set.
 */
protected static List<JsonInfo> parseJSON_Push(String urlStr) throws Exception {
	List<JsonInfo> list = null;
	JSONObject jsonObj = new JSONObject(readInputStream(urlStr));
	if (jsonObj != null) {
		list = new ArrayList<JsonInfo>();
		JSONArray jsonArr = (JSONArray) jsonObj.get("info"); 

		int jsonlen = jsonArr.length();
		for (int i = 0; i < jsonlen; i++) {
			JSONObject obj = (JSONObject) jsonArr.get(i);
			JsonInfo info = new JsonInfo();
			info.setName(obj.getString("name"));
			info.setPackageName(obj.getString("packageName"));
			info.setType(obj.getString("type"));
			info.setUrl(obj.getString("url"));
			info.setChannel(obj.getString("channel"));
			list.add(info);
		}

	}
	return list;
}
	/**
	 * BitmapFactory returns null when the bytes are not a decodable image, and the stream is
	 * closed either way.
	 */
	protected static Bitmap getBitmapFromHttp(String path) throws Exception {
		InputStream is = getInputStreamFromUrl(path);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if (is != null)
			is.close();
		return bitmap;
	}
/**
 * Sends map as a form body such as "a=1&b=x%20y"; only values are URL-encoded, and a null value is
 * sent as the text "null". A null or empty map sends an empty body.
 */
protected static String postUpload(String path,Map<String, String>map) throws Exception{
	StringBuffer sb=new StringBuffer();
	if(null != map && !map.isEmpty())
	{
		for(Map.Entry<String, String>entity:map.entrySet())
		{
			sb.append(entity.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entity.getValue()), "UTF-8")).append('&');
		}
		// Drops the trailing '&' left by the loop.
		sb.deleteCharAt(sb.length()-1);
	}
	URL url=new URL(path);
	HttpURLConnection conn=(HttpURLConnection) url.openConnection();
	conn.setRequestMethod("POST");
	conn.setReadTimeout(5000);
	conn.setDoOutput(true);
	byte[] entryData=sb.toString().getBytes();
	conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	conn.setRequestProperty("Content-Length", String.valueOf(entryData.length));
	OutputStream out=conn.getOutputStream();
	out.write(entryData);
	out.flush();
	out.close();
	String backData=null;
	String line=null;
	 // Returns only the last response line, or null when the status is not 200 or the body is
	 // empty.
	 if(conn.getResponseCode()== HttpURLConnection.HTTP_OK)
	    {Log.i(TAG, "数据上传成功----succsess");
		   BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
		   
		   while((line=br.readLine())!=null)
		   { 
			   backData=line;
			   System.out.println("上传结果--"+backData);
		   }
		   br.close();
	    }
	conn.disconnect();
	return backData;
}
/**
 * Builds path?k=v&k2=v2 with keys and values appended as given; with an empty map the '?' itself
 * is the character removed, leaving the bare path.
 */
protected int getRequest(String path,Map<String, String>parse)throws Exception{
	StringBuffer sb=new StringBuffer(path);
	sb.append('?');
for(Map.Entry<String, String>entry:parse.entrySet())
	sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
sb.deleteCharAt(sb.length()-1);
URL url=new URL(sb.toString());
HttpURLConnection conn=(HttpURLConnection) url.openConnection();
conn.setRequestMethod("GET");
conn.setReadTimeout(5000);
String backData="";
String lastLine=null;
if(conn.getResponseCode()== HttpURLConnection.HTTP_OK)
{Log.i(TAG, "数据请求成功----succsess");
BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));

while((backData=br.readLine())!=null)
{  
   lastLine=backData;
   System.out.println("上传结果--"+backData);
}
br.close();
// The last response line must be an integer; an empty body or non-numeric text makes parseInt
// throw NumberFormatException to the caller.
return Integer.parseInt(lastLine);
}else{return -1;}
}

}
