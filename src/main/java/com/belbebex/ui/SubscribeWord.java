/*
 * Shows two checkable, letter-grouped lists fetched over HTTP: one from the isStar=1 request, with
 * a picture per row, and one from the isStar=0 request. The ticked entries' ids go back to the
 * server as one subscription request. onCreate starts a worker thread that runs getListViewDataRC
 * and then getListViewData; each parses a JSON array, sorts the names by their getStringPinYin key
 * and fills shared fields: the row list with a header letter before each group, the header row
 * positions, the letter index and parallel name/id arrays. Back on the UI thread the adapters and
 * the per-row tick flags are built, and the two title buttons swap which adapter and letter index
 * the two ListViews show. The back button turns the ticks into ids, sends one GET and returns the
 * chosen names with RESULT_OK.
 */
package com.belbebex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeWord extends Activity {
	public static JSONArray labels_array = null;
	/**
	 * One preview URL per star label in server order, parallel to label_name and label_id; a label
	 * without previewUrl gets a fixed cover URL.
	 */
	private static String[] Star_pic_URLS = null;
	/**
	 * One entry per row of the star list, headers included, so it lines up with newpinyindata and
	 * mData; header rows hold "".
	 */
	private static String[] New_Star_pic_URLS = null;
	/**
	 * Preview URLs reordered to the sorted key order, with no header slots.
	 */
	private static String[] Old_Star_pic_URLS = null;

	ListView index;
	MyAdapter mAd;

	MyAdapterRC mAdRC;

	private Button button_back;
	private Button button_reci;
	private Button button_mingxing;

	ListView listView;

	/**
	 * One tick flag per row of the star list, header rows included, indexed like newpinyindata; it
	 * is created in onCreate only after the data has arrived.
	 */
	private boolean[] itemStatus;
	private boolean[] itemStatusRC;//热词部分状态
	public static List<jtr_sub_word> labels = new ArrayList<jtr_sub_word>();
	/**
	 * Star rows as shown: header letters and names. MyAdapter is built on this same list object,
	 * so an adapter position, an itemStatus index and an index here all name the same row.
	 */
	List<String> newpinyindata = new ArrayList<String>();//明星的
	List<String> RCnewpinyindata = new ArrayList<String>();//热词的
	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * One map per star row with keys "pic" (downloaded Bitmap or null) and "task" (the download
	 * task once started), built at the end of getListViewData.
	 */
	private List<HashMap<String, Object>> mData;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * These read New_Star_pic_URLS, so they are valid only after getListViewData has run; header
	 * rows hold "", whose hashCode is 0, so all headers share one id.
	 */
	public int getImageCount() {
		return New_Star_pic_URLS.length;
	}
	public String getImageItem (int position){
		return New_Star_pic_URLS[position];

	}
	public long getImageItemId(int position) {
		return New_Star_pic_URLS[position].hashCode();
	}
	public ImageDownloader getImageDownloader() {
		return  imageDownloader;
	}

	/**
	 * label_name/label_id and rc_name/rc_id are filled in server order, parallel per list, and map
	 * a shown name back to its id.
	 */
	String[] label_name = null;
	String[] rc_name = null;
	/**
	 * Sized to the row count of each list and filled from index 0 with the ids found, so every
	 * slot after the last id stays null.
	 */
	Integer[] add_label_id = null;
	Integer[] add_rc_label_id = null;
	Integer[] label_id = null;
	Integer[] rc_id = null;
	ArrayList<String> add_name = new ArrayList<String>();
	/**
	 * Row index of each header in the star list, parallel to indexList: tapping letter n in the
	 * index scrolls to positionList.get(n).
	 */
	private List<Integer> positionList = new ArrayList<Integer>();
	private List<String> indexList = new ArrayList<String>();
	private List<String> wordlist=new ArrayList<String>();
	/**
	 * Header letters; the adapters treat any row whose text is in this list as a header row.
	 */
	public List<String> listTag = new ArrayList<String>();

	private List<Integer> positionListRC = new ArrayList<Integer>();
	private List<String> indexListRC = new ArrayList<String>();
	private List<String> wordlistRC=new ArrayList<String>();
	public List<String> listTagRC = new ArrayList<String>();
	/**
	 * Set on button_back by SetListeners; maps the ticked rows of both lists to ids, builds the
	 * subscription URL and sends it.
	 */
	private View.OnClickListener to_HotWordToolPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer k = 0;
			add_name.clear();
			add_label_id = new Integer[itemStatus.length];
			add_rc_label_id = new Integer[itemStatusRC.length];
			for(int i=0;i<itemStatus.length;i++){
				if (itemStatus[i] == true){
					String temp_add_data = newpinyindata.get(i);
					// The match is by shown name, so a ticked name that appears more than once in
					// label_name adds every matching id and adds the name once per match.
					for(int j=0;j<label_name.length;j++){
						if(temp_add_data.equals(label_name[j])){
							add_label_id[k]=label_id[j];
							k=k+1;
							add_name.add(label_name[j]);
						}
					}
				}
			}
			// k is reset so that after the next loop it counts only hot-word ids; the separator
			// test below depends on that.
			k = 0;
			for(int i=0;i<itemStatusRC.length;i++){
				if (itemStatusRC[i] == true){
					String temp_add_data = RCnewpinyindata.get(i);
					for(int j=0;j<rc_name.length;j++){
						if(temp_add_data.equals(rc_name[j])){
							add_rc_label_id[k]=rc_id[j];
							k=k+1;
							add_name.add(rc_name[j]);
						}
					}
				}
			}
			String addpath = "http://api.media-portal.example/1sservice/api/addSubscription.json?uid=1&lids=";
			Integer stopnum = null;
			// stopnum becomes the index of the last filled slot, one before the first null; with
			// nothing ticked, slot 0 is null and stopnum is -1, so no star id is added.
			for (int j=0;j<add_label_id.length;j++){
				if(add_label_id[j]==null){
					stopnum = j-1;
					break;
				}
			}
			Integer stopnum1 = null;
			for (int j=0;j<add_rc_label_id.length;j++){
				if(add_rc_label_id[j]==null){
					stopnum1 = j-1;
					break;
				}
			}
			// Example: add_label_id [12, 40, null, null] gives stopnum 1 and appends "12,40", with
			// no comma after the last id.
			for(int i=0;i<add_label_id.length;i++){
				if(i<=stopnum){
					if(i==stopnum){
						addpath = addpath+String.valueOf(add_label_id[i]);
					}else{
						addpath = addpath+String.valueOf(add_label_id[i])+",";
					}
				}
			}
			// A comma goes between the star ids and the hot-word ids only when there are both.
			if(addpath.endsWith("=") || k == 0){
				for(int i=0;i<add_rc_label_id.length;i++){
					if(i<=stopnum1){
						if(i==stopnum1){
							addpath = addpath+String.valueOf(add_rc_label_id[i]);
						}else{
							addpath = addpath+String.valueOf(add_rc_label_id[i])+",";
						}
					}
				}
			}else{
				// Both lists have ids here, e.g. "lids=12,40" becomes "lids=12,40,7" when hot-word
				// id 7 was ticked.
				addpath += ",";
				for(int i=0;i<add_rc_label_id.length;i++){
					if(i<=stopnum1){
						if(i==stopnum1){
							addpath = addpath+String.valueOf(add_rc_label_id[i]);
						}else{
							addpath = addpath+String.valueOf(add_rc_label_id[i])+",";
						}
					}
				}
			}
			// The request runs on a worker thread; a failed step tells the user and the screen stays.
			final String path = addpath;
			// Posted with runOnUiThread because the network steps run on the worker thread; each
			// failed step posts it and returns, so the screen stays open.
			final Runnable failed = new Runnable() {
				public void run() {
					Toast.makeText(SubscribeWord.this, "添加失败", Toast.LENGTH_SHORT).show();
				}
			};
			new Thread() {
				public void run() {
					URL url = null;
					try {
						url = new URL(path);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) url.openConnection();
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(failed);
						return;
					}
					// The connect attempt gives up after 5 seconds; reading the response has no
					// timeout set here.
					conn.setConnectTimeout(5000);
					try {
						conn.setRequestMethod("GET");
					} catch (ProtocolException e) {
						e.printStackTrace();
					}
					InputStream addinStream = null;
					try {
						addinStream = conn.getInputStream();
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(failed);
						return;
					}
					byte[] add_output_data = null;
					try {
						// Reaching the end of the body counts as success; the body's content is
						// not checked.
						add_output_data = StreamTool.read(addinStream);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(failed);
						return;
					}
					new String(add_output_data);

					// Finishing on the UI thread hands add_name, the names whose ids were sent, to
					// the caller as the "add_name" extra.
					runOnUiThread(new Runnable() {
						public void run() {
							Intent bintent = new Intent();
							bintent.putStringArrayListExtra("add_name", add_name);
							SubscribeWord.this.setResult(Activity.RESULT_OK, bintent);
							SubscribeWord.this.finish();
						}
					});
				}
			}.start();
		}
	};
	/**
	 * Downloads the picture for star row i into mData on a background thread, then redraws the
	 * list so getView can show it.
	 */
	class GetItemImageTask extends AsyncTask<Void, Void, Void> {

		String url;
		int i;

		GetItemImageTask(String url, int i) {
			this.url = url;
			this.i = i;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A row whose picture is already stored is not downloaded again.
			Bitmap bm = (Bitmap) mData.get(i).get("pic");
			if (bm == null) {
				try {
					URL uriRef = new URL(url);
					URLConnection connection = uriRef.openConnection();
					Bitmap bitmap = BitmapFactory.decodeStream(connection
							.getInputStream());
					// A failed download leaves "pic" null, so the row keeps its placeholder image.
					mData.get(i).put("pic", bitmap);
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
			// Runs on the UI thread; the redraw makes getView read the new bitmap from mData.
			mAd.notifyDataSetChanged();
		}
	}

	/**
	 * Switches both ListViews to the hot-word data: row taps toggle ticks through mAdRC and letter
	 * taps scroll to positionListRC.
	 */
	private View.OnClickListener show_reci = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {

					System.out.println("List " + arg2);
					mAdRC.toggle(arg2);
				}

			});
			listView.setAdapter(mAdRC);
			// arg2 is the tapped letter's index in indexListRC, which lines up with the header
			// positions in positionListRC.
			index.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					System.out.println("indexNum " + arg2 + " :"
							+ positionListRC.get(arg2));
					listView.setSelectionFromTop(positionListRC.get(arg2), 0);
				}
			});
			index.setAdapter(new ArrayAdapter<String>(SubscribeWord.this,
					R.layout.my_simple_expandable_list_item, indexListRC));
		}

	};

	/**
	 * Mirror of show_reci for the star data: mAd, positionList and indexList.
	 */
	private View.OnClickListener show_mingxing = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {

					System.out.println("List " + arg2);
					mAd.toggle(arg2);
				}

			});
			listView.setAdapter(mAd);
			index.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					System.out.println("indexNum " + arg2 + " :"
							+ positionList.get(arg2));
					listView.setSelectionFromTop(positionList.get(arg2), 0);
				}
			});
			index.setAdapter(new ArrayAdapter<String>(SubscribeWord.this,
					R.layout.my_simple_expandable_list_item, indexList));
		}

	};

	/**
	 * Fetches the isStar=1 list with a 5 second connect timeout and parses it with parseJSON,
	 * which also keeps previewUrl; exceptions from the connection or read go to the caller.
	 */
	public List<jtr_sub_word> getJSONLabelByUid() throws Exception{
		String path = "http://api.media-portal.example/1sservice/api/getResourceTypes?isStar=1&platformType=3";
		URL url = new URL(path);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		return parseJSON(inStream);
	}

	/**
	 * Same as getJSONLabelByUid for the isStar=0 list, parsed with parseJSON2, which ignores
	 * previewUrl.
	 */
	public List<jtr_sub_word> getJSONLabelByUid2() throws Exception{
		String path = "http://api.media-portal.example/1sservice/api/getResourceTypes?isStar=0&platformType=3";
		URL url = new URL(path);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5*1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		return parseJSON2(inStream);
	}

	/*解析JSON数据*/
	private static List<jtr_sub_word> parseJSON(InputStream inStream) throws Exception
	{
		// Reads the whole stream into one string, which must be a top-level JSON array of objects
		// with resourceTypeName, resourceTypeId and previewUrl.
		jtr_sub_word label_Info = null;
		byte[] label_data =StreamTool.read(inStream);
		String label_json = new String(label_data);
		List<jtr_sub_word> newsLeftInfos = null;
		try
		{

			// 自给自足型json数组-->直接输入数组格式，解析时根据索引取数
			JSONArray newsObject = new JSONArray(label_json);
			// The list is created before the loop, so a malformed element midway returns the
			// entries parsed so far, while text that is not an array returns null.
			newsLeftInfos = new ArrayList<jtr_sub_word>();
			for (int i = 0; i < newsObject.length(); i++)
			{
				JSONObject newsInfoLeftObject = newsObject.getJSONObject(i);
				label_Info = new jtr_sub_word();
				// A missing or null name becomes "", a missing id or previewUrl becomes null.
				label_Info.setresourceTypeName(newsInfoLeftObject.isNull("resourceTypeName") ? "" : newsInfoLeftObject.getString("resourceTypeName"));
				label_Info.setresourceTypeId(newsInfoLeftObject.isNull("resourceTypeId") ? null : newsInfoLeftObject.getInt("resourceTypeId"));
				label_Info.setpreviewUrl(newsInfoLeftObject.isNull("previewUrl") ? null : newsInfoLeftObject.getString("previewUrl"));
				newsLeftInfos.add(label_Info);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return newsLeftInfos;

	}

	/**
	 * Same parse as parseJSON without previewUrl: null when the text is not a JSON array, and the
	 * entries parsed so far if a later element fails.
	 */
	private static List<jtr_sub_word> parseJSON2(InputStream inStream) throws Exception
	{
		jtr_sub_word label_Info = null;
		byte[] label_data =StreamTool.read(inStream);
		String label_json = new String(label_data);
		List<jtr_sub_word> newsLeftInfos = null;
		try
		{

			// 自给自足型json数组-->直接输入数组格式，解析时根据索引取数
			JSONArray newsObject = new JSONArray(label_json);
			newsLeftInfos = new ArrayList<jtr_sub_word>();
			for (int i = 0; i < newsObject.length(); i++)
			{
				JSONObject newsInfoLeftObject = newsObject.getJSONObject(i);
				label_Info = new jtr_sub_word();
				label_Info.setresourceTypeName(newsInfoLeftObject.isNull("resourceTypeName") ? "" : newsInfoLeftObject.getString("resourceTypeName"));
				label_Info.setresourceTypeId(newsInfoLeftObject.isNull("resourceTypeId") ? null : newsInfoLeftObject.getInt("resourceTypeId"));
				newsLeftInfos.add(label_Info);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		return newsLeftInfos;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐去标题栏（应用程序的名字）
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐去状态栏部分(电池等图标和一切修饰部分)
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.subscribe_word);

		listView = (ListView) this.findViewById(R.id.listView);
		index = (ListView) this.findViewById(R.id.listViewIndex);
		// The lists are fetched on a worker thread; the adapters and the buttons are set up on the
		// UI thread once they are in.
		new Thread() {
			public void run() {
				// Both fetches run in sequence on this one thread, hot words first; each returns
				// an empty list when its request fails.
				final List<String> dataRC = getListViewDataRC();
				final List<String> data = getListViewData();
				runOnUiThread(new Runnable() {
					public void run() {
						mAdRC = new MyAdapterRC(SubscribeWord.this, android.R.layout.simple_expandable_list_item_1,
								dataRC);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
													long arg3) {
								System.out.println("List " + arg2);
								mAdRC.toggle(arg2);
							}
						});

						listView.setAdapter(mAdRC);
						// Lets several rows be ticked; the ticks themselves are kept in
						// itemStatusRC, not in the ListView.
						listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

						// Sized from wordlistRC, which getListViewDataRC filled with every row,
						// headers included. getView reads it on layout, which comes after this
						// runnable returns.
						itemStatusRC = new boolean[wordlistRC.size()];
						index.setDividerHeight(0);
						index.setVerticalScrollBarEnabled(false);
						index.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
													long arg3) {
								System.out.println("indexNum " + arg2 + " :"
										+ positionListRC.get(arg2));
								listView.setSelectionFromTop(positionListRC.get(arg2), 0);
							}
						});
						index.setAdapter(new ArrayAdapter<String>(SubscribeWord.this,
								R.layout.my_simple_expandable_list_item, indexListRC));
						// FindViews must run before SetListeners, which uses the buttons it looks
						// up; listeners are set only now, so the back button cannot read
						// itemStatus before it exists.
						FindViews();
						SetListeners();

						// Built now but shown only after the star button is tapped.
						mAd = new MyAdapter(SubscribeWord.this, android.R.layout.simple_expandable_list_item_1,
								data);
						itemStatus = new boolean[wordlist.size()];
					}
				});
			}
		}.start();


	}

	/**
	 * Fetches the star labels and returns the row list for MyAdapter, filling positionList,
	 * indexList, listTag, the picture URL arrays and mData as it goes.
	 */
	private List<String> getListViewData(){
		List<String> data=new ArrayList<String>();//名
		List<String> pinyindata=new ArrayList<String>();
		List<String> Sortdata=new ArrayList<String>();
		List<String> indexdata=new ArrayList<String>();

		//以下为明星

		List<jtr_sub_word> labels = null;
		try {
			labels = getJSONLabelByUid();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or malformed answer (null) or an empty list gives no rows.
		if (labels == null || labels.isEmpty()) {
			return newpinyindata;
		}
		// Each field array is indexed in server order, so index j of label_name, label_id and
		// Star_pic_URLS refers to the same label.
		label_name = new String[labels.size()];
		label_id = new Integer[labels.size()];
		Star_pic_URLS = new String[labels.size()];
		for (int i=0;i<labels.size();i++){
			if(labels.get(i).getpreviewUrl()==null){
				Star_pic_URLS[i] = "http://image.media-portal.example/media/video/0/60000025/cover.jpg";
			}else{
				Star_pic_URLS[i] = labels.get(i).getpreviewUrl();
			}
			label_name[i] = labels.get(i).getresourceTypeName();
			label_id[i] = labels.get(i).getresourceTypeId();
			data.add(labels.get(i).getresourceTypeName());
		}//遍历明星列表

		String _firstchar = null;

		Hanyu hanyu=new Hanyu();

		int dataNum=data.size();//明星名

		// The loop stops at dataNum, the original count, because a letter is appended to data each
		// time the first key character changes; letters added past dataNum are never read as
		// names.
		for (int i = 0; i < dataNum; i++) {
			String hanyuString=String.valueOf(data.get(i));
			String PinYinString=hanyu.getStringPinYin(hanyuString);//字符串
			String startStr = String.valueOf(PinYinString.charAt(0));

			if (!startStr.equalsIgnoreCase(_firstchar)) {
				_firstchar = startStr;
				data.add(_firstchar.toUpperCase());
				pinyindata.add(PinYinString);

			}else{
				pinyindata.add(PinYinString);
			}
		}

		// Sorting the keys, not the names, sets the order of the rows.
		Collections.sort(pinyindata, String.CASE_INSENSITIVE_ORDER);

		// The first header and the first name go in directly; the loop below adds a header before
		// the first key of every later group.
		newpinyindata.add(pinyindata.get(0).toUpperCase().charAt(0)+"");
		indexList.add(pinyindata.get(0).toUpperCase().charAt(0)+"");
		listTag.add(pinyindata.get(0).toUpperCase().charAt(0)+"");//标记
		positionList.add(0);//记录当前位置
		newpinyindata.add(pinyindata.get(0));//把第一条记录直接存进去
		for (int i = 0; i < dataNum - 1; i++) {
			if (pinyindata.get(i).toUpperCase().charAt(0) != pinyindata.get(
					i + 1).toUpperCase().charAt(0)) {

				// A header's row index is the key's position plus the headers before it. With keys
				// bai, bo, chen the rows are B(0), bai(1), bo(2), C(3), chen(4): at i=1 the size
				// is 1, so 2+1=3.
				positionList.add((i + 1)+positionList.size());
				newpinyindata.add(pinyindata.get(i + 1).toUpperCase().charAt(0)+"");
				indexList.add(pinyindata.get(i + 1).toUpperCase().charAt(0)+"");
				listTag.add(pinyindata.get(i + 1).toUpperCase().charAt(0)+"");
				newpinyindata.add(pinyindata.get(i+1));
			}else{
				newpinyindata.add(pinyindata.get(i+1));
			}
		}


		// Swaps each key row back to the name that produced it; j stays below dataNum so only real
		// names, not the appended letters, are matched.
		for(int i=0;i<newpinyindata.size();i++){
			for (int j = 0; j < dataNum; j++) {
				String hanyuString=String.valueOf(data.get(j));
				String PinYinString=hanyu.getStringPinYin(hanyuString);//字符串
				if(PinYinString.equalsIgnoreCase(newpinyindata.get(i))){
					newpinyindata.set(i,hanyuString);
				}
			}
		}
		// Puts each preview URL at its key's sorted position, matching keys back to label_name.
		Old_Star_pic_URLS = new String[Star_pic_URLS.length];
		for (int i = 0;i<pinyindata.size();i++){
			for(int j=0;j<label_name.length;j++){
				if(pinyindata.get(i).equalsIgnoreCase(hanyu.getStringPinYin(label_name[j]))){
					Old_Star_pic_URLS[i] = Star_pic_URLS[j];
				}
			}
		}//变更Star_pic_URLS次序
		// count1 walks rows, count2 walks headers and count3 walks pictures. With positionList [0,
		// 3] and three URLs the result is "", u1, u2, "", u3; count2 and count3 stop at their last
		// index instead of running past it.
		Integer count1 = 0;
		Integer count2 = 0;
		Integer count3 = 0;
		Integer count4 = Star_pic_URLS.length+positionList.size();
		New_Star_pic_URLS = new String[count4];
		for(int i=0;i<count4;i++){
			if(count1.equals(positionList.get(count2))){
				New_Star_pic_URLS[count1] = "";
				count1+=1;
				if(count2<positionList.size()-1){
					count2+=1;
				}
			} else{
				New_Star_pic_URLS[count1] = Old_Star_pic_URLS[count3];
				count1+=1;
				if(count3<Star_pic_URLS.length-1){
					count3+=1;
				}
			}
		}//根据分类次序更替分类图片名


		for (int i = 0; i < dataNum; i++) {
			String hanyuString=String.valueOf(data.get(i));
			String PinYinString=hanyu.getStringPinYin(hanyuString);//字符串
			for (int j = 0; j < pinyindata.size(); j++) {
				if(PinYinString.equalsIgnoreCase(pinyindata.get(j))){
					Sortdata.add(hanyuString);
				}
			}
		}//这里需要利用Pinyindata查找一些Data库里数据


		dataNum=data.size();
		for (int i = 0; i < dataNum; i++) {
			String str = data.get(i);
			indexdata.add(str);
			data.set(i, data.get(i));
		}

		Collections.sort(data, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(indexdata, String.CASE_INSENSITIVE_ORDER);

		//_firstchar for A-B-C...,
		int num=indexdata.size();
		int x=65;
		boolean isAdd=false;
		char startChar = indexdata.get(0).charAt(0);
		_firstchar = null;
		for(int i=0;i<num;i++){
			x=(int)(startChar);
			if((x>64&&x<91)||(x>96&&x<123)){
				String startStr = String.valueOf(indexdata.get(i).charAt(0));
				switch (x) {
					default:
						if (!startStr.equalsIgnoreCase(_firstchar)) {
							_firstchar = startStr;
							startChar = indexdata.get(i).charAt(0);
						}
						break;
				}

			}else{

				if(isAdd==false){
					isAdd=true;
				}

			}
		}

		// wordlist's size gives the row count that onCreate uses to size itemStatus.
		wordlist.addAll(newpinyindata);
		// Every row, headers included, gets a map with no picture and no task yet.
		mData = new ArrayList<HashMap<String,Object>>(New_Star_pic_URLS.length);
		for (int i = 0; i < New_Star_pic_URLS.length; i++) {
			HashMap<String, Object> dataa = new HashMap<String, Object>();
			dataa.put("task", null);
			dataa.put("pic", null);
			mData.add(dataa);
		}

		// The field itself is returned, so the adapter shows the same list the back button reads
		// by position.
		return newpinyindata;
	}
	/**
	 * Looks up the back button and the two title buttons used to switch lists.
	 */
	public void FindViews() {
		button_back = (Button) findViewById(R.id.subscribeword_bt_left);
		button_reci = (Button) findViewById(R.id.title_btn_rc);
		button_mingxing = (Button) findViewById(R.id.title_btn_mx);
	}
	/**
	 * The back button sends the subscription, and the other two swap between the hot-word and star
	 * lists.
	 */
	private void SetListeners(){
		button_back.setOnClickListener(to_HotWordToolPage);
		button_reci.setOnClickListener(show_reci);
		button_mingxing.setOnClickListener(show_mingxing);
	}

	/**
	 * Hot-word counterpart of getListViewData with no pictures: fills rc_name, rc_id,
	 * positionListRC, indexListRC, listTagRC and wordlistRC, and returns the row list.
	 */
	private List<String> getListViewDataRC(){
		List<String> data=new ArrayList<String>();//名
		List<String> RCpinyindata=new ArrayList<String>();
		List<String> RCSortdata=new ArrayList<String>();
		List<String> indexdata=new ArrayList<String>();

		List<jtr_sub_word> labels = null;
		try {
			labels = getJSONLabelByUid2();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or malformed answer (null) or an empty list returns the empty row list, so
		// every RC structure stays empty.
		if (labels == null || labels.isEmpty()) {
			return RCnewpinyindata;
		}
		rc_name = new String[labels.size()];
		rc_id = new Integer[labels.size()];
		for(int i=0;i<labels.size();i++){
			data.add(labels.get(i).getresourceTypeName());
			rc_name[i] = labels.get(i).getresourceTypeName();
			rc_id[i] = labels.get(i).getresourceTypeId();
		}
		String _firstchar = null;

		int dataNum=data.size();//热词名

		Hanyu RChanyu=new Hanyu();

		for (int i = 0; i < dataNum; i++) {
			String RChanyuString=String.valueOf(data.get(i));

			String RCPinYinString=RChanyu.getStringPinYin(RChanyuString);//字符串
			String RCstartStr = String.valueOf(RCPinYinString.charAt(0));

			// As in getListViewData, letters are appended to data past dataNum while the loop
			// reads only the original names.
			if (!RCstartStr.equalsIgnoreCase(_firstchar)) {
				_firstchar = RCstartStr;
				data.add(_firstchar.toUpperCase());
				RCpinyindata.add(RCPinYinString);

			}else{
				RCpinyindata.add(RCPinYinString);
			}
		}
		Collections.sort(RCpinyindata, String.CASE_INSENSITIVE_ORDER);

		RCnewpinyindata.add(RCpinyindata.get(0).toUpperCase().charAt(0)+"");
		indexListRC.add(RCpinyindata.get(0).toUpperCase().charAt(0)+"");
		listTagRC.add(RCpinyindata.get(0).toUpperCase().charAt(0)+"");//标记
		positionListRC.add(0);//记录当前位置
		RCnewpinyindata.add(RCpinyindata.get(0));//把第一条记录直接存进去
		for (int i = 0; i < dataNum - 1; i++) {
			if (RCpinyindata.get(i).toUpperCase().charAt(0) != RCpinyindata.get(
					i + 1).toUpperCase().charAt(0)) {

				// Same header-position rule as positionList: key index plus the number of headers
				// before it.
				positionListRC.add((i + 1)+positionListRC.size());
				RCnewpinyindata.add(RCpinyindata.get(i + 1).toUpperCase().charAt(0)+"");
				indexListRC.add(RCpinyindata.get(i + 1).toUpperCase().charAt(0)+"");
				listTagRC.add(RCpinyindata.get(i + 1).toUpperCase().charAt(0)+"");
				RCnewpinyindata.add(RCpinyindata.get(i+1));
			}else{
				RCnewpinyindata.add(RCpinyindata.get(i+1));
			}
		}

		// Replaces keys with their original names, reading only the first dataNum entries of data.
		for(int i=0;i<RCnewpinyindata.size();i++){
			for (int j = 0; j < dataNum; j++) {
				String hanyuString=String.valueOf(data.get(j));
				String PinYinString=RChanyu.getStringPinYin(hanyuString);//字符串
				if(PinYinString.equalsIgnoreCase(RCnewpinyindata.get(i))){
					RCnewpinyindata.set(i,hanyuString);
				}
			}
		}
		for (int i = 0; i < dataNum; i++) {
			String RChanyuString=String.valueOf(data.get(i));
			String RCPinYinString=RChanyu.getStringPinYin(RChanyuString);//字符串
			for (int j = 0; j < RCpinyindata.size(); j++) {
				if(RCPinYinString.equalsIgnoreCase(RCpinyindata.get(j))){
					RCSortdata.add(RChanyuString);
				}
			}
		}//这里需要利用Pinyin查找一些Data库里数据
		for (int i = 0; i < dataNum; i++) {
			String startStr = String.valueOf(data.get(i).charAt(0));

			if (!startStr.equalsIgnoreCase(_firstchar)) {
				_firstchar = startStr;
			}
		}


		dataNum=data.size();
		for (int i = 0; i < dataNum; i++) {
			String str = data.get(i);
			indexdata.add(str);
		}

		//_firstchar for A-B-C...,
		int num=indexdata.size();
		int x=65;
		boolean isAdd=false;
		char startChar = indexdata.get(0).charAt(0);
		_firstchar = null;
		for(int i=0;i<num;i++){
			x=(int)(startChar);
			if((x>64&&x<91)||(x>96&&x<123)){
				String startStr = String.valueOf(indexdata.get(i).charAt(0));
				switch (x) {
					default:
						if (!startStr.equalsIgnoreCase(_firstchar)) {
							_firstchar = startStr;
							startChar = indexdata.get(i).charAt(0);
						}
						break;
				}

			}else{
				if(isAdd==false){
					isAdd=true;
				}

			}
		}

		// Fills the list whose size gives itemStatusRC's length.
		wordlistRC.addAll(RCnewpinyindata);
		return RCnewpinyindata;
	}

	/**
	 * Star list adapter: header rows show a letter and cannot be tapped, and name rows show a
	 * picture, the name and a checkbox tied to itemStatus.
	 */
	class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
						 List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * A row is a header when its text is one of the letters in listTag, so header rows ignore
		 * taps.
		 */
		@Override
		public boolean isEnabled(int position) {
			if (listTag.contains(getItem(position))) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Inflates a new view for every call, choosing the header or item layout by the row's
		 * text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			new ImageView(getContext());
			if (listTag.contains(getItem(position))) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.group_list_item_tag, null);
				TextView textView = (TextView) view
						.findViewById(R.id.group_list_item_text);
				textView.setText(getItem(position));
			} else {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.group_list_item, null);
				ImageView imageView_Png = (ImageView) view
						.findViewById(R.id.artistImage);
				imageView_Png.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Shows the downloaded bitmap when mData has one, and the g11 placeholder until
				// then.
				Bitmap bitmap = (Bitmap) mData.get(position).get("pic");
				if (bitmap != null) {
					imageView_Png.setImageBitmap(bitmap);
				} else {
					imageView_Png.setBackgroundResource(R.drawable.g11);
				}

				AsyncTask<Void, Void, Void> task = (AsyncTask<Void, Void, Void>) mData
						.get(position).get("task");
				// && binds before ||, so a download starts when the row has no task yet, or when
				// its task was cancelled and the row has a URL. Storing the task stops later
				// getView calls from starting another.
				if (task == null || task.isCancelled() && New_Star_pic_URLS[position] != ""
						&& !New_Star_pic_URLS[position].equals("")) {
					mData.get(position).put("task",
							new GetItemImageTask(New_Star_pic_URLS[position], position)
									.execute((Void) null));
				}

				TextView textView = (TextView) view
						.findViewById(R.id.group_list_item_text);
				textView.setText(getItem(position));
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkBoxAdd);
				// The listener is set before setChecked, so restoring the state from itemStatus
				// also fires it and writes back the value just read.
				checkBox.setOnCheckedChangeListener(new MyCheckBoxChangedListener(
						position));
				if (itemStatus[position]) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
			return view;
		}

		/**
		 * Flips the row's tick and redraws so its checkbox shows the new state.
		 */
		public void toggle(int position) {
			if (itemStatus[position]) {
				itemStatus[position] = false;
			} else {
				itemStatus[position] = true;
			}
			notifyDataSetChanged();
		}

		/**
		 * Counts the ticks first to size the array, then fills it. itemStatus [false, true, false,
		 * true] gives [1, 3]; a null or empty array gives an empty result.
		 */
		public int[] getSelectedItemIndexes() {
			if ((itemStatus == null) || (itemStatus.length == 0)) {
				return new int[0];
			}

			int size = itemStatus.length;
			int counter = 0;
			{
				for (int i = 0; i < size; i++) {
					if (itemStatus[i]) {
						counter++;
					}
				}
			}

			int temp[] = new int[counter];
			int index = 0;
			for (int i = 0; i < size; i++) {
				if (itemStatus[i]) {
					temp[index++] = i;
				}
			}
			return temp;
		}

	}
	/**
	 * Hot-word adapter: the same header/item split as MyAdapter, with listTagRC and itemStatusRC
	 * and no picture.
	 */
	class MyAdapterRC extends ArrayAdapter<String> {

		public MyAdapterRC(Context context, int textViewResourceId,
						 List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			if (listTagRC.contains(getItem(position))) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Inflates the header layout for letters in listTagRC and the reci item layout with a
		 * checkbox otherwise.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (listTagRC.contains(getItem(position))) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.group_list_item_tag, null);
				TextView textView = (TextView) view
						.findViewById(R.id.group_list_item_text);
				textView.setText(getItem(position));
			} else {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.group_list_item_reci, null);
				TextView textView = (TextView) view
						.findViewById(R.id.group_list_item_text);
				textView.setText(getItem(position));
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkBoxAdd);
				checkBox.setOnCheckedChangeListener(new MyCheckBoxChangedListenerRC(
						position));
				if (itemStatusRC[position]) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
			return view;
		}

		/**
		 * Flips the row's tick in itemStatusRC and redraws the list.
		 */
		public void toggle(int position) {
			if (itemStatusRC[position]) {
				itemStatusRC[position] = false;
			} else {
				itemStatusRC[position] = true;
			}
			notifyDataSetChanged();
		}

		//获取所有checked 对象
		public int[] getSelectedItemIndexes() {
			// Same two-pass count and fill as MyAdapter, over itemStatusRC.
			if ((itemStatusRC == null) || (itemStatusRC.length == 0)) {
				return new int[0];
			}

			int size = itemStatusRC.length;
			int counter = 0;
			{
				for (int i = 0; i < size; i++) {
					if (itemStatusRC[i]) {
						counter++;
					}
				}
			}

			int temp[] = new int[counter];
			int index = 0;
			for (int i = 0; i < size; i++) {
				if (itemStatusRC[i]) {
					temp[index++] = i;
				}
			}
			return temp;
		}

	}

	/**
	 * Keeps itemStatus in step with a star row's checkbox; the position is fixed when getView
	 * creates it.
	 */
	class MyCheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener{
		int position;

		MyCheckBoxChangedListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			System.out.println(position+"Checked?"+":"+isChecked);
			if (isChecked) {
				itemStatus[position] = true;
			} else {
				itemStatus[position] = false;
			}
		}
	}

	/**
	 * Keeps itemStatusRC in step with a hot-word row's checkbox.
	 */
	class MyCheckBoxChangedListenerRC implements CompoundButton.OnCheckedChangeListener{
		int position;

		MyCheckBoxChangedListenerRC(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			System.out.println(position+"Checked?"+":"+isChecked);
			if (isChecked) {
				itemStatusRC[position] = true;
			} else {
				itemStatusRC[position] = false;
			}
		}
	}

}
