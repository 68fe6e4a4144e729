// Stand-in for ExoPlayer 2.9.6's DefaultHlsDataSourceFactory (compiled name c.b.b.a.n0.f0.d).
package c.b.b.a.n0.f0;

import c.b.b.a.r0.q;

public class d {

    public final q dataSourceFactory;

    public d(q dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
