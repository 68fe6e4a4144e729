// Stand-in for ExoPlayer 2.9.6's DefaultTrackSelector (compiled name c.b.b.a.p0.c_2).
package c.b.b.a.p0;

public class c_2 {

    public c_2(a_2.a_3 trackSelectionFactory) {
    }
}
