/*
 * Decimal arithmetic and formatting for Double values, rounding half-up to a given number of
 * decimal places and reading null as zero throughout. Each add, subtract, multiply and divide
 * overload boxes its primitive arguments and ends in calculate, which picks the operation from one
 * of the private byte codes. Values pass through their string form into BigDecimal, so 0.1 plus
 * 0.2 at scale 2 yields 0.3 rather than the binary sum 0.30000000000000004.
 */
package com.zalralio.common;

import java.math.BigDecimal;

public class DoubleUtils {
	private static final byte DOUBLE_ADD = 0;
	private static final byte DOUBLE_SUB = 1;
	private static final byte DOUBLE_MUL = 2;
	private static final byte DOUBLE_DIV = 3;

	public static boolean isNullOrZero(Double value) {
		// The comparison unboxes the value, so -0.0 also counts as zero.
		return value == null || value == 0;
	}

	public static Double nullIfZero(Double value) {
		if (value == null)
			return null;
		else if (value == 0)
			return null;
		else
			return value;
	}

	public static Double zeroIfNull(Double value) {
		return value == null ? 0.0 : value.doubleValue();
	}

	public static double add(Double value1, Double value2, short len) {
		return calculate(value1, value2, len, DOUBLE_ADD);
	}

	public static double add(double value1, double value2, short len) {
		Double v1 = value1;
		Double v2 = value2;
		return add(v1, v2, len);
	}

	public static double add(Double value1, double value2, short len) {
		Double v2 = value2;
		return add(value1, v2, len);
	}

	public static double add(double value1, Double value2, short len) {
		Double v1 = value1;
		return add(v1, value2, len);
	}

	public static double subtract(Double value1, Double value2, short len) {
		return calculate(value1, value2, len, DOUBLE_SUB);
	}

	public static double subtract(double value1, double value2, short len) {
		Double v1 = value1;
		Double v2 = value2;
		return subtract(v1, v2, len);
	}

	public static double subtract(Double value1, double value2, short len) {
		Double v2 = value2;
		return subtract(value1, v2, len);
	}

	public static double subtract(double value1, Double value2, short len) {
		Double v1 = value1;
		return subtract(v1, value2, len);
	}

	public static double multiply(Double value1, Double value2, short len) {
		return calculate(value1, value2, len, DOUBLE_MUL);
	}

	public static double multiply(double value1, double value2, short len) {
		Double v1 = value1;
		Double v2 = value2;
		return multiply(v1, v2, len);
	}

	public static double multiply(Double value1, double value2, short len) {
		Double v2 = value2;
		return multiply(value1, v2, len);
	}

	public static double multiply(double value1, Double value2, short len) {
		Double v1 = value1;
		return multiply(v1, value2, len);
	}

	public static double divide(Double value1, Double value2, short len) {
		return calculate(value1, value2, len, DOUBLE_DIV);
	}

	public static double divide(double value1, double value2, short len) {
		Double v1 = value1;
		Double v2 = value2;
		return divide(v1, v2, len);
	}

	public static double divide(Double value1, double value2, short len) {
		Double v2 = value2;
		return divide(value1, v2, len);
	}

	public static double divide(double value1, Double value2, short len) {
		Double v1 = value1;
		return divide(v1, value2, len);
	}

	public static double getValueof(Double value) {
		return value == null ? 0.0 : value;
	}

	public static boolean isEqual(Double b1, Double b2) {
		if (b1 == null) {
			b1 = 0.0;
		}
		if (b2 == null) {
			b2 = 0.0;
		}

		// The comparison is exact, with no tolerance, and runs after a null side becomes 0.0, so
		// null equals 0.0.
		return b1.doubleValue() == b2.doubleValue();
	}

	public static boolean isNotEqual(Double b1, Double b2) {
		if (b1 == null) {
			b1 = 0.0;
		}
		if (b2 == null) {
			b2 = 0.0;
		}

		return b1.doubleValue() != b2.doubleValue();
	}

	private static double calculate(Double value1, Double value2, short scale,
			byte kind) {
		if (value1 == null) {
			value1 = 0.0;
		}
		if (value2 == null) {
			value2 = 0.0;
		}

		// Double.toString keeps the short decimal form, so rounding 2.675 at scale 2 gives 2.68
		// instead of going down from its longer binary value. NaN or an infinite value makes the
		// BigDecimal constructor throw NumberFormatException.
		BigDecimal bd1 = new BigDecimal(value1.toString());
		BigDecimal bd2 = new BigDecimal(value2.toString());
		double result = 0.0;
		switch (kind) {
		case DOUBLE_ADD:
			result = bd1.add(bd2).setScale(scale, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			break;

		case DOUBLE_SUB:
			result = bd1.subtract(bd2).setScale(scale, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			break;

		case DOUBLE_MUL:
			result = bd1.multiply(bd2).setScale(scale, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			break;

		// Rounding happens during the division itself, so 1 divided by 3 at scale 2 gives 0.33
		// instead of throwing for a non-terminating quotient. A zero or null divisor throws
		// ArithmeticException.
		case DOUBLE_DIV:
			result = bd1.divide(bd2, scale, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			break;

		// Only the four codes above are handled; any other kind throws.
		default:
			throw new IllegalArgumentException();
		}

		return result;
	}

	public static double getValueof(Double value, short len) {
		double rtnVal = 0;
		if (value == null) {
			rtnVal = 0;
		} else {
			BigDecimal b = new BigDecimal(value.toString());
			rtnVal = b.setScale(len, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return rtnVal;
	}

	public static String doubleToString(Double value, short len) {
		if (value == null) {
			value = 0.0;
		}
		// The rounded scale is kept in the text, so 1.5 with len 2 gives "1.50" and null gives
		// "0.00".
		return new BigDecimal(value.toString()).setScale(len,
				BigDecimal.ROUND_HALF_UP).toString();
	}

	public static boolean isDouble(String str) {
		// Anything Double.parseDouble accepts passes, including "NaN" and "Infinity". Null or
		// malformed text prints a stack trace and returns false.
		try {
			Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
