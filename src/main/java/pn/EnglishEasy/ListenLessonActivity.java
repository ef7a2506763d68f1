/*
 * Drives a lesson screen that shows and speaks a lesson's elements one at a time through a
 * text-to-speech engine, with listening, dictation and speech-recognition exercises. The static
 * lesson and index are shared with the rest of the app and survive in the saved-instance bundle.
 * onCreate binds every button, starts a voice-data check whose result creates the speech engine,
 * and splits the English elements into short sentences for the write and voice exercises. Each
 * button handler stops current speech, picks the engine language from the element's len, and
 * queues text with QUEUE_ADD so words, spelled letters and repeats play in order. Until onInit
 * succeeds, canUseSpeech stays false and the speech helpers play nothing.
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
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Implements OnInitListener so that the speech engine created in onActivityResult reports back
 * through onInit, which turns speech on.
 */
public class ListenLessonActivity extends Activity implements OnInitListener{

	/**
	 * Created only when a new random lesson is requested, using the application context stored in
	 * the static field.
	 */
	DataContainer dataContainer;
	private StartAppAd startAppAd = new StartAppAd(this);
	ImageView nextAndStart;
	ImageView backAndStart;
	ImageView changeLocaleEnglish;
	ImageView changeSpellingMode=null;
	ImageView translateLauncher=null;
	
	ImageView listenAll;
	ImageView voice;
	ImageView write;
	ImageView easyEnglishImage;
	
	ImageView imageLessonExplore;
	
	LinearLayout linearLayoutBackground;
	Toast toast;
	String myLocale;
	
	private static  final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Static and shared between instances and with other screens; onCreate reads it back from the
	 * bundle only when it is still null.
	 */
	static Lesson lesson;
	/**
	 * Points at the same Lesson as the static field; every new lesson and every state restore
	 * reassigns both together.
	 */
	private Lesson lessonToPlay=null;
	ImageView stop;
	TextView textView;
	AlertDialog.Builder alertLessonExplorer;
	
	AlertDialog.Builder alert;
	/**  Constanti linguistiche*/
	final static String VOICE_RECOGNIZER_FOUND="Voice recognizer found";
	final static String VOICE_RECOGNIZER_NOT_FOUND="Voice recognizer not found";
	
	/** Per il controllo iniziale sulle librerie linuistiche installate */
	static final int MY_DATA_CHECK_CODE = 1;
	/**
	 * Stays null until the voice-data check passes in onActivityResult, so calls that reach it
	 * earlier can fail, and the locale setters catch that failure.
	 */
	private TextToSpeech mTts;
	static Context context;
	
	/**  Array of string elements */
	List<String> mySplittedElementList;
	EditText edit;
	TextView testo,testo2, testo3,testo4,testo5;
	
	/** Spell Mode = SPELLING*/ 
	static boolean spellMode=true;
	
	/**  Controllo esistenza reti Mobili e WIFI */
	boolean connectivity;
	
	/** Controllo presenza librerie vocali*/
	static boolean voiceIsPresent=false;
	
	/**
	 * Position of the element currently shown in lesson.speakList; -1 means nothing has been
	 * played yet, and next first moves it to 0.
	 */
	static int index = -1;
	
	/**  Costanti di lingue*/
	final static String LISTENING_MODE="Listening Mode.";
	final static String WRITING_MODE="Writing Mode.";
	final static String SPEAKING_MODE="Speaking Mode.";
	
	final static String LESSON_VOICE_COMPLETE="No more voice excercises.";
	final static String LESSON_COMPLETE="Lesson completed.";
	final static String LESSON_WRITE_COMPLETE="No more writing excercises.";
	final static String LISTEN_AND_WRITE="Listen and write:";
	final static String PRESS_NEXT="Press on the right arrow to begin.";
	final static String EXCELLENT="Excellent";
	final static String AUTOMATIC_SPEECH="Lesson start.";
	final static String LETTER="Letter";
	
	/**  Separatori*/
	static final String BLANK_STRING = "";
	static final String HTTP_PREFIX = "http://";
	Vibrator vibrator;
	
	/**
	 * Static, so each of the three language-error toasts appears at most three times per process
	 * across every instance of this screen.
	 */
	static int countITA_ERROR=0;
	static int countUK_ERROR=0;
	static int countUS_ERROR=0;
	

	/** Google Ads. Il seguente è il codice per creare la view contenete AdMob */
	private com.google.android.gms.ads.AdView adView;
	
	/**
	 * Replaces the lesson with a random vocabulary lesson, resets the element and exercise indexes
	 * to -1, and rebuilds the sentence list the same way onCreate does.
	 */
	private OnClickListener easyEnglishClickListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast toast= Toast.makeText(ListenLessonActivity.this, "New Vocabulary Lesson...", Toast.LENGTH_SHORT);
			toast.show();
			if(dataContainer==null){
				dataContainer= new DataContainer(false,ListenLessonActivity.context);
			}
			 // The static lesson is overwritten, so the next saved state and other readers of the
			 // static field see the new lesson.
			 lesson=dataContainer.generateRandomWordsLesson();
			indexListeningExercise=-1;
			indexVoiceExercise=-1;
			mySplittedElementList=new ArrayList<String>();
			
			lessonToPlay=lesson;
			index=-1;
			testo.setText(PRESS_NEXT);
			
