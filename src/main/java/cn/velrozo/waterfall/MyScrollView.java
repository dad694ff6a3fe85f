/*
 * A ScrollView that limits fling speed and passes each scroll change to a caller-supplied list of
 * listeners, logging the position when no list is set.
 */
package cn.velrozo.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ScrollView;

import cn.velrozo.PC;

import java.util.ArrayList;

public class MyScrollView extends ScrollView {

	private static final String TAG = "MyScrollView";

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	/**
	 * 重写这个函数以控制最大fling强度
	 */

	@Override
	public void fling(int velocityY) {
		// Keeps the direction but caps the size at 600: a velocity of -900 gives sign -1 and
		// becomes -600, while 300 passes unchanged.
		int unsignedvY = Math.abs(velocityY);
		int sign = Integer.signum(velocityY);
		super.fling(unsignedvY > 600 ? sign * 600 : velocityY);
	}

	private ArrayList<OnScrollingListener> onScrollingListeners;

	public interface OnScrollingListener {
		public void onScrolling(int left, int top, int oldLeft, int oldTop);
	}

	public void setOnScrollingListeners(
			ArrayList<OnScrollingListener> onScrollingListeners) {
		// The list is kept by reference, so listeners added to it later are called too.
		this.onScrollingListeners = onScrollingListeners;
	}

	public ArrayList<OnScrollingListener> getOnScrollingListeners() {
		return onScrollingListeners;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (onScrollingListeners == null) {
			Log.v(PC.pTag, String.format("Scrolling at: %d, %d", l, t));
		} else {
			// Listeners run in list order, before the base class handles the change.
			for (OnScrollingListener i : onScrollingListeners) {
				i.onScrolling(l, t, oldl, oldt);
			}
		}
		super.onScrollChanged(l, t, oldl, oldt);

	}

}
