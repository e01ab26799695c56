package com.alderex;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Handy utility functions
 */
public class util {
	
	private final static String TAG = "exe.util";
	
	/**
	 * Calculate checksum of a byte array of data
	 * @param data data
	 */
	public static String CalculateChecksum(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(data);
			return DigestToString(digest);
		}
		catch (Exception ex) {
			Log.e(TAG, "CalculateChecksum", ex);
			return null;
		}
	}
	
	/**
	 * Calculate checksum of an input stream
	 * @param input input stream
	 */
	public static String CalculateChecksum(InputStream input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[2048];
			while (true) {
				int len = input.read(buf);
				// Also stops on a zero-length read, not only at end of stream (-1).
				if (len <= 0)
					break;
				digest.update(buf, 0, len);
			}
			return DigestToString(digest);
		}
		catch (Exception ex) {
			Log.e(TAG, "CalculateChecksum", ex);
			return null;
		}
	}

	/**
	 * Delete a file recursively
	 * @param file file
	 */
	public static void DeleteFileRecursive(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// Children are deleted first because a directory can only be deleted once it is empty.
			for (File f: files)
				DeleteFileRecursive(f);
		}
		file.delete();
	}
	
	private static String DigestToString(MessageDigest digest) {
		// BigInteger drops leading zero bytes, so the hex is left-padded back to 32 digits, the
		// full length of a 16-byte MD5 digest. For example, a digest starting 0x0a gives 31 digits
		// "a…", which is padded to "0a…". The signum of 1 keeps large digests from turning
		// negative.
		return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
	}
	
	/**
	 * Load the contents of a file
	 * @param activity activity
	 * @param filename file name (relative to app's directory)
	 * @return data
	 */
	public static byte[] LoadFileContents(Activity activity, String filename) {
		byte[] data = null;
		String path = activity.getApplicationContext().getFilesDir().getPath() + "/" + filename;
		File file = new File(path);
		// Returns null for a missing or empty file.
		if (file.length() > 0) {
			data = new byte[(int) file.length()];
			try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file))) {
				reader.read(data, 0, data.length);
			}
			catch (Exception ex) {
				Log.e(TAG, "LoadFileContents", ex);
				data = null;
			}
		}
		return data;
	}

	/**
	 * Load the contents of a file as a string
	 * @param activity activity
	 * @param filename file name (relative to app's directory)
	 * @return string
	 */
	public static String LoadFileContentsString(Activity activity, String filename) {
		String str = null;
		String path = activity.getApplicationContext().getFilesDir().getPath() + "/" + filename;
		File file = new File(path);
		if (file.exists()) {
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				// Only the first line is returned, without its line terminator.
				str = reader.readLine();
			}
			catch (Exception ex) {
				Log.e(TAG, "LoadFileContentsString", ex);
			}
		}
		return str;
	}
	
	/**
	 * Save a file
	 * @param activity activity
	 * @param filename file name (relative to app's directory)
	 * @param data file data
	 */
	public static void SaveFileContents(Activity activity, String filename, byte[] data) {
		String path = activity.getApplicationContext().getFilesDir().getPath() + "/" + filename;
		File file = new File(path);
		try (BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(file))) {
			writer.write(data);
		}
		catch (Exception ex) {
			Log.e(TAG, "SaveFileContents", ex);
		}
	}
	
	/**
	 * Save a file
	 * @param activity activity
	 * @param filename file name (relative to app's directory)
	 * @param data string to write
	 */
	public static void SaveFileContentsString(Activity activity, String filename, String data) {
		// A null string writes nothing and leaves any existing file as it is.
		if (data != null) {
			String path = activity.getApplicationContext().getFilesDir().getPath() + "/" + filename;
			try (FileWriter writer = new FileWriter(new File(path))) {
				writer.write(data);
			}
			catch (Exception ex) {
				Log.e(TAG, "SaveFileContentsString", ex);
			}
		}
	}
	
	/**
	 * Unzip the media.zip asset to the application's directory
	 * @param activity activity
	 * @return true if media/ holds the files of the current media.zip
	 */
	public static boolean UnzipMedia(Activity activity) {
		InputStream zip = null;
		ZipInputStream zipInput = null;
		try {
			String root = activity.getApplicationContext().getFilesDir().getPath() + "/";

			// Do (re)unzip if the checksum is different
			zip = activity.getAssets().open("media.zip");
			String checksum = CalculateChecksum(zip);
			// Returns before the existing media is touched, so a failed digest leaves the old
			// files in place.
			if (checksum == null || checksum.length() == 0) {
				Log.w(TAG, "UnzipMedia: calculate checksum failed");
				zip.close();
				return false;
			}
			
			File checksumFile = new File(root + "media_checksum");
			String oldChecksum = null;
			if (checksumFile.exists()) {
				try (BufferedReader checksumReader = new BufferedReader(new FileReader(checksumFile))) {
					oldChecksum = checksumReader.readLine();
				}
			}
			
			// A missing or empty checksum file gives null here and forces extraction.
			if (oldChecksum != null) {
				if (oldChecksum.equals(checksum)) {
					Log.i(TAG, "UnzipMedia: checksum match: " + checksum + ", ignore unzip");
					zip.close();
					return true;
				}
				else
					Log.i(TAG, "UnzipMedia: checksum not match, old: " + oldChecksum + " now: " + checksum);
			}
			else
				Log.i(TAG, "UnzipMedia: no exist checksum");
			
			// Trashes existing media directory
			File media = new File(root + "media/");
			// The old tree is removed first so that files dropped from the new zip do not linger.
			if (media.exists()) {
				Log.i(TAG, "UnzipMedia: media/ already exist, delete it");
				DeleteFileRecursive(media);
			}

			// Extract the zip file
			zip.reset();
			zipInput = new ZipInputStream(zip);
			ZipEntry zipEntry;
			BufferedOutputStream bufOut;
			byte[] buf = new byte[2048];
			while ((zipEntry = zipInput.getNextEntry()) != null) {
				Log.i(TAG, "UnzipMedia: unzipping " + zipEntry.getName());
				if (zipEntry.isDirectory()) {
					File dir = new File(root + zipEntry.getName());
					if (!dir.isDirectory())
						dir.mkdirs();
					continue;
				}
				// Save the file
				try (FileOutputStream fileOut = new FileOutputStream(root + zipEntry.getName())) {
					bufOut = new BufferedOutputStream(fileOut, buf.length);
					int count;
					while ((count = zipInput.read(buf, 0, buf.length)) != -1)
						bufOut.write(buf, 0, count);
					bufOut.flush();
					bufOut.close();
				}
				Log.i(TAG, "UnzipMedia: write " + zipEntry.getName());
			}
			zipInput.close();
			
			// Save the checksum of this unzipped file
			try (FileWriter checksumWriter = new FileWriter(checksumFile)) {
				checksumWriter.write(checksum);
			}
			Log.i(TAG, "UnzipMedia: saved checksum: " + checksum);
			return true;
		}
		catch (Exception ex) {
			Log.e(TAG, "UnzipMedia", ex);
			return false;
		}
		finally {
			try {
				if (zipInput != null)
					zipInput.close();
				if (zip != null)
					zip.close();
			}
			catch (Exception ex) {
				Log.e(TAG, "UnzipMedia", ex);
			}
		}
	}
	
}
