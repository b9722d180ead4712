package jake.yang.core.library.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * jake.yang.core.library.permission.annotation
 * <p/>
 * 当前标记的方法能够获取到申请权限的结果
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestPermission {
    /**
     * 权限常量
     *
     * @return 权限常量
     */
    String[] value();

    /**
     * 动态请求权限请求码
     *
     * @return 请求码
     */
    int requestCode() default 0x1234;
}
