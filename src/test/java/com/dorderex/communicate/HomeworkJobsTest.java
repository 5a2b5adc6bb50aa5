/*
 * Drives the app's homework screens under Robolectric against a server reached through the base
 * class's postJson and call helpers. Each test seeds teachers, classes, courses or homework on the
 * server, logs in, taps the home list's first row, walks the chain of activities it opens, then
 * checks the views and the data the server stored. The shadows only record started intents, so
 * each screen started for a result is built from its recorded intent with forResult. Its result is
 * then handed back with receiveResult. The picture test points the communicate.oss.dir property at
 * the TemporaryFolder so its upload can be found on disk.
 */
package com.dorderex.communicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dorderex.communicate.activity.DailyWorkActivity;
import com.dorderex.communicate.activity.ImagePagerActivity;
import com.dorderex.communicate.activity.LonelyCourseActivity;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.MultiselectActivity;
import com.dorderex.communicate.activity.ReleaseWorkActivity;
import com.dorderex.communicate.activity.SelectCourseActivity;
import com.dorderex.communicate.activity.WorkClassActivity;
import com.dorderex.communicate.activity.WorkListActivity;
import com.dorderex.communicate.adapter.DailyWorkAdapter;
import com.dorderex.communicate.customview.KCalendar;

/** Homework seen by a parent, courses set and homework assigned by a teacher. */
public class HomeworkJobsTest extends SchoolJobsBase {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so pictures uploaded by one
	 * test cannot satisfy the file check in another.
	 */
	@Rule
	public TemporaryFolder oss = new TemporaryFolder();

	/**
	 * Asserts the recorded intent names the expected class before building it, so a wrong screen
	 * fails on a class-name mismatch. setup runs the activity through its start-up calls with that
	 * intent, so the screen sees the intent's extras.
	 */
	static <T extends Activity> T forResult(IntentForResult r, Class<T> type) {
		assertEquals(type.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, r.intent).setup().get();
	}

