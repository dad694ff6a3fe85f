import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbebex.ui.Await;
import com.belbebex.ui.Main;
import com.belbebex.ui.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.StubRunner;

/**
 * The start (README): opens Main under Robolectric against the backend stand-in, waits for the
 * home feed's pictures, writes the screen to target/start.png and prints the texts shown on it.
 * Run with: mvn -B -q test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartMain {

	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		final ViewGroup feed = (ViewGroup) main.getLocalActivityManager().getActivity("0").findViewById(R.id.scroll_view_root);
		Await.until("the home feed's pictures", () -> picturesShown(feed) > 0 && picturesShown(feed) == picturesOnScreen(feed));
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		System.out.println("Texts on the screen:");
		printTexts(screen);
	}

	/** The pictures of the feed that lie on the screen. */
	private static int picturesOnScreen(View v) {
		int n = v instanceof android.widget.ImageView && v.getGlobalVisibleRect(new Rect()) ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += picturesOnScreen(((ViewGroup) v).getChildAt(i));
		return n;
	}

	/** The pictures on the screen that have been downloaded. */
	private static int picturesShown(View v) {
		int n = v instanceof android.widget.ImageView && v.getGlobalVisibleRect(new Rect())
				&& ((android.widget.ImageView) v).getDrawable() != null ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += picturesShown(((ViewGroup) v).getChildAt(i));
		return n;
	}

	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())
				&& ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			printTexts(((ViewGroup) v).getChildAt(i));
	}
}
