/*
 * Binds MyYishanbiEntity records to yishanbi_list_item rows, one row per entity, and reuses
 * recycled rows through a ViewHolder kept in each row's tag. Each bind writes the quantity after a
 * fixed prefix, the creation time, the description, and a status label chosen from the entity's
 * numeric status.
 */
package com.belbebex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyYishanbiAdapter extends BaseAdapter {
	private Context context;
	private List<MyYishanbiEntity> yishanbiList = new ArrayList<MyYishanbiEntity>();
	private LayoutInflater mInflater;

	public MyYishanbiAdapter(Context context,
			List<MyYishanbiEntity> yishanbiList) {
		this.context = context;
		this.yishanbiList = yishanbiList;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return yishanbiList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Child views are looked up only when a new row is inflated; a recycled row supplies them
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.yishanbi_list_item, null);
			holder.tixian_textTv = (TextView) convertView
					.findViewById(R.id.tixian_text);
			holder.time_textTv = (TextView) convertView
					.findViewById(R.id.time_text);
			holder.status_textTv = (TextView) convertView
					.findViewById(R.id.status_text);
			holder.cash_textTv = (TextView) convertView
					.findViewById(R.id.cash_text);
			holder.yishanbiBtnTv = (Button) convertView
					.findViewById(R.id.jinbi_png);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyYishanbiEntity yihsanbi = yishanbiList
				.get(position);
		// The quantity is joined by string concatenation, so a quantity of 5 gives the prefix, a
		// space, then 5.
		holder.tixian_textTv.setText("提现 " + yihsanbi.getQuantity());
		holder.time_textTv.setText(yihsanbi.getCreateTime());
		// the literal text "null" is shown as an empty description
		holder.cash_textTv
				.setText(yihsanbi.getDescription().equals("null") ? ""
						: yihsanbi.getDescription());
		// Status codes 0 to 3 map to fixed labels, and 1 and 3 share the same label; any other
		// code skips setText, so the row keeps the status text from its earlier bind.
		int status = yihsanbi.getStatus();
		switch (status) {
			case 0:
				holder.status_textTv.setText("正在进行");
				break;
			case 1:
				holder.status_textTv.setText("已经完成");
				break;
			case 2:
				holder.status_textTv.setText("提取失败");
				break;
			case 3:
				holder.status_textTv.setText("已经完成");
				break;
			default:
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView tixian_textTv;
		public TextView time_textTv;
		public TextView status_textTv;
		public TextView cash_textTv;
		public Button yishanbiBtnTv;
	}
}
