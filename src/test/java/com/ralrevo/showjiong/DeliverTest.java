/*
 * Tests posting from MainActivity. publish opens the posting page, fills the title and content,
 * picks the fourth mark and taps that page's deliver button. The checks then show the new post
 * first on the home list and under its mark, a guest's post refused by the server, and blank
 * fields or a missing mark refused before any request is made.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Publish a post. */
public class DeliverTest extends AppTestBase {
	static void publish(MainActivity main, String title, String content) {
		main.findViewById(R.id.ivDeliver).performClick();
		type(main, R.id.edtTitle, title);
		type(main, R.id.edtContent, content);
		((Spinner) main.findViewById(R.id.spMark)).setSelection(3);
		// The posting page has its own view with the id ivDeliver, so it is looked up in
		// viewOfFrameWork rather than in the tab bar.
		main.viewOfFrameWork.findViewById(R.id.ivDeliver).performClick();
	}

	@Test
	public void postIsStoredAndListedFirstOnHome() {
		MainActivity main = openMain("xiaohong", "654321");
		publish(main, "新帖子", "今天又囧了一回");
		waitForToast("发表成功");
		// After a successful post the home list reloads, so the test waits for that before reading
		// lstArchives.
		waitFor(() -> !main.isRefreshingData);
		assertEquals("新帖子", main.lstArchives.get(0).arcTitle);
		assertEquals("xiaohong", main.lstArchives.get(0).userName);
		main.findViewById(R.id.ivMark).performClick();
		// The mark page holds one page, with the new post first.
		MarkTest.openMark(main, "shenghuo", 1);
		assertEquals("新帖子", main.lstArchives.get(0).arcTitle);
	}

	@Test
	public void guestsPostIsRefused() {
		publish(openMain(null, null), "游客的帖子", "内容");
		waitForToast("发表失败");
	}

	@Test
	public void emptyFieldsAndNoMarkAreRefusedWithoutACall() {
		MainActivity main = openMain("xiaohong", "654321");
		publish(main, " ", "内容");
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		publish(main, "标题", "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// With no marks loaded the spinner has nothing selected, which gives the "请选择标签" refusal.
		LoadingActivity.appMarkArray.clear();
		publish(main, "标题", "内容");
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
		// deliverThread is never created, which shows that none of the three refusals made a web
		// service call.
		assertNull(main.deliverThread);
	}
}
