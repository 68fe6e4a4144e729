// Stand-in for ExoPlayer 2.9.6's DefaultBandwidthMeter (compiled name c.b.b.a.r0.o); it measures nothing.
package c.b.b.a.r0;

public class o implements e {

    public o(long initialBitrateEstimate, int slidingWindowMaxWeight, c.b.b.a.s0.e clock) {
    }
}
