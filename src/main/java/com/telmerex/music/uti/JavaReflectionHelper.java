/*
 * Calls static methods found by class and method name at run time, and wraps Class.isInstance, so
 * callers can reach classes not visible at compile time.
 */
package com.telmerex.music.uti;

import java.lang.reflect.Method;

/**
 * Reflection calls for hidden platform classes such as android.os.SystemProperties.
 */
public class JavaReflectionHelper {

    /**
     * Calls the public static method whose parameter types are the classes of args.
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        // Each element of args must be non-null because its runtime class selects the overload.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        Method method = Class.forName(className).getMethod(methodName, types);
        // The receiver is null because the target is static, and lookup or invocation exceptions
        // pass to the caller.
        return method.invoke(null, args);
    }

    public static boolean isInstance(Object object, Class<?> cls) {
        return cls.isInstance(object);
    }
}
