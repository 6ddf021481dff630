/*
 * Returns a uniform double in [min, max) drawn from one shared Random.
 */
package utils;

import java.util.Random;

public class RandomManager {
	
	private static Random random = new Random();
	
	public static double randDouble(double min, double max) {
	    return min + (max - min) * random.nextDouble();
	}
}
