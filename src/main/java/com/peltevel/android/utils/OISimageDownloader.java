package com.peltevel.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at an address in the background and shows it in the ImageView it was made with.
 */
public class OISimageDownloader extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;

	public OISimageDownloader(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(OIShttp.setPlaceholder(urls[0])).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			OISlog.w("image failed " + urls[0] + ": " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) imageView.setImageBitmap(bitmap);
	}
}
