/*
 * Loads up to a page of album entries from the getAlbumsByPid endpoint and lists them as inflated
 * rows, each of which opens TopicDetail with its resourceId. onCreate runs parseNewsJSON through
 * ModalBgTask, which fills four parallel lists and topicCount, and then builds the rows in init
 * from bottomHalf. The four lists share index i for one entry, and init reads only their first
 * topicCount items. Back asks for confirmation before finishing.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velrozo.tool.ModalBgTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topic extends Activity {

    /**
     * Parallel lists: the resourceId, image URL, name and comment at the same index describe one
     * entry.
     */
    private List<String> ListResourceId= new ArrayList<String>();
    private List<String> ListImageUrls= new ArrayList<String>();
    private List<String> ListResNames= new ArrayList<String>();
    private List<String> ListComments= new ArrayList<String>();
    /**
     * Number of rows init builds; it stays 0 after a failed fetch, so no rows are added.
     */
    private int topicCount=0;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	LayoutInflater mLayoutInflater;
	LinearLayout linearLayout_view;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.topic);
    	linearLayout_view = (LinearLayout) findViewById(R.id.linearLayout_view);
    	// The fetch sits in doBgTask and the view building in bottomHalf, so init reads topicCount
    	// and the lists after parseNewsJSON has returned.
    	new ModalBgTask(new ModalBgTask.BgTask(){

			@Override
			public void doBgTask() {
				String topic = "http://api.app-backend.example/1sservice/api/getAlbumsByPid?packageId=4&page=1&pageSize=20";
				try{
					topicCount = parseNewsJSON(topic);
				}catch(IOException e){
					e.printStackTrace();					
				}		
			}

			@Override
			public void bottomHalf() {
				init();
			}
    	},this).execute(null);
    }

    private void init() {
		mLayoutInflater = getLayoutInflater();
		for (int i = 0; i < topicCount; i++) {
			RelativeLayout layout = new RelativeLayout(this);
			View itemView = mLayoutInflater.inflate(R.layout.topic_list_item, null);

			// The row's tag holds its index, so the click listener can look up the resourceId of
			// whichever row was tapped.
			itemView.setTag(i); 
			ImageView imageview = (ImageView) itemView.findViewById(R.id.imageView1);
			imageview.setTag(i); 
			this.imageDownloader.download(ListImageUrls.get(i),imageview);

			TextView title = (TextView) itemView.findViewById(R.id.title);
			title.setText(ListResNames.get(i));

			TextView content = (TextView) itemView.findViewById(R.id.content);
			content.setText(ListComments.get(i));

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the tapped row's resourceId as the resourceId extra.
					Intent intent = new Intent(Topic.this, TopicDetail.class);
					intent.putExtra("resourceId", ListResourceId.get((Integer)v.getTag()));
					startActivity(intent);
				}
			});
		    // Each row is wrapped in its own RelativeLayout before it is appended to the
		    // container, so rows appear in list order.
		    layout.addView(itemView);
		    linearLayout_view.addView(layout);
		}
	}


	/**
	 * Back opens a confirmation dialog instead of leaving at once.
	 */
	public void onBackPressed() {
		openQuitDialog();
	}
	
	private void openQuitDialog() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.quit_title)
			.setMessage(R.string.quit_msg)
			.setPositiveButton(R.string.ok_label,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
			.setNegativeButton(R.string.cancel_label,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
	}

	public String getStringFromUrl(String url)
			throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(get);
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

	/**
	 * Returns how many entries were stored, or 0 if the fetch throws IOException.
	 */
	public int parseNewsJSON(String url) throws IOException {

		String json;
		int jsonLength=1;

		try {
			json = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return 0;
		}

		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			jsonLength = jsonArray.length();
			JSONObject newsInfoLeftObject;


			for (int i = 0; i < jsonArray.length(); i++) {
				newsInfoLeftObject = jsonArray.getJSONObject(i%20);
				// add(i, ...) appends, because each list holds exactly i items when entry i is
				// stored.
				ListResNames.add(i,(newsInfoLeftObject.getString("resName")));
				ListImageUrls.add(i,(newsInfoLeftObject.getString("smallImgUrl")));
				ListComments.add(i,(newsInfoLeftObject.getString("bComment")));
				ListResourceId.add(i,(newsInfoLeftObject.getString("resourceId")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse error the count falls back to the number of fully stored entries:
			// resourceId is added last in each pass, so its list size counts only items whose four
			// fields all parsed, and a missing items array gives 0.
			jsonLength = ListResourceId.size();
		}

		return jsonLength;
	}
}
