/*
 * Shows a school's classes in a pinned-header expandable list, grouped either by the cYear field
 * or by grade code, with pull-to-refresh and buttons that open a create-class screen. When the
 * page first becomes visible it posts two requests, one for the classes of the school id in
 * preferences and one for the grade dictionary. MyAsyncHttpListener parses the replies and passes
 * the class result to the handler, which stops the spinner and then either shows the empty panel
 * or builds both groupings and binds the one chosen by status. Group and child lists run in
 * parallel: index i of a father list names the group whose classes sit at index i of the matching
 * child list. Results from the add and detail screens edit classInfoData in place and rebuild the
 * groupings.
 */
package com.dorderex.communicate.fragment.schoolmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dorderex.communicate.CommunicateApplication;
import com.dorderex.communicate.R;
import com.dorderex.communicate.activity.system.AddClassInfoActivity;
import com.dorderex.communicate.activity.system.ClassInfoActivity;
import com.dorderex.communicate.adapter.ClassLevelExpandableListAdapter;
import com.dorderex.communicate.adapter.ClassYearExpandableListAdapter;
import com.dorderex.communicate.base.BaseFragment;
import com.dorderex.communicate.domain.classes.ClassInfoComparator;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassInfoData.ClassInfo;
import com.dorderex.communicate.domain.classes.ClassLevelInfo;
import com.dorderex.communicate.domain.classes.ClassLevelSortFather;
import com.dorderex.communicate.domain.classes.ClassLevelSortFatherComparator;
import com.dorderex.communicate.domain.classes.ClassYearSortFather;
import com.dorderex.communicate.domain.classes.ClassYearSortFatherComparator;
import com.dorderex.communicate.lib.pinnedheader.PinnedHeaderExpandableListView;
import com.dorderex.communicate.lib.pinnedheader.PinnedHeaderExpandableListView.OnHeaderUpdateListener;
import com.dorderex.communicate.lib.pinnedheader.StickyLayout;
import com.dorderex.communicate.lib.pinnedheader.StickyLayout.OnGiveUpTouchEventListener;
import com.dorderex.communicate.net.HttpApi;
import com.dorderex.communicate.net.HttpUtil;
import com.dorderex.communicate.net.HttpUtil.AHandler;
import com.dorderex.communicate.net.HttpUtil.AHandler.AsyncHttpListener;
import com.dorderex.communicate.parser.GsonParser;
import com.dorderex.communicate.utils.CommonUtils;
import com.dorderex.communicate.utils.Logger;
import com.dorderex.communicate.utils.StringTool;
import com.dorderex.communicate.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * The fragment is its own listener for clicks, child and group clicks, group expand and collapse,
 * pinned-header updates and the sticky layout's touch hand-off. Whichever adapter initYearListView
 * or initLevelListView binds, every callback comes back to this one object and branches on status.
 */
