/*
 * Kept at runtime so that PermissionHelper can find it by reflection. It must mark a method with
 * no parameters, and its requestCode must equal the code the request used.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method PermissionHelper calls when a permission asked with this request code was
 * refused.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDeniedAnnotation {
    int requestCode();
}
