// Stand-in for ExoPlayer 2.9.6's DefaultHlsPlaylistParserFactory (compiled name c.b.b.a.n0.f0.r.b_2).
package c.b.b.a.n0.f0.r;

public class b_2 {
}
