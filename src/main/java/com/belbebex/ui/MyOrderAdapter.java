/*
 * Binds a list of MyOrderEntity records to order_list_item rows, one row per entity. getView
 * inflates a row once, keeps its child views in a ViewHolder stored as the row's tag, and on every
 * call refills those views from the entity at that position. Tapping a row's image or product name
 * starts ProductDetail with that order's relation resource and good id as extras.
 */
package com.belbebex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so changes to that list show up after the host
	 * calls notifyDataSetChanged.
	 */
	private List<MyOrderEntity> orderList = new ArrayList<MyOrderEntity>();
	private LayoutInflater mInflater;
	private Context context;
	public MyOrderAdapter(Context context, List<MyOrderEntity> orderList) {
		this.context = context;
		this.orderList = orderList;
		mInflater = LayoutInflater.from(context);		
	}
	
	public int getCount() {
		return orderList.size();
	}
	
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child lookups are done once; otherwise the cached holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.order_list_item, null);
			holder.tradeIdTv = (TextView) convertView
					.findViewById(R.id.order_number_text);
			holder.payTimeTv = (TextView) convertView
					.findViewById(R.id.order_time_text);
			holder.imageTv = (ImageView) convertView
					.findViewById(R.id.productImage);
			holder.resNameTv = (TextView) convertView
					.findViewById(R.id.productName);
			holder.currentPriceTv = (TextView) convertView
					.findViewById(R.id.product_price);
			holder.userCommissionTv = (TextView) convertView
					.findViewById(R.id.yijing_duihuan);
			holder.yishanbiBtnTv = (Button) convertView
					.findViewById(R.id.jinbi_png);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyOrderEntity order = orderList.get(position);
		// Each text gets a fixed label in front; for trade id 123 the row shows the label, a
		// space, then 123.
		holder.tradeIdTv.setText("订单号 " + order.getTradeId());
		holder.payTimeTv.setText(order.getPayTime());
		holder.imageTv.setImageBitmap(order.getBitmap());
		holder.resNameTv.setText(order.getResName());
		holder.currentPriceTv.setText("商品价格:￥ " + order.getCurrentPrice());
		holder.userCommissionTv.setText(String.valueOf("已经兑换:" + order.getUserCommission()));
		// Listeners are set on every bind, not only when the row is inflated, so a recycled row
		// opens the order now at this position rather than the one it first showed.
		holder.imageTv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProductDetail.class);
				// getGoodId returns an Integer that is unboxed here, so a null good id throws when
				// the row is tapped.
				int goodIdForDetail = order.getGoodId();
				String resourceId = order.getRelationRes();
				Bundle bundle = new Bundle();
				bundle.putString("rid", resourceId);
				bundle.putInt("goodId", goodIdForDetail);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.resNameTv.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProductDetail.class);
				int goodIdForDetail = order.getGoodId();
				String resourceId = order.getRelationRes();
				Bundle bundle = new Bundle();
				bundle.putString("rid", resourceId);
				bundle.putInt("goodId", goodIdForDetail);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView tradeIdTv;
		public ImageView imageTv;
		public TextView payTimeTv;
		public TextView resNameTv;
		public TextView currentPriceTv;
		public TextView userCommissionTv;
		public Button yishanbiBtnTv;
	}
}
