/*
 * Shows one picture whose URL arrives in the "middleImgUrl" intent extra and, when save is tapped,
 * saves that picture to storage. The displayed image is loaded by ImageDownloader, but saving
 * fetches the URL again in a GetItemImageTask. The task decodes it into the shared bitmap field,
 * writes it under strImgPath with the last URL path segment as the file name, and asks the media
 * scanner to index the file. Once bitmap holds a decoded image, later saves reuse it without
 * fetching again.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MingXingDetailA extends Activity {

	private String middleImgUrl;
	private Button saveButton;
	private String strImgPath;
	private ImageView imageview;
	/**
	 * Filled on the background thread by GetItemImageTask and read afterwards in onPostExecute; it
	 * stays null when the fetch or decode fails, so the next save tap tries again.
	 */
	private Bitmap bitmap=null;
	private final ImageDownloader imageDownloader = new ImageDownloader();
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mingxingdetaila);
        // The extras must be present and hold this key, since the same URL feeds both the display
        // and the save path.
        middleImgUrl = getIntent().getExtras().getString("middleImgUrl");
        saveButton = (Button) findViewById(R.id.btn_save);
        imageview = (ImageView) findViewById(R.id.mingxingdetail_imageview);
        imageDownloader.download(middleImgUrl, imageview);
        saveButton.setOnClickListener(to_Save);
        findViewById(R.id.mingxingdetail_title_bt_left).setOnClickListener(to_Back);
        
        String strPathHead=null;
        // Uses external storage only when it is mounted read-write; otherwise it falls back to the
        // fixed path in the else branch.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
        	strPathHead = (Environment.getExternalStorageDirectory()).toString();
        }
        else
        {
        	strPathHead = "/data/data/com.belbebex.second";
        }
        
        // The trailing slash lets saveData and the scan broadcast append a bare file name, e.g. an
        // external root of /sdcard gives /sdcard/lschina/mingxing/.
        strImgPath = strPathHead+"/lschina/mingxing/";
    }
    
    private Button.OnClickListener to_Save = new Button.OnClickListener(){
    	public void onClick(View v){
    		Toast.makeText(MingXingDetailA.this, "下载完成", Toast.LENGTH_SHORT).show();
    		// A new task is created on each tap because an AsyncTask instance can be executed only
    		// once; the returned reference is not used.
    		GetItemImageTask task = (GetItemImageTask) new GetItemImageTask(middleImgUrl).execute((Void[]) null);
    		
        }
    };
    private Button.OnClickListener to_Back = new Button.OnClickListener(){
    	public void onClick(View v){
    		MingXingDetailA.this.finish();
        }
    };
    
    /**
     * Back finishes this screen and reports the key as handled; all other keys go to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bRet = false;       // return value

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: // back button

            finish();

            bRet = true;
            break;
            }

        if ( !bRet ) {

            // process by super class

            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }

    class GetItemImageTask extends AsyncTask<Void, Void, Void> {
        private String url ;
        GetItemImageTask(String url) {
            this.url = url;
        }
        @Override
        protected Void doInBackground(Void... params) {
            if (bitmap == null) {
                try {
					URL uri = new URL(url);
	                URLConnection conn = uri.openConnection();
	                bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                } catch (MalformedURLException e) {
					e.printStackTrace();
                } catch (IOException e) {
					e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread after the fetch, so the file write and the broadcast happen
            // there, in that order, so that the scanner is pointed at a file that has just been
            // written.
            saveData(middleImgUrl,bitmap);
            // Asks the media scanner to scan the saved file so that it shows among the pictures.
            MingXingDetailA.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + strImgPath + middleImgUrl.substring(middleImgUrl.lastIndexOf('/') + 1))));
        }

    }
    
   public boolean saveData(String imgurl,Bitmap bitmap)//保存image,使Bitmap 参数
    {
	    //构建文件名，其中 name不要随便和其它文件名取得一样了，最好带上.jpg 有一个. 号
	    //filePath 要包含“/”
    	String name=imgurl.substring(imgurl.lastIndexOf('/')+1, imgurl.length());

	    File phototDir =  new File(strImgPath); 
	    if (!phototDir.exists()){
	    	phototDir.mkdirs();
	    }
	    // The name is everything after the last '/', e.g. ".../pics/123.jpg" becomes "123.jpg".
	    // saveData returns true whatever writeToFile reports.
	    File fImg = new File(strImgPath+name); 
	    writeToFile(bitmap , fImg); //*Bitmap 保存到文件 
    	return true;
    }
   
   /**
    * Picks the encoder from the file name's extension, ignoring case: .jpg or .jpeg gives JPEG,
    * .png or no extension gives PNG. Any other extension writes nothing but still returns true once
    * the bitmap is non-null.
    */
   private boolean writeToFile(Bitmap bitmap, File f) {  
	   
		   // Deleting first makes each save replace an earlier file of the same name.
		   if (f.exists()) { 
		        f.delete();
		   }
		   
		    String szName = f.getName();// 获取文件名 
		    // The extension keeps its dot, so "a.JPG" yields ".JPG" and "a" yields ".png".
		    String szGeShi = szName.lastIndexOf('.') < 0 ? ".png" : szName.substring(szName.lastIndexOf('.'), szName.length());  
		    FileOutputStream fOut = null;
		   
    	    try { 
    	        // Opening the stream creates the file, so a null bitmap leaves an empty file
    	        // behind and the method returns false.
    	        fOut = new FileOutputStream(f);
    	        BufferedOutputStream bos = new BufferedOutputStream(fOut);
    	        
    	        if (bitmap != null)
    		   {  
        			if (".JPEG".equalsIgnoreCase(szGeShi)||".JPG".equalsIgnoreCase(szGeShi))  
        			{ 
           	       		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
           			    bos.flush();
           			    bos.close();
        	       		return true;
           		   	}  
           		   	else  if (".PNG".equalsIgnoreCase(szGeShi))  
           		   	{
           	       		// PNG is lossless, so the quality argument has no effect here.
           	       		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
           			    bos.flush();
           			    bos.close();
           		   	} 
        			return true;
    		   }
    	        bos.close();
    	    }
			catch (FileNotFoundException e){  
        		e.printStackTrace();  
    	    }
			catch (IOException e) {  
				e.printStackTrace();  
			}finally  {  
				  // This block runs on every path, including the early returns, so the underlying
				  // stream is closed even when compress or flush throws.
				  if (fOut != null){  
					   try
					   {  
						   fOut.close();  
					   }
					   catch (IOException e)
					   {  
						   e.printStackTrace();  
						   Log.v("错误", "图片写入缓存文件错误");   
					   }  
				  }  
			}
			return false; 
        }
}
