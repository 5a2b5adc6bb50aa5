/*
 * Drives the notice screens end to end against the server that postJson reaches. A parent opens a
 * notice that was posted straight to the server. A teacher posts, renames and deletes a notice
 * through the list's swipe menu, and two deletes are fired back to back. The release form's
 * empty-field checks are also exercised. Each step is checked twice: topics reads what the list
 * renders and serverTopics reads what the server holds. Screens started for a result are built
 * with forResult, and their result is handed back by hand with receiveResult.
 */
package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.NoticeDetailActivity;
import com.dorderex.communicate.activity.ReleaseNoticeActivity;
import com.dorderex.communicate.activity.SchoolActivity;
import com.dorderex.communicate.activity.UpdateNoticeActivity;

/** School notices, read by a parent and kept by a teacher. */
public class NoticeJobsTest extends SchoolJobsBase {

	/** The topics the list shows, read from its rows. */
	static List<String> topics(ListView list) {
		// Each row is built fresh with getView(i, null, list), so no recycled view is read, and
		// the topics keep adapter order. That order lets indexOf give the position that
		// performItemClick and menu expect.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_topic)).getText().toString());
		}
		return l;
	}

	/** The topics of school 1's notices on the server, as a parent's list gets them. */
	static List<String> serverTopics() {
		List<String> l = new ArrayList<>();
		// Reads the noticeArray of the notice/notices reply for school 1 and keeps each element's
		// topic string.
		for (JsonElement n : postJson("notice/notices", "schoolId", "1").getAsJsonArray("noticeArray")) {
			l.add(n.getAsJsonObject().get("topic").getAsString());
		}
		return l;
	}

	/**
	 * Checks that the started intent targets the expected class. It then runs setup with that same
	 * intent, so the extras the caller put in reach the new screen.
	 */
	static <T extends Activity> T forResult(IntentForResult r, Class<T> type) {
		assertEquals(type.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, r.intent).setup().get();
	}

	/** Taps a swipe-menu button (0 edit, 1 delete) of a row. */
	static void menu(ListView list, int position, int index) {
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		// The row's second child holds the menu buttons. performClick returns true only when a
		// click listener is attached, so the assert fails on a button that does nothing.
		assertTrue(((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick());
	}

	@Test
	public void parentReadsSchoolNotice() {
		// The SEQ suffix makes the topic unique across tests and reruns, so contains and indexOf
		// find only this notice.
		String topic = "运动会" + SEQ.incrementAndGet();
		postJson("notice/add", "topic", topic, "descript", "周五下午举行运动会", "schoolId", "1");
		MainActivity main = login(newParent("小芳"));
		ListView home = main.findViewById(R.id.homeList);
		// Row 1 of the home list leads to the school screen, which next then asserts.
		home.performItemClick(home.getAdapter().getView(1, null, home), 1, 1);
		SchoolActivity school = next(main, SchoolActivity.class);
		ListView list = school.findViewById(R.id.lv_activity);
		// The school list fills after its server reply, so the test waits until the new topic
		// shows.
		waitFor(() -> topics(list).contains(topic));
		int at = topics(list).indexOf(topic);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		NoticeDetailActivity detail = next(school, NoticeDetailActivity.class);
		assertEquals("周五下午举行运动会", ((TextView) detail.findViewById(R.id.tv_deatils)).getText().toString());
	}

	@Test
	public void teacherPostsEditsAndDeletesNotice() {
		MainActivity main = loginTeacher(newTeacher("周老师"));
		View root = main.getWindow().getDecorView();
		click(root, R.id.btn_find);
		// Idling the main looper lets the tab switch from btn_find finish before lv_notice is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.lv_notice);
		String topic = "家长会" + SEQ.incrementAndGet();

		click(root, R.id.iv_notice_add);
		// getNextStartedActivityForResult removes the intent from the queue, so it is read once,
		// right after the tap.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		ReleaseNoticeActivity release = forResult(started, ReleaseNoticeActivity.class);
		type(release, R.id.et_title, topic);
		type(release, R.id.et_content, "周六上午九点");
		click(release.getWindow().getDecorView(), R.id.iv_send);
		// Waits for the send to be answered and the form to finish. Only then are its result code
		// and intent final and ready to hand back.
		waitFor(release::isFinishing);
		// receiveResult runs the home screen's result handling at once, so the list is checked
		// without waiting.
		shadowOf(main).receiveResult(started.intent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
		assertTrue(topics(list).contains(topic));
		assertTrue(serverTopics().contains(topic));

		// Menu index 0 is edit.
		menu(list, topics(list).indexOf(topic), 0);
		started = shadowOf(main).getNextStartedActivityForResult();
		UpdateNoticeActivity update = forResult(started, UpdateNoticeActivity.class);
		// The edit form starts filled with the current topic.
		assertEquals(topic, ((TextView) update.findViewById(R.id.et_title)).getText().toString());
		type(update, R.id.et_title, topic + "改");
		click(update.getWindow().getDecorView(), R.id.iv_send);
		waitFor(update::isFinishing);
		shadowOf(main).receiveResult(started.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		assertTrue(topics(list).contains(topic + "改"));
		assertTrue(serverTopics().contains(topic + "改"));
		// The old topic is gone from the server, so the edit replaced the notice rather than
		// adding a second one.
		assertFalse(serverTopics().contains(topic));

		// Menu index 1 is delete. The row leaves only after the server answers, hence the wait.
		menu(list, topics(list).indexOf(topic + "改"), 1);
		waitFor(() -> !topics(list).contains(topic + "改"));
		assertEquals("删除成功", lastToast());
		assertFalse(serverTopics().contains(topic + "改"));
	}

	@Test
	public void teacherDeletesTwoNoticesInARow() {
		// Three notices are made so that two can be deleted and one must stay.
		String[] topics = new String[3];
		for (int i = 0; i < 3; i++) {
			topics[i] = "值日" + SEQ.incrementAndGet();
			postJson("notice/add", "topic", topics[i], "descript", "打扫教室", "schoolId", "1");
		}
		MainActivity main = loginTeacher(newTeacher("郑老师"));
		click(main.getWindow().getDecorView(), R.id.btn_find);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = main.findViewById(R.id.lv_notice);
		waitFor(() -> topics(list).contains(topics[2]));
		List<String> left = topics(list);
		// first is the smallest of the three positions.
		int first = Math.min(left.indexOf(topics[0]), Math.min(left.indexOf(topics[1]), left.indexOf(topics[2])));
		// second is the middle position: the sum minus the smallest minus the largest. For
		// positions 4, 1 and 7, first is 1 and second is 12 − 1 − 7 = 4.
		int second = left.indexOf(topics[0]) + left.indexOf(topics[1]) + left.indexOf(topics[2]) - first
				- Math.max(left.indexOf(topics[0]), Math.max(left.indexOf(topics[1]), left.indexOf(topics[2])));
		// two of them deleted top-down, the second before the first one's reply
		menu(list, first, 1);
		// Both positions were taken before any delete, so the second tap aims at the row as it
		// stood before the first reply arrived.
		menu(list, second, 1);
		// The higher index is removed first. Removing the lower one first would shift the higher
		// one down by one.
		left.remove(second);
		left.remove(first);
		// Holds only if exactly those two rows went away. A delete that hit a shifted row leaves a
		// different list.
		waitFor(() -> topics(list).equals(left));
	}

	@Test
	public void noticeNeedsTitleAndContent() {
		// Built with no intent extras, as a bare release form.
		ReleaseNoticeActivity release = Robolectric.buildActivity(ReleaseNoticeActivity.class).setup().get();
		// Sending with an empty title gives the title toast.
		click(release.getWindow().getDecorView(), R.id.iv_send);
		assertEquals("标题不能为空", lastToast());
		type(release, R.id.et_title, "通知");
		click(release.getWindow().getDecorView(), R.id.iv_send);
		// With a title but no content, the content check fires next, and neither failure closes
		// the form.
		assertEquals("内容不能为空", lastToast());
		assertFalse(release.isFinishing());
	}
}
