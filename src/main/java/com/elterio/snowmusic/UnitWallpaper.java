package com.elterio.snowmusic;

import android.media.MediaPlayer;

/** Holds the live wallpaper's music; the wallpaper engine itself is no part of this code. */
public class UnitWallpaper {

	/**
	 * Opening the settings screen releases this player and clears both fields.
	 */
	public static MediaPlayer player;
	public static boolean playing;
}
