// Stand-in for ExoPlayer 2.9.6's DefaultLoadErrorHandlingPolicy (compiled name c.b.b.a.r0.t).
package c.b.b.a.r0;

public class t {
}
