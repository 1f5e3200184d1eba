package it.ansa.www.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.peldatra.libreria.utilita.MyDebugger;

import java.util.UUID;

/**
 * Small lookups shared by the screens: debug mode, the device id and the user's name.
 */
public class CommonHelpers {

	public static boolean IsDebug() {
		return MyDebugger.isDebug();
	}

	/**
	 * The platform's id for this app on this device (ANDROID_ID), "" when there is none.
	 */
	public static String getIMEI(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The user's name for MyNews and SYNC: generated on the first start, then kept.
	 */
	public static synchronized String getUsername(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ansa_utente", Context.MODE_PRIVATE);
		String nome = prefs.getString("username", "");
		if (nome.length() == 0) {
			nome = "ansa-" + UUID.randomUUID();
			prefs.edit().putString("username", nome).apply();
		}
		return nome;
	}
}
