/*
 * Wraps one shared asynchronous HTTP client behind static get and post helpers. The client is
 * created and configured once in the static initializer, with a ten-second timeout and a fixed
 * user agent. Each helper passes the address, optional RequestParams and a handler straight to
 * that client, and Java picks the overload from the handler's declared type. AHandler turns raw
 * byte responses into listener callbacks tagged with a caller-chosen integer, and the two JSON
 * helpers pull a named field out of a response's items object.
 */
package com.dorderex.communicate.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil
{
	public static final int GET = 1;
	public static final int POST = 2;

    /**
     * Shared by every helper here and by callers of getClient, so settings changed through
     * getClient apply to all later requests. It is declared before the static block, so it already
     * exists when that block configures it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    
    /**
     * Returns its argument unchanged, so addresses passed in must already be absolute, such as
     * those built by HttpApi.
     */
    private static  String getAbsoluteUrl(String relativeUrl) {
        return relativeUrl;
    }

    /**
     * Delegates with null params. Because responseHandler is declared as AsyncHttpResponseHandler,
     * this call resolves to the three-argument AsyncHttpResponseHandler overload and does not
     * recurse.
     */
    public static void get(String urlPath, AsyncHttpResponseHandler responseHandler) {
        get(urlPath, null, responseHandler);
    }
    
    public static void post(String urlPath, AsyncHttpResponseHandler responseHandler){
    	post(urlPath,null,responseHandler);
    }
    
    /**
     * Json相关的方法
     * @param urlPath 请求地址
     * @param res 返回Json处理类
     */
    public static void get(String urlPath, JsonHttpResponseHandler res){
    	client.get(urlPath, res);
    }
    
    public static void post(String urlPath, JsonHttpResponseHandler res){
    	client.post(urlPath, res);
    }
    
    public static void get(String urlPath,RequestParams params,JsonHttpResponseHandler res) {
        client.get(urlPath, params,res);
        
    }
    
    public static void post(String urlPath, RequestParams params,JsonHttpResponseHandler res) {
    	client.post(urlPath, params,res);
    	
    }

    /**
     * 文本类相关的方法
     * @param urlPath 请求地址
     * @param handler 返回处理类
     */
    public static void get(String urlPath, TextHttpResponseHandler handler){
    	client.get(urlPath, handler);
    }
    
    public static void post(String urlPath, TextHttpResponseHandler handler){
    	client.post(urlPath, handler);
    }
    
    
    public static void get(String urlPath, RequestParams params, TextHttpResponseHandler handler){
    	client.get(urlPath, params, handler);
    }
    
    public static void post(String urlPath,RequestParams params, TextHttpResponseHandler handler){
    	client.post(urlPath, params, handler);
    }
    
    
    
    /**
     * 文件流类相关的方法
     * @param urlPath 请求地址
     * @param bHandler 返回文件流处理类
     */
    public static void get(String urlPath, BinaryHttpResponseHandler bHandler){
    	client.get(urlPath, bHandler);
    }
    
    public static void post(String urlPath ,BinaryHttpResponseHandler bHandler){
    	client.post(urlPath, bHandler);
    }
    
    
    public static AsyncHttpClient getClient(){
    	return client;
    }

    public static void get(String urlPath, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(urlPath), params, responseHandler);
    }
    
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }
    
    /**
     * The timeout of 10000 is in milliseconds, so requests are limited to ten seconds.
     */
    static
    {
    	//设置请求超时时间
    	client.setTimeout(10000);
    	//设置UserAgent
    	client.setUserAgent("zswlUserAgentAndroid");
    }
    
    public AHandler aHandler = null;
    
    /**
     * Lets one listener serve several requests. The int given at construction is handed back on
     * success, so the listener can tell which request finished. The second constructor also stores
     * an object that is returned through the HX listener's success callback.
     */
    public static class AHandler extends AsyncHttpResponseHandler 
    {
		
		private int TAG = 0;
		private AsyncHttpListener asyncHttpListener = null;
		private HXAsyncHttpListener hxasyncHttpListener = null;
		private Object obj = null;
		
		public static interface AsyncHttpListener
		{
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] response,int tag);
			public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable);
		}
		
		public static interface HXAsyncHttpListener
		{
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] response,int tag, Object obj);
			public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable);
		}
		
		public AHandler(int TAG , AsyncHttpListener asyncHttpListener)
		{
			this.TAG = TAG;
			this.asyncHttpListener = asyncHttpListener;
		}

		public AHandler(int tAG, Object obj ,HXAsyncHttpListener hxasyncHttpListener) {
			TAG = tAG;
			this.hxasyncHttpListener = hxasyncHttpListener;
			this.obj = obj;
		}

		@Override
		public void onStart()
		{
			super.onStart();

		}


		@Override
		public void onFinish()
		{
			super.onFinish();

		}


		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response)
		{
			super.onSuccess(statusCode, headers, response);
			
			// Each constructor sets only one of the two listeners, so at most one of these
			// branches fires. On failure, the tag and obj are not passed on.
			if (asyncHttpListener != null)
			{
				asyncHttpListener.onRequestSuccess(statusCode, headers, response, TAG);
			}
			if (hxasyncHttpListener != null)
			{
				hxasyncHttpListener.onRequestSuccess(statusCode, headers, response, TAG,obj);
			}
		
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] errorResponse	, Throwable throwable)
		{
			super.onFailure(statusCode, headers, errorResponse, throwable);
			
			if (asyncHttpListener != null)
			{
				asyncHttpListener.onRequestFailure(statusCode, headers, errorResponse, throwable);
			}
			if (hxasyncHttpListener != null)
			{
				hxasyncHttpListener.onRequestFailure(statusCode, headers, errorResponse, throwable);
			}

		}

		@Override
		public void onRetry()
		{
			super.onRetry();
		}
    }
    /**
     * Expects a body such as {"items":{"list":[...]}}; with dataFieldStr "list" it returns that
     * array. A null response, an items value that is not an object, or a missing or non-array
     * field all yield null instead of an exception.
     */
    public static JSONArray getJsonArrayFromResponse(JSONObject response, String dataFieldStr)
    {
    	JSONArray data = null;
    	if (response != null)
    	{
    		try {
    			JSONObject body = response.getJSONObject("items");
    			if (body != null)
    			{
    				data = body.getJSONArray(dataFieldStr);
    			}
    		}
    		catch (Exception e) {
    			data = null;
    		}
    	}
    	return data;
    }
    /**
     * Does the same lookup as getJsonArrayFromResponse, except that the named field must be an
     * object. For {"items":{"user":{...}}} and "user" it returns the inner object; in every other
     * case it returns null.
     */
    public static JSONObject getJsonObjectFromResponse(JSONObject response, String dataFieldStr)
    {
    	JSONObject data = null;
    	if (response != null)
    	{
    		try {
    			JSONObject body = response.getJSONObject("items");
    			if (body != null)
    			{
    				data = body.getJSONObject(dataFieldStr);
    			}
    		}
    		catch (Exception e) {
    			data = null;
    		}
    	}
    	return data;
    }
}
