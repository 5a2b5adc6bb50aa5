/*
 * Shows a web map for the device's location and looks up the watch bound to the logged-in account.
 * initView sets up a Baidu LocationClient that reports a fix every second, and onResume and
 * onPause start and stop it. While isFirstLoc is true, a fix builds a query URL from loginId and
 * the coordinates and loads it into the WebView. Later fixes only store the coordinates in
 * preference. initData posts loginId to the server, and MyAsyncHttpListener stores the returned
 * watch details.
 */
package com.dorderex.communicate.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.adapter.PenBaseadapter;
import com.dorderex.communicate.adapter.WatchFunctionAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.Peninfo;
import com.dorderex.communicate.domain.WatchInfo;
import com.dorderex.communicate.domain.WatchFunctionInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 *@ClassDescription:定位我的孩子
 */
@SuppressLint("SetJavaScriptEnabled")
public class FindChildFragment extends BaseFragment{
	
	private LocationClient client;
	public WebView webview;
	public WebSettings setting; 
	HashMap< String,  String> map;
	public  PenBaseadapter adapter;
	public List<Peninfo> list;
	public ImageView iv_img;
	Button bt_send;
	ImageView iv_one;
	ImageView iv_two;
	ImageView iv_dismiss;
	TextView tv_one;
	TextView tv_two;
	ListView lists;
	final String[] Items={"扫描条码","手动输入"};
	String loginId;//登录id
	String ADD_WEINANCTENT_URL;
	/**
	 * Longitude of the latest fix, or 0.0 after a null fix. map_y holds the latitude.
	 */
	double map_x;
	double map_y;
	View view;
	/**
	 * Request tag passed to HttpUtil.AHandler and matched in onRequestSuccess to pick the parsing
	 * branch.
	 */
	private final static int MY_WATCH_DATA_TAG = 0x002;
	protected final static int POWEROFF_COMMIT_TAG = 0x001;
	public WatchFunctionAdapter watchadapter;
	ListView watch_lists;
	private String INDEXWEBGPS;//定位页面地址
	List<WatchFunctionInfo> lists_menu;
	/**
	 * True until a page load starts. While it is true, each fix rebuilds and loads the page URL.
	 */
	public boolean isFirstLoc = true;
	private WatchInfo info;
	private ImageView left_menu;
	@Override
	public View initView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_findchild, null);
		FrameLayout container_FL = (FrameLayout) view.findViewById(R.id.container);
		String phone=preference.getUserName();
		client = new LocationClient(mContext);
		left_menu=(ImageView) view.findViewById(R.id.left_menu);
		webview=(WebView) view.findViewById(R.id.webview);
		// loginId is the user name from index 8 on, for example the last 3 characters of an
		// 11-character value. A value shorter than 8 characters throws
		// StringIndexOutOfBoundsException.
		loginId=phone.substring(8);
		System.out.println(loginId+"==========="+"我的"+"=======");
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll"); // 设置定位结果类型
		option.setScanSpan(1000); // 设置发起定位请求的间隔时长为1000ms
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头的方向
		// 将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
		client.setLocOption(option);
		// Called on each fix, every 1000 ms while the client runs.
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
	           // A null fix resets the coordinates to 0.0 but saves and loads nothing.
	           if (location == null) {
	        	   map_x=0.0;
	        	   map_y= 0.0;
		        }else {
		        	  map_x=location.getLongitude();
			          map_y=location.getLatitude();
			       if(isFirstLoc){
			            INDEXWEBGPS="";
						// A LinkedHashMap keeps insertion order, so the concatenation yields
						// loginId, locx and locy in order, each key ending in "=" and each value
						// but the last in "&". Example:
						// equInfo.loginId=678&equInfo.locx=116.4&equInfo.locy=39.9.
						map = new LinkedHashMap<String, String>();
						map.put("equInfo.loginId=",loginId+"&");
						map.put("equInfo.locx=",map_x+"&");
						map.put("equInfo.locy=",map_y+"");
						Iterator<Map.Entry<String, String>>  iter = map.entrySet().iterator(); 
					        while (iter.hasNext()) {
					          Map.Entry<String, String> entry = iter.next();
					          String key =  entry.getKey();
					          String val =  entry.getValue();
					          preference.saveMap_x(map_x+"");
					          preference.saveMap_y(map_y+"");
					          INDEXWEBGPS=INDEXWEBGPS+key+val;
				        }
					 	INDEXWEBGPS=HttpApi.indexurl()+INDEXWEBGPS;
						// Without a network this returns with isFirstLoc still true, so the next
						// fix a second later retries and shows the toast again.
						if (!CommonUtils.isNetWorkConnected(getActivity())) {
			                Toast.makeText(getActivity(), R.string.network_isnot_available,
			                Toast.LENGTH_SHORT).show();
			                return;
			            } else {
			             Loadurl(view);
			             isFirstLoc = false;
			            }
			       }else{
			    	   preference.saveMap_x(map_x+"");
			           preference.saveMap_y(map_y+"");  
			       }
		        }
			}
		});
		left_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the left drawer through static fields of MainActivity, so that activity
				// must have set them first.
				if(MainActivity.drawer_layout.isDrawerOpen(MainActivity.fl_left_menu)){
					MainActivity.drawer_layout.closeDrawer(MainActivity.fl_left_menu);
				}else{
					MainActivity.drawer_layout.openDrawer(MainActivity.fl_left_menu);
				}
			}
		});
   		return view;
	}
	public void renovate(){
		// Makes the next fix rebuild INDEXWEBGPS with fresh coordinates and reload the page.
		isFirstLoc = true;
	}
	 /**
	  * Calls a function of the loaded page; before the first fix the page is still empty.
	  */
	 public void gpschild(){
		    // 定位子女
			webview.loadUrl("javascript:centerChildren()");
		}
		/**
		 * Calls a function of the loaded page; before the first fix the page is still empty.
		 */
		public void gpsme(){
		    // 定位我
			webview.loadUrl("javascript:centerParent()");
		}
	private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every clicked link in this same WebView, and returning true keeps the
            // navigation inside it.
            view.loadUrl(url); 
             return true;
        }
    }

    /**
     * Loads the map page and sets the WebView up for the centerChildren and centerParent calls.
     */
    private void Loadurl(View view) {
    	// Looks the WebView up again from the given view, which is the fragment's root passed in
    	// from the location listener.
    	webview=(WebView) view.findViewById(R.id.webview);
		webview.loadUrl(INDEXWEBGPS);
		webview.setWebViewClient(new HelloWebViewClient());
		setting=webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setDomStorageEnabled(true);
		setting.setLoadWithOverviewMode(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
    }
	@Override
	public void onResume() {
		super.onResume();
		// Location fixes arrive only while the fragment is resumed. onPause stops the client
		// before calling super.
		client.start();
	}
	@Override
	public void onPause() {
		client.stop();
		super.onPause();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		//通过用户信息到服务器解析当前手机绑定的手表号
		if(!CommonUtils.isNetWorkConnected(getActivity())){
			Toast.makeText(getActivity(), R.string.network_isnot_available,Toast.LENGTH_SHORT).show();
		}else{
			// loginId is set only in initView, so that must have run first, or this parameter
			// holds null.
			RequestParams params = new RequestParams();
			params.put("bindInfo.loginId", loginId);
			System.out.println("@@"+params);
			// The response comes back to MyAsyncHttpListener tagged with MY_WATCH_DATA_TAG.
			HttpUtil.post(HttpApi.findBindSn(), params, new HttpUtil.AHandler(MY_WATCH_DATA_TAG, new MyAsyncHttpListener()));
		}
	}

	
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,byte[] response,int TAG) {
			switch (TAG) {
			case MY_WATCH_DATA_TAG:
				try {
					// 我的手表
					String resoultData = StringTool.getString(response);
					System.out.println("@@"+resoultData);
					WatchInfo.WatchInfoMsg msg = GsonParser.getJsonToBean(resoultData, WatchInfo.WatchInfoMsg.class);
					// On success the serial number, nickname and watch phone number are stored in
					// that order. A null field throws on toString, the catch below swallows it,
					// and any earlier saves stay.
					if (msg.successFlag) {
						WatchInfo info=msg.data;
						preference.saveEquipment(info.equipmentSn.toString());
						preference.savaWatchchildname(info.nickName.toString());
						preference.savaWatchNum(info.watchPhoneNo.toString());
					}else{
						// With no binding, the stored serial is cleared to an empty string and the
						// user is asked to bind a watch.
						preference.saveEquipment("");
						ToastUtil.showShort(mContext, "您的手机还位绑定手表，请绑定");
					}
					
				} catch (Exception e) {
					// Any parsing or storage failure is only printed, with no message to the user.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}


		@Override
		public void onRequestFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable throwable) {
			// Every failed request, whatever its tag, shows the same connection-failure toast.
			ToastUtil.showShort(mContext, "网络连接失败!");
		}

	}
}