			// Every element of speakList, the last one too, can give exercise sentences.
			for (int i = 0; i < lessonToPlay.speakList.size(); i++ ) {	
		
				SpeakElement speakElement = lessonToPlay.speakList.get(i); 		
						
				// Only English elements that are not marked for exclusion give sentences; other
				// elements are skipped entirely.
				if(speakElement.len.equals(SpeakElement.LEN_EN)&& !speakElement.isToExclude()){
					String s=speakElement.getElement();
					StringTokenizer tokenizer=new StringTokenizer(s,".");
										
					while(tokenizer.hasMoreElements()){
						String el=tokenizer.nextToken();
						el=el+".";
						StringTokenizer tokenizer1=new StringTokenizer(el);
						StringTokenizer tokenizer2=new StringTokenizer(el,",");
						
						if(tokenizer1.countTokens()<5 && tokenizer2.countTokens()<2){
							mySplittedElementList.add(el);
						}						
					}
				}			
			}		
			// With no usable sentence both exercise buttons are hidden, so those listeners only
			// run when at least one sentence exists.
			if(mySplittedElementList.size()==0){
				voice.setVisibility(View.INVISIBLE);
				write.setVisibility(View.INVISIBLE);
			}
			else{
				voice.setVisibility(View.VISIBLE);
				write.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Order matters here: the layout must be set before any findViewById, the lesson must be
	 * restored before its elements are read, and the sentence list must be built before the
	 * exercise buttons are shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		StartAppAd.init(this, "YOUR_DEVELOPER_ID","YOUR_APP_ID");
		
		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
			
		
		
		// Kept in a field on the screen, but none of the code shown calls it afterwards.
		datasource=new WordDataSource(this);
		// The application, so the static field keeps no closed screen alive.
		ListenLessonActivity.context=getApplicationContext();
			
			
		// Colors the parent of the platform title view when such a view exists; with no title bar
		// the lookup gives null and the color step is skipped.
		final View titleView = getWindow()
				.findViewById(android.R.id.title);
		if (titleView != null) {
			final ViewParent parent = titleView.getParent();
			if (parent != null && (parent instanceof View)) {
				((View) parent).setBackgroundColor(Main.colorRed);
			}
		}
		
		
		setContentView(R.layout.new_layout_listen_lesson);
		
		
		// Stores the network state once at creation; the handlers later call isOnline again
		// instead of reading this field.
		ConnectivityManager conMgr =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			 this.connectivity=true;
		} else {
			 this.connectivity=false;
		}
	
		/** Gestisce l'indice della lezione*/
		index=-1;
		
		testo=findViewById(R.id.testo);
				
		/** INIZIALIZZAZIONE LESSON DA RESUMEINSTANCE, GESTISCE IL BACK E IL CAMBIAMENTO ORIENTAZIONE */

		if(lesson==null){
			// Reached when the static lesson has been lost, for example after the process was
			// recreated, so the lesson and index come from the bundle written by
			// onSaveInstanceState.
			Log.d("log", "lesson is null");
			lesson =(Lesson)savedInstanceState.getSerializable("lesson");
			index=savedInstanceState.getInt("index");
			
			// A bundle without a lesson leaves nothing to show, so the process is ended rather
			// than continuing with a null lesson.
			if(lesson==null){
				System.exit(0);
			}else
				if(lesson.speakList.size()>index&& index>=0)
					try{
						testo.setText(""+lesson.speakList.get(index).getElement());
					}catch(Exception e){
						testo.setText(""+lesson.speakList.get(0).getElement());
					}
				else
					testo.setText(""+lesson.speakList.get(0).getElement());
			}
		/* Se la lingua del dispositivo e l'italiano, la lingua locale e Italian*/
		 if("it".equals(Locale.getDefault().getLanguage())){
					// On an Italian device, Italian translation mode and Italian-only lesson
					// loading are switched on for the rest of the app.
					Main.MODE_TRANSLATION=Main.MODE_VOCABULARY_TRANSLATION_ITA;
					myLocale=Locale.getDefault().getLanguage();
					Main.loadLessonsOnlyForItalian=true;
				}else{
					myLocale=Locale.getDefault().getLanguage();					
				}
		 // Whatever the branch above did, myLocale ends as the device language; it becomes the
		 // target language passed to the translator.
		 myLocale=Locale.getDefault().getLanguage();					
		
		/** NEXT */
		
		nextAndStart=this.findViewById(R.id.imageButtonNext);
		
		stop=this.findViewById(R.id.imageButtonStop);
		changeLocaleEnglish= findViewById(R.id.ImageViewChangeLocaleEnglish);
		changeSpellingMode= findViewById(R.id.ImageViewConfig);
		translateLauncher= findViewById(R.id.ImageViewTransalte);
	
		
		backAndStart=this.findViewById(R.id.imageButtonBack);
		listenAll=this.findViewById(R.id.imageButtonSpeak);
		voice=this.findViewById(R.id.ImageButtonMicrofono);
		write=this.findViewById(R.id.ImageButtonPenna);
			
		// Each button is bound to one of the listener fields defined further down; those fields
		// are set in their declarations, so they are not null here.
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
		
		// The lesson's flag sets the first visibility of the exercise buttons, but the
		// sentence-list check below sets it again and has the final say.
		if(!lesson.isReadingAndListening()){
			voice.setVisibility(View.INVISIBLE);
			write.setVisibility(View.INVISIBLE);
		}else{
			voice.setVisibility(View.VISIBLE);
			write.setVisibility(View.VISIBLE);
		}
		
		/**Controllo sulle librerie vocali installate*/
		Intent checkIntent = new Intent();
		// The engine is not created here; the check's answer arrives in onActivityResult with
		// MY_DATA_CHECK_CODE, and only a passing answer creates mTts.
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
		
		/** Colori sfondi */
		linearLayoutBackground=this.findViewById(R.id.linearLayout0);
		linearLayoutBackground.setBackgroundColor(Color.WHITE);
		testo.setTextColor(Color.BLACK);
		// A restored index other than -1 keeps the element text shown above; a fresh start shows
		// the prompt to press next.
		if(index==-1){
			testo.setText(PRESS_NEXT);
		}
		
		TableRow tableRowTop2=this.findViewById(R.id.tableRowTop2);
		tableRowTop2.setBackgroundColor(Main.colorGreyLightGoogle);
		
