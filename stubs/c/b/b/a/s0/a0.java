// Stand-in for ExoPlayer 2.9.6's Util (compiled name c.b.b.a.s0.a0): a() is the current thread's
// looper, or the main looper when the thread has none.
package c.b.b.a.s0;

import android.os.Looper;

public class a0 {

    public static Looper a() {
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }
}
