/*
 * Stores one small non-negative integer per transaction in bit-sliced form: plane k holds bit k of
 * every transaction's value. insertValue writes a value's binary digits across the planes and
 * getValueOf reads them back. calculateBitSetAndVal keeps the input transactions whose value
 * equals a given value, calculateBitSetAndNotVal keeps those whose value differs, and
 * areAllValuesEqual tests a subset for one shared value. A static scratch set is shared by all
 * instances, and both filters add their elapsed milliseconds to DebugData.
 */
package model;

import org.apache.lucene.util.OpenBitSet;

public class AttributeBitSet {
	/**
	 * Created by the first instance built, sized for that instance, then reused as scratch space
	 * by every instance's areAllValuesEqual.
	 */
	private static OpenBitSet intermediareSet = null;
	private AttributesMetaData metaData;
	private OpenBitSet[] bitSetValues;
	private int sizeOfOneBitSet;
	private boolean enumNoneValue = true;


	public AttributeBitSet(AttributesMetaData metaData, int sizeOfBitSet){
		int numberOfBitSets;
		if (metaData.getMaxValue() == 0){ //we have to have at least one bitset 
			numberOfBitSets = 1;
		}else{
			// One plane per binary digit of the maximum: for a maximum of 5, log2(5) is about
			// 2.32, floored to 2, plus 1 gives 3 planes covering 0 to 7.
			numberOfBitSets = (int)(Math.floor((Math.log(metaData.getMaxValue())/Math.log(2))+1));
		}
		
		this.metaData = metaData;
		bitSetValues = new OpenBitSet[numberOfBitSets];
		sizeOfOneBitSet = sizeOfBitSet;
		if(intermediareSet == null){
			intermediareSet = new OpenBitSet(sizeOfOneBitSet);
		}
		for(int i = 0; i < numberOfBitSets; i++){
			bitSetValues[i] = new OpenBitSet(sizeOfBitSet);
			bitSetValues[i].clear(0L, sizeOfBitSet);
		}
	}
	public void setEnumNoneValue(boolean enumNoneValue){
		this.enumNoneValue = enumNoneValue;
	}
	public boolean isEnumNoneValue(){
		return enumNoneValue;
	}
	public AttributesMetaData getMetaData() {
		return metaData;
	}
	public int getNumberOfTransactions() {
		return sizeOfOneBitSet;
	}
	/**
	 * True when, on each plane, the concerned transactions are either all set or all clear; an
	 * empty subset counts 0 on every plane and so returns true.
	 */
	public boolean areAllValuesEqual(OpenBitSet concernedTransactions){
		long card = 0;
		long completeCard = concernedTransactions.cardinality();
		for(int i = 0; i < bitSetValues.length; i++){
			intermediareSet.clear(0L,sizeOfOneBitSet);
			intermediareSet.or(concernedTransactions);
			intermediareSet.and(bitSetValues[i]);
			card = intermediareSet.cardinality();
			if((card != completeCard)&&(card != 0L )){
				return false;
			}
		}
		return true;
	}
	public int getValueOf(long indexOfValue){
		int mult = 1;
		int value = 0;
		for(int i = 0; i < bitSetValues.length; i++){
			if(bitSetValues[i].fastGet(indexOfValue)){
				value += mult;
			}
			mult *=2;
		}
		return value;
	}
	/**
	 * Digits go in least significant first and higher planes are cleared, so 6 clears plane 0 and
	 * sets planes 1 and 2; a value needing more digits than there are planes indexes past the
	 * array and throws.
	 */
	public void insertValue(int indexOfValue, int value){

		int currentPosition = 0;
		int copyV = value;
		while(copyV > 0){
			if( (copyV%2) == 1){
				bitSetValues[currentPosition].fastSet(indexOfValue);
			}else{
				bitSetValues[currentPosition].fastClear(indexOfValue);
			}
			currentPosition++;
			copyV /= 2;
		}
		for(int i = currentPosition ; i < bitSetValues.length; i++){
			bitSetValues[i].fastClear(indexOfValue);
		}
	}
	public void calculateBitSetAndVal(int value, OpenBitSet inputBitSet, OpenBitSet outputBitSet){
		//if true then take the bit set else take its negation
		long startTime = System.currentTimeMillis();

		outputBitSet.clear(0L,sizeOfOneBitSet);
		outputBitSet.or(inputBitSet);

		int currentPosition = 0;
		int copyV = value;
		while(copyV > 0){
			if( (copyV%2) == 1){
				outputBitSet.and(bitSetValues[currentPosition]);
			}else{
				outputBitSet.andNot(bitSetValues[currentPosition]);
			}
			currentPosition++;
			copyV /= 2;
		}
		for(int i = currentPosition ; i < bitSetValues.length; i++){
			outputBitSet.andNot(bitSetValues[i]);
		}
		long stopTime = System.currentTimeMillis();

		DebugData.calculateBitSetAndVal += (stopTime - startTime);

	}
	public void calculateBitSetAndNotVal(int value, OpenBitSet inputBitSet, OpenBitSet outputBitSet){
		long startTime = System.currentTimeMillis();

		outputBitSet.set(0, sizeOfOneBitSet);
		int currentPosition = 0;
		int copyV = value;
		while(copyV > 0){
			if( (copyV%2) == 1){
				outputBitSet.and(bitSetValues[currentPosition]);
			}else{
				outputBitSet.andNot(bitSetValues[currentPosition]);
			}
			currentPosition++;
			copyV /= 2;
		}
		for(int i = currentPosition ; i < bitSetValues.length; i++){
			outputBitSet.andNot(bitSetValues[i]);
		}
		// Flipping the set of transactions equal to value leaves those that differ, which the
		// input then restricts.
		outputBitSet.flip(0, sizeOfOneBitSet);
		
		outputBitSet.and(inputBitSet);
		
		long stopTime = System.currentTimeMillis();

		DebugData.calculateBitSetAndNotVal += (stopTime - startTime);

	}
}
