package com.privifen.mho;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Classe de l'application : initialise le chargeur d'images partagé par les activités.
 */
public class MhoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	/**
	 * Initialise le singleton ImageLoader avant la création de la première activité
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Worker priority is 5 - 2 = 3, below the UI thread. LIFO serves the latest request first.
		// Only one size of each image is kept in memory.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Debug logs are written only in developer mode.
		if (Constants.Config.DEVELOPER_MODE) {
			config.writeDebugLogs();
		}
		// This must run before any displayImage call, such as the one in ServiceGridAdapter.
		ImageLoader.getInstance().init(config.build());
	}
}
