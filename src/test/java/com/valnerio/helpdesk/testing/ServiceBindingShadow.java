package com.valnerio.helpdesk.testing;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds the app's own services as the system does: bindService creates the service the intent
 * names, hands the intent to its onBind and delivers the binder to the connection on the main
 * looper; unbindService unbinds and destroys it, and so does the end of a test. Robolectric's own
 * shadow only hands back a binder set up beforehand and never calls onBind, so a service that
 * reads its settings from the bind intent (the chat service) would never start.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceBindingShadow extends ShadowContextImpl {

	private static final Map<ServiceConnection, ServiceController<? extends Service>> BOUND = new LinkedHashMap<ServiceConnection, ServiceController<? extends Service>>();

	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
		Class<? extends Service> type;
		try {
			type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			return false;
		}
		ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
		final IBinder binder = controller.get().onBind(intent);
		BOUND.put(connection, controller);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connection.onServiceConnected(intent.getComponent(), binder);
			}
		});
		return true;
	}

	@Implementation
	protected void unbindService(ServiceConnection connection) {
		ServiceController<? extends Service> controller = BOUND.remove(connection);
		if (controller != null) {
			controller.unbind().destroy();
		}
	}

	@Resetter
	public static void reset() {
		for (ServiceController<? extends Service> controller : BOUND.values()) {
			controller.destroy();
		}
		BOUND.clear();
	}
}
