/*
 * Tests the My tab: an avatar picked from the gallery is uploaded, saved and shown again after a
 * restart. A parent changes role and child name, a teacher changes nickname, and empty or
 * unchanged nicknames are refused. The QR card is decoded with ZXing. Server-side effects are read
 * back by logging in again through parentOnServer or user/login, and compared with what the
 * screens show. The communicate.oss.dir property points uploads at a per-test temporary folder, so
 * the stored file can be found on disk.
 */
package com.dorderex.communicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.dorderex.communicate.activity.MainActivity;
import com.dorderex.communicate.activity.SplashActivity;
import com.dorderex.communicate.activity.message.QRActivity;
import com.dorderex.communicate.activity.system.AlterTeacherNickNameActivity;
import com.dorderex.communicate.utils.CommucatePreference;

/** The My tab's avatar, names, school and class rows, and QR card. */
public class ProfileJobsTest extends SchoolJobsBase {
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder oss = new TemporaryFolder();

	/**
	 * Taps the My button, then idles the looper so the tab's views exist before a test looks them
	 * up.
	 */
	static MainActivity myTab(MainActivity main) {
		click(main.getWindow().getDecorView(), R.id.btn_my);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Logs in as the parent with the shared test password and returns the stored user object. This
	 * is how the server's copy of a profile is read.
	 */
	static JsonObject parentOnServer(String phone) {
		return postJson("user/login", "isTeacher", "false", "mobilePhone", phone, "userPwd", "123456").getAsJsonObject("userObj");
	}

	/** The activity started for a result, created from its intent. */
	static <T extends Activity> T forResult(IntentForResult r, Class<T> type) {
		assertEquals(type.getName(), r.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, r.intent).setup().get();
	}

	@Test
	public void avatarFromGalleryIsUploadedSavedAndShown() throws Exception {
		// Set before the avatar is picked, so the upload lands under this folder.
		System.setProperty("communicate.oss.dir", oss.getRoot().getPath());
		String phone = newParent("小华");
		MainActivity main = myTab(login(phone));
		click(main.getWindow().getDecorView(), R.id.iv_head);
		// Item 0 of the chooser starts the pick whose action is checked next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The gallery writes the cropped picture to the output it was handed.
		File out = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The output's directory may not exist yet in the test's file system.
		out.getParentFile().mkdirs();
		// A 300-pixel square picture. The same size is what showsBitmap later expects the reloaded
		// avatar to have.
		Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The result intent is empty: the picture reaches the app only through the output file.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		CommucatePreference pref = new CommucatePreference(RuntimeEnvironment.getApplication());
		// The upload runs off the main thread. The address is saved in preferences only once it
		// has finished.
		waitFor(() -> pref.getPicAddr() != null && !pref.getPicAddr().isEmpty());
		String addr = pref.getPicAddr();
		// The file is stored under xlx/ plus the address from headImg/ on. An address ending in
		// headImg/x.jpg means the file oss/xlx/headImg/x.jpg.
		assertTrue(new File(oss.getRoot(), "xlx/" + addr.substring(addr.indexOf("headImg/"))).isFile());
		assertEquals(addr, parentOnServer(phone).get("picAddr").getAsString());
		assertTrue(((ImageView) main.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
		assertEquals("头像修改成功", lastToast());
		// opened again from the launcher, the My tab loads the avatar from its stored address
		MainActivity again = myTab(next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class));
		ImageView head = (ImageView) again.findViewById(R.id.iv_head);
		// Loading the image from the stored address is asynchronous, so the test polls.
		waitFor(() -> showsBitmap(head, 300));
	}

	@Test
	public void parentChangesRoleAndChildNameAndSeesSchoolAndClass() {
		// joinClass adds the parent to the class group under the chat name xxparent plus the
		// phone, the same name the QR card encodes.
		int classId = newClass(newTeacher("李老师"), "一年级3班");
		String phone = newParent("小明");
		joinClass(classId, "xxparent" + phone);
		MainActivity main = myTab(login(phone));
		// The class row fills from a server reply, so the test waits before comparing the school
		// name at once.
		waitFor(() -> text(main, R.id.tv_class).equals("一年级3班"));
		assertEquals(parentOnServer(phone).get("schoolName").getAsString(), text(main, R.id.tv_school));

		click(main.getWindow().getDecorView(), R.id.tv_myName);
		// Choosing the woman row rebuilds the nickname from the child's name, and the server then
		// stores sex as "1".
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rl_sexWoman);
		waitFor(() -> text(main, R.id.tv_myName).equals("小明的妈妈"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sexFemal).getVisibility());
		assertEquals("1", parentOnServer(phone).get("sex").getAsString());

		click(main.getWindow().getDecorView(), R.id.rl_child);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		AlterTeacherNickNameActivity alter = forResult(started, AlterTeacherNickNameActivity.class);
		type(alter, R.id.cet_nickName, "小红");
		click(alter.getWindow().getDecorView(), R.id.bt_submit);
		// The child-name path ends with result code 31, checked before it is handed back.
		assertEquals(31, shadowOf(alter).getResultCode());
		shadowOf(main).receiveResult(started.intent, 31, shadowOf(alter).getResultIntent());
		waitFor(() -> text(main, R.id.tv_child).equals("小红"));
		// The nickname is built from the child's name, so renaming the child rewrites it too.
		assertEquals("小红的妈妈", text(main, R.id.tv_myName));
		JsonObject u = parentOnServer(phone);
		assertEquals("小红", u.get("childName").getAsString());
		assertEquals("小红的妈妈", u.get("nickName").getAsString());
	}

	@Test
	public void teacherChangesNickname() {
		JsonObject t = newTeacher("王老师");
		MainActivity main = myTab(loginTeacher(t));
		assertEquals("王老师", text(main, R.id.tv_myName));
		click(main.getWindow().getDecorView(), R.id.tv_myName);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		AlterTeacherNickNameActivity alter = forResult(started, AlterTeacherNickNameActivity.class);
		type(alter, R.id.cet_nickName, "王大明");
		click(alter.getWindow().getDecorView(), R.id.bt_submit);
		// Submitting posts to the server, and the form closes only after that, so the test waits.
		waitFor(alter::isFinishing);
		// The teacher-nickname path ends with code 32, unlike the child-name path's 31.
		assertEquals(32, shadowOf(alter).getResultCode());
		shadowOf(main).receiveResult(started.intent, 32, shadowOf(alter).getResultIntent());
		assertEquals("王大明", text(main, R.id.tv_myName));
		// A fresh login shows the nickname the server stored.
		assertEquals("王大明", postJson("user/login", "isTeacher", "true", "userName", t.get("userName").getAsString(),
				"userPwd", "123456", "schoolId", "1").getAsJsonObject("userObj").get("nickName").getAsString());
	}

	@Test
	public void emptyOrUnchangedNicknameIsNotSent() {
		JsonObject t = newTeacher("赵老师");
		MainActivity main = myTab(loginTeacher(t));
		click(main.getWindow().getDecorView(), R.id.iv_update);
		AlterTeacherNickNameActivity alter = forResult(shadowOf(main).getNextStartedActivityForResult(), AlterTeacherNickNameActivity.class);
		// A single space counts as empty, so the nickname is checked after trimming.
		type(alter, R.id.cet_nickName, " ");
		click(alter.getWindow().getDecorView(), R.id.bt_submit);
		assertEquals("昵称不能为空!", lastToast());
		assertFalse(alter.isFinishing());
		type(alter, R.id.cet_nickName, "赵老师");
		click(alter.getWindow().getDecorView(), R.id.bt_submit);
		// Resubmitting the current nickname only shows a toast, and the form closes without
		// sending.
		assertEquals("您没有修改您的昵称", lastToast());
		assertTrue(alter.isFinishing());
	}

	@Test
	public void qrCardEncodesFriendUserName() throws Exception {
		String phone = newParent("小东");
		MainActivity main = myTab(login(phone));
		click(main.getWindow().getDecorView(), R.id.rl_dimension_Code);
		QRActivity qr = next(main, QRActivity.class);
		assertEquals("小东的爸爸", text(qr, R.id.tv_nicename));
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		// One int per pixel, read row by row with a stride equal to the width.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// ZXing turns the pixels to luminance, binarises them and decodes whatever code format it
		// finds.
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("friend:xxparent" + phone, read);
	}
}
