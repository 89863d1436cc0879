/*
 * Double arithmetic, rounding and formatting helpers that convert each value through its decimal
 * string into BigDecimal, then round half-up to a caller-given number of decimal places. Every
 * add, subtract, multiply and divide overload boxes any primitive argument and funnels into the
 * private calculate method, which picks the operation by a byte code. Null inputs are read as zero
 * throughout, except in nullIfZero.
 */
package com.ralterix.library;

import java.math.BigDecimal;

/**
 * description:Double运算类
 * 
 */
public class DoubleUtil {

	// 加
	private final static byte DOUBLE_ADD = 0;

	// 减
	private final static byte DOUBLE_SUB = 1;

	// 乘
	private final static byte DOUBLE_MUL = 2;

	// 除
	private final static byte DOUBLE_DIV = 3;

	/**
	 * 判断一个Double类型是否为NULL或者为0
	 * @param value
	 * @return
	 */
	public static boolean isNullOrZero(Double value) {
		// The null check must come first because the comparison unboxes value; both 0.0 and -0.0
		// count as zero.
		return value == null || value == 0;
	}

	/**
	 * Double类型值为0时返回null
	 * @param value
	 * @return
	 */
	public static Double nullIfZero(Double value) { 
		// Null stays null and zero (including -0.0) becomes null; any other value, NaN included,
		// is returned with its value unchanged.
		if (value == null) {
			value = null;
		} else if (value == 0) {
			value = null;
		} 
		return value;
	}

	/**
	 * 如果传参值为Null，返回0
	 * @param value
	 * @return
	 */
	public static Double zeroIfNull(Double value){
		// Null maps to 0.0; any other value passes through with the same numeric value.
		return value == null ? 0D : value;
	}
	/**
	 * 求和
	 * 
	 * 
	 * @param v1
	 *            Double 加数
	 * @param v2
	 *            Double 被加数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double add(Double v1, Double v2, short scale) {
		// Example: add(0.1, 0.2, (short) 2) adds BigDecimal "0.1" and "0.2" to exactly 0.3,
		// whereas plain double addition gives 0.30000000000000004.
		return calculate(v1, v2, scale, DOUBLE_ADD);
	}

	/**
	 * 求和
	 * 
	 * @param v1
	 *            double 加数
	 * @param v2
	 *            double 被加数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double add(double v1, double v2, short scale) {
		// Boxing lets the primitive overloads share the null-tolerant Double path; the mixed
		// overloads below do the same for a single argument.
		return add(new Double(v1), new Double(v2), scale);
	}

	/**
	 * 求和
	 * 
	 * @param v1
	 *            Double 加数
	 * @param v2
	 *            double 被加数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double add(Double v1, double v2, short scale) {
		return add(v1, new Double(v2), scale);
	}

	/**
	 * 求和
	 * 
	 * @param v1
	 *            double 加数
	 * @param v2
	 *            Double 被加数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double add(double v1, Double v2, short scale) {
		return add(new Double(v1), v2, scale);
	}

	/**
	 * 求差
	 * 
	 * @param v1
	 *            Double 被减数
	 * @param v2
	 *            Double 减数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double subtract(Double v1, Double v2, short scale) {
		// Computes v1 minus v2 with null operands read as zero, so subtract(null, 2.5, (short) 1)
		// gives -2.5.
		return calculate(v1, v2, scale, DOUBLE_SUB);
	}

	/**
	 * 求差
	 * 
	 * @param v1
	 *            double 被减数
	 * @param v2
	 *            double 减数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double subtract(double v1, double v2, short scale) {
		return subtract(new Double(v1), new Double(v2), scale);
	}

	/**
	 * 求差
	 * 
	 * @param v1
	 *            Double 被减数
	 * @param v2
	 *            double 减数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double subtract(Double v1, double v2, short scale) {
		return subtract(v1, new Double(v2), scale);
	}

	/**
	 * 求差
	 * 
	 * @param v1
	 *            double 被减数
	 * @param v2
	 *            Double 减数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double subtract(double v1, Double v2, short scale) {
		return subtract(new Double(v1), v2, scale);
	}

	/**
	 * 乘
	 * 
	 * @param v1
	 *            Double 乘数
	 * @param v2
	 *            Double 乘数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double multiply(Double v1, Double v2, short scale) {
		// The exact product is rounded afterwards: 1.005 times 1 at scale 2 gives 1.01, because
		// "1.005" is exact as a decimal string.
		return calculate(v1, v2, scale, DOUBLE_MUL);
	}

	/**
	 * 乘
	 * 
	 * @param v1
	 *            double 乘数
	 * @param v2
	 *            double 乘数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double multiply(double v1, double v2, short scale) {
		return multiply(new Double(v1), new Double(v2), scale);
	}

	/**
	 * 乘
	 * 
	 * @param v1
	 *            Double 乘数
	 * @param v2
	 *            double 乘数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double multiply(Double v1, double v2, short scale) {
		return multiply(v1, new Double(v2), scale);
	}

	/**
	 * 乘
	 * 
	 * @param v1
	 *            double 乘数
	 * @param v2
	 *            Double 乘数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double multiply(double v1, Double v2, short scale) {
		return multiply(new Double(v1), v2, scale);
	}

	/**
	 * 除
	 * 
	 * @param v1
	 *            Double 被除数
	 * @param v2
	 *            Double 除数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double divide(Double v1, Double v2, short scale) {
		// Here the quotient is rounded inside BigDecimal.divide itself, so non-terminating results
		// work: 1 / 3 at scale 2 gives 0.33. A zero or null divisor makes BigDecimal.divide throw
		// ArithmeticException.
		return calculate(v1, v2, scale, DOUBLE_DIV);
	}

	/**
	 * 除
	 * 
	 * @param v1
	 *            double 被除数
	 * @param v2
	 *            double 除数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double divide(double v1, double v2, short scale) {
		return divide(new Double(v1), new Double(v2), scale);
	}

	/**
	 * 除
	 * 
	 * @param v1
	 *            Double 被除数
	 * @param v2
	 *            double 除数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double divide(Double v1, double v2, short scale) {
		return divide(v1, new Double(v2), scale);
	}

	/**
	 * 除
	 * 
	 * @param v1
	 *            double 被除数
	 * @param v2
	 *            Double 除数
	 * @param scale
	 *            short
	 * @return double
	 */
	public static double divide(double v1, Double v2, short scale) {
		return divide(new Double(v1), v2, scale);
	}

