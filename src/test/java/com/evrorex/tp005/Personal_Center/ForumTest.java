package com.evrorex.tp005.Personal_Center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does in the forum, driven from ForumActivity against the stand-in server (stubs/ForumServer.java). */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
		Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(strings);
		assertTrue(m.find());
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ForumServer.java", m.group(1))
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", Integer.parseInt(m.group(1)))) {
				return;
			} catch (Exception e) {
				assertTrue("the stand-in server did not start", i < 300);
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.evrorex.tp005");
	}

	private static <T extends View> T view(Activity a, String name) {
		return a.findViewById(id(name));
	}

	private static ListView list(Activity a) {
		return view(a, "lv");
	}

	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The text of a view in row i (the data's index) of a list with header and footer. */
	private static String cell(ListView lv, int i, String name) {
		View row = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) row.findViewById(id(name))).getText().toString();
	}

	private static void click(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				click(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	private static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	private static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1 - lv.getFooterViewsCount());
	}

	private static boolean footerShown(ListView lv) {
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return footer.getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private static ForumActivity boards() throws InterruptedException {
		ForumActivity a = Robolectric.buildActivity(ForumActivity.class).setup().get();
		waitFor(() -> rows(list(a)) == 10);
		return a;
	}

	/** Taps the row at position (data index + 1) and starts the screen that the tap asks for. */
	private static <T extends Activity> T tap(Activity from, int position, Class<T> next) throws InterruptedException {
		ListView lv = list(from);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(next, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static ForumDetailsActivity openPost(int board, int post) throws InterruptedException {
		ForumListActivity posts = tap(boards(), board, ForumListActivity.class);
		waitFor(() -> rows(list(posts)) > 0);
		ForumDetailsActivity a = tap(posts, post, ForumDetailsActivity.class);
		waitFor(() -> ((TextView) view(a, "name_tv")).length() > 0);
		return a;
	}

	@Test
	public void boardsAreListedTenToAPage() throws Exception {
		ListView lv = list(boards());
		assertEquals("茶艺交流", cell(lv, 0, "title_tv"));
		assertEquals("12", cell(lv, 0, "zhuti_tv"));
		assertEquals("3", cell(lv, 0, "tiezi_tv"));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(id("luntan_img")).getVisibility());
		assertTrue(footerShown(lv));
	}

	@Test
	public void boardsRefreshAndLoadMoreUntilTheEnd() throws Exception {
		ListView lv = list(boards());
		scrollToEnd(lv);
		waitFor(() -> rows(lv) == 12);
		assertEquals("茶与健康", cell(lv, 10, "title_tv"));
		assertEquals("1", cell(lv, 10, "tiezi_tv"));
		scrollToEnd(lv);
		waitForToast("没有更多数据");
		assertFalse(footerShown(lv));
		while (lv.getFirstVisiblePosition() > 0) {
			lv.scrollListBy(-lv.getHeight() / 2);
		}
		pullDown(lv);
		assertFalse(lv.getAdapter().isEnabled(0) || lv.getAdapter().isEnabled(lv.getAdapter().getCount() - 1));
		waitFor(() -> rows(lv) == 10);
		assertTrue(footerShown(lv));
	}

	@Test
	public void tappingABoardListsItsPosts() throws Exception {
		ForumListActivity a = tap(boards(), 1, ForumListActivity.class);
		assertEquals("茶艺交流", ((TextView) view(a, "title_tv")).getText().toString());
		ListView lv = list(a);
		waitFor(() -> rows(lv) == 10);
		assertEquals("帖子12", cell(lv, 0, "title_tv"));
		scrollToEnd(lv);
		waitFor(() -> rows(lv) == 12);
		assertEquals("帖子2", cell(lv, 10, "title_tv"));
		assertTrue(cell(lv, 10, "content_tv").startsWith("这是第2个帖子"));

		Intent empty = new Intent().putExtra("title", "站务公告").putExtra("catid", "12");
		Robolectric.buildActivity(ForumListActivity.class, empty).setup();
		waitForToast("暂无数据");
	}

	@Test
	public void writingAPostSendsItAndListsIt() throws Exception {
		ForumListActivity a = tap(boards(), 2, ForumListActivity.class);
		ListView lv = list(a);
		waitFor(() -> rows(lv) == 1);
		click(a, "发帖");
		click(a, "发送");
		assertEquals("请输入帖子内容", ShadowToast.getTextOfLatestToast());
		((EditText) view(a, "title_et")).setText("新帖标题");
		((EditText) view(a, "content_et")).setText("新帖内容");
		assertEquals("4/500", ((TextView) view(a, "zishu_tv")).getText().toString());
		click(a, "发送");
		waitForToast("发帖成功，帖子审核中");
		assertEquals(View.GONE, view(a, "bottom_ll").getVisibility());
		pullDown(lv);
		waitFor(() -> rows(lv) == 2);
		assertEquals("新帖标题", cell(lv, 0, "title_tv"));
	}

	@Test
	public void tappingAPostShowsIt() throws Exception {
		ForumDetailsActivity a = openPost(1, 1);
		assertEquals("帖子12", ((TextView) view(a, "name_tv")).getText().toString());
		assertEquals("这是第12个帖子的内容，欢迎大家讨论。", ((TextView) view(a, "content_tv")).getText().toString());
		assertEquals("游客", ((TextView) view(a, "auther_tv")).getText().toString());
		assertTrue(((TextView) view(a, "time_tv")).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}

	@Test
	public void aPostListsItsReplies() throws Exception {
		ListView lv = list(openPost(1, 1));
		waitFor(() -> rows(lv) == 3);
		assertEquals("游客", cell(lv, 0, "title_tv"));
		assertEquals("回复1", cell(lv, 0, "content_tv"));
	}

	@Test
	public void replyingSendsTheReply() throws Exception {
		ForumDetailsActivity a = openPost(3, 1);
		click(a, "回复");
		click(a, "发送");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) view(a, "pinlun_et")).setText(" 好帖 ");
		click(a, "发送");
		waitForToast("发布成功，请等待审核");
		assertEquals(View.GONE, view(a, "bottom_ll").getVisibility());
		ForumDetailsActivity again = Robolectric.buildActivity(ForumDetailsActivity.class, a.getIntent()).setup().get();
		waitFor(() -> rows(list(again)) == 1);
		assertEquals("好帖", cell(list(again), 0, "content_tv"));
	}

	@Test
	public void reportingAPostOnceADay() throws Exception {
		ForumDetailsActivity a = openPost(4, 1);
		click(a, "举报");
		waitForToast("举报成功");
		click(a, "举报");
		waitForToast("今天已经举报过");
	}

	@Test
	public void panelsRefuseOverLongTextAndClearWhenToggledShut() throws Exception {
		ForumListActivity list = Robolectric.buildActivity(ForumListActivity.class,
				new Intent().putExtra("title", "红茶专区").putExtra("catid", "8")).setup().get();
		EditText content = view(list, "content_et");
		click(list, "发帖");
		((EditText) view(list, "title_et")).setText("标题");
		content.setText(new String(new char[501]).replace('\0', '字'));
		click(list, "发送");
		assertEquals("帖子字数超过500上限", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(list, "bottom_ll").getVisibility());
		click(list, "发帖");
		assertEquals(View.GONE, view(list, "bottom_ll").getVisibility());
		assertEquals(0, content.length() + ((EditText) view(list, "title_et")).length());

		ForumDetailsActivity post = Robolectric.buildActivity(ForumDetailsActivity.class,
				new Intent().putExtra("pid", "19")).setup().get();
		EditText reply = view(post, "pinlun_et");
		click(post, "回复");
		reply.setText(new String(new char[301]).replace('\0', '字'));
		ShadowToast.reset();
		click(post, "发送");
		assertEquals("回复字数超过300上限", ShadowToast.getTextOfLatestToast());
		assertEquals(301, reply.length());
		click(post, "回复");
		assertEquals(View.GONE, view(post, "bottom_ll").getVisibility());
		assertEquals(0, reply.length());
	}
}
