// Stand-in for the GlideToVectorYou library, written from this app's calls. It holds only the
// member the app calls and hands every image to Glide.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from a URI into an ImageView through Glide.
 */
public class GlideToVectorYou {

    public static void justLoadImage(Activity activity, Uri uri, ImageView imageView) {
        // Plain Glide here, while the library loads through a Glide setup that decodes SVG images.
        Glide.with(activity).load(uri).into(imageView);
    }
}
