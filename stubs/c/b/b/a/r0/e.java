// Stand-in for ExoPlayer 2.9.6's BandwidthMeter interface (compiled name c.b.b.a.r0.e).
package c.b.b.a.r0;

public interface e {
}
