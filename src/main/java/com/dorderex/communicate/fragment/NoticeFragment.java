/*
 * Shows the school's notices in a swipeable list and keeps that list in step with the server and
 * with the editing screens. initData fetches the notices once into noticelist, which the adapter
 * displays. Swiping a row offers edit, which opens UpdateNoticeActivity, and delete, which posts
 * the id and removes the row when the server answers with status 1. New and edited notices come
 * back through onActivityResult and are either appended or written over the row saved in
 * sharedPosition. A single progress dialog field is shared by the delete request and its listener,
 * which closes it on success or failure.
 */
package com.dorderex.communicate.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.NoticeDetailActivity;
import com.dorderex.communicate.activity.ReleaseNoticeActivity;
import com.dorderex.communicate.activity.UpdateNoticeActivity;
import com.dorderex.communicate.adapter.NoticeAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.NoticeBean;
import com.dorderex.communicate.lib.swipemenu.SwipeMenu;
import com.dorderex.communicate.lib.swipemenu.SwipeMenuCreator;
import com.dorderex.communicate.lib.swipemenu.SwipeMenuItem;
import com.dorderex.communicate.lib.swipemenu.SwipeMenuListView;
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

/**
 * 描述：校务公告
 */
public class NoticeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView iv_notice_add;
    private SwipeMenuListView lv_notice;
    /**
     * Request codes for the release and update screens; onActivityResult switches on the result
     * code instead, so these only label the launches.
     */
    private static final int TO_RELEASE_NOTICE = 1;
    private static final int TO_UPDATE_NOTICE = 2;
    /**
     * Tags passed to HttpUtil.AHandler; each success handler below acts only on its own tag and
     * ignores any other.
     */
    private static final int CHECK_NOTICE_TAG = 3;
    private static final int DELETE_NOTICE_TAG = 4;
    /**
     * Backing data of the list; a successful fetch replaces this reference with the parsed array,
     * while release, edit and delete change it in place.
     */
    private List<NoticeBean.NoticeInfo> noticelist;
    private NoticeAdapter noticeAdapter;
    private View view;
    /**
     * Stays null until a fetch response has been parsed, and initData only sends the request while
     * it is null, so a parsed list is not fetched again by this instance.
     */
    private NoticeBean noticeBean;
    /**
     * Row under edit, saved when the edit screen opens and read back when it returns; being
     * static, it is shared by every instance of this fragment.
     */
    public static int sharedPosition;
    /**
     * Holds only the row of the latest delete. DeleteAsyncHttpListener removes the notice it was
     * given when the server confirms, so this index does not decide which row goes.
     */
    public static int deletePosition;
    /**
     * Progress dialog of the delete in flight; a new delete dismisses the old one first so only
     * the latest is on screen.
     */
    private ProgressDialog dialog;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main_notice_pager_fragment, null);
        iv_notice_add = (ImageView) view.findViewById(R.id.iv_notice_add);
        lv_notice = (SwipeMenuListView) view.findViewById(R.id.lv_notice);
        //初始化数据
        noticelist = new ArrayList<>();
        // Starts empty; rows appear only after the fetch in initData succeeds.
        noticeAdapter = new NoticeAdapter(getActivity(),noticelist);
        lv_notice.setAdapter(noticeAdapter);
        //配置菜单创建器
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
                        206)));// 设置menu item背景
                // dp2px keeps the button width the same physical size on every screen density.
                openItem.setWidth(dp2px(90));// 设置menu item宽度
                openItem.setTitle("修改");// 设置menu item标题
                openItem.setTitleSize(18);// 设置menu item标题字号
                openItem.setTitleColor(Color.WHITE);// 设置标题颜色
                menu.addMenuItem(openItem);// add to menu
                // 创建删除item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_notice.setMenuCreator(creator);

        lv_notice.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final NoticeBean.NoticeInfo item;
                switch (index) {
                    case 0:
                        // 修改公告
                        item = noticelist.get(position);
                        // Saved so that onActivityResult, which gets only the edited fields back,
                        // knows which row to overwrite.
                        sharedPosition = position;
                        Log.d("ppm", "idid====="+ item.id);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), UpdateNoticeActivity.class);
                        // The edit screen receives the current title, text and id, and must return
                        // them under result code 16 for the row to change.
                        intent.putExtra("update_title",item.topic);
                        intent.putExtra("update_content",item.descript);
                        intent.putExtra("update_id",item.id);
                        startActivityForResult(intent, TO_UPDATE_NOTICE);
                        break;

                    case 1:
                        //删除公告
                        if (!CommonUtils.isNetWorkConnected(getActivity())) {
                            Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                        }else {
                            item = noticelist.get(position);
                            // Closes a dialog left by an earlier delete before the field is
                            // replaced, so that dialog does not stay on screen.
                            if (dialog!=null) {
                                dialog.dismiss();
                            }
                            dialog = new ProgressDialog(mContext);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessage("正在加载...");
                            dialog.show();
                            RequestParams params = new RequestParams();
                            // The server identifies the notice only by its id, sent as a string
                            // form parameter.
                            params.put("id",String.valueOf(item.id));
                            Log.d("ppm", "idid====="+item.id);
                            // Recorded just before the request; the response handler removes the
                            // notice passed to it.
                            deletePosition = position;
                            HttpUtil.post(HttpApi.deleteNoticeInfo(), params, new HttpUtil.AHandler(DELETE_NOTICE_TAG, new DeleteAsyncHttpListener(item)));
                        }
                        break;
                }
                return false;
            }
        });
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter rather than from noticelist and passes only its
                // text to the detail screen.
                NoticeBean.NoticeInfo item = (NoticeBean.NoticeInfo) noticeAdapter.getItem(position);
                String content = item.descript;
                Intent intentDetail = new Intent();
                intentDetail.setClass(getActivity(), NoticeDetailActivity.class);
                intentDetail.putExtra("detail_content", content);
                getActivity().startActivity(intentDetail);
            }
        });
        iv_notice_add.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Offline, only a toast is shown and no request is made here, so the list keeps whatever
        // it holds.
        if (!CommonUtils.isNetWorkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            if (noticeBean==null) {
                RequestParams params = new RequestParams();
                // Notices are fetched for the school id held in the shared preferences.
                params.put("schoolId",preference.getStringSchoolId());
                Log.d("ppm", "!!"+params.toString());
                HttpUtil.get(HttpApi.checkNoticeInfo(), params, new HttpUtil.AHandler(CHECK_NOTICE_TAG, new refreshAsyncHttpListener()));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notice_add:
                Intent intent = new Intent(getActivity(), ReleaseNoticeActivity.class);
                startActivityForResult(intent,TO_RELEASE_NOTICE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code the child screen sets, not on the request code: 14 means a
        // new notice was released and 16 that one was edited; any other code, including a cancel,
        // leaves the list alone.
        switch (resultCode) {
            case 14://发布公告返回结果
                if (data != null) {
                    String title = (String) data.getSerializableExtra("title");
                    String content = (String) data.getSerializableExtra("content");
                    // The id must be in the extras, while title and content are read as
                    // serializable strings.
                    int id = data.getExtras().getInt("id");
                    NoticeBean.NoticeInfo noticeInfo = new NoticeBean. NoticeInfo();
                    noticeInfo.topic = title;
                    noticeInfo.descript = content;
                    noticeInfo.id = id;
                    // A released notice is appended as the last row.
                    noticelist.add(noticeInfo);
                    noticeAdapter.updateListView(noticelist);
                }
                break;
            case 16://修改公告返回结果
                if (data != null) {
                    String title = (String) data.getSerializableExtra("title");
                    String content = (String) data.getSerializableExtra("content");
                    int id = data.getExtras().getInt("id");
                    NoticeBean.NoticeInfo noticeInfo = new NoticeBean. NoticeInfo();
                    noticeInfo.topic = title;
                    noticeInfo.descript = content;
                    noticeInfo.id = id;
                    // Overwrites the row saved in sharedPosition with a new object built from the
                    // returned fields; for example, editing row 2 of 5 keeps 5 rows and replaces
                    // row 2.
                    noticelist.set(sharedPosition,noticeInfo);
                    noticeAdapter.updateListView(noticelist);
                }
                break;
        }
    }
    /**
     * Converts density-independent pixels to pixels for this screen, truncating the result; at a
     * density of 2.0, dp2px(90) gives 180.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    /**
     * Handles the list fetch: only a CHECK_NOTICE_TAG response is parsed, and a network failure
     * ends in a toast with the list unchanged.
     */
    public class refreshAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener {
        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
            switch (TAG) {
                case CHECK_NOTICE_TAG:

                    try {
                        String resoultData = StringTool.getString(response);
                        Log.d("ppm", "!!!"+resoultData);
                        noticeBean = GsonParser.getJsonToBean(resoultData,
                                NoticeBean.class);
                            // Replaces the list reference outright. If parsing throws, the catch
                            // below keeps the previous list and shows a toast.
                            noticelist = noticeBean.noticeArray;
                            noticeAdapter.updateListView(noticelist);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
                    }
                    break;
            }
        }
        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            ToastUtil.showShort(mContext, "网络不稳定，请稍候再试!");
        }
    }
    /**
     * Handles one delete request and carries the notice it was started for, so each request
     * removes its own item even if several overlap.
     */
    public class DeleteAsyncHttpListener implements HttpUtil.AHandler.AsyncHttpListener{
        private final NoticeBean.NoticeInfo deleteItem;

        public DeleteAsyncHttpListener(NoticeBean.NoticeInfo deleteItem) {
            this.deleteItem = deleteItem;
        }

        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
            switch (TAG) {
                case DELETE_NOTICE_TAG:
                    // The dialog is closed before parsing, so it goes away even when the body
                    // cannot be read.
                    if (dialog!=null) {
                        dialog.dismiss();
                    }
                    try {
                        String resoultData = StringTool.getString(response);
                        Log.d("ppm", "!!!"+resoultData);
                        JSONObject jsonObject = new JSONObject(resoultData);
                        // Only a JSON body whose status is 1 counts as success; another status
                        // shows a failure toast, and a body without status, or one that is not
                        // JSON, is caught below with no toast.
                        if (jsonObject.getInt("status")==1) {
                            ToastUtil.showShort(getActivity(), "删除成功");
                            // Removes the notice that was chosen when this delete started.
                            noticelist.remove(deleteItem);
                            // List.remove(Object) drops the first element equal to deleteItem,
                            // then the adapter is told to redraw.
                            noticeAdapter.notifyDataSetChanged();
                        }else {
                            ToastUtil.showShort(getActivity(), "删除失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
            // On a failed request the row stays and the dialog is closed.
            ToastUtil.showShort(mContext, "网络连接失败!");
            if (dialog!=null) {
                dialog.dismiss();
            }
        }
    }
}
