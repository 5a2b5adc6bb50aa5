/*
 * Shows the homework list for the current class and for a category code handed over by the
 * previous screen, optionally narrowed to a start/end date range. initView builds the main views
 * and a prebuilt range popup, and initData sends the first, unfiltered query. In the range popup,
 * tapping the start or end row opens a month calendar (PopupWindows); the picked day goes into
 * datebegin or dateover, chosen by the shared ConstantUtil.recodeStartDate flag. Commit checks the
 * order of the two days and queries again with the range, while clear resets the labels and
 * queries without dates. Every query's answer reaches MyAsyncHttpListener, which hides the shared
 * progress dialog and hands the parsed list to the adapter.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.DailyWorkAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.KCalendar;
import com.dorderex.communicate.domain.AttachmentInfo;
import com.dorderex.communicate.domain.HomeWorkInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class DailyWorkActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private String dicCode;
	private DailyWorkAdapter dailyAdapter;
	private ListView lv_dailylist;
	/**
	 * Tag attached to every homework query; onRequestSuccess switches on it, and this is the only
	 * value it handles.
	 */
	private static final int DAILY_WORK_TAG = 1;
	private String[] urls;
	private List<AttachmentInfo> attachlist;
	private List<HomeWorkInfo> homeWorklist;
	private HomeWorkInfo.HomeWorkList homeWorkBean;
	/**
	 * Progress dialog shared by all queries; each new query dismisses the old one before replacing
	 * it, and both listener callbacks dismiss it.
	 */
	private ProgressDialog dialog;
	private Button bt_calendar;
	private PopupWindow calendarPopWin;
	private ImageView iv_close; 
	private LayoutInflater minflater;
	private RelativeLayout rl_satrt;
	private RelativeLayout rl_over;
	private TextView time_begin;
	private TextView time_over;
	private Button bt_commit;
	private Button bt_clear;
	/**
	 * Filled only by calendar clicks and sent as starDate/endDate; both stay null until a day is
	 * picked, so the first query from initData carries no range.
	 */
	private String datebegin;
	private String dateover;
	/**
	 * Last day picked in any calendar popup, as dash-separated year-month-day text; a newly opened
	 * calendar jumps to its month and highlights it.
	 */
	String date = null;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.daily_work);
		minflater = LayoutInflater.from(getApplicationContext());
		iv_back = (ImageView)findViewById(R.id.iv_back);
		lv_dailylist = (ListView)findViewById(R.id.lv_dailylist);
		bt_calendar = (Button) findViewById(R.id.bt_calendar);
		iv_back.setOnClickListener(this);
		bt_calendar.setOnClickListener(this);
		
		// Built here, before any click, because the bt_calendar case in onClick calls
		// calendarPopWin directly and the popup's labels are read on commit.
		setCalendarPopWindow();//弹出框
	}

	@Override
	public void initData() {
		Bundle extrs = this.getIntent().getExtras();
		if( extrs != null ){
		   // dicCode is later passed to Integer.parseInt, so it must hold numeric text.
		   dicCode = extrs.getString("dicCode");//从上一页获取dicCode
		}
		homeWorklist = new ArrayList<HomeWorkInfo>();
		dailyAdapter = new DailyWorkAdapter(getApplicationContext(), homeWorklist);
		lv_dailylist.setAdapter(dailyAdapter);
		
		// When offline, only a toast is shown and the list stays empty.
		if (!CommonUtils.isNetWorkConnected(getApplicationContext())){
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			
		}else{
		    if (dialog != null) {
				dialog.dismiss();
			  }
			
			dialog = new ProgressDialog(mContext);
    		dialog.setCanceledOnTouchOutside(false);
    		dialog.setMessage("正在加载...");
    		dialog.show();
		
		// The map is serialized to JSON and sent as the single "vo" request parameter; cId is the
		// class id from preferences, parsed to an int.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("starDate", datebegin);
		map.put("endDate", dateover);
		map.put("cId", Integer.parseInt(preference.getClassId()));
		map.put("dicCode", Integer.parseInt(dicCode));
        Gson gson = new Gson();
		String jsonParam = gson.toJson(map);
		RequestParams params = new RequestParams();
		params.put("vo", jsonParam);
		System.out.println("@@@@" + params.toString());
		// The answer arrives in a new MyAsyncHttpListener under DAILY_WORK_TAG.
		HttpUtil.get(HttpApi.queryHomeWork(), params, new HttpUtil.AHandler(DAILY_WORK_TAG, new MyAsyncHttpListener()));
	   }
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from the main layout and from the range popup, since setCalendarPopWindow
		// registers this activity on the popup's views too.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_close:
			 if( calendarPopWin != null ){
				 calendarPopWin.dismiss();
			}
			break;
			
		case R.id.rl_satrt:
			// This static flag tells the calendar's click handler which label and field to fill:
			// "start" goes to begin, "over" goes to end.
			ConstantUtil.recodeStartDate = "start";
            new PopupWindows(getApplicationContext(), bt_calendar);
			break;
			
		case R.id.rl_over:
			ConstantUtil.recodeStartDate = "over";
			new PopupWindows(getApplicationContext(), bt_calendar);
			break;
			
		case R.id.bt_commit:
			// "yyyy-mm-dd" is the placeholder that bt_clear writes, so either label still showing
			// it means that side was never picked.
			if ("yyyy-mm-dd".equals(time_begin.getText().toString()) || "yyyy-mm-dd".equals(time_over.getText().toString())) {
				ToastUtil.showShort(getApplicationContext(), "选择时间不能为空");
			}else {
				SimpleDateFormat formatDate=new SimpleDateFormat( "yyyy-MM-dd"); 
				 Date startDate = null;
				 Date endDate = null;
				try {
					startDate = formatDate.parse(time_begin.getText().toString());
					endDate = formatDate.parse(time_over.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				// The two days are compared as epoch milliseconds: if start is later, result is
				// positive and the range is rejected; equal days give 0 and pass.
				long time1 = startDate.getTime();
				long time2 = endDate.getTime();
				
				long result = time1 - time2;
				if (result > 0) {
					ToastUtil.showShort(getApplicationContext(), "开始时间不能大于结束时间");
				}else {
					
					
					// The range is shown on the button as "begin/end" so the user sees the active
					// filter.
					bt_calendar.setText(time_begin.getText().toString()+"/"+time_over.getText().toString());
					Log.d("ppm", time_begin.getText().toString()+"_"+time_over.getText().toString());
					if( calendarPopWin != null ){
						calendarPopWin.dismiss();
					}
					
					if (!CommonUtils.isNetWorkConnected(getApplicationContext())){
						ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
						
					}else{
					    if (dialog != null) {
							dialog.dismiss();
						  }
						
						dialog = new ProgressDialog(mContext);
			    		dialog.setCanceledOnTouchOutside(false);
			    		dialog.setMessage("正在加载...");
			    		dialog.show();
					
					// Same request as in initData, but datebegin and dateover now hold the picked
					// days.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("starDate", datebegin);
					map.put("endDate", dateover);
					map.put("cId", Integer.parseInt(preference.getClassId()));
					map.put("dicCode", Integer.parseInt(dicCode));
			        Gson gson = new Gson();
					String jsonParam = gson.toJson(map);
					RequestParams params = new RequestParams();
					params.put("vo", jsonParam);
					System.out.println("@@@@" + params.toString());
					HttpUtil.get(HttpApi.queryHomeWork(), params, new HttpUtil.AHandler(DAILY_WORK_TAG, new MyAsyncHttpListener()));
				   }
				}
			}
			break;
			
		case R.id.bt_clear:
			// Labels go back to the placeholder so the empty check on commit fires again; the
			// fields datebegin and dateover keep their values, but the request below leaves them
			// out.
			time_begin.setText("yyyy-mm-dd");
			time_over.setText("yyyy-mm-dd");
			bt_calendar.setText("日历选择");
			if( calendarPopWin != null ){
				calendarPopWin.dismiss();
			}
			
			if (!CommonUtils.isNetWorkConnected(getApplicationContext())){
				ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
				
			}else{
			    if (dialog != null) {
					dialog.dismiss();
				  }
				
				dialog = new ProgressDialog(mContext);
	    		dialog.setCanceledOnTouchOutside(false);
	    		dialog.setMessage("正在加载...");
	    		dialog.show();
			
			// No date keys are sent, so this query returns the unfiltered list.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cId", Integer.parseInt(preference.getClassId()));
			map.put("dicCode", Integer.parseInt(dicCode));
	        Gson gson = new Gson();
			String jsonParam = gson.toJson(map);
			RequestParams params = new RequestParams();
			params.put("vo", jsonParam);
			System.out.println("@@@@" + params.toString());
			HttpUtil.get(HttpApi.queryHomeWork(), params, new HttpUtil.AHandler(DAILY_WORK_TAG, new MyAsyncHttpListener()));
		   }
			
			break;
			
		case R.id.bt_calendar:
			calendarPopWin.showAtLocation(bt_calendar, Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
		
	}
	
	
	  /**
	   * Inflates the range popup once, keeps references to its labels and buttons for onClick, and
	   * routes every clickable view in it to this activity's onClick.
	   */
	  private void setCalendarPopWindow (){
	    	View CalendarPopView = minflater.inflate(R.layout.calendarpop, null );
	    	rl_satrt = (RelativeLayout) CalendarPopView.findViewById(R.id.rl_satrt);
	    	rl_over = (RelativeLayout) CalendarPopView.findViewById(R.id.rl_over);
	    	iv_close = (ImageView) CalendarPopView.findViewById(R.id.iv_close);
	    	time_begin = (TextView) CalendarPopView.findViewById(R.id.time_begin);
	    	time_over = (TextView) CalendarPopView.findViewById(R.id.time_over);
	    	bt_commit = (Button) CalendarPopView.findViewById(R.id.bt_commit);
	    	bt_clear = (Button) CalendarPopView.findViewById(R.id.bt_clear);
	    	calendarPopWin = new PopupWindow(CalendarPopView,
                     ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);//窗口宽高自动
	    	// A background drawable is set together with outside-touchable so that taps outside
	    	// the window can close it.
	    	calendarPopWin.setBackgroundDrawable(new BitmapDrawable());
            calendarPopWin.setOutsideTouchable(true);//布局外点击消失
            calendarPopWin.setFocusable(true);
	    	rl_satrt.setOnClickListener(this);
	    	rl_over.setOnClickListener(this);
	    	bt_commit.setOnClickListener(this);
	    	bt_clear.setOnClickListener(this);
	    	iv_close.setOnClickListener(this);
	    }
	  
	    /**
	     * Each construction inflates a new full-screen calendar and shows it right away at the
	     * bottom of parent; no reference is kept, and it closes itself once a day of the shown
	     * month is picked.
	     */
	    public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			super(mContext);
			
			View view = View
					.inflate(mContext, R.layout.popupwindow_calendar, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_1));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			
			final TextView popupwindow_calendar_month = (TextView) view.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
					+ calendar.getCalendarMonth() + "月");
			// Year is the text before the first dash and month the text between the first and last
			// dash; for text a-b-c the calendar opens on year a, month b.
			if (date != null) {
				int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date.substring(
						date.indexOf("-") + 1, date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date,
						R.drawable.calendar_date_focused);
			}

			List<String> list = new ArrayList<String>();
			// 设置要标记的日期
			list.add("2014-04-01");
			list.add("2014-04-02");
			// Marks this fixed list of days in the calendar with mark type 0.
			calendar.addMarks(list, 0);

			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

				@Override
				public void onCalendarClick(int row, int col, String dateFormat) {
					// A cell belonging to the month next to the shown one flips the calendar
					// instead of selecting it: showing month 1 and tapping a month-12 cell gives 1
					// - 12 = -11, so lastMonth; showing month 12 and tapping a month-1 cell gives
					// 1 - 12 = -11 from the other side, so nextMonth.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
					
					if (calendar.getCalendarMonth() - month == 1//跨年跳转
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();

					} else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();

					} else {
						// Only a day in the shown month is selected: the earlier highlight is
						// cleared before this day is highlighted.
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat,
								R.drawable.calendar_date_focused);
						date = dateFormat;//最后返回给全局 date
						
						// The flag was set by the rl_satrt or rl_over click that opened this
						// calendar; any other value stores the date but fills no label.
						if (ConstantUtil.recodeStartDate.equals("start")){
							datebegin = date;
							time_begin.setText(datebegin);
						}else if (ConstantUtil.recodeStartDate.equals("over")){
							dateover = date;
							time_over.setText(dateover);
						}
						
						
						// Closes only this calendar; the range popup stays open for the other side
						// or for commit.
						dismiss();
						Log.e("@@@@@@@@", datebegin+"_"+dateover);
					}

				}
			});

			calendar
					.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

						@Override
						public void onCalendarDateChanged(int year, int month) {
							// Keeps the header text in step when the month changes through the
							// arrows or an adjacent-month click.
							popupwindow_calendar_month.setText(year + "年" + month
									+ "月");
						}
					});

			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar.lastMonth();
						}
					});

			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							calendar.nextMonth();

						}
					});

		}
	}
	    
	/**
	 * Receives query results; a new instance is created for each request.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
			switch (TAG) {
			case DAILY_WORK_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Parse errors are caught, logged and shown as a toast; the dialog is already gone by then.
				try {
					// The response bytes become a string that is parsed into a HomeWorkList; its
					// voList replaces homeWorklist and is pushed into the adapter.
					String resoultData = StringTool.getString(response);
					System.out.println("!!!"+resoultData);
					homeWorkBean =  (HomeWorkInfo.HomeWorkList) GsonParser.getJsonToBean(resoultData, HomeWorkInfo.HomeWorkList.class);
					
					homeWorklist = homeWorkBean.voList;
					// A missing voList leaves the adapter showing its previous rows and only
					// raises a toast.
					if (homeWorklist != null) {
						dailyAdapter.updateList(homeWorklist);
					} else {
						ToastUtil.showShort(
								getApplicationContext(), "服务器加载数据失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showShort(
							getApplicationContext(), "服务器加载数据失败");
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// Failure is handled the same way for any tag: a toast is shown, then the dialog is
			// closed.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	   /**
	    * Sets a ListView's height to fit all its rows: the sum of every item's measured height
	    * plus one divider between each pair, e.g. 3 rows of 100 px with 2 px dividers give 300 + 2
	    * * 2 = 304.
	    */
	   public static void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取listview的adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度

			listView.setLayoutParams(params);
		}
}
