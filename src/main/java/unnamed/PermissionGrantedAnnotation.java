/*
 * Kept at runtime so that PermissionHelper finds it by reflection. The marked method must take no
 * parameters, and requestCode must match the code passed to PermissionHelper.requestCode.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method PermissionHelper calls when the permissions asked with this request code were
 * all granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionGrantedAnnotation {
    int requestCode();
}
