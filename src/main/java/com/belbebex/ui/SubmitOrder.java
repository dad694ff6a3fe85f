package com.belbebex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：用户填入在商城下单的订单号，服务器核对后把订单的返利记入用户的一闪币。
 */
public class SubmitOrder extends Activity {
	private String TAG = "SubmitOrder";
	private Button title_bt_left, finish_btn;
	private EditText order_number_edittext;
	private int uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.submit_order);
		uid = getIntent().getIntExtra("uid", 1);
		title_bt_left = (Button) findViewById(R.id.title_bt_left);
		order_number_edittext = (EditText) findViewById(R.id.order_number_edittext);
		finish_btn = (Button) findViewById(R.id.finish_btn);
		title_bt_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		finish_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = order_number_edittext.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(SubmitOrder.this, "请输入订单号", Toast.LENGTH_SHORT).show();
					return;
				}
				String status = "", message = "提交失败，请稍后再试";
				try {
					JSONObject json = new JSONObject(getStringFromUrl("http://api.shop.example/1sservice/api/submitOrder?uid="
							+ uid + "&orderId=" + URLEncoder.encode(number, "UTF-8")));
					status = json.getString("status");
					message = json.getString("message");
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(SubmitOrder.this, message, Toast.LENGTH_SHORT).show();
				if ("200".equals(status))
					finish();
			}
		});
	}

	public String getStringFromUrl(String url) throws IOException {
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}
}
