package com.privifen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Télécharge l'image de l'url donnée à execute et l'affiche dans l'ImageView, si la vue n'a pas
 * été donnée depuis à une autre tâche (ligne recyclée).
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;

	public ImageDownloaderTask(ImageView imageView) {
		this.imageView = imageView;
		// The tag marks the newest task for this view. An older task that finds another tag drops
		// its result.
		imageView.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			// decodeStream returns null for data it cannot decode, and onPostExecute then leaves
			// the view unchanged.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.e(getClass().getName(), "download " + params[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && imageView.getTag() == this)
			imageView.setImageBitmap(bitmap);
	}
}
