package uk.co.zalnovik.aifbase_core;

import android.media.ExifInterface;

import java.io.IOException;

public class AIFBase_Core
{
	/**
	 * The clockwise turn, in degrees, that the image file's EXIF orientation asks for: 0, 90, 180
	 * or 270. A file without one, or that cannot be read, gives 0.
	 */
	public static int getExifRotation(String path)
	{
		try
		{
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		}
		catch (IOException e)
		{
			return 0;
		}
	}
}
