/*
 * Builds a permission request fluently: with, requestCode and permissions set it up, and request
 * either calls the granted method at once or asks the system. The activity must pass the system's
 * answer to the static onRequestPermissionsResult. That method decides between granted and denied
 * and calls the matching annotated method by reflection.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and hands the answer to the activity's method marked
 * PermissionGrantedAnnotation or PermissionDeniedAnnotation with the same request code.
 * Permissions already held count as granted at once.
 */
public class PermissionHelper {
    private final Activity activity;
    private int requestCode;
    /**
     * The array starts empty, so a request with no permissions set counts as all granted.
     */
    private String[] permissions = new String[0];

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            // Only permissions not yet held are asked for. For example, with CAMERA held and
            // RECORD_AUDIO not, only RECORD_AUDIO goes to the system.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When nothing is missing, the granted method runs synchronously inside request, with
            // no system dialog and no onRequestPermissionsResult call.
            invoke(activity, PermissionGrantedAnnotation.class, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Call from the activity's onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] results) {
        // An empty results array, which is what the system returns when a request is cancelled,
        // counts as denied. Otherwise a single refusal among the results makes the whole request
        // denied.
        boolean granted = results.length > 0;
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(target, granted ? PermissionGrantedAnnotation.class : PermissionDeniedAnnotation.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> kind, int requestCode) {
        // The search walks from the target's class up through its superclasses and stops before
        // Object, so handlers declared in a base activity are found too. getDeclaredMethods also
        // includes private methods.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation mark = method.getAnnotation(kind);
                // The code is read from whichever of the two annotation types was found; -1 stands
                // for no mark.
                int code = mark instanceof PermissionGrantedAnnotation ? ((PermissionGrantedAnnotation) mark).requestCode()
                        : mark instanceof PermissionDeniedAnnotation ? ((PermissionDeniedAnnotation) mark).requestCode() : -1;
                // A method needs the mark, the same request code and no parameters. A marked
                // method that has parameters is passed over.
                if (mark != null && code == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        // setAccessible lets private and protected handlers be called.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        // A handler that throws, or that cannot be called, is logged and the
                        // exception is not rethrown.
                        LogUtils.e("PermissionHelper", "permission result not delivered: " + e);
                    }
                    // Only the first matching method is called, and a subclass comes before its
                    // superclass. If no method matches, nothing happens.
                    return;
                }
            }
        }
    }
}
