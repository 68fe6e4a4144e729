// Stand-in for Google Play services' service check (compiled name c.b.b.b.d.n.o): a(serviceClass,
// context) answers whether a service of that class is running, from ActivityManager's running services.
package c.b.b.b.d.n;

import android.app.ActivityManager;
import android.content.Context;

public class o {

    public static boolean a(Class<?> serviceClass, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
