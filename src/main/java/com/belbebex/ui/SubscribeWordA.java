/*
 * Lets a user pick label subscriptions from two server-fetched lists, star labels with preview
 * images and plain labels, each shown as an alphabetical list with letter header rows and a side
 * index column that scrolls to a letter. onCreate starts one background thread that first loads
 * the user's subscribed resource ids, then builds both lists, and posts message 4 so the main
 * thread sizes the per-row selection arrays and fills the adapters. Row clicks and checkboxes only
 * flip those arrays. The title bar's back button later turns them into one add request and one
 * delete request, and closes with RESULT_OK when each request it sends answers 200. Both adapters
 * and the network code read the parallel per-row lists built here, so row positions must stay
 * aligned across them.
 */
package com.belbebex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldeza.com.Tools;
import com.peldeza.domain.SubscribedLabel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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

public class SubscribeWordA extends Activity {

	/**
	 * Row index in the star list of each entry of indexList, so a tap on index entry k scrolls to
	 * positionList.get(k).
	 */
	private List<Integer> positionList = new ArrayList<Integer>();// 显示分组

	/**
	 * Letters, plus at most one "#", shown in the index column while the star list is active.
	 */
	private List<String> indexList = new ArrayList<String>();

	/**
	 * Final star rows in display order, header letters plus label names; itemStatus and the
	 * per-row lists below are sized and indexed to match it.
	 */
	private List<String> wordlist = new ArrayList<String>();
	public List<String> listTag = new ArrayList<String>(); // 作为分组的标记
	/**
	 * Parallel to wordlist, with "#" for header rows.
	 */
	private List<String> imageUrllist = new ArrayList<String>();// 图像地址

	/**
	 * Resource id per star row, -1 for header rows; compared against subscribedIds to choose add
	 * or delete handling.
	 */
	private List<Integer> resourceIdMXlist = new ArrayList<Integer>();

	/**
	 * Keyed by the unique sort tags built in getListViewData, mapping each tag back to its label's
	 * resource id, image URL and name.
	 */
	private HashMap<String, Integer> hashresourceIdMX = new HashMap<String, Integer>();
	private HashMap<String, String> hashPicMX = new HashMap<String, String>();
	private HashMap<String, String> hashMX = new HashMap<String, String>();

	private Button button_back;
	private Button button_reci;
	private Button button_mingxing;

	/**
	 * One map per star row, holding the running image task under "task" and the downloaded Bitmap
	 * under "pic"; created on message 4.
	 */
	private List<HashMap<String, Object>> mData;

	// 各行的选中状态
	private boolean[] itemStatus;
	/**
	 * For rows already subscribed, true means the user unchecked the row and it should be removed;
	 * itemStatus plays the matching role for rows not yet subscribed.
	 */
	private boolean[] itemStatusDel;

	/**
	 * Same pair of flags for the plain label list, indexed by rows of wordlistRC.
	 */
	private boolean[] itemStatusRC;
	private boolean[] itemStatusRCDel;

	ListView listView;

	/**
	 * Side index column; its adapter and click handler are swapped together with the main list's.
	 */
	ListView index;

	MyAdapter mAd;

	MyAdapterRC mAdRC;

	private List<Integer> positionListRC = new ArrayList<Integer>();// 显示分组

	private List<String> indexListRC = new ArrayList<String>();

	private List<String> wordlistRC = new ArrayList<String>();

	private List<Integer> resourceIdRClist = new ArrayList<Integer>();

	private List<String> listTagRC = new ArrayList<String>(); // 作为分组的标记

	private HashMap<String, Integer> hashresourceIdRC = new HashMap<String, Integer>();

	private HashMap<String, String> hashRC = new HashMap<String, String>();

	/**
	 * Raw fields from the server in response order; only the first indexRC or indexMX entries are
	 * read when the lists are built.
	 */
	private ArrayList<String> nameRC = new ArrayList<String>();
	private ArrayList<String> nameMX = new ArrayList<String>();
	private ArrayList<String> fltRC = new ArrayList<String>();
	private ArrayList<String> fltMX = new ArrayList<String>();
	private ArrayList<String> imgUrlMX = new ArrayList<String>();

	private ArrayList<Integer> resourceIdRC = new ArrayList<Integer>();
	private ArrayList<Integer> resourceIdMX = new ArrayList<Integer>();
	/**
	 * Number of complete records parsed so far; each parse call inserts at this position, so every
	 * add goes to the end.
	 */
	private int indexRC = 0;
	private int indexMX = 0;

	ProgressDialog pd;

	/**
	 * Shared by the worker threads and replaced through handler.obtainMessage before every send.
	 */
	Message msg = new Message();

