/*
 * Runs the library the way a game's Activity would: it unpacks the bundled media, prints each
 * unpacked file with its size, prints the stored media checksum, then saves a player string and
 * reads it back.
 */
package com.alderex;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The library as a game's Activity calls it: run with mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	
	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This must run first, because the listing and the checksum read both depend on what it
		// writes under the files directory.
		util.UnzipMedia(activity);
		PrintFiles(new File(activity.getFilesDir(), "media"));
		System.out.println("media_checksum: " + util.LoadFileContentsString(activity, "media_checksum"));
		util.SaveFileContentsString(activity, "player", "level 3");
		System.out.println("player: " + util.LoadFileContentsString(activity, "player"));
	}
	
	/**
	 * Walks the tree depth first, printing only plain files; directories themselves are never
	 * printed.
	 */
	private static void PrintFiles(File file) {
		if (file.isDirectory()) {
			for (File f: file.listFiles())
				PrintFiles(f);
		}
		else
			System.out.println("unpacked: " + file.getPath() + " (" + file.length() + " bytes)");
	}
	
}
