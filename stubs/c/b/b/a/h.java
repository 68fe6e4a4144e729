// Stand-in for ExoPlayer 2.9.6's ExoPlaybackException (compiled name c.b.b.a.h).
package c.b.b.a;

public class h extends Exception {

    /**
     * Records no error type, unlike the library's class.
     */
    public h(Throwable cause) {
        super(cause);
    }
}
