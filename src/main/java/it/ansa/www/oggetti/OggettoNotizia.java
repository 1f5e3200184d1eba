/*
 * Models a news item as a string map whose keys include title, data_trasmissione, video, foto,
 * thumb, poster, posterResize, testo and id. It builds phone and tablet list rows and loads their
 * thumbnails through Universal Image Loader with a spinner and a fade-in. It routes a tap to the
 * video player, the photo gallery or a detail fragment. On phones it also drives the preroll ad
 * counters kept in the Controller singleton. A REST call toggles the favourite flag, and a busy
 * flag blocks overlapping requests.
 */
package it.ansa.www.oggetti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;

import it.ansa.www.HomeActivity;
import it.ansa.www.PhotoActivity;
import it.ansa.www.PlayerActivity;
import it.ansa.www.R;
import it.ansa.www.fragments.DettaglioFragment;
import it.ansa.www.fragments.DettaglioPagerFragment;
import it.ansa.www.utils.Controller;

import java.util.ArrayList;
import java.util.HashMap;

public class OggettoNotizia extends HashMap<String, String> {

	/**
	 * Lives outside the map, so it is not one of the string entries and is ignored by HashMap
	 * equality.
	 */
	private boolean isPreferito = false;

	public View getView(final FragmentActivity act) {

		// Stays null and is returned as null when the activity is null or finishing, so callers
		// must handle a null row.
		LinearLayout layout = null;

		if (act != null && !act.isFinishing()) {
			LayoutInflater inflater = act.getLayoutInflater();
			layout = (LinearLayout) inflater.inflate(R.layout.oggetto_notizia_layout, null);
			ImageView thumb = (ImageView) layout.findViewById(R.id.image_notizia);
			// Thumbnail is a third of the screen width at a 4:3 ratio, using integer division. At
			// 1080 px it is 360 × 270. At 1000 px the width is 333 and the height is (333/4)*3 =
			// 83*3 = 249.
			int width_screen = act.getWindowManager().getDefaultDisplay().getWidth();
			int width_image_view = width_screen / 3;
			int height_image_view = (width_image_view / 4) * 3;
			thumb.setLayoutParams(new RelativeLayout.LayoutParams(width_image_view, height_image_view));
			final ProgressBar progress = (ProgressBar) layout.findViewById(R.id.progress_oggetto_notizia);
			TextView text_titolo = (TextView) layout.findViewById(R.id.text_titolo_notizia);
			// Title and date are parsed as HTML here, while the tablet row shows the title as
			// plain text.
			text_titolo.setText(Html.fromHtml(get("title")));
			TextView text_data = (TextView) layout.findViewById(R.id.text_data_notizia);
			text_data.setText(Html.fromHtml(get("data_trasmissione")));
			ImageView image_overlay_video = (ImageView) layout.findViewById(R.id.image_notizia_overlay_video);

			// The overlay shows only for a non-null, non-empty video value, which is the same test
			// that sends a tap to the player.
			if (get("video") != null && !get("video").equalsIgnoreCase("")) {
				image_overlay_video.setVisibility(View.VISIBLE);
			} else {
				image_overlay_video.setVisibility(View.GONE);
			}

			// The spinner is visible only between start and any terminal callback: failure, cancel
			// or success. Success also fades the image in. Uses the instance's current options,
			// which getTabletView may have replaced.
			ImageLoader.getInstance().displayImage(get("thumb"), thumb, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					progress.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
					view.setAnimation(anim);
					anim.start();

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

					progress.setVisibility(View.GONE);

				}
			});

		}
		return layout;

	}
	
	/**
	 * Tablet variant of getView with no forced thumbnail size. isHome chooses both the image key
	 * and the caching policy.
	 */
	public View getTabletView(final Activity act, boolean isHome) {
		
		View layout = null;

		if (act != null && !act.isFinishing()) {
			LayoutInflater inflater = act.getLayoutInflater();
			layout = inflater.inflate(R.layout.oggetto_notizia_tablet_layout, null);
			ImageView thumb = (ImageView) layout.findViewById(R.id.image_notizia_tablet);
			final ProgressBar progress = (ProgressBar) layout.findViewById(R.id.progress_thumb_notizia_tablet);
			TextView text_titolo = (TextView) layout.findViewById(R.id.text_titolo_notizia_tablet);
			text_titolo.setText(get("title"));
			ImageView image_overlay_video = (ImageView) layout.findViewById(R.id.image_overlay_video_notizia_tablet);

			if (get("video") != null && !get("video").equalsIgnoreCase("")) {
				image_overlay_video.setVisibility(View.VISIBLE);
			} else {
				image_overlay_video.setVisibility(View.GONE);
			}
			
			String imageUrl = "";
			
			if(isHome){
				imageUrl = get("posterResize");
				
				// A posterResize that is null, empty or a single space falls back to poster.
				if(imageUrl == null || "".equals(imageUrl) || " ".equals(imageUrl))
					imageUrl = get("poster");
				
				 // Overwrites this object's options field, so any later getView on the same item
				 // uses the tablet placeholder. In this home case, those later loads also skip
				 // memory and disk caching.
				 options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.sostitutiva_tablet)
				.showImageOnFail(R.drawable.sostitutiva_tablet)
				.showStubImage(R.drawable.sostitutiva_tablet)
				.build();
			}else{
				 options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.sostitutiva_tablet)
				.showImageOnFail(R.drawable.sostitutiva_tablet)
				.showStubImage(R.drawable.sostitutiva_tablet)
				.cacheOnDisc(true)
				.build();
				// Outside home the small thumb is loaded, with caching on.
				imageUrl = get("thumb");
			}

			ImageLoader.getInstance().displayImage(imageUrl, thumb, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

					progress.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					progress.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					progress.setVisibility(View.GONE);
					Animation anim = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
					view.setAnimation(anim);
					anim.start();

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

					progress.setVisibility(View.GONE);

				}
			});

		}
		return layout;

	}

	/**
	 * Routes a phone tap. A non-empty video opens PlayerActivity, foto equal to "true" (any case)
	 * opens PhotoActivity, and anything else opens the detail pager. In the last branch act must
	 * be a HomeActivity, or the casts throw ClassCastException.
	 */
	public void showDettaglio(FragmentActivity act, int categoryPosition, int sottoCategoryPosition, int selectedPosition,
			boolean isHome, boolean isRicerca) {

		if (act != null && !act.isFinishing()) {
			
			if (get("video") != null && !get("video").equalsIgnoreCase("")){
				
				// prerollStart and prerollRepetition are parsed on each call, and a non-numeric
				// value throws NumberFormatException. Example with start 2, repetition 3 and
				// repeatVideo 0: video 2 gets an ad; videos 3, 4 and 5 do not and raise
				// repeatVideo to 3; video 6 gets an ad and resets it. So ads fall at 2, 6, 10 and
				// so on.
				if(Integer.parseInt(Controller.getInstance().prerollStart) == Controller.getInstance().numeroVideo){
					//start preroll.
					Intent intent = new Intent(act, PlayerActivity.class);
					intent.putExtra("START_ADV", true);
					intent.putExtra("video", get("video"));
					intent.putExtra("title", get("title"));
					act.startActivity(intent);
				}
				else if(Integer.parseInt(Controller.getInstance().prerollStart) < Controller.getInstance().numeroVideo){
					if(Controller.getInstance().repeatVideo == Integer.parseInt(Controller.getInstance().prerollRepetition)){
						Intent intent = new Intent(act, PlayerActivity.class);
						intent.putExtra("START_ADV", true);
						intent.putExtra("video", get("video"));
						intent.putExtra("title", get("title"));
						act.startActivity(intent);
						// Resetting here restarts the gap count after each repeated ad.
						Controller.getInstance().repeatVideo = 0;
					}else{
						Intent intent = new Intent(act, PlayerActivity.class);
						intent.putExtra("START_ADV", false);
						intent.putExtra("video", get("video"));
						intent.putExtra("title", get("title"));
						act.startActivity(intent);
						Controller.getInstance().repeatVideo = Controller.getInstance().repeatVideo + 1;
					}
				}else{
					Intent intent = new Intent(act, PlayerActivity.class);
					intent.putExtra("START_ADV", false);
					intent.putExtra("video", get("video"));
					intent.putExtra("title", get("title"));
					act.startActivity(intent);
				}
				
				// The shared video counter advances after every video opened from this method,
				// with or without an ad.
				Controller.getInstance().numeroVideo = Controller.getInstance().numeroVideo + 1; 
			}else if(get("foto") != null && get("foto").equalsIgnoreCase("true")){
				// indexOf relies on HashMap equality, so it finds the first news with identical
				// entries, or -1 if none. Any IndexOutOfBoundsException comes from bad category or
				// subcategory positions.
				int numeroFoto = Controller.getInstance().lista_menu.get(categoryPosition).getListaSottoMenu().get(sottoCategoryPosition).getListaNotizie().indexOf(this);
				Intent intent = new Intent(act, PhotoActivity.class);
				intent.putExtra("NUMERO_CATEGORIA", categoryPosition);
				intent.putExtra("NUMERO_SOTTOCATEGORIA", sottoCategoryPosition);
				intent.putExtra("NUMERO_FOTO", numeroFoto);
				act.startActivity(intent);
			}
			else {
				DettaglioPagerFragment fragment = new DettaglioPagerFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("NUMERO_CATEGORIA", categoryPosition);
				bundle.putInt("NUMERO_SOTTOCATEGORIA", sottoCategoryPosition);
				// The pager gets positions rather than the item itself and locates the news again
				// in Controller's lists from these indexes.
				bundle.putInt("CURRENT_ITEM", selectedPosition);
				bundle.putBoolean("HOME", isHome);
				bundle.putBoolean("RICERCA", isRicerca);
				fragment.setArguments(bundle);
				
				// Hides the ticker only when the ticker feature is on and the ticker is currently
				// visible.
				if(Controller.getInstance().tickerAttivo){
					HomeActivity home = (HomeActivity) act;
					if(home.ticker.getVisibility() == View.VISIBLE)
						home.ticker.setVisibility(View.GONE);
				}
				
				((HomeActivity) act).showHomeBtn();
				
				// commitAllowingStateLoss lets the transaction run even after the activity saved
				// its state, instead of throwing IllegalStateException. The cost is that the
				// change may be lost if state is restored.
				act.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
						.addToBackStack(null).replace(R.id.content_frame, fragment, "DETTAGLIO_FRAGMENT")
						.commitAllowingStateLoss();
			}
		}

	}
	
	/**
	 * Tablet routing. The video branch sends no START_ADV extra and leaves the preroll counters
	 * untouched. The detail fragment receives copies of the item's fields rather than list
	 * positions. Plain commit() throws IllegalStateException if called after the activity saved
	 * its state.
	 */
	public void showDettaglioTablet(FragmentActivity act, int categoryPosition, int sottoCategoryPosition) {

		if (act != null && !act.isFinishing()) {

			if (get("video") != null && !get("video").equalsIgnoreCase("")) {
				
				Intent intent = new Intent(act, PlayerActivity.class);
				intent.putExtra("video", get("video"));
				intent.putExtra("title", get("title"));
				act.startActivity(intent);
				
			}else if(get("foto") != null && get("foto").equalsIgnoreCase("true")){
				int numeroFoto = Controller.getInstance().lista_menu.get(categoryPosition).getListaSottoMenu().get(sottoCategoryPosition).getListaNotizie().indexOf(this);
				Intent intent = new Intent(act, PhotoActivity.class);
				intent.putExtra("NUMERO_CATEGORIA", categoryPosition);
				intent.putExtra("NUMERO_SOTTOCATEGORIA", sottoCategoryPosition);
				intent.putExtra("NUMERO_FOTO", numeroFoto);
				act.startActivity(intent);
			} else {
				DettaglioFragment fragment = new DettaglioFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", get("title"));
				bundle.putString("poster", get("poster"));
				bundle.putString("posterResize", get("posterResize"));
				bundle.putString("data_trasmissione", get("data_trasmissione"));
				bundle.putString("testo", get("testo"));
				bundle.putString("video", get("video"));
				bundle.putString("id", get("id"));
				fragment.setArguments(bundle);
				act.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
						.addToBackStack(null).replace(R.id.content_frame, fragment, "DETTAGLIO_FRAGMENT").commit();
			}
		}

	}

	/**
	 * Default phone options cache in memory and on disk and use the phone placeholder for empty,
	 * failed and pending loads. getTabletView replaces them.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.no_thumb_smartphone)
			.showImageOnFail(R.drawable.no_thumb_smartphone)
			.showStubImage(R.drawable.no_thumb_smartphone)
			.cacheOnDisc(true)
			.build();

	/**
	 * Only stored and returned here.
	 */
	private ArrayList<String> listaPhotostory = new ArrayList<String>();
	/**
	 * Set while a favourite request is in flight, so repeated taps send no second request. It is
	 * cleared only in onPostCall.
	 */
	private boolean bloccaChiamata = false;

	public void salvaRimuoviNotiziaPreferita(FragmentActivity act, boolean toRemove) {

		if (!bloccaChiamata) {

			bloccaChiamata = true;

			// Fills the ACTIVE_MYNEWS template by replacing the literal tokens USER and IDNOTIZIA.
			// If that key is missing from mappa_urls, get returns null and replace throws
			// NullPointerException.
			String url = Controller.getInstance().mappa_urls.get("ACTIVE_MYNEWS").replace("USER", Controller.getInstance().username).replace("IDNOTIZIA",
					get("id"));

			// The Y/N token becomes N to remove the favourite and Y to save it.
			if (toRemove) {
				url = url.replace("Y/N", "N");
			} else {
				url = url.replace("Y/N", "Y");
			}

			ChiamataRestGet chiamata = new ChiamataRestGet(act, url);
			chiamata.setOnCallListener(new OnCallListener() {

				@Override
				public void onPreCall(Caricamento progressDialog) {

					// The library's progress dialog is dismissed at once, so the request runs
					// without a blocking dialog.
					progressDialog.dismiss();

				}

				@Override
				public boolean onCallDone(String res) {
					
					// A reply containing OK flips the current flag instead of setting it from
					// toRemove. Any other reply leaves the flag unchanged.
					if(res.contains("OK")){
						setPreferito(!isPreferito);
					}

					return false;
				}

				@Override
				public void onPostCall() {

					// Releasing the lock here lets the next favourite request through.
					bloccaChiamata = false;
				}
			});

			chiamata.execute();
		}
	}

	public ArrayList<String> getListaPhotostory() {

		return listaPhotostory;
	}

	public void setListaPhotostory(ArrayList<String> listaPhotostory) {

		this.listaPhotostory = listaPhotostory;
	}

	public boolean isPreferito() {

		return isPreferito;
	}

	public void setPreferito(boolean isPreferito) {

		this.isPreferito = isPreferito;
	}

}
