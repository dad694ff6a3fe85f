/*
 * Lists the subscribed labels for uid 1 and lets the user delete some of them. onCreate fetches
 * the labels on a worker thread, fills the parallel lists wordlist and Idlist, and then, on the UI
 * thread, shows the names in a multi-select list and wires the finish button. The finish button
 * turns the selected indexes into a comma-separated lids query and sends it on another worker
 * thread. After a 200 response it asks for confirmation, and confirming returns the selected
 * indexes and names to the caller as the activity result.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscribe extends Activity{
	private Button finishButton;
	ListView  wordlistview;
	ArrayList<String> wordlist = new ArrayList<String>();
	ArrayList<Integer> Idlist = new ArrayList<Integer>();
	EditModeAdapter editadapter;
	public static JSONArray labels_array;
	public static List<jtrLabel> labels = new ArrayList<jtrLabel>();
	String[] delete_name = null;
	 int []selectedItemIndexes = null;
	
	 /**
	  * Blocks on the network and is called only from the worker thread in onCreate; a 5000 ms
	  * connect timeout applies, and any failure is thrown to that caller.
	  */
	 public  List<jtrLabel>  getJSONLabelByUid()throws Exception{
	    	String path="http://api.shop-service.example/1sservice/api/getResourceTypesByUid.json?uid=1";
	    	URL url=new URL(path);
	    	HttpURLConnection conn =(HttpURLConnection)url.openConnection();
	    	conn.setConnectTimeout(5000);
	    	conn.setRequestMethod("GET");
	    	Log.i("error", "errorrrrrr");
	    	InputStream inStream=conn.getInputStream();
	    	return parseJSON(inStream);
	    }
	 
	 /**
	  * Reads the whole stream, parses it as a JSON object and turns each element of its items
	  * array into a jtrLabel; a null resourceTypeName becomes an empty string, and a null
	  * resourceTypeId stays null. A JSONException before the list is created returns null, while
	  * one thrown part way through returns the labels parsed so far. count is read, but its value
	  * is not used.
	  */
	 private static List<jtrLabel> parseJSON(InputStream inStream)throws Exception { 
			byte[] label_data=StreamTool.read(inStream);  
			String label_json=new String(label_data);
			Log.v("String label_json",label_json);
			List<jtrLabel> newsLeftInfos = null;
			
			try{
				JSONObject newsObject = new JSONObject(label_json);
				newsObject.getInt("count");  
				JSONArray label_Json=newsObject.getJSONArray("items");  
				newsLeftInfos= new ArrayList<jtrLabel>();
				for(int i=0;i<label_Json.length();i++){ 
					JSONObject newsInfoLeftObject = label_Json.getJSONObject(i);
					jtrLabel label_Info_left = new jtrLabel();
					label_Info_left.setresourceTypeName( newsInfoLeftObject.isNull("resourceTypeName") ? "" : newsInfoLeftObject.getString("resourceTypeName"));
					label_Info_left.setresourceTypeId(newsInfoLeftObject.isNull("resourceTypeId") ? null : Integer.valueOf(newsInfoLeftObject.getInt("resourceTypeId")));
					newsLeftInfos.add(label_Info_left);

					}
					    
			} catch (JSONException e) {
				e.printStackTrace();
				}
			Log.v("labels_array.getJSONObject", "2222adfa");
			Log.v("labels_array.getJSONObject", ""+label_json);
	    return newsLeftInfos;
	}

	 @Override
	 public void onBackPressed() {
		   finish();
	 }
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		setContentView(R.layout.subscribe);
		wordlistview = (ListView) findViewById(R.id.hotwordeditlist);
		new Thread() {
			public void run() {
				List<jtrLabel> labels = null;
				// The request runs on a worker thread. On any failure labels stays null and is replaced
				// by an empty list, so the screen shows no rows.
				try {
					labels=getJSONLabelByUid();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("labels_array", "20130227100000getJSONLabelByUid_ERROR");
				}
				if (labels == null) {
					labels = new ArrayList<jtrLabel>();
				}
				// wordlist and Idlist are filled in the same order, so one selected index gives both the
				// name and the id of a label. The adapter and the buttons are set up on the UI thread.
				for(int i = 0;i < labels.size();i++) {
					Log.i("labels_array", "20130227100000"+labels.get(i).getresourceTypeName());
					wordlist.add(labels.get(i).getresourceTypeName());
					Idlist.add(labels.get(i).getresourceTypeId());
					Log.v("Idlist"+i, ""+labels.get(i).getresourceTypeId());
				}
				Log.v("labels_array", ""+labels.size());
				Log.v("Idlist", Idlist.toString());
				runOnUiThread(new Runnable() {
					public void run() {
						editadapter = new EditModeAdapter(Subscribe.this, wordlist);
					    wordlistview.setAdapter(editadapter);
						// The adapter keeps its own selection: a tap toggles that row in
						// editadapter, and the finish button later reads the indexes from it
						// rather than from the ListView.
						wordlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> adapter, View arg1, int position,
									long id) {
								editadapter.toggle(position); 
							}
						});
		
					   wordlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	
						// The finish button gets its listener only here, after the labels have
						// loaded, so tapping it earlier does nothing.
						finishButton = (Button)findViewById(R.id.finish_btn);
						finishButton.setOnClickListener(new FinishButtonListener());
					}
				});
			}
		}.start();
		
	}
	
	class FinishButtonListener implements View.OnClickListener {
		// 发送HTTP请求删除所选标签
		
		@Override
		public void onClick(View v) {
			selectedItemIndexes = editadapter.getSelectedItemIndexes();
			final int size = selectedItemIndexes.length;
			// With no rows selected, nothing is sent and a toast suggests pressing back instead.
			if(size!=0) {
			// Builds the names for the confirmation message, each followed by a spaced comma, so
			// selected names A and B read as A , B , .
			StringBuilder deletionList = new StringBuilder();
				for(int i = 0;i < size;i++) {
					deletionList.append(wordlist.get(selectedItemIndexes[i]).toString()+" , ");
			    }
				
				
				// Ids are joined with commas and no trailing comma; with Idlist [5, 7, 9] and
				// selected indexes {0, 2}, the query ends lids=5,9. An id that was null in the
				// JSON is written as the text null.
				String deletepath="http://api.shop-service.example/1sservice/api/delSubscription.json?uid=" +
			 		"1&lids="; 
				for(int i = 0;i < size;i++) {
					if(i==size-1) {
			    		deletepath += String.valueOf(Idlist.get(selectedItemIndexes[i]));
			    	}
			    	else {
			    		deletepath += String.valueOf(Idlist.get(selectedItemIndexes[i]))+",";
			    	}
			    }
				
				Log.i("delete", deletepath);
				// delete_name and selectedItemIndexes are fields so that the dialog callback,
				// which runs later, can put them in the result intent.
				delete_name = new String[size];
	            for(int i = 0;i < size;i++) {
			    delete_name[i] = wordlist.get(selectedItemIndexes[i]);
			    Log.i("delete_name"+i, delete_name[i]);
	            }
				// The request runs on a worker thread; a failed step tells the user and stops there.
				final String path = deletepath;
				final Runnable failed = new Runnable() {
					public void run() {
						Toast.makeText(Subscribe.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				};
				new Thread() {
					public void run() {
						URL url = null;
						try {
							url = new URL(path);
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						}
					    HttpURLConnection conn = null;
						try {
							conn = (HttpURLConnection)url.openConnection();
						} catch (IOException e1) {
							e1.printStackTrace();
							runOnUiThread(failed);
							return;
						}
				    	conn.setConnectTimeout(5000);
				    	try {
							conn.setRequestMethod("GET");
						} catch (ProtocolException e1) {
							e1.printStackTrace();
						}
				    	Log.i("error", "deleteerrorrrrrr");
				    	InputStream deleteinStream = null;
						try {
							// HttpURLConnection throws from getInputStream for error status codes
							// of 400 and above, so such a response reaches the failure toast
							// rather than the response-code check below.
							deleteinStream = conn.getInputStream();
						} catch (IOException e1) {
							e1.printStackTrace();
							runOnUiThread(failed);
							return;
						}
						byte[] delete_data  = null;
						try {
							delete_data = StreamTool.read(deleteinStream);
						} catch (Exception e1) {
							e1.printStackTrace();
							runOnUiThread(failed);
							return;
						}  
						String delete_json=new String(delete_data);
						Log.v("String label_json",delete_json);
						try {
							// Only a 200 response opens the confirmation dialog; by then the body
							// has been read, and it is only logged.
							if(conn.getResponseCode()==200) {
								runOnUiThread(new Runnable() {
									public void run() {
										new AlertDialog.Builder(Subscribe.this).
										setTitle("提示").setMessage("删除成功 "+deletionList+" ?").setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
											// Confirming returns the selected row indexes as an
											// int array under delete_list and their names under
											// delete_name, with RESULT_OK, then closes the
											// activity; cancelling keeps the screen open.
											public void onClick(DialogInterface dialog, int which) {
												// 点击确定时返回删除项的下标和名称
												Intent aintent = new Intent();
								                aintent.putExtra("delete_list",selectedItemIndexes);  
								                aintent.putExtra("delete_name",delete_name);
								                setResult(RESULT_OK, aintent);
								                finish();
											}
										}).setNegativeButton(R.string.cancel_label,new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
								
											}
										}).show();
									}
								});
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			else {
				Toast.makeText(Subscribe.this, "如果您不愿删除标签，请按后退键退回上级",
						Toast.LENGTH_SHORT).show();
			}
		}
	}	
}
