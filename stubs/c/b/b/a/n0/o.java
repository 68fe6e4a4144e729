// Stand-in for ExoPlayer 2.9.6's DefaultCompositeSequenceableLoaderFactory (compiled name c.b.b.a.n0.o).
package c.b.b.a.n0;

public class o {
}
