/*
 * Builds the server addresses used by the app's network calls. Two base addresses are formed once,
 * when the class loads, from the communicate.server system property, falling back to a built-in
 * host and port: PREFIX ends in /xxt/ and url ends in /mapWeb/. Each getter appends a fixed path
 * to one of these bases, while the two home-screen methods return fixed banner image paths and
 * titles. Every getter checks the shared isTest flag on each call, so clearing it makes all of
 * them return an empty string or an empty array.
 */
package com.dorderex.communicate.net;

public class HttpApi {
	public static  final String PREFIX = "http://" + System.getProperty("communicate.server", "203.0.113.10:8011") + "/xxt/";
	/**
	 * Second base, used by the watch and map control endpoints. It reads the same property as
	 * PREFIX, so both bases always point at the same host and differ only in the context path.
	 */
	public static  final String url="http://" + System.getProperty("communicate.server", "203.0.113.10:8011") + "/mapWeb/";

	/**
	 * Public and mutable. Every getter reads it on each call, so changing it at runtime switches
	 * all addresses at once. When it is false, the URL getters return an empty string and the two
	 * array getters return an empty array.
	 */
	public static boolean isTest = true;

	public static boolean isFirst = true;

	/**
	 * Builds a new array on each call, so a caller may modify the result without affecting later
	 * calls. The three image paths line up by index with the titles from getMainHomeADTitle.
	 */
	public static String[] getMainHomeHotADPath() {
		if (isTest) {
			return new String[] {
					"http://cdn.example/ad/app_ad_01.png",
					"http://cdn.example/ad/app_ad_02.png",
					"http://cdn.example/ad/app_ad_03.png" };
		} else {
			// A zero-length array rather than null, so callers can iterate over the result without
			// a null check.
			return new String[] {};
		}

	}

	/**
	 * The title at index i belongs to the image at index i of getMainHomeHotADPath. Both arrays
	 * have three entries when isTest is true and none otherwise.
	 */
	public static String[] getMainHomeADTitle() {
		if (isTest) {
			return new String[] { "亲子防护·给您不一样的体验", "智能定位手表", "关爱儿童·远离伤害" };
		} else {
			return new String[] {};
		}
	}


    public static String getVersionPath()
	{
		if (isTest)
		{
			return PREFIX + "download/info";
		}
		else 
		{
			// Returns an empty string rather than null, the same value every URL getter below
			// returns in its else branch.
			return "";
		}
	}
	public static String getLocationSchoolAddress()
	{
		if (isTest)
		{
			return PREFIX + "school/schoolInfo";
		}
		else
		{
			return "";
		}
	}

	public static String getLocationClassAddress()
	{
		if (isTest)
		{
			// Resolves to the same address as getClassesInfo.
			return PREFIX + "classes/classesInfo";
		}
		else
		{
			return "";
		}
	}

	public static String getClassesByUser()
	{
		if (isTest)
		{
			return PREFIX + "classes/getClassesByUser";
		}
		else
		{
			return "";
		}
	}

	/**获取验证码*/
	public static String getCode()
	{
		if (isTest)
		{
			// The SMS endpoints share the sms path segment; checkCode points at the companion
			// lookup by sending phone.
			return PREFIX + "sms/sendSms.do";
		}
		else
		{
			return "";
		}
	}


	/**校验验证码*/
	public static String checkCode()
	{
		if (isTest)
		{
			return PREFIX + "sms/getSendSmsBySendPhone.do";
		}
		else
		{
			return "";
		}
	}

	/**注册*/
	public static String register()
	{
		if (isTest)
		{
			return PREFIX + "user/register";
		}
		else
		{
			return "";
		}
	}

	/**登录*/
	public static  String getLogin()
	{
		if (isTest)
		{
			return PREFIX + "user/login";
		}
		else
		{
			return "";
		}
	}


	/**修改密码*/
	public static  String updatePWD()
	{
		if (isTest)
		{
			return PREFIX + "user/updatePwd";
		}
		else
		{
			return "";
		}
	}

