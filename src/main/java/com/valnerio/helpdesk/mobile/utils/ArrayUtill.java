/*
 * Static helpers for string arrays and for lists of any element type. One tests whether an array
 * holds a value, one removes a single slot by copying into a new array that is one element
 * shorter, and one sorts a list in place by a named property. The sort's comparator gets that
 * property from each element through readProperty, which looks for a field up the class chain
 * before it tries a public getter.
 */
package com.valnerio.helpdesk.mobile.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 类名: ArrayUtill
 * @description: 数组与列表的查找、删除和按属性排序
 */
public class ArrayUtill {

	/**
	 * 数组中是否有这个值（按 equals 比较）
	 */
	public static boolean contains(String[] array, String value) {
		return Arrays.asList(array).contains(value);
	}

	/**
	 * 删除数组中的一个位置，返回新数组，原数组不变
	 * 
	 * @param array
	 * @param index 要删除的位置，0 到 length-1
	 * @return 少一个元素的新数组
	 */
	public static String[] deleteAt(String[] array, int index) {
		String[] result = new String[array.length - 1];
		// Example: {"a","b","c"} with index 1 first copies "a", then copies "c" from position 2,
		// giving {"a","c"}; an index outside 0 to length-1 makes arraycopy throw.
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	/**
	 * 按元素的某个属性给列表原地排序。属性可以是字段（含非 public 的），也可以是 getXxx 方法，值须可比较
	 * （Comparable），值为 null 的元素排在最前。例如 sortList(nodes, "position", "ASC")
	 * 
	 * @param list 列表，为 null 时什么也不做
	 * @param property 属性名
	 * @param order "ASC" 升序，"DESC" 降序
	 */
	public static <T> void sortList(List<T> list, final String property, String order) {
		if (list == null) {
			return;
		}
		final boolean descending = "DESC".equalsIgnoreCase(order);
		// Collections.sort is stable, so elements whose values compare equal keep their original
		// list order.
		Collections.sort(list, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(T first, T second) {
				Comparable a = (Comparable) readProperty(first, property);
				Comparable b = (Comparable) readProperty(second, property);
				int result;
				if (a == null || b == null) {
					result = a == b ? 0 : (a == null ? -1 : 1);
				} else {
					result = a.compareTo(b);
				}
				// Negating the result also flips the null ordering, so in DESC order the null
				// values come last.
				return descending ? -result : result;
			}
		});
	}

	private static Object readProperty(Object object, String property) {
		try {
			// A declared field, private ones included, wins over a getter. The loop climbs
			// superclasses because getDeclaredField only sees fields declared by that exact class.
			for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
				try {
					Field field = type.getDeclaredField(property);
					field.setAccessible(true);
					return field.get(object);
				} catch (NoSuchFieldException e) {
					// 在父类中继续查找
				}
			}
			Method getter = object.getClass().getMethod(
					"get" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
			return getter.invoke(object);
		} catch (Exception e) {
			throw new IllegalArgumentException("no readable property '" + property + "' in "
					+ object.getClass().getName(), e);
		}
	}
}
