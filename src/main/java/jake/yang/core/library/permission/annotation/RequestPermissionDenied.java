/*
 * Method annotation retained at runtime, holding one request code attribute.
 */
package jake.yang.core.library.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * 获取权限被拒绝属力
 */
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface RequestPermissionDenied {
    // Shares the 0x1234 default with its sibling annotations when unset.
    int requestCode() default 0x1234;
}
