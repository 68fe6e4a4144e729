// Stand-in for ExoPlayer 2.9.6's HlsExtractorFactory (compiled name c.b.b.a.n0.f0.h); h.a is the default.
package c.b.b.a.n0.f0;

public class h {

    public static final h a = new h();
}
