// Stand-in for ExoPlayer 2.9.6's DefaultRenderersFactory (compiled name c.b.b.a.g). No renderer is
// rebuilt: the stand-in player reads the stream and discards it.
package c.b.b.a;

import android.content.Context;

public class g {

    public g(Context context) {
    }
}
