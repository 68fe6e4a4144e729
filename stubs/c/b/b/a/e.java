// Stand-in for ExoPlayer 2.9.6's DefaultLoadControl (compiled name c.b.b.a.e); nothing to configure here.
package c.b.b.a;

public class e {
}
