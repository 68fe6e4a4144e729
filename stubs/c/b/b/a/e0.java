// Stand-in for ExoPlayer 2.9.6's Timeline (compiled name c.b.b.a.e0); a listener parameter type only.
package c.b.b.a;

public class e0 {
}
