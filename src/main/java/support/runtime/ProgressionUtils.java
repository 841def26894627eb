/*
 * Computes the last value an arithmetic progression actually reaches within its end bound, for int
 * and long. A non-negative modulo keeps the remainder correct when the inputs are negative.
 */
package support.runtime;

public abstract class ProgressionUtils {

	// (i - i2) modulo i3, kept non-negative
	private static final int stepDistance(int i, int i2, int i3) {
		return modInt(modInt(i, i3) - modInt(i2, i3), i3);
	}

	private static final long stepDistanceLong(long j, long j2, long j3) {
		return modLong(modLong(j, j3) - modLong(j2, j3), j3);
	}

	// Last value reached when stepping from first toward last
	public static final int lastElement(int first, int last, int step) {
		int i;
		// For example, with first 0, last 10 and step 3, the distance is mod(10,3) minus mod(0,3),
		// which is 1, so the result is 9. An empty range returns last unchanged.
		if (step > 0) {
			if (first >= last) {
				return last;
			}
			i = last - stepDistance(last, first, step);
		} else if (step >= 0) {
			throw new IllegalArgumentException("Step is zero.");
		} else {
			if (first <= last) {
				return last;
			}
			// For example, with first 10, last 0 and step -3, the distance is 1, so the result is
			// 1 (10, 7, 4, 1).
			i = last + stepDistance(first, last, -step);
		}
		return i;
	}

		public static final long lastElementLong(long first, long last, long step) {
		long j;
		if (step > 0) {
			if (first >= last) {
				return last;
			}
			j = last - stepDistanceLong(last, first, step);
		} else if (step >= 0) {
			throw new IllegalArgumentException("Step is zero.");
		} else if (first <= last) {
			return last;
		} else {
			j = last + stepDistanceLong(first, last, -step);
		}
		return j;
	}

		/**
		 * Java's % keeps the dividend's sign, so -7 % 3 is -1; adding the divisor gives 2.
		 */
		private static final int modInt(int i, int i2) {
		int i3 = i % i2;
		return i3 >= 0 ? i3 : i3 + i2;
	}

	private static final long modLong(long j, long j2) {
		long j3 = j % j2;
		return j3 >= 0 ? j3 : j3 + j2;
	}
}
