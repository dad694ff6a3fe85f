/*
 * Static helpers shared across the app, most of which read the static currentContext, so it must
 * be set before they run. They cover file work (folders, download to external storage, unzip,
 * recursive delete, expiring cache files) and network checks. They also pick a carrier proxy and
 * write it into Configure. City lookup tries APN, then Wi-Fi, then the last known network
 * location. A logon report is built as XML and posted through Connection. Some results are also
 * kept in static fields such as city and IsNetworkAvailable, which later calls overwrite.
 */
package com.peldeza.com;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import com.peldeza.location.AddressTask;
import com.peldeza.location.IAddressTask;
import com.peldeza.logic.GetString;
import com.peldeza.net.Connection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tools {
	
	private static String TAG="Tools";
	
	/**
	 * do_wifi, do_apn and GetResolution cast this to Activity, so for those it must be an Activity
	 * and not only a Context.
	 */
	public static Context currentContext=null;
	
	/**
	 * Cleared to null and then overwritten by each GetLocation call.
	 */
	public static String city=null;//当前城市
	
	//网络是否可用标志,已初始为false
	public static boolean IsNetworkAvailable=false;
	
	
	
	public static String GetChannelId(){
		
		// start is called before the channelid key is read; keep that order.
		GetString g=new GetString(currentContext);
		g.start();
		return g.get("channelid");	
		
		
	}
	
	//获取程序的当前版本
	public static String GetCurrentVersion() {
	            PackageInfo pi;
	            String version = null;
	            try {
	                    // Flags 0 asks for basic package info; on NameNotFoundException the method
	                    // falls through and returns null.
	                    pi = currentContext.getPackageManager().getPackageInfo(
	                    		currentContext.getPackageName(), 0);
	                    return pi.versionName;
	            } catch (PackageManager.NameNotFoundException e) {
	                    e.printStackTrace();
	            }
	            return version;
	    }
	
	
	
	
	//返回当前时间（RFC 2445 格式）
	public static String GetTimeName(){
		Time t=new Time();
		t.setToNow();
		return t.format2445(); 
		
	}
	
	
	
	
	
    //创建文件夹
	public static void doCreateFolder(String DEST_DIR){
    	
        
        File dir = new File(DEST_DIR);
        if(!dir.exists()){
                // mkdirs also creates any missing parent folders.
                dir.mkdirs();
                
                Log.d(TAG, "Create Folder "+DEST_DIR+" OK!");
        }
        else{           
                Log.d(TAG, "Folder "+DEST_DIR+" already exists!");
        }

    }
	
	/*
	 * 从网络上下载，文件保存在外部存储的 BelbeBex 目录下
	 */
	public static void downLoad(String urlDownload){ 
	  String dirName = Environment.getExternalStorageDirectory()+"/BelbeBex/";  
	  File f= new File(dirName);
      if(!f.exists()) {
     	 // mkdir creates only the last level, so the external storage root must already exist.
     	 f.mkdir();
      }
      
	  //创建文件的名字
  	  String newFilename=urlDownload.substring(urlDownload.lastIndexOf("/")+1);
	  newFilename=dirName+newFilename;
	  File file=new File(newFilename);
  	  // An existing file with that name is removed first, so the download writes a fresh copy.
  	  if(file.exists())
   		file.delete();
	
	try{ 
		URL url = new URL( urlDownload ); 
		URLConnection con = url.openConnection(); 
		// The content length is only printed; the copy loop reads until end of stream regardless
		// of it.
		int contentLength = con.getContentLength(); 
		System.out.println("长度 :"+contentLength); 
		InputStream is = con.getInputStream(); 
		byte[] bs = new byte[2048]; 
		int len; 
		OutputStream os=new FileOutputStream(newFilename);
		// Copies in 2 KB chunks until read returns -1; any exception is printed and swallowed, so
		// callers cannot tell a failed or partial download from a complete one.
		while((len=is.read(bs))!=-1){ 
			os.write(bs,0,len);				
		} 
		os.close(); 
		is.close();	
 	   } 
	   catch( Exception e ) {  
		   e.printStackTrace();
	   } 
	 }
	
	//解压缩
	public static void Unzip(String zipFile, String targetDir){ 
			try{ 
			int BUFFER = 4096; //这里缓冲区我们使用4KB， 
			String strEntry; //保存每个zip的条目名称 
			FileInputStream fis = new FileInputStream(zipFile); 
			ZipInputStream zis = new ZipInputStream( 
			new BufferedInputStream(fis)); 
			
			System.out.println("Unzip:"+"= "); 
			// Appending x and taking the parent gives the canonical folder that entries are
			// written into: targetDir "/sdcard/out/" yields "/sdcard/out", and a separator is then
			// added.
			String basePath = new File(targetDir + "x").getAbsoluteFile().getParentFile().getCanonicalPath();
			// The trailing separator keeps a sibling such as /sdcard/outside from passing the
			// prefix test for /sdcard/out.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			ZipEntry zipEntry;
			// A directory entry is made as a directory and each other entry written as a file; entry
			// failures are logged and do not stop the loop, so a partial extraction is possible.
			while ((zipEntry = zis.getNextEntry()) != null) { 
				try{ 
				System.out.println("Unzip:= "+zipEntry.getName()); 
				Log.i("Unzip: ","="+ zipEntry); 
				int count; 
				byte data[] = new byte[BUFFER]; 
				strEntry = zipEntry.getName(); 
				File entry = new File (targetDir+strEntry);
				// Each entry's canonical path must stay under basePath. An entry such as ../x
				// resolves outside it and throws; the per-entry handler catches this, the entry is
				// skipped and the loop goes on.
				if (!entry.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Zip entry outside target directory: " + strEntry);
				}
				if (zipEntry.isDirectory()) {
					// Directory entries only create the folder; continue skips the file-writing
					// steps.
					entry.mkdirs();
					continue;
				}
				System.out.println(entry.getName()); 
				File entryDir = new File(entry.getParent()); 
				System.out.println(entry.getParent()); 
				// Parent folders are made here for files whose directory entry came later or is
				// absent.
				if(!entryDir.exists()){ 
					entryDir.mkdirs(); 
					}
				FileOutputStream fos = new FileOutputStream(entry); 
				BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER); 
				// read returns -1 at the end of the current entry, not of the whole archive, so
				// this loop copies one entry.
				while ((count = zis.read(data, 0, BUFFER)) != -1) { 
					dest.write(data, 0, count); 
					}
					dest.flush(); 
					dest.close();
					
				}catch(Exception ex) 
				{ 
					ex.printStackTrace(); 
				} 
			} 
			zis.close(); 
			}catch(Exception e){ 
				e.printStackTrace(); 
			} 

		
}
	
	//删除文件夹和文件夹里面的文件实现
	public static void deleteFile(File file) {
	       if (file.exists()) {
	           if(file.isFile()) {
	              file.delete();   
	           }
	           else if(file.isDirectory()) {
	                File files[] = file.listFiles();
	               // Children are removed first so the directory is empty when file.delete below
	               // runs on it.
	               for(int i=0;i<files.length;i++) {
	                  deleteFile(files[i]);
	              }
	            }
	          file.delete();
	        }else{
	          System.out.println("所删除的文件不存在！"+'\n');
	        }
	 }
	
	public static boolean makeDir(String fileName){
        // Null, empty or blank names give false without touching the disk. An existing path also
        // gives false, and mkdir creates only one level.
        if(fileName == null || fileName.trim().length() < 1){
            return false;
        }
        boolean retvalue = false;
        File file = new File(fileName);
        try{
            if(!file.exists()){
                retvalue = file.mkdir();
            }
        } catch(Exception e){
        }
        return retvalue;
	}

	public static File createFile(String fileName){
        File file;
        if(fileName == null || fileName.trim().length() < 1){
            return null;
        }
        file = new File(fileName);
        // Returns null for blank names and for existing paths, so a non-null result means the file
        // was not there before. A failed createNewFile still returns the File.
        if(file.exists()){
            return null;
        }
        try{
            file.createNewFile();
        } catch (IOException e){
        }
        return file;
	}
	
	
	//判断网络是否有效与可用，最多检查4次
	public static boolean isNetworkAvailable(Context cntx){
		int i=0;
		// Tries up to four times back to back with no delay; the first connected active network
		// sets IsNetworkAvailable to true.
		while(i++<4){
			ConnectivityManager	cm = (ConnectivityManager) cntx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();//取得网络信息
				if (info != null && info.isAvailable() && info.isConnected()) {
					//有有效网络，IsNetworkAvailable=true表示有有效网络
					IsNetworkAvailable=true;		
					return true;
				}
			}
		}
		
		IsNetworkAvailable=false;		
		return false;
	}

	
	//利用wifi定位，返回城市
	public static String do_wifi(){
		
		IAddressTask.MLocation location=null;
		
		try {
			// Mode 1 with doWifiPost here, against 0 with doApnPost in do_apn; any exception
			// leaves location null, and null is returned.
			location = new AddressTask((Activity)currentContext,1).doWifiPost();
		} catch (Exception e) {
				e.printStackTrace();
		}
		
		if (location==null) return null;
		
		return location.toString();
	}
	
	//利用ap定位，返回城市
	public static String do_apn(){
		
		 IAddressTask.MLocation location=null;
		
		try {
			location = new AddressTask((Activity)currentContext,0).doApnPost();
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
		if (location==null) return null;
		return location.toString();		
	}

	  /** 
     * 根据地理坐标来获取具体地址信息; 
     */ 
	private static String getAddressbyGeoPoint(Location location) { 
    	String strReturn=null;
    
    	try { 
            
            Log.i(TAG,"new Geocoder...");
            Geocoder gc = new Geocoder(currentContext,Locale.getDefault()); 
            Log.i(TAG,"after new Geocoder...");
            // Asks for at most one address. Its locality plus a newline is returned, an empty
            // string when none is found, and null if the geocoder throws.
            List<Address> lstAddress = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1); 
            Log.i(TAG,"after new Geocoder1...");
            StringBuilder sb = new StringBuilder(); 
            Log.i(TAG,"after new Geocoder2...");
            if (lstAddress.size() > 0) { 
            	Log.i(TAG,"after new Geocoder3...");
                Address adsLocation = lstAddress.get(0); 
                Log.i(TAG,"after new Geocoder4...");
                sb.append(adsLocation.getLocality()).append("\n"); 
                Log.i(TAG,"after new Geocoder5...");
            } 
            Log.i(TAG,"after new Geocoder6...");
            strReturn=sb.toString(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        
        return strReturn; 
    } 

    private static String getLocation() {// 获取地理位置管理器
	    String serviceName = Context.LOCATION_SERVICE;
	         LocationManager locationManager = (LocationManager)currentContext.getSystemService(serviceName);
	         Criteria criteria = new Criteria();
	         //高精度
	         criteria.setAccuracy(Criteria.ACCURACY_FINE);
	         //海拔不需要
	         criteria.setAltitudeRequired(false);
	         //无方位要求
	         criteria.setBearingRequired(false);
	         criteria.setCostAllowed(true);
	         criteria.setPowerRequirement(Criteria.POWER_LOW);
	         // The chosen provider is discarded; the lookup below tries the GPS last fix, then the
	         // network one.
	         locationManager.getBestProvider(criteria, true);
	         Location location = locationManager
	         .getLastKnownLocation(LocationManager.GPS_PROVIDER);
	         
	         // Falls back to the network provider's fix only when GPS has none; if both are null
	         // the method returns null.
	         if (location == null) {
	                   location = locationManager
	                  .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	         }
	        if (location != null) {
	        	return getAddressbyGeoPoint(location);
	        	
	         }else{
	        	return null;
	         }   
	 }
	 
	 public  static String getNetworkCity(){
		LocationManager locationManager = (LocationManager)currentContext.getSystemService(Context.LOCATION_SERVICE); 
 	    
 	    String strLoaction=null;
		
 	    // 判断网络定位是否可用   
	    if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
	    	Log.i(TAG,"in if location...");
	           	
	    Location location = locationManager    
	                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
	    	
	    Log.i(TAG,"Location = "+location);
	    	
	    if (location != null) {    
	    	//地图定位    
	    	strLoaction=getAddressbyGeoPoint(location);
	    	    
	        }    
	    }    
	     return strLoaction;
     }
	
	
	/**
	 * 获取城市地址
	 * @return String 城市
	 */
	public static String GetLocation() {
		// 定位方式
		// 1.根据apn
		// 2.根据wifi
		// 3.根据网络定位
		
		city=null;//清空上一次的值
			
			Log.i(TAG,"use do_apn()...");
			// Each later source is tried only while city is still null, so an empty string from
			// the geocoder path counts as a result.
			city=do_apn();
			if(city==null){
			   Log.i(TAG,"use do_wifi()...");
			   city=do_wifi();  	
			}
			
			if(city==null){
				Log.i(TAG,"use getNetworkCity()...");
				city=getNetworkCity();		
			}
		    	
		return city;
		
	}
	
	
	/**
	 * 根据以下顺序判定网络情况，build代理设置。
	 * 1.如系wifi，则正常接入
	 * 2.如系cmwap，则代理设为10.0.0.172	 
	 * 3.如系ctwap，则代理设为10.0.0.200
	 * @return  是否设定了代理
	 */
	public static boolean buildConnectionProxy(){
		boolean result=false;//是否设定了代理
		ConnectivityManager cm = (ConnectivityManager) currentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( cm != null ){
			NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();
					
			//处理 \"channel\" 
        	StringBuffer sbuff =new StringBuffer();
        	if (currentNetworkInfo != null){
        		// The channel text is type;subtype;extra;reason, and it stays empty when there is
        		// no active network info.
        		sbuff.append(currentNetworkInfo.getTypeName()).append(";");
        		sbuff.append(currentNetworkInfo.getSubtypeName()).append(";");
        		sbuff.append(currentNetworkInfo.getExtraInfo()).append(";");
        		sbuff.append(currentNetworkInfo.getReason());
        	}			            
            String channel =sbuff.toString();            
            Configure.netMsg=channel;
            if (channel!=null){
            	// Upper-casing makes the match case-insensitive: "MOBILE;EDGE;cmwap;null" becomes
            	// "MOBILE;EDGE;CMWAP;NULL", which selects the CMWAP proxy with port 80.
            	channel=channel.toUpperCase().trim();
            	if (channel.indexOf("WIFI")>0){
            		//wifi，不需代理
            		Configure.isProxy=false;
            		Configure.proxy=null;
            		
            		return result;
            	}else if (channel.indexOf("CMWAP")>=0){ 
            		Configure.proxy="10.0.0.172";
                	Configure.port=80;
                	Configure.isProxy=true;
            		return true;
            	}else if (channel.indexOf("CTWAP")>=0){ 
                	Configure.proxy="10.0.0.200";
                	Configure.port=80;
                	Configure.isProxy=true;
            		return true;
            	}			           				            			        			
			}							
		}
		// Reached when there is no connectivity service or no branch matched; the proxy is cleared
		// and false returned.
		Configure.proxy=null;
		Configure.isProxy=false;		
		return result;
	}
	
	
	
    /** 清除指定目录下面过期的数据
     * @param dir 目录
     * @param cutoffTime 时间界限，修改时间早于此值的文件被删除
     * @return int 清除的数据量
     */
    public static int clearCacheFolder(File dir, long cutoffTime) {
               int deletedFiles = 0;
               if (dir!= null && dir.isDirectory()) {
                   try {
                       for (File child:dir.listFiles()) {
                           if (child.isDirectory()) {
                               // Recursing first empties an old subfolder, so its own delete below
                               // can succeed; deleted files and folders are both counted.
                               deletedFiles += clearCacheFolder(child, cutoffTime);
                           }
                           // cutoffTime is compared directly with lastModified, so it must be an
                           // absolute time in milliseconds since the epoch, not a day count.
                           if (child.lastModified() < cutoffTime) {
                               if (child.delete()) {
                                   deletedFiles++;
                               }
                           }
                       }
                   } catch(Exception e) {
                       e.printStackTrace();
                   }
               }
               return deletedFiles;
    }
    
    
    
    
    
	//新用户向服务器 Post 登录数据
    public static void SendLogonRequest(){
    	// The XML carries the device id, OS release, model, app version and screen size, so
    	// currentContext must be an Activity that can reach the telephony service.
    	String request =GetData();
    	Log.i("Message", "Sending Message = " +request);
		String result =null;
    	try {
			// Posts to clientInfoSave.jsp through Connection; on failure the error is logged,
			// result stays null and is logged as the text null.
			result=Connection.HttpConnection("wap.portal.example","clientInfoSave.jsp", request, Configure.CONN_TPYE_POST);    		
	  	} catch (Exception e) {
	  		Log.i("Message","Sending Message Error!!!");
	  		e.printStackTrace();
	  	}
  		Log.i("Message",String.valueOf(result));    		  	
    }    
   
    
    private static String GetDeviceId(){
    	 TelephonyManager man =(TelephonyManager)currentContext.getSystemService(Context.TELEPHONY_SERVICE);
    	 return man.getDeviceId();    	 
    }
    
    private static String GetData(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    	sb.append("<LogonRequest>");
    	sb.append( "<uid>"+GetDeviceId()+ "</uid>");
    	sb.append("<product>Belbebex</product>");
    	sb.append("<platform>Android "+Build.VERSION.RELEASE + "</platform>");
    	sb.append("<model>" + android.os.Build.MODEL + "</model>");
    	sb.append("<version>"+GetCurrentVersion()+ "</version>");
    	sb.append("<resolution>"+GetResolution()+ "</resolution>");
    	sb.append("<channelname>Android_Belbebex</channelname>");
    	sb.append("</LogonRequest>");
    	return sb.toString();
    }
   
    private static String GetResolution(){
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		((Activity) currentContext).getWindowManager()
				.getDefaultDisplay().getMetrics(displaysMetrics);
		// Height comes first, then width: a display 1920 pixels high and 1080 wide gives
		// 1920*1080.
		String showSize = new StringBuilder(String.valueOf(displaysMetrics.heightPixels)).append("*")
		.append(displaysMetrics.widthPixels).toString();	
		return showSize;
    }
    
    
   //MD5加密
   public static String encryption(String plainText) {
  	  String re_md5 = new String();
  	  try {
  		  MessageDigest md = MessageDigest.getInstance("MD5");
  		  // getBytes uses the platform default charset, so non-ASCII input can hash differently
  		  // under different charsets.
  		  md.update(plainText.getBytes());
  		  byte b[] = md.digest();
  
  		  int i;
  
  		  StringBuffer buf = new StringBuffer("");
  		  for (int offset = 0; offset < b.length; offset++) {
  			  // Java bytes are signed, so adding 256 maps -1 to 255 ("ff"). The leading zero keeps
  			  // two digits, so 10 becomes "0a" and the result is 32 hex characters.
  			  i = b[offset];
  			  if (i < 0)
  				  i += 256;
  			  if (i < 16)
  				  buf.append("0");
  			  buf.append(Integer.toHexString(i));
  		  }
  		  re_md5 = buf.toString();
  
  	  } catch (NoSuchAlgorithmException e) {
  		  e.printStackTrace();
  	  }
  	  // On NoSuchAlgorithmException the empty string is returned.
  	  return re_md5;
   }

}
