// Stand-in for ExoPlayer 2.9.6's BasePlayer (compiled name c.b.b.a.b_2): b(reset) stops playback.
package c.b.b.a;

public abstract class b_2 {

    public abstract void b(boolean reset);
}
