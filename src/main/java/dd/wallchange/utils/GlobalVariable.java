/*
 * Process-wide holder for the album subdirectory path and the preference key names read by the
 * service and the boot receiver. One instance is created eagerly and reached through getInstance.
 * setInstance replaces it, and each setter changes a value for every later reader of that
 * instance.
 */
package dd.wallchange.utils;

public class GlobalVariable {

	/**
	 * Joined straight after the external files path and before the album name, so it needs both
	 * its leading and trailing slash.
	 */
	private String AlbumDirectory = "/Album/";
	/**
	 * These strings are passed as keys to the Utils preference reads, so each stored value is tied
	 * to the exact spelling of its key.
	 */
	private String PrefAppSetting = "appSetting";
	private String PrefActive = "pref_Active";
	private String PrefShake = "pref_shake";
	private String PrefScreen = "pref_screen";
	private String PrefVibrate = "pref_vibrate";
	private String PrefRandom = "pref_random";
	private String PrefAlbum = "pref_album";
	private String PrefFirstLaunch = "pref_first_lunch";
	private String PrefDatePurshase = "pref_date_purshase";

	/**
	 * Created when the class loads, so getInstance returns null only after setInstance(null).
	 */
	private static GlobalVariable instance = new GlobalVariable();

	public static GlobalVariable getInstance() {
		return instance;
	}

	public static void setInstance(GlobalVariable instance) {
		GlobalVariable.instance = instance;
	}

	public String getAlbumDirectory() {
		return AlbumDirectory;
	}

	public void setAlbumDirectory(String AlbumDirectory) {
		this.AlbumDirectory = AlbumDirectory;
	}

	public String getPrefAppSetting() {
		return PrefAppSetting;
	}

	public void setPrefAppSetting(String prefAppSetting) {
		PrefAppSetting = prefAppSetting;
	}

	public String getPrefActive() {
		return PrefActive;
	}

	public void setPrefActive(String prefActive) {
		PrefActive = prefActive;
	}

	public String getPrefShake() {
		return PrefShake;
	}

	public void setPrefShake(String prefShake) {
		PrefShake = prefShake;
	}

	public String getPrefScreen() {
		return PrefScreen;
	}

	public void setPrefScreen(String prefScreen) {
		PrefScreen = prefScreen;
	}

	public String getPrefVibrate() {
		return PrefVibrate;
	}

	public void setPrefVibrate(String prefVibrate) {
		PrefVibrate = prefVibrate;
	}

	public String getPrefRandom() {
		return PrefRandom;
	}

	public void setPrefRandom(String prefRandom) {
		PrefRandom = prefRandom;
	}

	public String getPrefAlbum() {
		return PrefAlbum;
	}

	public void setPrefAlbum(String prefAlbum) {
		PrefAlbum = prefAlbum;
	}

	public String getPrefFirstLaunch() {
		return PrefFirstLaunch;
	}

	public void setPrefFirstLaunch(String prefFirstLaunch) {
		PrefFirstLaunch = prefFirstLaunch;
	}

	public String getPrefDatePurshase() {
		return PrefDatePurshase;
	}

	public void setPrefDatePurshase(String prefDatePurshase) {
		PrefDatePurshase = prefDatePurshase;
	}

}
