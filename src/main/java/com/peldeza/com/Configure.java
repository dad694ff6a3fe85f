/*
 * Holds process-wide settings and shared mutable state as static fields, and loads the navigation
 * menu and its icons from the app assets. GetNavigation parses the assets XML file into Navigation
 * items. GetNavigationImage opens the icon for an index in the static navigations list and hands
 * the stream to AdjustPicture, which scales it to the requested size. The proxy, port, isProxy and
 * netMsg fields are written by Tools.buildConnectionProxy.
 */
package com.peldeza.com;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.peldeza.domain.Navigation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Configure {
	public static final String PREF_TAB="PREF_TAB";
	public static final String PREF_URL="PREF_URL";
	public static final String TAB_PREFERENCES = "tab_preferences";
	
	public static int NAVIGATION_ITEM_PICTURE_SIZE=24;//导航菜单项中图片的大小
	public static final int NAVIGATION_ITEM_NUM=5; //每页的导航项的个数
	
	public static int TIMEOUT=1000;//超时时间
	public final static int SUCC=1;//访问成功
	public final static int FAIL=0;//访问失败
	public final static int CONN_TPYE_POST=1;//post方法连接
	public final static int CONN_TPYE_GET=2; //get方法连接
	public static String assets_xml_file="navigation.xml";
	/**
	 * GetNavigationImage reads this for any non-negative index, so it must already hold a list,
	 * for instance GetNavigation's result, before those calls; nothing here assigns it.
	 */
	public static List<Navigation> navigations=null;//保存菜单新的数据
	public static final String TAG="CONFIGURE";//调试标识
	
	public static NotificationManager NOTIFICATION_MANAGER;//通知管理器
	public static boolean IsLeaveMain=false; //是否已经离开该main页面

	
	//连接代理设置
	public static String proxy=null;
	/**
	 * Set together with proxy and port by Tools.buildConnectionProxy: a CMWAP or CTWAP channel
	 * sets it true with port 80, and every other outcome there clears it.
	 */
	public static boolean isProxy=false;
	public static int port=80;
	/**
	 * The server that the favourite and recommended-app calls name by address.
	 */
	public static String SERVER_ADDRESS=System.getProperty("belbebex.server.address", "203.0.113.10");
	/**
	 * Holds the last channel text built by Tools.buildConnectionProxy, the network type, subtype,
	 * extra info and reason joined by semicolons.
	 */
	public static String netMsg=null;
	
	
	
	//解析xml菜单
	public static List<Navigation> GetNavigation(Context cxt) throws Exception{
		AssetManager assets = cxt.getAssets();
		InputStream in_stream = assets.open(assets_xml_file);
		List<Navigation> t_navigation = Navigation.parse(in_stream);   
		// The stream is closed after parse returns, so parse must read all it needs before
		// returning.
		in_stream.close();
		return t_navigation;
	}
	
	
	//调整图片尺寸
	public static Drawable AdjustPicture( InputStream in_stream,int size_x,int size_y) {
				
		Bitmap bitmap= BitmapFactory.decodeStream(in_stream);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		int newWidth =size_x;
		int newHeight =size_y;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
		matrix, true);
		Drawable image = new BitmapDrawable(newbm);
		
		return image;
	}
	
	public static Drawable GetNavigationImage(Context cxt,int index,int size_x,int size_y) throws IOException{
		AssetManager assets = cxt.getAssets();
		InputStream in_stream;
		
		// A negative index selects the fixed more.png icon; any other index must lie within
		// navigations, whose entry names the asset file to open.
		if(index<0)//更多的图片
		  in_stream = assets.open("more.png");
		else
		  in_stream = assets.open(navigations.get(index).getPicture());
		
		Drawable image=AdjustPicture(in_stream,size_x,size_y);
        in_stream.close();
        
        return image;
	}

}
