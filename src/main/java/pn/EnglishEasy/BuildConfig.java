package pn.EnglishEasy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
