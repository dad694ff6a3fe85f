/*
 * Feeds a list of similar products. The constructor fills it with ten identical SimilarityProduct
 * entries that share one bitmap decoded from a resource, and getView binds each row through a
 * ViewHolder cached in the row's tag. Tapping a row's buy button shows a dialog with that
 * product's download URL, and tapping its image opens ProductDetail.
 */
package com.belbebex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SimilarityAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<SimilarityProduct> appList=new ArrayList<SimilarityProduct>();
	public  final class ViewHolder{
		public ImageView imageTv;
		public TextView nameTv;
		public TextView recommendTv;
		public Button clickMeBtn;
	}
	
	public SimilarityAdapter(Context context){
		this.context=context;
		this.mInflater=LayoutInflater.from(context);
		// Decoded once and shared by all ten entries, so the list holds a single bitmap however
		// many rows it shows.
		Bitmap b=BitmapFactory.decodeResource(context.getResources(),  
			      R.drawable.similarityp);  
		for (int i = 0; i < 10; i++) {
			SimilarityProduct app=new SimilarityProduct(b,"飞行之夜相似款详情相似款详","RMB:199","跳转到淘宝相应页面");
			appList.add(app);
		}
	}
	
	@Override
	public int getCount() {
		return appList.size();
	}

	/**
	 * getItem always returns null and getItemId always 0, so rows can be told apart only by their
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row is inflated and searched for its child views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.similarity_list_item, null);
			holder.imageTv = (ImageView)convertView.findViewById(R.id.productImage);
			holder.nameTv = (TextView)convertView.findViewById(R.id.productName);
			holder.recommendTv=(TextView)convertView.findViewById(R.id.productPrice);
			holder.clickMeBtn = (Button)convertView.findViewById(R.id.gotobuy);
			convertView.setTag(holder);
		} else {			
			holder = (ViewHolder)convertView.getTag();
		}
		final SimilarityProduct app=appList.get(position);
		holder.imageTv.setImageBitmap(app.getBitmap());
		holder.nameTv.setText(app.getAppName());
		holder.recommendTv.setText(app.getIntroduction());
		// Listeners are set on every call, not only for new rows, so a recycled row acts on the
		// product now at its position rather than the one it showed before.
		holder.clickMeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showInfo(app);
			}});
		holder.imageTv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Toast.makeText(context, "跳转到详情", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(context,ProductDetail.class);
				context.startActivity(intent); 
			}});
		return convertView;
	}

	
	public void showInfo(SimilarityProduct app) {		
		new AlertDialog.Builder(context).setTitle("hello").setMessage("hello ,click "+app.getDownloadUrl())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		
	}
}
