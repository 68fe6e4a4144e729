// Stand-in for ExoPlayer 2.9.6's DefaultExtractorsFactory (compiled name c.b.b.a.j0.e).
package c.b.b.a.j0;

public class e {
}
