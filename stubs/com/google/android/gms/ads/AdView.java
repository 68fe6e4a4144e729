// Stand-in for Google Mobile Ads 17's AdView: a banner that shows no ad (see c.b.b.b.a.f).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import c.b.b.b.a.f;

public class AdView extends f {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
