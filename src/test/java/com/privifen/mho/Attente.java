package com.privifen.mho;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;

/**
 * Attente bornée des tâches de fond (RESTLoader, Universal Image Loader), qui répondent sur la
 * boucle principale : on la fait tourner par petits pas jusqu'à ce que la condition soit vraie.
 */
public final class Attente {

	private Attente() {}

	/**
	 * Pumps the main looper, then checks the condition, every 50 ms for up to 20 s. If it is still
	 * false, it fails with an AssertionError.
	 */
	public static void jusqua(Callable<Boolean> condition) throws Exception {
		long fin = System.currentTimeMillis() + 20000;
		while (true) {
			// Idle before the first check, so results already posted are delivered without any
			// sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("condition non atteinte");
			}
			Thread.sleep(50);
		}
	}
}
