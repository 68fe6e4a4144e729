// Stand-in for Google Mobile Ads 17's SDK initialiser (compiled name c.b.b.b.g.a.b0). Ads are not
// rebuilt: it does nothing and calls no network.
package c.b.b.b.g.a;

import android.content.Context;

public class b0 {

    private static final b0 instance = new b0();

    public static b0 a() {
        return instance;
    }

    public void a(Context context, String appId) {
    }
}
