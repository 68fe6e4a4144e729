// Stand-in for ExoPlayer 2.9.6's PlaybackParameters (compiled name c.b.b.a.w); a listener parameter type only.
package c.b.b.a;

public class w {
}
