// Stand-in for Google Mobile Ads 17's InterstitialAd (compiled name c.b.b.b.a.h). It shows no ad
// and calls no network. Field a is the ad that the calls go to, here the same object: a(request)
// loads it, b() is loaded, c() shows it, after which it must be loaded again.
package c.b.b.b.a;

import android.content.Context;
import android.os.Bundle;

public class h {

    public final h a = this;
    public int shownCount;
    private boolean loaded;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    /**
     * Loaded at once; the SDK's loadAd completes later over the network.
     */
    public void a(Bundle request) {
        loaded = true;
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (loaded) {
            loaded = false;
            shownCount++;
        }
    }
}
