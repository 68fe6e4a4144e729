// Stand-in for Google Mobile Ads 17's AdRequest (compiled name c.b.b.b.a.d) and its Builder (d.a_2).
// Field a holds the request's network extras, keyed by adapter class name.
package c.b.b.b.a;

import android.os.Bundle;

public class d {

    public final Bundle a;

    private d(Bundle networkExtras) {
        a = networkExtras;
    }

    public static class a_2 {

        private final Bundle networkExtras = new Bundle();

        public a_2 a(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public d a() {
            return new d(networkExtras);
        }
    }
}
