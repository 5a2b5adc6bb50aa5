/*
 * Loads the user's classes, sorts them by the pinyin of their names beside an A-Z side bar, and
 * lets the user tick several of them and return the picks. The fetch reply goes through
 * MyAsyncHttpListener into initSchoolData, which gives each class a sort letter and builds the
 * adapter. Typing in the search box then calls filterData, which narrows and re-sorts the shown
 * list. Row taps toggle a check box and add or remove a one-key classId map in linklist, the
 * record of picks that outlives filtering, and filterData rebuilds the adapter's per-position
 * checked map from it. The send button hands linklist over through ConstantUtil.linklist and
 * finishes with a result code.
 */
package com.dorderex.communicate.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.MultiselectAdapter;
import com.dorderex.communicate.base.BaseActivity;
import com.dorderex.communicate.customview.ClearEditText;
import com.dorderex.communicate.customview.QuickAlphabeticBar;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassPinyinComparator;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CharacterParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.ConstantUtil;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 多选添加班级成员
 */
public class MultiselectActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ClearEditText et_inputCityName;
	private CharacterParser characterParser;
	private ClassPinyinComparator pinyinComparator;
	private ImageView iv_send, iv_back;
	private ProgressDialog dialog;
	private final static int LOCATION_CLASS_ADDRESS_TAG = 2;
	/**
	 * The full fetched list. filterData reads it, and with an empty filter it sorts this same list
	 * in place.
	 */
	private List<ClassInfoData.ClassInfo> classInfos;
	private MultiselectAdapter adapter;
	private QuickAlphabeticBar alphabeticBar; // A-Z滚动字母

	private ListView lv_class_list;
	/**
	 * Picked classes, each a HashMap holding only classId as the id string. HashMap equality
	 * compares contents, so a freshly built map finds a stored one in remove and contains.
	 */
	List<HashMap<String, String>> linklist;
	private String name;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.multiselect);
		lv_class_list = (ListView) findViewById(R.id.lv_class_list);
		iv_send = (ImageView) findViewById(R.id.iv_send);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		et_inputCityName = (ClearEditText) findViewById(R.id.et_inputCityName);
		linklist = new ArrayList<HashMap<String, String>>();
		iv_back.setOnClickListener(this);
		iv_send.setOnClickListener(this);
		et_inputCityName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// arg2 is a position in the adapter's current, possibly filtered list, so getItem and the
		// checked map both use that filtered order.
		lv_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 当CheckBox被点击时，回调的是AdapterView.OnItemClickListener这个方法
				// 所以在里面可以执行点击CheckBox时的操作
				MultiselectAdapter.CheckViewHolder vhHolder = (MultiselectAdapter.CheckViewHolder) arg1
						.getTag();
				// 改变CheckBox的状态
				vhHolder.ck_box.toggle();
				// 将CheckBox的选中状况记录下来
				MultiselectAdapter.getIsSelected().put(arg2,
						vhHolder.ck_box.isChecked());
				// 调整选定条目
				if (vhHolder.ck_box.isChecked()) {
					// A new map per check; the checked state is kept in step with linklist after
					// each filter change.
					HashMap<String, String> linkMap = new HashMap<String, String>();
					name = ((ClassInfoData.ClassInfo) adapter.getItem(arg2)).cName;
					// The id is stored in string form, the same key that isLinked builds.
					String classId = String.valueOf(((ClassInfoData.ClassInfo) adapter.getItem(arg2)).id);
					linkMap.put("classId", classId);
					linklist.add(linkMap);

					Log.d("geek", "eeeeee" + classId);
				} else {
					HashMap<String, String> linkMap = new HashMap<String, String>();
					String cName = ((ClassInfoData.ClassInfo) adapter.getItem(arg2)).cName;
					String link = String.valueOf(((ClassInfoData.ClassInfo) adapter.getItem(arg2)).id);
					linkMap.put("classId", link);
					// List.remove drops only the first map that is equal to this one.
					linklist.remove(linkMap);

					Log.d("geek", "212121==" + link);
				}
			}
		});

	}

	@Override
	public void initData() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			ToastUtil.showShort(getApplicationContext(), "当前网络不可用");
			return;
		}

		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(mContext);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("正在加载...");
		dialog.show();

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

		// HttpApi.isTest picks the request form: either the stored school id and user name, or a
		// fixed cTId of "13".
		if (HttpApi.isTest) {
			params.put("schoolId", preference.getStringSchoolId());
			params.put("userName", preference.getUserName());
		} else {
			params.put("cTId", "13");
		}
		System.out.println("所在班级:" + params);
		HttpUtil.post(HttpApi.getClassesByUser(), params, new HttpUtil.AHandler(
				LOCATION_CLASS_ADDRESS_TAG, new MyAsyncHttpListener()));
	}

	// 初始化学校数据。
	public void initSchoolData(ClassInfoData classInfoData) {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new ClassPinyinComparator();

		classInfos = classInfoData.classObj;
		// The names are copied into an array with the same indices as classInfos, so index i in
		// both loops is the same class.
		String[] classStrings = new String[classInfos.size()];
		for (int i = 0; i < classInfos.size(); i++) {
			classStrings[i] = classInfos.get(i).cName;
		}

		for (int i = 0; i < classStrings.length; i++) {
			ClassInfoData.ClassInfo sSortModel = classInfos.get(i);
			String pinyin = characterParser.getSelling(classStrings[i]);
			// The sort letter is the upper-cased first pinyin character when it is A to Z, and "#"
			// otherwise. A name whose pinyin starts with "b" is filed under "B".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sSortModel.setSchoolSortLetters(sortString.toUpperCase());
			} else {
				sSortModel.setSchoolSortLetters("#");
			}
		}
		// With no classes no adapter is built, so filterData returns at once and the list stays
		// empty.
		if (classInfos.size() > 0) {
			setAdapter(classInfos);
		}
	}

	private void setAdapter(List<ClassInfoData.ClassInfo> city) {
		// 加载班级列表，并在右侧显示A-Z首字母
		adapter = new MultiselectAdapter(this, city, alphabeticBar);
		lv_class_list.setAdapter(adapter);

		alphabeticBar.init(this);
		alphabeticBar.setListView(lv_class_list);

		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	protected void filterData(String filterStr) {
		if (adapter == null) {
			return;
		}
		List<ClassInfoData.ClassInfo> filterDateList = new ArrayList<ClassInfoData.ClassInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses classInfos itself rather than a copy, which brings back the
			// full list.
			filterDateList = classInfos;
		} else {
			filterDateList.clear();
			for (ClassInfoData.ClassInfo sortModel : classInfos) {
				String name = sortModel.cName;
				// A class matches when its name contains the filter or its pinyin starts with it,
				// and both checks are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		// Positions shift with each filter, so the checked flags for rows 0 to n-1 are rebuilt
		// from linklist instead of being kept.
		for (int i = 0; i < filterDateList.size(); i++) {
			MultiselectAdapter.getIsSelected().put(i, isLinked(filterDateList.get(i)));
		}
	}

	private boolean isLinked(ClassInfoData.ClassInfo info) {
		HashMap<String, String> linkMap = new HashMap<String, String>();
		linkMap.put("classId", String.valueOf(info.id));
		return linklist.contains(linkMap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_send:
			// At least one pick is needed before anything is handed over.
			if (linklist != null && linklist.size() > 0) {
				ConstantUtil.linklist = linklist;
				// The picks go into ConstantUtil.linklist even without extras, but the screen only
				// sets a result and closes when the starting intent carried extras. The int extra
				// "position" becomes the result code, or 0 if it is absent.
				if (getIntent().getExtras() != null) {
					int code = getIntent().getExtras().getInt("position");
					setResult(code);
					finish();
				}
			} else {
				ToastUtil.showShort(mContext, "请选择班级");
			}
			break;
		}
	}

	public class MyAsyncHttpListener implements
			com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] responseBody, int TAG) {
			switch (TAG) {
			case LOCATION_CLASS_ADDRESS_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(responseBody);
					System.out.println("多选所在学校返回数据:" + resoultData);
					ClassInfoData parseLocationClassData = GsonParser
							.getJsonToBean(resoultData, ClassInfoData.class);
					// A parse failure or a missing classObj throws into the catch below. The
					// dialog is already gone, and the list stays empty with no toast.
					initSchoolData(parseLocationClassData);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}

		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
		}
	}

}