	/**忘记密码*/
	public static  String resetPwd()
	{
		if (isTest)
		{
			return PREFIX + "user/resetPwd";
		}
		else
		{
			return "";
		}
	}



/**得到最新的老师id*/
	public static  String getLastTeacherId()
	{
		if (isTest)
		{
			return PREFIX + "user/getMaxNum";
		}
		else
		{
			return "";
		}
	}



	/**获取班级基本信息*/
	public static  String getClassLevelInfo()
	{
		if (isTest)
		{
			// getCourseInfo resolves to this same common/getDic address.
			return PREFIX + "common/getDic";
		}
		else
		{
			return "";
		}
	}




	/**添加班级*/
	public static  String getAddClassesData()
	{
		if (isTest)
		{
			return PREFIX + "classes/add";
		}
		else
		{
			return "";
		}
	}



	/**得到班级的具体信息*/
	public static  String getClassesInfo()
	{
		if (isTest)
		{
			return PREFIX + "classes/classesInfo";
		}
		else
		{
			return "";
		}
	}

	/**发布作业*/
	public static  String uploadData()
	{
		if (isTest)
		{
			return PREFIX + "teacher/teacherSendHomeWork";
		}
		else
		{
			return "";
		}
	}

	/**修改老师信息*/
	public static  String updateTeacherInfo()
	{
		if (isTest)
		{
			return PREFIX + "user/update";
		}
		else
		{
			return "";
		}
	}

	/**删除老师账号*/
	public static  String deleteTeacherInfo()
	{
		if (isTest)
		{
			return PREFIX + "user/delete";
		}
		else
		{
			return "";
		}
	}

    /**得到科目信息*/
	public static  String getCourseInfo()
	{
		if (isTest)
		{
			return PREFIX + "common/getDic";
		}
		else
		{
			return "";
		}
	}
/**根据用户老师id查相应班级及科目*/
	public static  String getCourseByUser()
	{
		if (isTest)
		{
			return PREFIX + "classes/getCoursesByUser";
		}
		else
		{
			return "";
		}
	}
/**根据科目id，得到相应班级的信息*/
	public static  String getClassesByCourse()
	{
		if (isTest)
		{
			return PREFIX + "classes/getClassesByCourse";
		}
		else
		{
			return "";
		}
	}

	/**修改班级*/
	public static  String updateClassInfo()
	{
		if (isTest)
		{
			return PREFIX + "classes/update";
		}
		else
		{
			return "";
		}
	}

	/**删除班级*/
	public static  String deleteClassInfo()
	{
		if (isTest)
		{
			return PREFIX + "classes/delete";
		}
		else
		{
			return "";
		}
	}

	/**得到所有群信息*/
	public static  String getGroupInfo()
	{
		if (isTest)
		{
			return PREFIX + "imGroup/getGroupInfo";
		}
		else
		{
			return "";
		}
	}

	/**初始化班级群*/
	public static  String getDefaultGroupInfo()
	{
		if (isTest)
		{
			return PREFIX + "imGroup/class/groupInfo";
		}
		else
		{
			return "";
		}
	}

	/**更新群信息*/
	public static  String updateGroupInfo()
	{
		if (isTest)
		{
			return PREFIX + "imGroup/update";
		}
		else
		{
			return "";
		}
	}

	/**新建群*/
	public static  String addGroupInfo()
	{
		if (isTest)
		{
			return PREFIX + "imGroup/add";
		}
		else
		{
			return "";
		}
	}

	/**删除群*/
	public static  String deleteGroupInfo()
	{
		if (isTest)
		{
			return PREFIX + "imGroup/delete";
		}
		else
		{
			return "";
		}
	}


	/**查看用户信息*/
	public static  String queryUserInfo()
	{
		if (isTest)
		{
			return PREFIX + "user/getUserInfo";
		}
		else
		{
			return "";
		}
	}