		// An empty list of activities answering the recognition intent means no recognizer is
		// installed; voiceIsPresent is only ever set to true here.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0)
		{
			Toast.makeText(this, R.string.voice_recognizer_not_found, 1000).show();
			
		}else{
			Toast.makeText(this, R.string.voice_recognizer_found, 1000).show();
			voiceIsPresent=true;
		}
		
		/** Controllo sulla connessione intenrnet*/
		if(!isOnline()){
			Toast t=Toast.makeText(this, R.string.connection_not_found, 1000);
			t.show();
		}
		
		// Same splitting as the new-lesson listener: English, non-excluded elements are cut at
		// each period, and short pieces without commas become exercise sentences.
		mySplittedElementList=new ArrayList<String>();
		
		lessonToPlay=lesson;
		
		for (int i = 0; i < lessonToPlay.speakList.size(); i++ ) {	
	
			SpeakElement speakElement = lessonToPlay.speakList.get(i); 		
					
			if(speakElement.len.equals(SpeakElement.LEN_EN)&& !speakElement.isToExclude()){
				String s=speakElement.getElement();
				StringTokenizer tokenizer=new StringTokenizer(s,".");
									
				while(tokenizer.hasMoreElements()){
					String el=tokenizer.nextToken();
					el=el+".";
					StringTokenizer tokenizer1=new StringTokenizer(el);
					StringTokenizer tokenizer2=new StringTokenizer(el,",");
					
					if(tokenizer1.countTokens()<5 && tokenizer2.countTokens()<2){
						mySplittedElementList.add(el);
					}						
				}
			}			
		}		
		if(mySplittedElementList.size()==0){
			voice.setVisibility(View.INVISIBLE);
			write.setVisibility(View.INVISIBLE);
		}
		else{
			voice.setVisibility(View.VISIBLE);
			write.setVisibility(View.VISIBLE);
		}
		
		// Used by vibrate, which reads Main.vibration before each buzz.
		vibrator =  ( Vibrator ) getSystemService( Context.VIBRATOR_SERVICE );
		lessonToPlay.getName().startsWith("Irregular");
		
		LinearLayout linearLayout3=findViewById(R.id.linearLayout3);
		          // Create the adView
		         adView = new com.google.android.gms.ads.AdView(this);
		         adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
		         AdRequest adRequest = new AdRequest.Builder().build();
		         adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		        
		           // Initiate the request to the ad servers
		         adView.loadAd(adRequest);
		           // Add the adView to it
		         linearLayout3.addView(adView);
	
		         StartAppAd.showSlider(this);
		
		imageLessonExplore=findViewById(R.id.ImageViewLessonExplore);
		imageLessonExplore.setOnClickListener(imageLessonExploreClickListener);
		
		easyEnglishImage=findViewById(R.id.ImageEasyEnglish);
		easyEnglishImage.setOnClickListener(easyEnglishClickListener);
		
