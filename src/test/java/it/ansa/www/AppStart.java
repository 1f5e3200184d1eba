package it.ansa.www;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start, not a test (surefire runs it only when named): the news server comes up, the
 * splash runs until the home screen shows; prints what that screen shows and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		HomeActivity home = TestSupport.startHome();
		TextView data = home.findViewById(R.id.dataAggiornamento);
		TestSupport.waitFor(() -> data.getText().length() > 0
				&& ((ListView) home.findViewById(R.id.listview)).getChildCount() > 2);
		long end = System.currentTimeMillis() + 2000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end); // posters arrive from the server

		System.out.println("== " + ((TextView) home.findViewById(R.id.titolo)).getText()
				+ " | " + data.getText() + " " + ((TextView) home.findViewById(R.id.oraAggiornamento)).getText());
		System.out.println("ticker: " + ((TextView) home.findViewById(R.id.home_ticker)).getText());
		for (OggettoNotizia n : Controller.getInstance().lista_home_unita) {
			System.out.println(" - " + n.get("title"));
		}
		View root = home.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/home.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("home screen saved to " + out.getAbsolutePath());
	}
}
