/*
 * Sends an incoming URI to the first SchemeRouter handler that accepts it, with no payload; a null
 * URI or no matching handler does nothing.
 */
package com.mibetro.midrive.app.scheme;

import android.content.Context;
import android.net.Uri;

import com.mibetro.midrive.app.R;

public class SchemeDispatcher {

    public static void dispatch(Context context, Uri intentUri) {
        if (intentUri == null) {
            return;
        }
        SchemeHandler hand = SchemeRouter.getInstance(context.getString(R.string.app_scheme)).findHandler(intentUri);
        if (hand != null) {
            hand.handle(context, intentUri, null);
        }
    }
}
