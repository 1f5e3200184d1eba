/*
 * Shows a full-screen, swipeable photo gallery whose pages come from lists held by Controller. The
 * pages are one of three things: the home photo list, the news list for a category and
 * subcategory, or the image URLs of a photostory. onCreate picks one of two adapters from the
 * intent extras and sets the starting page. It then installs a page listener that, for news lists,
 * updates the title and sends an analytics event, and for both kinds may show an interstitial ad
 * after a number of page changes. For news lists a title overlay is shown and then hidden through
 * handler and run(). When the data can't be found, the activity hands over to SplashActivity.
 */
package it.ansa.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FakeBitmapDisplayer;

import it.ansa.www.adapters.HackyViewPager;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import java.util.ArrayList;
import java.util.LinkedList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoActivity extends AppCompatActivity implements Runnable {
    /**
     * Indices into Controller's menu list and its submenu list, read only when the FOTO_HOME extra
     * is absent.
     */
    private int numeroCategoria = 0;
    private int numeroSottoCategoria = 0;
    /**
     * Starting page. For a photostory it first holds the index of the news item that contains the
     * story, and is then reset to 0.
     */
    private int numeroFoto = 0;
    private ViewPager mViewPager;
    private Handler handler = null;
    private LinkedList<OggettoNotizia> lista = null;
    private TextView titolo;
    /**
     * True between onStart and onStop. PushActivity reads it to decide which activity to open.
     */
    static boolean isActive = false;
    /**
     * Page changes since the last interstitial; see the page listeners for how it wraps.
     */
    private int interstitialCounter = 0;

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_activity);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        titolo = (TextView) findViewById(R.id.text_foto);
        // ViewPager treats a limit below 1 as 1, so one page on each side is still kept built.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setBackgroundColor(Color.BLACK);
        // The intent must carry extras, since getExtras() is dereferenced directly; a missing
        // NUMERO_FOTO reads as 0.
        numeroFoto = getIntent().getExtras().getInt("NUMERO_FOTO");

        PagerAdapter adapter = null;

        // Only the presence of the FOTO_HOME key matters, not its value.
        if (getIntent().getExtras().containsKey("FOTO_HOME")) {
            this.lista = Controller.getInstance().lista_home_foto;
            if (this.lista != null && this.lista.size() > 0) {
                adapter = new SamplePagerAdapter(this.lista);
            } else {
                restartApp();
            }
        } else {
            numeroCategoria = getIntent().getExtras().getInt("NUMERO_CATEGORIA");
            numeroSottoCategoria = getIntent().getExtras().getInt("NUMERO_SOTTOCATEGORIA");
            // Any failure in the nested lookup, such as an index past the end of a list or a null
            // list, sends the app back to SplashActivity.
            try {
                //numeroFoto può puntare anche a una photostory

                OggettoNotizia pseudoNotizia = Controller.getInstance().lista_menu.get(numeroCategoria).getListaSottoMenu().get(numeroSottoCategoria).getListaNotizie().get(numeroFoto);

                // A photostory with a single image is not used as a story. The item falls through
                // to the plain news list, where numeroFoto indexes that list. Example: a story
                // with 1 URL at news 4 opens the category gallery at page 4.
                if (pseudoNotizia.getListaPhotostory() != null && pseudoNotizia.getListaPhotostory().size() > 1) {
                    adapter = new PhotostoryPagerAdapter(pseudoNotizia.getListaPhotostory());
                    if (pseudoNotizia.get("title") != null)
                        ((AnsaApplication) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder("VISUALIZZAZIONE PHOTOSTORY", pseudoNotizia.get("title")).build());
                    // The story's own pages start at its first image, not at the news index.
                    numeroFoto = 0;

                } else {
                    this.lista = Controller.getInstance().lista_menu.get(numeroCategoria).getListaSottoMenu().get(numeroSottoCategoria).getListaNotizie();

                    if (this.lista != null && this.lista.size() > 0) {
                        adapter = new SamplePagerAdapter(this.lista);
                    } else {
                        restartApp();
                    }
                }
            } catch (Exception e) {
                restartApp();
            }

        }

        // An empty list reaches restartApp above and again here with a null adapter. The
        // isFinishing check in restartApp stops the second call from starting SplashActivity
        // again.
        if (adapter != null) {
            mViewPager.setAdapter(adapter);
        } else {
            restartApp();
        }
        mViewPager.setCurrentItem(numeroFoto);
        if (adapter instanceof SamplePagerAdapter) {
            // Hides the title after 2 s through run(). The photo-tap listener posts to handler too, so
            // handler must exist before any page can be tapped.
            handler = new Handler();
            handler.postDelayed(this, 2000);
            // lista is non-empty here, because a SamplePagerAdapter is only built from a list with
            // at least one entry. A numeroFoto past its end would make get throw.
            titolo.setText(this.lista.get(numeroFoto).get("title"));
            titolo.setVisibility(View.VISIBLE);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int page) {
                    // page indexes the same list the adapter shows, so the title matches the
                    // visible photo.
                    titolo.setText(lista.get(page).get("title"));
                    ((AnsaApplication) getApplication()).getDefaultTracker().send(new HitBuilders.EventBuilder("VISUALIZZAZIONE FOTO", lista.get(page).get("title")).build());

                    //interstitial Gallery

                    if (Controller.getInstance().interstitialGalleryEnabled) {

                        // interstitialGalleryRepetition is a string and must parse as an integer.
                        // With "3", changes 1 to 3 raise the counter to 3, and change 4 loads an
                        // ad and resets it to 0, giving one ad every 4 changes.
                        if (interstitialCounter == Integer.parseInt(Controller.getInstance().interstitialGalleryRepetition)) {
                            interstitialCounter = 0;

                            final InterstitialAd interstitial = new InterstitialAd(PhotoActivity.this);
                            interstitial.setAdUnitId(Controller.getInstance().interstitialGalleryId);


                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitial.loadAd(adRequest);

                            // The ad is shown only once it has loaded; a load that never completes
                            // shows nothing.
                            interstitial.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    interstitial.show();
                                }
                            });

                        } else {
                            interstitialCounter++;
                        }

                    }
                }
            });
        } else if (adapter instanceof PhotostoryPagerAdapter) {
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int page) {

                    // Fixed count: changes 1 to 6 raise the counter to 6, and the 7th change loads
                    // an ad, so one ad every 7 page changes. Photostory pages get no title update
                    // or analytics event.
                    if (interstitialCounter == 6) {
                        interstitialCounter = 0;

                        final InterstitialAd interstitial = new InterstitialAd(PhotoActivity.this);
                        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitial.loadAd(adRequest);

                        interstitial.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                interstitial.show();
                            }
                        });

                    } else {
                        interstitialCounter++;
                    }
                }
            });
        }
    }

    /**
     * Replaces this activity with SplashActivity. Once finish() has run, later calls do nothing.
     */
    private void restartApp() {
        if (!this.isFinishing()) {
            Intent mStartActivity = new Intent(this, SplashActivity.class);
            startActivity(mStartActivity);
            finish();
        }
    }

    /**
     * Pages for a news list. Each item's image comes from posterResize, or from poster when
     * posterResize is null, empty or a single space. Example: posterResize " " falls back to
     * poster.
     */
    private class SamplePagerAdapter extends PagerAdapter {
        private LinkedList<OggettoNotizia> lista;
        /**
         * Images are cached in memory and on disc. FakeBitmapDisplayer leaves drawing to the
         * loading listener, which sets the bitmap on the PhotoView.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).displayer(new FakeBitmapDisplayer()).cacheOnDisc(true).build();

        public SamplePagerAdapter(LinkedList<OggettoNotizia> lista) {
            this.lista = lista;

        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // A new PhotoView per page. It is both the page view and the key returned to
            // ViewPager, which isViewFromObject compares by identity and destroyItem removes.
            final PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            String poster;
            String posterResize = lista.get(position).get("posterResize");

            if (posterResize != null && !posterResize.equals("") && !posterResize.equals(" ")) {
                poster = posterResize;
            } else {
                poster = lista.get(position).get("poster");
            }

            PhotoViewAttacher mSimpleAttacher = new PhotoViewAttacher(photoView);
            // Tapping a photo brings back the title overlay.
            mSimpleAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    titolo.setVisibility(View.VISIBLE);
                    // An earlier hide post goes, so the title hides 2 s after the last tap.
                    handler.removeCallbacks(PhotoActivity.this);
                    handler.postDelayed(PhotoActivity.this, 2000);
                }

                public void onOutsidePhotoTap() {
                }
            });

            final ImageSize targetSize = new ImageSize(photoView.getWidth(), photoView.getHeight());

            ImageLoader.getInstance().loadImage(poster, targetSize, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed or cancelled load hides the page, leaving the pager's black
                    // background.
                    photoView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (view != null && bitmap != null)
                        photoView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    photoView.setVisibility(View.GONE);
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Pages for a photostory, one per image URL in the list.
     */
    private class PhotostoryPagerAdapter extends PagerAdapter {
        private ArrayList<String> lista;
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).displayer(new FakeBitmapDisplayer()).cacheOnDisc(true).build();

        public PhotostoryPagerAdapter(ArrayList<String> lista) {
            this.lista = lista;

        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            final PhotoView photoView = new PhotoView(container.getContext());
            String poster = lista.get(position);

            // The attacher gives zoom and pan. Unlike the news pages, no tap listener is set,
            // since there is no title overlay to show.
            new PhotoViewAttacher(photoView);

            final ImageSize targetSize = new ImageSize(photoView.getWidth(), photoView.getHeight());

            ImageLoader.getInstance().loadImage(poster, targetSize, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    photoView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (view != null && bitmap != null)
                        photoView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    photoView.setVisibility(View.GONE);
                }
            });

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Runs from handler after the delay and hides the title overlay.
     */
    @Override
    public void run() {
        titolo.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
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

}