public class ClassManagerFragment extends BaseFragment
    implements OnClickListener, OnChildClickListener, OnGroupClickListener, OnHeaderUpdateListener, OnGiveUpTouchEventListener, OnGroupExpandListener, OnGroupCollapseListener {
    
    /**
     * Request code for the add-class screen; the detail screen uses CLASSINFO_PAGER.
     * onActivityResult ignores both and switches on the result code instead.
     */
    private static final int REQUESTCODE = 1;
    private PinnedHeaderExpandableListView classList;
    private RadioGroup rg_sortSelector;
    private boolean isEmpty = true;
    /**
     * Message codes for handler. They are a separate value space from the request tags
     * LOAD_CLASS_LEVEL_CODE and LOAD_CLASSES_DATA, which go to AHandler, so sharing the value 1
     * with REQUESTCODE causes no clash.
     */
    protected static final int LODING_CLASSES_SUCCESS = 1;
    protected static final int LODING_ANIMATION = 2;
    protected static final int STOP_REFRESH = 6;
    private Animation animation;
    private StickyLayout sticky_layout;
    /**
     * Posts LODING_ANIMATION every second from its own thread until the first class response is
     * handled or the view is destroyed. A cancelled java.util.Timer cannot be scheduled again, so
     * this spinner loop runs once per view.
     */
    private Timer timer;
    private ImageView location_loding;
    private TextView empty;
    private LinearLayout ll_loding;
    private FrameLayout fl_loding;
    private LinearLayout fl_classList;
    private LinearLayout empty_add;
    private Button bt_register;
    private SwipeRefreshLayout swipe_layout;
    private ClassLevelExpandableListAdapter classLevelExpandableListAdapter;
    private ClassYearExpandableListAdapter classYearExpandableListAdapter;
    /**
     * Group headers and their children, replaced with new lists by initClassYearData and
     * initClassLevelData. The adapters, onChildClick and the expand/collapse callbacks all rely on
     * each father list and its child list having the same length and order.
     */
    private List<ClassLevelSortFather> fatherLevelList;
    private List<ClassYearSortFather> fatherYearList;
    private Button bt_empty_register;
    private List<List<ClassInfo>> childYearList;
    private List<List<ClassInfo>> childLevelList;
    /**
     * Last parsed class response. It stays null until the first successful parse, and
     * onActivityResult edits it in place afterwards.
     */
    private ClassInfoData classInfoData;
    /**
     * Grade dictionary. The add buttons open AddClassInfoActivity only once this holds at least
     * one entry.
     */
    private List<ClassLevelInfo> classLevelInfos;
    private static final int LOAD_CLASS_LEVEL_CODE = 3;
    private static final int LOAD_CLASSES_DATA = 4;
    
    private static final int CLASSINFO_PAGER = 5;
    private int status = 0; // 0---按届排序 1---按年级排序 2---按班级排序
    /**
     * A Handler built without a looper binds to the thread that constructs the fragment, so the
     * timer thread and the HTTP callback post here whenever views must change.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LODING_ANIMATION:
                    // Each tick restarts the rotation with a one-second duration, matching the
                    // timer period, so the spinner appears to turn continuously.
                    animation.setDuration(1000);
                    location_loding.startAnimation(animation);
                    break;
                
                case LODING_CLASSES_SUCCESS:
                    location_loding.clearAnimation();
                    // Stops the spinner loop. Later refresh results also reach this case, and
                    // cancelling an already cancelled timer has no effect.
                    timer.cancel();
                    // Empty or missing data shows the loading frame with the empty message and the
                    // add panel instead of the list.
                    if(classInfoData == null || classInfoData.classObj == null || classInfoData.classObj.size() == 0){
                        fl_loding.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.VISIBLE);
                        ll_loding.setVisibility(View.GONE);
                        empty_add.setVisibility(View.VISIBLE);
                    }else{
                        fl_loding.setVisibility(View.GONE);
                        // Both groupings are rebuilt so the sort selector can switch later without
                        // a new request. Only the grouping chosen by status is bound now, and
                        // status 2 falls through to the grade view.
                        initClassYearData();
                        initClassLevelData();
                        initClassTimeData();
                        if(status == 0){
                            initYearListView();
                        }else{
                            initLevelListView();
                        }
                    }
                    break;
                case STOP_REFRESH:
                    // Reached from a class reply, a failed request, or the five-second fallback
                    // posted in onRefresh, whichever comes first.
                    if (swipe_layout != null) {
                        swipe_layout.setRefreshing(false);
                    }
                    break;
            }
        };
    };
    
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classes_manager_fragment, null);
        fl_loding = (FrameLayout) view.findViewById(R.id.fl_loding);
        fl_classList = (LinearLayout) view.findViewById(R.id.fl_classList);
        location_loding = (ImageView) view.findViewById(R.id.location_loding);
        classList = (PinnedHeaderExpandableListView) view.findViewById(R.id.classList);
        sticky_layout = (StickyLayout) view.findViewById(R.id.sticky_layout);
        bt_register = (Button) view.findViewById(R.id.bt_register1);
        bt_empty_register = (Button) view.findViewById(R.id.bt_empty_register);
        rg_sortSelector = (RadioGroup) view.findViewById(R.id.rg_sortSelector);
        empty = (TextView) view.findViewById(R.id.empty);
        ll_loding = (LinearLayout) view.findViewById(R.id.ll_loding);
        empty_add = (LinearLayout) view.findViewById(R.id.empty_add);
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light, android.R.color.holo_orange_light,
            android.R.color.holo_red_light);
        // Both add buttons, the one above the list and the one on the empty panel, share the same
        // onClick branch.
        bt_register.setOnClickListener(this);
        bt_empty_register.setOnClickListener(this);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.common_loading_rotate);
        // The spinner starts at once; the timer below restarts it each second until data arrives.
        location_loding.startAnimation(animation);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(LODING_ANIMATION);
            }
        }, 0, 1000);
        // Switching mode only rebinds a grouping that is already built and never fetches data. The
        // third option sets status 2 and keeps the current adapter bound, which onChildClick
        // handles through its default branch.
        rg_sortSelector.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tv_year:
                        status = 0;
                        if(classInfoData == null || classInfoData.classObj == null || classInfoData.classObj.size() == 0){
                            empty.setVisibility(View.VISIBLE);
                            ll_loding.setVisibility(View.GONE);
                            empty_add.setVisibility(View.VISIBLE);
                        }else{
                            initYearListView();
                        }
                        break;
                    
                    case R.id.tv_level:
                        status = 1;
                        if(classInfoData == null || classInfoData.classObj == null || classInfoData.classObj.size() == 0){
                            empty.setVisibility(View.VISIBLE);
                            ll_loding.setVisibility(View.GONE);
                            empty_add.setVisibility(View.VISIBLE);
                        }else{
                            initLevelListView();
                        }
                        break;
                    case R.id.tv_class:
                        status = 2;
                        ToastUtil.showShort(mContext, "还没做呢!");
                        break;
                }
            }
        });
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the refresh spinner is cleared at once; otherwise the same class
                // request as loadClassData is sent.
                if (!CommonUtils.isNetWorkConnected(getActivity())) {
                    ToastUtil.showShort(getActivity(), "当前网络不可用");
                    swipe_layout.setRefreshing(false);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("cTId",String.valueOf(preference.getSchoolId()));// 学校id
                    HttpUtil.post(HttpApi.getClassesInfo(), params, new AHandler(LOAD_CLASSES_DATA, new MyAsyncHttpListener()));
                    // Fallback that clears the refresh spinner after 5000 ms even if no callback
                    // arrives. onDestroyView removes it if the view is destroyed first.
                    Message msg = new Message();
                    msg.what = STOP_REFRESH;
                    handler.sendMessageDelayed(msg, 5000);
                }
            }
        });
        return view;
    }
    
    protected void initYearListView() {
        // Precondition: whenever classObj is non-null, initClassYearData must already have filled
        // the lists. With no data, zero groups are built with one empty child list, and the user
        // is prompted to create classes.
        if ((classInfoData == null) || (classInfoData.classObj == null)) {
            fatherYearList = new ArrayList<ClassYearSortFather>();
            childYearList = new ArrayList<List<ClassInfo>>();
            List<ClassInfo> classInfos = new ArrayList<ClassInfo>();
            childYearList.add(classInfos);
            ToastUtil.showLong(mContext, "您所在的学校还未创建班级,请先创建班级!");
        }
        // A new adapter is created on every call, so each rebind picks up the rebuilt lists. The
        // listeners are set again because this one object serves both modes.
        classYearExpandableListAdapter = new ClassYearExpandableListAdapter(mContext, fatherYearList, childYearList);
        classList.setAdapter(classYearExpandableListAdapter);
        classList.setOnHeaderUpdateListener(this);
        classList.setOnChildClickListener(this);
        classList.setOnGroupClickListener(this);
        classList.setOnGroupExpandListener(this);
        classList.setOnGroupCollapseListener(this);
        sticky_layout.setOnGiveUpTouchEventListener(this);
    }
    
    protected void initLevelListView() {
        // Same flow as initYearListView, but for the grade grouping, which initClassLevelData must
        // have built first.
        if ((classInfoData == null) || (classInfoData.classObj == null)) {
            fatherLevelList = new ArrayList<ClassLevelSortFather>();
            childLevelList = new ArrayList<List<ClassInfo>>();
            List<ClassInfo> classInfos = new ArrayList<ClassInfo>();
            childLevelList.add(classInfos);
            ToastUtil.showShort(mContext, "您学校还没有班级信息,请先创建班级!");
        }
        classLevelExpandableListAdapter =
            new ClassLevelExpandableListAdapter(mContext, fatherLevelList, childLevelList);
        classList.setAdapter(classLevelExpandableListAdapter);
        classList.setOnHeaderUpdateListener(this);
        classList.setOnChildClickListener(this);
        classList.setOnGroupClickListener(this);
        classList.setOnGroupExpandListener(this);
        classList.setOnGroupCollapseListener(this);
        sticky_layout.setOnGiveUpTouchEventListener(this);
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads lazily when the page becomes visible, and only the parts still missing, so
        // returning to this page does not fetch again. Pull-to-refresh is the way to reload the
        // classes.
        if (isVisibleToUser == true) {
            if (classInfoData == null) {
                loadClassData();
            }
            if (classLevelInfos == null) {
                loadClassLevelData();
            }
            
        }
    }
    
    private void loadClassData() {
        if (!CommonUtils.isNetWorkConnected(getActivity())) {
            Toast
                .makeText(getActivity(),
                    R.string.network_isnot_available,
                    Toast.LENGTH_SHORT)
                .show();
        } else {
            RequestParams params = new RequestParams();
            // Sends the school id from preferences as cTId. The reply reaches MyAsyncHttpListener
            // under tag LOAD_CLASSES_DATA.
            params.put("cTId",String.valueOf(preference.getSchoolId()));// 学校id
            HttpUtil.post(HttpApi.getClassesInfo(), params, new AHandler(LOAD_CLASSES_DATA, new MyAsyncHttpListener()));
        }
    }
    
    private void loadClassLevelData() {
        if (!CommonUtils.isNetWorkConnected(getActivity())) {
            Toast
                .makeText(getActivity(),
                    R.string.network_isnot_available,
                    Toast.LENGTH_SHORT)
                .show();
        } else {
            RequestParams params = new RequestParams();
            // Asks for the grade dictionary. The tag routes the reply to the branch that stores
            // classLevelInfos and caches it in the application.
            params.put("dicType", "grade");
            HttpUtil.post(HttpApi.getClassLevelInfo(), params, new AHandler(LOAD_CLASS_LEVEL_CODE, new MyAsyncHttpListener()));
        }
    }
    
    protected void initClassYearData() {
        if(classInfoData != null && classInfoData.classObj != null){
            // The set merges headers only if ClassYearSortFather defines equals and hashCode by
            // value; otherwise each class yields its own header.
            Set<ClassYearSortFather> fatherListTemp = new HashSet<ClassYearSortFather>();
            fatherYearList = new ArrayList<ClassYearSortFather>();
            childYearList = new ArrayList<List<ClassInfo>>();
            List<ClassInfo> classInfos = classInfoData.classObj;
            for (int i = 0; i < classInfos.size(); i++) {
                ClassInfo classInfo = classInfos.get(i);
                ClassYearSortFather classSortFather = new ClassYearSortFather();
                classSortFather.year = classInfo.cYear;
                // The title is cYear with the 届 suffix, and it is also the key used below to match
                // children to their group.
                classSortFather.title = (classInfo.cYear + "届");
                fatherListTemp.add(classSortFather);
            }
            Iterator<ClassYearSortFather> it = fatherListTemp.iterator();
            while (it.hasNext()) {
                ClassYearSortFather sortFather = it.next();
                fatherYearList.add(sortFather);
            }
            ClassYearSortFatherComparator classSortFatherComparator = new ClassYearSortFatherComparator();
            // Groups are sorted first and children collected afterwards in that order, so index i
            // of childYearList belongs to fatherYearList.get(i).
            Collections.sort(fatherYearList, classSortFatherComparator);
            ClassInfoComparator classInfoComparator = new ClassInfoComparator();
            for (int i = 0; i < fatherYearList.size(); i++) {
                List<ClassInfo> classInfoChilds = new ArrayList<ClassInfo>();
                // Each group scans every class, so the cost is groups times classes. For classes
                // with cYear 1, 2, 1 and value-equal headers, this yields two groups, the first
                // holding two classes ordered by ClassInfoComparator.
                for (int j = 0; j < classInfos.size(); j++) {
                    ClassInfo classInfo = classInfos.get(j);
                    if(fatherYearList.get(i).title.equals(classInfo.cYear + "届")){
                        classInfoChilds.add(classInfo);
                    }
                }
                Collections.sort(classInfoChilds, classInfoComparator);
                childYearList.add(classInfoChilds);
            }
        }
    }
    
    protected void initClassLevelData() {
        if(classInfoData != null && classInfoData.classObj != null){
            Set<ClassLevelSortFather> fatherListTemp = new HashSet<ClassLevelSortFather>();
            fatherLevelList = new ArrayList<ClassLevelSortFather>();
            childLevelList = new ArrayList<List<ClassInfo>>();
            List<ClassInfo> classInfos = classInfoData.classObj;
            for (int i = 0; i < classInfos.size(); i++) {
                ClassInfo classInfo = classInfos.get(i);
                ClassLevelSortFather classLevelSortFather = new ClassLevelSortFather();
                // The grade code is kept as a string for matching, and getClassLevelStr turns it
                // into a label. A code outside its table leaves dicName null.
                classLevelSortFather.dicCode = String.valueOf(classInfo.cGradename);
                classLevelSortFather.dicName = getClassLevelStr(classInfo.cGradename);
                fatherListTemp.add(classLevelSortFather);
            }
            Iterator<ClassLevelSortFather> it = fatherListTemp.iterator();
            while (it.hasNext()) {
                ClassLevelSortFather sortFather = it.next();
                fatherLevelList.add(sortFather);
            }
            ClassLevelSortFatherComparator classLevelSortFatherComparator = new ClassLevelSortFatherComparator();
            Collections.sort(fatherLevelList, classLevelSortFatherComparator);
            ClassInfoComparator classInfoComparator = new ClassInfoComparator();
            for (int i = 0; i < fatherLevelList.size(); i++) {
                List<ClassInfo> classInfoChilds = new ArrayList<ClassInfo>();
                for (int j = 0; j < classInfos.size(); j++) {
                    ClassInfo classInfo = classInfos.get(j);
                    // Children are matched on the string form of the grade code. Classes graded
                    // 10004, 10005 and 10004 give groups 10004 and 10005, provided the set merges
                    // equal headers, with two classes in the first.
                    if(fatherLevelList.get(i).dicCode.equals(String.valueOf(classInfo.cGradename))){
                        classInfoChilds.add(classInfo);
                    }
                }
                Collections.sort(classInfoChilds, classInfoComparator);
                childLevelList.add(classInfoChilds);
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        // Cancelling the timer and dropping every pending message keeps animation ticks and the
        // delayed STOP_REFRESH from reaching views after they are gone.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    
    protected void initClassTimeData() {
        
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register1:
            case R.id.bt_empty_register:
                //班级级别信息为空时不跳转,提示并重新加载,否则跳转创建班级信息
                if(classLevelInfos != null && classLevelInfos.size() > 0){
                    Intent intent = new Intent(mContext, AddClassInfoActivity.class);
                    startActivityForResult(intent, REQUESTCODE);
                }else{
                    ToastUtil.showLong(mContext, "班级信息正在努力加载,请稍等几秒钟重试...");
                    // Retries the grade request so that a later tap can succeed; this tap does not
                    // wait for the reply.
                    loadClassLevelData();
                }
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode, so results from both AddClassInfoActivity and
        // ClassInfoActivity arrive here. The codes 17, 21 and 23 are the values returned by those
        // screens. All three branches dereference classInfoData, so the class response must
        // already be loaded.
        switch (resultCode) {
            //增加一个新班级
            case 17:
                if(data != null && data.getSerializableExtra("classInfo") != null){
                    ClassInfo classInfo = (ClassInfo) data.getSerializableExtra("classInfo");
                    // classInfoData itself is not checked, so this branch needs a prior class
                    // response. A null list is replaced so the first class can be added.
                    if(classInfoData.classObj == null){
                        classInfoData.classObj = new ArrayList<ClassInfo>();
                    }
                    classInfoData.classObj.add(classInfo);
                    initClassYearData();
                    initClassLevelData();
                    // The list now holds at least one class, so the empty/loading frame is hidden.
                    // With status 2 the data is rebuilt but no adapter is rebound.
                    fl_loding.setVisibility(View.GONE);
                    switch (status) {
                        case 0:
                            initYearListView();
                            break;
                        case 1:
                            initLevelListView();
                            break;
                    }
                }
                break;
            //删除班级
            case 21:
                if(data != null){
                    ClassInfo classInfo = (ClassInfo) data.getSerializableExtra("classInfo");
                    if(classInfo != null){
                        List<ClassInfo> classInfos = classInfoData.classObj;
                        Iterator<ClassInfo> iteratorDelete = classInfos.iterator();
                        while (iteratorDelete.hasNext()) {
                            ClassInfo tempClassInfo = iteratorDelete.next();
                            // Every entry with the returned id is removed, not just the first.
                            // Removing through the iterator is what allows removal while
                            // iterating.
                            if (tempClassInfo.id == classInfo.id) {
                                iteratorDelete.remove();
                            }
                        }
                        //删除班级完毕后,继续判断,是否为最后一个班级,如果是则显示空页面,否则更新班级列表
                        if(classInfos.size() == 0){
                            fl_loding.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.VISIBLE);
                            ll_loding.setVisibility(View.GONE);
                            empty_add.setVisibility(View.VISIBLE);
                        }else{
                            initClassYearData();
                            initClassLevelData();
                            switch (status) {
                                case 0:
                                    initYearListView();
                                    break;
                                case 1:
                                    initLevelListView();
                                    break;
                            }
                        }
                    }
                }
                break;
            //更新班级信息
            case 23:
                if(data != null){
                    ClassInfo classInfo = (ClassInfo) data.getSerializableExtra("classInfo");
                    if(classInfo != null){
                        // Replaces by id: old entries with that id are removed and the returned
                        // object is appended. Its place inside a group then comes from the sorts
                        // in the rebuild, not from list order.
                        List<ClassInfo> classInfos = classInfoData.classObj;
                        Iterator<ClassInfo> iteratorDelete = classInfos.iterator();
                        while (iteratorDelete.hasNext()) {
                            ClassInfo tempClassInfo = iteratorDelete.next();
                            if (tempClassInfo.id == classInfo.id) {
                                iteratorDelete.remove();
                            }
                        }
                        classInfoData.classObj.add(classInfo);
                        initClassYearData();
                        initClassLevelData();
                        switch (status) {
                            case 0:
                                initYearListView();
                                break;
                            case 1:
                                initLevelListView();
                                break;
                        }
                    }
                }
                break;
        }
    }
    
    /**
     * Handles replies to both requests, told apart by the TAG that was given to AHandler.
     */
    public class MyAsyncHttpListener implements AsyncHttpListener {
        
        @Override
        public void onRequestSuccess(int statusCode, Header[] headers, byte[] response, int TAG) {
            switch (TAG) {
                case LOAD_CLASSES_DATA:
                    if(swipe_layout != null){
                        swipe_layout.setRefreshing(false);
                    }
                    // If parsing throws, classInfoData keeps its previous value and no success
                    // message is sent, so on a first load the spinner keeps turning.
                    try {
                        String resoultData = StringTool.getString(response);
                        classInfoData = GsonParser.getJsonToBean(resoultData, ClassInfoData.class);
                        // View work is posted to the handler rather than done in this callback.
                        handler.sendEmptyMessage(LODING_CLASSES_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(ClassManagerFragment.class, "解析学校班级信息异常!");
                    }
                    break;
                case LOAD_CLASS_LEVEL_CODE:
                    try {
                        String resoultData = StringTool.getString(response);
                        classLevelInfos = GsonParser.getJsonToList(resoultData, ClassLevelInfo.class);
                        // Also stored in the application object so other screens can read the
                        // grade list.
                        CommunicateApplication.getInstance().setClassLevelInfo(classLevelInfos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            
        }
        
        @Override
        public void onRequestFailure(int statusCode, Header[] headers, byte[] errorResponse,
            Throwable throwable) {
            // A failure carries no tag, so a failure of either request clears the refresh spinner
            // and shows the same message.
            if(swipe_layout != null){
                swipe_layout.setRefreshing(false);
            }
            ToastUtil.showShort(mContext, "当前手机网络不稳定,请稍后再试!");
        }
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
        int childPosition, long id) {
        // Reads the class from the list of the current mode by group and child position. For
        // status 2, whichever adapter is bound decides the list. Returning false leaves the click
        // unconsumed.
        ClassInfo classInfo = null;
        switch (status) {
            case 0:
                classInfo = childYearList.get(groupPosition).get(childPosition);
                break;
            case 1:
                classInfo = childLevelList.get(groupPosition).get(childPosition);
                break;
            default:
                classInfo = (parent.getExpandableListAdapter() == classLevelExpandableListAdapter ? childLevelList : childYearList).get(groupPosition).get(childPosition);
                break;
        }
        Intent intent = new Intent(mContext, ClassInfoActivity.class);
        intent.putExtra("classInfo", classInfo);
        // Opened with CLASSINFO_PAGER; a delete or update result comes back through the
        // result-code switch in onActivityResult.
        startActivityForResult(intent, CLASSINFO_PAGER);
        return false;
    }
    
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the group itself, which in turn fires
        // onGroupExpand or onGroupCollapse.
        return false;
    }
    
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        // Returns true only when the first row is shown and its top is not above the list's top,
        // meaning the list is scrolled fully up. Anywhere else the list keeps the touch.
        if (classList.getFirstVisiblePosition() == 0) {
            View view = classList.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public View getPinnedHeader() {
        View headerView =
            View.inflate(mContext, R.layout.classes_manager_fragment_father_layout, null);
        // Inflated full width with wrap-content height; updatePinnedHeader fills in its title and
        // indicator.
        headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return headerView;
    }
    
    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        // Fills the header from the group at firstVisibleGroupPos in the current mode, picking the
        // indicator from that group's isOpen flag. Status 2 leaves the header unchanged.
        switch (status) {
            case 0:
                if (classYearExpandableListAdapter != null) {
                    ClassYearSortFather classSortFather =
                        (ClassYearSortFather) classYearExpandableListAdapter.getGroup(firstVisibleGroupPos);
                    if (classSortFather != null) {
                        TextView groupTitle = (TextView) headerView.findViewById(R.id.group);
                        ImageView image = (ImageView) headerView.findViewById(R.id.image);
                        groupTitle.setText(classSortFather.title);
                        if (classSortFather.isOpen) {
                            image.setImageResource(R.drawable.skin_indicator_expanded);
                        } else {
                            image.setImageResource(R.drawable.skin_indicator_unexpanded);
                        }
                    }
                }
                break;
            case 1:
                if (classLevelExpandableListAdapter != null) {
                    ClassLevelSortFather classLevelSortFather =
                        (ClassLevelSortFather) classLevelExpandableListAdapter.getGroup(firstVisibleGroupPos);
                    if (classLevelSortFather != null) {
                        TextView groupTitle = (TextView) headerView.findViewById(R.id.group);
                        ImageView image = (ImageView) headerView.findViewById(R.id.image);
                        groupTitle.setText(classLevelSortFather.dicName);
                        if (classLevelSortFather.isOpen) {
                            image.setImageResource(R.drawable.skin_indicator_expanded);
                        } else {
                            image.setImageResource(R.drawable.skin_indicator_unexpanded);
                        }
                    }
                }
                break;
        }
    }
    @Override
    public void onGroupCollapse(int groupPosition) {
        // Records the state on the group object that updatePinnedHeader later reads through the
        // same adapter. The size check skips positions beyond the current father list.
        switch (status) {
            case 0:
                if (groupPosition < fatherYearList.size()) {
                    ClassYearSortFather classSortFather = (ClassYearSortFather) classYearExpandableListAdapter.getGroup(groupPosition);
                    classSortFather.isOpen = false;
                }
                break;
            case 1:
                if (groupPosition < fatherLevelList.size()) {
                    ClassLevelSortFather classLevelSortFather = (ClassLevelSortFather) classLevelExpandableListAdapter.getGroup(groupPosition);
                    classLevelSortFather.isOpen = false;
                }
                break;
        }
        
    }
    
    @Override
    public void onGroupExpand(int groupPosition) {
        // Mirror of onGroupCollapse. The flag lasts only until the next rebuild of the grouping,
        // which creates new header objects.
        switch (status) {
            case 0:
                if (groupPosition < fatherYearList.size()) {
                    ClassYearSortFather classSortFather = (ClassYearSortFather) classYearExpandableListAdapter.getGroup(groupPosition);
                    classSortFather.isOpen = true;
                }
                break;
            case 1:
                if (groupPosition < fatherLevelList.size()) {
                    ClassLevelSortFather classLevelSortFather = (ClassLevelSortFather) classLevelExpandableListAdapter.getGroup(groupPosition);
                    classLevelSortFather.isOpen = true;
                }
                break;
        }
    }
    
    /**
     * Maps the nine grade codes 10001 to 10009 to display labels; any other code returns null.
     */
    public String getClassLevelStr(int code){
        String level = null;
        switch (code) {
        case 10001:
            level = "幼儿园-小班";
            break;
        case 10002:
            level = "幼儿园-中班";
            break;
        case 10003:
            level = "幼儿园-大班";
            break;
        case 10004:
            level = "一年级";
            break;
        case 10005:
            level = "二年级";
            break;
        case 10006:
            level = "三年级";
            break;
        case 10007:
            level = "四年级";
            break;
        case 10008:
            level = "五年级";
            break;
        case 10009:
            level = "六年级";
            break;
        }
        return level;
    }
}
