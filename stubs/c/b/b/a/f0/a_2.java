// Stand-in for ExoPlayer 2.9.6's AnalyticsCollector (compiled name c.b.b.a.f0.a_2); only its
// Factory (a_2.a_3) is built.
package c.b.b.a.f0;

public class a_2 {

    public static class a_3 {
    }
}
