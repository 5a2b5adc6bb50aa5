/*
 * Lets the user pick a school for the area code passed in the starting intent. The list is sorted
 * by pinyin initial, with sticky letter headers, a letter side bar and a text filter. initView
 * wires the views and starts a spinner, which a Timer restarts every second through the Handler.
 * initData posts the request, and MyAsyncHttpListener parses the reply and passes it to
 * initSchoolData, which tags, sorts and shows the schools and stops the timer. A tapped school is
 * stored in preference and returned to the caller as result 9.
 */
package com.dorderex.communicate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.LocationSchoolAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.customview.LocationCitySideBar;
import com.dorderex.communicate.domain.SchoolPinyinComparator;
import com.dorderex.communicate.domain.school.SchoolInfoData;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CharacterParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 定位学校
 * 
 */
public class LocationSchoolActivity extends BaseActivity
{
	/**
	 * Tag given to AHandler and passed back in onRequestSuccess to select the school-list branch.
	 */
	private static final int LOCATION_SCHOOL_ADDRESS_TAG = 2;
	private StickyListHeadersListView schoolList;
	private TextView schoolDialog;
	private LocationCitySideBar schoolSidrbar;
	private LocationSchoolAdapter locationSchoolAdapter;
	private CharacterParser characterParser;
	private SchoolPinyinComparator schoolPinyinComparator;
	/**
	 * Source list from the reply, sorted in place by initSchoolData and read by filterData.
	 */
	private List<SchoolInfoData.SchoolInfo> schoolInfos;
	private ImageView iv_back;
	private ClearEditText et_inputCityName;
	private ImageView location_loding;
	protected static final int LODING_ANIMATION = 1;
	private Animation animation;
	private LinearLayout ll_loding;
	private FrameLayout fl_schoolList;
	private String areaCode;
	private Timer timer;

	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the activity;
	 * TimerTask runs elsewhere and only sends messages here.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case LODING_ANIMATION:
				// The duration equals the 1000 ms timer period, so every restart comes as the
				// previous turn ends.
				animation.setDuration(1000);
				location_loding.startAnimation(animation);
				break;

