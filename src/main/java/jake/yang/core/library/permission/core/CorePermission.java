package jake.yang.core.library.permission.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jake.yang.core.library.app.Core;
import jake.yang.core.library.permission.annotation.RequestPermission;
import jake.yang.core.library.permission.annotation.RequestPermissionAutoOpenSetting;
import jake.yang.core.library.permission.annotation.RequestPermissionDenied;
import jake.yang.core.library.permission.annotation.RequestPermissionNoPassed;
import jake.yang.core.library.permission.interfaces.IPermission;

/**
 * jake.yang.core.library.permission.core
 * <p/>
 * 注解方式申请动态权限。
 * <p/>
 * The target is any object. Its method marked {@link RequestPermission} names the permissions and
 * is called (without arguments) when all of them are granted. Otherwise the permissions still
 * missing are asked for through {@link PermissionActivity}, and with the answer:
 * <ul>
 * <li>all granted: the {@link RequestPermission} method;</li>
 * <li>some refused with "don't ask again": the {@link RequestPermissionDenied} method gets those
 * permissions, then the {@link RequestPermissionAutoOpenSetting} method gets a {@link Chain} that
 * opens the permission settings;</li>
 * <li>some refused: the {@link RequestPermissionNoPassed} method gets every refused permission.</li>
 * </ul>
 * Handlers are matched by their requestCode with the one of {@link RequestPermission}; a handler
 * that is not there is skipped. All calls happen on the main thread.
 */
public final class CorePermission {

    static final String EXTRA_KEY = "core_permission_key";
    static final String EXTRA_PERMISSIONS = "core_permission_permissions";
    static final String EXTRA_REQUEST_CODE = "core_permission_request_code";

    /**
     * Targets waiting for an answer of PermissionActivity, by request key.
     */
    private static final Map<Integer, Object> TARGETS = new HashMap<>();
    private static int sKey;

    private CorePermission() {
    }

    public static void requestPermission(Object target) {
        Method method = findMethod(target, RequestPermission.class, -1);
        RequestPermission annotation = method.getAnnotation(RequestPermission.class);
        int requestCode = annotation.requestCode();
        Context context = Core.getApplicationContext();

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : annotation.value()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            new TargetPermission(target, requestCode).ganted();
            return;
        }

        int key = ++sKey;
        TARGETS.put(key, target);
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, missing);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Drops every pending request of the target; an answer arriving later is ignored.
     */
    public static void destroyPermission(Object target) {
        Iterator<Map.Entry<Integer, Object>> iterator = TARGETS.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == target) {
                iterator.remove();
            }
        }
    }

    /**
     * The answer of PermissionActivity. refused holds every permission not granted, neverAsk those
     * of them the system will no longer ask for.
     */
    static void onResult(int key, int requestCode, List<String> refused, List<String> neverAsk) {
        Object target = TARGETS.remove(key);
        if (target == null) {
            return;
        }
        IPermission permission = new TargetPermission(target, requestCode);
        if (refused.isEmpty()) {
            permission.ganted();
            return;
        }
        if (!neverAsk.isEmpty()) {
            permission.denied(neverAsk);
        }
        permission.noPast(refused);
    }

    /**
     * Finds the method of target (or of its superclasses) carrying the annotation; requestCode -1
     * matches any request code.
     */
    private static Method findMethod(Object target, Class<? extends Annotation> type, int requestCode) {
        Class<?> cls = target.getClass();
        while (cls != null && cls != Object.class) {
            for (Method method : cls.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(type);
                if (annotation != null && (requestCode == -1 || requestCode(annotation) == requestCode)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    private static int requestCode(Annotation annotation) {
        if (annotation instanceof RequestPermission) {
            return ((RequestPermission) annotation).requestCode();
        } else if (annotation instanceof RequestPermissionDenied) {
            return ((RequestPermissionDenied) annotation).requestCode();
        } else if (annotation instanceof RequestPermissionNoPassed) {
            return ((RequestPermissionNoPassed) annotation).requestCode();
        } else if (annotation instanceof RequestPermissionAutoOpenSetting) {
            return ((RequestPermissionAutoOpenSetting) annotation).requestCode();
        }
        return -1;
    }

    private static void invoke(Object target, Method method, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns the IPermission results into calls of the target's annotated methods.
     */
    private static final class TargetPermission implements IPermission {
        private final Object mTarget;
        private final int mRequestCode;

        TargetPermission(Object target, int requestCode) {
            mTarget = target;
            mRequestCode = requestCode;
        }

        @Override
        public void ganted() {
            Method method = findMethod(mTarget, RequestPermission.class, mRequestCode);
            if (method != null) {
                invoke(mTarget, method);
            }
        }

        @Override
        public void denied(List<String> permissions) {
            Method method = findMethod(mTarget, RequestPermissionDenied.class, mRequestCode);
            if (method != null) {
                invoke(mTarget, method, permissions);
            }
            method = findMethod(mTarget, RequestPermissionAutoOpenSetting.class, mRequestCode);
            if (method != null) {
                invoke(mTarget, method, new Chain(Core.getApplicationContext()));
            }
        }

        @Override
        public void noPast(List<String> permissions) {
            Method method = findMethod(mTarget, RequestPermissionNoPassed.class, mRequestCode);
            if (method != null) {
                invoke(mTarget, method, permissions);
            }
        }
    }
}
