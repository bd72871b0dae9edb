/*
 * Static helpers that hand work to Picasso or, through intents, to other apps. The store link is
 * built from the running package name, so it always points at the installed app.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.calviria.rockmusicsongs.virgiapper.R;
import com.squareup.picasso.Picasso;

/** The drawer's actions and the loading of station logos. */
public class AppActionsHelper {

    public static void loadImage(String url, ImageView imageView, Context context) {
        Picasso.with(context).load(url).into(imageView);
    }

    public static void rateApp(Context context) {
        // store_app_url is a format string, and the package name fills its placeholder.
        view(context, context.getString(R.string.store_app_url, context.getPackageName()));
    }

    public static void openMoreApps(Context context) {
        view(context, context.getString(R.string.more_apps_url));
    }

    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
                context.getString(R.string.store_app_url, context.getPackageName())));
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_title)));
    }

    private static void view(Context context, String url) {
        // No new-task flag is added, so the context passed in must be able to start an activity by
        // itself, as an activity can.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