		/*公告*/
	/**添加公告*/
	public static  String addNoticeInfo()
	{
		if (isTest)
		{
			return PREFIX + "notice/add";
		}
		else
		{
			return "";
		}
	}

	/**修改公告*/
	public static  String updateNoticeInfo()
	{
		if (isTest)
		{
			return PREFIX + "notice/update";
		}
		else
		{
			return "";
		}
	}

	/**删除公告*/
	public static  String deleteNoticeInfo()
	{
		if (isTest)
		{
			return PREFIX + "notice/delete";
		}
		else
		{
			return "";
		}
	}

	/**查看公告*/
	public static  String checkNoticeInfo()
	{
		if (isTest)
		{
			return PREFIX + "notice/notices";
		}
		else
		{
			return "";
		}
	}
	/**查看老师发布的作业 */
	public static  String queryHomeWork()
	{
		if (isTest)
		{
			return PREFIX + "teacher/queryTeacherHomeWork";
		}
		else
		{
			return "";
		}
	}
	/**查看老师发布的作业 */
	public static  String queryFamilyWork()
	{
		if (isTest)
		{
			// Resolves to the same address as queryHomeWork.
			return PREFIX + "teacher/queryTeacherHomeWork";
		}
		else
		{
			return "";
		}
	}
	/**修改老师发布的作业*/
	public static  String updateHomeWork()
	{
		if (isTest)
		{
			return PREFIX + "teacher/updateTeacherHomeWork";
		}
		else
		{
			return "";
		}
	}


	/**保存提醒课程*/
	public  static  String saveCourse(){
		if(isTest){
			return PREFIX+"classes/saveCourse";
		}
		else{
			return "";
		}
	}


	/**更新头像*/
	public  static  String updateUserPic(){
		if(isTest){
			return PREFIX+"user/updateUserPic";
		}
		else{
			return "";
		}
	}



	/**添加好友 */
	public static  String addFriend()
	{
		if (isTest)
		{
			return PREFIX + "userRela/add";
		}
		else
		{
			return "";
		}
	}


	/** 查询好友*/
	public static  String getFriends()
	{
		if (isTest)
		{
			return PREFIX + "userRela/friends";
		}
		else
		{
			return "";
		}
	}


	/**删除朋友*/
	public static  String deleteFriend()
	{
		if (isTest)
		{
			return PREFIX + "userRela/delUserRela";
		}
		else
		{
			return "";
		}
	}

	/**修改好友备注信息*/
	public static  String updateRemark()
	{
		if (isTest)
		{
			return PREFIX + "userRela/update";
		}
		else
		{
			return "";
		}
	}


	/*----------走丢儿童模块-------*/
	/*走丢儿童列表*/
	public static  String missChild()
	{
		if (isTest)
		{
			return PREFIX + "missing/list";
		}
		else
		{
			return "";
		}
	}


	/*走丢儿童上传*/
	public static  String addMissing()
	{
		if (isTest)
		{
			return PREFIX + "missing/addInfo";
		}
		else
		{
			return "";
		}
	}

	/*我的走丢*/
	public static  String getMyMissingInfo()
	{
		if (isTest)
		{
			return PREFIX + "missing/getMyMissingInfo";
		}
		else
		{
			return "";
		}
	}

	/*发布线索*/
	public static  String addClue()
	{
		if (isTest)
		{
			return PREFIX + "missing/addClue";
		}
		else
		{
			return "";
		}
	}

	/*线索列表*/
	public static  String getClueInfo()
	{
		if (isTest)
		{
			return PREFIX + "missing/getClueInfo";
		}
		else
		{
			return "";
		}
	}


	/*根据学校查班级信息*/
	public static  String getCreateGroupClassInfo()
	{
		if (isTest)
		{
			return PREFIX + "classes/getClassBySchool";
		}
		else
		{
			return "";
		}
	}

	/*查找用户*/
	public static  String getUserInfo()
	{
		if (isTest)
		{
			return PREFIX + "userRela/current/userInfo";
		}
		else
		{
			return "";
		}
	}


