/*
 * Stand-in for com.taobao.weex.annotation.JSMethod of the Weex SDK (shipped with the io.dcloud host
 * app, not on Maven Central): marks a module method the host's JS may call; uiThread says the call
 * runs on the main thread.
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
