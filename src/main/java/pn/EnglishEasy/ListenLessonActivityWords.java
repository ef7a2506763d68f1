/*
 * Runs a vocabulary lesson screen in which the lesson's elements are stepped through, spoken by
 * the text-to-speech engine and optionally spelled, with a writing exercise and a speaking
 * exercise built from its short English phrases. onCreate reuses the static lesson, restores it
 * from the saved bundle or generates a random one; it then wires the buttons and asks for a
 * speech-data check. The engine is created only when onActivityResult gets that check's pass
 * result, and onInit then enables the speech helpers. The static lesson and index, lessonToPlay
 * and the two exercise indexes are shared by every click handler. Starred words are kept through
 * WordDataSource and can replace the lesson's elements.
 */
package pn.EnglishEasy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class ListenLessonActivityWords extends Activity implements TextToSpeech.OnInitListener
{
    /**
     * Static, so it outlives a destroyed instance in the same process; onCreate builds or restores
     * a lesson only while this is null.
     */
    static Lesson lesson;
	
    /**
     * When index==-1 initial state is setted and pressing on "right arrow" button will begin lesson speech
     */
	static int index = -1; 
	/**
	 * One builder field reused by the jump, translate, writing and spelling dialogs; each handler
	 * creates a new builder before use.
	 */
	AlertDialog.Builder alert;
	AlertDialog.Builder alertLessonExplorer;

	Toast toast;
	Vibrator vibrator;
	
	ImageView backAndStart;
	ImageView nextAndStart;
	ImageView listenAll;
	ImageView stop;
	ImageView changeSpellingMode = null;
	
	/**
	 * Holds the application context; click handlers use it to build a DataContainer when
	 * dataContainer is null.
	 */
	static Context context;

	ImageView easyEnglishImage;
	
	ImageView imageLessonExplore;
	ImageView easyEnglishWordsImage;
	
	ImageView easyEnglishWordsStarAddImage;
	ImageView easyEnglishWordsStarDeleteImage;
	
	/**
	 * Opened and closed around each read or write of the starred-word table.
	 */
	private WordDataSource datasource;
	
	DataContainer dataContainer;
	
	/**
	 * Static; set true in onCreate when some activity resolves the speech-recognition intent. The
	 * voice button only uses it to show a warning.
	 */
	static boolean voiceIsPresent = false;
	
	ImageView translateLauncher = null;
	
	/**
	 * Points to the same Lesson as the static lesson after onCreate, and is replaced whenever a
	 * new or starred lesson is loaded.
	 */
	private Lesson lessonToPlay = null;
	

	ImageView voice;
	ImageView write;
	ImageView changeLocaleEnglish;
	TextView testo;
	TextView textView;
	TextView testo2;
	TextView testo3;
	TextView testo4;
	TextView testo5;

	EditText edit;
	/**
	 * Device language code. It is passed as the target language to the translator.
	 */
	String myLocale;

	LinearLayout linearLayoutBackground;

	private StartAppAd startAppAd = new StartAppAd(this);
	
    /**
     * Stays null until onActivityResult receives a passing voice-data check. Calls made before
     * that either return false from the locale setters or are dropped by the canUseSpeech checks.
     */
    private TextToSpeech mTts;
    
    private AdView adView;
	
	/**
	 * Request code used to start the voice recognition activity.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	
    
    /**
     * Incremented (+1) on each voice recognition result.
     * Used as index into this.mySplittedElementList
     */
    int indexVoiceExercise = -1;
    
    static boolean spellMode = true; // True for spelling the utterance
    
    /**
     *  Keep track of the times the Locale setup failed so there isn't a Toast popuping everytime
     */
    static int countITA_ERROR =0; static int countUK_ERROR =0; static int countUS_ERROR = 0;
    
	
	/** Sentence parts with fewer than 5 words, used by the writing and speaking exercises */
	List<String> mySplittedElementList;
	

	/**
	 * Computed once in onCreate with isConnected; later checks call isOnline, which also accepts a
	 * connecting network.
	 */
	boolean connectivity;
	/**
	 * Result of the latest locale change. It gates the direct mTts.speak calls that queue spelled
	 * words and letters.
	 */
	boolean iCanSpeak = false;
	/**
	 * Sends an ACTION_SEND intent aimed at the translator's home activity, with wordToTranslate as
	 * text, English as source and the device language as target. If starting it throws, for
	 * example because no such component is installed, a toast is shown and the store page is
	 * opened instead.
	 */
	public void callTranslator(){
		try{
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_SEND);
			/* Word to translate here */
			intent.putExtra(Intent.EXTRA_TEXT, ""+wordToTranslate);
			intent.putExtra("key_text_input", "");
			// Locale.ENGLISH prints as "en", so the extra is the plain language code.
			intent.putExtra("from", ""+Locale.ENGLISH);
			intent.putExtra("to", ""+myLocale);
			intent.setComponent(new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.HomeActivity"));

			startActivity(intent);
		}
		catch(Exception e) {
			Toast toast = Toast.makeText(ListenLessonActivityWords.this, "Install Google Translate, please.", 1000);
			toast.show();
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.translate"));
			startActivity(intent);
		}
	}

	
	static final String PRESS_NEXT = "Press on the right arrow to begin.";
	static final String LESSON_COMPLETE = "Lesson completed.";
	static final String LESSON_VOICE_COMPLETE = "No more voice excercises.";
	static final String LESSON_WRITE_COMPLETE = "No more writing excercises.";
	
	static final String LISTENING_MODE = "Listening Mode.";
	static final String SPEAKING_MODE = "Speaking Mode.";
	/**
	 * WRITING_MODE also acts as a marker. The writing dialog's OK handler clears testo while it
	 * still shows this label.
	 */
	static final String WRITING_MODE = "Writing Mode.";
	
	static final String LISTEN_AND_WRITE = "Listen and write:";
	
	/**
	 * Request code for the speech-data check. It differs from VOICE_RECOGNITION_REQUEST_CODE so
	 * onActivityResult can tell the two results apart.
	 */
	static final int MY_DATA_CHECK_CODE = 1;
	
    static final String AUTOMATIC_SPEECH = "Lesson start.";
    
    static final String EXCELLENT = "Excellent";
    static final String LETTER = "Letter";
    
    static final String BLANK_STRING = "";
    static final String HTTP_PREFIX = "http://";
    
    static final String VOICE_RECOGNIZER_FOUND = "Voice recognizer found";
    static final String VOICE_RECOGNIZER_NOT_FOUND = "Voice recognizer not found";
    
	/**
	 * Builds the screen and the exercise phrase list. Speech is not ready when this returns,
	 * because the engine is only created after the data-check result arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		datasource = new WordDataSource(this);
		
		// Sets up the ad SDK and starts loading an ad that picks its own format.
		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
		// The application, so the static field keeps no closed screen alive.
		context = getApplicationContext();
		
		// Colouring the background of the title's parent view
		View titleView = getWindow().findViewById(android.R.id.title);
		if (titleView != null){
			ViewParent parent = titleView.getParent();
			
			if (parent != null && parent instanceof View){
			((View)parent).setBackgroundColor(Main.lightBlue);
			}
		}
		
		dataContainer = new DataContainer(true, this);
		
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.new_layout_listen_lesson_words); 
		
		ConnectivityManager cm =
	    	(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) connectivity = true; else connectivity =  false;
		// The position is always reset to -1 here. It is read back from the bundle only in the
		// branch below, which runs when the static lesson is null.
		index =-1;
		// Setting text for testo
		testo = this.findViewById(R.id.testo);

		/********** Recovering state if disposed ***************/
		if (lesson==null){
			try {
				// On a first launch savedInstanceState is null; the resulting exception is
				// swallowed, lesson stays null and a random lesson is generated next.
				lesson = (Lesson) savedInstanceState.getSerializable("lesson");
				index =  savedInstanceState.getInt("index");
			} catch (Exception e){}
			// A restored index inside the list shows that element. Any other index shows element
			// 0, and then PRESS_NEXT further down if the index is -1.
			if (lesson == null) lesson = dataContainer.generateRandomWordsLesson();
			else if (ListenLessonActivityWords.lesson.speakList.size()>index && index >=0) {
				try {
					testo.setText(""+ListenLessonActivityWords.lesson.speakList.get(index).getElement() );
				} catch (Exception e){
					testo.setText(""+ListenLessonActivityWords.lesson.speakList.get(0).getElement() );
				}
			} else  testo.setText(""+ListenLessonActivityWords.lesson.speakList.get(0).getElement() );

		}
		// An Italian device switches Main to Italian vocabulary translation and restricts lesson
		// loading. myLocale ends up as the device language code in every branch.
		if ("it".equals(Locale.getDefault().getLanguage())){
			Main.MODE_TRANSLATION = Main.MODE_VOCABULARY_TRANSLATION_ITA;
			myLocale = Locale.getDefault().getLanguage();
			Main.loadLessonsOnlyForItalian = true;
		} else {myLocale = Locale.getDefault().getLanguage();}
		myLocale = Locale.getDefault().getLanguage();
		
		nextAndStart = this.findViewById(R.id.imageButtonNext);
		
		stop = this.findViewById(R.id.imageButtonStop);
		
		changeLocaleEnglish = this.findViewById(R.id.ImageViewChangeLocaleEnglish);
		changeSpellingMode = this.findViewById(R.id.ImageViewConfig);
		translateLauncher = this.findViewById(R.id.ImageViewTransalte);
		backAndStart = this.findViewById(R.id.imageButtonBack);
		listenAll = this.findViewById(R.id.imageButtonSpeak);
		
		voice = this.findViewById(R.id.ImageButtonMicrofono);
		write = this.findViewById(R.id.ImageButtonPenna);
		
		easyEnglishWordsImage = this.findViewById(R.id.ImageEasyEnglishWords);

		nextAndStart.setOnClickListener(nextAndStartClickListener);
		backAndStart.setOnClickListener(backAndStartClickListener);
		
		stop.setOnClickListener(stopClickListener);
		changeLocaleEnglish.setOnClickListener(changeLocaleClickListener);
		changeSpellingMode.setOnClickListener(changeSpellingModeClickListener);
		translateLauncher.setOnClickListener(translateClickListener);
		
		listenAll.setOnClickListener(listenAllClickListener);
		
		voice.setOnClickListener(voiceClickListener);
		write.setOnClickListener(writeClickListener);
		findViewById(R.id.imageButtonRepeat).setOnClickListener(repeatClickListener);
		
		// This visibility is provisional. The check on mySplittedElementList below sets the same
		// two buttons again, so that check decides.
		if (!ListenLessonActivityWords.lesson.isReadingAndListening()){
			voice.setVisibility(View.INVISIBLE);
			write.setVisibility(View.INVISIBLE);
		} else {
			voice.setVisibility(View.VISIBLE);
			write.setVisibility(View.VISIBLE);
		}
		
		/*****************************************************/
		/** Checking for your Device Text to Speech Engine **/
		/*****************************************************/
		
		 Intent checkIntent = new Intent();
         // The engine check runs in another activity; its result comes back in onActivityResult
         // under MY_DATA_CHECK_CODE.
         checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
         startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
    
		/**********************************************/
		/** GUI **/

		linearLayoutBackground = this.findViewById(R.id.linearLayout0);
		linearLayoutBackground.setBackgroundColor(Color.WHITE);
        testo.setTextColor(Color.BLACK);
        // testo keeps a restored element's text and shows the start prompt only when no element is
        // selected.
        if (index ==-1) testo.setText(PRESS_NEXT);
      
    	TableRow tableRowTop2  = findViewById(R.id.tableRowTop2);
    	tableRowTop2.setBackgroundColor(Main.colorGreyLightGoogle);
		/** GUI **/
			
		/** Check for speech recognizer existence on the device **/
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// Zero matching activities means no recognizer is installed; voiceIsPresent then stays as
		// it was.
		if (activities.size() == 0) {
			Toast.makeText(this, R.string.voice_recognizer_not_found, 1000).show();
		} else {
			Toast.makeText(this, R.string.voice_recognizer_found, 1000).show();
			voiceIsPresent = true;
		}
		
		
		// The voice exercise needs a network, so the user is warned once here and again on each
		// voice click.
		if (!isOnline()){
			Toast toast = Toast.makeText(this, R.string.connection_not_found, 1000);
			toast.show();
		}
		
		/** Preparing the list of short English sentence parts for the exercises **/
		
		mySplittedElementList = new ArrayList<String>();
			
		lessonToPlay = ListenLessonActivityWords.lesson;
		

		// Splitting the utterances exceeding the exercice length
		for (int i=0; i<=lessonToPlay.speakList.size()-1;i++){
			SpeakElement element = lessonToPlay.speakList.get(i);
			
			if (element.len.equals(SpeakElement.LEN_EN) && !element.isToExclude()){
				String s = element.getElement();
				// The tokenizer skips empty pieces, so "a.. b" gives "a." and " b.", and an
				// element made only of dots adds nothing.
				StringTokenizer st = new StringTokenizer(s,".");
				while (st.hasMoreElements()){
					String el = st.nextToken();
					el = el+".";
				StringTokenizer spl = new StringTokenizer(el);
				StringTokenizer commaSpl = new StringTokenizer(el,",");
				if (spl.countTokens()<5 && commaSpl.countTokens()<2) {
					mySplittedElementList.add(el);
				}
				}
			}
		}
		// Both exercise buttons are hidden when no phrase qualified, so the exercise handlers are
		// not reached from the buttons with an empty list.
		if (mySplittedElementList.size()==0) {
			voice.setVisibility(View.INVISIBLE);
			write.setVisibility(View.INVISIBLE);
		} else {
			voice.setVisibility(View.VISIBLE);
			write.setVisibility(View.VISIBLE);
		}
		
		/** Vibration object init */
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		lessonToPlay.getName().startsWith("Irregular");
		
		
		/* Creating the LinearLayout ADS */
		LinearLayout layout = findViewById(R.id.linearLayout3);
		/************** ADS **************/
		StartAppAd.showSlider(this);
		// A banner is created in code and added to linearLayout3, then loaded asynchronously.
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		
		layout.addView(adView);
		
		/* Start loading the ad in the background. */
		adView.loadAd(adRequest);
			
		imageLessonExplore = this.findViewById(R.id.ImageViewLessonExplore);
		imageLessonExplore.setOnClickListener(imageLessonExploreClickListener);
		
		easyEnglishImage = this.findViewById(R.id.ImageEasyEnglish);
		easyEnglishImage.setOnClickListener(easyEnglishClickListener);
		
		easyEnglishWordsImage.setOnClickListener(easyEnglishWordsClickListener);
		
		easyEnglishWordsStarAddImage = this.findViewById(R.id.ImageStarPlus);
		easyEnglishWordsStarDeleteImage = this.findViewById(R.id.ImageStarDelete);
		
		easyEnglishWordsStarAddImage.setOnClickListener(easyEnglishWordsStarAddImageClickListener);
		easyEnglishWordsStarDeleteImage.setOnClickListener(easyEnglishWordsStarDeleteImageClickListener);

	}
	
	private View.OnClickListener easyEnglishClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	Toast toast = Toast.makeText(ListenLessonActivityWords.this, "New Vocabulary Lesson...", Toast.LENGTH_SHORT);
			toast.show();
			
			// dataContainer can be null here, so the static application context is used to build
			// one.
			if (dataContainer == null) dataContainer = new DataContainer(false, context);
			// A new random lesson replaces the static one. The exercise indexes are reset and the
			// phrase list is rebuilt with the same rule as onCreate.
			ListenLessonActivityWords.lesson = dataContainer.generateRandomWordsLesson();
			// A new lesson restarts the writing and voice exercises from the first phrase.
			indexListeningExercise = -1;
			indexVoiceExercise = -1;
			mySplittedElementList = new ArrayList<String>();
			lessonToPlay = ListenLessonActivityWords.lesson;
			
			// With -1, the next right-arrow press plays element 0.
			ListenLessonActivityWords.index = -1;
			testo.setText(PRESS_NEXT);
			
			// Splitting the utterances exceeding the exercice length
			for (int i=0; i<=lessonToPlay.speakList.size()-1;i++){
				SpeakElement element = lessonToPlay.speakList.get(i);
				
				if (element.len.equals(SpeakElement.LEN_EN) && !element.isToExclude()){
					String s = element.getElement();
					StringTokenizer st = new StringTokenizer(s,".");
					while (st.hasMoreElements()){
						String el = st.nextToken();
						el = el+".";
					StringTokenizer spl = new StringTokenizer(el);
					StringTokenizer commaSpl = new StringTokenizer(el,",");
					if (spl.countTokens()<5 && commaSpl.countTokens()<2) {
						mySplittedElementList.add(el);
					}
					}
				}
			}
			
			if (mySplittedElementList.size()==0) {
				voice.setVisibility(View.INVISIBLE);
				write.setVisibility(View.INVISIBLE);
			} else {
				voice.setVisibility(View.VISIBLE);
				write.setVisibility(View.VISIBLE);
			}
	    }
	};
	
	
	private View.OnClickListener easyEnglishWordsStarAddImageClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// index -1 means nothing has been shown yet. Otherwise the lesson word at index is
	    	// starred, whatever message testo shows.
	    	if (index!=-1){
			// index may still point into a lesson restored from the bundle; the word is taken from
			// lessonToPlay at that position.
			String word = lessonToPlay.speakList.get(index).getElement();
	    	
			try {
				datasource.open();
				
				// Every stored copy matching the word, ignoring case, is deleted before the word
				// is created again, so the table keeps one entry for it.
				List<Word> wordsList = datasource.getAllWords();
				for (int i=0; i<wordsList.size(); i++){
					if (wordsList.get(i).getWord().equalsIgnoreCase(word)){
						 // Deleting duplicate
						datasource.deleteWord(wordsList.get(i));
					}
				}
				datasource.createWord(word);
				
				datasource.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The toast is shown even when the database step threw, because the catch only prints
			// the stack trace.
			Toast.makeText(ListenLessonActivityWords.this, "Starred "+word, Toast.LENGTH_SHORT).show();
	    	}
	    }
	};
	
