/*
 * Null-tolerant helpers for boxed Short, Integer, Long and Double. They map between null and zero,
 * test for either, and compare values. Every typed isEqual treats null as 0 and compares primitive
 * values after widening, so Short, Integer and Long holding the same number are equal whatever the
 * box type. The Object overload chooses a typed overload from the runtime classes of both
 * arguments and gives false for any other pairing.
 */
package com.zalralio.common;

public class NumberUtils {
	/**
	 * Short型默认值为0则转为null
	 * @param value
	 * @return
	 */
	public static Short nullIfZero(Short value) {
		// Null and zero both come back as null; any other value is returned as the same object, so
		// 7 gives 7 and 0 gives null.
		if (value == null)
			value = null;
		else if (value.shortValue() == 0)
			value = null;
		return value;
	}
	/**
	 * Integer型默认值为0则转为null
	 * @param value
	 * @return
	 */
	public static Integer nullIfZero(Integer value) {
		if (value == null)
			value = null;
		else if (value.intValue() == 0)
			value = null;
		return value;
	}
	/**
	 * Long型默认值为0则转为null
	 * @param value
	 * @return
	 */
	public static Long nullIfZero(Long value) {
		if (value == null)
			value = null;
		else if (value.longValue() == 0)
			value = null;
		return value;
	}
	/**
	 * Short型获取实际值，若为null，则返回默认值0
	 * @param oValue
	 * @return
	 */
	public static short getValueof(Short oValue) {
		return oValue == null ? (short) 0 : oValue.shortValue();
	}
	/**
	 * Integer型获取实际值，若为null，则返回默认值0
	 * @param oValue
	 * @return
	 */
	public static int getValueof(Integer oValue) {
		return oValue == null ? 0 : oValue.intValue();
	}
	/**
	 * Long型获取实际值，若为null，则返回默认值0
	 * @param oValue
	 * @return
	 */
	public static long getValueof(Long oValue) {
		return oValue == null ? 0 : oValue.longValue();
	}
	
	public static boolean isNullOrZero(Short value) {
		return value == null || value.shortValue() == 0;
	}

	public static boolean isNullOrZero(Integer value) {
		return value == null || value.intValue() == 0;
	}

	public static boolean isNullOrZero(Long value) {
		return value == null || value.longValue() == 0;
	}

	/**
	 * Uses primitive ==, so -0.0 counts as zero and NaN does not.
	 */
	public static boolean isNullOrZero(Double value) {
		return value == null || value.doubleValue() == 0;
	}

	/**
	 * Nulls fail every instanceof test and give false here, unlike the typed overloads, where a
	 * null Integer against Integer 0 is true. Double is matched only with Double, so Double 1.0
	 * against Integer 1 gives false.
	 */
	public static boolean isEqual(Object x1, Object x2) {
		if (x1 instanceof Short && x2 instanceof Short) {
			return isEqual((Short) x1, (Short) x2);
		} else if (x1 instanceof Integer && x2 instanceof Integer) {
			return isEqual((Integer) x1, (Integer) x2);
		} else if (x1 instanceof Long && x2 instanceof Long) {
			return isEqual((Long) x1, (Long) x2);
		} else if (x1 instanceof Short && x2 instanceof Integer) {
			return isEqual((Short) x1, (Integer) x2);
		} else if (x1 instanceof Integer && x2 instanceof Short) {
			return isEqual((Integer) x1, (Short) x2);
		} else if (x1 instanceof Short && x2 instanceof Long) {
			return isEqual((Short) x1, (Long) x2);
		} else if (x1 instanceof Long && x2 instanceof Short) {
			return isEqual((Long) x1, (Short) x2);
		} else if (x1 instanceof Integer && x2 instanceof Long) {
			return isEqual((Integer) x1, (Long) x2);
		} else if (x1 instanceof Long && x2 instanceof Integer) {
			return isEqual((Long) x1, (Integer) x2);
		} else if (x1 instanceof Double && x2 instanceof Double) {
			return isEqual((Double) x1, (Double) x2);
		} else {
			return false;
		}
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Short x1, Short x2) {
		// Null becomes 0 before unboxing, so null equals 0 and shortValue is never called on null.
		x1 = x1 == null ? (short) 0 : x1;
		x2 = x2 == null ? (short) 0 : x2;
		return x1.shortValue() == x2.shortValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Integer x1, Integer x2) {
		x1 = x1 == null ? 0 : x1;
		x2 = x2 == null ? 0 : x2;
		return x1.intValue() == x2.intValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Long x1, Long x2) {
		x1 = x1 == null ? 0 : x1;
		x2 = x2 == null ? 0 : x2;
		return x1.longValue() == x2.longValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Short x1, Integer x2) {
		x1 = x1 == null ? (short) 0 : x1;
		x2 = x2 == null ? 0 : x2;
		// shortValue is widened to int before ==, so Short 5 equals Integer 5, while Integer 40000
		// matches no Short.
		return x1.shortValue() == x2.intValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Integer x1, Short x2) {
		x1 = x1 == null ? 0 : x1;
		x2 = x2 == null ? (short) 0 : x2;
		return x2.shortValue() == x1.intValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Short x1, Long x2) {
		x1 = x1 == null ? (short) 0 : x1;
		x2 = x2 == null ? 0 : x2;
		return x1.shortValue() == x2.longValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Long x1, Short x2) {
		x1 = x1 == null ? 0L : x1;
		x2 = x2 == null ? (short) 0 : x2;
		return x2.shortValue() == x1.longValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Integer x1, Long x2) {
		x1 = x1 == null ? 0 : x1;
		x2 = x2 == null ? 0 : x2;
		// int is widened to long, so Integer 5 and Long 5L are equal.
		return x1.intValue() == x2.longValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Long x1, Integer x2) {
		x1 = x1 == null ? 0 : x1;
		x2 = x2 == null ? 0 : x2;
		return x2.intValue() == x1.longValue();
	}

	/**
	 * 判定两个数是否相等，空值等价为0
	 * 
	 * @param x1
	 * @param x2
	 * @return
	 */
	public static boolean isEqual(Double x1, Double x2) {
		// The ternary turns 0 into 0.0. Primitive == then makes 0.0 equal -0.0 and makes NaN
		// unequal to itself, so two NaN values give false.
		x1 = x1 == null ? 0 : x1;
		x2 = x2 == null ? 0 : x2;
		return x1.doubleValue() == x2.doubleValue();
	}
}
