package model;

import org.apache.lucene.util.OpenBitSet;

/**
 * Walks the set bits of an OpenBitSet in increasing order.
 */
public class BitSetIterator {
	private OpenBitSet bitSet;
	private int nextIndex = 0;

	public BitSetIterator(OpenBitSet bitSet){
		this.bitSet = bitSet;
	}
	/**
	 * Returns the index of the next set bit, or -1 once none is left.
	 */
	public int getNext(){
		int index = bitSet.nextSetBit(nextIndex);
		if(index >= 0){
			nextIndex = index + 1;
		}
		return index;
	}
}