private View.OnClickListener easyEnglishWordsStarDeleteImageClickListener = new View.OnClickListener() {
		
	    public void onClick(View v) {
	    	if (index!=-1){

	    	// notFound stays true only when no stored word matched; in that case the "Not a Star
	    	// word" message is shown.
	    	boolean notFound= true;
			// Deletes every stored word that equals the current element ignoring case, with one
			// toast per deleted copy.
			String word = lessonToPlay.speakList.get(index).getElement();
	    	
			try {
				datasource.open();
				
				List<Word> wordsList = datasource.getAllWords();
				for (int i=0; i<wordsList.size(); i++){
					if (wordsList.get(i).getWord().equalsIgnoreCase(word)){
						notFound = false;
						datasource.deleteWord(wordsList.get(i));
						Toast.makeText(ListenLessonActivityWords.this, "Romoved from Star Words: "+word, Toast.LENGTH_SHORT).show();
					} 
				} if (notFound == true) {
					Toast.makeText(ListenLessonActivityWords.this, "Not a Star word: "+word, Toast.LENGTH_SHORT).show();
				}
				datasource.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
};



	private View.OnClickListener easyEnglishWordsClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// New exercise made of the starred words
	    	
	    	datasource.open();
			// All starred words are read up front; the open and close here are outside any try
			// block.
			List<Word> wordsList = datasource.getAllWords();
			datasource.close();
	    	
			// Needs two or more stored words; with fewer, only a toast is shown and the current
			// lesson is kept.
			if ( wordsList.size() >=2){
	    	// At least two star words, we can generate our exercise
			
	    	Toast toast = Toast.makeText(ListenLessonActivityWords.this, "Loading Star Words", Toast.LENGTH_SHORT);
			toast.show();
		
			if (dataContainer == null) dataContainer = new DataContainer(false, context);
			// A random lesson is generated only to carry the starred words. Its speakList is
			// replaced just below, while its other fields stay as generated.
			ListenLessonActivityWords.lesson = dataContainer.generateRandomWordsLesson();
			indexListeningExercise = -1;
			indexVoiceExercise = -1;
			mySplittedElementList = new ArrayList<String>();
			lessonToPlay = lesson;
			// For example, stored words cat, dog, sun become the elements sun, dog, cat.
			lessonToPlay.speakList = new ArrayList<SpeakElement>();
			
			// Goes from the last stored word down to the first, so every starred word is taken.
			for (int i=wordsList.size()-1; i>=0; i--){
				// Each starred word becomes an English element that is not excluded, so the
				// splitting rule below applies to all of them.
				SpeakElement element = new SpeakElement();
				element.setElement(wordsList.get(i).getWord());
				element.setLen(SpeakElement.LEN_EN);
				element.setToExclude(false);
				lessonToPlay.speakList.add(element);
			}

			ListenLessonActivityWords.index = -1;
			testo.setText(PRESS_NEXT);
			
			// The same splitting rule applies to every starred element.
			for (int i=0; i<=lessonToPlay.speakList.size()-1;i++){
				// A starred single word such as "cat" becomes the phrase "cat.". An entry with 5
				// or more words or a comma gives no phrase.
				SpeakElement element = lessonToPlay.speakList.get(i);
				
				if (element.len.equals(SpeakElement.LEN_EN) && !element.isToExclude()){
					String s = element.getElement();
					StringTokenizer st = new StringTokenizer(s,".");
					while (st.hasMoreElements()){
						String el = st.nextToken();
						el = el+".";
					StringTokenizer spl = new StringTokenizer(el);
					StringTokenizer commaSpl = new StringTokenizer(el,",");
					if (spl.countTokens()<5 && commaSpl.countTokens()<2) {
						mySplittedElementList.add(el);
					}
					}
				}
			}
			
			if (mySplittedElementList.size()==0) {
				voice.setVisibility(View.INVISIBLE);
				write.setVisibility(View.INVISIBLE);
			} else {
				voice.setVisibility(View.VISIBLE);
				write.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(ListenLessonActivityWords.this, "There aren't enough Star Words", Toast.LENGTH_SHORT).show();
		}
	    }
	};
	
	private View.OnClickListener imageLessonExploreClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// Lists every element of the static lesson; picking one jumps there and plays it the
	    	// same way the right arrow does.
	    	alert = new AlertDialog.Builder(ListenLessonActivityWords.this);
	    	alert.setTitle("Lesson, jump to:");
	    	CharSequence[] stringArray = new CharSequence[ListenLessonActivityWords.lesson.speakList.size()];
	    	for (int i=0; i<ListenLessonActivityWords.lesson.speakList.size(); i++){
	    		stringArray[i] = ListenLessonActivityWords.lesson.speakList.get(i).getElement();
	    	}
	    	
	    	
	    	alert.setItems(stringArray,
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					// The static index is set directly, so the next and back arrows
	    					// continue from the chosen element.
	    					index = which;
	    					vibrate();
							stopSpeech();
							
				    		if (lessonToPlay.speakList.size()>index){
								SpeakElement speakElement = lessonToPlay.speakList.get(index);
								// The voice follows the element's language. For any other language
								// value iCanSpeak keeps its previous result.
								if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)) iCanSpeak = setLocaleEnglish(); 
								if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA)) iCanSpeak = setLocaleItalian();
								
								if (filterContentType(speakElement.getElement())){
								if (iCanSpeak)	speech(speakElement.getElement()); 
								testo.setText(speakElement.getElement());
								}
								
								// Spelling happens only for English elements, and only after a
								// locale change succeeded.
								if (iCanSpeak && speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)){
				    				int count = 0;
				    				StringTokenizer st = new StringTokenizer(speakElement.element);
				    				
				    				// A one-word element with single-word spelling on is read,
				    				// then letter by letter, then again. For "cat" the queue is
				    				// "cat.", " c.", " a.", " t.", "cat.".
				    				if (st.countTokens()==1 && Main.spelling_vocabulary){
				    					String temp = st.nextToken();
				    					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
				    					for (int i=0;i<speakElement.element.length();i++){
				    						mTts.speak(" "+ speakElement.element.charAt(i)+".", TextToSpeech.QUEUE_ADD, null);
				    					}
				    					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
				    				}
				    				else
				    				while (st.hasMoreTokens() && Main.spelling){
				    					// count counts the words read one by one; it stays 0 when
				    					// the spelled or word-by-word path does not run.
				    					count ++;
				    					String s = st.nextToken();
				    					
				    					// An element whose first word is "Letter" is not read word
				    					// by word.
				    					if (s.equalsIgnoreCase(LETTER) && count==1) break;
				    					
				    						mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD, null);
				    				}
				    				// A 6-word sentence with Main.spelling on is heard whole, then
				    				// word by word, then whole again; 4 words or fewer are not
				    				// repeated.
				    				if ( count> 4 && iCanSpeak)
				    					speech(""+speakElement.element);
				    				}
				    				
				    		} else handleLessonComplete();
	    				}
	    			});
	    	alert.create();
	    	alert.show();
	    }
	};

	/**
	 * Position in mySplittedElementList for the writing exercise. It is raised by the pen button
	 * and lowered by the dialog's Cancel.
	 */
	int indexListeningExercise = -1;
	int i = 1;

	/**
	 * Right arrow. It flushes any speech and moves the static index one step forward. At the last
	 * element it only announces the lesson end and leaves the index where it is.
	 */
	private View.OnClickListener nextAndStartClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	      vibrate();
	      stopSpeech();
	      // With 3 elements: index -1 plays element 0, and index 2 fails the check 3 > 3 and
	      // completes the lesson.
	      if (lessonToPlay.speakList.size()>ListenLessonActivityWords.index + 1){
	    	  ListenLessonActivityWords.index++;
	    	  SpeakElement speakElement = lessonToPlay.speakList.get(index);
	
		// Same per-element locale choice, URL handling and spelling queue as the jump dialog.
		if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)) iCanSpeak = setLocaleEnglish(); 
			if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA)) iCanSpeak = setLocaleItalian();
		
			if (filterContentType(speakElement.getElement())){
				if (iCanSpeak)	speech(speakElement.getElement()); 
				testo.setText(speakElement.getElement());
			}
				
			if (iCanSpeak && speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)){
				int count = 0;
				StringTokenizer st = new StringTokenizer(speakElement.element);
				
				if (st.countTokens()==1 && Main.spelling_vocabulary){
					String temp = st.nextToken();
					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
					for (int i=0;i<speakElement.element.length();i++){
						mTts.speak(" "+ speakElement.element.charAt(i)+".", TextToSpeech.QUEUE_ADD, null);
					}
					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
				}
				else while (st.hasMoreTokens() && Main.spelling){
					// The word-by-word path needs Main.spelling; a single word with
					// Main.spelling_vocabulary takes the spelled path above instead.
					count ++;
					String s = st.nextToken();
					
					if (s.equalsIgnoreCase(LETTER) && count==1) break;
					
						mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD, null);
				}
				// The whole element is queued again only after more than 4 words were read one by
				// one.
				if ( count> 4 && iCanSpeak)
				speech(""+speakElement.element);
				}
				
	      } else handleLessonComplete();
	 	}
	};
	
	
	
	/**
	 * Queues the whole lesson in one pass, each element in its own language. A local index is
	 * used, so the static position is not moved.
	 */
	private View.OnClickListener listenAllClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	vibrate();
	    	stopSpeech();

	    	testo.setText(LISTENING_MODE);
	    	
	    	setLocaleEnglish();
	    	
	    	// Flushes anything already queued so "Lesson start." is heard first.
	    	speechInstant(AUTOMATIC_SPEECH);

	    	int index = -1;
	    	while (lesson.speakList.size()>index+1){
		    	index++;
		    	SpeakElement speakElement = lesson.speakList.get(index);
		    	
		    	if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)) iCanSpeak = setLocaleEnglish(); 
		    	if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA)) iCanSpeak = setLocaleItalian();
			
				if (iCanSpeak) speech(speakElement.element);

				if (iCanSpeak && speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)){
    				int count = 0;
    				StringTokenizer st = new StringTokenizer(speakElement.element);
    				
    				if (st.countTokens()==1 && Main.spelling_vocabulary){
    					String temp = st.nextToken();
    					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
    					for (int i=0;i<speakElement.element.length();i++){
    						mTts.speak(" "+ speakElement.element.charAt(i)+".", TextToSpeech.QUEUE_ADD, null);
    					}
    					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
    				}
    				else
    				while ( st.hasMoreTokens() && 
    						Main.spelling 
    						&& lesson.speakingModeLesson
    						){ 
    					// Besides Main.spelling, reading word by word here also requires the
    					// lesson's speakingModeLesson flag.
    					count ++;
    					String s = st.nextToken();
    					
    					if (s.equalsIgnoreCase(LETTER) && count==1) break;
    					
    						mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD, null);
    				}
    				if ( count> 4 && iCanSpeak)
    					speech(""+speakElement.element);
    				}

	    	}
	    	// The end message is always queued in English, after every element.
	    	iCanSpeak = setLocaleEnglish();
	    	if (iCanSpeak) mTts.speak(LESSON_COMPLETE, TextToSpeech.QUEUE_ADD, null);
	 	}
	};
	
	/**
	 * Left arrow. From index 1 or more it steps back and plays that element; at 0 it replays
	 * element 0; at -1 it speaks the start prompt without changing the text.
	 */
	private View.OnClickListener backAndStartClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	      stopSpeech();
	    // For example, index 2 goes to 1. This path does not vibrate, spell or open URLs; it only
	    // shows and speaks the element.
	    if (index-1 >-1){
	    	index--;
	    	SpeakElement speakElement = lesson.speakList.get(index);
	    		if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)) iCanSpeak = setLocaleEnglish(); 
	    		if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA)) iCanSpeak = setLocaleItalian();
		 	testo.setText(speakElement.element);
		 	if (iCanSpeak) speech(speakElement.element);
	    } else if (index==0){
	    	// Left arrow pressed on the first element
	    	SpeakElement speakElement = lesson.speakList.get(index);
    		// Replays element 0 without moving, since there is nothing before it.
    		if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)) iCanSpeak = setLocaleEnglish(); 
    		if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA)) iCanSpeak = setLocaleItalian();
	    	testo.setText(speakElement.element);
	    	if (iCanSpeak) speech(speakElement.element);
		} else handleLessonBegin();
	 	}
	};
	
	private View.OnClickListener stopClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	vibrate();
	    	stopSpeech();
	 		}
		};
		
	/**
	 * The repeat button refreshes testo only while this is 0.
	 */
	int stateWrite = 0;
		/**
		 * Pen button. Each press moves to the next short phrase, reads it aloud and opens a dialog
		 * where the user types what was heard. When no phrase is left, only the end message is
		 * given.
		 */
		private View.OnClickListener writeClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	vibrate();
	    	stopSpeech();
		    	
	    	String elementToSpeak = "";
	    	
	    	// With 3 phrases, indexListeningExercise -1 moves to 0; at 2 the check 3 > 3 fails and
	    	// the end message is given.
	    	if (mySplittedElementList.size()>indexListeningExercise+1){
	    		
		    	indexListeningExercise++;
		    	elementToSpeak = mySplittedElementList.get(indexListeningExercise);
		    	// Phrases come only from English elements, so the voice is always set to English
		    	// here.
		    	iCanSpeak = setLocaleEnglish(); 
		    	if (elementToSpeak==null) handleLessonComplete();
		    	else{
		    		cleanText();
		    		testo.setText(WRITING_MODE);
		    		
		    	// Stops earlier speech before queuing this exercise.
		    	stopSpeech();
		    	
		    	StringTokenizer st;
		    	
		    	// Speaking the list elements at the writing phase begin
				if (iCanSpeak) {
				// speech() queues, so the title is followed by the phrase below and nothing is cut
				// off.
				speech("Listening exercise.");
				speech(" ");
				
				st = new StringTokenizer(elementToSpeak);
				
				if (spellMode){
					int count=0;
					// A single-word phrase with single-word spelling is read, spelled letter by
					// letter, then read again; longer phrases are read word by word.
					if (st.countTokens()==1 && Main.spelling_vocabulary){
    					String temp = st.nextToken();
    					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
    					for (int i=0;i<elementToSpeak.length();i++){
    						mTts.speak(" "+ elementToSpeak.charAt(i)+".", TextToSpeech.QUEUE_ADD, null);
    					}
    					mTts.speak(temp+".", TextToSpeech.QUEUE_ADD, null);
    				}
    				else
					while (st.hasMoreTokens()){
						count ++;
						String s = st.nextToken();
						if (iCanSpeak) mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD, null);
					}
					if (count > 4){
						if (iCanSpeak) speech(""+elementToSpeak);
					}
				}
				}
				// With spellMode on, this second pass queues the phrase words again after the
				// first pass, so the phrase is always heard twice; phrases over 4 words are also
				// read whole each time.
				if (iCanSpeak) {
					st = new StringTokenizer(elementToSpeak);
				if (spellMode){
					int count=0;
					// This pass only reads word by word, so a spelled single word is heard once
					// more without its letters.
					while (st.hasMoreTokens()){
						count ++;
						String s = st.nextToken();
						if (iCanSpeak) mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD, null);
					}
					if (count > 4){
						if (iCanSpeak) speech(""+elementToSpeak);
					}
				}
				}

				// The dialog is shown while the queued speech plays; answering does not wait for
				// it to end.
				alert = new AlertDialog.Builder(ListenLessonActivityWords.this);
				alert.setTitle("Excercise");
				alert.setMessage("Listen and write");

				// Set an EditText view to get user input
				
				final EditText inputEdit = new EditText(ListenLessonActivityWords.this);
				// The typed answer is read from this EditText when OK is pressed.
				alert.setView(inputEdit);

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					stopSpeech();
					String input = ""+inputEdit.getText();
					
					// indexListeningExercise still points to the phrase just played, because only
					// Cancel changes it before the next press.
					String sentence = mySplittedElementList.get(indexListeningExercise);
					
					StringTokenizer st = new StringTokenizer(sentence);
					StringTokenizer userInput = new StringTokenizer(input);
					int errorCount = 0;

	    			while (st.hasMoreTokens()){
	    				// On the first pass testo still shows the mode label, so it is cleared and
	    				// the marked answer replaces it.
	    				if (testo.getText().equals(WRITING_MODE)) cleanText();
	    				String s = st.nextToken();
	    				if (userInput.hasMoreElements()){
	    				String s2 = userInput.nextToken();
	    				
	    				// Matched words are shown in their expected spelling, punctuation
	    				// included.
	    				if (s2.equalsIgnoreCase(s))
	    						testo.setText(testo.getText() + " "+s);
	    				else if (s.equalsIgnoreCase(s2+"."))
	    						testo.setText(testo.getText() + " "+s);
	    				else if (s.equalsIgnoreCase(s2+":"))
	    					testo.setText(testo.getText() + " "+s);
	    				else if (s.equalsIgnoreCase("\""+s2+"\""))
	    					testo.setText(testo.getText() + " "+s);
	    				else if (s.equalsIgnoreCase(s2+","))
	    					testo.setText(testo.getText() + " "+s);
	    				else if (s.equalsIgnoreCase(s2+"?"))
	    					testo.setText(testo.getText() + " "+s);
	    				else if (s.equalsIgnoreCase(s2+"!"))
	    					testo.setText(testo.getText() + " "+s);
	    				else {
	    					// A wrong word is shown as "xxx" and counted.
	    					testo.setText(testo.getText() + " xxx");
	    					errorCount++;
	    				}
	    				} else {
	    					// Expected words left after the input runs out each count as an error.
	    					// Extra typed words are ignored.
	    					testo.setText(testo.getText() + " xxx");
	    					errorCount++;	    					
	    				}
		    		}	
	    			// Praise is spoken only for a fully correct answer; nothing is spoken
	    			// otherwise.
	    			if (errorCount==0){
	    					speech(EXCELLENT);
	    					}

				}
				});

				// Cancel steps the index back, so the next pen press replays the same phrase.
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				  // Canceled.
				  indexListeningExercise--;
				  stopSpeech();
				}
				});

				alert.show();
		    	}
		  } else handleLessonWriteComplete();
	    }
	};
	
		private View.OnClickListener changeLocaleClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// Toggles Main.localeSelected between "EN" (UK voice, en-GB recognition) and "US" (US
	    	// voice, en-US recognition).
	    	if (Main.localeSelected=="EN"){
	    		Main.localeSelected = "US";
	    		Toast toast = Toast.makeText(ListenLessonActivityWords.this, R.string.select_locale_en_us, 1000);
	    		toast.show();
	    	} else {
	    		Main.localeSelected = "EN";
	    		Toast toast = Toast.makeText(ListenLessonActivityWords.this, R.string.select_locale_en_gb, 1000);
	    		toast.show();
	    	} 	
	    }
	};
			
	private View.OnClickListener translateClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	      // Needs a selected element; at -1 only a hint is shown.
	      if (index != -1) {
			alert = new AlertDialog.Builder(ListenLessonActivityWords.this);
			alert.setTitle("Google Translate");
			// The element is split on whitespace, and one trailing . ; , ' or " is removed from
			// each word for display. For example, "Hello, world." lists "Hello" and "world".
			StringTokenizer st = new StringTokenizer(lessonToPlay.speakList.get(index).getElement());
			CharSequence[] stringArray = new CharSequence[st.countTokens()];
			for (int j = 0; j<stringArray.length; j++){
				if (!st.hasMoreTokens()) break;
				String word = st.nextToken();
				if (word.endsWith(".") || word.endsWith(";") || word.endsWith(",") || word.endsWith("'") || word.endsWith("\""))
					word = word.substring(0, word.length()-1);
				stringArray[j] = word;
			}
			
			alert.setItems(stringArray,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							
							// The chosen word is taken again from the raw element by position, so
							// trailing punctuation stays; choosing "world" above sends "world.".
							StringTokenizer st = new StringTokenizer(lessonToPlay.speakList.get(index).getElement());

							int j=0;
							wordToTranslate = "";
				    		while ( st.hasMoreElements()){
				    			String s = st.nextToken();
				    			// j is compared before it is increased, so token 0 matches which
				    			// 0.
				    			if (j++==which) {wordToTranslate = s; break;}
				    		}
				    		
				    		/** Word request to be translated is added to the personal vocabulary word table */
							try {
								// The chosen word is also saved as a starred word, with earlier
								// copies that match ignoring case removed first.
								datasource.open();
								
								List<Word> wordsList = datasource.getAllWords();
								for (int i=0; i<wordsList.size(); i++){
									if (wordsList.get(i).getWord().equalsIgnoreCase(wordToTranslate)){
										 // Deleting duplicate
										datasource.deleteWord(wordsList.get(i));
									}
								}
								datasource.createWord(wordToTranslate);
								
								datasource.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
				    		// Runs after the database step whether or not it succeeded.
				    		callTranslator();
				    		}
			 	});
				alert.create();
				alert.show();
				// Stops speech while the word list is shown.
				stopSpeech();
	      } else {
	    	Toast toast = Toast.makeText(ListenLessonActivityWords.this, "Press on the right arrow to begin!", 1000);
	 		toast.show();
	       }	
	    }
	};
	/**
	 * Set by the translate dialog and read by callTranslator; it keeps its last value between
	 * uses.
	 */
	private String wordToTranslate = "Hello";
	
	
	private View.OnClickListener changeSpellingModeClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	
	    	// Offers two spelling choices. Both turn word-by-word reading off; the second turns
	    	// single-word letter spelling on. Dismissing the dialog leaves the flags unchanged.
	    	alert = new AlertDialog.Builder(ListenLessonActivityWords.this);
			alert.setTitle("Spelling Mode");
			CharSequence[] stringArray = {"No Spelling", "Single Word"};
			
			alert.setItems(stringArray,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
				    		// which is the position of the chosen item in stringArray.
				    		switch (which){
				    			case 0: Main.spelling=false; Main.spelling_vocabulary=false;
				    				break;
				    			case 1: Main.spelling_vocabulary=true; Main.spelling=false;
				    				break;
				    		}	
				    		}
			 	});
				alert.create();
				alert.show();
			
				}
			};
			
	private View.OnClickListener voiceClickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// Stops speech first so the recognizer does not hear the engine.
	    	stopSpeech();
	    	
	    	// The toast is built on every press but shown only when offline.
	    	Toast toast = Toast.makeText(ListenLessonActivityWords.this, R.string.connection_not_found, 1000);
			if (!isOnline()){toast.show(); 
			} else {
				// indexVoiceExercise is raised only when the recognizer returns a result, so after a failure
				// or cancel the same phrase is asked for again.
				if (mySplittedElementList.size()>indexVoiceExercise+1){
					setLocaleEnglish(); 
					// Connectivity is checked again just before starting the recognizer.
					if (isOnline())
					{
					testo.setText(SPEAKING_MODE);
					stopSpeech();
					startVoiceRecognitionActivity();
					}
					
					// This warning can appear even after the recognizer was started, since it only
					// tests the flag set in onCreate.
					if (!voiceIsPresent) Toast.makeText(ListenLessonActivityWords.this, R.string.voice_recognizer_not_found, 1000).show();
					
			  } else handleLessonVoiceComplete();
				
			}
	    }
	    };
	    
	    /**
	     * Set from onInit's status. speech, speechInstant and the first stop in stopSpeech do
	     * nothing while it is false.
	     */
	    boolean canUseSpeech = false;
	    String inputVoiceString ="";

		/**
		 * Replays the current element in its language without moving, spelling or opening URLs. At
		 * -1 it only vibrates.
		 */
		private View.OnClickListener repeatClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				vibrate();
				  if (index !=-1) {
					  stopSpeech();
				    	SpeakElement speakElement = lesson.speakList.get(index);
				    	if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)) iCanSpeak = setLocaleEnglish(); 
						if (speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA)) iCanSpeak = setLocaleItalian();
						
						// With stateWrite 0 the display is set back to the element, replacing an
						// exercise result.
						if (stateWrite == 0)
							testo.setText(speakElement.element+"");
						if (iCanSpeak) speech(speakElement.element);
				  }
			    }
			};
	    
	   

	@Override
	public void onDestroy() {
		// Speech is stopped before the engine is shut down. The static lesson and index stay in
		// memory for the next instance.
		stopSpeech();
		// Shut down to release the engine's service connection.
		if (mTts != null) mTts.shutdown();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Back stops speech; super then handles the key as usual.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Stopping speech when 'Back' is pressed
	    if(keyCode==KeyEvent.KEYCODE_BACK)   {
	      stopSpeech();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
    /**
     * Returns true for a connected or connecting network, and false when there is no active
     * network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
	
	/**
	 * Saves the static lesson and index; both onCreate and onRestoreInstanceState read them back
	 * from these keys.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("lesson", lesson);
        savedInstanceState.putInt("index", index);
    }
	
	/**
	 * Called after onCreate, so the lesson and index set there are replaced by the saved ones;
	 * mySplittedElementList stays as onCreate built it.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Always call the superclass so it can restore the view hierarchy
      
         // Restore state members from saved instance
        lesson = (Lesson) savedInstanceState.getSerializable("lesson");
        // Keeps lessonToPlay and the static lesson pointing at the same restored object.
        lessonToPlay = ListenLessonActivityWords.lesson;
		index =  savedInstanceState.getInt("index");
    }
	
	 /** Menu init */
    @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.menu, menu);
	        return true;
	    }

    /**
     * Menu handling is passed to EasyEnglish.selectOption, and its result is returned as is.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return EasyEnglish.selectOption(item);
    }
    
    /**
     * Returns true when at least one activity handles the action with the default category.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
        packageManager.queryIntentActivities(intent,
        PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo.size() > 0) {
            return true;
        }
        return false;
     }

    /*************************
     *** ACTIVITY FUNCTIONS ***
     *************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Two requests come back here: the speech-data check and the voice recognizer.
	        if (requestCode == MY_DATA_CHECK_CODE) {
	    	    // On pass, the engine is created with this activity as listener, so onInit runs
	    	    // once it has bound.
	    	    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	    	        // data exists, so create our Text-To-Speech engine
	    	        mTts = new TextToSpeech(this, this);
	    	    }
	    	    else {
	    	        // Voice data missing: asking to install it
	    	        Intent installIntent = new Intent();
	    	        // When voice data is missing, the install screen is opened; the engine stays
	    	        // null and speech stays off.
	    	        installIntent.setAction(
	    	            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	    	        startActivity(installIntent);
	    	    }
	    	}
	        
	        // A failed or cancelled recognition does not raise indexVoiceExercise, so the next try
	        // asks for the same phrase.
	        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode != RESULT_OK){
	        		stopSpeech();
					Toast toast = Toast.makeText(ListenLessonActivityWords.this, "Recognizer failed", 1000);
					toast.show();
	        	}
			
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK){
				// Fill the list view with the strings the recognizer thought it could have heard
				stopSpeech();
				
				// This is the only place indexVoiceExercise is raised. It is raised before the lookup below,
				// so the first success reads element 0.
				indexVoiceExercise++;
				
				// At most one result is asked for in startVoiceRecognitionActivity, so this list
				// normally holds one recognized string.
				ArrayList<String> matches = data.getStringArrayListExtra(
						RecognizerIntent.EXTRA_RESULTS);
				
				// Each expected word is looked up as a whole entry of matches, and a missing word
				// is marked " XXX" in result.
				StringTokenizer st = new StringTokenizer(mySplittedElementList.get(indexVoiceExercise));
				String result = "";
    			while (st.hasMoreTokens()){
    				String s = st.nextToken();	
    				if (matches.contains(s)){
	    				result += s;
    				}
    				else
    					result +=" XXX";	    				
	    		}
				// The recognized list is shown in its toString form, for example "[hello there]".
				testo.setText(""+matches);

			}
	    }

	/**
	 * Speech is enabled only when the engine started, and the engine starts in Italian; English
	 * is set again before each English element.
	 */
	@Override
	public void onInit(int status) {
		setLocaleItalian();
		// A failed start leaves speech off for the whole screen, because the engine is created
		// only once per data check.
		canUseSpeech = status == TextToSpeech.SUCCESS;
	}
	
	/**
	 * Queues behind any speech already playing; dropped while the engine is not ready.
	 */
	public void speech(String s){
		if (canUseSpeech) mTts.speak(s, TextToSpeech.QUEUE_ADD, null);
	}

	/**
	 * Flushes the queue and speaks at once.
	 */
	public void speechInstant(String s){
		if (canUseSpeech) mTts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	
	public boolean isSpeaking(){
		return mTts.isSpeaking();
	}
	
	    /**
	     * The first stop runs only when speech is enabled. The finally block stops any existing
	     * engine anyway, so an engine whose init failed is still stopped. All exceptions are
	     * swallowed.
	     */
	    public void stopSpeech(){
	    	try{
	    	if (canUseSpeech)mTts.stop();
	    		} catch (Exception e) {
	    	}
	    	finally {
	    		try {
		    		if (mTts!=null) mTts.stop();
		    		} catch (Exception e2) {
		    	}
	    	}
	    }
	    
	    private void cleanText(){
	    	testo.setText("");
	    }
		/**
		 * Stops speech, switches to English, then shows and speaks the end message. The voice and
		 * writing variants below follow the same pattern.
		 */
		private void handleLessonComplete() {
	    	stopSpeech();
	    	  iCanSpeak = setLocaleEnglish();
		    	  testo.setText(LESSON_COMPLETE);
		    	  if (iCanSpeak) speech(LESSON_COMPLETE);
		 }
		private void handleLessonVoiceComplete() {
	    	stopSpeech();
	    	  iCanSpeak = setLocaleEnglish();
		    	  testo.setText(LESSON_VOICE_COMPLETE);
		    	  if (iCanSpeak)speech(LESSON_VOICE_COMPLETE);
		 }
		private void handleLessonWriteComplete() {
	    	stopSpeech();
	    	  iCanSpeak = setLocaleEnglish();
		    	  testo.setText(LESSON_WRITE_COMPLETE);
		    	  if (iCanSpeak) speech(LESSON_WRITE_COMPLETE);
		 }
		/**
		 * Speaks the start prompt only; testo is not changed.
		 */
		private void handleLessonBegin() {
				iCanSpeak = setLocaleEnglish();
				if (iCanSpeak) speech(PRESS_NEXT);
		 }
	
	/**
	 * wait may only be called while holding this object's monitor, which the synchronized modifier
	 * gives. It pauses the calling thread 30 ms, then a 30 ms vibration follows, and only when
	 * Main.vibration is 1.
	 */
	synchronized void vibrate(){
		if (Main.vibration==1){
			try {
				// An interruption is swallowed, and the finally block still vibrates.
				wait(30L);
				}
         	catch (Exception e){}
			finally {
				vibrator.vibrate(30L);
			}
		}
	}


	/**
	 * Sets the speech engine language to Italian.
	 * @return boolean true with success
	 */

	public boolean setLocaleItalian(){
		// Returns false if the engine reports the voice unavailable or the call throws, for
		// example while mTts is null.
		boolean result = false;
	    	try {
	    	// setLanguage's unavailable results are below LANG_AVAILABLE, while available or
	    	// better results pass this test.
	    	if (mTts.setLanguage(Locale.ITALIAN) < TextToSpeech.LANG_AVAILABLE) {
	    		countITA_ERROR ++;
	    		// The counters are static, so the warning appears at most three times per process
	    		// for each language.
	    		if(countITA_ERROR <=3){
	    			Toast toast = Toast.makeText(ListenLessonActivityWords.this, R.string.localization_error_it, 1000);
	    			toast.show();
	    		}
	    	}
	    	else {
	    		// true means the engine has the voice. It is false while mTts is still null.
	    			result = true;
	    	}
	    	} catch (Exception e){}
	return result;
	}
	
	/**
	 * Picks the UK or US voice from Main.localeSelected. Any other value returns false without
	 * touching the engine.
	 */
	public boolean setLocaleEnglish(){
		boolean result = false;
	    	try {
	    		// With "EN" the UK voice is set; the US branch below has the same three-warning
	    		// limit with its own counter.
	    		if (Main.localeSelected.equals("EN")){
	    	if (mTts.setLanguage(Locale.UK) < TextToSpeech.LANG_AVAILABLE) {
	    		countUK_ERROR ++;
	    		if(countUK_ERROR <=3){
	    		Toast toast = Toast.makeText(ListenLessonActivityWords.this, R.string.localization_error_uk, 1000);
	    		toast.show();
	    		}
	    	}
	    	else {
	    		// true means the engine has the voice. It is false while mTts is still null.
	    		result = true;
	    	}
	    		} else if (Main.localeSelected.equals("US")){
        	if (mTts.setLanguage(Locale.US) < TextToSpeech.LANG_AVAILABLE) {
        		countUS_ERROR ++;
        		if(countUS_ERROR <=3){
        			Toast toast = Toast.makeText(ListenLessonActivityWords.this, R.string.localization_error_us, 1000);
        			toast.show();
        		}
        	}
        	else {
        		result = true;
        		}
        	}
	    	} catch (Exception e){}
	return result;
	}


	public boolean filterContentType(String element){

		boolean result = true;
		String url = "http://";
		if(element.startsWith(url)){
			Intent viewIntent = 
					new Intent("android.intent.action.VIEW",
							Uri.parse(element));
			startActivity(viewIntent);
			result = false;
		} else result = true;
				
		return result;
	}
	
	/**
	 * Fire an intent to start the voice recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
		// Any exception while building or starting the intent shows the recognizer-not-found
		// toast.
		try {
	    	// Free-form model, because the phrases are ordinary sentences rather than search
	    	// queries.
	    	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			
			// indexVoiceExercise+1 is the phrase that onActivityResult will compare with after it raises
			// indexVoiceExercise, so the prompt and the check refer to the same phrase.
			String element = mySplittedElementList.get(indexVoiceExercise+1);
			setLocaleEnglish(); // Always english!
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, element);
			// One result is asked for, so onActivityResult receives at most one string.
			intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	    
			setLocaleEnglish();
			// en-US or en-GB follows the English voice setting; for any other value no language
			// extra is set and the recognizer uses its default.
			if (Main.localeSelected.equalsIgnoreCase("US"))
		    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
			else if (Main.localeSelected.equalsIgnoreCase("EN"))
		    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-GB");
	    
	    
			// The result returns to onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} catch (Exception e) {
			Toast toast = Toast.makeText(ListenLessonActivityWords.this, R.string.voice_recognizer_not_found, 1000);
			toast.show();
		}
	}
}
