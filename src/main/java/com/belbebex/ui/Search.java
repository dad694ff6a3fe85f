package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.velrozo.waterfall.WaterfallView;

/** 搜索：搜索栏，提交后以瀑布流显示关键字搜到的明星图片 */
public class Search extends Activity {

	private LinearLayout root;
	private EditText searchText;
	private WaterfallView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(getLayoutInflater().inflate(R.layout.search_title_bar, root, false));
		setContentView(root);
		searchText = (EditText) findViewById(R.id.search_text);
		((Button) findViewById(R.id.search_bar_btn_submit)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword = searchText.getText().toString().trim();
				if (keyword.length() == 0)
					return;
				if (result != null)
					root.removeView(result);
				result = new WaterfallView(Search.this, keyword, WaterfallView.ContentType.SearchResult);
				root.addView(result, WaterfallView.lp1);
			}
		});
	}
}
