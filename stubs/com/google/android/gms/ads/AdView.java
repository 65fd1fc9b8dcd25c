// Stand-in for Google Mobile Ads' AdView (play-services-ads): an empty banner area, no ads served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No request is sent; the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
