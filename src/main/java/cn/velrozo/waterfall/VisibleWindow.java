/*
 * Tracks which items of a vertical stack lie inside a window that follows the scroll position,
 * given each item's top y in yLine. Two cursors follow the edges: wcNo1, top1 and bottom1 for the
 * item at the window's top, and wcNo2, top2 and bottom2 for the item at its bottom. Scroll events
 * move the cursors, report items entering or leaving to the scroll listener, and report the new
 * top item to the update listener.
 */
package cn.velrozo.waterfall;

import android.util.Log;

import java.util.ArrayList;

public class VisibleWindow implements MyScrollView.OnScrollingListener {

	public interface OnTSUpdateListener {
		public void updateTSTo(int wcRealNo);
	}

	public interface OnWinScrollListener {
		public void wcWillAppear(int wcRealNo);

		public void wcIsDisappeared(int wcRealNo);
	}

	private final String TAG = "VisibleWindow";

	/**
	 * Item i spans from yLine.get(i) to yLine.get(i + 1); the list must not be empty, because
	 * openWindow reads index 0.
	 */
	private ArrayList<Integer> yLine;
	int winHeight;
	int wcNo1;
	int wcNo2;
	int top1;
	int bottom1;
	int top2;
	int bottom2;
	int winEnlargeOffset;
	private OnWinScrollListener owsl = null;
	private OnTSUpdateListener otsul = null;

	public VisibleWindow(ArrayList<Integer> yLine, int winHeight,
			OnTSUpdateListener otsul) {
		this.yLine = yLine;
		this.winHeight = winHeight;

		if (otsul != null) {
			this.otsul = otsul;
		}

		openWindow();
	}

	public VisibleWindow(ArrayList<Integer> yLine, int winHeight,
			OnWinScrollListener owsl) {
		this.yLine = yLine;
		this.winHeight = winHeight;
		Log.v(TAG, "winHeight: " + winHeight);

		if (owsl != null) {
			setOnWinScrollListener(owsl);
		}

		// Widens the window by 250 on each side; the other constructor uses no widening.
		openWindow(250); // magic
	}

	public void setOnWinScrollListener(OnWinScrollListener owsl) {
		this.owsl = owsl;
	}

	public void setYLine(ArrayList<Integer> yLine) {
		this.yLine = yLine;
	}

	@Override
	public void onScrolling(int l, int t, int oldl, int oldt) {
		// Each edge steps by at most one item per call.
		int deltaY = t - oldt;
		if (deltaY >= 0) {
			// >0,up
			if (t - winEnlargeOffset >= bottom1) {
				wcIsDisappeared(wcNo1);
				wcNo1++;
				top1 = bottom1;
				if (wcNo1 + 1 < yLine.size()) {
					bottom1 = yLine.get(wcNo1 + 1);
				} else {
					// The last item has no end, so the top edge never steps past it.
					bottom1 = Integer.MAX_VALUE;
				}
				updateTSTo(wcNo1);

			}
			if (t + winHeight + winEnlargeOffset >= bottom2) {
				wcNo2++;
				wcWillAppear(wcNo2);
				top2 = bottom2;
				if (wcNo2 + 1 < yLine.size()) {
					bottom2 = yLine.get(wcNo2 + 1);
				} else {
					bottom2 = Integer.MAX_VALUE;
				}
			}
		} else {
			// <0,down
			if (t - winEnlargeOffset < top1) {
				wcNo1--;
				wcWillAppear(wcNo1);
				bottom1 = top1;

				// Index -1 stands for the space above the first item; its top is MIN_VALUE, so the
				// edge cannot move any higher.
				if (wcNo1 == -1) {
					top1 = Integer.MIN_VALUE;
				} else {
					top1 = yLine.get(wcNo1);
				}
				updateTSTo(wcNo1);
			}

			if (t + winHeight + winEnlargeOffset < top2) {
				wcIsDisappeared(wcNo2);
				wcNo2--;
				bottom2 = top2;
				top2 = yLine.get(wcNo2);
			}
		}

	}

	private void openWindow(int offset) {
		winEnlargeOffset = offset;
		wcNo1 = -1;
		top1 = Integer.MIN_VALUE;
		bottom1 = yLine.get(0);
		int b = yLine.get(0);
		int j = 0;
		// Steps through every pixel row of the widened window and announces each item whose top it
		// reaches; j ends one past the last item announced.
		for (int i = 0 - offset; i < winHeight + offset; i++) {
			if (i >= b) {
				wcWillAppear(j);
				if (j + 1 < yLine.size()) {
					b = yLine.get(++j);
				} else {
					b = Integer.MAX_VALUE;
					j++;
				}
			}
		}
		wcNo2 = j - 1;
		top2 = wcNo2 < 0 ? Integer.MIN_VALUE : yLine.get(wcNo2);
		bottom2 = wcNo2 + 1 < yLine.size() ? yLine.get(wcNo2 + 1) : Integer.MAX_VALUE;
		Log.v(TAG, "top2: " + top2 + " : bottom2:" + bottom2);

	}

	private void openWindow() {
		openWindow(0);
	}

	private void updateTSTo(int wcRealNo) {
		if (otsul != null) {
			otsul.updateTSTo(wcRealNo);
		}

	}

	private void wcIsDisappeared(int wcRealNo) {
		if (owsl != null) {
			owsl.wcIsDisappeared(wcRealNo);
		}
	}

	private void wcWillAppear(int wcRealNo) {
		if (owsl != null) {
			owsl.wcWillAppear(wcRealNo);
		}
	}

}
