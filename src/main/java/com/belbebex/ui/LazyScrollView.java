package com.belbebex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 瀑布流的滚动视图：滚到底、顶或中间时通知 OnScrollListener。
 */
public class LazyScrollView extends ScrollView {

	public interface OnScrollListener {
		public void onBottom();
		public void onTop();
		public void onScroll();
	}

	private View view;
	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 找到滚动的内容（第一个子视图） */
	public View getView() {
		view = getChildAt(0);
		return view;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null || view == null)
			return;
		if (view.getMeasuredHeight() <= t + getHeight())
			onScrollListener.onBottom();
		else if (t == 0)
			onScrollListener.onTop();
		else
			onScrollListener.onScroll();
	}
}
