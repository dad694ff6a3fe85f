/*
 * Shows one image fetched from the URL in the "middleImgUrl" extra and lets the user save it.
 * onCreate starts a thread that downloads into the bitmap field, then sets the result on the
 * ImageView on the UI thread. It also computes the cache directory strImgPath. The save button
 * passes the URL and the same bitmap field to saveData, which derives a file name and has
 * writeToFile encode the bitmap according to its extension; the screen then closes.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MingXingDetail extends Activity {
	private ImageView imageview;
	private Button saveButton;
	private Button backButton;
	/**
	 * Cache folder ending in "/lschina/cache/mingxing/", under external storage when mounted,
	 * otherwise under the app's data directory; saveData appends the file name.
	 */
	private String strImgPath;
	private String middleImgUrl;
	/**
	 * Written by the download thread and read by the UI thread and the save handler; null until a
	 * download succeeds.
	 */
	private Bitmap bitmap;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mingxingdetail);
		
		// Expects an extras bundle carrying "middleImgUrl".
		Bundle bundle = getIntent().getExtras();
		middleImgUrl = bundle.getString("middleImgUrl");
		
		saveButton = (Button) findViewById(R.id.btn_save);	
		backButton = (Button) findViewById(R.id.mingxingdetail_title_bt_left);
		imageview = (ImageView)findViewById(R.id.mingxingdetail_imageview);
		new Thread() {
			public void run() {
				downloadBitmap(middleImgUrl);
				runOnUiThread(new Runnable() {
					public void run() {
						imageview.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
		saveButton.setOnClickListener(to_Save);
		backButton.setOnClickListener(to_Back);
		String strPathHead;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            strPathHead = Environment.getExternalStorageDirectory().toString();
    	}
        else{
            strPathHead = "/data/data/com.belbebex.second" ;
        }
		strImgPath = strPathHead+"/lschina/cache/mingxing/";
		
	}
	//点击保存提示下载
	private View.OnClickListener to_Save = new View.OnClickListener() {
		public void onClick(View v) {
			
			Toast.makeText(MingXingDetail.this, "执行异步下载", Toast.LENGTH_SHORT).show();
			// If saved before the download finishes, bitmap is still null; writeToFile then leaves
			// an empty file and returns false, and the screen closes anyway.
			saveData(middleImgUrl,bitmap);
			finish();		
		}
	};
	//点击返回，关闭此界面
	private View.OnClickListener to_Back = new View.OnClickListener() {
		public void onClick(View v) {
		
			finish();		
		}
	};
	
	/**
	 * Runs off the UI thread. With a known length, the body is read into an exactly sized array in
	 * chunks of up to 512 bytes; for example, 1300 bytes arrive as 512, 512 and 276. The loop also
	 * stops early at end of stream, leaving the tail zeroed. An unknown length (-1) decodes
	 * straight from the stream. An IOException is only printed, leaving bitmap unchanged.
	 */
	void downloadBitmap(final String url){
	    try {
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        URL imgUrl = new URL(url);	 
	        options.inJustDecodeBounds = false;   
	        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();  	        
	        InputStream input = conn.getInputStream();
	        int length = conn.getContentLength();
	        
	        if (length >= 0) {
	            byte[] imgData = new byte[length];
	            byte[] temp = new byte[512];
	            int readLen = 0;
	            int destPos = 0;
	            while (destPos < imgData.length
	                    && (readLen = input.read(temp, 0, Math.min(temp.length, imgData.length - destPos))) > 0) {
	                System.arraycopy(temp, 0, imgData, destPos, readLen);
	                destPos += readLen;
	            }
	            // decodeByteArray returns null for data it cannot decode, including a zero-length
	            // body.
	            bitmap   = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);  
	                
	            } else {
	            	bitmap = BitmapFactory.decodeStream(input);
	            }
	            
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	    }  
	    

	} 
    
    /**
     * Back closes the screen and reports the key as handled; other keys go to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
    
    /**
     * 保存文件到手机缓存
     */
    public boolean saveData(String imgurl, Bitmap bmp) {
    	// The name starts two characters after the last slash, so the character right after the
    	// slash is dropped: ".../ab.jpg" gives "b.jpg".
    	String imgName = imgurl.substring(imgurl.lastIndexOf("/")+2, imgurl.length());
		// 得到缓存文件路径
		File imgFile = new File(strImgPath);
		if (!imgFile.exists()) {
			imgFile.mkdirs();
		}
		File fImg = new File(strImgPath + imgName);
		writeToFile(bmp, fImg);
		
		// Returns true whatever writeToFile reports.
		return true;
	}
    
    /**
	 * 写入文件
	 */
	private boolean writeToFile(Bitmap bmp, File file) {
		FileOutputStream fos = null;

		boolean b = true;
		// Any existing file is removed first, so each save overwrites it.
		if (file.exists()) {
			file.delete();
		}
		String fileName = file.getName();
		// Extension including the dot, or ".png" when the name has none; it picks the encoder
		// below at quality 100. Names with other extensions match neither branch, so the file is
		// left empty and the method still returns true.
		String geShi = fileName.lastIndexOf(".") < 0 ? ".png" : fileName.substring(fileName.lastIndexOf("."),
				fileName.length());
		try {
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			if (bmp != null) {
				if (".JPEG".equalsIgnoreCase(geShi)
						|| ".JPG".equalsIgnoreCase(geShi)) {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				} else if (".PNG".equalsIgnoreCase(geShi)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				}
			} else {
				b = false;
				bos.close();
			}

		} catch (FileNotFoundException e) {
			b = false;
			e.printStackTrace();
		} catch (IOException e) {
			b = false;
			e.printStackTrace();
		} finally {
			// Closes the underlying stream even when compression threw; after a successful branch
			// it is already closed through bos.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.v("错误", "图片写入缓存文件错误");
				}
			}
		}

		return b;
	}
}
