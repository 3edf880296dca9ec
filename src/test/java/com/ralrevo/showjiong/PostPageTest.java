/*
 * Tests a post's page in MainActivity. open taps a listed post once its pictures are settled and
 * returns the page, which flFrameWork holds as child 1 over the hidden list. The page lists
 * remarks by floor in pages of twenty and shows a PNG picture in ivContent or a GIF in gifContent.
 * It refuses a comment under ten bytes before making a call, and the server refuses a guest's
 * comment.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevo.showjiong.commtypes.ArchiveStruct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A post's page, comments. */
public class PostPageTest extends AppTestBase {
	/** Taps the listed post with this ID, once its picture (if any) is downloaded, and waits for its remarks. */
	static View open(MainActivity main, long arcID) {
		for (int i = 0; i < main.lstArchives.size(); i++) {
			ArchiveStruct post = main.lstArchives.get(i);
			if (post.arcID == arcID) {
				// A post whose picture path begins with "anyType" has no picture to wait for. Any
				// other post is opened only after its picture bytes have arrived, so the page can
				// show them.
				waitFor(() -> post.arcPicPath.startsWith("anyType") || post.arcPicData != null);
				main.lstContent.performItemClick(null, i + 1, i);
				waitForReply(main);
				return page(main);
			}
		}
		// Fails the test when no post on the loaded page has that ID.
		throw new AssertionError("post " + arcID + " not listed");
	}

	static View page(MainActivity main) {
		// Child 0 is the list page; child 1 is the post page laid over it.
		return main.flFrameWork.getChildAt(1);
	}

	static int width(ImageView view) {
		BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
		// Gives 0 for an empty view, so a width of 0 means that view shows no picture.
		return drawable == null || drawable.getBitmap() == null ? 0 : drawable.getBitmap().getWidth();
	}

	static String floor(MainActivity main, int position) {
		// Builds the row from the remark adapter directly, so rows that are scrolled out of view
		// can be read too.
		View row = main.lvRemarkAdapter.getView(position, null, main.lstRemark);
		return ((TextView) row.findViewById(R.id.tvFloor)).getText() + " " + ((TextView) row.findViewById(R.id.tvContent)).getText();
	}

	@Test
	public void postPageShowsRemarksByFloorLoadsMoreAndBackReturns() {
		MainActivity main = openMain("xiaoming", "123456");
		View page = open(main, 165);
		assertEquals("第165帖", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.INVISIBLE, main.flFrameWork.getChildAt(0).getVisibility());
		assertEquals(20, main.lstRemarks.size());
		// Floors count from 1, so index 0 is "1 楼" and index 19 is "20 楼".
		assertEquals("1 楼 第1条评论，哈哈哈", floor(main, 0));
		assertEquals("20 楼 第20条评论，哈哈哈", floor(main, 19));
		footer(main.lstRemark).performClick();
		// The post has 25 remarks: the first page gives 20, and "更多" adds the remaining 5.
		waitFor(() -> main.lstRemarks.size() == 25 && !main.mProgressDialog.isShowing());
		assertEquals("21 楼 第21条评论，哈哈哈", floor(main, 20));
		// Tapping "更多" again finds nothing new, and the list stays at 25.
		footer(main.lstRemark).performClick();
		waitForReply(main);
		assertEquals(25, main.lstRemarks.size());
		back(main);
		assertEquals(1, main.flFrameWork.getChildCount());
		assertEquals(View.VISIBLE, main.flFrameWork.getChildAt(0).getVisibility());
	}

	@Test
	public void pngShowsAsBitmapGifInGifViewNoPictureInNeither() {
		MainActivity main = openMain("xiaoming", "123456");
		// Each case is {post ID, ivContent width, gifContent width}: 164 has a PNG shown 120 wide,
		// 163 has a GIF shown 60 wide, and 162 has no picture, so both widths are 0.
		long[][] cases = { { 164, 120, 0 }, { 163, 0, 60 }, { 162, 0, 0 } };
		for (long[] c : cases) {
			View page = open(main, c[0]);
			assertEquals(c[1], width((ImageView) page.findViewById(R.id.ivContent)));
			assertEquals(c[2], width((ImageView) page.findViewById(R.id.gifContent)));
			back(main);
		}
	}

	@Test
	public void commentUnderTenBytesIsRefusedElseStoredAndListed() {
		MainActivity main = openMain("xiaoming", "123456");
		open(main, 160);
		// "短评论" is 3 characters of 3 UTF-8 bytes each, 9 bytes, under 10, so it is refused.
		// "好评abcd" is 2 × 3 + 4 = 10 bytes and is accepted.
		type(main, R.id.edtContent, "短评论");
		page(main).findViewById(R.id.ivDeliver).performClick();
		assertEquals("回帖内容过短", ShadowToast.getTextOfLatestToast());
		// remarkThread is still null, so the refusal made no web service call.
		assertNull(main.remarkThread);
		type(main, R.id.edtContent, "好评abcd");
		page(main).findViewById(R.id.ivDeliver).performClick();
		waitForToast("评论成功");
		// The input field is cleared once the comment is accepted.
		assertEquals("", text(main, R.id.edtContent));
		// After a comment the remarks reload, and the new one is last.
		waitForReply(main);
		assertEquals("好评abcd", main.lstRemarks.get(main.lstRemarks.size() - 1).remarkContent);
	}

	@Test
	public void guestCommentIsRefused() {
		MainActivity main = openMain(null, null);
		open(main, 160);
		type(main, R.id.edtContent, "游客的评论内容");
		page(main).findViewById(R.id.ivDeliver).performClick();
		// The server refuses the guest's comment, and the page still finishes its reply before the
		// test ends.
		waitForToast("评论失败");
		waitForReply(main);
	}
}