	/**
	 * 取值，为null时返回0
	 * 
	 * @param oValue
	 *            Double 原始值
	 * @return double
	 */
	public static double getValueof(Double oValue) {
		double d_value = 0.00;
		if (oValue == null) {
			d_value = 0.00;
		} else {
			d_value = oValue.doubleValue();
		}
		return d_value;
	}

	/**
	 * 按指定小数位数取值，为null时返回0
	 * 
	 * @param oValue
	 *            Double 原始值
	 * @param scale
	 *            short 小数位数
	 * @return double
	 */
	public static double getValueof(Double oValue, short scale) {
		double d_value = 0.00;
		if (oValue == null) {
			d_value = 0.00;
		} else {
			// Going through toString keeps the shortest decimal form, so 2.345 rounds to 2.35 at
			// scale 2 instead of following the binary value just below it.
			BigDecimal b_value = new BigDecimal(oValue.toString());
			d_value = b_value.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return d_value;
	}

	/**
	 * Null and 0.0 compare equal, values are compared exactly with no scale applied, and NaN
	 * equals nothing, itself included.
	 */
	public static boolean isEqual(Double oValue1, Double oValue2) {
		oValue1 = oValue1 == null ? new Double(0.00) : oValue1;
		oValue2 = oValue2 == null ? new Double(0.00) : oValue2;
		return oValue1.doubleValue() == oValue2.doubleValue();
	}

	/**
	 * 判断是否不相同
	 * 
	 * @param oValue1
	 *            Double
	 * @param oValue2
	 *            Double
	 * @return boolean
	 */
	public static boolean isNotEqual(Double oValue1, Double oValue2) {
		// Uses the same null-as-zero rule as isEqual and always returns its negation, so NaN
		// compares as not equal.
		oValue1 = oValue1 == null ? new Double(0.00) : oValue1;
		oValue2 = oValue2 == null ? new Double(0.00) : oValue2;
		return oValue1.doubleValue() != oValue2.doubleValue();
	}

	/**
	 * 运算
	 * @param v1
	 *            Double
	 * @param v2
	 *            Double
	 * @param scale
	 *            short
	 * @param operation
	 *            byte
	 * @return double
	 */
	private static double calculate(Double v1, Double v2, short scale,
			byte operation) {
		// Null operands become zero before conversion, so add(null, null, s) returns 0.0 rather
		// than throwing.
		v1 = v1 == null ? new Double(0.00) : v1;
		v2 = v2 == null ? new Double(0.00) : v2;
		// The string constructor takes the decimal text of each double, e.g. "0.1", instead of its
		// exact binary expansion.
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		// Add, subtract and multiply are exact in BigDecimal and only then rounded half-up to
		// scale; ties round away from zero, so -2.345 at scale 2 becomes -2.35.
		switch (operation) {
		case DOUBLE_ADD:
			return b1.add(b2).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		case DOUBLE_SUB:
			return b1.subtract(b2).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		case DOUBLE_MUL:
			return b1.multiply(b2).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		case DOUBLE_DIV:
			return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		default:
			// Reached only by an operation code other than the four constants; the public methods
			// always pass one of them.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Double转字符串
	 * 
	 * @param v1
	 *            Double
	 * @param scale
	 *            short
	 * @return String
	 */
	public static String doubleToString(Double v1, short scale) {
		// Null prints as zero at the requested scale, e.g. "0.00" for scale 2, and trailing zeros
		// are kept, so 1.5 at scale 2 prints "1.50".
		v1 = v1 == null ? new Double(0.00) : v1;
		BigDecimal b1 = new BigDecimal(v1.toString());
		return b1.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * Reports whether Double.parseDouble accepts str; any exception, including the
	 * NullPointerException thrown for null, yields false after its stack trace is printed.
	 */
	public static boolean isDouble(String str){
		try{
			Double.parseDouble(str);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
