/*
 * Public mutable record of a key, a numerator, a denominator, a final value and a case count. The
 * constructor starts the key at -1 and every other field at zero.
 */
package utils;

public class DoublePair {

	public DoublePair() {
		this.key = -1;
		this.nbCases=0;
		this.finalValue=0;
		this.numerator=0;
		this.denominator=0;
	}
	
	public double key;
	
	public double finalValue;
	
	public double numerator;
	
	public int nbCases;
	
	public double denominator;
}
