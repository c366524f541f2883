/*
 * Opens the Android share chooser for a JSON file, a PNG image, plain text, or a zip that bundles
 * a log and a screenshot. File shares are exposed through a FileProvider whose authority is the
 * app's package name, with a temporary read grant so the receiving app can open the content URI.
 * MailIssue writes the zip into the external cache dir first and shares it only if writing
 * succeeded.
 */
package com.brivitor.unity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LemonChiliMediaShare 
{	
	private static final String TAG = "LCU:MediaShare";
	private static void log(String msg) { Log.i(TAG, msg); } 
	
	//open share dialog for JSON file
	public void MailJSONFile(String filePath)
	{
		log("sharing json " + filePath);
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("application/json");
        // Goes through FileProvider with a read grant, as ShareImage does.
        email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(UnityPlayer.currentActivity.getApplicationContext(), UnityPlayer.currentActivity.getApplicationContext().getPackageName(), new File(filePath)));
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(email, "Share using"));
	}
	
	//open share dialog for PNG file
	public void ShareImage(String filePath) 	
	{
		log("sharing image " + filePath);
		// getUriForFile throws IllegalArgumentException when the path is not covered by the
		// provider's configured paths, so the file must live under one of them.
		Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity.getApplicationContext(), UnityPlayer.currentActivity.getApplicationContext().getPackageName(), new File(filePath) );
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(share, "Share using"));		
	}
	
	// open share dialog for generic text (subject + body)
	public void ShareText(String subject, String body) 	
	{
		log("sharing text subject " + subject + " message " + body);
		// Plain text travels inside the intent itself, so no FileProvider or read grant is needed.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, body);
		share.setType("text/plain");
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(share, "Share using"));
	}
	
	//retrieve debug data for mailing
	public void MailIssue(String logPath, String screenshotPath)
	{
		log("sharing issue log " + logPath + " screenshot " + screenshotPath);
		// The name is fixed, so each new issue report overwrites the previous zip.
		File outFile = new File(UnityPlayer.currentActivity.getExternalCacheDir(), "issue_data.zip");
		// Try-with-resources closes the zip stream, which finishes the archive, before the file is
		// shared; a failure in either entry logs the exception and returns without showing a
		// chooser.
		try (FileOutputStream fos = new FileOutputStream(outFile);
			ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(fos)))
		{
			addFileToZip(zip, logPath, "unity_log.txt");
			addFileToZip(zip, screenshotPath, "screenshot.png");
		}
		catch (Exception e)
		{
			PlatformAndroid.getInstance().logException(e);
			return;
		}		
			
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/zip");
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(UnityPlayer.currentActivity.getApplicationContext(), UnityPlayer.currentActivity.getApplicationContext().getPackageName(), outFile));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Started for a result, so the outcome comes back to the activity under
		// PlatformAndroid.NOTIFICATION_RC.
		UnityPlayer.currentActivity.startActivityForResult(Intent.createChooser(intent, "Share using"), PlatformAndroid.NOTIFICATION_RC);	
	}

	private void addFileToZip(ZipOutputStream zip, String filePath, String fileName) throws Exception
	{
		// The whole file is read into one array sized from File.length() and stored under
		// fileName, so the entry names in the archive never depend on the source paths.
		File inputFile = new File(filePath);
		FileInputStream fis = new FileInputStream(inputFile);
	 	byte[] fileByteArray = new byte[(int) inputFile.length()];
	 	fis.read(fileByteArray);
	 	fis.close();
		zip.putNextEntry(new ZipEntry(fileName));
        zip.write(fileByteArray);
        zip.closeEntry();		
	}

}
