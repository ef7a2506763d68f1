/*
 * Builds the app's lesson data when constructed. It reads bundled raw text resources line by line
 * into lesson groups, a lesson table keyed by name and a dictionary lesson, can add lessons
 * downloaded over HTTP, and then fills a fixed list of podcast feed sources. Every source goes
 * through one of two loadLessons parsers. Both use one marker format ("****" opens a group named
 * by the next line, "***" opens a lesson named by the next line, "**" stops reading) and write
 * into the shared listLessonGroup and lessonTable1. Callers then look lessons up by name and table
 * number, list sorted names, or draw a random 20-element lesson from the dictionary.
 */
package pn.EnglishEasy;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class DataContainer {

	/**
	 * Name of the file that loadFromSD reads, inside the FILE_ROOT folder of external storage.
	 */
	static final String FILE_NAME = "myLesson.txt";
	/**
	 * Folder under the external storage root that both loadFromSD and generateLessonFileOnSD use.
	 */
	static final String FILE_ROOT = "acme_easy_english";
	static final String URL_PATH_LESSONS = "";

	/**
	 * Groups in the order they were parsed or added; the parsers append lessons to each group's
	 * own list as they read them.
	 */
	List<LessonGroup> listLessonGroup = new ArrayList<LessonGroup>();

	/**
	 * Lessons keyed by name; the parsers and addLessonGroup write here, and a later lesson with
	 * the same name replaces the earlier one. Table numbers 1 to 5 pick among these five tables in
	 * getLessonList and getLessonByName.
	 */
	Hashtable<String, Lesson> lessonTable1 = new Hashtable<String, Lesson>();
	Hashtable<String, Lesson> lessonTable2 = new Hashtable<String, Lesson>();
	Hashtable<String, Lesson> lessonTable3 = new Hashtable<String, Lesson>();
	Hashtable<String, Lesson> lessonTable4 = new Hashtable<String, Lesson>();
	Hashtable<String, Lesson> lessonTable5 = new Hashtable<String, Lesson>();

	public Hashtable<String, Lesson> getLessonTable1() {
		return lessonTable1;
	}
	public void setLessonTable1(Hashtable<String, Lesson> lessonTable1) {
		this.lessonTable1 = lessonTable1;
	}
	public Hashtable<String, Lesson> getLessonTable2() {
		return lessonTable2;
	}
	public void setLessonTable2(Hashtable<String, Lesson> lessonTable2) {
		this.lessonTable2 = lessonTable2;
	}
	public Hashtable<String, Lesson> getLessonTable3() {
		return lessonTable3;
	}
	public void setLessonTable3(Hashtable<String, Lesson> lessonTable3) {
		this.lessonTable3 = lessonTable3;
	}
	public Hashtable<String, Lesson> getLessonTable4() {
		return lessonTable4;
	}
	public void setLessonTable4(Hashtable<String, Lesson> lessonTable4) {
		this.lessonTable4 = lessonTable4;
	}
	public Hashtable<String, Lesson> getLessonTable5() {
		return lessonTable5;
	}
	public void setLessonTable5(Hashtable<String, Lesson> lessonTable5) {
		this.lessonTable5 = lessonTable5;
	}

	/**
	 * Feed sources in the order the constructor adds them.
	 */
	List<RSSSource> listRSSSource = new ArrayList<RSSSource>();

	/**
	 * Set only by the dictionary parse, to the last lesson opened in the dictionary resource;
	 * generateRandomWordsLesson draws from it.
	 */
	private Lesson dictionaryLesson;

	/**
	 * Bundled resources load first, so their groups come before any network groups in
	 * listLessonGroup. The download runs only when connectivity is true and Main.caricaLezioniRete
	 * is set, and it blocks the constructor until it ends or fails. The feed list is built in
	 * every case.
	 */
	public DataContainer(boolean connectivity, Context context) {
		super();

		loadFromRawFiles(context);
		if(connectivity ){
			if(Main.caricaLezioniRete)
				loadFromNetwork();
		}

		//add rss	
		RSSSource rss4 = new RSSSource();
		rss4.setUrl("http://feeds.feedburner.com/toeflpodcast");
		rss4.setTitle("ESL Podcast");
		listRSSSource.add(rss4);

		RSSSource rss5 = new RSSSource();
		rss5.setUrl("http://feeds.feedburner.com/toeflpodcast");
		rss5.setTitle("TOEFL Podcast");
		listRSSSource.add(rss5);

		RSSSource rss41 = new RSSSource();
		rss41.setUrl(" http://teacherluke.podomatic.com/rss2.xml");
		rss41.setTitle("Luke Podcast Real British English");
		listRSSSource.add(rss41);

		RSSSource rss4444 = new RSSSource();
		rss4444.setUrl(" http://dianewallis.podOmatic.com/rss2.xml");
		rss4444.setTitle("Diane Wallis Collection");
		listRSSSource.add(rss4444);

		RSSSource rss3 = new RSSSource();
		rss3.setUrl("http://effortlessenglish.libsyn.com/rss");
		rss3.setTitle("Effortlessenglish");
		listRSSSource.add(rss3);

		RSSSource rss1 = new RSSSource();
		rss1.setUrl("http://downloads.bbc.co.uk/podcasts/worldservice/tae/rss.xml");
		rss1.setTitle("BBC - English We Speak ");
		listRSSSource.add(rss1);

		RSSSource rss14 = new RSSSource();
		rss14.setUrl("http://downloads.bbc.co.uk/podcasts/worldservice/eaw/rss.xml");
		rss14.setTitle("BBC - English at Work ");
		listRSSSource.add(rss14);

		RSSSource rss2 = new RSSSource();
		rss2.setUrl("http://downloads.bbc.co.uk/podcasts/worldservice/how2/rss.xml");
		rss2.setTitle("BBC - Six Minute English ");
		listRSSSource.add(rss2);

		RSSSource rss21 = new RSSSource();
		rss21.setUrl("http://feeds.feedburner.com/ElementaryPodcastSeriesAll?format=xml");
		rss21.setTitle("British Council - Elementary Podcast");
		listRSSSource.add(rss21);

		RSSSource rss = new RSSSource();
		rss.setUrl("http://learningenglish.voanews.com/podcast/?count=20&zoneId=1554");
		rss.setTitle("Voice of America - Agricolture Report");
		listRSSSource.add(rss);

		RSSSource rss6 = new RSSSource();
		rss6.setUrl("http://learningenglish.voanews.com/podcast/?count=20&zoneId=983");
		rss6.setTitle("Voice of America - Ecomic Report");
		listRSSSource.add(rss6);

		RSSSource rss7 = new RSSSource();
		rss7.setUrl("http://learningenglish.voanews.com/podcast/?count=20&zoneId=1007");
		rss7.setTitle("Voice of America - Eduction Report");
		listRSSSource.add(rss7);

		RSSSource rss8 = new RSSSource();
		rss8.setUrl("http://learningenglish.voanews.com/podcast/?count=20&zoneId=1576");
		rss8.setTitle("Voice of America - Healt Report");
		listRSSSource.add(rss8);

		RSSSource rss9 = new RSSSource();
		rss9.setUrl("http://learningenglish.voanews.com/podcast/?count=20&zoneId=986");
		rss9.setTitle("Voice of America - American Mosaic");
		listRSSSource.add(rss9);

		RSSSource rss10 = new RSSSource();
		rss10.setUrl("http://learningenglish.voanews.com/podcast/?count=20&zoneId=3483");
		rss10.setTitle("Voice of America - Special English - 15 Minute Features");
		listRSSSource.add(rss10);

		RSSSource rss11 = new RSSSource();
		rss11.setUrl("http://learningenglish.voanews.com/podcast/?count=20&zoneId=1581");
		rss11.setTitle("Voice of America - America Stories");
		listRSSSource.add(rss11);

		RSSSource rss50 = new RSSSource();
		rss50.setUrl("http://feeds.feedburner.com/ListenToEnglish-LearnEnglish?format=xml");
		rss50.setTitle("ListenToEnglish - Learn English ");
		listRSSSource.add(rss50);
	}

	public List<RSSSource> getListRSSSource() {
		return listRSSSource;
	}

	public void setListRSSSource(List<RSSSource> listRSSSource) {
		this.listRSSSource = listRSSSource;
	}

	/**
	 * The three lesson resources load first, then the dictionary. The dictionary flags make it
	 * fill dictionaryLesson and leave listLessonGroup and lessonTable1 untouched.
	 */
	private void loadFromRawFiles(Context lContext) {

		InputStream inputStream = lContext.getResources().openRawResource(R.raw.file_1);
		loadFromFile(inputStream, 1);
		inputStream = lContext.getResources().openRawResource(R.raw.file_2);
		loadFromFile(inputStream, 1);
		inputStream = lContext.getResources().openRawResource(R.raw.file_3);
		loadFromFile(inputStream, 1);
		
		inputStream = lContext.getResources().openRawResource(R.raw.dictionary_b1);
		loadFromFile(inputStream, 1, true, true);
	}

	/**
	 * Decodes the stream as UTF-8, which every Java platform must support, so the catch is not
	 * expected to run; loadLessons closes the reader.
	 */
	private void loadFromFile(InputStream inputStream, int type) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadLessons(br, type );
	}

	/**
	 * Same wrapping as the two-argument form, but it passes the dictionary flags on to the
	 * four-argument parser.
	 */
	private void loadFromFile(InputStream inputStream, int type, boolean allExercises, boolean isDictionary ) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		loadLessons(br, type, allExercises, isDictionary );
	}

	/**
	 * Reads the file with the platform default charset rather than UTF-8. If the file is missing,
	 * the error is printed and nothing is loaded.
	 */
	private void loadFromSD() {
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard, FILE_ROOT);	    

		File myFile = new File (dir, FILE_NAME);

		BufferedReader br = null;
		try {

			br = new BufferedReader(new FileReader(myFile));

			loadLessons(br, 1);


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the bundled instructions resource line by line into sFileName inside FILE_ROOT,
	 * creating the folder first. With append true the text goes after any existing content; with
	 * false it replaces the file. Other I/O errors are caught without any output, so the caller
	 * gets no sign of failure.
	 */
	public void generateLessonFileOnSD(String sFileName, boolean append) {
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File (sdCard, FILE_ROOT);

			if(!dir.exists()){
				dir.mkdirs();
			}

			File myFile = new File (dir, sFileName);
			InputStream inputStream = EasyEnglish.context.getResources().openRawResource(R.raw.instructions);
			// Both the resource reader and the file are closed, on a write error too.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				FileWriter fstream = new FileWriter ( myFile, append );


				PrintWriter printer = new PrintWriter (fstream)) {
				String s;
				// println ends each line with the platform line separator, whatever separator the
				// resource used.
				while((s = br.readLine()) != null){
					printer.println(s);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
		}catch (Exception e) {
		}
	}

	/**
	 * Parses the downloaded text with the same format as the bundled files. On a read error the
	 * exception is printed and any lessons parsed before it stay loaded.
	 */
	public void loadFromNetwork() {
		try {		
			URL u = new URL("http://lessons.example/lessons.txt");

			InputStreamReader in = new InputStreamReader(u.openStream(), "UTF-8");
			BufferedReader br = new BufferedReader(in);
			loadLessons(br, 1);

			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dictionary-aware parser; lines starting with "IT" are ignored here. Outside dictionary mode
	 * a "***" line must come after a "****" line, because the current group receives the lesson.
	 * Content lines must come after a lesson marker.
	 */
	private void loadLessons(BufferedReader br, int type, boolean allExercises, boolean isDictionary) {

		String s;
		Lesson lesson = null;
		LessonGroup lessonGroup = null;

		try {
			while((s = br.readLine())!= null){

				if(s.equals("**")){
					break;
				}

				// The group name is the very next line. In dictionary mode the group is built but
				// not kept.
				if(s.equals("****") ){ //begin group
					lessonGroup = new LessonGroup();
					String groupName = br.readLine();
					lessonGroup.setLessonGroupName(groupName);
					if(!isDictionary)
						listLessonGroup.add(lessonGroup);
					continue;
				}												 

				if(s.equals("***") ){ //begin lesson
					// A lesson reaches lessonTable1 only when the next "***" line starts a new
					// lesson.
					if(lesson != null){
						if(!isDictionary)
							lessonTable1.put(lesson.getName(), lesson);
					}
					lesson = new Lesson();
					String lessonName = br.readLine();

					// A "**" read here as a name does not stop parsing, since the loop breaks only
					// on a "**" that it reads itself. The fresh lesson stays unnamed and is not
					// added to any group.
					if(lessonName == null || lessonName.equalsIgnoreCase("**")) {
						continue;
					}

					lesson.setName(lessonName);
					if(!isDictionary)
						lessonGroup.getListLesson().add(lesson);
					else
						dictionaryLesson = lesson;
					continue;
				}

				if(!s.startsWith("IT") ){
					SpeakElement speakElementEN = new SpeakElement();
					if(s.startsWith(SpeakElement.EXCLUDE_TEXT)){
						speakElementEN.setToExclude(false);
						speakElementEN.setElement(s.substring(3));
						continue;
					}else{
						if(isDictionary){
							// Keeps only the first whitespace-separated token, for example "apple
							// noun mela" becomes "apple". A blank line has no tokens and stays
							// empty.
							StringTokenizer tokenizer = new StringTokenizer(s);
							if(tokenizer.hasMoreTokens())
								s = tokenizer.nextToken();
						}
						speakElementEN.setElement(s);
						// With allExercises every plain element is marked as not excluded;
						// otherwise the SpeakElement default stands.
						if(allExercises)
							speakElementEN.setToExclude(false);
					}
					speakElementEN.setLen(SpeakElement.LEN_EN);
					lesson.speakList.add(speakElementEN);
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed on a read error too.
			try { br.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}

		/**
		 * General lesson parser. Unlike the dictionary variant it also turns "IT" lines into
		 * Italian elements and flags lessons whose names start with "Letter".
		 */
		private void loadLessons(BufferedReader br, int type) {

			String s;
			Lesson lesson = null;
			LessonGroup lessonGroup = null;

			try {
				while((s = br.readLine())!= null){

					if(s.equals("**")){
						break;
					}

					if(s.equals("****") ){ //begin group
						lessonGroup = new LessonGroup();
						String groupName = br.readLine();
						lessonGroup.setLessonGroupName(groupName);
						listLessonGroup.add(lessonGroup);
						continue;
					}												 

					if(s.equals("***") ){ //begin lesson
						if(lesson != null){
							lessonTable1.put(lesson.getName(), lesson);
						}
						lesson = new Lesson();
						String lessonName = br.readLine();

						if(lessonName == null || lessonName.equalsIgnoreCase("**")) {
							continue;
						}

						lesson.setName(lessonName);
						lessonGroup.getListLesson().add(lesson);
						continue;
					}

					// In Italian mode an "IT" line becomes an Italian element of the lesson.
					if(s.startsWith("IT")  && Main.MODE_TRANSLATION == Main.MODE_VOCABULARY_TRANSLATION_ITA){
						SpeakElement speakElementITA = new SpeakElement();
						if(s.length() > 3){
							speakElementITA.setElement(s.substring(3));
							speakElementITA.setLen(SpeakElement.LEN_ITA);
							lesson.speakList.add(speakElementITA);
						}
						continue;
					}

					if(!s.startsWith("IT") ){
						SpeakElement speakElementEN = new SpeakElement();
						// The element text is everything from the fourth character on.
						if(s.startsWith(SpeakElement.EXCLUDE_TEXT)){
							speakElementEN.setToExclude(false);
							speakElementEN.setElement(s.substring(3));
						}else{						
							speakElementEN.setElement(s);
							// A single plain line in a lesson named "Letter…" is enough to switch
							// speakingModeLesson off for that whole lesson.
							if(lesson.getName().startsWith("Letter")){
								lesson.speakingModeLesson = false;
							}
						}
						speakElementEN.setLen(SpeakElement.LEN_EN);
						lesson.speakList.add(speakElementEN);
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closed on a read error too.
				try { br.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}

		/**
		 * Builds a lesson of 20 elements. It draws with replacement, so duplicates are possible,
		 * and it adds the dictionary's own elements, not copies. dictionaryLesson must be set and non-empty, since nextInt(0) throws
		 * IllegalArgumentException.
		 */
		public Lesson generateRandomWordsLesson() {
			Lesson generateLesson = new Lesson();

			while(generateLesson.speakList.size() < 20){
				Random rand = new Random();
				// r falls in 0 to size minus 1, so any dictionary element can be picked on each
				// pass.
				int r = rand.nextInt(dictionaryLesson.speakList.size());
				SpeakElement e = dictionaryLesson.speakList.get(r);
				generateLesson.speakList.add(e);
			}

			return generateLesson;
		}

		/**
		 * Returns the names in the chosen table, sorted in case-sensitive String order, so "b" and
		 * "A" come out as "A", "b". table must be 1 to 5, since any other value leaves e null.
		 */
		public ArrayList<String> getLessonList(int table){

			ArrayList<String> listLesson = new ArrayList<String>();
			Enumeration<Lesson> e = null;

			if(table == 1)
				e = lessonTable1.elements();

			if(table == 2)
				e = lessonTable2.elements();

			if(table == 3)
				e = lessonTable3.elements();

			if(table == 4)
				e = lessonTable4.elements();

			if(table == 5)
				e = lessonTable5.elements();

			while (e.hasMoreElements()) {
				Lesson lesson = e.nextElement();
				listLesson.add(lesson.getName());
			}
			Collections.sort(listLesson);
			return listLesson;
		}

		/**
		 * Appends the group and indexes its lessons in lessonTable1 by name, replacing any lesson
		 * that already has the same name. Appending "" turns a null name into the key "null".
		 */
		public void addLessonGroup(LessonGroup inLessonGroup){
			listLessonGroup.add(inLessonGroup);
			for(int k=0; k<inLessonGroup.getListLesson().size(); k++){
				lessonTable1.put(inLessonGroup.getListLesson().get(k).getName()+"", inLessonGroup.getListLesson().get(k));
			}
		}

		/**
		 * Returns null for an unknown name or a table outside 1 to 5. name must be non-null,
		 * because Hashtable.get throws NullPointerException on a null key.
		 */
		public Lesson getLessonByName(String name, int table){
			if(table == 1)
				return lessonTable1.get(name);

			if(table == 2)
				return lessonTable2.get(name);

			if(table == 3)
				return lessonTable3.get(name);

			if(table == 4)
				return lessonTable4.get(name);

			if(table == 5)
				return lessonTable5.get(name);

			return null;
		}

		/**
		 * Returns the live list, so changes the caller makes show up here.
		 */
		public List<LessonGroup> getListLessonGroup() {
			return listLessonGroup;
		}
		public void setListLessonGroup(List<LessonGroup> listLessonGroup) {
			this.listLessonGroup = listLessonGroup;
		}
	}