	/*创建群成员*/
	public static  String addGroupMember() {
		if (isTest) {
			return PREFIX + "groupMember/add";
		} else {
			return "";
		}
	}
		/*查看群成员*/
	public static  String getGroupMembers() {
		if (isTest) {
			return PREFIX + "groupMember/members";
		} else {
			return "";
		}
	}
			/*删除群成员*/
	public static  String deleteGroupMembers() {
		if (isTest) {
			return PREFIX + "groupMember/delete";
		} else {
			return "";
		}
	}
	/**添加班级信息和对应群消息*/
	public static  String addClassInfoAndGroupInfo() {
		if (isTest) {
			return PREFIX + "classes/addClassGroup";
		} else {
			return "";
		}
	}

	/**
	 * 向儿童手表发送远程红花送给他人
	 * */
	public static  String loverReward() {
		if (isTest) {
			// Watch commands such as this one, remind and the three sos getters go through PREFIX.
			// Find, power-off, monitor and bind go through url instead.
			return PREFIX + "watch/command/flower";
		} else {
			return "";
		}
	}

	/**
	 * 查找手表
	 * */
	public static  String findWatch() {
		if (isTest) {
			// Uses the url base, so the request goes to the /mapWeb/ context rather than /xxt/.
			return url + "mapApp/MapAppControl/findWatch";
		} else {
			return "";
		}
	}

	/**
	 * 手表ＵＩ远程提醒
	 * */
	public static  String getRemind() {
		if (isTest) {
			return PREFIX + "watch/command/remind";
		} else {
			return "";
		}
	}

	/**
	 * SOS求救1
	 * */
	public static  String SosFamily1() {
		if (isTest) {
			return PREFIX + "watch/command/sos1";
		} else {
			return "";
		}
	}

	/**
	 * SOS求救2
	 * */
	public static  String SosFamily2() {
		if (isTest) {
			return PREFIX + "watch/command/sos2";
		} else {
			return "";
		}
	}

	/**
	 * SOS求救3
	 * */
	public static  String SosFamily3() {
		if (isTest) {
			return PREFIX + "watch/command/sos3";
		} else {
			return "";
		}
	}
	/**
	 * 手表关机
	 * */
	public static  String PowerOff() {
		if (isTest) {
			return url + "mapApp/MapAppControl/powerOffWatch";
		} else {
			return "";
		}
	}
	/**
	 * 更换中心号码
	 * */
	public static  String altercorenum() {
		if (isTest) {
			return PREFIX + "/watch/command/center";
		} else {
			return "";
		}
	}

	/**
	 * 判断是不是群主
	 * */
	public static  String isGroupOwner() {
		if (isTest) {
			// Resolves to the same address as getGroupInfo.
			return PREFIX + "imGroup/getGroupInfo";
		} else {
			return "";
		}
	}

	/**
	 * 远程监听手表
	 */
	public static String monitorwatch() {
		if (isTest) {
			return url + "mapApp/MapAppControl/monitorWatch";
		} else {
			return "";
		}
	}

	/**
	 * 绑定设备SN码到APP账户
	 */
	public static String devicenumber() {
		if (isTest) {
			// Returns a bare path with no query separator, unlike the map-control getters that
			// follow it, so any parameters must be supplied separately.
			return url + "mapApp/MapAppControl/bindSn";
		} else {
			return "";
		}
	}

	public static String addpenurl() {
		if (isTest) {
			// The trailing question mark means callers append a query string directly, such as
			// a=1&b=2, without adding their own separator. The same holds for the other
			// map-control getters ending in a question mark.
			return url + "mapApp/MapAppControl/showLocationRulerById?";
		} else {
			return "";
		}
	}

	public static String penurlist() {
		if (isTest) {
			return url + "mapApp/MapAppControl/viewRulerList?";
		} else {
			return "";
		}
	}

	public static String indexurl() {
		if (isTest) {
			return url + "mapApp/MapAppControl/showLocation?";
		} else {
			return "";
		}
	}

