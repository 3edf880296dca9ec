/*
 * Tests the mark tab. MainActivity lays the marks out in a TableLayout, and tapping one loads its
 * first page of at most twenty posts along with a page count. That count drives five page-button
 * slots whose ids are in bottomBarList; a slot is shown when its parent view is VISIBLE. The tests
 * read those slots to check how the window of page numbers moves when the first, a middle or the
 * last button is tapped.
 */
package com.ralrevo.showjiong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

/** Browse by mark, with page buttons. */
public class MarkTest extends AppTestBase {
	static MainActivity markTab() {
		MainActivity main = openMain("xiaoming", "123456");
		main.findViewById(R.id.ivMark).performClick();
		return main;
	}

	/** Taps the mark and waits for its first page and its page count. */
	static void openMark(MainActivity main, String markName, long pages) {
		// Each mark's view is tagged with its markName, which is how the test finds the one to
		// tap.
		main.findViewById(R.id.tableMarks).findViewWithTag(markName).performClick();
		// The first page and the page count come back as separate replies, so the test waits for
		// both: totalPageNum equal to the expected count, and the progress dialog closed.
		waitFor(() -> main.totalPageNum == pages && !main.mProgressDialog.isShowing());
	}

	static TextView button(MainActivity main, int slot) {
		return (TextView) main.findViewById(main.bottomBarList[slot]);
	}

	/** The labels of the visible page buttons, e.g. "1 2 3". */
	static String buttons(MainActivity main) {
		String labels = "";
		for (int slot = 0; slot < 5; slot++) {
			if (((View) button(main, slot).getParent()).getVisibility() == View.VISIBLE) {
				labels += (labels.isEmpty() ? "" : " ") + button(main, slot).getText();
			}
		}
		return labels;
	}

	@Test
	public void marksInRowsOfThreeListAPageAndOpenAPost() {
		MainActivity main = markTab();
		TableLayout table = (TableLayout) main.findViewById(R.id.tableMarks);
		// Four marks in rows of three make two rows.
		assertEquals(2, table.getChildCount());
		TableRow row = (TableRow) table.getChildAt(0);
		// Only the even children are read as mark labels.
		assertEquals("搞笑 冷笑话 萌宠", ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(2)).getText() + " "
				+ ((TextView) row.getChildAt(4)).getText());
		// gaoxiao has 105 posts, 5 × 20 + 5, so its count is 6 pages; the last page holds the 5
		// that the later test sees.
		openMark(main, "gaoxiao", 6);
		assertEquals(20, main.lstArchives.size());
		// Lists run newest first, so every post on page 2 has a smaller ID than the last one on
		// page 1.
		long oldestOnFirstPage = main.lstArchives.get(19).arcID;
		button(main, 1).performClick();
		waitForReply(main);
		assertEquals(20, main.lstArchives.size());
		assertTrue(main.lstArchives.get(0).arcID < oldestOnFirstPage);
		// Opens the first listed post; its page shows as child 1 of flFrameWork.
		main.lstContent.performItemClick(null, 0, 0);
		waitForReply(main);
		assertEquals(main.lstArchives.get(0).arcTitle, ((TextView) main.flFrameWork.getChildAt(1).findViewById(R.id.tvTitle)).getText());
		back(main);
		// Slot 4 is the last button, page 5, which moves the window on by four, from "1 2 3 4 5"
		// to "5 6", since there are only 6 pages.
		button(main, 4).performClick();
		waitForReply(main);
		assertEquals("5 6", buttons(main));
	}

	@Test
	public void pageCountIsRoundedUpToWholePagesOfTwenty() {
		MainActivity main = markTab();
		// 21 to 40 posts round up to 2 pages, and 20 or fewer give 1, which leaves a single
		// button.
		openMark(main, "lengxiaohua", 2);
		assertEquals("1 2", buttons(main));
		main.findViewById(R.id.ivMark).performClick();
		openMark(main, "mengchong", 1);
		assertEquals("1", buttons(main));
		// a count that arrives once the mark's page is gone
		main.findViewById(R.id.ivMark).performClick();
		// The More tab is opened before the mark's reply arrives, and the count must still be
		// applied and the dialog closed.
		main.findViewById(R.id.tableMarks).findViewWithTag("gaoxiao").performClick();
		main.findViewById(R.id.ivMore).performClick();
		waitFor(() -> main.totalPageNum == 6 && !main.mProgressDialog.isShowing());
	}

	@Test
	public void lastButtonMovesTheWindowOnByFourFirstBackMiddleNever() {
		MainActivity main = markTab();
		openMark(main, "gaoxiao", 6);
		String labels = "";
		// Trace: slot 2 is page 3, and a middle button leaves the window at "1 2 3 4 5" with 20
		// posts. Slot 4 is page 5, which moves the window to "5 6". Slot 1 is now page 6, the last
		// page with 5 posts, and the window stays. Slot 0 is the first button, "5", which moves
		// the window back to "1 2 3 4 5" and shows 20 posts.
		for (int slot : new int[] { 2, 4, 1, 0 }) {
			button(main, slot).performClick();
			waitForReply(main);
			labels += buttons(main) + ", " + main.lstArchives.size() + "; ";
		}
		assertEquals("1 2 3 4 5, 20; 5 6, 20; 5 6, 5; 1 2 3 4 5, 20; ", labels);
	}
}
