/*
 * Runs the phone home screen. It shows a side drawer holding the menu fragment, a content frame, a
 * news ticker, a search box, a last-update date and time strip and an optional banner ad. Content
 * changes go through switchContent, which clears the back stack and replaces the content frame.
 * Both switchContent and the back stack listener keep a rule: the home list shows the time strip
 * and hides the home button, and other screens do the reverse. Settings and flags come from the
 * Controller singleton. The purchase flow records the order id and then sends a sync POST.
 */
package it.ansa.www;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.ChiamataRestPost;
import com.peldatra.libreria.chiamate.OnCallListener;

import it.ansa.www.fragments.AbbonamentoFragment;
import it.ansa.www.fragments.DettaglioPagerFragment;
import it.ansa.www.fragments.FragmentMenu;
import it.ansa.www.fragments.HomeListaFragment;
import it.ansa.www.fragments.RicercaFragment;
import it.ansa.www.oggetti.OggettoData;
import it.ansa.www.utils.CommonHelpers;
import it.ansa.www.utils.Controller;
import it.ansa.www.utils.IOnCompleted;
import it.ansa.www.utils.Parser;
import it.ansa.www.utils.PurchaseInitializer;

import java.util.HashMap;

public class HomeActivity extends AppCompatActivity {
	private DrawerLayout drawerLayout;
	/**
	 * Static, so it is shared by all instances; onStart sets it true and onStop sets it false.
	 */
	static boolean isActive = false;
	private String codeAbb = "";
	/**
	 * Set only when a purchase completes with a non-empty id, and read by chiamataSync.
	 */
	private String orderId ="";
	private EditText campoRicerca;
	private TextView titolo;
	public Ticker ticker;
	private AdView adview;
	private LinearLayout contenitore;

	private TextView timingData, timingOra;
	private ImageView homeBtn;

	/**
	 * Filled in updateTime's onCallDone and read later in onPostCall.
	 */
	private OggettoData od;

	private static final String TAG = "HomeActivity";

	private LinearLayout timingHome;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		FragmentMenu fMenu = new FragmentMenu();
		// The tag is what the home button and ticker listeners use to find this fragment again.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, fMenu, "MENU_FRAGMENT").commit();

		contenitore = (LinearLayout) findViewById(R.id.adView);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		homeBtn = (ImageView) findViewById(R.id.home_btn);

		timingHome = (LinearLayout) findViewById(R.id.timing_home);

		timingData = (TextView) findViewById(R.id.dataAggiornamento);
		timingOra = (TextView) findViewById(R.id.oraAggiornamento);

		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentMenu fragMenu = (FragmentMenu) getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT");

