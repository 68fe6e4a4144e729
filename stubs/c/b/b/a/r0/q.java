// Stand-in for ExoPlayer 2.9.6's DefaultDataSourceFactory (compiled name c.b.b.a.r0.q): it carries
// the user agent that the stand-in player sends when it opens a stream.
package c.b.b.a.r0;

import android.content.Context;

public class q {

    public final String userAgent;

    /**
     * Context and meter are ignored, unlike the library, which uses both.
     */
    public q(Context context, String userAgent, o bandwidthMeter) {
        this.userAgent = userAgent;
    }
}
