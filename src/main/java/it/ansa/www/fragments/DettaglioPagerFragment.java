/*
 * Shows news articles as swipeable full-screen pages. The arguments read in onCreateView decide
 * which shared list from the Controller singleton feeds the pager, and onActivityCreated picks
 * that list. The inner adapter then builds each page from the list item at its position: an HTML
 * title, date and body, a lead image with a loading spinner, favourite and share buttons, a
 * recommendation widget and an analytics event. Pages keep no copy of the item, and each click
 * handler looks up lista by position again when it fires.
 */
package it.ansa.www.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.taboola.android.TaboolaWidget;

import it.ansa.www.AnsaApplication;
import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import java.util.LinkedList;

public class DettaglioPagerFragment extends Fragment {
	
	private ViewPager pager; 
	private LinkedList<OggettoNotizia> lista;
	private int numeroCategoria, numeroSottoCategoria, currentItem;
	/**
	 * onActivityCreated tests these flags in the order home, mynews, ricerca, so if more than one
	 * is set the first one wins and the category indexes are ignored.
	 */
	private boolean home = false;
	private boolean ricerca = false;
	private boolean mynews = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must not be null. A missing key reads as 0 or false, which opens category
		// 0, subcategory 0, at page 0.
		this.numeroCategoria = getArguments().getInt("NUMERO_CATEGORIA");
		this.numeroSottoCategoria = getArguments().getInt("NUMERO_SOTTOCATEGORIA");
		this.currentItem = getArguments().getInt("CURRENT_ITEM");
		this.home = getArguments().getBoolean("HOME");
		this.mynews = getArguments().getBoolean("MYNEWS");
		this.ricerca = getArguments().getBoolean("RICERCA");
		final View view = inflater.inflate(R.layout.dettaglio_pager_fragment, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager_news);
		((HomeActivity)DettaglioPagerFragment.this.getActivity()).runOnUiThread(new Runnable() {
			public void run() {
				((HomeActivity)DettaglioPagerFragment.this.getActivity()).supportInvalidateOptionsMenu();
			}
		});
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Category or subcategory indexes outside the menu lists throw IndexOutOfBoundsException,
		// and the activity then restarts the app.
		try{
			if(home)
				this.lista = Controller.getInstance().lista_home_unita;
			else if(mynews)
				this.lista = Controller.getInstance().lista_my_news;
			else if(ricerca)
				this.lista = Controller.getInstance().lista_ricerca;
			else
				// 777: categoria senza sottocategoria
				if (numeroSottoCategoria!=777)
					this.lista = Controller.getInstance().lista_menu.get(numeroCategoria).getListaSottoMenu().get(numeroSottoCategoria).getListaNotizie();
				else
					this.lista = Controller.getInstance().lista_menu.get(numeroCategoria).getListaNotizie();
		}catch(IndexOutOfBoundsException e) {
			((HomeActivity)getActivity()).restartApp();
		}
		// getCount still checks for null, so in this case the pager simply shows no pages.
		if (this.lista==null || this.lista.size()==0) 
			((HomeActivity)getActivity()).restartApp();
		PagerNewsAdapter adapter = new PagerNewsAdapter(getActivity());
		pager.setAdapter(adapter);
		// The jump has no smooth scroll, so the tapped article appears directly. ViewPager clamps
		// an index past the end to the last page.
		pager.setCurrentItem(currentItem, false);
	}
	
	
	/**
	 * Shared by every page: the placeholder poster is shown when an item has no image URL or the
	 * download fails.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.no_poster_smartphone)
			.showImageOnFail(R.drawable.no_poster_smartphone)
			.build();
	
	
	/**
	 * Each page object is its root View, so isViewFromObject can compare by identity and
	 * destroyItem can remove the object directly.
	 */
	private class PagerNewsAdapter extends PagerAdapter {
		private FragmentActivity act;
		
		public PagerNewsAdapter(FragmentActivity activity)
		{
			this.act=activity;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages rather than throwing.
			return (lista==null)?0:lista.size(); 
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		/**
		 * This View-based overload is the one the ViewPager's default ViewGroup version calls, and
		 * the same holds for destroyItem above.
		 */
		public Object instantiateItem(View container, final int position) {
			// The layout is inflated with no parent and then attached by hand with addView just
			// before it is returned.
			final View view = act.getLayoutInflater().inflate(R.layout.dettaglio_fragment, null);
			final TextView textDettaglioTitolo = (TextView) view.findViewById(R.id.text_titolo_dettaglio);
			textDettaglioTitolo.setText(Html.fromHtml(lista.get(position).get("title")));
			final TextView textDettaglioData = (TextView) view.findViewById(R.id.text_data_dettaglio);
			textDettaglioData.setText(Html.fromHtml(lista.get(position).get("data_trasmissione")));
			final TextView textDettaglioTesto = (TextView) view.findViewById(R.id.text_testo_dettaglio);
			textDettaglioTesto.setText(Html.fromHtml(lista.get(position).get("testo")));
			
			TaboolaWidget taboolaWidget = (TaboolaWidget) view.findViewById(R.id.taboola_widget);
			taboolaWidget.setPublisher(Controller.getInstance().TaboolaIdApp);
			taboolaWidget.setAutoResizeHeight(true);
			// Content is fetched only when the Controller flag is on. The analytics event below is
			// sent each time a page is built, and that includes the neighbour pages the ViewPager
			// builds ahead of a swipe.
			if(Controller.getInstance().TaboolaEnabled)
				taboolaWidget.fetchContent();
			
			((AnsaApplication) getActivity().getApplication()).getDefaultTracker()
					.send(new HitBuilders.EventBuilder("DETTAGLIO NOTIZIA", lista.get(position).get("title")).build());
			
			LinearLayout layoutDettaglioConteinitoreBottoni = (LinearLayout) view.findViewById(R.id.contenitore_bottoni_notizia);
			final ImageView btnPreferito = (ImageView) view.findViewById(R.id.image_salva_notizia);
			final ImageView btnCondividi = (ImageView) view.findViewById(R.id.image_condividi_notizia);
			
			// The star reflects the stored state when the page is built and is then updated only
			// by this page's click handler.
			if(lista.get(position).isPreferito())
				btnPreferito.setImageResource(R.drawable.stella_on);
			else
				btnPreferito.setImageResource(R.drawable.stella_off);
			btnPreferito.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Only subscribers can change favourites. When the item is already a
							// favourite, salvaRimuoviNotiziaPreferita gets true and the star turns
							// off; otherwise it gets false and the star turns on.
							if(Controller.getInstance().abbonato) {
								if(lista.get(position).isPreferito()) {
									lista.get(position).salvaRimuoviNotiziaPreferita(act, true);
									btnPreferito.setImageResource(R.drawable.stella_off);
								}
								else {
									lista.get(position).salvaRimuoviNotiziaPreferita(act, false);
									btnPreferito.setImageResource(R.drawable.stella_on);
								}
							}
							else{
								// Non-subscribers get a message-only dialog, and its Ok button
								// just dismisses it.
								AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
								ad.setMessage("Per salvare le notizie all'interno della sezione MyNews è necessario essere abbonati.");
								ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {								
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								ad.create().show();
							}
						}
					});
				}
			});
			btnCondividi.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
								Intent sharingIntent = new Intent();
								sharingIntent.setAction(android.content.Intent.ACTION_SEND);
								// The shared text is the article title followed by a fixed
								// promotional sentence, sent as plain text to any app that accepts
								// ACTION_SEND.
								String shareBody = lista.get(position).get("title") + " Scarica l’applicazione “ANSA Mobile” su Google Play.";
								sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
								sharingIntent.setType("text/plain");
								
								startActivity(sharingIntent);
				}
			
			});
			final ImageView imageDettaglio = (ImageView) view.findViewById(R.id.image_dettaglio);
			final ProgressBar prog = (ProgressBar) view.findViewById(R.id.progress_dettaglio);
			
			String video = lista.get(position).get("video");
			// For a video item, the overlay icon is shown and the button bar is hidden. A tap on
			// the image then opens the item through showDettaglio with its category, subcategory
			// and position.
			if ( video!=null && !video.equalsIgnoreCase("")) {
				RelativeLayout contenitoreImmagine = (RelativeLayout) view.findViewById(R.id.contenitore_image_dettaglio);
				ImageView imageOverlay = (ImageView) view.findViewById(R.id.image_overlay_dettaglio);
				imageOverlay.setVisibility(View.VISIBLE);
				
				layoutDettaglioConteinitoreBottoni.setVisibility(View.GONE);
				contenitoreImmagine.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						lista.get(position).showDettaglio(act, numeroCategoria, numeroSottoCategoria, position, false, false);
					}
				});
			}
			else {
				// Otherwise both views are set explicitly: the overlay is hidden and the favourite
				// and share buttons are shown.
				final ImageView imageOverlay = (ImageView) view.findViewById(R.id.image_overlay_dettaglio);
				imageOverlay.setVisibility(View.GONE);
				layoutDettaglioConteinitoreBottoni.setVisibility(View.VISIBLE);
			}
			// The resized poster is used first. If it is null or empty, the full poster is used,
			// and if both are missing the options above show the placeholder.
			String url = lista.get(position).get("posterResize");
			if(url==null || url.equals(""))
				url = lista.get(position).get("poster");
			ImageLoader.getInstance().displayImage(url, imageDettaglio, options, new ImageLoadingListener() {

				
				// The spinner shows while the image loads, and the failed and cancelled callbacks
				// hide it again.
				public void onLoadingStarted(String arg0, View arg1) {
					if (prog != null)
						prog.setVisibility(View.VISIBLE);
				}
				
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					if (prog != null)
						prog.setVisibility(View.GONE);
				}
				
				public void onLoadingComplete(final String imageUri, final View imageView, Bitmap loadedImage) {
					// The image can arrive after the fragment has left its activity, so the
					// callback does nothing when there is no activity or it is finishing.
					if (getActivity()==null || getActivity().isFinishing())
						return;
					prog.setVisibility(View.GONE);
					
					Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
					imageView.setAnimation(anim);
					anim.start();
					// ridimensiona l'immagine in 16:9 sulla larghezza dello schermo
					new Handler().postDelayed(new Runnable() {
						
						public void run() {
							// This runs about 50 ms after the fade starts and checks the activity
							// again, because it may have finished in the meantime.
							if (getActivity()==null || getActivity().isFinishing())
								return;
							int width =getActivity().getWindowManager().getDefaultDisplay().getWidth();
							// The width is divided before multiplying, so the result truncates. A
							// 1080 px width gives 1080/16 = 67, then 67*9 = 603 instead of 607.5;
							// a 720 px width gives exactly 405.
							int height = (width/16)*9;
							imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
						}
					}, 50);
				}
				
				public void onLoadingCancelled(String arg0, View arg1) {
					if (prog != null)
						prog.setVisibility(View.GONE);
				}
			});
			((ViewPager)container).addView(view);
			return view;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
	}
}
