/*
 * Base activity that hands subclasses the shared Universal Image Loader singleton.
 */
package com.privifen.mho;

import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends FragmentActivity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
