/*
 * Application subclass that runs at process start to make itself reachable through static fields,
 * start the chat helper and set up the global image loader. It also holds login-session data
 * (teacher records, courses, user relations, class year lists, class levels and the system user)
 * in public fields. Screens store that data through the setters and read it through the getters,
 * and nothing in this class fills them itself. Contacts, user name, password, current user info
 * and logout are all passed straight to the single static hxSDKHelper.
 */
package com.dorderex.communicate;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dorderex.communicate.domain.User;
import com.dorderex.communicate.domain.classes.ClassInfoData;
import com.dorderex.communicate.domain.classes.ClassLevelInfo;
import com.dorderex.communicate.domain.classes.ClassYearSortFather;
import com.dorderex.communicate.domain.user.LoginUserInfo;
import com.dorderex.communicate.domain.user.TeacherCoursesInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CommunicateApplication extends Application{
	
	/**
	 * Assigned in onCreate, so it is null for any code that reads it before the Application has
	 * been created.
	 */
	public static Context applicationContext;
	/**
	 * Backs getInstance(). It stays null until onCreate runs.
	 */
	private static CommunicateApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";

	/**
	 * 当前用户node(就是占位符默认为空)
	 */
	public static String currentUserNick = "";
	/**
	 * Built when the class loads, but its onInit call is made only from onCreate.
	 */
	public static CommunicateHXSDKHelper hxSDKHelper = new CommunicateHXSDKHelper();
	public List<LoginUserInfo.UserObj.Teacher> teacherInfos;
	public List<TeacherCoursesInfo> teacherCourses;
	public List<LoginUserInfo.UserObj.UserRela> loginUserRelas;
	public List<ClassYearSortFather> fatherYearList;
	public List<List<ClassInfoData.ClassInfo>> childYearList ;
	public List<ClassLevelInfo> classLevelInfos;
	public boolean isPaste = false;

	public LoginUserInfo.UserObj systemAsUsers;
	/**
	 * 好友消息界面是否显示班级名
	 */
	public boolean isFriendNiceName = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are assigned before hxSDKHelper.onInit, so anything that runs during that
		// call and uses applicationContext or getInstance() sees this object rather than null.
		applicationContext = this;
		instance = this;
		//调用CommunicateHXSDKHelper的 onInit用于初始化一些动作 
		hxSDKHelper.onInit(applicationContext);

		//cache目录
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"/cache");
		//配置ImageLoaderConfiguration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
		.discCacheExtraOptions(480, 800, null)// 设置缓存的详细信息，最好不要设置这个
		.threadPoolSize(3)//线程池内加载的数量
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new WeakMemoryCache())//可以通过自己的内存缓存实现
		.memoryCacheSize(2 * 1024 * 1024)
		.discCacheSize(50 * 1024 * 1024)  //50M
		.discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.discCacheFileCount(100) //缓存的文件数量
		.discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
		.writeDebugLogs()  //打印debug log
		.build(); 
		//全局初始化此配置
		ImageLoader.getInstance().init(config);
	}

	public static CommunicateApplication getInstance() {
		return instance;
	}

	/**
	 * 获取内存中好友user list
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 更新内存中的好友user list
	 * @param userName
	 */
	public void updateContactList(String userName) {
		hxSDKHelper.updateContactList(userName);
	}


	/**
	 * 设置内存中的contact list
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取用户名
	 * @return
	 */
	public String getUserName() {
		// The user name is whatever the helper stores as its HX id, so setUserName and getUserName
		// go through the same helper value.
		return hxSDKHelper.getHXId();
	}
	/**
	 * 获取密码
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}
	/**
	 * 设置密码
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登录,清空数据
	 */
	public void logout(EMCallBack emCallBack) {
		// Only the helper gets the logout call and the callback. The session fields of this class
		// (teacherInfos, teacherCourses and the rest) keep their values.
		hxSDKHelper.logout(emCallBack);
	}

	/**
	 * The getters return the same list object that was stored, not a copy, so a caller that
	 * changes it changes the shared session state.
	 */
	public List<LoginUserInfo.UserObj.Teacher> getTeacherInfos()
	{
		return  teacherInfos;
	}
	public  void  setTeacherInfos(List<LoginUserInfo.UserObj.Teacher> teacherInfos)
	{
		this.teacherInfos = teacherInfos;
	}

	public List<TeacherCoursesInfo> getTeacherCourses()
	{
		return  teacherCourses;
	}
	public  void  setTeacherCourses(List<TeacherCoursesInfo> teachercourses)
	{
		this.teacherCourses = teachercourses;
	}

	public void setClassLevelInfo(List<ClassLevelInfo>  classLevelInfos)
	{
		this.classLevelInfos = classLevelInfos;
	}

	public List<ClassLevelInfo> getClassLevelInfo()
	{
		return  classLevelInfos;
	}

	public List<LoginUserInfo.UserObj.UserRela> getLoginUserRelas()
	{
		return loginUserRelas;
	}

	public void setLoginUserRelas(List<LoginUserInfo.UserObj.UserRela>  loginUserRelas)
	{
		this.loginUserRelas= loginUserRelas;
	}
	public User getCurrentUserInfo(String userName)
	{
		return  hxSDKHelper.getCurrentUserInfo(userName);
	}

	public List<ClassYearSortFather> getFatherYearList()
	{
		return fatherYearList;
	}

	public void setFatherYearList(List<ClassYearSortFather> fatheryearList)
	{
		this.fatherYearList = fatheryearList;
	}

	public List<List<ClassInfoData.ClassInfo>> getChildYearList()
	{
		return childYearList;
	}

	public  void setChildYearList(List<List<ClassInfoData.ClassInfo>> childYearList)
	{
		this.childYearList = childYearList;
	}

	public LoginUserInfo.UserObj getSystemAsUsers()
	{
		return   systemAsUsers;
	}

	public void  setSystemAsUsers(LoginUserInfo.UserObj  systemAsUsers)
	{
		this.systemAsUsers = systemAsUsers;
	}

	public boolean isFriendNiceName() {
		return isFriendNiceName;
	}

	public void setFriendNiceName(boolean isFriendNiceName) {
		this.isFriendNiceName = isFriendNiceName;
	}
}