	/** Taps the home tab's "作业" row and returns the screen it leads to. */
	static <T extends Activity> T homework(MainActivity main, Class<T> type) {
		// The wait is needed because the next screen may be started only after asynchronous work.
		// peek leaves the recorded intent in place for next to take.
		item(main.findViewById(R.id.homeList), 0);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return next(main, type);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the server for one class's homework and returns its voList array; for classId 5 the
	 * body sent is {"cId":5}.
	 */
	static JsonArray homeworkOf(int classId) {
		return postJson("teacher/queryTeacherHomeWork", "vo", "{\"cId\":" + classId + "}").getAsJsonArray("voList");
	}

	/**
	 * A parent sees homework sent for their class in a course's daily list and can open its
	 * picture. They can also filter the list by a date range chosen on the calendar popup.
	 */
	@Test
	public void parentSeesHomeworkByCourseAndDateWithPictures() {
		JsonObject t = newTeacher("孙老师");
		int classId = newClass(t, "四年级1班");
		String phone = newParent("小丽");
		joinClass(classId, "xxparent" + phone);
		String pic = "http://xlx.oss-cn-hangzhou.aliyuncs.com/homeWork/p1.jpg";
		// Sends homework straight to the server with one picture attachment at sort position 1.
		// After row 1 of the course list is chosen, the daily list is expected to hold exactly
		// this entry.
		postJson("teacher/teacherSendHomeWork", "vo", "{\"cId\":" + classId + ",\"uId\":" + t.get("userId").getAsString()
				+ ",\"dicCode\":2,\"hTopic\":\"口算练习\",\"hText\":\"第5页\",\"attachmentInfo\":[{\"aceAddr\":\"" + pic
				+ "\",\"aceName\":\"homeWork/p1.jpg\",\"aceType\":0,\"tSort\":1}]}");
		SelectCourseActivity select = homework(login(phone), SelectCourseActivity.class);
		ListView courses = select.findViewById(R.id.lv_account);
		// Seven course rows must be present before row 1 is tapped, or the tap could hit a list
		// still loading.
		waitFor(() -> count(courses) == 7);
		item(courses, 1);
		DailyWorkActivity daily = next(select, DailyWorkActivity.class);
		ListView works = daily.findViewById(R.id.lv_dailylist);
		waitFor(() -> count(works) == 1);
		// A null convertView makes the adapter build a fresh row, so its texts can be read without
		// laying out the list.
		View row = works.getAdapter().getView(0, null, works);
		assertEquals("口算练习", text(row, R.id.tv_workQ));
		assertEquals("孙老师", text(row, R.id.tv_teacher));
		// The start is read from the application shadow because it records activities started from
		// any context.
		item(row.findViewById(R.id.lv_imglist), 0);
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertArrayEquals(new String[] { pic }, shown.getStringArrayExtra("image_urls"));
		// The pager is built from the same intent and must have one page for the single URL.
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, shown).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.vp_images)).getAdapter().getCount());

		// Committing the popup before any date is picked must only show the empty-time toast.
		click(daily.getWindow().getDecorView(), R.id.bt_calendar);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(pop, R.id.bt_commit);
		assertEquals("选择时间不能为空", lastToast());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// For the start field and then the end field, opens the calendar popup and taps the cell
		// tagged with today's yyyy-MM-dd date, so the range runs from today to today.
		for (int end : new int[] { R.id.rl_satrt, R.id.rl_over }) {
			click(pop, end);
			PopupWindow calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			KCalendar days = calendar.getContentView().findViewById(R.id.popupwindow_calendar);
			assertTrue(days.findViewWithTag(today).performClick());
		}
		((DailyWorkAdapter) works.getAdapter()).updateList(new ArrayList<>());
		click(pop, R.id.bt_commit);
		// The calendar button then shows the range as start/end, for example
		// 2015-06-01/2015-06-01.
		assertEquals(today + "/" + today, ((TextView) daily.findViewById(R.id.bt_calendar)).getText().toString());
		waitFor(() -> count(works) == 1);
	}

	/**
	 * A teacher with no course yet picks a course, ticks a class on the multiselect screen and
	 * saves. The server must then bind that class to the course.
	 */
	@Test
	public void teacherSetsCourseAndClasses() {
		JsonObject t = newTeacher("吴老师");
		int classId = newClass(t, "二年级1班");
		LonelyCourseActivity lonely = homework(loginTeacher(t), LonelyCourseActivity.class);
		ListView courses = lonely.findViewById(R.id.lv_account);
		waitFor(() -> count(courses) == 7);
		item(courses, 1);
		// The request is kept because its intent is needed again to deliver MultiselectActivity's
		// result back to the course screen.
		IntentForResult started = shadowOf(lonely).getNextStartedActivityForResult();
		MultiselectActivity multi = forResult(started, MultiselectActivity.class);
		ListView classes = multi.findViewById(R.id.lv_class_list);
		waitFor(() -> count(classes) == 1);
		// Sending with no class ticked must show the prompt and leave the screen open.
		click(multi.getWindow().getDecorView(), R.id.iv_send);
		assertEquals("请选择班级", lastToast());
		assertFalse(multi.isFinishing());
		item(classes, 0);
		click(multi.getWindow().getDecorView(), R.id.iv_send);
		shadowOf(lonely).receiveResult(started.intent, shadowOf(multi).getResultCode(), shadowOf(multi).getResultIntent());
		// Saving after the result arrives shows the success toast and moves on to
		// WorkClassActivity.
		click(lonely.getWindow().getDecorView(), R.id.iv_send);
		waitForToast("保存成功");
		next(lonely, WorkClassActivity.class);
		// The server must hold exactly one course for the teacher, with course code 2 and the new
		// class in its classArray.
		JsonArray bound = call("classes/getCoursesByUser", "userId", t.get("userId").getAsString()).getAsJsonArray();
		assertEquals(1, bound.size());
		assertEquals("2", bound.get(0).getAsJsonObject().get("dicCode").getAsString());
		assertEquals(String.valueOf(classId), bound.get(0).getAsJsonObject().getAsJsonArray("classArray").get(0)
				.getAsJsonObject().get("classId").getAsString());
	}

	/**
	 * Filtering the class list by text that still matches the ticked class must keep its box
	 * checked when the row is rebuilt.
	 */
	@Test
	public void teacherSearchesClassesKeepingTheTickedOne() {
		JsonObject t = newTeacher("冯老师");
		newClass(t, "五年级1班");
		LonelyCourseActivity lonely = homework(loginTeacher(t), LonelyCourseActivity.class);
		ListView courses = lonely.findViewById(R.id.lv_account);
		waitFor(() -> count(courses) == 7);
		item(courses, 1);
		MultiselectActivity multi = forResult(shadowOf(lonely).getNextStartedActivityForResult(), MultiselectActivity.class);
		ListView classes = multi.findViewById(R.id.lv_class_list);
		waitFor(() -> count(classes) == 1);
		item(classes, 0);
		type(multi, R.id.et_inputCityName, "五年级");
		assertTrue(((CheckBox) classes.getAdapter().getView(0, null, classes).findViewById(R.id.ck_box)).isChecked());
	}

	/**
	 * Typing a search before the classes have loaded must not lose them: once a choice is made in
	 * the dialog, the class list still fills.
	 */
	@Test
	public void teacherSearchesClassesBeforeTheyLoad() {
		JsonObject t = newTeacher("冯老师");
		int classId = newClass(t, "六年级1班");
		// With a course already saved for the teacher, the home tab's homework row is expected to
		// open WorkClassActivity rather than the course screen.
		postJson("classes/saveCourse", "courseInfo", "{\"userId\":" + t.get("userId").getAsString()
				+ ",\"schoolId\":\"1\",\"courseArray\":[{\"dicCode\":\"3\",\"classArray\":[{\"classId\":\"" + classId + "\"}]}]}");
		WorkClassActivity workClass = homework(loginTeacher(t), WorkClassActivity.class);
		type(workClass, R.id.et_inputCityName, "六");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		item(ShadowDialog.getLatestDialog().findViewById(R.id.lv_account), 0);
		ListView classes = workClass.findViewById(R.id.schoolList);
		waitFor(() -> count(classes) == 1);
	}

	/**
	 * A teacher assigns homework with a photo, then edits its text. The server must keep one entry
	 * with the new text, the saved course code 3 and the photo stored on disk.
	 */
	@Test
	public void teacherAssignsAndEditsHomeworkWithPicture() throws Exception {
		// Set before any upload so the stored picture lands in this test's temporary folder.
		System.setProperty("communicate.oss.dir", oss.getRoot().getPath());
		JsonObject t = newTeacher("郑老师");
		int classId = newClass(t, "三年级2班");
		postJson("classes/saveCourse", "courseInfo", "{\"userId\":" + t.get("userId").getAsString()
				+ ",\"schoolId\":\"1\",\"courseArray\":[{\"dicCode\":\"3\",\"classArray\":[{\"classId\":\"" + classId + "\"}]}]}");
		WorkClassActivity workClass = homework(loginTeacher(t), WorkClassActivity.class);
		// The class screen shows a dialog whose first row has to be chosen before the class list
		// fills.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		item(ShadowDialog.getLatestDialog().findViewById(R.id.lv_account), 0);
		ListView classes = workClass.findViewById(R.id.schoolList);
		waitFor(() -> count(classes) == 1);
		item(classes, 0);
		WorkListActivity list = next(workClass, WorkListActivity.class);
		ListView works = list.findViewById(R.id.lv_worklist);

		click(list.getWindow().getDecorView(), R.id.iv_add);
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		ReleaseWorkActivity release = forResult(started, ReleaseWorkActivity.class);
		type(release, R.id.editTitle, "单词听写");
		type(release, R.id.editContent, "第三单元");
		click(release.getWindow().getDecorView(), R.id.insertimg);
		// The picture button starts a capture intent whose EXTRA_OUTPUT names the file to fill.
		// The test writes a 300x300 blue JPEG there itself, creating the parent directories first.
		// It then reports RESULT_OK with an empty intent, since the screen finds the picture by
		// that path.
		IntentForResult pick = shadowOf(release).getNextStartedActivityForResult();
		File out = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		try (FileOutputStream o = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		ListView images = release.findViewById(R.id.lv_imglist);
		waitFor(() -> count(images) == 1);
		click(release.getWindow().getDecorView(), R.id.iv_send);
		// Sending finishes the screen; its result must go back to the list by hand before the list
		// shows the new row.
		waitFor(release::isFinishing);
		shadowOf(list).receiveResult(started.intent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
		waitFor(() -> count(works) == 1);
		assertEquals("单词听写", text(works.getAdapter().getView(0, null, works), R.id.tv_workQ));

		// Tapping the row reopens ReleaseWorkActivity for editing, filled with the saved title.
		item(works, 0);
		started = shadowOf(list).getNextStartedActivityForResult();
		ReleaseWorkActivity edit = forResult(started, ReleaseWorkActivity.class);
		assertEquals("单词听写", text(edit.getWindow().getDecorView(), R.id.editTitle));
		type(edit, R.id.editContent, "第三、四单元");
		click(edit.getWindow().getDecorView(), R.id.iv_send);
		waitFor(edit::isFinishing);
		shadowOf(list).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Waits until the rebuilt row shows the edited content, which proves the list reloaded
		// after the edit.
		waitFor(() -> "第三、四单元".equals(text(works.getAdapter().getView(0, null, works), R.id.tv_content)));

		// Still one entry on the server, so the edit updated the homework instead of adding a
		// second one.
		JsonArray saved = homeworkOf(classId);
		assertEquals(1, saved.size());
		JsonObject h = saved.get(0).getAsJsonObject();
		assertEquals("第三、四单元", h.get("hText").getAsString());
		assertEquals(3, h.get("dicCode").getAsInt());
		String addr = h.getAsJsonArray("attachmentInfo").get(0).getAsJsonObject().get("aceAddr").getAsString();
		// The part of the attachment address from homeWork/ onward must exist under the folder's
		// xlx directory; for example, .../homeWork/a.jpg is expected at <root>/xlx/homeWork/a.jpg.
		assertTrue(new File(oss.getRoot(), "xlx/" + addr.substring(addr.indexOf("homeWork/"))).isFile());
	}
}
