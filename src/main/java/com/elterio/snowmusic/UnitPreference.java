/*
 * Runs the settings screen: it stops the shared music player held by UnitWallpaper, loads the
 * preference XML and routes clicks on five image rows through onPreferenceClick. A music pick goes
 * through the system audio picker (request 2); the result is added as one extra entry in the sound
 * list and its URI is saved. A portrait or landscape pick first shows a confirm dialog, then opens
 * CropActivity with a temp file path and the screen size (requests 39 and 40). When a crop
 * returns, the same path is rebuilt, stored in a static file field, and flagged in the
 * "UnitPreference" preferences. Google Mobile Ads supplies an interstitial and a banner, and
 * StartApp supplies two native ads that fill the last two rows.
 */
package com.elterio.snowmusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.File;
import java.util.ArrayList;

/**
 * Registers itself as a SharedPreferences listener in onCreate and unregisters in onDestroy; its
 * change callback does nothing.
 */
@SuppressWarnings("deprecation")
public class UnitPreference extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	// Folder and name of the temp crop file
	private String cropPath;

	/**
	 * Filled by startCrop just before CropActivity is launched and passed to it as extras.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Looked up by key in onCreate; onPreferenceClick tells rows apart by comparing these
	 * references.
	 */
	private ImageLayoutAdd musicPref;
	private ImageLayoutAdd landscapePref;
	private ImageLayoutAdd portraitPref;
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
	private LinearLayout adContainer;
	private ImageLayoutAdd nativeAdOnePref;
	private ImageLayoutAdd nativeAdTwoPref;
	/**
	 * Decoded or received at runtime; onDestroy sets each of them to null.
	 */
	Bitmap musicIcon;
	Bitmap landscapeIcon;
	Bitmap portraitIcon;
	Bitmap logoBitmap;
	Bitmap adOneImage;
	Bitmap adTwoImage;

	/**
	 * Static, so they outlive this activity instance; they are set only by setPortraitFile and
	 * setLandscapeFile and are never cleared here.
	 */
	public static File portraitFile = null;
	public static File landscapeFile = null;

	/**
	 * Passed to startCrop: 0 takes the portrait branch, and any other value takes the landscape
	 * branch.
	 */
	private final int portraitMode = 0;
	private final int landscapeMode = 1;

	private ListPreference soundStyleList = null;
	/**
	 * The number of entries that come from the XML; addSoundEntry uses it to decide between
	 * appending the custom entry and replacing it.
	 */
	private int entryCount = 0;
	/**
	 * Created when the field is initialised, before onCreate runs, with this activity as its
	 * context.
	 */
	private StartAppNativeAd nativeAd = new StartAppNativeAd(UnitPreference.this);
	private NativeAdDetails adDetailsOne = null;
	private NativeAdDetails adDetailsTwo = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// hide the status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// stop playing music
		if (UnitWallpaper.player != null) {
			// Stop, release, then null, so no later code reaches a released player; the playing
			// flag is reset to match.
			UnitWallpaper.player.stop();
			UnitWallpaper.player.release();
			UnitWallpaper.player = null;
			UnitWallpaper.playing = false;
		}

		// set the preferences SharedPreferences name
		getPreferenceManager().setSharedPreferencesName("UnitPreference");

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);

		// register the SharedPreferences change listener
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// support sound file preference
		soundStyleList = (ListPreference)findPreference("soundStylePref");
		// Must be read before restoreSoundFile, or the count would include the custom entry.
		entryCount = soundStyleList.getEntries().length;
		restoreSoundFile();

		musicIcon = BitmapFactory.decodeResource(UnitPreference.this
				.getResources(), R.drawable.aadialog_music);
		landscapeIcon = BitmapFactory.decodeResource(UnitPreference.this
				.getResources(), R.drawable.aadialog_landset);
		portraitIcon = BitmapFactory.decodeResource(UnitPreference.this
				.getResources(), R.drawable.aadialog_portset);
		logoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.aastlogo);

		// The casts expect the XML to declare these keys as ImageLayoutAdd; a missing key makes
		// findPreference return null and the next call throws.
		musicPref =  (ImageLayoutAdd) findPreference("soundFilePref");
		musicPref.setOnPreferenceClickListener(this);
		musicPref.titleText = UnitPreference.this.getResources().getString(
				R.string.set_addmusic_title);
		musicPref.logoImage = musicIcon;

		landscapePref =  (ImageLayoutAdd) findPreference("gallery_land_key");
		landscapePref.setOnPreferenceClickListener(this);
		landscapePref.titleText = UnitPreference.this.getResources().getString(
				R.string.set_landscape_title);
		landscapePref.logoImage = landscapeIcon;

		portraitPref =  (ImageLayoutAdd) findPreference("gallery_port_key");
		portraitPref.setOnPreferenceClickListener(this);
		portraitPref.titleText = UnitPreference.this.getResources().getString(
				R.string.set_portrait_title);
		portraitPref.logoImage = portraitIcon;

		nativeAdOnePref =  (ImageLayoutAdd) findPreference("startapp_adone_key");
		nativeAdOnePref.setOnPreferenceClickListener(this);

		nativeAdTwoPref =  (ImageLayoutAdd) findPreference("startapp_adtwo_key");
		nativeAdTwoPref.setOnPreferenceClickListener(this);

		// The layout must contain progress_layout and ad_view; the spinner stays up until the
		// interstitial either loads or fails.
		setContentView(R.layout.admob_layout);
		final RelativeLayout progressLayout = findViewById(R.id.progress_layout);
		progressLayout.setVisibility(View.VISIBLE);
		// build the request shared by both ads
		AdRequest adRequest = new AdRequest.Builder().build();

		// create the interstitial AD
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// request ad
		interstitialAd.loadAd(adRequest);

		// Either outcome hides the spinner; a loaded ad is shown at once, and closing it clears
		// the field so onDestroy skips it.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAdLoaded() {
				interstitialAd.show();
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAdClosed() {
				interstitialAd = null;
			}
		});

		// The banner is built in code and added to ad_view rather than declared in the layout.
		bannerAd = new AdView(this);
		bannerAd.setAdSize(AdSize.BANNER);
		bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {
				bannerAd.destroy();
				// The destroyed banner is dropped, so it is not resumed or destroyed again.
				adContainer.removeView(bannerAd);
				bannerAd = null;
			}
		});

		adContainer = findViewById(R.id.ad_view);
		adContainer.addView(bannerAd);

		bannerAd.loadAd(adRequest);

		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		// Asks for two native ads whose bitmaps download automatically at 72x72; the results
		// arrive in nativeAdListener.
		nativeAd.loadAd(new NativeAdPreferences().setAdsNumber(2).setAutoBitmapDownload(true).setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE72X72), nativeAdListener);
	}

	/**
	 * Puts the saved URI back into the list as the custom entry without touching the current
	 * selection; when nothing is saved the list keeps only its XML entries.
	 */
	private void restoreSoundFile(){
		String sound = 
				findPreference("soundFilePref").
				getSharedPreferences().
				getString("soundFilePref", null);
		if (sound!=null){
			addSoundEntry(MediaUtils.getTitle(getBaseContext(),sound), sound, false);
		}
	}

	/**
	 * Keeps at most one custom entry after the XML ones. Example: with 3 XML entries, entryCount
	 * is 3; the first call sees len 3, which is at most 3, so it grows the arrays to 4 and puts
	 * the item at index 3. A later call sees len 4 and overwrites index 3. When select is true,
	 * index len-1 (the custom entry) becomes the chosen value.
	 */
	private void addSoundEntry(String name, String uri, boolean select) {
		CharSequence[] entries = soundStyleList.getEntries();
		CharSequence[] entryValues = soundStyleList.getEntryValues();
		int len = entries.length;

		// A null title still yields a visible entry.
		if (name == null)
			name = "(unknown)";

		if(len <= entryCount){
			CharSequence[] longerEntries = new CharSequence[len+1];
			CharSequence[] longerEntryValues = new CharSequence[len+1];

			for (int i=0; i<len; i++){
				longerEntries[i] = entries[i];
				longerEntryValues[i] = entryValues[i];
			}

			longerEntries[len]= name;
			longerEntryValues[len]=uri;

			entries=longerEntries;
			entryValues=longerEntryValues;

			len++;
		} else {
			entries[len-1] = name;
			entryValues[len-1] = uri;
		}

		soundStyleList.setEntries(entries);
		soundStyleList.setEntryValues(entryValues);

		if (select)
			soundStyleList.setValueIndex(len-1);
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		if (pref == portraitPref) {
			showPortraitDialog();
		} else if (pref == landscapePref) {
			showLandscapeDialog();
		} else if (pref == musicPref) {
			// The same player teardown as in onCreate, so nothing plays while the picker is open.
			if (UnitWallpaper.player != null) {
				UnitWallpaper.player.stop();
				UnitWallpaper.player.release();
				UnitWallpaper.player = null;
				UnitWallpaper.playing = false;
			}
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			pickIntent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pickIntent, 2);
		} else if (pref == nativeAdOnePref) {
			// Ad rows do nothing until nativeAdListener has filled in their details.
			if (adDetailsOne != null) {
				adDetailsOne.sendClick(UnitPreference.this);
			}
		} else if (pref == nativeAdTwoPref) {
			if (adDetailsTwo != null) {
				adDetailsTwo.sendClick(UnitPreference.this);
			}
		}
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {
	}

	@SuppressLint("NewApi")
	private void startCrop(int imageType) {
		// On API 17 and later, getRealSize gives the full physical size including system bars;
		// older devices fall back to DisplayMetrics.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point size = new Point();
			display.getRealSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		// cropPath ends in a separator plus ".jpg", so the names below come out as
		// ".../tmp/.jpgcrop.jpg" and ".../tmp/.jpgcropland.jpg". onActivityResult rebuilds the
		// same names from buildCropPath(), so both must change together.
		cropPath = buildCropPath();
		// Portrait uses request 39 and landscape uses request 40; onActivityResult uses the code
		// to pick the file name and flag.
		if (imageType == portraitMode) {
			Intent intent = new Intent(UnitPreference.this, CropActivity.class);
			intent.putExtra("params_data", cropPath + "crop" + ".jpg");
			intent.putExtra("params_data1", screenWidth);
			intent.putExtra("params_data2", screenHeight);
			startActivityForResult(intent, 39);
		} else {
			Intent intent = new Intent(UnitPreference.this, CropActivity.class);
			intent.putExtra("params_data", cropPath + "cropland" + ".jpg");
			intent.putExtra("params_data1", screenWidth);
			intent.putExtra("params_data2", screenHeight);
			startActivityForResult(intent, 40);
		}
	}

	/**
	 * Builds "<external storage>/tmp/.jpg", creating the tmp folder if needed; the ensureDirectory
	 * result is not checked here.
	 */
	private String buildCropPath() {
		// build tempDir name in system
		String tempDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "tmp";
		// check tempDir exist or not
		ensureDirectory(tempDir);
		return tempDir + File.separator + ".jpg";
	}

	// ensure directory exist
	private boolean ensureDirectory(String path) {
		// path is empty
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		// An existing directory returns true and a missing path returns the result of mkdirs; a
		// path that exists as a plain file fails both tests and returns false.
		if (file.exists() && file.isDirectory()) {
			return true;
		} else if (!file.exists() || file.isDirectory()) {
			return file.mkdirs();
		}

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Requests 2, 39 and 40 come from onPreferenceClick and startCrop; any other code falls
	    // through to super only.
	    switch(requestCode) {
	    case 2:
		       // Make sure the request was successful
	        if (Activity.RESULT_OK == resultCode) {
	        	// The result Intent, serialized with toUri(0), serves both as the title lookup key
	        	// and as the stored value; select=true makes it the chosen entry. data is only
	        	// read when the result is RESULT_OK.
	        	addSoundEntry(MediaUtils.getTitle(getBaseContext(), data.toUri(0)), data.toUri(0), true);
	        	
	            // Saved under soundFilePref, where restoreSoundFile reads it back the next time
	            // the activity is created.
	            findPreference("soundFilePref").getEditor().putString("soundFilePref", data.toUri(0)).commit();
	        }
	    	break;
	    case 39:
	        if (Activity.RESULT_OK == resultCode) {
	        	// The file CropActivity wrote is found by building its path again as startCrop did,
	        	// since this activity may have been recreated meanwhile.
	        	setPortraitFile(new File(buildCropPath() + "crop" + ".jpg"));
	        	SharedPreferences.Editor editor = this.getSharedPreferences(
	        			"UnitPreference", MODE_PRIVATE).edit();
	        	// Records that a portrait crop exists; the landscape branch sets setting_land in
	        	// the same way.
	        	editor.putBoolean("setting", true);
	        	editor.commit();
	        }
	    	break;
	    case 40:
	        if (Activity.RESULT_OK == resultCode) {
	        	setLandscapeFile(new File(buildCropPath() + "cropland" + ".jpg"));
	        	SharedPreferences.Editor editor = this.getSharedPreferences(
	        			"UnitPreference", MODE_PRIVATE).edit();
	        	editor.putBoolean("setting_land", true);
	        	editor.commit();
	        }
	    	break;
	    }
	    // Runs after the request has been handled, for every request code.
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called with a freshly built File, so the null guard always passes here.
	 */
	private void setPortraitFile(File sourceFile) {
		if (sourceFile != null) {
			UnitPreference.portraitFile = sourceFile;
		}
	}

	private void setLandscapeFile(File sourceFile) {
		if (sourceFile != null) {
			UnitPreference.landscapeFile = sourceFile;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner may already be null after onAdLeftApplication, so both resume and pause check
		// for it.
		if (bannerAd != null) {
			bannerAd.resume();
		}
	}

	@Override
	public void onPause() {
		if (bannerAd != null) {
			bannerAd.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregister the SharedPreferences change listener
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		adContainer.removeView(bannerAd);

		// A pending interstitial no longer shows or holds this activity.
		if (interstitialAd != null) {
			// Detaching the listener also stops onAdLoaded from calling show on a destroyed
			// activity.
			interstitialAd.setAdListener(null);
		}

		if (bannerAd != null) {
			bannerAd.destroy();
			bannerAd = null;
		}

		// Nulling only drops this activity's references; the bitmaps are not recycled here.
		if (musicIcon != null) {
			musicIcon = null;
		}

		if (landscapeIcon != null) {
			landscapeIcon = null;
		}
		if (portraitIcon != null) {
			portraitIcon = null;
		}
		if (logoBitmap != null) {
			logoBitmap = null;
		}
		if (adOneImage != null) {
			adOneImage = null;
		}
		if (adTwoImage != null) {
			adTwoImage = null;
		}

		// Only a hint to the runtime; no collection is guaranteed.
		System.gc();

		super.onDestroy();
	}

	/**
	 * Choosing yes in this dialog calls startCrop(portraitMode); choosing no only closes it.
	 */
	public void showPortraitDialog() {
		ConfirmDialog dialog = new ConfirmDialog(
				UnitPreference.this,
				UnitPreference.this.getResources()
						.getString(R.string.pref_dialog_porttitle),
				UnitPreference.this.getResources().getString(
						R.string.pref_dialog_portsummary), true);
		dialog.buildPortraitDialog(UnitPreference.this).show();
	}

	public void showLandscapeDialog() {
		ConfirmDialog dialog = new ConfirmDialog(
				UnitPreference.this,
				UnitPreference.this.getResources()
						.getString(R.string.pref_dialog_landtitle),
				UnitPreference.this.getResources().getString(
						R.string.pref_dialog_landsummary), false);
		dialog.buildLandscapeDialog(UnitPreference.this).show();
	}

	/**
	 * An inner class, so its button listeners can reach startCrop and the mode constants. Both
	 * build methods set buttons on the same builder, so each instance is meant to build only one
	 * dialog.
	 */
	public class ConfirmDialog {

		AlertDialog.Builder builder;

		public ConfirmDialog(Context context, String title, String message,
				boolean isPortrait) {
			builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			// Not cancelable, so only the yes or no button closes the dialog.
			builder.setCancelable(false);
			if (isPortrait) {
				builder.setIcon(R.drawable.aadialog_portset);
			} else {
				builder.setIcon(R.drawable.aadialog_landset);
			}
		}

		public Dialog buildPortraitDialog(Context context) {
			builder.setPositiveButton(UnitPreference.this.getResources()
					.getString(R.string.dialog_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startCrop(portraitMode);
						}
					});
			builder.setNegativeButton(UnitPreference.this.getResources()
					.getString(R.string.dialog_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			return builder.create();
		}

		public Dialog buildLandscapeDialog(Context context) {
			builder.setPositiveButton(UnitPreference.this.getResources()
					.getString(R.string.dialog_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							startCrop(landscapeMode);
						}
					});
			builder.setNegativeButton(UnitPreference.this.getResources()
					.getString(R.string.dialog_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			return builder.create();
		}
	}
	
	/**
	 * Handles the result of the loadAd call in onCreate: it fills at most two rows, reports an
	 * impression for each filled row, and adds the shared logo as a star image. A failure leaves
	 * both rows unchanged.
	 */
	private AdEventListener nativeAdListener = new AdEventListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			ArrayList<NativeAdDetails> ads = nativeAd.getNativeAds();
			// Example: with one ad returned, only adDetailsOne is set and the second row keeps its
			// XML content.
			if(ads.size() > 0){
				adDetailsOne = ads.get(0);
				if (ads.size() > 1) {
					adDetailsTwo = ads.get(1);
				}
			}
			if (adDetailsOne != null) {
				adDetailsOne.sendImpression(UnitPreference.this);
				adOneImage = adDetailsOne.getImageBitmap();
				nativeAdOnePref.setLogoImage(adOneImage);
				nativeAdOnePref.titleText = adDetailsOne.getTitle();
				nativeAdOnePref.setStarImage(logoBitmap);
			}
			if (adDetailsTwo != null) {
				adDetailsTwo.sendImpression(UnitPreference.this);
				adTwoImage = adDetailsTwo.getImageBitmap();
				nativeAdTwoPref.setLogoImage(adTwoImage);
				nativeAdTwoPref.titleText = adDetailsTwo.getTitle();
				nativeAdTwoPref.setStarImage(logoBitmap);
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
		}
	};
}