	ArrayList<SubscribedLabel> subLabelsInfos = new ArrayList<SubscribedLabel>();
	/**
	 * Resource ids the user is already subscribed to, filled from subLabelsInfos before either
	 * list is built.
	 */
	ArrayList<Integer> subscribedIds = new ArrayList<Integer>();

	String TAG = "订阅标签";

	/**
	 * Backing lists of the two adapters; they stay empty until message 4 copies wordlist and
	 * wordlistRC into them.
	 */
	ArrayList<String> listviewData = new ArrayList<String>();
	ArrayList<String> listviewDataRC = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.subscribe_word);

		// Stays visible until the handler receives message 4 after loading.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候！");
		pd.show();

		listView = (ListView) findViewById(R.id.listView);
		index = (ListView) findViewById(R.id.listViewIndex);

		mAd = new MyAdapter(SubscribeWordA.this,
				android.R.layout.simple_expandable_list_item_1, listviewData);
		mAdRC = new MyAdapterRC(SubscribeWordA.this,
				android.R.layout.simple_expandable_list_item_1, listviewDataRC);
		// The plain label list is shown first, matching the button backgrounds set in FindViews.
		listView.setAdapter(mAdRC);

		try {
			// Returns as soon as the worker thread starts; errors during loading are handled
			// inside that thread.
			getDataofListView();
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println("List " + arg2);
				mAdRC.toggle(arg2);
			}

		});
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		index.setDividerHeight(0);
		index.setVerticalScrollBarEnabled(false);

		// Maps a tap on index entry k to the header row positionListRC.get(k); an offset of 0 puts
		// that header at the top edge.
		index.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println("indexNum " + arg2 + " :"
						+ String.valueOf(positionListRC.get(arg2)));

				listView.setSelectionFromTop(positionListRC.get(arg2), 0);
			}

		});

		FindViews();
		SetListeners();

	}

	/**
	 * Fetches star labels and turns them into display rows. Each label gets a tag made of its
	 * uppercased first letter, padded with "A" until it is longer than one character and unused,
	 * so tags sort by letter yet never equal a header letter. A header letter is added for each
	 * new first character, everything is sorted, and tags are swapped back to names. Example:
	 * letters a, b, a for Ann, Bob, Amy give tags AA, BA, AAA; rows become A, Ann, Amy, B, Bob
	 * with positionList [0, 3].
	 */
	private List<String> getListViewData() {
		ArrayList<String> data = new ArrayList<String>();

		// 获取明星列表
		String reach = "http://api.labels.example/service/api/getResourceTypes?isStar=1&platformType=3";

		try {
			parseNewsJSONMX(reach);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String tag;
		// Loops only over the indexMX complete records, so a partial entry left by a JSON error is
		// ignored.
		for (int ii = 0; ii < indexMX; ii++) {
			tag = fltMX.get(ii).toUpperCase();
			// 避免与分组字母标签重名
			while (hashMX.containsKey(tag) || tag.length()==1) {
				tag += "A";
			}
			// Every tag is at least two characters long and unique in hashMX, so each tag maps
			// back to exactly one label.
			data.add(tag);
			hashMX.put(tag, nameMX.get(ii));
			hashPicMX.put(tag, imgUrlMX.get(ii));
			hashresourceIdMX.put(tag, resourceIdMX.get(ii));
		}
		Log.e("indexMX =", indexMX + "");
		// Sorting before the header pass groups equal first characters together, so one header is
		// added per distinct first character.
		Collections.sort(data, String.CASE_INSENSITIVE_ORDER);
		ArrayList<String> indexdata = new ArrayList<String>();

		String _firstchar = null;
		int dataNum = data.size();
		String str;
		String startStr;
		// dataNum was read before this loop, so the header letters appended to data inside it are
		// not visited again.
		for (int i = 0; i < dataNum; i++) {
			str = data.get(i);
			startStr = String.valueOf(str.charAt(0));
			indexdata.add(str);
			if (!startStr.equalsIgnoreCase(_firstchar)) {
				_firstchar = startStr;
				indexdata.add(_firstchar);
				// The header goes into both lists so indexdata and data keep the same entries and,
				// after sorting, the same order; positions found in indexdata are then row
				// positions in data.
				data.add(_firstchar.toUpperCase());
			}
		}

		// 排序indexData
		Collections.sort(data, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(indexdata, String.CASE_INSENSITIVE_ORDER);

		dataNum = data.size();

		// Every row first gets the placeholders "#" and -1 so imageUrllist and resourceIdMXlist
		// stay as long as data; only tag rows are then overwritten with their label's values.
		for (int i = 0; i < dataNum; i++) {
			imageUrllist.add("#");
			resourceIdMXlist.add(-1);

			tag = data.get(i);
			if (hashMX.get(tag) != null) {
				data.set(i, hashMX.get(tag));
				imageUrllist.set(i, hashPicMX.get(tag));
				resourceIdMXlist.set(i,hashresourceIdMX.get(tag));
			}
		}

		// 获取索引字母
		String startStr1[] = new String[1];

		int num = indexdata.size();
		boolean isAdd = false;
		_firstchar = null;
		for (int i = 0; i < num; i++) {
			// The range tests accept ASCII A–Z (65–90) and a–z (97–122), on each row's own first
			// character. Rows that start with anything else share a single "#" entry at the first
			// of them, and their header rows go into listTag too.
			int x = indexdata.get(i).charAt(0);
			if (x > 64 && x < 91 || x > 96 && x < 123) {
				startStr1[0] = String.valueOf(indexdata.get(i).charAt(0));

				if (!startStr1[0].equalsIgnoreCase(_firstchar)) {
					_firstchar = startStr1[0];
					positionList.add(i);

					indexList.add(startStr1[0].toUpperCase());
					listTag.add(startStr1[0].toUpperCase());
				}
			} else {
				if (!isAdd) {
					indexList.add("#");
					positionList.add(i);
					isAdd = true;
				}
				listTag.add(String.valueOf(indexdata.get(i).charAt(0)).toUpperCase());
			}
		}

		// Appends, so this must run only once per activity; the handler sizes the selection arrays
		// from wordlist.
		wordlist.addAll(data);

		return data;
	}

	/**
	 * Looks up the title buttons and sets their backgrounds to the plain-list state, the same pair
	 * show_reci sets.
	 */
	public void FindViews() {

		button_back = (Button) findViewById(R.id.subscribeword_bt_left);
		button_reci = (Button) findViewById(R.id.title_btn_rc);
		button_mingxing = (Button) findViewById(R.id.title_btn_mx);

		button_reci.setBackgroundResource(R.drawable.btn_rc);
		button_mingxing.setBackgroundResource(R.drawable.btn_mx_on);

	}

	/**
	 * Must run after FindViews, since it uses the buttons that method looks up.
	 */
	private void SetListeners() {
		button_back.setOnClickListener(to_HotWordToolPage);
		button_reci.setOnClickListener(show_reci);
		button_mingxing.setOnClickListener(show_mingxing);

	}

	/**
	 * Instead of leaving at once, shows the progress dialog and sends the pending changes; the
	 * activity closes from the handler once they succeed.
	 */
	private OnClickListener to_HotWordToolPage = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pd.setMessage("请稍候！");
			pd.show();
			try {
				AddAndDeleteSubResourceid();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Switches the shared ListView and index column to the star list: the row click handler,
	 * adapter, index adapter and index click handler all move to the star data together so
	 * positions stay consistent.
	 */
	private OnClickListener show_mingxing = new OnClickListener() {
		@Override
		public void onClick(View v) {
			button_reci.setBackgroundResource(R.drawable.btn_rc_on);
			button_mingxing.setBackgroundResource(R.drawable.btn_mx);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					System.out.println("List " + arg2);
					mAd.toggle(arg2);// 切换选中模式
				}
			});
			listView.setAdapter(mAd);
			mAd.notifyDataSetChanged();
			index.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					System.out.println("indexNum " + arg2 + " :"
							+ String.valueOf(positionList.get(arg2)));

					listView.setSelectionFromTop(positionList.get(arg2), 0);
				}
			});

			index.setAdapter(new ArrayAdapter<String>(SubscribeWordA.this,
					R.layout.my_simple_expandable_list_item, indexList));
		}
	};

	/**
	 * Mirror of show_mingxing that puts back the plain list and its index.
	 */
	private OnClickListener show_reci = new OnClickListener() {
		@Override
		public void onClick(View v) {
			button_reci.setBackgroundResource(R.drawable.btn_rc);
			button_mingxing.setBackgroundResource(R.drawable.btn_mx_on);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					System.out.println("List " + arg2);
					mAdRC.toggle(arg2);
				}
			});
			listView.setAdapter(mAdRC);
			mAdRC.notifyDataSetChanged();
			index.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					System.out.println("indexNum " + arg2 + " :"
							+ String.valueOf(positionListRC.get(arg2)));

					listView.setSelectionFromTop(positionListRC.get(arg2), 0);
				}
			});

			index.setAdapter(new ArrayAdapter<String>(SubscribeWordA.this,
					R.layout.my_simple_expandable_list_item, indexListRC));
		}
	};

	/**
	 * Same steps as getListViewData for the plain labels, without image URLs; fills wordlistRC,
	 * resourceIdRClist, positionListRC, indexListRC and listTagRC.
	 */
	private List<String> getListViewDataRC() {
		ArrayList<String> data = new ArrayList<String>();

		String reach = "http://api.labels.example/service/api/getResourceTypes?isStar=0&platformType=3";

		try {
			parseNewsJSONRC(reach);
		} catch (IOException e) {
			e.printStackTrace();
		}

		String tag;
		for (int ii = 0; ii < indexRC; ii++) {
			tag = fltRC.get(ii).toUpperCase();
			// 避免与分组字母标签重名
			while (hashRC.containsKey(tag) || tag.length()==1) {
				tag += "A";
			}
			data.add(tag);
			hashRC.put(tag, nameRC.get(ii));
			hashresourceIdRC.put(tag, resourceIdRC.get(ii));
		}
		Collections.sort(data, String.CASE_INSENSITIVE_ORDER);
		ArrayList<String> indexdata = new ArrayList<String>();

		String _firstchar = null;
		int dataNum = data.size();
		String str;
		String startStr;
		for (int i = 0; i < dataNum; i++) {
			str = data.get(i);
			startStr = String.valueOf(str.charAt(0));
			indexdata.add(str);
			if (!startStr.equalsIgnoreCase(_firstchar)) {
				_firstchar = startStr;
				indexdata.add(_firstchar);
				data.add(_firstchar.toUpperCase());
			}
		}

		// 排序indexData
		Collections.sort(data, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(indexdata, String.CASE_INSENSITIVE_ORDER);

		dataNum = data.size();

		for (int i = 0; i < dataNum; i++) {
			// The placeholder -1 keeps resourceIdRClist aligned with data for header rows.
			resourceIdRClist.add(-1);
			tag = data.get(i);
			if (hashRC.get(tag) != null) {
				data.set(i, hashRC.get(tag));
				resourceIdRClist.set(i, hashresourceIdRC.get(tag));
			}
		}

		// 获取索引字母
		String startStr1[] = new String[1];

		int num = indexdata.size();
		boolean isAdd = false;
		_firstchar = null;
		for (int i = 0; i < num; i++) {
			int x = indexdata.get(i).charAt(0);
			if (x > 64 && x < 91 || x > 96 && x < 123) {
				startStr1[0] = String.valueOf(indexdata.get(i).charAt(0));

				if (!startStr1[0].equalsIgnoreCase(_firstchar)) {
					_firstchar = startStr1[0];
					positionListRC.add(i);

					indexListRC.add(startStr1[0].toUpperCase());
					listTagRC.add(startStr1[0].toUpperCase());
				}
			} else {
				if (!isAdd) {
					indexListRC.add("#");
					positionListRC.add(i);
					isAdd = true;
				}
				listTagRC.add(String.valueOf(indexdata.get(i).charAt(0)).toUpperCase());
			}
		}

		wordlistRC.addAll(data);


		return data;
	}

	/*************************************** 对话框事件 ********************************************************/
	private void openQuitDialog() {
		// Asks for confirmation before closing; only the positive button calls finish, the
		// negative one just lets the dialog close.
		new AlertDialog.Builder(SubscribeWordA.this)
				.setTitle(R.string.quit_title).setMessage(R.string.quit_msg)
				.setPositiveButton(R.string.ok_label,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(R.string.cancel_label,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Downloads the plain label array and stores each record's name, first letter and id at
	 * position indexRC. A failed download returns with nothing added; a JSON error stops at that
	 * record and keeps the records parsed before it.
	 */
	public void parseNewsJSONRC(String url) throws IOException {

		String returnString = "";
		try {
			returnString = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return;
		}
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(returnString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject subObject = jsonArray.getJSONObject(i);
				nameRC.add(indexRC, subObject.getString("resourceTypeName"));
				fltRC.add(indexRC, subObject.getString("firstLetter"));
				resourceIdRC.add(
						indexRC,
						Integer.valueOf(subObject
								.getInt("resourceTypeId")));
				// The count advances only after all fields are stored, so a record missing a field
				// is not counted.
				indexRC++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 明星标签
	public void parseNewsJSONMX(String url) throws IOException {

		// Same as parseNewsJSONRC for star labels, also keeping each record's previewUrl for the
		// image shown on its row.
		String returnString = "";

		try {
			returnString = getStringFromUrl(url);
		} catch (IOException e) {
			Log.e("IOException is : ", e.toString());
			e.printStackTrace();
			return;
		}
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(returnString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject subObject = jsonArray.getJSONObject(i);
				nameMX.add(indexMX, subObject.getString("resourceTypeName"));
				fltMX.add(indexMX, subObject.getString("firstLetter"));
				imgUrlMX.add(indexMX, subObject.getString("previewUrl"));
				resourceIdMX
						.add(indexMX,
								Integer.valueOf(subObject
										.getInt("resourceTypeId")));
				indexMX++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs a blocking GET with a new Apache HttpClient and returns the body decoded as UTF-8;
	 * every caller here runs on a worker thread.
	 */
	public String getStringFromUrl(String url) throws ClientProtocolException,
			IOException {
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpGet);
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	/**
	 * Reads the user's subscriptions: the response is an object whose "items" array holds one
	 * record per subscribed label, stored as a SubscribedLabel with its resourceTypeId, or null
	 * when that JSON value is null. When Tools.isNetworkAvailable returns false or the body is
	 * empty, nothing is added.
	 */
	public void parseNewsJSON(String url) throws IOException {
		String returnString = "";

		if (Tools.isNetworkAvailable(this)) {
			try {
				returnString = getStringFromUrl(url);
				Log.v(TAG, "执行到此A");
			} catch (IOException e) {
				Log.e("IOException is : ", e.toString());
				e.printStackTrace();
				return;
			}
		}

		JSONArray labelsJson = null;
		try {
			if (returnString != null && !"".equals(returnString)) {
				JSONObject labelInfosObject = new JSONObject(returnString);
				labelsJson = labelInfosObject.getJSONArray("items");
				for (int i = 0; i < labelsJson.length(); i++) {
					JSONObject newsInfoLeftObject = labelsJson.getJSONObject(i);
					SubscribedLabel labelInfo = new SubscribedLabel();
					labelInfo.setResourTypeId(newsInfoLeftObject
							.isNull("resourceTypeId") ? null : Integer
							.valueOf(newsInfoLeftObject
									.getInt("resourceTypeId")));
					Log.v(TAG,
							"资源ID:"
									+ String.valueOf(newsInfoLeftObject
											.getInt("resourceTypeId")));
					subLabelsInfos.add(labelInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 在新线程中获取用户已订阅的标签
	 */
	public void getJSONLabelByUid() {
		// Thread version of getJSONLabelByUidA; after loading it posts message 2 when no
		// subscription came back, then message 0, which the handler has no branch for.
		new Thread(new Runnable() {
			public void run() {
				try {
					int userid;
					if (FileCache.userid != -1) {
						userid = FileCache.userid;
					} else {
						userid = 1;
					}
					String path = "http://api.labels.example/service/api/getResourceTypesByUid.json?uid="
							+ userid + "&platformType=3";
					parseNewsJSON(path);
					if (subLabelsInfos.size() > 0) {
						for (int i = 0; i < subLabelsInfos.size(); i++) {
							subscribedIds
									.add(subLabelsInfos.get(i).getResourTypeId());
						}
					} else {
						msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}

					msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 
	 * 为ListView提供数据，获取用户已订阅的标签
	 */
	public void getJSONLabelByUidA() {
		// Synchronous version used by the loading thread; it runs before the lists are built so
		// subscribedIds is filled when getView decides add or delete handling. When
		// FileCache.userid is -1, user id 1 is sent instead.
		try {
			Log.v(TAG, "进入getJSONLabelByUidA");
			int userid;
			if (FileCache.userid != -1) {
				userid = FileCache.userid;
			} else {
				userid = 1;
			}
			String path = "http://api.labels.example/service/api/getResourceTypesByUid.json?uid="
					+ userid + "&platformType=3";
			parseNewsJSON(path);
			if (subLabelsInfos.size() > 0) {
				for (int i = 0; i < subLabelsInfos.size(); i++) {
					Log.v(TAG,
							String.valueOf(subLabelsInfos.get(i).getResourTypeId()));
					subscribedIds.add(subLabelsInfos.get(i).getResourTypeId());
				}
			} else {
				Log.v(TAG, "subLabelsInfos.size()==0");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 添加和删除订阅标签，在新线程中执行
	public void AddAndDeleteSubResourceid() {
		// Runs on a new thread and turns the selection arrays into at most two GET requests, one
		// adding ids and one removing them. Requires message 4 to have allocated the arrays. The
		// result is reported as message 2 on success or 3 on failure.
		new Thread(new Runnable() {
			public void run() {
				try {
					int userid;

					if (FileCache.userid != -1) {
						userid = FileCache.userid;
					} else {
						userid = 1;
					}
					String addpath = "http://api.labels.example/service/api/addSubscription.json?uid="
							+ userid + "&lids=";

					Set<Integer> labelIds = new HashSet<Integer>();

					// Only rows not yet subscribed can be added; the set drops ids that appear
					// more than once.
					for (int i = 0; i < itemStatus.length; i++) {
						if (itemStatus[i] && !subscribedIds.contains(resourceIdMXlist.get(i))) {
							labelIds.add(resourceIdMXlist.get(i));
						}
					}

					for (int i = 0; i < itemStatusRC.length; i++) {
						if (itemStatusRC[i] && !subscribedIds.contains(resourceIdRClist.get(i))) {
							labelIds.add(resourceIdRClist.get(i));
						}
					}

					// Joins the ids with commas, adding one after each id while more than one
					// remains, so the set {12, 7} gives lids=12,7 in the set's iteration order
					// with no trailing comma.
					int size = labelIds.size();
					for (Integer labelId : labelIds) {
						if (size > 1) {
							addpath += String.valueOf(labelId) + ",";
							size--;
						} else {
							addpath += String.valueOf(labelId);
						}
					}

					String deletepath = "http://api.labels.example/service/api/delSubscription.json?uid="
							+ userid + "&lids=";

					// Rows count for removal only when they are already subscribed and flagged in
					// the Del arrays.
					Set<Integer> labelIdsa = new HashSet<Integer>();

					for (int i = 0; i < itemStatusDel.length; i++) {
						if (itemStatusDel[i] && subscribedIds.contains(resourceIdMXlist.get(i))) {
							labelIdsa.add(resourceIdMXlist.get(i));
						}
					}

					for (int i = 0; i < itemStatusRCDel.length; i++) {
						if (itemStatusRCDel[i] && subscribedIds.contains(resourceIdRClist.get(i))) {
							labelIdsa.add(resourceIdRClist.get(i));
						}
					}

					int sizea = labelIdsa.size();
					for (Integer labelId : labelIdsa) {
						if (sizea > 1) {
							deletepath += String.valueOf(labelId) + ",";
							sizea--;
						} else {
							deletepath += String.valueOf(labelId);
						}
					}

					HttpURLConnection conn = null;
					HttpURLConnection conna = null;
					// Connections are opened only for non-empty sets; getResponseCode below is
					// what sends each request.
					if (labelIds.size() > 0) {

						URL url = new URL(addpath);
						conn = (HttpURLConnection) url.openConnection();
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");

					}

					if (labelIdsa.size() > 0) {
						URL urla = new URL(deletepath);
						conna = (HttpURLConnection) urla.openConnection();
						conna.setConnectTimeout(5000);
						conna.setRequestMethod("GET");
					}

					// Succeeds when each non-empty set got a 200 and treats two empty sets as
					// success; each branch checks the set size before its connection, so a null
					// connection is never dereferenced.
					if ((labelIds.size() > 0 && conn.getResponseCode() == 200
							&& labelIdsa.size() > 0 && conna.getResponseCode() == 200)
							|| (labelIds.size() == 0 && labelIdsa.size() > 0 && conna
									.getResponseCode() == 200)
							|| (labelIds.size() > 0 && conn.getResponseCode() == 200 && labelIdsa
									.size() == 0)
							|| (labelIds.size() == 0 && labelIdsa.size() == 0)) {
							
							//添加和删除完成
						   labelIds.clear();
						   labelIdsa.clear();
						msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						msg = handler.obtainMessage();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A network failure is reported as message 3 so the dialog closes and the
					// failure toast shows.
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Loads everything off the main thread in the order the lists need: subscriptions first, then
	 * the star list, then the plain list, then message 4 hands the results to the main thread.
	 */
	public void getDataofListView() {
		new Thread(new Runnable() {
			public void run() {
				try {
					getJSONLabelByUidA();
					getListViewData();
					getListViewDataRC();

					msg = handler.obtainMessage();
					msg.what = 4;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 1: 显示进度框 2: 完成并返回 3: 添加失败 4: 数据加载完成
	private Handler handler = new Handler() {
		// Runs on the main thread, since the Handler was created there with that thread's Looper.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				pd.show();
			}
			if (msg.what == 2) {
				pd.hide();
				pd.dismiss();
				setResult(RESULT_OK);
				finish();
			}
			if (msg.what == 3) {
				pd.hide();
				pd.dismiss();
				Toast.makeText(SubscribeWordA.this, "添加失败",
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 4) {
				pd.hide();
				// The arrays are created here, on the main thread, sized to the finished row
				// lists; toggle, getView and AddAndDeleteSubResourceid all index them by row
				// position.
				itemStatus = new boolean[wordlist.size()];
				itemStatusRC = new boolean[wordlistRC.size()];

				itemStatusDel = new boolean[wordlist.size()];
				itemStatusRCDel = new boolean[wordlistRC.size()];
				// 列表数据在主线程中交给适配器
				listviewData.addAll(wordlist);
				listviewDataRC.addAll(wordlistRC);

				mAdRC.notifyDataSetChanged();
				index.setAdapter(new ArrayAdapter<String>(SubscribeWordA.this,
						R.layout.my_simple_expandable_list_item, indexListRC));
				// One empty slot per star row, so getView and GetItemImageTask can look up and
				// store a row's task and bitmap by position.
				mData = new ArrayList<HashMap<String, Object>>(wordlist.size());

				for (int i = 0; i < wordlist.size(); i++) {
					HashMap<String, Object> dataa = new HashMap<String, Object>();
					dataa.put("task", null);
					dataa.put("pic", null);
					mData.add(dataa);
				}
			}
		}

	};

	/**
	 * Downloads the image for one star row in the background and stores the Bitmap in that row's
	 * mData slot, skipping the download when a bitmap is already there; afterwards the star
	 * adapter redraws so getView picks it up.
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
			Bitmap bm = (Bitmap) mData.get(i).get("pic");
			if (bm == null) {
				try {
					URL uriRef = new URL(url);
					URLConnection connection = uriRef.openConnection();
					Bitmap bitmap = BitmapFactory.decodeStream(connection
							.getInputStream());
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
			mAd.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter for the star list: rows found in listTag are drawn as group headers and disabled,
	 * other rows get an image, name and checkbox.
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

		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked, so row clicks only toggle label rows.
			return !listTag.contains(getItem(position));
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call; convertView is not reused.
			View view = null;
			if (listTag.contains(getItem(position))) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.group_list_item_tag, null);
				TextView textView = (TextView) view
						.findViewById(R.id.group_list_item_text);
				textView.setText(getItem(position));
			} else {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.group_list_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.artistImage);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				String imageUrl = imageUrllist.get(position);
				// Until the download finishes the row shows a white background instead of an
				// image.
				Bitmap bitmap = (Bitmap) mData.get(position).get("pic");
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setBackgroundColor(Color.WHITE);
				}

				AsyncTask task = (AsyncTask) mData.get(position).get("task");
				// Starts a download only when the row has no task yet, or its task was cancelled
				// and the URL is non-empty, so each row normally downloads once.
				if (task == null
						|| (task != null && task.isCancelled()
								&& imageUrl != "" && !imageUrl.equals(""))) {

					mData.get(position).put(
							"task",
							new GetItemImageTask(imageUrl, position)
									.execute((Void[]) null));

				}
				TextView textView = (TextView) view
						.findViewById(R.id.group_list_item_text);

				textView.setText(getItem(position));

				CheckBox chbx = (CheckBox) view.findViewById(R.id.checkBoxAdd);

				// 如果已经订阅了，就不给添加了
				if (subscribedIds.contains(resourceIdMXlist.get(position))) {
					// The listener is attached before setChecked, so the callback it triggers
					// writes back the value just read and the flags stay unchanged.
					chbx.setOnCheckedChangeListener(new MyCheckBoxChangedListenerDel(
							position));
					// Subscribed rows show as checked while they are not flagged for removal.
					if (!itemStatusDel[position]) {
						chbx.setChecked(true);
					} else {
						chbx.setChecked(false);
					}

				} else {
					chbx.setOnCheckedChangeListener(new MyCheckBoxChangedListener(
							position));
					// Set the state of checkboxes.
					if (itemStatus[position]) {
						chbx.setChecked(true);
					} else {
						chbx.setChecked(false);
					}
				}

			}

			return (view);
		}

		/**
		 * Flips both flags for the row; getView then reads only the flag that matches the row's
		 * subscribed state.
		 */
		public void toggle(int position) {

			if (itemStatus[position]) {
				itemStatus[position] = false;
			} else {
				itemStatus[position] = true;
			}

			if (itemStatusDel[position]) {
				itemStatusDel[position] = false;
			} else {
				itemStatusDel[position] = true;
			}
			notifyDataSetChanged();
		}

		/**
		 * Returns, in ascending order, the rows whose add flag is set: one pass counts them to
		 * size the array, a second fills it; null or empty flags give an empty array.
		 */
		public int[] getSelectedItemIndexes() {
			int[] selectedIndexes;
			if (itemStatus == null || itemStatus.length == 0) {
				return new int[0];
			} else {
				int size = itemStatus.length;
				int counter = 0;
				for (int i = 0; i < size; i++) {
					if (itemStatus[i]) {
						counter++;
					}
				}
				selectedIndexes = new int[counter];
				int index = 0;
				for (int i = 0; i < size; i++) {
					if (itemStatus[i]) {
						selectedIndexes[index] = i;
						index++;
					}
				}
				return selectedIndexes;
			}

		}

	}

	/**
	 * Keeps itemStatus for a row in step with its checkbox when the row is not yet subscribed.
	 */
	class MyCheckBoxChangedListener implements OnCheckedChangeListener {

		int position;

		MyCheckBoxChangedListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			System.out.println(position + "Checked?:" + isChecked);

			if (isChecked) {
				itemStatus[position] = true;

			} else {
				itemStatus[position] = false;
			}

		}
	}

	/**
	 * For subscribed rows the flag is inverted: unchecking marks the row for removal and checking
	 * it again clears the mark.
	 */
	class MyCheckBoxChangedListenerDel implements OnCheckedChangeListener {

		int position;

		MyCheckBoxChangedListenerDel(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			System.out.println(position + "Checked?:" + isChecked);

			if (isChecked) {
				itemStatusDel[position] = false;

			} else {
				itemStatusDel[position] = true;
			}

		}
	}

	/**
	 * 
	 * 热词列表
	 */

	class MyAdapterRC extends ArrayAdapter<String> {

		/**
		 * Backs the plain list with listviewDataRC, which stays empty until message 4.
		 */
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
			return !listTagRC.contains(getItem(position));
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same row rules as MyAdapter.getView, using listTagRC, resourceIdRClist and the RC
			// flag arrays, with a text-only row layout and no image.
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

				CheckBox chbx = (CheckBox) view.findViewById(R.id.checkBoxAdd);

				// 如果已经订阅了，就不给添加了
				if (subscribedIds.contains(resourceIdRClist.get(position))) {
					chbx.setOnCheckedChangeListener(new MyCheckBoxChangedListenerRCDel(
							position));
					if (!itemStatusRCDel[position]) {
						chbx.setChecked(true);
					} else {
						chbx.setChecked(false);
					}
				} else {

					chbx.setOnCheckedChangeListener(new MyCheckBoxChangedListenerRC(
							position));
					// Set the state of checkboxes.
					if (itemStatusRC[position]) {
						chbx.setChecked(true);
					} else {
						chbx.setChecked(false);
					}
				}
			}

			return (view);
		}

		/**
		 * Flips both RC flags, as MyAdapter.toggle does for the star list.
		 */
		public void toggle(int position) {
			if (itemStatusRC[position]) {
				itemStatusRC[position] = false;
			} else {
				itemStatusRC[position] = true;
			}

			if (itemStatusRCDel[position]) {
				itemStatusRCDel[position] = false;
			} else {
				itemStatusRCDel[position] = true;
			}
			notifyDataSetChanged();
		}

		/**
		 * Same counting as MyAdapter.getSelectedItemIndexes, over itemStatusRC.
		 */
		public int[] getSelectedItemIndexes() {
			int[] selectedIndexes;
			if (itemStatusRC == null || itemStatusRC.length == 0) {
				return new int[0];
			} else {
				int size = itemStatusRC.length;
				int counter = 0;
				for (int i = 0; i < size; i++) {
					if (itemStatusRC[i]) {
						counter++;
					}
				}
				selectedIndexes = new int[counter];
				int index = 0;
				for (int i = 0; i < size; i++) {
					if (itemStatusRC[i]) {
						selectedIndexes[index] = i;
						index++;
					}
				}
				return selectedIndexes;
			}

		}
	}

	/**
	 * RC counterpart of MyCheckBoxChangedListener, writing itemStatusRC.
	 */
	class MyCheckBoxChangedListenerRC implements OnCheckedChangeListener {

		int position;

		MyCheckBoxChangedListenerRC(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			System.out.println(position + "Checked?:" + isChecked);

			if (isChecked) {
				itemStatusRC[position] = true;

			} else {
				itemStatusRC[position] = false;
			}
		}
	}

	/**
	 * RC counterpart of MyCheckBoxChangedListenerDel: unchecking a subscribed plain row sets
	 * itemStatusRCDel.
	 */
	class MyCheckBoxChangedListenerRCDel implements OnCheckedChangeListener {

		int position;

		MyCheckBoxChangedListenerRCDel(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			System.out.println(position + "Checked?:" + isChecked);

			if (isChecked) {
				itemStatusRCDel[position] = false;

			} else {
				itemStatusRCDel[position] = true;
			}
		}
	}

	/**
	 * Leaves without sending the pending changes, so selections are dropped; the dialog is
	 * dismissed first if it is showing.
	 */
	@Override
	public void onBackPressed() {
		if (pd.isShowing()) {
			pd.dismiss();
		}
		this.finish();
	}
}
