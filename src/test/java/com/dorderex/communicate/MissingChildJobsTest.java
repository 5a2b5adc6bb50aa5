/*
 * Exercises the missing-child notice screens as a logged-in parent under Robolectric, against a
 * server reached through post. Parents are registered by replaying the SMS flow and reading the
 * code the server prints to System.out. Notices are seeded straight on the server. Tests then go
 * through the splash and login screens to the 公益 row and check the grid, the region wheels, the
 * clue tab, the 我的 tab and publishing. The static fields lastUserId and lastNoticeId hold the ids
 * from the latest registerParent and seedNotice call. Callers must read them before calling those
 * helpers again. The PHONES counter supplies both phone numbers and child names.
 */
package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import com.dorderex.communicate.activity.PubWelfareDetailActivity;
import com.dorderex.communicate.lib.wheel.WheelView;
import com.dorderex.communicate.staggeredgridview.views.StaggeredGridView;

import com.easemob.chat.EMChatManager;
import com.dorderex.communicate.activity.LoginActivity2;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.PubWelfareActivity;
import com.dorderex.communicate.activity.PublishAntiActivity;
import com.dorderex.communicate.activity.SplashActivity;

/** The missing-child notices, reached as a logged-in parent through HomeFragment's 公益 row. */
public class MissingChildJobsTest extends AppTestBase {
	/**
	 * Seeds from the clock, below 1,000,000, so numbers differ between runs. Each incrementAndGet
	 * gives a new value within a run, keeping phones and names distinct.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	@After
	public void logOutOfChat() {
		EMChatManager.getInstance().logout(null); // the chat stand-in's session outlives the test
	}

	/** Registers a fresh parent the way the app's registration does (SMS code, check, register); returns the phone. */
	static String registerParent() throws Exception {
		// "139" plus eight digits of the counter; counter 123457 gives 13900123457.
		String phone = String.format("139%08d", PHONES.incrementAndGet() % 100000000);
		// Standard output is captured only while the SMS request runs and is restored in finally
		// even if post throws, so later output is not swallowed.
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen, true, "UTF-8"));
		try {
			post("/xxt/sms/sendSms.do", "sendPhone", phone, "sendType", "0");
		} finally {
			System.setOut(out);
		}
		// Takes the digits printed after "SMS code for <phone>...: "; the assertion fails if no
		// such line was printed.
		Matcher m = Pattern.compile("SMS code for " + phone + ".*: (\\d+)").matcher(seen.toString("UTF-8"));
		assertTrue(m.find());
		post("/xxt/sms/getSendSmsBySendPhone.do", "sendPhone", phone, "sendCode", m.group(1));
		// Verifies the code, then registers. substring(7) of the eleven-digit phone keeps its last
		// four digits, so 13900123457 gets the nickname 家长3457, which postClue later expects as
		// the clue's signer.
		m = Pattern.compile("\"userId\":(\\d+)").matcher(post("/xxt/user/register", "isTeacher", "false", "mobilePhone", phone,
				"userPwd", "123456", "schoolId", "1", "nickName", "家长" + phone.substring(7)));
		assertTrue(m.find());
		lastUserId = m.group(1);
		return phone;
	}

	/** Logs the parent in on the login screen and opens 公益 from the home list. */
	static PubWelfareActivity openWelfare(String phone) {
		return welfareFrom(login(phone));
	}

	static MainActivity login(String phone) {
		EMChatManager.getInstance().logout(null); // the chat stand-in keeps an earlier test's session
		// The splash screen is expected to lead straight to the login screen when no session
		// exists.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LoginActivity2 login = next(splash, LoginActivity2.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, "123456");
		click(login.getWindow().getDecorView(), R.id.bt_login);
		// Login finishes asynchronously, so the main screen is taken only once a start has been
		// recorded.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, MainActivity.class);
	}

	static PubWelfareActivity welfareFrom(MainActivity main) {
		// Row 2's label is asserted before the tap, so a reordered home list fails here rather
		// than opening a different screen.
		ListView home = (ListView) main.findViewById(R.id.homeList);
		assertEquals("公益", ((TextView) home.getAdapter().getView(2, null, home).findViewById(R.id.tv_classify)).getText().toString());
		home.performItemClick(null, 2, 2);
		return next(main, PubWelfareActivity.class);
	}

	/**
	 * Set by seedNotice from the server's reply; clueTextRules uses it to ask the server for the
	 * notice's clues.
	 */
	static String lastNoticeId;
	/**
	 * Set by registerParent; myNotices and noticeWithoutPhotoShowsNoEarlierPhoto use it to publish
	 * as a given parent.
	 */
	static String lastUserId;

	/** Publishes a notice straight on the server (set-up for the browsing jobs); returns the child's name. */
	static String seedNotice(String areaCode) throws Exception {
		return seedNotice(areaCode, "1", "0");
	}

	/**
	 * Every seeded notice has age 6, sex 1, the same place and date, and two attachments. Only its
	 * unique name, area code and publisher vary. The reply's missingObj id is kept in
	 * lastNoticeId.
	 */
	static String seedNotice(String areaCode, String publisherType, String publisherId) throws Exception {
		String name = "童" + PHONES.incrementAndGet();
		String reply = post("/xxt/missing/addInfo", "vo", "{\"userName\":\"" + name + "\",\"sex\":1,\"age\":6,\"areaCode\":\"" + areaCode
				+ "\",\"missLocation\":\"公园门口\",\"missDate\":\"2015-06-01\",\"contactPhone\":\"13900000000\",\"publisherType\":" + publisherType
				+ ",\"publisherId\":" + publisherId + ","
				+ "\"attachmentInfo\":[{\"aceAddr\":\"file:///a.jpg\"},{\"aceAddr\":\"file:///b.jpg\"}]}");
		Matcher m = Pattern.compile("\"missingObj\":\\{\"id\":(\\d+)").matcher(reply);
		assertTrue(m.find());
		lastNoticeId = m.group(1);
		return name;
	}

	static StaggeredGridView grid(PubWelfareActivity w) {
		return (StaggeredGridView) w.findViewById(R.id.staggeredGridView1);
	}

	/**
	 * The staggered grid's first child holds the notice cells, so its child count is the number of
	 * notices shown.
	 */
	static ViewGroup items(PubWelfareActivity w) {
		return (ViewGroup) grid(w).getChildAt(0);
	}

	/** Chooses province, city and district on the region wheels and confirms. */
	static void chooseRegion(int province, int city, int district) {
		// Indices are wheel positions, not area codes; confirm must report a handled click.
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(city);
		((WheelView) d.findViewById(R.id.id_district)).setCurrentItem(district);
		assertTrue(d.findViewById(R.id.btn_confirm).performClick());
	}

	/** All notices, then those of one region from the wheels, and one opened with its photos and details. */
	@Test
	public void browseNoticesByRegionAndOpenOne() throws Exception {
		String phone = registerParent();
		seedNotice("440304");
		String mine = seedNotice("440305");
		PubWelfareActivity w = openWelfare(phone);
		waitFor(() -> items(w).getChildCount() >= 2);
		click(w.getWindow().getDecorView(), R.id.tv_selectCity);
		// The label expected on tv_selectCity joins the three names with hyphens.
		chooseRegion(3, 1, 2); // 广东省 深圳市 南山区 = 440305
		waitFor(() -> items(w).getChildCount() == 1);
		assertEquals("广东省-深圳市-南山区", ((TextView) w.findViewById(R.id.tv_selectCity)).getText().toString());
		assertTrue(items(w).getChildAt(0).performClick());
		PubWelfareDetailActivity d = next(w, PubWelfareDetailActivity.class);
		assertEquals(mine, ((TextView) d.findViewById(R.id.tv_missName)).getText().toString());
		assertEquals("6岁", ((TextView) d.findViewById(R.id.tv_age)).getText().toString());
		assertEquals("女孩", ((TextView) d.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("2015年06月01日", ((TextView) d.findViewById(R.id.tv_missDate)).getText().toString());
		assertEquals("公园门口", ((TextView) d.findViewById(R.id.tv_missAddr)).getText().toString());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_dots)).getChildCount());
	}

	/** A district named alike in two cities shows the notices of the city chosen. */
	@Test
	public void districtNamedAlikeInTwoCitiesFiltersByTheChosenCity() throws Exception {
		String phone = registerParent();
		String beijing = seedNotice("110105");
		seedNotice("220104");
		PubWelfareActivity w = openWelfare(phone);
		waitFor(() -> items(w).getChildCount() >= 2);
		click(w.getWindow().getDecorView(), R.id.tv_selectCity);
		chooseRegion(0, 0, 2); // 北京市 北京市 朝阳区 = 110105; 长春市 has a 朝阳区 too
		waitFor(() -> items(w).getChildCount() == 1);
		assertTrue(items(w).getChildAt(0).performClick());
		PubWelfareDetailActivity d = next(w, PubWelfareDetailActivity.class);
		assertEquals(beijing, ((TextView) d.findViewById(R.id.tv_missName)).getText().toString());
	}

	/** When the first load could not run, a region chosen later still fills the grid. */
	@Test
	public void regionAfterFailedFirstLoad() throws Exception {
		String phone = registerParent();
		seedNotice("440303");
		MainActivity main = login(phone);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo up = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Removing the active network before opening the screen stops the first load, leaving the
		// grid empty. The saved network is restored before the region is chosen, so the later load
		// can succeed.
		net.setActiveNetworkInfo(null);
		PubWelfareActivity w = welfareFrom(main);
		assertEquals(0, items(w).getChildCount());
		net.setActiveNetworkInfo(up);
		click(w.getWindow().getDecorView(), R.id.tv_selectCity);
		chooseRegion(3, 1, 0); // 广东省 深圳市 罗湖区 = 440303
		waitFor(() -> items(w).getChildCount() >= 1);
	}

	/** Opens the newest notice from the grid and turns to its clue tab. */
	static PubWelfareDetailActivity openNewestClues(PubWelfareActivity w, String name) {
		waitFor(() -> items(w).getChildCount() >= 1);
		assertTrue(items(w).getChildAt(0).performClick());
		PubWelfareDetailActivity d = next(w, PubWelfareDetailActivity.class);
		assertEquals(name, ((TextView) d.findViewById(R.id.tv_missName)).getText().toString());
		((ViewPager) d.findViewById(R.id.detailPager)).setCurrentItem(1);
		return d;
	}

	/** A grid cell or list row reused for a notice without a photo no longer shows the photo it showed before. */
	@Test
	public void noticeWithoutPhotoShowsNoEarlierPhoto() throws Exception {
		String phone = registerParent();
		String address = storedPicture("missing/" + PHONES.incrementAndGet() + ".jpg");
		// Publisher type 0 with this parent's id puts both notices in the parent's 我的 list.
		String publisher = "\"publisherType\":0,\"publisherId\":" + lastUserId;
		post("/xxt/missing/addInfo", "vo", "{\"userName\":\"童童\",\"areaCode\":\"440105\"," + publisher + "}");
		post("/xxt/missing/addInfo", "vo", "{\"userName\":\"童童\",\"areaCode\":\"440104\"," + publisher
				+ ",\"attachmentInfo\":[{\"aceAddr\":\"" + address + "\"}]}");
		PubWelfareActivity w = openWelfare(phone);
		waitFor(() -> items(w).getChildCount() > 0 && showsBitmap(items(w).getChildAt(0).findViewById(R.id.imageView1), 4));
		click(w.getWindow().getDecorView(), R.id.tv_selectCity);
		chooseRegion(3, 0, 1); // 广东省 广州市 海珠区 = 440105
		// Waits for the loading dialog to close so the cell is checked after it has been rebound.
		waitUntilClosed(ShadowDialog.getLatestDialog());
		assertFalse(showsBitmap(items(w).getChildAt(0).findViewById(R.id.imageView1), 4));

		ListView list = mine(w);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		waitFor(() -> showsBitmap(row.findViewById(R.id.iv_pic), 4));
		// Passing the filled row as convertView makes the adapter reuse it, as a scrolling list
		// would.
		list.getAdapter().getView(1, row, list);
		assertFalse(showsBitmap(row.findViewById(R.id.iv_pic), 4));
	}

	/** A clue posted on a notice shows in its clue list, signed with the parent's nickname. */
	@Test
	public void postClue() throws Exception {
		String phone = registerParent();
		String name = seedNotice("440106");
		PubWelfareDetailActivity d = openNewestClues(openWelfare(phone), name);
		ListView clues = (ListView) d.findViewById(R.id.lv_threadlist);
		// The empty-list check runs only after the loading dialog closes, so it cannot pass merely
		// because clues are still loading.
		waitUntilClosed(ShadowDialog.getLatestDialog());
		assertEquals(0, clues.getAdapter().getCount());
		type(d, R.id.txtMessage, "  在西湖边见过她 ");
		click(d.getWindow().getDecorView(), R.id.bt_send);
		waitFor(() -> clues.getAdapter().getCount() == 1);
		assertEquals("添加成功", lastToast());
		assertEquals("", ((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
		View row = clues.getAdapter().getView(0, null, clues);
		assertEquals("在西湖边见过她", ((TextView) row.findViewById(R.id.tv_descrip)).getText().toString());
		assertEquals("家长" + phone.substring(7), ((TextView) row.findViewById(R.id.tv_operator)).getText().toString());
	}

	/** An empty or over-long clue is refused with the screen's own messages and nothing is sent. */
	@Test
	public void clueTextRules() throws Exception {
		String phone = registerParent();
		String name = seedNotice("440111");
		PubWelfareDetailActivity d = openNewestClues(openWelfare(phone), name);
		ListView clues = (ListView) d.findViewById(R.id.lv_threadlist);
		waitUntilClosed(ShadowDialog.getLatestDialog());
		type(d, R.id.txtMessage, "   ");
		click(d.getWindow().getDecorView(), R.id.bt_send);
		assertEquals("输入内容不能空", lastToast());
		// 300 copies of one character must trip the too-long message.
		type(d, R.id.txtMessage, new String(new char[300]).replace('\0', '线'));
		click(d.getWindow().getDecorView(), R.id.bt_send);
		assertEquals("输入内容过多", lastToast());
		// The server's empty clue list for the seeded notice shows that neither refused clue was
		// sent.
		assertTrue(post("/xxt/missing/getClueInfo", "missId", lastNoticeId).contains("\"missingInfo\":[]"));
		assertEquals(0, clues.getAdapter().getCount());
	}

	static ListView mine(PubWelfareActivity w) {
		((ViewPager) w.findViewById(R.id.functionPager)).setCurrentItem(1);
		return (ListView) w.findViewById(R.id.lv_mylost);
	}

	/** The 我的 tab lists the notices this parent published (parents publish as type 0), not others'. */
	@Test
	public void myNotices() throws Exception {
		// The first registration seeds a notice under its own id. The second registration then
		// replaces lastUserId, so only the second notice belongs to the logged-in parent.
		registerParent();
		seedNotice("440104", "0", lastUserId); // another parent's
		String phone = registerParent();
		String name = seedNotice("440104", "0", lastUserId);
		PubWelfareActivity w = openWelfare(phone);
		ListView mine = mine(w);
		waitFor(() -> mine.getAdapter().getCount() == 1);
		View row = mine.getAdapter().getView(0, null, mine);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_chilname)).getText().toString());
		assertEquals("公园门口", ((TextView) row.findViewById(R.id.tv_city)).getText().toString());
		mine.performItemClick(row, 0, 0);
		PubWelfareDetailActivity d = next(w, PubWelfareDetailActivity.class);
		assertEquals(name, ((TextView) d.findViewById(R.id.tv_missName)).getText().toString());
	}

	/** A notice published with a gallery photo goes to the server and shows in the list and in mine. */
	@Test
	public void publishNoticeWithPhoto() throws Exception {
		String phone = registerParent();
		PubWelfareActivity w = openWelfare(phone);
		ListView mine = mine(w);
		waitUntilClosed(ShadowDialog.getLatestDialog());
		assertEquals(0, mine.getAdapter().getCount());
		click(w.getWindow().getDecorView(), R.id.tv_send);
		// Peeking keeps the intent for next and keeps a copy to hand PublishAntiActivity's result
		// back later.
		Intent send = shadowOf(w).peekNextStartedActivityForResult().intent;
		PublishAntiActivity p = next(w, PublishAntiActivity.class);

		click(p.getWindow().getDecorView(), R.id.iv_photo);
		// The photo tap starts a gallery pick whose EXTRA_OUTPUT names the cropped file; the test
		// writes a 4x4 JPEG there as if the crop had run.
		Intent gallery = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File cropped = new File(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		ImageView photo = (ImageView) p.findViewById(R.id.iv_photo);
		waitFor(() -> showsBitmap(photo, 4));

		String name = "童" + PHONES.incrementAndGet();
		type(p, R.id.et_name, name);
		((RadioButton) p.findViewById(R.id.rb_girl)).setChecked(true);
		type(p, R.id.et_age, "7");
		type(p, R.id.et_missdate, "2015-07-02");
		type(p, R.id.et_location, "少年宫");
		type(p, R.id.et_contact, "王女士");
		type(p, R.id.et_phone, phone);
		type(p, R.id.et_description, "红色外套");
		click(p.getWindow().getDecorView(), R.id.bt_publish);
		waitFor(p::isFinishing);
		assertEquals("发布成功", lastToast());
		shadowOf(w).receiveResult(send, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

		waitFor(() -> mine.getAdapter().getCount() == 1);
		View row = mine.getAdapter().getView(0, null, mine);
		assertEquals(name, ((TextView) row.findViewById(R.id.tv_chilname)).getText().toString());
		assertEquals("女孩", ((TextView) row.findViewById(R.id.tv_sex)).getText().toString());
		String all = post("/xxt/missing/list");
		// The new notice's name must appear in the server list before the crop_cache_file.jpg
		// attachment name, so the upload is tied to this notice.
		assertTrue(all.indexOf(name) > 0 && all.indexOf(name) < all.indexOf("crop_cache_file.jpg"));
		// Counts notices by occurrences of "missDate"; limit -1 keeps trailing pieces, so three
		// occurrences give four pieces and a count of 3.
		int listed = all.split("\"missDate\"", -1).length - 1;
		waitFor(() -> items(w).getChildCount() == listed);
		ImageView inGrid = (ImageView) items(w).getChildAt(0).findViewById(R.id.imageView1);
		waitFor(() -> showsBitmap(inGrid, 4));
		assertTrue(items(w).getChildAt(0).performClick());
		PubWelfareDetailActivity d = next(w, PubWelfareDetailActivity.class);
		assertEquals(name, ((TextView) d.findViewById(R.id.tv_missName)).getText().toString());
		ViewGroup carousel = (ViewGroup) d.findViewById(R.id.adPager);
		// The detail carousel's first page must show the uploaded photo.
		waitFor(() -> carousel.getChildCount() > 0 && showsBitmap(carousel.getChildAt(0), 4));
	}

	/** A notice without a valid age and date, or without name, place and phone, is refused before sending. */
	@Test
	public void publishFieldRules() throws Exception {
		PubWelfareActivity w = openWelfare(registerParent());
		click(w.getWindow().getDecorView(), R.id.tv_send);
		PublishAntiActivity p = next(w, PublishAntiActivity.class);
		type(p, R.id.et_name, "童童");
		type(p, R.id.et_age, "7");
		type(p, R.id.et_missdate, "七月");
		click(p.getWindow().getDecorView(), R.id.bt_publish);
		assertEquals("请正确填写年龄和走失日期", lastToast());
		type(p, R.id.et_missdate, "2015-07-02");
		click(p.getWindow().getDecorView(), R.id.bt_publish);
		assertEquals("请填写孩子姓名、走失地点和联系电话", lastToast());
		assertTrue(!p.isFinishing());
	}
}
