package com.ixrelin.heroiclegends.dto;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Text sent Base64-encoded (UTF-8) by the server, e.g. mail messages. Read through toString.
 */
public class Base64Text
{
	private String mText = "";

	public Base64Text()
	{
	}

	/**
	 * Empty input gives an empty text; input that is not Base64 is kept as it is.
	 */
	public Base64Text(String b64)
	{
		if (!TextUtils.isEmpty(b64))
		{
			try
			{
				mText = new String(Base64.decode(b64, Base64.DEFAULT), Charset.forName("UTF-8"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				mText = b64;
			}
		}
	}

	@Override
	public String toString()
	{
		return mText;
	}
}
