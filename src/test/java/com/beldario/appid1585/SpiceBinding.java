package com.beldario.appid1585;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Binds a screen's SpiceManager to its created service, as the platform does (Robolectric hands a null binder). */
public final class SpiceBinding {
	public static void bind(Class<? extends Service> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
				Robolectric.buildService(service, intent).create().get().onBind(intent));
	}
}
