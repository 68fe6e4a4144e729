// Stand-in for ExoPlayer 2.9.6's TrackGroupArray (compiled name c.b.b.a.n0.b0); a listener parameter type only.
package c.b.b.a.n0;

public class b0 {
}
