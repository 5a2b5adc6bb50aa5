/*
 * Wraps android-async-http's response handler so that both success and failure reach one listener.
 * Each callback carries an int tag fixed at construction, which lets one listener tell several
 * requests apart.
 */
package com.dorderex.communicate.net;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 手表服务器请求的回调: 同 HttpUtil.AHandler, 但失败回调也带上请求的 tag
 */
public class WatchHttpUtil
{
    public static class AHandler extends AsyncHttpResponseHandler 
    {
		
		/**
		 * This is the tag given to the constructor, passed back unchanged in both callbacks.
		 */
		private int TAG = 0;
		private AsyncHttpListener asyncHttpListener = null;
		
		public static interface AsyncHttpListener
		{
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG);
			public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable, int TAG);
		}
		
		public AHandler(int TAG, AsyncHttpListener asyncHttpListener)
		{
			this.TAG = TAG;
			this.asyncHttpListener = asyncHttpListener;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response)
		{
			// The superclass runs first. The listener is optional: when it is null, both callbacks
			// only run the superclass.
			super.onSuccess(statusCode, headers, response);
			if (asyncHttpListener != null)
			{
				asyncHttpListener.onRequestSuccess(statusCode, headers, response, TAG);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable)
		{
			super.onFailure(statusCode, headers, errorResponse, throwable);
			if (asyncHttpListener != null)
			{
				asyncHttpListener.onRequestFailure(statusCode, headers, errorResponse, throwable, TAG);
			}
		}
    }
}
