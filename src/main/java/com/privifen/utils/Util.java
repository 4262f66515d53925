package com.privifen.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	/**
	 * Télécharge une image dans le dossier MHO de la carte externe (appel bloquant, à faire hors du
	 * thread principal).
	 * @param url adresse de l'image
	 * @param fileName nom du fichier dans /MHO/
	 */
	public static void downloadImage(Context context, String url, String fileName) {
		// Creates /MHO/ on external storage when absent. A file of the same name is overwritten.
		File dossier = new File(Environment.getExternalStorageDirectory().toString() + "/MHO/");
		dossier.mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(dossier, fileName));
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.close();
			in.close();
		} catch (IOException e) {
			// Failures are only logged, so the caller is not told the image is missing.
			Log.e(Util.class.getName(), "downloadImage " + url, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
