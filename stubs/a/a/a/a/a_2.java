// Stand-in for the ExoPlayer 2.9.6 helpers compiled as a.a.a.a.a_2: c() gives a shared bandwidth
// meter and b(expression) is an assertion.
package a.a.a.a;

import c.b.b.a.r0.e;

public class a_2 {

    private static final e bandwidthMeter = new e() {
    };

    public static e c() {
        return bandwidthMeter;
    }

    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
