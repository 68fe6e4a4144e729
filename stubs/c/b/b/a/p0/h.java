// Stand-in for ExoPlayer 2.9.6's TrackSelectionArray (compiled name c.b.b.a.p0.h); a listener parameter type only.
package c.b.b.a.p0;

public class h {
}
