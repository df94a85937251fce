package com.milerio.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.os.Environment;

/**
 * Appends log text to a file on the external storage. I/O errors are only printed.
 */
public class LogSDCard
{
	public static void saveFileToSDCardCustomDir(String text, String dir, String fileName)
	{
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		try
		{
			FileOutputStream fos = new FileOutputStream(new File(folder, fileName), true);
			try
			{
				fos.write(text.getBytes());
			}
			finally
			{
				fos.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
