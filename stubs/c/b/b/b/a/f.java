// Stand-in for Google Mobile Ads 17's BaseAdView (compiled name c.b.b.b.a.f): a view that shows no
// ad; a(request) loads nothing.
package c.b.b.b.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class f extends FrameLayout {

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(d request) {
    }
}
