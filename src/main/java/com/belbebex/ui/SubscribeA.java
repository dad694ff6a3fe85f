/*
 * Lets the user pick subscribed labels to remove, then asks the server to delete them. onCreate
 * reads a serialized list of SubscribedLabel from the intent and skips labels whose isForce is 4.
 * It fills two parallel lists, names and ids, whose positions match the adapter rows. On the
 * finish button, the selected row indexes come from the adapter: with none selected the screen
 * closes, otherwise a progress dialog shows and a background thread sends a GET with the user id
 * and the comma-joined label ids. The thread reports what 2 or 3 to a main-thread handler, which
 * either closes with RESULT_OK or shows a failure toast.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.peldeza.domain.SubscribedLabel;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/*
 * 编辑订阅页面(删除订阅)
 */
public class SubscribeA  extends Activity{
	ListView wordlistview ;
	EditModeAdapter editadapter;
	private Button finishButton;
	/**
	 * wordlist and Idlist are parallel: index i in both refers to the same label and to adapter
	 * row i, so they must always be appended together.
	 */
	ArrayList<String> wordlist = new ArrayList<String>();
	ArrayList<Integer> Idlist = new ArrayList<Integer>();
	/**
	 * Written on the finish click and read later by the worker thread; each entry is a position in
	 * wordlist and Idlist.
	 */
	int[] selectedItemIndexes = null;
	/**
	 * Copy of selectedItemIndexes.length, used as the loop bound when the worker builds the id
	 * list.
	 */
	int deletesize = 0;
	/**
	 * Replaced by handler.obtainMessage() before each send, so the initial instance is never
	 * dispatched.
	 */
	Message msg = new Message(); 
	String TAG = "编辑订阅";
	String tag = "SubscribeA标签";
	/**
	 * Shown while the delete request runs and dismissed by the handler, by back press or in
	 * onDestroy.
	 */
	ProgressDialog pd;  
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature must be called before setContentView, or the platform throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setGravity(Gravity.LEFT|Gravity.TOP);
	        setContentView(R.layout.subscribe);
	        pd = new ProgressDialog(this);
	        //使用新的编辑列表 wordlistview
	        wordlistview = (ListView) findViewById(R.id.hotwordeditlist);  
		    // Unchecked cast of the "subLabels" extra; if the extra is absent the size() call
		    // below throws NullPointerException.
		    ArrayList<SubscribedLabel> subLabelsInfos = (ArrayList<SubscribedLabel>) getIntent().getSerializableExtra("subLabels");
		    Log.v(tag,String.valueOf(subLabelsInfos.size()));
		     for(int i=0;i<subLabelsInfos.size();i++){
		    	 //isForce 为 4 的标签不显示
		    	 if(subLabelsInfos.get(i).getIsForce()!=4){
		    		wordlist.add(subLabelsInfos.get(i).getResourTypeName());
		    		Idlist.add(subLabelsInfos.get(i).getResourTypeId());
		    	 }
		     }
			//使用新的编辑模式 EditModeAdapter
			editadapter = new EditModeAdapter(this , wordlist);
			wordlistview.setAdapter(editadapter);
			wordlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			    @Override  
			    public void onItemClick(AdapterView<?> adapter, View arg1,  
			            int position, long id) {  
			    	// Selection state lives in the adapter, and the finish button reads it back
			    	// later.
			    	editadapter.toggle(position);
			    	
			    }  
			});  
			wordlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
			finishButton = (Button) findViewById(R.id.finish_btn);
	        finishButton.setOnClickListener(new FinishButtonListener());
	    }
	
	    class FinishButtonListener implements View.OnClickListener{
			public void onClick(View v) {
				//对新的编辑模式进行判断选择框
				selectedItemIndexes=editadapter.getSelectedItemIndexes();
				int size = selectedItemIndexes.length; 
				if(size==0){
					//未选中任何项，直接返回
					finish();
				}else{
					deletesize=size;
					
					// Joins the selected names with commas and no trailing comma, e.g. indexes
					// [0,2] over [a,b,c] give "a,c".
					StringBuilder deletionList = new StringBuilder();
					for(int i=0;i<size;i++){
						if(i<size-1){
							deletionList.append(wordlist.get(selectedItemIndexes[i]).toString()+",");
						}else{
							deletionList.append(wordlist.get(selectedItemIndexes[i]).toString());
						}	
					}
					pd.setMessage("正在删除,请稍候！");
					// The dialog stays up until the handler receives what 2 or 3.
					pd.show();
					deleteSubResourceid();
				}	
			}
	    }
	//请求服务器删除所选订阅
	public void deleteSubResourceid(){
		new Thread(new Runnable(){
			public void run() {
				HttpURLConnection conn;
				int userid=1;
				try {
					// A FileCache.userid of -1 falls back to user id 1.
					if(FileCache.userid!=-1){
						
						userid=FileCache.userid;
					}
					else
					{userid=1;
					}
					String deletepath="http://api.portal.example/1sservice/api/delSubscription.json?uid="+userid+"&lids=";
					// Appends the selected ids, with a comma after all but the last, e.g. indexes
					// [1,3] over Idlist [10,20,30,40] give lids=20,40.
					for(int i=0;i<deletesize;i++){
						if(i==deletesize-1){
							deletepath+=String.valueOf(Idlist.get(selectedItemIndexes[i]));
						}else{
							deletepath+=(String.valueOf(Idlist.get(selectedItemIndexes[i]))+",");
						}	
					}
					URL url= new URL(deletepath);
					conn=(HttpURLConnection)url.openConnection();
					// Only the connect timeout is set, at 5000 ms.
					conn.setConnectTimeout(5000);
					
					
					conn.setRequestMethod("GET");
					// getResponseCode sends the request; status 200 maps to what 2 and any other
					// status to what 3.
					if (conn.getResponseCode()==HttpStatus.SC_OK) {
						
						// Sending through the handler moves the UI work onto the main thread,
						// since views and dialogs must not be touched from this worker.
						msg =handler.obtainMessage();
						msg.what=2;
						handler.sendMessage(msg);
					}
					else{
						msg =handler.obtainMessage();
						msg.what=3;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();				}  
			}
		}).start();
	}
           /**
            * The field initializer runs while the Activity is constructed on the main thread, so
            * this Handler dispatches on the main looper.
            */
           private Handler handler = new Handler(){  
                    
                  @Override  
                  public void handleMessage(Message msg) {  

                	  if(msg.what==0){
                		  editadapter.notifyDataSetChanged(); 
                	  }
                	  switch(msg.what){  
                	  
                	  }
                	  // Success: close the dialog, report RESULT_OK to the caller and leave the
                	  // screen.
                	  if(msg.what==2){
                  		pd.hide();
          				pd.dismiss();
          				setResult(RESULT_OK);
          				finish();
          			}
                	  // Failure: close the dialog and stay on the screen, keeping the selection so
                	  // the user can try again.
                	  if(msg.what==3){
                  		pd.dismiss();
                  		Toast.makeText(SubscribeA.this, "删除失败", Toast.LENGTH_SHORT).show();
          			}
                  }  
           };  
           
           /**
            * Shows a one-button notice whose button only closes the dialog.
            */
           public void Alertfunction()    
           {  
        	       
               	new AlertDialog.Builder(this).setTitle("提示")
               			.setMessage("删除成功！ ")
               			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
               			public void onClick(DialogInterface dialog, int which) {
               			
               			}
               			}).show();
           	
           }  
           /**
            * Finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
            */
           @Override
   		public void onBackPressed() {
   			pd.dismiss(); 
   			finish();

   		}	
		 
   		@Override
   		public void onResume() {
   			super.onResume();
   			Log.e(TAG, "OnResume...");
   		}
   	
   		@Override
   		public void onPause() {
   			super.onPause();
   			Log.e(TAG, "OnPause...");
   		}
   		
   		@Override
   		public void onStop() {
   			super.onStop();
   			Log.e(TAG, "OnStop...");
   		}
   		
   		@Override
   		public void onRestart(){
   			super.onRestart();
   			Log.e(TAG, "OnRestart...");
   		}
   		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.e(TAG, "OnDestory...");
			// Dismissing only when showing prevents a window leak if the Activity is destroyed
			// while a request is pending.
			if(pd.isShowing()){
				pd.dismiss(); 
			}
    }
   	
}
