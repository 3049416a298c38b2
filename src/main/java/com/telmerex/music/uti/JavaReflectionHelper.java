package com.telmerex.music.uti;

import java.lang.reflect.Method;

/**
 * 通过反射调用隐藏的系统接口
 */
public class JavaReflectionHelper {

	/**
	 * 调用类的静态方法，按方法名和参数个数、参数类型匹配。
	 */
	public static Object invokeStaticMethod(String className, String methodName, Object[] args)
			throws Exception {
		Class<?> clazz = Class.forName(className);
		for (Method method : clazz.getDeclaredMethods()) {
			if (method.getName().equals(methodName) && matches(method.getParameterTypes(), args)) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(className + "." + methodName);
	}

	public static boolean isInstance(Object obj, Class<?> clazz) {
		return clazz.isInstance(obj);
	}

	private static boolean matches(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		} else if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}