		// Hidden from the start, so its listener only runs if something else makes the image
		// visible.
		easyEnglishImage.setVisibility(View.INVISIBLE);
		
	}
	
     /**
      * Releases the banner, stops queued speech and shuts down the engine; mTts can still be null
      * if the voice-data check never passed.
      */
     @Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			}
     	// Stops speech so queued text does not keep playing after the screen closes, and shuts
     	// the engine down to release its service connection.
     	this.stopSpeech();
     	if (mTts != null) {
     		mTts.shutdown();
     	}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	 /**
	  * Stops speech on back before the default handling closes the screen, so the queue does not
	  * keep playing.
	  */
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		       if(keyCode == KeyEvent.KEYCODE_BACK)
		       {
		    	   this.stopSpeech();
	        }
		     return super.onKeyDown(keyCode, event);  
	
		   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	/**
	 * The menu choice is handled by EasyEnglish.selectOption, whose result becomes the return
	 * value here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return EasyEnglish.selectOption(item);
	}
	
	/**
	 * Unlike the check in onCreate, a connection that is still being set up also counts as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
			}
		return false;
	    }
	
	 /**
	  * Stores the static lesson and the current index; onCreate and onRestoreInstanceState read
	  * them back under the same keys.
	  */
	 @Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
			
		  super.onSaveInstanceState(savedInstanceState);

		  // Save UI state changes to the savedInstanceState.
		  // This bundle will be passed to onCreate if the process is
		  // killed and restarted.
		  savedInstanceState.putSerializable("lesson", lesson);	 		 	  
		  savedInstanceState.putInt("index", index);
		  		  }
		 
		 /**
		  * Runs after onCreate on recreation and sets lessonToPlay as well, so both references
		  * point at the restored lesson.
		  */
		 @Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {

		  super.onRestoreInstanceState(savedInstanceState);
		  
		  lesson= (Lesson) savedInstanceState.getSerializable("lesson");
		  lessonToPlay=lesson;
		  index=savedInstanceState.getInt("index");
		  		 
		 }
		 
		 /**
		  * MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is
		  * what startActivity resolves against.
		  */
		 public static boolean isIntentAvailable(Context context, String action) {
			 
			
			    final PackageManager packageManager = context.getPackageManager();
			    final Intent intent = new Intent(action);
			    List<ResolveInfo> list =
			            packageManager.queryIntentActivities(intent,
			                    PackageManager.MATCH_DEFAULT_ONLY);
			    return list.size() > 0;
			}
		 
		/**
		 * Sends the word chosen in the translate dialog to the translation app named by the
		 * component; when starting it throws, for example because the app is missing, the store
		 * page for that app is opened instead.
		 */
		public void callTranslator(){
			try{
				Intent i=new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT,""+wordToTranslate);
				i.putExtra("key_text_input",  "");
				i.putExtra("from",  ""+Locale.ENGLISH);
				// The source is always English and the target is the device language held in
				// myLocale.
				i.putExtra("to", ""+myLocale);
				i.setComponent(new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.HomeActivity"));

				startActivity(i);
			}catch(Exception e){
				Toast t=Toast.makeText(ListenLessonActivity.this, "Install Google Translate, please.", 1000);
				t.show();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.translate"));
				startActivity(intent);
			}
		}
			
		/** Controlla l'esistenza delle librerie vocali */	
		@Override
	    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
	        
			// The answer to the voice-data check started in onCreate: a pass creates the engine
			// with this screen as listener, anything else opens the system installer for speech
			// data.
			if (requestCode == MY_DATA_CHECK_CODE) {
	        	if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
	        	    // success, create the TTS instance
	        		mTts = new TextToSpeech(this, this);
	        	} else {
	        	  // missing data, install it
	        	  Intent installIntent = new Intent();
	        	  installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	        	  startActivity(installIntent);
	        	 }
	        }
			    
			// A cancelled or failed recognition leaves indexVoiceExercise where it was.
			if(requestCode==VOICE_RECOGNITION_REQUEST_CODE){
			    if(resultCode!=RESULT_OK){
				this.stopSpeech();
					Toast t=Toast.makeText(this,"Recognizer failed",1000);
					t.show();
					}
			}
			   
			   if(requestCode==VOICE_RECOGNITION_REQUEST_CODE && resultCode==RESULT_OK){
			    
				   this.stopSpeech();
				   // indexVoiceExercise moves forward only after a successful recognition; on failure it
				   // stays, so the next microphone tap prompts the same sentence again.
				   indexVoiceExercise++;
			    	// Recognition results are a list of whole transcriptions; one result was
			    	// requested in startVoiceRecognitionActivity.
			    	ArrayList<String>matches= data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			    	
			    	// Controllo sul tokenizer per ottenere l'elemento vero da confrontare con quello simile!
			    	StringTokenizer token=new StringTokenizer(mySplittedElementList.get(indexVoiceExercise));
			    	String result="";
			    	
			    	// Each sentence word is tested against the whole transcriptions, so a word
			    	// only matches when a transcription equals that single word.
			    	while (token.hasMoreTokens()) {
			    		
						String element = token.nextToken();
						if(matches.contains(element)){
							result+=element;
						}else{
							result+=" XXX";
						}
			    		
			    		}
			    	
			    	// Shows the transcription list in its string form, such as "[i am happy]" for
			    	// one result.
			    	testo.setText(""+matches);
					   
			       }
				    }
		@Override
		public void onInit(int status) {		
		// The engine starts with Italian; speech is enabled only when the engine started.
		setLocaleItalian();
		canUseSpeech=(status==TextToSpeech.SUCCESS);
		}
		
		
		/**
		 * Appends to the engine queue, so several calls play one after another; nothing happens
		 * before onInit has succeeded.
		 */
		public void speech(String s) {
			if(canUseSpeech){
				mTts.speak(s,
						TextToSpeech.QUEUE_ADD,
						null);
			}
			
		}
		
		/**
		 * Empties the queue before speaking, so whatever was queued earlier is dropped.
		 */
		public void speechInstant(String s) {
			if(canUseSpeech){
				mTts.speak(s,
						TextToSpeech.QUEUE_FLUSH,  // Drop all pending entries in the playback queue.
						null);
			}
			
		}
		
		/**
		 * Reads mTts directly without the canUseSpeech check, so it needs the engine to exist.
		 */
		public boolean isSpeaking(){
			return mTts.isSpeaking();
		}
		
		/**
		 * The first stop only runs once the engine has started; the finally block stops again
		 * whenever mTts exists, and exceptions from either call are ignored.
		 */
		public void  stopSpeech(){
	
			try
			{
				if(canUseSpeech){
					mTts.stop();
				}
			}catch(Exception e){
				// stop is retried below
			}
			finally{
				try{
					if (mTts != null) {
						mTts.stop();
					}
				}catch(Exception e){
					//do nothing
				}
			}
			
		}
		
		private void cleanText(){
			testo.setText("");
		}
		
		
		/**
		 * The three completion handlers share one pattern: stop speech, switch to the chosen
		 * English voice, show the message and speak it only if that voice is available.
		 */
		private void handleLessonComplete(){
			stopSpeech();
			iCanSpeak=setLocaleEnglish();
			testo.setText(LESSON_COMPLETE);
			if(iCanSpeak){
				speech(LESSON_COMPLETE);
			}
		}
		
		
		private void handleLessonVoiceComplete(){
			stopSpeech();
			iCanSpeak=setLocaleEnglish();
			testo.setText(LESSON_VOICE_COMPLETE);
			if(iCanSpeak){
				speech(LESSON_VOICE_COMPLETE);
			}
		}
		
		private void handleLessonWriteComplete(){
			stopSpeech();
			iCanSpeak=setLocaleEnglish();
			testo.setText(LESSON_WRITE_COMPLETE);
			if(iCanSpeak){
				speech(LESSON_WRITE_COMPLETE);
			}
		}
		
		/**
		 * Called from back when nothing has been played yet; it only speaks the prompt and leaves
		 * the index at -1.
		 */
		private void handleLessonBegin(){
			iCanSpeak=setLocaleEnglish();
			if(iCanSpeak){
				speech(PRESS_NEXT);
			}
		}
		
		/**
		 * Synchronized because wait needs this object's monitor; wait(30) pauses 30 ms and the
		 * finally block then vibrates 30 ms, even when the wait throws and the method returns.
		 */
		synchronized void vibrate(){
			if(Main.vibration==1){
			try
	        {
				wait(30);
	        }
	       catch(Exception e)
	       {
	           return;
	       }
	       finally{
	    	   vibrator.vibrate(30);
	       }
					
			}
					
		}
		
		/**
		 * true means the engine has the voice. The error toast appears at most three times per
		 * process.
		 */
		public boolean setLocaleItalian(){
			boolean isOk=false;
			try{

				// setLanguage results below LANG_AVAILABLE mean the language is missing or not
				// supported; with mTts still null the call throws, is caught, and false is
				// returned.
				if (mTts.setLanguage(Locale.ITALIAN) < TextToSpeech.LANG_AVAILABLE) {
					countITA_ERROR++;
					if(countITA_ERROR<=3){
						Toast t=Toast.makeText(this, R.string.localization_error_it, 1000);
						t.show();
					}
				} else {
					
					isOk=true;
				}
				}catch(Exception e){
					
				}
			return isOk;
		}
		
		/**
		 * "EN" selects the UK voice and "US" the US voice; any other value leaves the engine
		 * untouched and returns false, and exceptions such as a null engine also give false.
		 */
		public boolean setLocaleEnglish(){
			boolean isOk=false;
			try{
				if(Main.localeSelected.equals("EN")){		
						if (mTts.setLanguage(Locale.UK) < TextToSpeech.LANG_AVAILABLE) {
							countUK_ERROR++;
							if(countUK_ERROR<=3){
								Toast t=Toast.makeText(this, R.string.localization_error_uk, 1000);
								t.show();
							}
						} else {
							isOk=true;
						}		
				}else{
					if(Main.localeSelected.equals("US")){
						if (mTts.setLanguage(Locale.US) < TextToSpeech.LANG_AVAILABLE) {
							countUS_ERROR++;
							if(countUS_ERROR<=3){
								Toast t=Toast.makeText(this, R.string.localization_error_us, 1000);
								t.show();
							}
						} else {
							isOk=true;
						}
					}	
				}
				}catch(Exception e){
					
				}
			return isOk;
		}
		
		
		/**
		 * Text starting with the http prefix is opened in a viewer instead of being shown or
		 * spoken, and false tells the caller to skip speaking it; https text is treated as plain
		 * text.
		 */
		public boolean filterContentType(String s){
				boolean iCanSpeak=true;
								
				if(s.startsWith(HTTP_PREFIX)){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(s));
					
					startActivity(i);
					iCanSpeak=false;
				}
						
				return iCanSpeak;
		}
		
		
		/**
		 * Lists every element of the lesson and jumps to the one picked, playing it the same way
		 * the next button does.
		 */
		private OnClickListener imageLessonExploreClickListener=new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				alert = new AlertDialog.Builder(ListenLessonActivity.this);

				alert.setTitle("Lesson, jump to:");

				CharSequence[] items=new CharSequence[lesson.speakList.size()];
				
				for(int i=0; i<lesson.speakList.size(); i++){
					items[i]=lesson.speakList.get(i).getElement();
				}
				alert.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The picked position becomes the shared index, so next, back, repeat and
					// translate continue from it.
					index = which;
					vibrate();
					stopSpeech();
					if(lessonToPlay.speakList.size()>index){
						SpeakElement speakElement = lessonToPlay.speakList.get(index); 		
						// An element whose len is neither English nor Italian leaves iCanSpeak as
						// the last handler set it.
						if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN))
							iCanSpeak=setLocaleEnglish();
						if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA))
							iCanSpeak=setLocaleItalian();
						
						if(filterContentType(speakElement.getElement())){
							if(iCanSpeak){
								speech(speakElement.getElement());
							}
							testo.setText(speakElement.getElement());
						}
						
						if(iCanSpeak){
						if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)){
							StringTokenizer token=new StringTokenizer(speakElement.element);
							int x=0;
							if(token.countTokens()==1 && Main.spelling_vocabulary){
			    				String s=token.nextToken();
			    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD, null);
			    				for(int z=0;z<speakElement.element.length(); z++){
			    					mTts.speak(" "+speakElement.element.charAt(z)+".", TextToSpeech.QUEUE_ADD,  null);
			    				}
			    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD,  null);
			    			}else{
			    			while(token.hasMoreTokens()&&Main.spelling){		
			    				x++;
			    				String s=token.nextToken();
			    				if(s.equalsIgnoreCase(LETTER)&& x==1){
			    					break;
			    				}
							mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD,  null);
							}
			    			}
							if(x>4&&iCanSpeak){
								speech(""+speakElement.element);
							}
						}
						}
					}else{
						handleLessonComplete();
					}
				}
				});
				alert.create();
				alert.show();
				
				
			}
			
			
		};
							
		private WordDataSource datasource;
		/**
		 * Position in the sentence list of the last dictation sentence handed out; -1 means none
		 * yet.
		 */
		int indexListeningExercise=-1;
		
		int i=1;
		/**
		 * Position in the sentence list of the last sentence recognized successfully; the next
		 * voice prompt is the sentence after it.
		 */
		int indexVoiceExercise=-1;
		/**
		 * Shared by all handlers and overwritten by each locale switch, so it reflects the
		 * language of the most recent element.
		 */
		boolean iCanSpeak=false;
		
		
	    /**
	     * Moves index forward by one and plays that element; past the last element it plays the
	     * completion message instead, and index stays on the last element.
	     */
	    private OnClickListener nextAndStartClickListener=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				vibrate();
				stopSpeech();
				// With index -1 the first press shows element 0; with a 3-element lesson and index
				// 2 the condition is false and the lesson ends.
				if(lessonToPlay.speakList.size()>index+1){
					index++;
					SpeakElement speakElement = lessonToPlay.speakList.get(index); 		
					if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN))
						iCanSpeak=setLocaleEnglish();
					if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA))
						iCanSpeak=setLocaleItalian();
					
					// Links are opened instead of shown, so the text view keeps its previous
					// content for such elements.
					if(filterContentType(speakElement.getElement())){
						if(iCanSpeak){
							speech(speakElement.getElement());
						
						}
						testo.setText(speakElement.getElement());
					}
					
					
					if(iCanSpeak){
					if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)&&iCanSpeak){
						StringTokenizer token=new StringTokenizer(speakElement.element);
						int x=0;
						// A single English word is spelled when single-word spelling is on: "cat"
						// queues "cat.", " c.", " a.", " t.", then "cat." again.
						if(token.countTokens()==1 && Main.spelling_vocabulary){
		    				String s=token.nextToken();
		    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD, null);
		    				for(int z=0;z<speakElement.element.length(); z++){
		    					mTts.speak(" "+speakElement.element.charAt(z)+".", TextToSpeech.QUEUE_ADD,  null);
		    				}
		    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD,  null);
		    			}else{
		    			// Otherwise each word is queued separately while sentence spelling is on;
		    			// a first word equal to the LETTER constant stops this at once with x = 1.
		    			while(token.hasMoreTokens()&&Main.spelling){		
		    				x++;
		    				String s=token.nextToken();
		    				if(s.equalsIgnoreCase(LETTER)&& x==1){
		    					break;
		    				}
						mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD,  null);
						}
		    			}
						// After more than four words the whole sentence is queued again, so a
						// six-word sentence plays once whole, then word by word, then whole again.
						if(x>4&&iCanSpeak){
							speech(""+speakElement.element);
						}
					}
				}
					
						
				}else{
					handleLessonComplete();
				}		
		}};
		
    	
	/**
	 * Queues the whole lesson in order without moving index: the opening line flushes the queue,
	 * then each element is added in its own language, then the completion message.
	 */
	private OnClickListener listenAllClickListener=new OnClickListener(){
						
			@Override
			public void onClick(View v) {
				vibrate();
				stopSpeech();
				
				testo.setText(LISTENING_MODE);
				setLocaleEnglish();
				speechInstant(AUTOMATIC_SPEECH);
				
				int contatoreInterno=-1;
				
				// The counter starts at -1 and is raised before each read, so it covers positions
				// 0 through size-1.
				while(lesson.speakList.size()>contatoreInterno+1){
					contatoreInterno++;
				SpeakElement speakElement = lesson.speakList.get(contatoreInterno); 		
				if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN))
					iCanSpeak=setLocaleEnglish();
				if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA))
					iCanSpeak=setLocaleItalian();
				
				if(iCanSpeak){
					speech(speakElement.element);
					}
				
					if(iCanSpeak){
					if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN)&&iCanSpeak){
					StringTokenizer token=new StringTokenizer(speakElement.element);
					int x=0;
					if(token.countTokens()==1 && Main.spelling_vocabulary){
	    				String s=token.nextToken();
	    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD, null);
	    				for(int z=0;z<speakElement.element.length(); z++){
	    					mTts.speak(" "+speakElement.element.charAt(z)+".", TextToSpeech.QUEUE_ADD,  null);
	    				}
	    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD,  null);
	    			}else{
	    			// Word-by-word reading also needs the lesson to be a speaking-mode lesson, a
	    			// condition the next and explore handlers do not have.
	    			while(token.hasMoreTokens()&&Main.spelling&&lesson.speakingModeLesson){		
	    				x++;
	    				String s=token.nextToken();
	    				if(s.equalsIgnoreCase(LETTER)&& x==1){
	    					break;
	    				}
					mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD,  null);
					}
	    			}
					
					if(x>4&&iCanSpeak){
						speech(""+speakElement.element);
					}
					} 
				}				
				}/** While */
				
				// The completion message goes on the end of the queue, so it plays after every
				// element.
				iCanSpeak=setLocaleEnglish();
				if(iCanSpeak){
					mTts.speak(LESSON_COMPLETE, TextToSpeech.QUEUE_ADD,  null);
				}
		}};
		
		/** BACK*/
		
	    private OnClickListener backAndStartClickListener=new OnClickListener() {
				// Steps index back by one and replays that element; at 0 it replays the first
				// element, and at -1 it speaks the start prompt.
				@Override
				public void onClick(View v) {
					   	 stopSpeech();

					   // For index 1 this moves to 0; index 0 falls through to the branch that
					   // repeats element 0 without moving.
					   if(index-1>-1){
						index--;
						SpeakElement speakElement = lesson.speakList.get(index);
						
						if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN))
							iCanSpeak=setLocaleEnglish();
						if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA))
							iCanSpeak=setLocaleItalian();

						testo.setText(speakElement.element);
						
						if(iCanSpeak){
							speech(speakElement.element); 
						}
						
					}else if(index==0){
						
						SpeakElement speakElement = lesson.speakList.get(index);
						
						if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_EN))
							iCanSpeak=setLocaleEnglish();
						if(speakElement.len.equalsIgnoreCase(SpeakElement.LEN_ITA))
							iCanSpeak=setLocaleItalian();
							
							testo.setText(speakElement.element);
									if(iCanSpeak){
										speech(speakElement.element);
									}
						
					}else{
						// Only index -1 reaches this branch, since the two branches above cover
						// every index of 0 or more.
						handleLessonBegin();
					}
					
				}
				
			};
			
			
		   
		   /**
		    * Stops whatever is playing or queued; index and exercise positions stay where they
		    * are.
		    */
		   private OnClickListener stopClickListener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					vibrate();
					stopSpeech();
				}
				
			};	
			
		   /**
		    * Checked by repeat, which only rewrites the text view while this is 0.
		    */
		   int stateWrite=0;
		   /**
		    * Dictation exercise: takes the next sentence from the sentence list, reads it aloud
		    * after a countdown, and opens a dialog where the typed answer is checked word by word.
		    */
		   private OnClickListener writeClickListener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					vibrate();
					stopSpeech();
										
					// When every sentence has been handed out, the write-complete message plays
					// instead.
					if(mySplittedElementList.size()>indexListeningExercise+1){
						
						indexListeningExercise++;
						String elementToSpeak=mySplittedElementList.get(indexListeningExercise);
						
					iCanSpeak=setLocaleEnglish();
					
			
					if(elementToSpeak==null){
						handleLessonComplete();
					}else{
						cleanText();
						testo.setText(WRITING_MODE);
						stopSpeech();
						
						StringTokenizer token;
						int x;
						// The countdown and sentence are only queued when the English voice is
						// available; the answer dialog opens either way.
						if(iCanSpeak){
							speech("Listening and writing exercise.");
							speech("3");
							speech("2");
							speech("1");
							speech("Go!");
							speech(" ");
							
							token=new StringTokenizer(elementToSpeak);
						
							// spellMode decides whether the sentence is read word by word after
							// the countdown.
							if(spellMode){
								x=0;
								if(token.countTokens()==1 && Main.spelling_vocabulary){
				    				String s=token.nextToken();
				    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD, null);
				    				for(int z=0;z<elementToSpeak.length(); z++){
				    					mTts.speak(" "+elementToSpeak.charAt(z)+".", TextToSpeech.QUEUE_ADD,  null);
				    				}
				    				mTts.speak(s+".", TextToSpeech.QUEUE_ADD,  null);
				    			}
				    			else{
				    			while(token.hasMoreTokens()){		
				    				x++;
				    				String s=token.nextToken();
				
							if(iCanSpeak){
								mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD,  null);
							}
								}
				    			}
								
								/** FINE*/
							if(x>4&&iCanSpeak){
				
								speech(elementToSpeak);
							}
							} 
						}
						/**   if (Speek e' true)  */
						if(iCanSpeak){
							// When spellMode is set, the sentence is queued word by word a second
							// time, again followed by the whole sentence when it has more than
							// four words.
							token=new StringTokenizer(elementToSpeak);
							
							if(spellMode){
								x=0;
								while(token.hasMoreTokens()){		
									x++;
									String s=token.nextToken();
									if(iCanSpeak){
									mTts.speak(" "+s+" ", TextToSpeech.QUEUE_ADD,  null);
										}
									}
								
								/** FINE*/
								if(x>4&&iCanSpeak){
			
									speech(elementToSpeak);
								}
								}
						}
								
						/** FINE FASE SPEECH*/
		
						alert = new AlertDialog.Builder(ListenLessonActivity.this);
						alert.setTitle("Excercise");
						alert.setMessage("Listen and write");
		
		
						// Created for each exercise, so the OK handler reads the text typed in
						// this dialog only.
						final EditText inputEdit = new EditText(ListenLessonActivity.this);
						alert.setView(inputEdit);
		
						alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							stopSpeech();
							
							String input = ""+inputEdit.getText();
							// Reads the sentence at indexListeningExercise when OK is pressed,
							// which is the one just spoken, since the counter only changes when
							// the button is pressed again.
							String sentence=mySplittedElementList.get(indexListeningExercise);
							StringTokenizer token=new StringTokenizer(sentence);
							
							StringTokenizer token2=new StringTokenizer(input);
							
							int numErrors=0;
							// Walks the sentence's words and takes the typed words in step, so
							// extra typed words at the end are ignored.
							while(token.hasMoreTokens()){
								
								
								/** If testo = "Writing Mode" display = null && then testo.append*/
								if(testo.getText().equals(WRITING_MODE)){
									cleanText();
								}
											
								String s=token.nextToken();
								if(token2.hasMoreElements()){
									String s2=token2.nextToken();
									// A typed word matches ignoring case, or when the sentence
									// word is that word plus one of . : , ? ! or wrapped in double
									// quotes; "happy." accepts "Happy".
									if(s2.equalsIgnoreCase(s)){
										testo.setText(testo.getText()+" "+s);
									}else if( s.equalsIgnoreCase(s2+".")){
										testo.setText(testo.getText()+" "+s);
									}else if(s.equalsIgnoreCase(s2+":")){
										testo.setText(testo.getText()+" "+s);
									}else if(s.equalsIgnoreCase("\""+s2+"\"")){
										testo.setText(testo.getText()+" "+s);
									}else if( s.equalsIgnoreCase(s2+",")){
										testo.setText(testo.getText()+" "+s);
									}else if( s.equalsIgnoreCase(s2+"?")){
										testo.setText(testo.getText()+" "+s);
									}else if( s.equalsIgnoreCase(s2+"!")){
										testo.setText(testo.getText()+" "+s);
									}else{
										testo.setText(testo.getText()+" xxx");
										numErrors++;
									}
									
			
								}else{
									testo.setText(testo.getText()+" xxx");
									numErrors++;
								}
								
							}
							// Praise is spoken only for a fully correct answer; errors are shown
							// only in the text view.
							if(numErrors==0){
								speech(EXCELLENT);
							}
							}
						});	
		
						// Cancel steps indexListeningExercise back, so the next press of the pen
						// button gives the same sentence again.
						alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							// Canceled.
							indexListeningExercise--;
							stopSpeech();
							}
						});
		
						alert.show();			
					}}else{
						handleLessonWriteComplete();
					}
				}
				
				};
				
			
				
		   /**
		    * Switches the English voice choice between UK and US; the new value is read the next
		    * time setLocaleEnglish or the recognizer setup runs.
		    */
		   private OnClickListener changeLocaleClickListener=new OnClickListener() {

				@Override
				public void onClick(View v) {
					
				// Any value that does not compare equal to "EN" here is set to "EN".
				if(Main.localeSelected=="EN"){
						Main.localeSelected="US";
						Toast t=Toast.makeText(ListenLessonActivity.this,R.string.select_locale_en_us,1000);
						t.show();
						}else{
							Main.localeSelected="EN";
							Toast t=Toast.makeText(ListenLessonActivity.this,R.string.select_locale_en_gb,1000);
							t.show();
							}
				
					}
				};
				
				
			/**
			 * Offers the words of the current element for translation; before the first element is
			 * played it only shows the start prompt.
			 */
			private OnClickListener translateClickListener=new OnClickListener() {

						@Override
						public void onClick(View v) {
									
							if(index !=-1){
								
								alert = new AlertDialog.Builder(ListenLessonActivity.this);
								alert.setTitle("Google Translate");
								
							
								StringTokenizer tokenizer= new StringTokenizer(lessonToPlay.speakList.get(index).getElement());
								
								// One entry per whitespace-separated word, so the loop below fills
								// every slot.
								CharSequence[] items=new CharSequence[tokenizer.countTokens()];
								for(int i=0; i<items.length;i++){
									if(tokenizer.hasMoreTokens()){
										String word=tokenizer.nextToken();
										// Only one trailing character is removed, so "word," shows
										// as "word" but "word.\"" keeps one mark.
										if(word.endsWith(".")||word.endsWith(";")||word.endsWith(",")||word.endsWith("'")||word.endsWith("\"")){
											word=word.substring(0, word.length()-1);
										}
										items[i]=word;
									}
								}
								
								
								alert.setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
										// Re-tokenizes the same element and takes the word at the
										// chosen position as it stands, so the text handed on is
										// the raw token.
										StringTokenizer tokenizer= new StringTokenizer(lessonToPlay.speakList.get(index).getElement());
										
										int j=0;
										wordToTranslate="";
										while(tokenizer.hasMoreElements()){
											String s=tokenizer.nextToken();
											if(j==which){
												wordToTranslate=s;
												break;
											}
											
											j++;
										}
										
										callTranslator();
									}
									});
								alert.create();
								alert.show();
								stopSpeech();
							}else{	
								Toast toast=Toast.makeText(ListenLessonActivity.this, "Press on the right arrow to begin!", 1000);
								toast.show();
							}
							}
						
					};
				
				/**
				 * Overwritten by every pick in the translate dialog before callTranslator reads
				 * it.
				 */
				private String wordToTranslate="Hello";
				
				/**
				 * Sets the two global spelling flags that the play handlers read: single-word
				 * spelling and sentence word-by-word reading.
				 */
				private OnClickListener changeSpellingModeClickListener=new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						alert = new AlertDialog.Builder(ListenLessonActivity.this);
						alert.setTitle("Spelling Mode");
						
						CharSequence[] items={"No Spelling","Single Word","Complete Sentence"};
						alert.setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
										// Choice 0 turns both off, 1 keeps single-word spelling
										// only, 2 turns both on.
										switch(which){
										case 0:
											Main.spelling=false;
											Main.spelling_vocabulary=false;
											break;
										case 1:
											Main.spelling_vocabulary=true;
											Main.spelling=false;
											break;	
										case 2:
											Main.spelling_vocabulary=true;
											Main.spelling=true;
											break;
										default:
											break;
										}			
										}
						});
									
						alert.create();
						alert.show();
						
						}
					 };
				
				
					/**
					 * Set only in onInit; every speech helper checks it so nothing is queued
					 * before the engine is ready.
					 */
					boolean canUseSpeech=false;
					String inputVoiceString="";
					
			/**
			 * Starts a speech-recognition exercise on the next unused sentence; it needs a
			 * connection and shows the no-connection toast otherwise.
			 */
			private OnClickListener voiceClickListener=new OnClickListener() {
						
				@Override
				public void onClick(View v) {
					stopSpeech();
					Toast toast=Toast.makeText(ListenLessonActivity.this, R.string.connection_not_found , 1000);
					if(!isOnline())
						toast.show();
					else{
						// The microphone works only while sentences remain after indexVoiceExercise; otherwise
						// the end-of-voice message plays.
						if(mySplittedElementList.size()>indexVoiceExercise+1){
							// Switches the speech engine to the chosen English voice; the
							// recognizer's language is set separately from the same locale choice.
							setLocaleEnglish();
							
							if(isOnline()){
							testo.setText(SPEAKING_MODE);
							stopSpeech();
							startVoiceRecognitionActivity();
							}
							// Only reports a missing recognizer; the launch above has already been
							// tried, and its failure is handled inside
							// startVoiceRecognitionActivity.
							if(!voiceIsPresent){
								Toast.makeText(ListenLessonActivity.this, R.string.voice_recognizer_not_found, 1000).show();
							}
					
							 
						}else{
							handleLessonVoiceComplete();
						}
					}
				}
				
			};
			
			/**
			 * Replays the current element in its own language without moving index; with index -1
			 * it does nothing apart from the vibration.
			 */
			private OnClickListener repeatClickListener=new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					vibrate();
					
					if(index ==-1){
						
					}else{
					stopSpeech(); 
					SpeakElement se = lesson.speakList.get(index);
					
					if(se.len.equalsIgnoreCase(SpeakElement.LEN_EN))
						iCanSpeak=setLocaleEnglish();
					if(se.len.equalsIgnoreCase(SpeakElement.LEN_ITA))
						iCanSpeak=setLocaleItalian();
					// While stateWrite is 0 the text view is reset to the element, replacing any
					// exercise text.
					if(stateWrite==0){
						testo.setText(""+se.element);
					}
					if(iCanSpeak){
					speech(se.element);
					}
				}}
				};
				
				/**
				 * The prompt is the sentence after indexVoiceExercise, so from -1 the first prompt
				 * is sentence 0; the index itself only advances when a result comes back
				 * successfully.
				 */
				private void startVoiceRecognitionActivity()
				{
					try
						{
						Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
						String element=mySplittedElementList.get(indexVoiceExercise+1);
						setLocaleEnglish();
										
						intent.putExtra(RecognizerIntent.EXTRA_PROMPT, element);
						intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
						setLocaleEnglish();
						
						
						// "US" asks for en-US and "EN" for en-GB; any other value adds no language
						// extra.
						if(Main.localeSelected.equalsIgnoreCase("US")){
							intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
						}else if (Main.localeSelected.equalsIgnoreCase("EN")){
							intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-GB");
						}
									
						startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);			
						}
						catch(Exception e)
					{
					// Any failure while building or starting the recognition intent is reported as
					// a missing recognizer.
					Toast t=Toast.makeText(this,R.string.voice_recognizer_not_found, 1000);
					t.show();
					}
					}
}
