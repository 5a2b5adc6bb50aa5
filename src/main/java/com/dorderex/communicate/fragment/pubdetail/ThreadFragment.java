/*
 * Shows the clue list for one record and lets the user post a new clue to it. The record's id
 * comes from the activity intent and is sent as missId in both the load request and the add
 * request. The list loads when the fragment first becomes visible. A successful add clears the
 * input and reloads the list. Both requests share one ProgressDialog field and one listener class,
 * and each response is routed by the integer tag passed to HttpUtil.AHandler.
 */
package com.dorderex.communicate.fragment.pubdetail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.adapter.ClueAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.MissingClueInfo;
import com.dorderex.communicate.domain.MissingInfo;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ThreadFragment extends BaseFragment implements View.OnClickListener {

	private ListView lv_threadlist;
	private ClueAdapter clueAdapter;
	private  List<MissingClueInfo> cluelist;
	/**
	 * These tags tell MyAsyncHttpListener which request a response belongs to; any other value is
	 * ignored.
	 */
	private static final int LOAD_CLUE_TAG = 1;
	private static final int ADD_CLUE_TAG = 2;
	/**
	 * Stays 0 when the intent carries no record, and 0 is then sent as missId.
	 */
	private int missId;
	private ProgressDialog dialog;
	/** 聊天发送按钮 **/
	private Button bt_send;
	/** 消息输入编辑框 **/
	private EditText txtMessage;
	/**
	 * Becomes non-null after any load response that parses, whatever its status, and from then on
	 * visibility changes no longer trigger a load.
	 */
	private MissingClueInfo.MissingClueListInfo cluelistInfo;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.thread_fragment, null);
		lv_threadlist = (ListView) view.findViewById(R.id.lv_threadlist);
		bt_send = (Button) view.findViewById(R.id.bt_send);
		txtMessage = (EditText) view.findViewById(R.id.txtMessage);
		bt_send.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		MissingInfo missingInfo = (MissingInfo) getActivity().getIntent()
				.getSerializableExtra("missingInfo");
		if (missingInfo != null) {
			missId = missingInfo.id;
		}
		cluelist = new ArrayList<MissingClueInfo>();
		// The adapter is built over this empty list and later receives server results through
		// updateList.
		clueAdapter = new ClueAdapter(mContext,cluelist);
		lv_threadlist.setAdapter(clueAdapter);

	}
	
	/**
	 * 监听fragment是否显示,如果不显示则不加载数据
	 **/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (cluelistInfo == null) {
				// Loads only on the first visible moment, or again while no response has parsed
				// yet, e.g. after a network failure.
				loadData();
			}
		}
	}

	private void loadData() {
		// Dismissing the previous dialog before replacing the field keeps an orphaned dialog from
		// staying on screen with no reference left to close it.
		if (dialog != null) {
			dialog.dismiss();
		}

		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
		} else {
			dialog = new ProgressDialog(mContext);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在加载...");
			dialog.show();

			RequestParams params = new RequestParams();
			params.put("missId", String.valueOf(missId));
			// Logs the load parameters under an "addClue" label to standard output.
			System.out.println("addClue" + params);
			HttpUtil.post(HttpApi.getClueInfo(), params, new HttpUtil.AHandler(
					LOAD_CLUE_TAG, new MyAsyncHttpListener()));
		}
	}

	public class MyAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {

		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] response, int TAG) {
			// Each branch dismisses the shared dialog first, so a parse error caught below still
			// leaves the screen usable.
			switch (TAG) {
			case LOAD_CLUE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}
				try {
					String resoultData = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoultData);
					cluelistInfo = GsonParser.getJsonToBean(resoultData,
							MissingClueInfo.MissingClueListInfo.class);
					// Status 1 means success; any other status shows the server's msg text.
					if (cluelistInfo.status == 1) {
						cluelist=cluelistInfo.missingInfo;
						// A null or empty result leaves the adapter untouched, so clues shown
						// earlier stay visible.
						if(cluelist!=null){
							if(cluelist.size()>0){
								clueAdapter.updateList(cluelist);
							}
						}
					} else {
						ToastUtil.showShort(mContext, cluelistInfo.msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ADD_CLUE_TAG:
				if (dialog != null) {
					dialog.dismiss();
				}

				try {
					String resoult = StringTool.getString(response);
					Log.d("ppm", "!!!" + resoult);

					// Parse errors and a missing status key throw here and land in the catch, with
					// no toast shown.
					JSONObject jsonObject = new JSONObject(resoult);

					int status = jsonObject.getInt("status");

					if (status == 1) {
						txtMessage.setText("");
						ToastUtil
								.showShort(getActivity(), "添加成功");
						// Reloading reuses loadData, which opens a new dialog and fetches the full
						// list again.
						loadData();
					} else {
						ToastUtil
								.showShort(getActivity(), "添加失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {
			// The failure callback gets no tag, so load and add failures show the same message.
			ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_send:// 发送消息

			// The text is trimmed first, so input made only of whitespace counts as empty.
			String content = txtMessage.getText().toString().trim();
			if ("".equals(content)) {
				ToastUtil.showShort(mContext,
						"输入内容不能空");
			} else {
				// The limit is 299 characters after trimming; a 300-character clue is rejected.
				if (content.length() >= 300) {
					ToastUtil
							.showShort(mContext, "输入内容过多");
				} else {
					// The shared dialog is dismissed before the network check, so a failed check
					// leaves no dialog showing.
					if (dialog != null) {
						dialog.dismiss();
					}

					if (!CommonUtils.isNetWorkConnected(getActivity())) {
						Toast.makeText(getActivity(),
								R.string.network_isnot_available,
								Toast.LENGTH_SHORT).show();
					} else {
						dialog = new ProgressDialog(mContext);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setMessage("正在加载...");
						dialog.show();

						RequestParams params = new RequestParams();
						params.put("missId", String.valueOf(missId));
						params.put("content", content);
						// The provider type, id and nickname come from the inherited preference
						// and identify who posted the clue.
						params.put("providerType",
								String.valueOf(preference.getSelectType()));
						params.put("providerId", preference.getUserId());
						params.put("operator", preference.getNickName());

						System.out.println("addClue" + params);
						HttpUtil.post(HttpApi.addClue(), params, new HttpUtil.AHandler(
								ADD_CLUE_TAG, new MyAsyncHttpListener()));
					}
				}
			}

			break;
		}
	}

}
