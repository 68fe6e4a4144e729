// Stand-in for ExoPlayer 2.9.6's Clock (compiled name c.b.b.a.s0.e); e.a is the default clock.
package c.b.b.a.s0;

public class e {

    public static final e a = new e();
}
