/*
 * Reflection helpers. One calls a public method by name, choosing the overload from the arguments'
 * runtime classes. The other asks AppOpsManager, through a checkOp it looks up by reflection,
 * whether the calling uid and this app's package are allowed the op held in SYSTEM_ALERT_WINDOW,
 * and it reports false on any failure.
 */
package com.zennorel.youfloattube;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * getMethod matches only public methods with exactly these classes, so a parameter declared as
     * int or as a supertype is not found (an Integer argument looks for Integer), and a null
     * argument throws at getClass.
     */
    public static Object invokeMethod(@NonNull Object objInstance, String methodName, Object... args)
            throws Exception
    {
        Class[] paramsClazz = null;
        if (args != null && args.length != 0) {
            paramsClazz = new Class[args.length];
            // each parameter type is its argument's runtime class
            for (int ii = 0, N = args.length; ii < N; ++ii) {
                paramsClazz[ii] = args[ii].getClass();
            }
        }

        Class mClass = objInstance.getClass();
        // With no arguments paramsClazz stays null, which getMethod treats as an empty parameter
        // list.
        Method method = mClass.getMethod(methodName, paramsClazz);
        return method.invoke(objInstance, args);
    }
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            int SYSTEM_ALERT_WINDOW = 24;

            // 0 (MODE_ALLOWED) means the app may draw overlays
            int result = (int) dispatchMethod.invoke(
                    manager,
                    SYSTEM_ALERT_WINDOW,
                    Binder.getCallingUid(),
                    context.getApplicationContext().getPackageName());
            if (result == AppOpsManager.MODE_ALLOWED) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any lookup or invoke failure ends here and counts as not allowed.
            Log.i("asdasdasd", "asdadasd message "+ e.getMessage());
            return false;
        }
    }
}
