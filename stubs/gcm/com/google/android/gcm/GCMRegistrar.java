/*
 * Stand-in for the GCM client library's GCMRegistrar, which no package registry serves and whose
 * push service can't be had here. It holds just the members the app calls: register hands a
 * registration id straight to the app's GCMIntentService, as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/** Any device here can take push messages. */
	public static void checkDevice(Context context) {
	}

	/** The app's manifest is checked by the build that packages it. */
	public static void checkManifest(Context context) {
	}

	/** Starts the app's GCMIntentService with a new registration id for the sender ids. */
	public static void register(Context context, String... senderIds) {
		// The GCM library asks the push service for the id and gets it back later; this stub makes
		// one up and delivers it at once.
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID,
				String.join(",", senderIds) + ":" + UUID.randomUUID());
		context.startService(intent);
	}
}
