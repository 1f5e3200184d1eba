/*
 * Pager adapter that builds one page per news item, showing its title, a video badge when the item
 * has a video, and its poster loaded in the background with a fade-in. Tapping a page opens the
 * item's detail for a video, or otherwise the photo gallery at that page's index. The list is kept
 * by reference, so getCount and the click handler read its contents as they are at that moment.
 */
package it.ansa.www.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import it.ansa.www.PhotoActivity;
import it.ansa.www.R;
import it.ansa.www.oggetti.OggettoNotizia;

import java.util.LinkedList;

public class FlipperPagerAdapter extends PagerAdapter {

    private FragmentActivity act;

    private LinkedList<OggettoNotizia> notizie;

    /**
     * Shows the no_poster placeholder while loading, for a missing URL and on failure, and caches
     * loaded posters in memory and on disk.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.no_poster_smartphone)
            .showImageOnFail(R.drawable.no_poster_smartphone)
            .showStubImage(R.drawable.no_poster_smartphone)
            .cacheOnDisc(true)
            .build();

    public FlipperPagerAdapter(FragmentActivity act, LinkedList<OggettoNotizia> notizie) {
        this.act = act;
        this.notizie = notizie;
    }

    @Override
    public int getCount() {
        return notizie.size();
    }

    /**
     * Removes the page view added by instantiateItem. That same view is the key it returned, which
     * isViewFromObject compares by identity.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Inflated without a parent, so the layout root's params are not applied; the page is
        // attached to the pager further down.
        View pagina = act.getLayoutInflater().inflate(R.layout.elemento_flipper_layout, null);
        TextView titolo = (TextView) pagina.findViewById(R.id.text_flipper_titolo);
        titolo.setText(notizie.get(position).get("title"));
        // A video counts as present only when the key exists and its value is non-null and not
        // empty.
        if (notizie.get(position).containsKey("video") && notizie.get(position).get("video") != null && !notizie.get(position).get("video").equalsIgnoreCase("")) {
            pagina.findViewById(R.id.image_overlay_video).setVisibility(View.VISIBLE);
        } else {
            pagina.findViewById(R.id.image_overlay_video).setVisibility(View.GONE);
        }
        ImageView img = (ImageView) pagina.findViewById(R.id.image_flipper);
        ImageLoader.getInstance().displayImage(notizie.get(position).get("posterResize"), img, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            // The fade runs only after a successful load. A failed load keeps the placeholder from
            // options, with no animation.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                final Animation animation = AnimationUtils.loadAnimation(act, android.R.anim.fade_in);
                view.setAnimation(animation);
                animation.start();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        ((ViewPager) container).addView(pagina);

        pagina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the same video test at tap time. A video item opens its detail; any
                // other item opens PhotoActivity with FOTO_HOME set and NUMERO_FOTO equal to the
                // page position, so tapping the third page sends 2.
                if (notizie.get(position).containsKey("video") && notizie.get(position).get("video") != null && !notizie.get(position).get("video").equalsIgnoreCase("")) {
                    notizie.get(position).showDettaglio(act, 0, 0, 0, false, false);
                } else {
                    Bundle b = new Bundle();
                    b.putBoolean("FOTO_HOME", true);
                    b.putInt("NUMERO_FOTO", position);
                    Intent i = new Intent(act, PhotoActivity.class);
                    i.putExtras(b);
                    act.startActivity(i);
                }
            }
        });

        return pagina;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
