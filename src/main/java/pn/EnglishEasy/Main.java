package pn.EnglishEasy;

import android.graphics.Color;

/**
 * All fields are static, so changes are shared by every user of the class in the process.
 */
public class Main {
	final static String localeGB = "EN";
	final static String localeUS = "US";


	// MODE: MODE_VOCABULARY_TRANSLATION_NONE Play the lesson without
	// any translation
	final static int MODE_VOCABULARY_TRANSLATION_NONE = 0;
	// MODE: MODE_VOCABULARY_TRANSLATION_ITA Play the lesson WITH the
	// translation in Italian
	final static int MODE_VOCABULARY_TRANSLATION_ITA = 1;

	final static int ENABLE_ELEMENTS_ITA = 0;

	/**
	 * Starts as 0, which is COLOR_COMBINATION_UK_FLAG.
	 */
	static int colorCombination = 0;


	static boolean caricaLezioniRete = false;

	static boolean spelling = true;

	static boolean spelling_vocabulary = true;

	final static int COLOR_COMBINATION_UK_FLAG = 0;
	
	/**
	 * Same value as COLOR_COMBINATION_DARK_L below, so a colorCombination of 1 cannot tell these
	 * two apart.
	 */
	final static int colorCombinationFacebook = 1;

	final static int COLOR_COMBINATION_DARK_L = 1;

	final static int COLOR_COMBINATION_RED_EASY_ENGLISH = 2;
	
	final static int COLOR_COMBINATION_WHITE = 4;
	
	// ############################### PUBLIC COLORS ENGLISH_EASY_COLORS

	// ############################ COLORS MODE UK FLAG

	static int colorBlue = Color.rgb(0, 0, 77);
	static int colorRed = Color.rgb(0xbd, 0, 0);
	static int colorWhite = Color.rgb(255, 255, 255);
	

	

	// ############################ END COLORS MODE UK FLAG

	// ############################ COLORS MODE DARK LANDSCAPE ANDROID
	// BUTTONS
	static int colorDarkGoogle = Color.rgb(0x2d, 0x2d, 0x2d);
	static int colorRedGoogle = Color.rgb(0xD8, 0x4A, 0x2E);
	static int colorGreyGoogle = Color.rgb(200, 200, 200);

	static int colorGreyLightGoogle = Color.rgb(0xf3, 0xf3, 0xf3);


	// ############################ END COLORS MODE DARK LANDSCAPE ANDROID
	// BUTTONS

	//############ COLORS FACEBOOK
	static int blueFacebook=Color.rgb(64,97,160);

	static int lightBlue =Color.rgb(0,163,217);
	static int greyFacebook=Color.rgb(51,51,51);
	static int colorYelloLoyd=Color.rgb(227, 106, 17);
	//############ END COLORS FACEBOOK

	// ############################### PUBLIC COLORS ENGLISH_EASY_COLORS

	static int mode=0;

	static String myLocale="";
	/**
	 * Default is localeGB, whose value is "EN", not "GB".
	 */
	static String localeSelected=Main.localeGB;
	

	/**
	 * Mutable, unlike the MODE_ constants; 0 matches MODE_VOCABULARY_TRANSLATION_NONE.
	 */
	static int MODE_TRANSLATION  =0;
	
	static int vibration=0;
	
	static boolean loadLessonsOnlyForItalian=false;
}
