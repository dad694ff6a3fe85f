package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import cn.velrozo.waterfall.WaterfallView;

/** 星范：首页的明星图片瀑布流，下拉刷新 */
public class XingFan extends Activity implements RefreshableView.RefreshListener {

	private RefreshableView mRefreshableView;
	private WaterfallView pWaterfall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		pWaterfall = (WaterfallView) findViewById(R.id.pWaterfall);
		mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
	}

	public void onRefresh(RefreshableView view) {
		pWaterfall.reinit("-1");
		view.finishRefresh();
	}
}
