/*
 * Checks the settings screen UnitPreference under Robolectric. Opening the screen stops the
 * wallpaper's music and shows its rows and banner, and served native ads fill two rows. The music
 * row adds a picked song to the sound list and saves it, while each picture row opens a dialog and
 * then starts CropActivity with the display's real size. Ads are steered through the static fields
 * AdRequest.fill, InterstitialAd.shows and StartAppNativeAd.served, which serveNoAds resets; the
 * inner provider Media answers media-store queries.
 */
package com.elterio.snowmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The suppression covers the deprecated android.preference classes used here.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class UnitPreferenceTest {

	/**
	 * These fields are static and outlive a test, so without this reset ads filled in one test
	 * would reach the next.
	 */
	@After
	public void serveNoAds() {
		AdRequest.fill = false;
		InterstitialAd.shows = 0;
		StartAppNativeAd.served.clear();
	}

	@Test
	public void openingStopsTheMusicShowsTheRowsAndTheBanner() {
		MediaPlayer player = new MediaPlayer();
		UnitWallpaper.player = player;
		UnitWallpaper.playing = true;
		ActivityController<UnitPreference> controller = Robolectric.buildActivity(UnitPreference.class).setup();
		UnitPreference screen = controller.get();
		// END means the player was released, and both static fields are cleared.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(UnitWallpaper.player);
		assertFalse(UnitWallpaper.playing);
		// Rows 1 to 3 are the music and picture rows, each with its icon and no star; rows 4 and 5
		// are checked for ads in the tests below.
		assertEquals(6, screen.getListView().getAdapter().getCount());
		assertRow(screen, 1, screen.getString(R.string.set_addmusic_title), screen.musicIcon, null);
		assertRow(screen, 2, screen.getString(R.string.set_portrait_title), screen.portraitIcon, null);
		assertRow(screen, 3, screen.getString(R.string.set_landscape_title), screen.landscapeIcon, null);
		LinearLayout adView = screen.findViewById(R.id.ad_view);
		assertTrue(adView.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, screen.findViewById(R.id.progress_layout).getVisibility());
		// By default the interstitial hears no fill, so show is never called.
		assertEquals(0, InterstitialAd.shows);
		// Destroying the screen must empty the banner holder.
		controller.destroy();
		assertEquals(0, adView.getChildCount());
	}

	@Test
	public void servedAdsAreShownAndClicked() {
		// With fill set, the interstitial is shown once, and the two served ads fill rows 4 and 5
		// with their own image as logo and the screen's logoBitmap as star, each counted as one
		// impression.
		AdRequest.fill = true;
		NativeAdDetails one = new NativeAdDetails("One", Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888));
		NativeAdDetails two = new NativeAdDetails("Two", Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888));
		StartAppNativeAd.served.add(one);
		StartAppNativeAd.served.add(two);
		UnitPreference screen = open();
		assertEquals(1, InterstitialAd.shows);
		assertEquals(View.GONE, screen.findViewById(R.id.progress_layout).getVisibility());
		assertRow(screen, 4, "One", one.getImageBitmap(), screen.logoBitmap);
		assertRow(screen, 5, "Two", two.getImageBitmap(), screen.logoBitmap);
		assertEquals(1, one.impressions);
		assertEquals(1, two.impressions);
		// Clicking row 5 sends a click for the second ad only.
		click(screen, 5);
		assertEquals(0, one.clicks);
		assertEquals(1, two.clicks);
	}

	@Test
	public void oneAdFillsTheFirstRowAlone() {
		NativeAdDetails one = new NativeAdDetails("One", Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888));
		StartAppNativeAd.served.add(one);
		UnitPreference screen = open();
		// With a single served ad only row 4 is filled; row 5 keeps an empty title with both
		// images hidden.
		assertRow(screen, 4, "One", one.getImageBitmap(), screen.logoBitmap);
		assertRow(screen, 5, "", null, null);
	}

	@Test
	public void pickedMusicJoinsTheSoundList() {
		// Registers Media under the media store's authority, so title lookups for picked songs
		// reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		UnitPreference screen = open();
		int builtIn = sounds(screen).getEntries().length;
		// A player is set so the test can check that picking music clears it.
		UnitWallpaper.player = new MediaPlayer();
		Intent picked = pick(screen, 7, Activity.RESULT_OK);
		assertNull(UnitWallpaper.player);
		assertSound(screen, builtIn, "Song 7", picked.toUri(0));
		// A second pick replaces the added entry rather than adding another, so the list still
		// holds builtIn + 1 entries.
		picked = pick(screen, 8, Activity.RESULT_OK);
		assertSound(screen, builtIn, "Song 8", picked.toUri(0));
		// The picked intent's string form becomes the selected value and is stored under
		// soundFilePref, and a newly opened screen rebuilds the entry from it.
		assertEquals(picked.toUri(0), sounds(screen).getValue());
		assertEquals(picked.toUri(0), screen.getSharedPreferences("UnitPreference", Context.MODE_PRIVATE).getString("soundFilePref", null));
		assertSound(open(), builtIn, "Song 8", picked.toUri(0));
	}

	@Test
	public void untitledMusicIsUnknownAndACancelledPickChangesNothing() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		UnitPreference screen = open();
		int builtIn = sounds(screen).getEntries().length;
		// A cancelled pick adds no entry and stores nothing.
		pick(screen, 7, Activity.RESULT_CANCELED);
		assertEquals(builtIn, sounds(screen).getEntries().length);
		assertFalse(screen.getSharedPreferences("UnitPreference", Context.MODE_PRIVATE).contains("soundFilePref"));
		// Id 0 makes Media answer a null title, which is shown as (unknown).
		Intent picked = pick(screen, 0, Activity.RESULT_OK);
		assertSound(screen, builtIn, "(unknown)", picked.toUri(0));
	}

	@Test
	public void portraitPictureIsCropped() {
		// Row 2 uses request code 39, file .jpgcrop.jpg and flag setting; the returned path must
		// equal UnitPreference.portraitFile.
		assertEquals(crop(2, R.string.pref_dialog_porttitle, R.string.pref_dialog_portsummary, 39, ".jpgcrop.jpg", "setting"),
				UnitPreference.portraitFile);
	}

	@Test
	public void landscapePictureIsCropped() {
		// Row 3 uses request code 40, file .jpgcropland.jpg and flag setting_land.
		assertEquals(crop(3, R.string.pref_dialog_landtitle, R.string.pref_dialog_landsummary, 40, ".jpgcropland.jpg", "setting_land"),
				UnitPreference.landscapeFile);
	}

	/**
	 * Clicks a picture row, checks its non-cancelable dialog and confirms it, then checks the
	 * CropActivity request's code, its target file under tmp in external storage and the display's
	 * real size. An OK result must then set the given flag in the UnitPreference preferences.
	 */
	private File crop(int position, int title, int message, int requestCode, String name, String flag) {
		UnitPreference screen = open();
		click(screen, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(title), shadowOf(dialog).getTitle());
		assertEquals(screen.getString(message), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper makes sure the button's work has run before the started request
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CropActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(requestCode, request.requestCode);
		File file = new File(Environment.getExternalStorageDirectory(), "tmp/" + name);
		assertEquals(file.getPath(), request.intent.getStringExtra("params_data"));
		Point size = new Point();
		screen.getWindowManager().getDefaultDisplay().getRealSize(size);
		assertEquals(size.x, request.intent.getIntExtra("params_data1", 0));
		assertEquals(size.y, request.intent.getIntExtra("params_data2", 0));
		// The OK result carries no data, so the flag check below depends on the result code alone.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(screen.getSharedPreferences("UnitPreference", Context.MODE_PRIVATE).getBoolean(flag, false));
		return file;
	}

	private static UnitPreference open() {
		return Robolectric.buildActivity(UnitPreference.class).setup().get();
	}

	private static void click(UnitPreference screen, int position) {
		ListView list = screen.getListView();
		// getView supplies the row view that performItemClick hands to the list's click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static Intent pick(UnitPreference screen, long id, int result) {
		// Row 1 is the music row; the picker's answer is an audio content uri ending in the given
		// id, which Media turns into a title.
		click(screen, 1);
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
		// Request code 2 marks the music pick; the picture rows use 39 and 40.
		assertEquals(2, request.requestCode);
		Intent picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
		shadowOf(screen).receiveResult(request.intent, result, picked);
		return picked;
	}

	private static ListPreference sounds(UnitPreference screen) {
		return (ListPreference) screen.findPreference("soundStylePref");
	}

	private static void assertSound(UnitPreference screen, int builtIn, String title, String uri) {
		ListPreference sounds = sounds(screen);
		// Exactly one entry follows the built-in ones; at index builtIn it holds the song's title,
		// with the intent string as its value.
		assertEquals(builtIn + 1, sounds.getEntries().length);
		assertEquals(title, sounds.getEntries()[builtIn]);
		assertEquals(uri, sounds.getEntryValues()[builtIn]);
	}

	private static void assertRow(UnitPreference screen, int position, String title, Bitmap logo, Bitmap star) {
		// getChildAt indexes laid-out children, which matches adapter positions only while the
		// list shows from its top.
		View row = screen.getListView().getChildAt(position);
		assertEquals(title, ((TextView) row.findViewById(R.id.title_text)).getText().toString());
		assertImage(logo, row.findViewById(R.id.logo_image));
		assertImage(star, row.findViewById(R.id.star_image));
	}

	private static void assertImage(Bitmap image, ImageView view) {
		// A missing image must be GONE; a set one must be visible and hold that very Bitmap
		// object.
		assertEquals(image == null ? View.GONE : View.VISIBLE, view.getVisibility());
		if (image != null) {
			assertSame(image, ((BitmapDrawable) view.getDrawable()).getBitmap());
		}
	}

	/** The host's media store: answers "Song" and the id as a uri's title, and none for id 0. */
	public static class Media extends ContentProvider {

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has the asked columns, here only TITLE, so each row holds one value.
			MatrixCursor cursor = new MatrixCursor(projection);
			long id = ContentUris.parseId(uri);
			// parseId reads the uri's last segment, so a uri ending in 7 answers "Song 7" and id 0
			// answers null.
			cursor.addRow(new Object[] { id == 0 ? null : "Song " + id });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The tests only query this provider; the other operations answer nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