				if (fragMenu != null)
				{
					// Simulates a click on position 0 of the menu's list, then closes the drawer
					// if open and asks for the options menu to be rebuilt.
					fragMenu.getExpandableListView().performItemClick(null, 0, 1);
					if (drawerLayout.isDrawerOpen(Gravity.LEFT))
						drawerLayout.closeDrawer(Gravity.LEFT);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							supportInvalidateOptionsMenu();
						}
					});
				}
			}
		});

		ImageView iv_apriMenu = (ImageView) findViewById(R.id.apri_menu);
		iv_apriMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!drawerLayout.isDrawerOpen(Gravity.LEFT))
					drawerLayout.openDrawer(Gravity.LEFT);
			}
		});

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				// Only these two fragment types change the header; any other fragment leaves the
				// previous visibility in place.
				Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);

				if (current instanceof DettaglioPagerFragment)
				{
					homeBtn.setVisibility(View.VISIBLE);
					timingHome.setVisibility(View.GONE);
				}
				if (current instanceof HomeListaFragment)
				{
					homeBtn.setVisibility(View.GONE);
					timingHome.setVisibility(View.VISIBLE);

					updateTime();
				}
			}
		});

		campoRicerca = (EditText) findViewById(R.id.editText_ricerca);
		campoRicerca.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// Empty text returns false so no search runs and the editor's default handling
					// applies.
					if (campoRicerca.getText().length() == 0)
						return false;

					ricerca(campoRicerca.getText());
					ret = true;
				}
				return ret;
			}
		});

		titolo = (TextView) findViewById(R.id.titolo);
		titolo.setText(getString(R.string.news));

		ticker = (Ticker) findViewById(R.id.home_ticker);
		// The ticker is set up only when Controller enables it and the layout has one; otherwise
		// it is hidden.
		if (Controller.getInstance().tickerAttivo  && ticker != null)
		{
			ticker.setText(Controller.getInstance().tickerText);
			ticker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("GROUP_POSITION", 1);
					b.putInt("CHILD_POSITION", 777);
					b.putBoolean("TICKER_CLICK", true);

					FragmentMenu fMenu =  (FragmentMenu) getSupportFragmentManager().findFragmentByTag("MENU_FRAGMENT");
					// A ticker tap simulates a click on position 1 of the menu's list.
					if (fMenu != null) fMenu.getExpandableListView().performItemClick(null, 1, 1);
				}
			});
		}
		else
			if (ticker != null) ticker.setVisibility(View.GONE);

		updateTime();
	}

	private void updateTime()
	{
		// The URL is looked up under DATE_HOME in Controller's map.
		ChiamataRestGet chiamata = new ChiamataRestGet(this, Controller.getInstance().mappa_urls.get("DATE_HOME"));
		chiamata.setOnCallListener(new OnCallListener() {

			@Override
			public boolean onCallDone(String result) {
				od = Parser.getInstance().parsaData(result);
				return false;
			}

			@Override
			public void onPreCall(Caricamento dialog) {
				// The loading dialog the library passes in is dismissed at once, so the refresh
				// runs without a visible loader.
				dialog.dismiss();
			}

			@Override
			public void onPostCall() {
				// Only the two views are null-checked here; od is used as parsed.
				if (timingData != null && timingOra != null)
				{
					timingData.setText(od.get("DATE"));
					timingOra.setText(od.get("TIME"));
				}
			}

			@Override
			public void onError() {

			}
		});

		chiamata.execute();
	}

	public void startPurchase()
	{
		PurchaseInitializer pi = new PurchaseInitializer(this, new IOnCompleted()
		{
			@Override
			public void onCompleted(String orderId)
			{
				// An empty order id means no purchase finished, and nothing changes. Otherwise the
				// user is marked subscribed, the subscription screen is refreshed if it is on
				// show, and a sync is sent.
				if (orderId.length() > 0)
				{
					Controller.getInstance().abbonato = true;
					HomeActivity.this.orderId = orderId;

					FragmentManager fm = getSupportFragmentManager();

					Fragment f = fm.findFragmentById(R.id.content_frame);
					if (f instanceof AbbonamentoFragment)
						((AbbonamentoFragment)f).cambiaTextStatus();

					// This must come after the orderId field is assigned, since chiamataSync reads
					// it.
					chiamataSync();
				}
			}
		});

		pi.buy();
	}


	@Override
	public void onStart() {
		super.onStart();
		isActive = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The banner is built here rather than in onCreate. Its container check keeps repeated
		// resumes from adding a second AdView.
		inizializzaBanner();

		if (adview != null) adview.resume();
		updateTime();
	}

	@Override
	public void onPause()
	{
		if (adview != null) adview.pause();
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		if (adview != null) adview.destroy();
		super.onDestroy();
	}

	public void restartApp()
	{
		// Skipped when the activity is already finishing. Otherwise it starts the splash screen
		// and closes this one.
		if (!isFinishing())
		{
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		}
	}

	public void setTitolo(String titolo)
	{
		this.titolo.setText(titolo);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setDettaglioMenu(boolean mostra) {
		// The mostra argument is not read; the method only rebuilds the options menu on the UI
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				supportInvalidateOptionsMenu();
			}
		});

	}

	@Override
	public void onBackPressed()
	{
		int backStackEntries = getSupportFragmentManager().getBackStackEntryCount();
		// With an empty back stack the user is on the root content, so back asks for confirmation.
		// Yes resets Controller's video counters to 1 before finishing.
		if (backStackEntries == 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Vuoi chiudere l'app?");
			builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Controller.getInstance().numeroVideo = 1;
					Controller.getInstance().repeatVideo = 1;
					finish();
				}
			});


			builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});


			AlertDialog d = builder.create();
			d.show();
		}
		else
			super.onBackPressed();
	}

	private void chiamataSync()
	{
		// The POST carries the username, device IMEI, push token, the stored order id and codeAbb.
		HashMap<String,String> mappaParams = new HashMap<String, String>();

		mappaParams.put("nomeUtente", CommonHelpers.getUsername(this));
		mappaParams.put("imei", CommonHelpers.getIMEI(this));
		mappaParams.put("token", Controller.getInstance().ID_PUSH);
		mappaParams.put("orderId", orderId);
		mappaParams.put("codeAbb", codeAbb);

	
		// The listener ignores the response and only dismisses the loading dialog.
		OnCallListener listener = new OnCallListener()
		{
			@Override
			public boolean onCallDone(String result)
			{
				return false;
			}

			@Override
			public void onPreCall(Caricamento dialog)
			{
				dialog.dismiss();
			}

			@Override
			public void onPostCall()
			{
			}

			@Override
			public void onError()
			{
			}
		};

		ChiamataRestPost chiamataSync = new ChiamataRestPost(this, Controller.getInstance().mappa_urls.get("SYNC"), mappaParams);
		chiamataSync.setOnCallListener(listener);
		chiamataSync.execute();
	}

	public void switchContent(final Fragment f, final String modulo, final Bundle params, boolean isMainMenu)
	{
		Log.d(TAG, "switchContent");
		// Uses the same visibility rule as the back stack listener, applied at once, because
		// popping below may not trigger it for the new fragment.
		homeBtn.setVisibility(f instanceof HomeListaFragment ? View.GONE : View.VISIBLE);
		timingHome.setVisibility(f instanceof HomeListaFragment ? View.VISIBLE : View.GONE);
		FragmentManager fm = getSupportFragmentManager();

		// Pops every entry so the new fragment becomes the root; back from it then reaches the
		// exit dialog.
		if (fm.getBackStackEntryCount() > 0)
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		if (params != null)
			f.setArguments(params);

		fm.beginTransaction().replace(R.id.content_frame, f, modulo).commit();

		// The tag is the modulo given to replace. The ticker shows only for HOME_FRAGMENT (any
		// case) and hides otherwise, and only while the ticker is enabled.
		if (f.getTag().equalsIgnoreCase("HOME_FRAGMENT"))
		{
			if (Controller.getInstance().tickerAttivo)
			{
				ticker.setVisibility(View.VISIBLE);
			}
		}
		else
			if (Controller.getInstance().tickerAttivo)
			{
				ticker.setVisibility(View.GONE);
			}

		// Menu-driven switches leave the drawer as it is; other callers, such as search, close it.
		if (!isMainMenu)
			drawerLayout.closeDrawer(Gravity.LEFT);
	}

	private void ricerca(Editable testo)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden before the search results replace the content.
		if (imm != null)
			imm.hideSoftInputFromWindow(campoRicerca.getWindowToken(), 0);

		Bundle b = new Bundle();
		b.putString("CHIAVE_RICERCA", testo.toString());

		switchContent(new RicercaFragment(), "", b, false);
	}

	private void inizializzaBanner()
	{
		Log.d(TAG, "BANNER: " + Controller.getInstance().bannerEnabled);
		Log.d(TAG, "BANNER: " + Controller.getInstance().bannerId);

		// Requires banners enabled, a non-empty unit id and an empty container. For example, a
		// second onResume finds one child and adds nothing.
		if (Controller.getInstance().bannerEnabled && Controller.getInstance().bannerId.length() > 0 && contenitore.getChildCount() == 0)
		{
			Log.d(TAG, "BANNER: GO WITH " + Controller.getInstance().bannerId);
			adview = new AdView(this);
			adview.setAdSize(AdSize.BANNER);
			// Debug builds use a fixed unit id instead of Controller's bannerId.
			if (CommonHelpers.IsDebug())
				adview.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
			else
				adview.setAdUnitId(Controller.getInstance().bannerId);

			AdRequest request = new AdRequest.Builder().build();
			adview.loadAd(request);
			contenitore.addView(adview);
		}
	}

	public void showHomeBtn()
	{
		homeBtn.setVisibility(View.VISIBLE);
		timingHome.setVisibility(View.GONE);
	}
}
