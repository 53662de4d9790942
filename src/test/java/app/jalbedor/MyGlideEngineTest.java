/*
 * Checks MyGlideEngine the way an image picker calls it. The thumbnail methods must give square
 * still bitmaps of the requested size for a PNG and a GIF alike. The preview methods must give the
 * requested width and height, and keep a GIF as an animated GifDrawable.
 */
package app.jalbedor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import app.jalbedor.extras.MyGlideEngine;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does the picker's part: asks the engine for thumbnails and previews of a PNG and an animated GIF. */
@RunWith(RobolectricTestRunner.class)
public class MyGlideEngineTest
{
    private static final Uri PNG = Uri.fromFile(new File("src/test/resources/picker/foto.png").getAbsoluteFile());
    private static final Uri GIF = Uri.fromFile(new File("src/test/resources/picker/animada.gif").getAbsoluteFile());

    private final MyGlideEngine engine = new MyGlideEngine();
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Loads finish asynchronously and start with a ColorDrawable placeholder, so this waits until
     * a BitmapDrawable replaces it.
     */
    private Bitmap bitmapIn(ImageView view) throws InterruptedException
    {
        AppHost.idleUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void thumbnailsAreStillSquareBitmaps() throws Exception
    {
        ImageView png = new ImageView(activity);
        ImageView gif = new ImageView(activity);
        engine.loadThumbnail(activity, 24, new ColorDrawable(0xFFBDBDBD), png, PNG);
        // The GIF thumbnail is expected as a BitmapDrawable too, a still image rather than an
        // animation.
        engine.loadAnimatedGifThumbnail(activity, 24, new ColorDrawable(0xFFBDBDBD), gif, GIF);

        for (Bitmap bitmap : new Bitmap[] {bitmapIn(png), bitmapIn(gif)})
        {
            // A size of 24 gives 24 by 24 pixels, whatever the proportions of the source.
            assertEquals(24, bitmap.getWidth());
            assertEquals(24, bitmap.getHeight());
        }
    }

    @Test
    public void previewsTakeTheGivenSizeAndAGifStaysAnimated() throws Exception
    {
        ImageView png = new ImageView(activity);
        ImageView gif = new ImageView(activity);
        engine.loadImage(activity, 32, 16, png, PNG);
        engine.loadAnimatedGifImage(activity, 32, 16, gif, GIF);

        Bitmap bitmap = bitmapIn(png);
        // The preview takes the 32 by 16 size exactly instead of being kept square.
        assertEquals(32, bitmap.getWidth());
        assertEquals(16, bitmap.getHeight());
        AppHost.idleUntil(() -> gif.getDrawable() instanceof GifDrawable);
        // Two frames in the decoded drawable show the GIF was not flattened to one image.
        assertEquals(2, ((GifDrawable) gif.getDrawable()).getFrameCount());
    }
}
