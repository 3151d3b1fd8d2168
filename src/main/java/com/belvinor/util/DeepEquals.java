package com.belvinor.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Compares two object graphs by value: lists element by element in order, maps by key, arrays
 * element by element, and other objects field by field (every non-static field of the class and
 * its superclasses), so classes without equals() (the parsed refine categories) compare by
 * content. Strings, numbers, enums and the like use their own equals().
 */
public class DeepEquals {

	public static boolean deepEquals(Object a, Object b) {
		return deepEquals(a, b, new IdentityHashMap<Object, Object>());
	}

	private static boolean deepEquals(Object a, Object b, IdentityHashMap<Object, Object> visited) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.getClass() != b.getClass()) {
			return false;
		}
		if (isValueType(a.getClass())) {
			return a.equals(b);
		}
		// A pair already being compared higher up is assumed equal, which ends cycles.
		if (visited.get(a) == b) {
			return true;
		}
		visited.put(a, b);

		if (a.getClass().isArray()) {
			int length = Array.getLength(a);
			if (length != Array.getLength(b)) {
				return false;
			}
			for (int i = 0; i < length; i++) {
				if (!deepEquals(Array.get(a, i), Array.get(b, i), visited)) {
					return false;
				}
			}
			return true;
		}
		if (a instanceof List) {
			return iterablesEqual((List<?>) a, (List<?>) b, visited);
		}
		if (a instanceof Set) {
			// Sets have no order: each element of one must have an equal one in the other.
			Set<?> sa = (Set<?>) a, sb = (Set<?>) b;
			if (sa.size() != sb.size()) {
				return false;
			}
			List<Object> rest = new ArrayList<Object>(sb);
			for (Object x : sa) {
				boolean found = false;
				for (Iterator<Object> it = rest.iterator(); it.hasNext();) {
					if (deepEquals(x, it.next(), new IdentityHashMap<Object, Object>(visited))) {
						it.remove();
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
			return true;
		}
		if (a instanceof Collection) {
			return iterablesEqual((Collection<?>) a, (Collection<?>) b, visited);
		}
		if (a instanceof Map) {
			Map<?, ?> ma = (Map<?, ?>) a, mb = (Map<?, ?>) b;
			if (ma.size() != mb.size()) {
				return false;
			}
			for (Map.Entry<?, ?> e : ma.entrySet()) {
				if (!mb.containsKey(e.getKey())
						|| !deepEquals(e.getValue(), mb.get(e.getKey()), visited)) {
					return false;
				}
			}
			return true;
		}
		for (Class<?> c = a.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					if (!deepEquals(f.get(a), f.get(b), visited)) {
						return false;
					}
				} catch (IllegalAccessException e) {
					return false;
				} catch (RuntimeException e) {
					// A field that cannot be opened (a platform class) is compared by equals().
					return a.equals(b);
				}
			}
		}
		return true;
	}

	private static boolean iterablesEqual(Collection<?> a, Collection<?> b,
			IdentityHashMap<Object, Object> visited) {
		if (a.size() != b.size()) {
			return false;
		}
		Iterator<?> ia = a.iterator(), ib = b.iterator();
		while (ia.hasNext() && ib.hasNext()) {
			if (!deepEquals(ia.next(), ib.next(), visited)) {
				return false;
			}
		}
		return !ia.hasNext() && !ib.hasNext();
	}

	private static boolean isValueType(Class<?> c) {
		return c.isPrimitive() || c.isEnum() || c == String.class || Number.class.isAssignableFrom(c)
				|| c == Boolean.class || c == Character.class
				|| c == Class.class;
	}
}
