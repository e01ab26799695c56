/*
 * Tests the util helpers against a Robolectric Activity, keeping all output in that Activity's
 * files directory. They check that the checksum of a byte array matches that of a stream over the
 * same bytes, and that leading zeros are kept. They also cover recursive delete, byte and string
 * file round trips with their null cases, and UnzipMedia, which unpacks the media.zip asset under
 * media and stores its checksum. When the stored checksum still matches, a repeat call leaves the
 * existing files alone.
 */
package com.alderex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	
	private Activity activity;
	private File root;
	
	/**
	 * Each test gets a fresh Activity; root is its files directory, which the util file names
	 * resolve against.
	 */
	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = activity.getFilesDir();
	}
	
	@Test
	public void checksumOfBytesAndStreamAgree() {
		byte[] data = "hello".getBytes();
		assertEquals("5d41402abc4b2a76b9719d911017c592", util.CalculateChecksum(data));
		assertEquals("5d41402abc4b2a76b9719d911017c592", util.CalculateChecksum(new ByteArrayInputStream(data)));
	}
	
	@Test
	public void checksumKeepsLeadingZeros() {
		// This input's checksum starts with two zero digits, so the test shows the hex string
		// keeps them and stays 32 characters long.
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", util.CalculateChecksum("168".getBytes()));
	}
	
	@Test
	public void deleteFileRecursiveRemovesTree() throws Exception {
		File dir = new File(root, "tree/sub");
		assertTrue(dir.mkdirs());
		assertTrue(new File(dir, "a.txt").createNewFile());
		util.DeleteFileRecursive(new File(root, "tree"));
		assertFalse(new File(root, "tree").exists());
	}
	
	@Test
	public void fileContentsRoundTrip() {
		byte[] data = { 0, 1, 2, (byte) 255 };
		util.SaveFileContents(activity, "data.bin", data);
		assertArrayEquals(data, util.LoadFileContents(activity, "data.bin"));
	}
	
	@Test
	public void missingOrEmptyFileLoadsAsNull() {
		// Both an absent file and a zero-length file load as null, never as an empty array.
		assertNull(util.LoadFileContents(activity, "missing.bin"));
		util.SaveFileContents(activity, "empty.bin", new byte[0]);
		assertNull(util.LoadFileContents(activity, "empty.bin"));
	}
	
	@Test
	public void stringRoundTripGivesFirstLine() {
		// Only the first line is returned, so "first\nsecond" loads as "first".
		util.SaveFileContentsString(activity, "text", "first\nsecond");
		assertEquals("first", util.LoadFileContentsString(activity, "text"));
	}
	
	@Test
	public void nullStringLeavesFileAndMissingLoadsAsNull() {
		util.SaveFileContentsString(activity, "text", "kept");
		// Saving null writes nothing, so the earlier contents stay readable.
		util.SaveFileContentsString(activity, "text", null);
		assertEquals("kept", util.LoadFileContentsString(activity, "text"));
		assertNull(util.LoadFileContentsString(activity, "missing"));
	}
	
	@Test
	public void unzipMediaUnpacksAndStoresChecksum() throws Exception {
		util.UnzipMedia(activity);
		// The name is a path relative to the files directory, so it reads an entry unpacked from
		// the zip.
		assertEquals("jump\n", new String(util.LoadFileContents(activity, "media/sounds/jump.txt")));
		assertTrue(new File(root, "media/readme.txt").isFile());
		// The stored checksum must equal the checksum of the asset stream itself.
		assertEquals(util.CalculateChecksum(activity.getAssets().open("media.zip")),
				util.LoadFileContentsString(activity, "media_checksum"));
	}
	
	@Test
	public void unzipMediaWithSameChecksumLeavesMedia() throws Exception {
		util.UnzipMedia(activity);
		// The zip does not hold this file, so if it survives the second call, the unpack was
		// skipped.
		assertTrue(new File(root, "media/extra.txt").createNewFile());
		util.UnzipMedia(activity);
		assertTrue(new File(root, "media/extra.txt").exists());
	}
	
	@Test
	public void unzipMediaWithOtherChecksumUnpacksAgain() throws Exception {
		util.UnzipMedia(activity);
		assertTrue(new File(root, "media/extra.txt").createNewFile());
		// Overwriting the stored checksum forces a mismatch, so the next call clears the old
		// media, which removes extra.txt, then unpacks again.
		util.SaveFileContentsString(activity, "media_checksum", "other");
		util.UnzipMedia(activity);
		assertFalse(new File(root, "media/extra.txt").exists());
		assertTrue(new File(root, "media/sounds/coin.txt").isFile());
		assertEquals(util.CalculateChecksum(activity.getAssets().open("media.zip")),
				util.LoadFileContentsString(activity, "media_checksum"));
	}
	
}
