package com.taldario.fubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.taldario.Screens;
import com.taldario.android.compatible.LogoActivity;
import com.taldario.ddlife.user.UserManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper for the lucky-bag screens: the device's part (boot, running a started service and
 * answering binds to the actions its manifest declares), a logged-in user written as UserManager
 * stores it, and a finger on the map's markers.
 */
public class Fubao {

	/**
	 * The user as the login reply carries it; UserManager keeps the whole reply as LOGIN_JSON. Its
	 * singleton is dropped first, as a new process would start without it (a test's JVM outlives
	 * the test's application).
	 */
	public static void login(String userid, String name) {
		Application app = RuntimeEnvironment.getApplication();
		freshUserManager();
		UserManager.getInstance(app).setUserLoginJson("{\"infoMap\":{\"result\":\"1\",\"userinfo\":{\"userid\":\"" + userid
				+ "\",\"username\":\"" + name + "\",\"nickname\":\"" + name + "\"}},\"resultList\":[],\"resultMap\":[]}");
	}

	public static void logout() {
		Application app = RuntimeEnvironment.getApplication();
		freshUserManager();
		UserManager.getInstance(app).userQuit(app);
	}

	/** The device boots: BOOT_COMPLETED reaches the app's receivers, and the stamina service they start runs. */
	public static Service boot() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Screens.settle();
		return runStarted("com.taldario.ddlife.activity.newedition.service.AspirineService");
	}

	/**
	 * As the system does for a service the app started: creates it, lists it among the running
	 * services and hands its binder to binds with the actions its manifest declares.
	 */
	static Service runStarted(String className) {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent started : shadowOf(app).getAllStartedServices()) {
			if (started.getComponent() == null || !started.getComponent().getClassName().equals(className)) {
				continue;
			}
			try {
				Class<? extends Service> type = Class.forName(className).asSubclass(Service.class);
				Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
				ComponentName component = started.getComponent();
				IBinder binder = service.onBind(started);
				for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(component)) {
					for (Iterator<String> it = filter.actionsIterator(); it.hasNext();) {
						String action = it.next();
						shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action), component, binder);
						shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
								new Intent(action).setPackage(app.getPackageName()), component, binder);
					}
				}
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = component;
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
						.setServices(Collections.singletonList(info));
				Screens.settle();
				return service;
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(className + " was not started");
	}

	/** A later start of the app (the first goes through the guide) in the city picked before. */
	public static Activity launchIn(int cityId) {
		Activity first = launch();
		first.getSharedPreferences("taldario_life", 0).edit().putInt("currentcityid", cityId).commit();
		return launch();
	}

	/** The app's start (its launcher), after which its screens open with their Intents. */
	public static Activity launch() {
		Activity logo = Screens.open(LogoActivity.class, new Intent());
		Screens.wait(Duration.ofSeconds(1));
		return Screens.follow(logo);
	}

	/** The markers the map shows. */
	public static List<Marker> markers(MapView map) {
		return new ArrayList<Marker>((List<Marker>) field(map.getMap(), "markers"));
	}

	public static boolean visible(Marker marker) {
		return (Boolean) field(marker, "visible");
	}

	/** A tap on a marker, as the map hands it to its marker listener. */
	public static void tap(MapView map, Marker marker) {
		((AMap.OnMarkerClickListener) field(map.getMap(), "markerClickListener")).onMarkerClick(marker);
		Screens.settle();
	}

	/** Taps a view of the dialog shown last. */
	public static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog.findViewById(id);
		if (view == null) {
			throw new AssertionError("the dialog has no view " + id);
		}
		view.performClick();
		Screens.settle();
	}

	/** The texts the dialog shown last shows. */
	public static List<String> dialogTexts() {
		List<String> texts = new ArrayList<String>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void freshUserManager() {
		try {
			Field f = UserManager.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
