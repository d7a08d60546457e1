// Stand-in for Google Mobile Ads (not served here): a banner view that keeps the request it was
// given and loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest loadedRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loadedRequest = request;
    }
}
