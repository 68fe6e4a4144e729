// Stand-in for ExoPlayer 2.9.6's ExtractorMediaSource (compiled name c.b.b.a.n0.r): a plain stream,
// its URI and the data-source factory that opens it.
package c.b.b.a.n0;

import android.net.Uri;

import c.b.b.a.j0.e;
import c.b.b.a.r0.q;
import c.b.b.a.r0.t;

public class r {

    public final Uri uri;
    public final q dataSourceFactory;

    public r(Uri uri, q dataSourceFactory, e extractorsFactory, t loadErrorHandlingPolicy,
             String customCacheKey, int continueLoadingCheckIntervalBytes, Object tag, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