			default:
				break;
			}
		};
	};
	@Override
	public void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.location_school_activity);
		//获取区域编号
		areaCode = getIntent().getStringExtra("areaCode");
		// 输入要筛选的学校名称
		et_inputCityName = (ClearEditText) findViewById(R.id.et_inputCityName);
		// 转圈图片，定位图片
		location_loding = (ImageView) findViewById(R.id.location_loding);
		// 转圈的布局
		ll_loding = (LinearLayout) findViewById(R.id.ll_loding);
		// 学校列表的布局
		fl_schoolList = (FrameLayout) findViewById(R.id.fl_schoolList);
		// 所有的学校
		schoolList = (StickyListHeadersListView) findViewById(R.id.schoolList);
		// 动态显示用户点击的首字母
		schoolDialog = (TextView) findViewById(R.id.schoolDialog);
		// 右侧侧边栏
		schoolSidrbar = (LocationCitySideBar) findViewById(R.id.schoolSidrbar);
		// 返回
		iv_back = (ImageView) findViewById(R.id.iv_back);

		// 设置动态显示首字母
		schoolSidrbar.setTextView(schoolDialog);
		// 定位中的图片转动动画
		animation = AnimationUtils.loadAnimation(this, R.anim.common_loading_rotate);
		location_loding.startAnimation(animation);
		// 每秒重新启动转圈动画，直到学校数据加载完成
		timer = new Timer();
		// Fires at once and then every 1000 ms on the Timer's own thread. It only posts a message
		// and runs until initSchoolData or onDestroy cancels the timer.
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{
				handler.sendEmptyMessage(LODING_ANIMATION); // 使用handler发送消息
			}
		}, 0, 1000);

		// 设置选中右侧侧边栏字母的点击事件监听
		schoolSidrbar.setOnTouchingLetterChangedListener(new LocationCitySideBar.OnTouchingLetterChangedListener()
		{

			@Override
			public void onTouchUp()
			{

			}

			@Override
			public void onTouchingLetterChanged(String s)
			{
				//该字母首次出现的位置
				if (locationSchoolAdapter == null)
				{
					return;
				}
				// The first character of the touched letter is looked up; -1 means no school
				// carries that letter, and the selection stays as it is.
				int position = locationSchoolAdapter.getPositionForSection(s.charAt(0));
				if (position != -1)
				{
					schoolList.setSelection(position);
				}

			}
		});
		// 设置输入框文本变化监听
		et_inputCityName.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// 当输入框中字符发生变化的时候，进行过滤操作，过滤不符合要求的约定
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// 设置列表中的每一项的点击事件
		schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The item is read from the adapter because the position refers to the list shown,
				// which may be filtered.
				SchoolInfoData.SchoolInfo locationSchool = (SchoolInfoData.SchoolInfo) locationSchoolAdapter.getItem(position);
				String areacode = locationSchool.areacode;
				String schoolNum = locationSchool.schoolNum;
				// The choice is saved in preference as well as returned, so it stays stored after
				// this screen closes.
				preference.setSchoolInfo(locationSchool);//保存定位学校
				Intent intent = new Intent();
				intent.putExtra("locationSchool", locationSchool);
				// Result code 9 carries the chosen SchoolInfo under the key locationSchool.
				setResult(9, intent);
				finish();
			}
		});
		// 返回键的监听
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	 /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    protected void filterData(String filterStr)
    {
        // Only the adapter is checked, because initSchoolData sets schoolInfos before it creates
        // the adapter.
        if (locationSchoolAdapter == null)
        {
            return;
        }
        List<SchoolInfoData.SchoolInfo> filterDateList = new ArrayList<SchoolInfoData.SchoolInfo>();
        
        if (TextUtils.isEmpty(filterStr))
        { // 为空时
        	// Empty text brings back the full list; it is the schoolInfos object itself, so the
        	// sort below reorders the source.
        	filterDateList = schoolInfos;
        }
        else
        { // 不为空时
            filterDateList.clear();
            for (SchoolInfoData.SchoolInfo sortModel : schoolInfos)
            {
                String name = sortModel.schoolName;
                // A school is kept if its name contains the text or its spelling from getSelling
                // starts with it; typing "1" keeps every name containing a 1.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString()))
                { // 筛选数据，查找关键字的出现的位置
                    filterDateList.add(sortModel);
                }
            }
        }
        
        // 根据a-z进行排序
        Collections.sort(filterDateList, schoolPinyinComparator);
        // The matches are sorted with the same comparator as the full list before they replace the
        // adapter's data, so the headers stay grouped.
        locationSchoolAdapter.updateListView(filterDateList);
    }

	@Override
	public void initData()
	{
		// 判断网络状态
		if (!CommonUtils.isNetWorkConnected(this))
		{
			ToastUtil.showShort(this, "当前网络不可用");
		}
		else
		{
			RequestParams params = new RequestParams();
			// The area code from the intent is the only request parameter; the reply arrives under
			// LOCATION_SCHOOL_ADDRESS_TAG.
			params.put("areacode", areaCode);
			HttpUtil.post(HttpApi.getLocationSchoolAddress(), params, new HttpUtil.AHandler(LOCATION_SCHOOL_ADDRESS_TAG, new MyAsyncHttpListener()));
		}
	}


	/**
	 * Receives the HTTP callbacks and uses the tag to tell which request finished.
	 */
	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener
	{

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG)
		{
			switch (TAG)
			{
				case LOCATION_SCHOOL_ADDRESS_TAG:
					// Errors from parsing or from initSchoolData are printed and dropped, so the
					// spinner keeps turning and the list stays hidden.
					try
					{
						String resoultData = StringTool.getString(response);
						System.out.println("resoultData:"+resoultData);
						SchoolInfoData schoolInfo = GsonParser.getJsonToBean(resoultData, SchoolInfoData.class);//泛型支持，会自动解析好
						System.out.println("schoolInfo:"+schoolInfo);
						initSchoolData(schoolInfo);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable)
		{
			// Only a toast is shown on failure; the timer keeps running until onDestroy.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}
		
	}
	/**
	 * Fills in the sort letters, sorts, and builds the adapter that the side bar and filter depend
	 * on.
	 */
	public void initSchoolData(SchoolInfoData schoolInfo)
	{
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		schoolPinyinComparator = new SchoolPinyinComparator();
		schoolInfos = schoolInfo.data;
		String[] names = new String[schoolInfos.size()];
		// 根据学校名称生成首字母
		for (int i = 0; i < schoolInfos.size(); i++)
		{
			names[i] = schoolInfos.get(i).schoolName;
		}
		for (int i = 0; i < names.length; i++)
		{
			SchoolInfoData.SchoolInfo sSortModel = schoolInfos.get(i);
			// The first character of the spelling is upper-cased; "h" becomes "H", while a digit
			// or symbol fails [A-Z] and the school goes under "#". An empty spelling makes
			// substring throw, which the caller's catch absorbs.
			String pingyin = characterParser.getSelling(names[i]).substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (pingyin.matches("[A-Z]"))
			{
				sSortModel.setSchoolSortLetters(pingyin.toUpperCase());
			}
			else
			{
				sSortModel.setSchoolSortLetters("#");
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(schoolInfos, schoolPinyinComparator);
		locationSchoolAdapter = new LocationSchoolAdapter(mContext, schoolInfos);
		schoolList.setAdapter(locationSchoolAdapter);
		schoolList.setVisibility(View.VISIBLE);
		ll_loding.setVisibility(View.GONE);
		location_loding.clearAnimation();
		// Ends the per-second restarts; the later cancel in onDestroy then has no effect.
		timer.cancel();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stopping the timer and clearing pending messages keeps the Handler from touching the
		// spinner after the activity is destroyed.
		if (timer != null)
		{
			timer.cancel();
		}
		handler.removeMessages(LODING_ANIMATION);
	}
	
}
