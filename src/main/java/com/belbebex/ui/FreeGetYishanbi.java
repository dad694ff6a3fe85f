package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费获取一闪币：服务器提供的任务，每个任务完成一次得到它的一闪币；做过的任务按钮不可用。
 */
public class FreeGetYishanbi extends Activity {
	private String TAG = "FreeGetYishanbi";
	private ListView free_get_yishanbi_list;
	private JSONArray tasks = new JSONArray();
	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.free_get_yishanbi);
		findViewById(R.id.freegetyishanbi_title_bt_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		free_get_yishanbi_list = (ListView) findViewById(R.id.free_get_yishanbi_list);
		adapter = new TaskAdapter();
		free_get_yishanbi_list.setAdapter(adapter);
		loadTasks();
	}

	private int uid() {
		return FileCache.userid != -1 ? FileCache.userid : 1;
	}

	/** 读取任务列表及用户是否已经完成 */
	private void loadTasks() {
		try {
			tasks = new JSONObject(getStringFromUrl("http://api.shop.example/1sservice/api/getYsbTasks?uid=" + uid()))
					.getJSONArray("items");
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	/** 完成一个任务，一闪币记入用户账户 */
	private void doTask(int taskId) {
		String message = "操作失败，请稍后再试";
		try {
			message = new JSONObject(getStringFromUrl("http://api.shop.example/1sservice/api/doYsbTask?uid=" + uid()
					+ "&taskId=" + taskId)).getString("message");
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		loadTasks();
	}

	public String getStringFromUrl(String url) throws IOException {
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	private class TaskAdapter extends BaseAdapter {
		public int getCount() {
			return tasks.length();
		}

		public Object getItem(int position) {
			return tasks.optJSONObject(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(FreeGetYishanbi.this).inflate(R.layout.free_get_yishanbi_list_item, null);
			final JSONObject task = tasks.optJSONObject(position);
			boolean done = task.optBoolean("done");
			((TextView) convertView.findViewById(R.id.describe_text)).setText(task.optString("describe"));
			((TextView) convertView.findViewById(R.id.yishanbi_number_text)).setText("+" + task.optInt("ysb"));
			Button maketask_btn = (Button) convertView.findViewById(R.id.maketask_btn);
			maketask_btn.setEnabled(!done);
			maketask_btn.setBackgroundResource(done ? R.drawable.maketask_unenable : R.drawable.maketask_enable);
			maketask_btn.setText(done ? "已完成" : "去完成");
			maketask_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doTask(task.optInt("taskId"));
				}
			});
			return convertView;
		}
	}
}
