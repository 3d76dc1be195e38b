/*
 * Holds image data either from a file, decoded into a Bitmap, or from a Base64 string, decoded
 * into raw bytes; each constructor fills only its own field.
 */
package com.ixrelin.heroiclegends.dto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;

public class Base64Image
{
	private Bitmap bitmap;
	private byte[] mBytes;

	public Base64Image()
	{
	}

	public Base64Image(File f)
	{
		bitmap = BitmapFactory.decodeFile(f.getPath());
	}

	public Base64Image(String b64)
	{
		if (!TextUtils.isEmpty(b64))
		{
			 try
			 {
				 	// A malformed string is printed and swallowed, leaving mBytes null, as it is
				 	// for empty input.
				 	mBytes = Base64.decode(b64, Base64.DEFAULT);
			 }
			 catch(Exception e)
			 {
				 e.printStackTrace();
			 }
		}
	}

	public Bitmap toImage()
	{
		return bitmap;
	}
	
	public byte[] getBinaryContent()
	{
		return mBytes;
	}
}