	public static String trackurl() {
		if (isTest) {
			return url + "mapApp/MapAppControl/showLocationTrack?";
		} else {
			return "";
		}	}

	public static String savesnurl() {
		if (isTest) {
			return url + "mapApp/MapAppControl/getWatchInfo?";
		} else {
			return "";
		}
	}

	public static String WarningMessageurl() {
		if (isTest) {
			// Already ends with the alert.loginId parameter name and its equals sign, so the
			// caller appends only the login id value. Any further parameters must begin with an
			// ampersand.
			return url + "mapApp/MapAppControl/viewAlertList?alert.loginId=";
		} else {
			return "";
		}
	}

	public static String DelWarningurl() {
		if (isTest) {
			// Ends in a question mark, so the caller appends the id parameters of the alert to
			// delete.
			return url + "mapApp/MapAppControl/delAlertById?";
		} else {
			return "";
		}
	}
	/**
	 * 得到好友信息
	 */
	public static String findFriend() {
		if (isTest) {
			return PREFIX + "userRela/current/friends";
		} else {
			return "";
		}
	}
	/*根据手表查找绑定的SN码*/
	public static String findBindSn() {
		if (isTest) {
			return url + "mapApp/MapAppControl/findBindSn";
		} else {
			return "";
		}
	}

	/*修改好友备注名*/
	public static String updateFriendNickName() {
		if (isTest) {
			return PREFIX + "userRela/updateNickName";
		} else {
			return "";
		}
	}

	/**
	 * 修改群中成员信息(备注)
	 */
	public static String updateGroupMemberInfo()
	{
		if (isTest) {
			return PREFIX + "groupMember/update";
		} else {
			return "";
		}
	}

	/*判断账号是否存在*/
	public static String JudgeNumber() {
		if (isTest) {
			return PREFIX + "parents/checkedPhone";
		} else {
			return "";
		}
	}



	/*得到当前用户所加入的群*/
	public static String isJoinGroup() {
		if (isTest) {
			return PREFIX + "groupMember/current/groups";
		} else {
			return "";
		}
	}

	/**
	 * 外网得到手表信息
	 */
	public static String getWatchNumber() {
		if (isTest) {
			return url + "mapApp/MapAppControl/setWatch";
		} else {
			return "";
		}
	}

	/**
	 * 删除电子围栏记录
	 * */
	public static String Delpenurl() {
		if (isTest) {
			// Ends in a question mark like delAlertById, so the fence record's id parameters are
			// appended by the caller.
			return url + "mapApp/MapAppControl/delRulerById?";
		} else {
			return "";
		}
	}

/**
	 * 注册手表
	 * */
	public static String registerWatch() {
		if (isTest) {
			return PREFIX + "user/registerWatch";
		} else {
			return "";
		}
	}

	/**
	 * 登陆手表
	 * */
	public static String loginWatch() {
		if (isTest) {
			return PREFIX + "user/loginWatch";
		} else {
			return "";
		}
	}

	/**
	 * 完善手表信息
	 * */
	public static String updateWatchInfo() {
		if (isTest) {
			return PREFIX + "/user/completeWatch";
		} else {
			return "";
		}
	}

	/*** 发送sos开关的命令到URL
	 */
	public static String sendsosUrl(){
		// The sos, low-power and removal switch getters share this pattern: each uses the url base
		// and ends in a question mark for the caller's query string.
		if (isTest) {
			return url + "mapApp/MapAppControl/sosSwitch?";
		} else {
			return "";
		}
	}

	/*** 发送低电量开关的命令到URL
	 */
	public static String sendlowUrl(){
		if (isTest) {
			return url + "mapApp/MapAppControl/lowPowerSwitch?";
		} else {
			return "";
		}
	}

	/*** 发送拆除开关的命令到URL
	 */
	public static String senddemolishurl(){
		if (isTest) {
			return url + "mapApp/MapAppControl/removeSwitch?";
		} else {
			return "";
		}
	}
}
