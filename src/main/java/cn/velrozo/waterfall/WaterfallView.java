/*
 * Builds a three-column image waterfall inside a scroll view. Pages of items are fetched as JSON,
 * stored by page number, and laid out as ImageViews dealt round-robin across three vertical
 * columns. After each fetch the bottom edge of every cell in each column is recomputed into
 * yLine0..2. VisibleWindow listeners read these lists to report cells entering or leaving view: an
 * entering cell gets its image downloaded and a click handler, and a leaving cell drops its
 * drawable. When the last cell of the shortest column appears, the next page is fetched. A date
 * overlay follows the visible cell of the first column.
 */
package cn.velrozo.waterfall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velrozo.tool.ModalBgTask;

import com.peldeza.com.Tools;
import com.belbebex.ui.ImageDownloader;
import com.belbebex.ui.MingXingSimilarity;
import com.belbebex.ui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterfallView extends RelativeLayout {
	private static final String TAG = "WaterfallView";
	/**
	 * Selects the request built by getJSONUrl and decides whether a header frame exists above the
	 * columns (HDRHEIGHT is nonzero only for XingFan).
	 */
	public static enum ContentType {XingFan, SearchResult}; 
	
	/**
	 * Added below each cell, so every cell occupies its scaled height plus PADDING in its column.
	 */
	public static final int PADDING = 6;
	/**
	 * Left and right padding of each image; the image width inside a cell is WCWIDTH - 2*PADDING2.
	 */
	public static final int PADDING2 = 2;
	/**
	 * Maps a global cell index n to page n/PAGESIZE and position n%PAGESIZE; the request URLs ask
	 * for the same page size of 20.
	 */
	public static final int PAGESIZE = 20;
	
	/**
	 * Window height handed to every VisibleWindow.
	 */
	public static final int WINHEIGHT = 775;
	/**
	 * These are static, so every instance shares them and the latest init overwrites them with the
	 * display width.
	 */
	public static int WINWIDTH = 480;
	public static int WCWIDTH = WINWIDTH/3;
	/**
	 * Columns start below this header, so it is the first entry of each y line. The default
	 * matches init's formula for a 480-pixel-wide display: 280*480/640+5 = 215.
	 */
	public int HDRHEIGHT = 215;
	
	public static final ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	public static final ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public static ViewGroup.LayoutParams lp3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	
	/**
	 * Sent as the lid parameter for XingFan and as the URI-encoded keyword for SearchResult.
	 */
	private String lid = "-1";
	
	/**
	 * Page that updateWfThreadsUI lays out next; a fetch stores its page under this same key, and
	 * layout advances it only after the page was found.
	 */
	public int nextPage;

	private Context ctx;
	
	private MyScrollView sv;
	private FrameLayout adfl;
	private RelativeLayout tsLayout;
	private TextView tsText;
	private TextView timestampContent; 

	/**
	 * Publish times of the column-0 cells, in row order, so index k matches the k-th cell of
	 * column 0.
	 */
	private ArrayList<Long> tsTimes;
	/**
	 * Each y line starts with HDRHEIGHT and then holds the running bottom edge of every cell in
	 * its column, so entry k+1 is the bottom of row k.
	 */
	private ArrayList<Integer> yLine0;
	private ArrayList<Integer> yLine1;
	private ArrayList<Integer> yLine2;
	/**
	 * Column whose last cell ends highest (smallest y); only this column's last cell triggers
	 * loading the next page.
	 */
	private int shortestYLineTId = 0;
	private int tmpScrollY = 0;
	
	/**
	 * Global cell n sits in column n%3 at row n/3.
	 */
	private LinearLayout[] wfThread = new LinearLayout[3];

	private Hashtable<Integer,ArrayList<WaterfallCell>> waterfallPages = new Hashtable<Integer,ArrayList<WaterfallCell>>(); 
	
    private WinScrollListener[] wsl = new WinScrollListener[3];	
    
	ImageDownloader idl = new ImageDownloader(); 
	
	private ContentType contentType = ContentType.XingFan;

    public static class WaterfallCell{
    	String imageUrl;
    	int h;
    	int w;
    	long timestamp;
    	String rid; //resourceId
    }

    /**
     * Each listener captures its column view when constructed, so it must be rebuilt whenever
     * wfThread[i] is replaced.
     */
    private class WinScrollListener implements VisibleWindow.OnWinScrollListener{
    	int tId;
    	LinearLayout wft;
    	public WinScrollListener(int threadId){
    		tId = threadId;
    		wft = wfThread[tId];
    	} 
		public void wcWillAppear(int wcNo) {
			if (tId==3)Log.e("puch","wcNo: "+wcNo);
			
			//new check point: if the layout is reach to bottom, then extend it
			if (tId==shortestYLineTId && wcNo == wft.getChildCount()-1){
				// Saves the position, cancels the touch gesture in progress, and scrolls to the
				// position already held, so the view stays put while the next page loads.
				tmpScrollY = sv.getScrollY();
				dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0,0,0));
				sv.smoothScrollTo(0, tmpScrollY);

				// doBgTask fetches and recomputes the y lines, then bottomHalf adds the new views
				// and eases back 50 pixels above the saved position.
				new ModalBgTask(
					new ModalBgTask.BgTask(){
						public void doBgTask(){
							updateWfThreads();
						}
						public void bottomHalf(){
							updateWfThreadsUI();							
							//smooth scroll back
							sv.smoothScrollTo(0, tmpScrollY-50);
						}	
					}, ctx
				).execute(null);
			}
			
			// Guards against row numbers outside the column's current children.
			if (wcNo < wft.getChildCount() && wcNo >= 0){
				// Turns a column row back into a global index, e.g. column 2, row 7 gives 2+21 =
				// 23, which is page 1, position 3.
				final int wcNoG = tId+wcNo*3;
				ArrayList<WaterfallCell> aw = waterfallPages.get(wcNoG/PAGESIZE);
				ImageView iv = (ImageView) wft.getChildAt(wcNo);
		
				final WaterfallCell wc = aw.get(wcNoG%PAGESIZE);
				iv.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	Intent intent = new Intent(ctx,MingXingSimilarity.class);
				    	intent.putExtra("resourceId", wc.rid);
				    	ctx.startActivity(intent);
				    }
				});
				//download image
				idl.download(wc.imageUrl,iv);
			}
		}
		
		public void wcIsDisappeared(int wcNo) {
			// Dropping the drawable releases the view's hold on the bitmap while the cell is off
			// screen.
			if (wcNo < wft.getChildCount() && wcNo >= 0){
				((ImageView) wft.getChildAt(wcNo)).setImageDrawable(null);
			}
		}
    }
    
    /**
     * Message 32 hides the date overlay; onScrolling reposts it with a three-second delay, so the
     * overlay hides three seconds after the last scroll.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 32){
            	tsLayout.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };    

    /**
     * Null for SearchResult, since the frame is created only for XingFan.
     */
    public FrameLayout getAdFrame(){
    	return adfl;
    }
    public MyScrollView getScrollView(){
    	return sv;
    }
	public WaterfallView(Context context) {   
	    super(context);   
	    init();
	}   
	public WaterfallView(Context context, AttributeSet attrs) {   
	    super(context, attrs);   
	    init();
	}   
	public WaterfallView(Context context, AttributeSet attrs, int defStyle) {   
	    super(context, attrs, defStyle);   
	    init();
	} 

	
	public WaterfallView(Context context, String lid, ContentType ct) {   
	    super(context);
        // Fields are set before init so that init sizes the header and builds the request for this
        // content type.
        contentType = ct;
	    this.lid = lid;
	    init();
	} 

	/**
	 * Rebuilds the waterfall for a new lid: clears the pages, resets nextPage to 0 and replaces
	 * the columns, the y lists and the listeners.
	 */
	public void reinit(String lid){
		this.lid = lid;
		
		//remove all
		nextPage = 0;
		waterfallPages.clear();
		
		sv.scrollTo(0, 0);
		sv.removeAllViews();
		
	    tsTimes = new ArrayList<Long>();
	    yLine0 = new ArrayList<Integer>();
	    yLine1 = new ArrayList<Integer>();
	    yLine2 = new ArrayList<Integer>();
	    
	    for (int i=0;i<3;i++){
	    	wfThread[i] = new LinearLayout(ctx);
	    	wfThread[i].setOrientation(LinearLayout.VERTICAL);
	    	wsl[i]=new WinScrollListener(i);
	    }
        LinearLayout llb = new LinearLayout(ctx);   
        llb.setOrientation(LinearLayout.VERTICAL);
        //add three threads to this
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(wfThread[0],lllp); ll.addView(wfThread[1],lllp); ll.addView(wfThread[2],lllp);
        
        //add AD to this
        if (contentType==ContentType.XingFan){
        	((ViewGroup) adfl.getParent()).removeAllViews();
        	llb.addView(adfl,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, HDRHEIGHT));
        }
        llb.addView(ll, lp1);
        sv.addView(llb, lp1);
      	// Loads page 0 again; initBottomHalf then registers windows over the freshly created y
      	// lists, since the earlier windows still hold the replaced ones.
      	new ModalBgTask(
    		new ModalBgTask.BgTask(){
    		  	public void doBgTask(){
    		  		updateWfThreads();
    		  	}
   	      		public void bottomHalf(){
  	      			updateWfThreadsUI();
  	      			initBottomHalf();
   	      		}	
  	      	}, ctx
  	  ).execute(null);
	}
	
	
	private void init() {   
		//=== get width of screen
		nextPage = 0;
		
		ctx = this.getContext();
		ImageDownloader.res = ctx.getResources();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		WINWIDTH = display.getWidth();
		// contentType is already set here when called from the constructor taking a
		// ContentType, because init runs after the field is assigned there; the other constructors
		// always use XingFan.
		if (contentType==ContentType.XingFan){
			// Scales the header with the display width, e.g. 720 pixels gives 280*720/640+5 = 320.
			HDRHEIGHT = 280 * WINWIDTH / 640 + 5;
		}else{
			HDRHEIGHT = 0;
		}
		WCWIDTH = WINWIDTH / 3;
		//=== create scrollView
		
		FrameLayout contentView = new FrameLayout(ctx);
		// A FrameLayout stacks the timestamp overlay on top of the scroll view.
		addView(contentView,lp1);
		sv = createMyScrollView();
		sv.setId(R.id.scroll_view_root);
		contentView.setId(R.id.linear_root);

		tsLayout = createTimestamp();
		// Hidden until a scroll occurs after a real date has been set.
		tsLayout.setVisibility(View.INVISIBLE);
		contentView.addView(sv,lp1);
		contentView.addView(tsLayout,lp1);
		
	    tsTimes = new ArrayList<Long>();
	    yLine0 = new ArrayList<Integer>();
	    yLine1 = new ArrayList<Integer>();
	    yLine2 = new ArrayList<Integer>();
	    
	    for (int i=0;i<3;i++){
	    	wfThread[i] = new LinearLayout(ctx);
	    	wfThread[i].setOrientation(LinearLayout.VERTICAL);
	    	wsl[i]=new WinScrollListener(i);
	    }
        LinearLayout llb = new LinearLayout(ctx);   
        llb.setOrientation(LinearLayout.VERTICAL);
        //add three threads to this
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(wfThread[0],lllp); ll.addView(wfThread[1],lllp); ll.addView(wfThread[2],lllp);
        
        //add AD to this
        if (contentType==ContentType.XingFan){
        	adfl = new FrameLayout(ctx);
        	llb.addView(adfl,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, HDRHEIGHT));
        }
        
        llb.addView(ll, lp2);
        sv.addView(llb, lp2);
  	  // Fetches and lays out page 0; initBottomHalf runs only after the y lines have been filled.
  	  new ModalBgTask(
    		new ModalBgTask.BgTask(){
    		  	public void doBgTask(){
    		  		updateWfThreads();
    		  	}
   	      		public void bottomHalf(){
  	      			updateWfThreadsUI();
  	      			//set visible window
  	      			initBottomHalf();
   	      		}	
  	      	}, ctx
  	  ).execute(null);
	}   
	 
	/**
	 * updateYLine clears and refills the same list objects, so these windows see every later page
	 * without being registered again.
	 */
	private void initBottomHalf(){
		//register the visible windows of the three threads and the timestamp overlay as scroll listeners
		ArrayList<MyScrollView.OnScrollingListener> alvw = new ArrayList<MyScrollView.OnScrollingListener>();
		alvw.add(new VisibleWindow(yLine0,WINHEIGHT,wsl[0]));
		alvw.add(new VisibleWindow(yLine1,WINHEIGHT,wsl[1]));
		alvw.add(new VisibleWindow(yLine2,WINHEIGHT,wsl[2]));
		// A fourth window over column 0 reports which cell is in view; because tsTimes holds
		// column-0 times in the same order, wcNo indexes it directly.
		alvw.add(new VisibleWindow(yLine0,WINHEIGHT,new VisibleWindow.OnTSUpdateListener(){
			public void updateTSTo(int wcNo){
				if (wcNo>=0 && wcNo<tsTimes.size()){
					Date d = new Date(tsTimes.get(wcNo)); 
					// Date.getMonth is zero-based, hence the +1; the result is two-digit month and
					// day after two spaces.
					String dateString = String.format("  %02d-%02d",d.getMonth()+1,d.getDate());
					tsText.setText(dateString);
				}
			}			
		}));
		alvw.add(new MyScrollView.OnScrollingListener(){
			public void onScrolling(int l, int t, int oldl, int oldt) {
				// The overlay stays hidden while the placeholder text is still showing.
				if (!tsText.getText().equals("TIMESTAMP"))tsLayout.setVisibility(View.VISIBLE);
				// Removing the pending message restarts the three-second delay on every scroll
				// step.
				if (handler.hasMessages(32))handler.removeMessages(32);
	        	handler.sendMessageDelayed(handler.obtainMessage(32), 3000);				
			}
		});
		sv.setOnScrollingListeners(alvw);
	}
	
	private MyScrollView createMyScrollView() {
        return new MyScrollView(ctx);
	}    
	
	private RelativeLayout createTimestamp(){
		TextView tv = new TextView(ctx);
		// tsText and timestampContent both point at this one TextView.
		tsText = tv; //save
		tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.timestamp_bg));
		tv.setText("TIMESTAMP");
		tv.setTextColor(Color.WHITE);
		timestampContent = tv;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		RelativeLayout rl = new RelativeLayout(ctx);
		rl.addView(tv,lp);
		return rl;
	}	

	
	private void updateWfThreads(){
		try {
			// The y lines are rebuilt when the page had items, or when there are none yet (an
			// empty first page); a later empty page leaves the column bottoms unchanged.
			if (fetchPageOfItemsFromServer(nextPage)>0 || yLine0.isEmpty())updateYLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * If the fetch stored no page under nextPage, nothing is added and nextPage stays put, so the
	 * next trigger asks for the same page again.
	 */
	private void updateWfThreadsUI(){
		ArrayList<WaterfallCell> aw = waterfallPages.get(nextPage);
		if (aw != null){
	    	for (int j=0;j<aw.size();j++){
	    		Log.v(TAG,"aw.size(): " + aw.size());
	        	//create WaterfallCell component
	        	//add it
	    		ImageView itemView = new ImageView(ctx);  
	    		itemView.setPadding(PADDING2, 0, PADDING2, PADDING);
	    		// Scales to the column width, e.g. WCWIDTH 160 and a 300x450 item give f = 156/300
	    		// = 0.52, so h = 234 and the cell is 240 tall.
	    		float f = (float)(WCWIDTH-2*PADDING2)/aw.get(j).w;
	    		int h = (int)(aw.get(j).h*f);
	    		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(WCWIDTH,h+PADDING);
	    		// Uses the global index, not j, so columns continue across pages; PAGESIZE is not
	    		// a multiple of 3, so page 1 starts in column 2.
	    		if ((nextPage*PAGESIZE+j)%3==0){
	    	        wfThread[0].addView(itemView, clp);
	    		}else if ((nextPage*PAGESIZE+j)%3==1){
	    	        wfThread[1].addView(itemView, clp);
	    		}else {
	    	        wfThread[2].addView(itemView, clp);
	    		}
	    	}
	    	nextPage ++;
   	  }
	}
	//recomputes the bottom edges of the three threads from all loaded pages (PAGESIZE WaterfallCells each)
	private void updateYLine(){
		// Cleared in place rather than replaced, keeping the lists the VisibleWindows already
		// hold.
		yLine0.clear(); yLine1.clear(); yLine2.clear();
		tsTimes.clear();
		yLine0.add(HDRHEIGHT); yLine1.add(HDRHEIGHT); yLine2.add(HDRHEIGHT);
		
		Set<Integer> pageKeys = waterfallPages.keySet();
		int sum0=HDRHEIGHT, sum1=HDRHEIGHT, sum2=HDRHEIGHT;
		// Walks pages 0 to n-1 by key, so the running sums follow layout order.
		for (int i=0;i<pageKeys.size();i++){
			ArrayList<WaterfallCell> wcs = waterfallPages.get(i);
			for (int j=0;j<wcs.size();j++){
				float f = (float)(WCWIDTH-2*PADDING2)/wcs.get(j).w;
				int h = (int)(wcs.get(j).h*f);
				// Same column rule as updateWfThreadsUI, keeping the y lines aligned with the
				// child views; only column-0 times are recorded.
				if ((i*PAGESIZE+j)%3==0){
					sum0+=(h+PADDING);
					tsTimes.add(wcs.get(j).timestamp);
					yLine0.add(sum0);
				}else if ((i*PAGESIZE+j)%3==1){
					sum1+=(h+PADDING);
					yLine1.add(sum1);
				}else {
					sum2+=(h+PADDING);
					yLine2.add(sum2);
				}
			}			
		}
		
		int[] y = new int[3];
		y[0] = yLine0.get(yLine0.size()-1);
		y[1] = yLine1.get(yLine1.size()-1);
		y[2] = yLine2.get(yLine2.size()-1);
		// On a tie between columns 0 and 1, column 1 wins, e.g. bottoms 500, 500, 600 give 1, and
		// 500, 500, 400 give 2.
		shortestYLineTId = (y[0]<y[1] ? (y[2]<y[0]?2:0) : (y[2]<y[1]?2:1));
		Log.v(TAG,shortestYLineTId + ", "+y[0]+":"+y[1]+":"+y[2]);
	}
	  /*
	   * pageNum starts with 0
	   */
	  private String getJSONUrl(int pageNum){
		// pageNum is zero-based and the server pages are one-based, hence pageNum+1 in both
		// requests.
		switch (contentType){
		case XingFan:
		      return  "http://api.vendor.example/1sservice/api/getResourcesByLid?" +
		              "packageId=1&lid=" + lid + "&orderType=1&page="+(pageNum+1)+"&pageSize=20";
		case SearchResult:
		      return "http://api.vendor.example/1sservice/api/searchResourceByPackageIdWithKeyword?packageId=1&keyword="+android.net.Uri.encode(lid)+"&page="+(pageNum+1)+"&pageSize=20";
		default:
		      return null;
		}
	  }

	  /**
	   * Returns the number of items on the page. Returns 0 when offline, on a read error or on an
	   * empty body; in those cases no page is stored.
	   */
	  private int fetchPageOfItemsFromServer(int pageNum) throws IOException{
		Tools.encryption("packageId=1&lid=-1&orderType=1&salt=YOUR_SALT");
	    String jsonUrl = this.getJSONUrl(pageNum);
	    
	    //Fetch data from URL
		if (Tools.isNetworkAvailable(ctx) == false) {
    		return 0;
    	}    	
    	String jsonData = null;
	    try {
	      jsonData = getStringFromUrl(jsonUrl);
	    } catch (IOException e) {
	      Log.e("IOException is : ", e.toString());
	      e.printStackTrace();
	      return 0;
	    }
	    
	    //Parse the data into jsonObject to get original data in form of array.
	    int countItems = 0;
	    try {
	      if (jsonData != null && !"".equals(jsonData)) {
	        JSONObject jsonObjectIn = new JSONObject(jsonData);
	        JSONArray jsonOriginalData = jsonObjectIn.getJSONArray("items");
	        // The count is taken before the items are parsed, so a JSON error inside the loop
	        // returns this count with no page stored.
	        countItems = jsonOriginalData.length();

	        ArrayList<WaterfallCell> list = new ArrayList<WaterfallCell>(); 
	        for (int i = 0; i < jsonOriginalData.length(); i++) {
	            JSONObject newsInfoLeftObject = jsonOriginalData.getJSONObject(i);
	            WaterfallCell wc = new WaterfallCell();
	            wc.imageUrl = newsInfoLeftObject.getString("smallImgUrl");
	            wc.rid = newsInfoLeftObject.getString("resourceId");
	            wc.h = newsInfoLeftObject.getInt("height");
	            wc.w = newsInfoLeftObject.getInt("width");
	            wc.timestamp = newsInfoLeftObject.getLong("publishTime");
	            list.add(wc);
	        }
            // Stored under pageNum, which is nextPage, the key updateWfThreadsUI reads.
            waterfallPages.put(pageNum,list);
	      }
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    return countItems;
	  }


  /**
   * Creates a new client per request and decodes the response body as UTF-8.
   */
  private String getStringFromUrl(String url) throws ClientProtocolException,IOException {
    HttpGet get = new HttpGet(url);
    HttpClient client = new DefaultHttpClient();
    HttpResponse response = client.execute(get);
    return EntityUtils.toString(response.getEntity(), "UTF-8");
  } 
  
  
}
