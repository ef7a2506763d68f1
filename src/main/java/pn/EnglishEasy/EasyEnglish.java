/*
 * Shows five tabs of lesson names and opens the lesson the user taps. onCreate first checks the
 * locale, then reads the network state and builds a DataContainer from it. It fills the five lists
 * from that container and binds each list to its own view and click listener. A tap stores the
 * chosen lesson in the static ListenLessonActivity.lesson, then opens either a web address or the
 * lesson player. The options menu sets static fields on Main, and MyAdapter can split an entry
 * into two lines.
 */
package pn.EnglishEasy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EasyEnglish extends Activity {
	
	/**
	 * One list view per tab; the digit in each name matches the tab, the lessonItems list and the
	 * adapter with the same digit.
	 */
	ListView myListView1;
	ListView myListView2;
	ListView myListView3;
	ListView myListView4;
	ListView myListView5;
		
	static Context context;
	
	/**
	 * True only when an active network exists and reports itself connected; it is handed to the
	 * DataContainer constructor.
	 */
	boolean connectivity;
	
	DataContainer dataContainer;
	
	/**
	 * Replaced in onCreate by the container's lists; executeClickListener reads them by row
	 * position, so they must stay the lists the adapters show.
	 */
	static ArrayList<String> lessonItems1 = new ArrayList<String>();
	static ArrayList<String> lessonItems2 = new ArrayList<String>();
	static ArrayList<String> lessonItems3 = new ArrayList<String>();
	static ArrayList<String> lessonItems4 = new ArrayList<String>();
	static ArrayList<String> lessonItems5 = new ArrayList<String>();
	
	ArrayAdapter<String> aa1;
	ArrayAdapter<String> aa2;
	ArrayAdapter<String> aa3;
	ArrayAdapter<String> aa4;
	ArrayAdapter<String> aa5;
    	
	Toast toast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
				
		// equals compares language and country, so "it" and "it_IT" match but "it_CH" matches
		// neither; the flags are set before the DataContainer is built.
		if(Locale.getDefault().equals(Locale.ITALIAN) || Locale.getDefault().equals(Locale.ITALY)) {
		    Main.MODE_TRANSLATION = Main.MODE_VOCABULARY_TRANSLATION_ITA;
		    Main.loadLessonsOnlyForItalian = true;
		}
				
		Resources res = getResources(); // Resource object to get Drawables
		
		setContentView(R.layout.easy_english);		
				
		// A TabHost found by id needs setup() before any tab is added.
		TabHost tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Tab 1
        TabHost.TabSpec spec1 = tabHost.newTabSpec(" S 1 ");
        spec1.setContent(R.id.tab1);
        spec1.setIndicator("  ", res.getDrawable(R.drawable.folder_icon));
        // Tab 2
        TabHost.TabSpec spec2 = tabHost.newTabSpec(" S  2 ");
        spec2.setIndicator("  ", res.getDrawable(R.drawable.folder_icon));
        spec2.setContent(R.id.tab2);
        // Tab 3
        TabHost.TabSpec spec3 = tabHost.newTabSpec(" S  3 ");
        spec3.setIndicator("  ", res.getDrawable(R.drawable.folder_icon));
        spec3.setContent(R.id.tab3);
        // Tab 4
        TabHost.TabSpec spec4 = tabHost.newTabSpec(" S  4 ");
        spec4.setIndicator("  ", res.getDrawable(R.drawable.folder_icon));
        spec4.setContent(R.id.tab4);
        // Tab 5
        TabHost.TabSpec spec5 = tabHost.newTabSpec("S  5 ");
		spec5.setIndicator("  ", res.getDrawable(R.drawable.folder_icon));
        spec5.setContent(R.id.tab5);
        
        // Tabs are added in order 1 to 5, so the fifth tab shows ListViewLevel5 and the tab
        // numbers match the list numbers.
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        tabHost.addTab(spec4);
        tabHost.addTab(spec5);
    			
		myListView1 = findViewById(R.id.ListViewLevel1);
		myListView2 = findViewById(R.id.ListViewLevel2);
		myListView3 = findViewById(R.id.ListViewLevel3);
		myListView4 = findViewById(R.id.ListViewLevel4);
		myListView5 = findViewById(R.id.ListViewLevel5);
		
		// Kept in a static field, so it is the application and keeps no closed screen alive.
		context = getApplicationContext();
		    	
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		// check whether a network connection is available
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			connectivity = true;
		    
		} else {
			connectivity = false;
		   
		}
		
		dataContainer = new DataContainer(connectivity, this);
		
		// These tab numbers 1 to 5 are the same ones executeClickListener passes to
		// getLessonByName.
		lessonItems1 = dataContainer.getLessonList(1);
		lessonItems2 = dataContainer.getLessonList(2);
		lessonItems3 = dataContainer.getLessonList(3);
		lessonItems4 = dataContainer.getLessonList(4);
		lessonItems5 = dataContainer.getLessonList(5);
		
		// The adapter wraps the lessonItems1 object itself, so row n of the view is
		// lessonItems1.get(n).
		aa1 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lessonItems1);
		myListView1.setOnItemClickListener(selectListClickListenerTab1);
		myListView1.setAdapter(aa1);
		registerForContextMenu(myListView1);
		
		aa2 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lessonItems2);
		myListView2.setOnItemClickListener(selectListClickListenerTab2);
		myListView2.setAdapter(aa2);
		registerForContextMenu(myListView2);
		
		aa3 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lessonItems3);
		myListView3.setOnItemClickListener(selectListClickListenerTab3);
		myListView3.setAdapter(aa3);
		registerForContextMenu(myListView3);
		
		aa4 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lessonItems4);
		myListView4.setOnItemClickListener(selectListClickListenerTab4);
		myListView4.setAdapter(aa4);
		registerForContextMenu(myListView4);
		
		aa5 = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lessonItems5);
		myListView5.setOnItemClickListener(selectListClickListenerTab5);
		myListView5.setAdapter(aa5);
		registerForContextMenu(myListView5);
		
	}
	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled by the shared static method, so this screen and the players change the same
		// settings.
		return selectOption(item);
	}
	
	/**
	 * The options menu pick, shared by EasyEnglish and both lesson players.
	 */
	static boolean selectOption(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.en_spelling_on:
				Main.spelling = true;
				break;
		
			case R.id.en_spelling_off:
				Main.spelling = false;
				break;
				
			case R.id.en_spelling_on_vocabulary:
				Main.spelling_vocabulary = true;
				break;
		
			case R.id.en_spelling_off_vocabulary:
				Main.spelling_vocabulary = false;
				break;
				
			case R.id.select_locale_enGB:
				Main.localeSelected = "EN";
				break;
					
			case R.id.select_locale_enUS:
				Main.localeSelected = "US";
				break;
					
			case R.id.vibration_on:
				Main.vibration = 1;
				break;
			
			case R.id.vibration_off:
				Main.vibration = 0;
				break;
			
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Looks up the tapped lesson by its displayed name in the list for that tab; a tab number
	 * outside 1 to 5 assigns nothing.
	 */
	private void executeClickListener(int indexTab, int pos) {
		if(indexTab == 1) {
			ListenLessonActivity.lesson = dataContainer.getLessonByName(lessonItems1.get(pos), 1);
		}
		if(indexTab == 2) {
			ListenLessonActivity.lesson = dataContainer.getLessonByName(lessonItems2.get(pos), 2);
		}
		if(indexTab == 3) {
			ListenLessonActivity.lesson = dataContainer.getLessonByName(lessonItems3.get(pos), 3);
		}
		if(indexTab == 4) {
			ListenLessonActivity.lesson = dataContainer.getLessonByName(lessonItems4.get(pos), 4);
		}
		if(indexTab == 5) {
			ListenLessonActivity.lesson = dataContainer.getLessonByName(lessonItems5.get(pos), 5);
		}
		
		// The toast shows the lesson name before any new screen opens.
		Toast.makeText(this, ListenLessonActivity.lesson.name, Toast.LENGTH_SHORT).show();
		
		if(ListenLessonActivity.lesson.speakList.get(0).getElement().startsWith("http://") || 
				ListenLessonActivity.lesson.speakList.get(0).getElement().startsWith("https://")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(ListenLessonActivity.lesson.speakList.get(0).getElement()));
			startActivity(i);
		}
		else {
			Intent intent = new Intent(this, ListenLessonActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Each listener only forwards its own tab number and the tapped row position.
	 */
	OnItemClickListener selectListClickListenerTab1 = new OnItemClickListener() {
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			executeClickListener(1, pos);
		}
	};
	
	OnItemClickListener selectListClickListenerTab2 = new OnItemClickListener() {
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			executeClickListener(2, pos);
		}
	};
	
	OnItemClickListener selectListClickListenerTab3 = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			executeClickListener(3, pos);
		}
	};
	
	OnItemClickListener selectListClickListenerTab4 = new OnItemClickListener() {
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			executeClickListener(4, pos);
		}
	};
	
	OnItemClickListener selectListClickListenerTab5 = new OnItemClickListener() {
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			executeClickListener(5, pos);
		}
	};
	
	
	
	/**
	 * Adapter over a list of strings whose rows use the item_list layout with an upper and a lower
	 * text view.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<String> itemList;
	 
		/**
		 * Starts with an empty list, so getCount is 0 until setItemList is called.
		 */
		public MyAdapter() {
			itemList = new ArrayList<String>();
		}
	 
		public List<String> getItemList() {
			return itemList;
		}
	 
		/**
		 * Keeps the given list reference; getCount and getView read whatever that list holds.
		 */
		public void setItemList(List<String> itemList) {
			this.itemList = itemList;
		}
	 
		public int getCount() {
			return itemList.size();
		}
	 
		public Object getItem(int position) {
			return itemList.get(position);
		}
	 
		/**
		 * The row position doubles as its id.
		 */
		public long getItemId(int position) {
			return position;
		}
	 
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates only when no row is handed in for reuse; a recycled row keeps its old
			// views, so both texts are set again below.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.item_list, parent, false);
			}
			
			String item = itemList.get(position);
			
			// The split needs all three of "[", "]" and "-". For "cat [kat] - gatto", posLeft is 4
			// and posSeparator is 10, so the top line shows "cat " and the bottom line shows "-
			// gatto", dash included. indexOf finds the first dash, so "x-ray [a] - b" gets 1 and
			// its bottom line becomes "-ray [a] - b".
			if(item.indexOf("[") != -1 && item.indexOf("]") != -1 && item.indexOf("-") != -1) {
				TextView text1 = view.findViewById(R.id.androidItemUp);
				TextView text2 = view.findViewById(R.id.androidItemDown);
				
				int posLeft = item.indexOf("[");
				int posSeparator = item.indexOf("-");
				
				// Each text view is checked for null, so a layout lacking either id is skipped
				// without an error.
				if (text1 != null) {
					text1.setText("" + item.substring(0, posLeft));
				}
	 
				if (text2 != null) {
					text2.setText("" + item.substring(posSeparator, item.length()));
				}
			}
			else {
				// The bottom line is cleared, so a recycled row keeps no old bottom text.
				TextView text1 = view.findViewById(R.id.androidItemUp);
				TextView text2 = view.findViewById(R.id.androidItemDown);
				if (text1 != null) {
					text1.setText("" + item);
				}
				if (text2 != null) {
					text2.setText("");
				}
			}
			return view;
		}
	}	
}
