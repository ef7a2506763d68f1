/*
 * Shows the app's lessons as an expandable list of groups and lets the user add podcast groups
 * read from RSS feeds. onCreate takes one connectivity snapshot, builds the DataContainer and
 * installs an empty adapter; LoadLessonGroupsTask then builds the Parent list off the UI thread
 * and swaps it in. A tapped child either opens ListenLessonActivity through its static lesson
 * field or, when the lesson's first speak element is an http(s) URL, plays the mp3 already in the
 * Podcasts folder or queues a DownloadManager request for it. RetrieveRSSFeeds parses the chosen
 * feed and inserts the new group at index 0 of both arrayParents and listLessonGroup, so one
 * groupPosition indexes both lists. The top images open a random-words lesson, a web view, the
 * music app and the store page.
 */
package pn.EnglishEasy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.banner.Banner;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EasyEnglishLessonList extends Activity {

	ExpandableListAdapter mAdapter;
	ExpandableListAdapter  mAdapterRSS;
	static ListView myListView;
	static Context context;
	AlertDialog.Builder alert;
	AlertDialog.Builder alertPlay;
	Toast toast;
	/**
	 * After loading, this is the same list object as localArrayListParent, so a group that
	 * retrieveRSSFeed prepends to that list shows through the adapter without a rebuild.
	 */
	ArrayList<Parent> arrayParents;
	ArrayList<Parent> arrayParentsRSS;
	ExpandableListView mExpandableList;
	ExpandableListView mExpandableListRSS;
	DataContainer dataContainer;
	MyCustomAdapter myCustomAdapter;
	MyCustomAdapter myCustomAdapterRSS;
	/**
	 * Filled in a background thread by LoadLessonGroupsTask; its onPostExecute then makes it the
	 * adapter's list.
	 */
	ArrayList<Parent> localArrayListParent;
	/**
	 * Must stay index-aligned with arrayParents: onChildClick and getChildView look up the same
	 * groupPosition in both lists.
	 */
	static List<LessonGroup> listLessonGroup = new ArrayList<LessonGroup>();
	static String HTML_CODE_WEB_ENGLISH = "";
	String HTML;

	/**
	 * Read once in onCreate; the click listeners test this snapshot, not the live network state.
	 */
	boolean connectivity;

	// define the View 

	ImageView webEnglishImage;
	ImageView musicImage;
	ImageView rssImage;
	ImageView easyEnglishImage;
	ImageView playImage;
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
		View title = getWindow().findViewById(android.R.id.title);
		if (title != null) {
		  ViewParent parent = title.getParent();
		  if (parent != null && parent instanceof View) {
		    ((View) parent).setBackgroundColor(Main.colorRed);
		  }
		} 
		setContentView(R.layout.layout_list);

		//Italian locale settings
		if (Locale.getDefault().equals(Locale.ITALIAN) || Locale.getDefault().equals(Locale.ITALY)  ) {
			Main.MODE_TRANSLATION = Main.MODE_VOCABULARY_TRANSLATION_ITA;
			Main.loadLessonsOnlyForItalian = true;
		}

		// The application, so the static field keeps no closed screen alive
		context = getApplicationContext();


		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isConnected.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			connectivity = true;
		} else {
			connectivity = false;
		}

		//Create Lessons List
		dataContainer = new DataContainer(connectivity, this);
		// Loaded here as well so the static list is set before the background task reloads it.
		listLessonGroup = dataContainer.getListLessonGroup();
		
		LinearLayout linearLayout = findViewById(R.id.homeLayout);
		Banner banner = new Banner(this);
		linearLayout.addView(banner);	

		//Show Slider Ad
		StartAppAd.showSlider(this);

		// get the listview
		mExpandableList = findViewById(R.id.expandableListView1);

		// preparing list data
		arrayParents = new ArrayList<Parent>();		

		//Load Empty Adapter Local data
		myCustomAdapter = new MyCustomAdapter(this,arrayParents);
		// An empty adapter keeps the list valid until LoadLessonGroupsTask supplies the real
		// groups.
		mExpandableList.setAdapter(myCustomAdapter);
		//On child Click

		mExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {	

				String groupName = arrayParents.get(groupPosition).getTitle();
				LessonGroup lessonGroup = listLessonGroup.get(groupPosition);
				String name = lessonGroup.getListLesson().get(childPosition).getName();
				// The chosen lesson is stored in the static ListenLessonActivity.lesson; no Intent
				// extra carries it to the next screen.
				ListenLessonActivity.lesson = dataContainer.getLessonByName(name,1);

				//Audio Podcast: play if already downloaded, otherwise download
				if(ListenLessonActivity.lesson.speakList.get(0).getElement().startsWith("http://") ||
						ListenLessonActivity.lesson.speakList.get(0).getElement().startsWith("https://")){


					// The file name is the shown group title, "_", the lesson name and ".mp3". For
					// feed "News" and lesson "Ep 1" this gives Podcasts/News_Ep 1.mp3, the same
					// name the download at the end of this branch writes.
					File podcastsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
					String extStore = podcastsDir.toString();

					String PATH = extStore+"/"+groupName+"_"+ListenLessonActivity.lesson.name+".mp3";
					Log.d("easy",PATH);
					File file = new File(PATH);		

					// Feed titles become part of the path, so a title holding "../" can resolve
					// outside the Podcasts folder; such a click is consumed with only a log line.
					if(!isInsideFolder(podcastsDir, file)){
						Log.d("easy", "Invalid podcast file name: "+PATH);
						return true;
					}


					if(file.exists()){

						Toast.makeText(EasyEnglishLessonList.this, ""+ListenLessonActivity.lesson.name+" Already Downloaded ", 1000).show();
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);

						intent.setDataAndType(Uri.fromFile(file), "audio/*");
						startActivity(intent);

						// Returns false on this path, where the other paths return true after
						// handling the click.
						return false;
					}else{

						Toast.makeText(EasyEnglishLessonList.this, "Downloading "+ListenLessonActivity.lesson.name, 1000).show();
					}

					//Download File
					String url = ""+ListenLessonActivity.lesson.speakList.get(0).getElement();
					// The download runs in the system DownloadManager, so nothing in this activity
					// waits for it or learns when it ends.
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setDescription("" + url);
					request.setTitle("" + ListenLessonActivity.lesson.name);
					// allowScanningByMediaScanner and the completion notification need API 11, so
					// older devices get neither.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);		  						
					}
					// Same relative name as PATH, so the next click on this lesson finds the file
					// and plays it instead of downloading it again.
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PODCASTS, groupName+"_"+ListenLessonActivity.lesson.name+".mp3");
					DownloadManager manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
					manager.enqueue(request);

				}else{
					//Start Listen Lesson Activity
					Intent intent = new Intent(EasyEnglishLessonList.this,ListenLessonActivity.class);
					// Lessons whose first element is not a URL open in the lesson player.
					startActivity(intent);
				}

				return true;

			}
		});	

		// Started only after the adapter and click listener exist, so its onPostExecute can
		// replace the adapter.
		new LoadLessonGroupsTask().execute();




		itemList = new ArrayList<RSSItem>();

		//Define Images ON Click RSS List
		rssImage = findViewById(R.id.ImageRSS);
		rssImage.setOnClickListener(rssListClickListener);

		//On Click Listener Easy English Image
		easyEnglishImage = findViewById(R.id.ImageEasyEnglish);
		easyEnglishImage.setOnClickListener(easyEnglishClickListener);

		//On Click Listener Web English
		webEnglishImage = findViewById(R.id.ImageWebEnglish);
		webEnglishImage.setOnClickListener(webEnglishClickListener);

		//Music 
		musicImage = findViewById(R.id.ImageMusic);
		musicImage.setOnClickListener(musicClickListener);

		//Rate
		playImage = findViewById(R.id.ImagePlay);
		playImage.setOnClickListener(playClickListener);

		//Top Row Background

		TableRow tableRowTop2 = findViewById(R.id.tableRowTop2);
		tableRowTop2.setBackgroundColor(Main.colorGreyLightGoogle);


		// Stays -1 until the RSS dialog sets an index; RetrieveRSSFeeds reads it as a list index,
		// so the dialog must set it before the task starts.
		rssToLoad = -1;
		// With no feed sources left, the RSS image is hidden from the start.
		if(dataContainer.getListRSSSource().size() == 0){
			rssImage.setVisibility(View.INVISIBLE);
		}

		easyEnglishImage = findViewById(R.id.ImageEasyEnglish);
		easyEnglishImage.setOnClickListener(easyEnglishClickListener);


	}

	@Override
	public void onDestroy() {

		super.onDestroy();    	
	}


	private View.OnClickListener webEnglishClickListener = new View.OnClickListener() {
		public void onClick(View v) {


			if(connectivity){
				Toast.makeText(EasyEnglishLessonList.this, "Opening English Online Web Page...Reading & Listening Web Resources!", Toast.LENGTH_LONG).show();

				// The random-words lesson goes into ListenLessonActivity.lesson before
				// WebViewActivity is opened.
				ListenLessonActivity.lesson = dataContainer.generateRandomWordsLesson();

				Intent intent = new Intent(EasyEnglishLessonList.this,WebViewActivity.class);
				startActivity(intent);


			}else{

				Toast.makeText(EasyEnglishLessonList.this, R.string.connection_not_found, Toast.LENGTH_SHORT).show();
			}

		}
	};




	private View.OnClickListener musicClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// The catch covers devices where no activity handles the music category, which makes
			// startActivity throw.
			try{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_APP_MUSIC);
				startActivity(intent);
			}catch (Exception e) {
				Toast.makeText(EasyEnglishLessonList.this, "Sorry I can't work on this device...", Toast.LENGTH_SHORT).show();
			}

		}
	};


	private View.OnClickListener playClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if(connectivity){
				Toast.makeText(EasyEnglishLessonList.this,R.string.rate, Toast.LENGTH_LONG).show();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=pn.EnglishEasy"));
				startActivity(intent);  

			}else{

				Toast.makeText(EasyEnglishLessonList.this, R.string.connection_not_found, Toast.LENGTH_SHORT).show();

			}

		}

	};  

	private View.OnClickListener easyEnglishClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Being offline only adds a warning; the random-words lesson still opens.
			if(connectivity == false){
				Toast.makeText(EasyEnglishLessonList.this, "Look! Google Translate Not Aviable Offline!", Toast.LENGTH_LONG).show();
			}

			Toast.makeText(EasyEnglishLessonList.this, "Twenty Random Words", Toast.LENGTH_SHORT).show();
			// This screen uses its own static field, ListenLessonActivityWords.lesson, not the one
			// the lesson list sets.
			ListenLessonActivityWords.lesson = dataContainer.generateRandomWordsLesson();
			Intent intent = new Intent(EasyEnglishLessonList.this,ListenLessonActivityWords.class);
			startActivity(intent);

		}
	};



	private View.OnClickListener rssListClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if(connectivity){
				//Build List of Alternatives

				if(dataContainer.getListRSSSource().size() == 0){
					rssImage.setVisibility(View.INVISIBLE);
					Toast.makeText(EasyEnglishLessonList.this, "No More RSS to Load", Toast.LENGTH_LONG).show();
				}else{


					alert = new AlertDialog.Builder(EasyEnglishLessonList.this);
					alert.setTitle("Podcast: Search, Click and Download");
					// The item order matches listRSSSource, so the dialog's which index points
					// straight into that list.
					CharSequence items[] = new CharSequence[dataContainer.getListRSSSource().size()];
					for(int i = 0;i < items.length;i++){
						items[i] = dataContainer.getListRSSSource().get(i).getTitle();
					}


					alert.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {


							// A fresh itemList for each feed, so the parser collects only this
							// feed's items.
							itemList = new ArrayList<RSSItem>();
							if(dataContainer.listRSSSource.size() == 0){
								rssImage.setVisibility(View.INVISIBLE);
							}

							// Set before execute because onPreExecute, which runs on the UI thread
							// inside execute, reads it at once.
							rssToLoad = which;
							new  RetrieveRSSFeeds().execute();

						}
					});

					alert.create();
					alert.show();

				}

			}else{
				Toast.makeText(EasyEnglishLessonList.this, R.string.connection_not_found, 3000).show();

			}

		}
	};


	/**
	 * Turns the container's lesson groups into Parent rows (group title plus lesson names) in the
	 * background, then installs them in a new adapter with every group expanded.
	 */
	private class LoadLessonGroupsTask extends AsyncTask<Void,Void,Void>	{

		protected void onCancelled() 	{
			super.onCancelled();
		}

		protected void onPreExecute() 	{
			super.onPreExecute();
		}

		protected void onPostExecute(Void result) {
			// From here arrayParents and localArrayListParent are one shared list.
			arrayParents = localArrayListParent;
			Log.d("Loaded Total Lessons", ""+listLessonGroup.size());

			myCustomAdapter = new MyCustomAdapter(EasyEnglishLessonList.this,arrayParents);
			mExpandableList.setAdapter(myCustomAdapter);

			int count = myCustomAdapter.getGroupCount();
			// Expands indices 0 to count-1; with three groups, positions 1, 2 and 3 expand groups
			// 0, 1 and 2.
			for (int position = 1; position <= count; position++)
			{mExpandableList.expandGroup(position - 1);
			}

			super.onPostExecute(result);
		}

		protected Void doInBackground(Void... params)	{  

			//Build the group list from the lesson groups
			listLessonGroup = dataContainer.getListLessonGroup();

			localArrayListParent = new ArrayList<Parent>();
			int sizeListLessonGroup = listLessonGroup.size();
			for(int i=0;i < sizeListLessonGroup;i++){

				Log.d("Loading", ""+listLessonGroup.get(i).getLessonGroupName());

				Parent parent = new Parent();
				parent.setTitle(""+listLessonGroup.get(i).getLessonGroupName());

				ArrayList<String> arrayChildren = new ArrayList<String>();
				LessonGroup lessonGroup = listLessonGroup.get(i);
				List<Lesson> listLesson = lessonGroup.getListLesson();

				int sizeChildren = listLesson.size();


				for(int j=0;j < sizeChildren;j++){

					// The "" prefix turns a null lesson name into the text "null" instead of
					// throwing.
					arrayChildren.add(""+listLesson.get(j).getName());					

				}

				parent.setArrayChildren(arrayChildren);
				localArrayListParent.add(parent);
			}


			return null;
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
	 * keeps a sibling such as /x/PodcastsOld/a.mp3 from matching base /x/Podcasts. Any IOException
	 * gives false.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns false below API 9, otherwise true only if the system downloads list activity
	 * resolves; any exception also gives false.
	 */
	public static boolean isDownloadManagerAvailable(Context context) {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
			List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 
					PackageManager.MATCH_DEFAULT_ONLY);
			return list.size() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	private String urlToLoad;
	int rssToLoad = -1;
	/**
	 * Shows a progress dialog on the UI thread, parses the feed chosen by rssToLoad in the
	 * background, then dismisses the dialog and rebuilds the adapter with every group expanded.
	 */
	private class RetrieveRSSFeeds extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress = null;

		@Override
		protected Void doInBackground(Void... params) {

			// Guards the get(rssToLoad) below against an empty source list.
			if(	dataContainer.listRSSSource.size() > 0){
				String title = dataContainer.listRSSSource.get(rssToLoad).getTitle();
				String url = dataContainer.listRSSSource.get(rssToLoad).getUrl();
				retrieveRSSFeed(url, itemList,title);	
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// progress is set in onPreExecute, which runs before any cancellation can reach this
			// method.
			progress.dismiss();
			super.onCancelled();
		}


		@Override
		protected void onPreExecute() {

			// Read on the UI thread before doInBackground starts, so the dialog text names the
			// feed being loaded.
			urlToLoad = dataContainer.listRSSSource.get(rssToLoad).getUrl();
			progress =ProgressDialog.show(EasyEnglishLessonList.this, "Wait Please", "Reading RSS "+urlToLoad+" ");
			super.onPreExecute();
		}

		protected void onPostExecute(Void result) {


			progress.dismiss();
			// A new adapter over the shared list picks up the group that retrieveRSSFeed posted at
			// index 0.
			arrayParents = localArrayListParent;
			myCustomAdapter = new MyCustomAdapter(EasyEnglishLessonList.this,arrayParents);
			mExpandableList.setAdapter(myCustomAdapter);

			int count = myCustomAdapter.getGroupCount();
			for (int position = 1; position <= count; position++)
			{mExpandableList.expandGroup(position - 1);
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

			super.onProgressUpdate(values);
		}

	}


	private ArrayList<RSSItem> itemList = null;
	/**
	 * Counts feeds whose parse finished; it grows by one per loaded feed.
	 */
	int numberRSSSections = 0;
	private void retrieveRSSFeed(String urlToRssFeed, ArrayList<RSSItem> list,String title)
	{

		try
		{
			// setup the url
			URL url = new URL(urlToRssFeed);

			// create the factory
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// create a parser
			SAXParser parser = factory.newSAXParser();

			// create the reader (scanner)
			XMLReader xmlreader = parser.getXMLReader();
			// instantiate our handler
			RSSParser theRssHandler = new RSSParser(list);
			// assign our handler
			xmlreader.setContentHandler(theRssHandler);
			// get our data via the url class
			Log.d("Loading", ""+urlToRssFeed);
			InputSource is = new InputSource(url.openStream());
			// perform the synchronous parse, then close the stream
			try { xmlreader.parse(is); } finally { is.getByteStream().close(); }
			int size = list.size();
			// Numbers only the mp3 items: for feed items [mp3, web page, mp3] the labels are "N.1
			// …" and "N.2 …", and the web page is dropped.
			int counter = 0;

			Parent p = new Parent();
			numberRSSSections++;
			p.setTitle(title);
			ArrayList<String> arrayChildren = new ArrayList<String>();

			//Create Group Name
			LessonGroup lessonGroup = new LessonGroup();
			// The "Pod: " prefix is five characters; getChildView strips exactly those five to
			// rebuild the file name.
			lessonGroup.setLessonGroupName("Pod: "+title);

			for(int i = 0;  i < size ; i++){
				Log.d("Adding", list.get(i).getTitle()+"");


				Lesson lesson = new Lesson();
				lesson.setName(""+ list.get(i).getTitle());


				// A link ending in ".mp3" is used first, then an enclosure ending in ".mp3"; an
				// item with neither adds no lesson or label, so labels and lessons stay paired one
				// to one.
				SpeakElement speakElement = new SpeakElement();
				speakElement.setLen(SpeakElement.LEN_EN);
				//Podcasts
				if(list.get(i).getLink() != null && list.get(i).getLink().endsWith(".mp3")){
					speakElement.setElement(list.get(i).getLink());
					counter++;
					arrayChildren.add("N."+counter+" "+list.get(i).getTitle());

					//Podcast Audio Event
					lesson.setDownloadMP3(true);
					lesson.speakList.add(speakElement);
					//Add to the Lesson Group
					lessonGroup.getListLesson().add(lesson);

				}else if(list.get(i).getEnclosure() != null && list.get(i).getEnclosure().endsWith(".mp3")){ 

					speakElement.setElement( list.get(i).getEnclosure() ); 
					counter++;
					arrayChildren.add("N."+counter+"  "+list.get(i).getTitle());

					//Podcast Audio Event
					lesson.setDownloadMP3(true);
					lesson.speakList.add(speakElement);
					//Add to the Lesson Group
					lessonGroup.getListLesson().add(lesson);

				}

			}

			p.setArrayChildren(arrayChildren);
			// Makes getGroupView show the music-folder icon for this group.
			p.setFlagMusicFolder(true);
			// The lists back the shown adapter, so they change on the UI thread; the feed
			// leaves the podcast choice only once it has loaded
			runOnUiThread(new Runnable() {
				public void run() {
					// Both inserts go to index 0, keeping group positions aligned: the group that
					// was 0 in each list becomes 1 in both.
					localArrayListParent.add(0,p);

					//Podcast Group
					listLessonGroup.add(0,lessonGroup);
					dataContainer.addLessonGroup(lessonGroup);
					dataContainer.listRSSSource.remove(rssToLoad);
					myCustomAdapter.notifyDataSetChanged();
				}
			});

		}
		catch (Exception e){
			// On any failure nothing is added to the lists and the source stays, so the user can
			// pick the same feed again.
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(EasyEnglishLessonList.this, "Podcast not loaded: "+title, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Keeps the caller's list itself, not a copy, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	public class MyCustomAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private ArrayList<Parent> mParent;

		public MyCustomAdapter(Context context, ArrayList<Parent> parent ){
			mParent = parent;
			inflater = LayoutInflater.from(context);            
		}

		@Override
		public int getGroupCount() {

			return mParent.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			return mParent.get(groupPosition).getArrayChildren().size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return mParent.get(groupPosition).getTitle();
		}

		public boolean checkIsDownloadGroup(int groupPosition){

			return mParent.get(groupPosition).getFlagMusicFolder();

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return mParent.get(groupPosition).getArrayChildren().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {

			// Ids are plain positions, so a group's id changes when a feed group is inserted above
			// it.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			View view = convertView;

			// A recycled view is reused; only its icon and text are set again below.
			if (view == null)
				view = inflater.inflate(R.layout.list_item_parent, parent, false);

			ImageView imageView = view.findViewById(R.id.imageViewDownloadFolder);


			//Check is Download Position

			if(checkIsDownloadGroup(groupPosition)){

				// Groups built from RSS feeds carry the flag; lesson groups keep the default false
				// and get the plain folder icon.
				imageView.setImageResource(R.drawable.music_folder);

			}else{

				imageView.setImageResource(R.drawable.folder);
			}


			TextView textView = view.findViewById(R.id.list_item_text_view);

			textView.setText(getGroup(groupPosition).toString());

			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null)
				view = inflater.inflate(R.layout.list_item_child, parent, false);

			TextView textView = view.findViewById(R.id.list_item_text_child);

			textView.setText(mParent.get(groupPosition).getArrayChildren().get(childPosition));

			//Podcasts not yet downloaded are marked as New
			LessonGroup lessonGroup =listLessonGroup.get(groupPosition);

			// Reads the lesson from listLessonGroup at the same groupPosition as mParent, so the
			// two lists must stay aligned.
			boolean isPodcastMP3 = lessonGroup.getListLesson().get(childPosition).isDownloadMP3();
			if(isPodcastMP3 == true){
				//Check is Exist MP3 File...

				String name = lessonGroup.getListLesson().get(childPosition).getName();
				String extStore = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).toString();

				//Group name without the "Pod: " prefix
				String PATH = extStore+"/"+lessonGroup.getLessonGroupName().subSequence(5, lessonGroup.getLessonGroupName().length())+"_"+name+".mp3";
				// Drops the "Pod: " prefix to rebuild the download name: group "Pod: News" and
				// lesson "Ep 1" give Podcasts/News_Ep 1.mp3; when that file is missing the label
				// gets a "New - " prefix.
				File file = new File(PATH);
				Log.d("easy", ""+PATH);
				if(file.exists()){
					textView.setText(""+mParent.get(groupPosition).getArrayChildren().get(childPosition));
				}else{
					textView.setText("New - "+mParent.get(groupPosition).getArrayChildren().get(childPosition));
				}

			}


			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Children must be selectable for the OnChildClickListener set in onCreate to be
			// called.
			return true;
		}
	}

	/**
	 * One list group: its title, the labels of its children and whether it shows the music-folder
	 * icon.
	 */
	public class Parent
	{
		private String mTitle;
		private boolean flagMusicFolder = false;


		public String getTitle() {
			return mTitle;
		}

		public void setFlagMusicFolder(boolean flag) {
			this.flagMusicFolder = flag;
		}

		public boolean getFlagMusicFolder(){
			return flagMusicFolder;
		}

		public void setTitle(String title) {
			mTitle = title;
		}

		public ArrayList<String> getArrayChildren() {
			return mArrayChildren;
		}

		public void setArrayChildren(ArrayList<String> arrayChildren) {
			mArrayChildren = arrayChildren;
		}

		private ArrayList<String> mArrayChildren;

	}
	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}
}
