package com.belvoria.frame.controller.bitmap.bmp.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * 从大图中取出小图
 * 
 */
public class BitmapDecoder {
	private BitmapDecoder() {
	};

	/**
	 * 根据requestWidth和requestHeight从资源中获取比较适合的bitmap对象。
	 * 
	 * @param res
	 * @param resId
	 * @param requestWidth
	 * @param requestHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int requestWidth, int requestHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth/outHeight without allocating pixels. Those sizes
		// drive inSampleSize.
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, requestWidth,
				requestHeight);

		// This must be cleared before the second decode, or no pixels are decoded.
		options.inJustDecodeBounds = false;
		Bitmap mBitmap = null;
		try {
			mBitmap = BitmapFactory.decodeResource(res, resId, options);
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
		}
		return mBitmap;
	}

	/**
	 * Description :根据requestWidth和requestHeight从文件描述符中获取比较适合的bitmap对象。
	 * 
	 * @param fileDescriptor
	 * @param requestWidth
	 * @param requestHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(
			FileDescriptor fileDescriptor, int requestWidth, int requestHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = calculateInSampleSize(options, requestWidth,
				requestHeight);
		options.inJustDecodeBounds = false;

		Bitmap mBitmap = null;
		try {
			mBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);
		} catch (OutOfMemoryError er) {
			er.printStackTrace();
		}
		return mBitmap;
	}

	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int offset,
			int length, int requestWidth, int requestHeight){
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeByteArray(data, offset, length,options);
		options.inSampleSize = calculateInSampleSize(options, requestWidth,
				requestHeight);
		options.inJustDecodeBounds = false;
		
		// Unlike the two methods above, an OutOfMemoryError here reaches the caller.
		return BitmapFactory.decodeByteArray(data, offset, length, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image within the requested size on both axes keeps inSampleSize 1, with no
		// downsampling. reqWidth and reqHeight are expected to be positive.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			if (width > height) {
				// The ratio comes from the smaller side. Example: 8000x1000 with a 400x400 request
				// gives round(1000/400)=3.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll downsample
			// further.
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// This raises the factor until pixels are at most twice the request. Continuing the
			// example, with a cap of 320000: 3 gives 888888, 4 gives 500000, 5 gives 320000, so
			// the result is 5.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

}
