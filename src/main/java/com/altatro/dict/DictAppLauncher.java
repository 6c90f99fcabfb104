/*
 * Opens the companion dictionary app that matches a language string read from a resource id, or
 * sends the user to a download page when that app is missing. Each public method reads the
 * language id and maps "fr", "de" and "es" to their own intent category or package. Any other
 * value falls back to the English ones. Launch and install checks go through PackageManager.
 * Lookups send a custom VIEW action with a category and extras, and if no activity resolves it,
 * showInstallDialog offers the download link for that same category.
 */
package com.altatro.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class DictAppLauncher {
	private static final String spanishHelperName = "《西班牙语助手》";
	private static final String frHelperDownloadUrl = "http://www.dict-download.example/download/frhelper.apk";
	private static final String eudicDownloadUrl = "http://www.dict-download.example/download/eudic.apk";
	private static final String deHelperDownloadUrl = "http://www.dict-download.example/download/dehelper.apk";
	private static final String esHelperDownloadUrl = "http://www.dict-download.example/download/eshelper.apk";

	/**
	 * A companion app must declare this action and its language category in an intent filter for
	 * openWithIndex and lookupWord to resolve.
	 */
	public static final String dictActionView = "com.altatro.dict.intent.action.VIEW";
	public static final String dictActionSearch = "com.altatro.dict.intent.action.SEARCH";

	public static final String dictCategoryEn = "com.altatro.dict.intent.category.LANG_EN";
	public static final String dictCategoryFr = "com.altatro.dict.intent.category.LANG_FR";
	public static final String dictCategoryEs = "com.altatro.dict.intent.category.LANG_ES";
	public static final String dictCategoryDe = "com.altatro.dict.intent.category.LANG_DE";

	/**
	 * Maps a category back to its package; any unknown category falls to eudicPackage.
	 */
	private static String getAppPackageForCategory(String category) {
		if (category.equals(dictCategoryEn))
			return eudicPackage;
		if (category.equals(dictCategoryFr))
			return frHelperPackage;
		if (category.equals(dictCategoryEs))
			return esHelperPackage;
		if (category.equals(dictCategoryDe))
			return deHelperPackage;

		return eudicPackage;
	}

	/**
	 * Example: a resource holding "de" yields dictCategoryDe, while "en", an empty string or any
	 * other value yields dictCategoryEn. The comparison is exact, so "FR" also maps to English.
	 */
	public static String getCategoryForLang(int resourceID, Activity activity) {
		String languageID = activity.getString(resourceID);
		String finalCategory = dictCategoryEn;

		if (languageID.equals("fr")) {
			finalCategory = dictCategoryFr;
		} else if (languageID.equals("de")) {
			finalCategory = dictCategoryDe;
		} else if (languageID.equals("es")) {
			finalCategory = dictCategoryEs;
		}

		return finalCategory;
	}

	/**
	 * Uses the same fallback as the other mappings: anything except the Spanish, French or German
	 * category gets the English download link.
	 */
	private static String getDownloadUrl(String category) {
		if (category.equals(dictCategoryEs))
			return esHelperDownloadUrl;
		else if (category.equals(dictCategoryFr))
			return frHelperDownloadUrl;
		else if (category.equals(dictCategoryDe))
			return deHelperDownloadUrl;
		else
			return eudicDownloadUrl;
	}

	private static final String frHelperTitle = "《法语助手》";
	private static final String eudicTitle = "《博闻词典》";
	private static final String germanHelperTitle = "《德语助手》";
	private static final String spanishHelperTitle = "《西班牙语助手》";

	private static final String frHelperPackage = "com.altatro.frhelper";
	private static final String eudicPackage = "com.altatro.eudic";
	private static final String deHelperPackage = "com.altatro.dehelper";
	private static final String esHelperPackage = "com.altatro.eshelper";

	private static final String frHelperApkUrl = "http://www.dict-download.example/download/frhelper.apk";
	private static final String eudicApkUrl = "http://www.dict-download.example/download/eudic.apk";
	private static final String deHelperApkUrl = "http://www.dict-download.example/download/dehelper.apk";
	private static final String esHelperApkUrl = "http://www.dict-download.example/download/eshelper.apk";

	/**
	 * If getLaunchIntentForPackage returns null, the app counts as not installed, and a plain VIEW
	 * intent opens its download link instead.
	 */
	public static void openDictionary(int resourceID, Activity activity) {
		String languageID = activity.getString(resourceID);
		String finalCategory = dictCategoryEn;
		String appPackage = eudicPackage;

		if (languageID.equals("fr")) {
			finalCategory = dictCategoryFr;
			appPackage = frHelperPackage;
		} else if (languageID.equals("de")) {
			finalCategory = dictCategoryDe;
			appPackage = deHelperPackage;
		} else if (languageID.equals("es")) {
			finalCategory = dictCategoryEs;
			appPackage = esHelperPackage;
		}

		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
				appPackage);

		if (intent != null) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			activity.startActivity(intent);
		} else
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getDownloadUrl(finalCategory))));
	}

	/**
	 * Chooses the package the same way openDictionary does and reports true only when that package
	 * has a launch intent.
	 */
	public static boolean isDictionaryInstalled(int resourceID, Activity activity) {
		String languageID = activity.getString(resourceID);
		String appPackage = eudicPackage;

		if (languageID.equals("fr")) {
			appPackage = frHelperPackage;
		} else if (languageID.equals("de")) {
			appPackage = deHelperPackage;
		} else if (languageID.equals("es")) {
			appPackage = esHelperPackage;
		}

		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
				appPackage);

		return intent != null;
	}

	/**
	 * Starts the intent only if at least one activity can handle it, because starting one with no
	 * handler would throw. Otherwise it shows the install dialog and returns false.
	 */
	private static boolean startIfResolvable(Intent intent, String category, Activity activity) {
		List<ResolveInfo> results = activity.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (results.size() > 0) {
			activity.startActivity(intent);
			return true;
		}
		else {
	        showInstallDialog(activity, category);
			return false;
	    }
	}

	/**
	 * Puts the whole DBIndex into the idx extra, so DBIndex has to match one of putExtra's
	 * Parcelable or Serializable overloads. The ting extra is set to 1, as in lookupWord.
	 */
	public static boolean openWithIndex(DBIndex idx, int resourceID, Activity activity) {
		Intent intent = new Intent(dictActionView);
		String category = getCategoryForLang(resourceID, activity);
		intent.addCategory(category);
		intent.putExtra("idx", idx);
		intent.putExtra("ting", 1);

		return startIfResolvable(intent, category, activity);
	}

	/**
	 * Sends the plain word instead of an index; a null or empty word passes through unchecked.
	 */
	public static boolean lookupWord(String word, int resourceID, Activity activity) {
		String category = getCategoryForLang(resourceID, activity);

		Intent intent = new Intent(dictActionView);
		intent.addCategory(category);
		intent.putExtra("word", word);
		intent.putExtra("ting", 1);

		return startIfResolvable(intent, category, activity);
	}

	/**
	 * Picks the title by the same category rule as getDownloadUrl, so the dialog names the app
	 * whose link the install button opens. Both parameters are final because the button listener
	 * captures them.
	 */
	private static void showInstallDialog(final Activity activity, final String category) {
		String title;

		if (category.equals(dictCategoryEs))
			title = spanishHelperTitle;
		else if (category.equals(dictCategoryFr))
			title = frHelperTitle;
		else if (category.equals(dictCategoryDe))
			title = germanHelperTitle;
		else
			title = eudicTitle;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		AlertDialog dialog = builder.create();
		dialog.setTitle(title + "尚未安装");

		dialog.setMessage("安装" + title
				+ "后可以实现即指即译和生词本同步，是否现在安装？");
		// The first button opens the download link for the captured category, and the second only
		// dismisses; setCancelable also lets the back key close the dialog.
		dialog.setButton("安装", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getDownloadUrl(category)));
				activity.startActivity(intent);
			}
		});
		dialog.setCancelable(true);
		dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Action and language categories for the ting namespace, with the same LANG_ suffixes as the
	 * dict ones above.
	 */
	public static final String tingActionView = "com.altatro.ting.intent.action.VIEW";

	public static final String tingCategoryEn = "com.altatro.ting.intent.category.LANG_EN";
	public static final String tingCategoryFr = "com.altatro.ting.intent.category.LANG_FR";
	public static final String tingCategoryEs = "com.altatro.ting.intent.category.LANG_ES";
	public static final String tingCategoryDe = "com.altatro.ting.intent.category.LANG_DE";

	private static final String tingFrenchHelperTitle = "《法语助手》";
	private static final String tingEudicTitle = "《博闻词典》";
	private static final String tingGermanHelperTitle = "《德语助手》";
}
