package com.belbebex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 编辑模式列表：每行一个标签名和一个选择框，点击行切换选中。
 */
public class EditModeAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<String> items;
	private boolean[] itemStatus;

	public EditModeAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
		itemStatus = new boolean[items.size()];
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hotword_edit_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.artistTextEdit)).setText(items.get(position));
		((CheckBox) convertView.findViewById(R.id.checkBoxEdit)).setChecked(itemStatus[position]);
		return convertView;
	}

	public void toggle(int position) {
		itemStatus[position] = !itemStatus[position];
		notifyDataSetChanged();
	}

	// 选中行的下标，升序
	public int[] getSelectedItemIndexes() {
		int counter = 0;
		for (boolean status : itemStatus) {
			if (status) {
				counter++;
			}
		}
		int[] selected = new int[counter];
		int index = 0;
		for (int i = 0; i < itemStatus.length; i++) {
			if (itemStatus[i]) {
				selected[index++] = i;
			}
		}
		return selected;
	}
}
