/*
 * Sends HTTP requests in two ways: asynchronous posts through AsyncHttpClient that report to a
 * caller-supplied response handler, and blocking Apache HttpClient calls that return the body
 * text. Each call creates its own client, so no state is shared between requests. The blocking
 * methods return the body decoded as UTF-8 only for status 200 and null for any other status, and
 * they block the calling thread until the response arrives.
 */
package com.evlevio.myctu.mobilebase.sdk.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.evlevio.myctu.mobilebase.sdk.uitls.MBLogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * http操作辅助类
 */
public class MBHttpHelper
{

	private final static String TAG = "HttpHelper";
	private final static String ENCODING = "utf-8";
	/**
	 * Thirty seconds in milliseconds, applied only by the asynchronous JSON post.
	 */
	private final static int TIMEOUT = 30 * 1000;

	/**
	 * 异步提交bitmap数据
	 */
	public static AsyncHttpClient postHeadBitmap1(Context context,
			String uploadurl, Bitmap bm, AsyncHttpResponseHandler handler)
	{
		String boundary = "******";
		AsyncHttpClient client = new AsyncHttpClient();
		// The Content-Type is set both as a client header and as the post's content type, and both
		// carry the same boundary.
		client.addHeader("Content-Type",
				"multipart/form-data;boundary=" + boundary);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The JPEG is built at quality 90 and held in memory as a whole byte array before sending,
		// framed as the one file part (myfile) of a multipart form.
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"myfile\"; filename=\"head.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes();
		// The closing delimiter has "--" after the boundary, which marks the last part of the
		// body.
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes();
		bos.write(head, 0, head.length);
		// compress writes the JPEG straight into bos between head and tail, so this write order is
		// what builds the body.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		bos.write(tail, 0, tail.length);
		ByteArrayEntity bae = new ByteArrayEntity(bos.toByteArray());
		client.post(context, uploadurl, bae, "multipart/form-data;boundary=" + boundary, handler);
		// The request runs asynchronously, and the returned client lets the caller keep a
		// reference to it.
		return client;
	}
	
	/**
	 * 异步提交文本数据
	 */
	public static AsyncHttpClient postString(Context context,String url,String json,AsyncHttpResponseHandler handler) throws UnsupportedEncodingException{
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/json");
		// Building a StringEntity with the named encoding is where UnsupportedEncodingException
		// can come from.
		HttpEntity entity = new StringEntity(json, ENCODING);
		client.setTimeout(TIMEOUT);
		client.post(context, url,entity, "application/json", handler);
		return client;
	}
	
	 /** 
     * 上传json字符串对象 
     */  
    public static String postString(String url,String rawParams) throws ClientProtocolException, IOException   
    {  
    	Log.d("postString", "url:"+url);
    	String webContent = null;
    	HttpPost httpRequest = new HttpPost(url);
        try { 
        	StringEntity se = new StringEntity(rawParams, ENCODING);
        	se.setContentType("application/json");
        	se.setContentEncoding(ENCODING);
            httpRequest.setEntity(se);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        HttpClient httpClient =new DefaultHttpClient();  
        HttpResponse httpResponse =httpClient.execute(httpRequest);  
        // Only exactly 200 yields content, so other 2xx codes such as 201 or 204 also return null.
        if (httpResponse.getStatusLine().getStatusCode() == 200) {  
            webContent = EntityUtils.toString(httpResponse.getEntity(), ENCODING);  
        }  
        else  
        {  
            Log.d("postString", "UploadInfoByPostApache post info is error");  
        }  
        Log.d("postString", httpResponse.getStatusLine().getStatusCode() + "content:" + webContent);  
        // Shutting down the connection manager releases this per-call client, which is not reused.
        httpClient.getConnectionManager().shutdown();
        return webContent;  
    }
    
    /** 
     * get请求 
     */  
    public static String getString(String url) throws ClientProtocolException, IOException   
    {  
        String webContent = null;  
  
        HttpGet httpRequest = new HttpGet(url);  
  
        HttpClient httpClient =new DefaultHttpClient();  
        // ClientProtocolException or IOException from execute goes straight to the caller, and
        // there is no retry.
        HttpResponse httpResponse =httpClient.execute(httpRequest);  
        if (httpResponse.getStatusLine().getStatusCode() == 200)  
        {  
            webContent = EntityUtils.toString(httpResponse.getEntity(), ENCODING);  
              
        }  
        else  
        {  
        	MBLogUtil.d("上传字符串", "getString get info is error");  
        }  
        Log.d("上传字符串", httpResponse.getStatusLine().getStatusCode() + "content:" + webContent);  
        httpClient.getConnectionManager().shutdown();
        return webContent;  
    }  
}
