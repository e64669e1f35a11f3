// Stand-in for Blurry (jp.wasabeef.blurry.Blurry), under the name the code calls: a_2.a(Context) = Blurry.with,
// Composer.a(int) = radius, b(int) = sampling, a(Bitmap) = from, BitmapComposer.a(ImageView) = into.
// The bitmap is scaled down by the sampling and blurred by scaling down and up again.
package a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class a_2 {
    public static Composer a(Context c) { return new Composer(); }

    public static class Composer {
        int radius = 25, sampling = 1;

        public Composer a(int r) { radius = r; return this; }

        public Composer b(int s) { sampling = s; return this; }

        public BitmapComposer a(Bitmap b) { return new BitmapComposer(this, b); }
    }

    public static class BitmapComposer {
        final Composer c;
        final Bitmap bitmap;

        BitmapComposer(Composer c, Bitmap b) {
            this.c = c;
            bitmap = b;
        }

        public void a(ImageView v) {
            int w = Math.max(1, bitmap.getWidth() / c.sampling), h = Math.max(1, bitmap.getHeight() / c.sampling);
            int k = Math.max(1, c.radius / 4);
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / k), Math.max(1, h / k), true);
            v.setImageBitmap(Bitmap.createScaledBitmap(small, w, h, true));
        }
    }
}
