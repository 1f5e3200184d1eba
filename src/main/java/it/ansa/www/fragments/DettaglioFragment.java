/*
 * Fills the detail layout from the fragment's argument Bundle. Title, date and text are rendered
 * as HTML, and the play overlay appears only when a video address is given. The image is loaded
 * asynchronously by Universal Image Loader while a progress view is visible, and that view is
 * hidden when loading ends.
 */
package it.ansa.www.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import it.ansa.www.R;

/**
 * Tablet news detail: shows the title, date, text and image given as arguments by
 * OggettoNotizia.showDettaglioTablet.
 */
public class DettaglioFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must be set before the fragment is shown, since args is used without a
		// null check.
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.dettaglio_fragment, container, false);
		((TextView) view.findViewById(R.id.text_titolo_dettaglio)).setText(Html.fromHtml(args.getString("title")));
		((TextView) view.findViewById(R.id.text_data_dettaglio)).setText(Html.fromHtml(args.getString("data_trasmissione")));
		((TextView) view.findViewById(R.id.text_testo_dettaglio)).setText(Html.fromHtml(args.getString("testo")));

		String video = args.getString("video");
		// Both null and "" hide the overlay, so an item whose video is "" shows as a plain image.
		view.findViewById(R.id.image_overlay_dettaglio).setVisibility(video != null && !video.equals("") ? View.VISIBLE : View.GONE);
		// The arguments carry no list item to save or share from, so the buttons are hidden.
		view.findViewById(R.id.contenitore_bottoni_notizia).setVisibility(View.GONE);

		// The resized poster is preferred. The full poster is used only when posterResize is null
		// or "", and it may itself be null.
		String url = args.getString("posterResize");
		if (url == null || url.equals(""))
			url = args.getString("poster");
		final View prog = view.findViewById(R.id.progress_dettaglio);
		// The progress view is hidden on success and on failure alike, so it never stays over an
		// image that failed to load.
		ImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(R.id.image_dettaglio), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
				prog.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				prog.setVisibility(View.GONE);
			}
		});
		return view;
	}
}
