package exhaustive.model;

import controller.SupportManager;

import java.util.ArrayList;

import model.AttributeBitSet;
import model.DebugData;
import model.NumericContext;
import model.Pattern;

import org.apache.lucene.util.OpenBitSet;

import utils.DesignPoint;

/**
 * used to enumerate numerical contexts for exhaustive method. push patterns and
 * ask for next return null when enumeration is done
 * 
 */
public class NumericEnumerator {
	/**
	 * Bounds and transactions of the pattern being split, saved before that same pattern is reused
	 * as the right child and overwritten.
	 */
	private int intermMaxValue;
	private int intermMinValue;
	private OpenBitSet intermBitSet;
	private DesignPoint dp;
	private AttributeBitSet attributeBitSet;
	private boolean enumerationFinished = false; // true if we are done with all
													// the enumeration
	ArrayList<Pattern> stack; // temporary stack of the patterns to explore when
								// enumerating
	int currentIndex = 0; // index on the stack of the element on top

	private int minValue, maxValue; // min value and max value to enumerate
	private int attributeId; // attribute of the enumeration
	private OpenBitSet startingTransactions; // transactions at the beginning of
												// the enumeration (all transactions
												// matching this pattern)
	private int nbTransactions;
	private boolean enumerate;

	/**
	 * Slot 0 of the stack holds a copy of initPattern with the range [minValue, maxValue] on
	 * attributeId. It is the first pattern popContext returns.
	 */
	public NumericEnumerator(AttributeBitSet attributeBitSet,
			Pattern initPattern, int minValue, int maxValue, int attributeId,
			DesignPoint dp, boolean enumerate) {

		this.enumerate = enumerate;

		nbTransactions = initPattern.getNbTransactions();
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.attributeBitSet = attributeBitSet;
		this.attributeId = attributeId;
		this.dp = dp;

		stack = new ArrayList<Pattern>();

		Pattern startPattern = new Pattern(initPattern, false, dp);

		// if starting pattern doesn't have a numerical context, create one
		NumericContext nc;
		if (startPattern.getContext().getNumericContexts()[attributeId] == null) {
			nc = new NumericContext();
			startPattern.getContext().getNumericContexts()[attributeId] = nc;
		} else {
			nc = startPattern.getContext().getNumericContexts()[attributeId];
		}

		nc.setMinValue(minValue);
		nc.setMaxValue(maxValue);
		nc.setLeftChild(true);

		stack.add(startPattern);

		// initialize intermediary structures
		intermBitSet = new OpenBitSet(attributeBitSet.getNumberOfTransactions());
		startingTransactions = new OpenBitSet(startPattern.getNbTransactions());

		// update transactions
		startingTransactions.or(startPattern.getTransactions());
	}

	/**
	 * reinit enumerator so it can enumerate again (on a deeper level or another
	 * sub tree)
	 * 
	 * @param pattern
	 *            the new pattern to enumerate on
	 */
	public void reinitEnumerator(Pattern pattern) {
		long start = System.currentTimeMillis();
		// Only slot 0 is reset. Higher slots keep stale patterns, but pushFromPattern copies into
		// them before they are used again.
		currentIndex = 0;
		Pattern startPattern = stack.get(0);

		// copy the correct values
		startPattern.copy(pattern);

		NumericContext nc = startPattern.getContext().getNumericContexts()[attributeId];
		if (nc == null) {
			nc = new NumericContext();
			startPattern.getContext().getNumericContexts()[attributeId] = nc;
		}

		nc.setMinValue(minValue);
		nc.setMaxValue(maxValue);
		nc.setLeftChild(true);

		enumerationFinished = false;

		// or only adds bits, so the set is cleared first, or bits of the previous pattern would
		// remain.
		startingTransactions
				.clear(0L, startPattern.getNbTransactions());

		startingTransactions.or(startPattern.getTransactions());
		
		long end = System.currentTimeMillis();
		DebugData.numericEnumReinitData += (end - start);

	}

	/**
	 * currentIndex is the slot of the top pattern. Popping returns that pattern and leaves it at
	 * currentIndex + 1, where pushFromPattern expects it. Once the stack is empty, this and every
	 * later call return null.
	 */
	public Pattern popContext() {

		if (enumerationFinished) {
			return null;
		}
		
		long start = System.currentTimeMillis();

		if (currentIndex < 0) {
			enumerationFinished = true;
			
			long st = System.currentTimeMillis();
			long end = System.currentTimeMillis();
			DebugData.countPerEdgeTime += end - st;
			
			end = System.currentTimeMillis();
			DebugData.numericEnumPopContext += (end - start);
			return null;
		}
		currentIndex--;

		Pattern p = stack.get(currentIndex + 1);
		
		
		long st = System.currentTimeMillis();
		// Counts per edge are set from p's transactions before its connected components are
		// updated, the same order as in the symbolic enumerator.
		SupportManager.updateCountPerEdge(p.getTransactions());
		long end = System.currentTimeMillis();
		DebugData.countPerEdgeTime += end - st;
		
		
		
		p.updateConnectedComponents(dp);
		
		end = System.currentTimeMillis();
		DebugData.numericEnumPopContext += (end - start);
		
		
		return p;
	}

	/**
	 * Splits the range [min, max] of the pattern just popped into a left child [min+1, max] and a
	 * right child [min, max-1]. Only left children lose both bounds; right children only lose max,
	 * so each sub-range is produced once. Example: [0,2] is followed by [1,2], [2,2], [1,1],
	 * [0,1], [0,0]. When enumerate is false nothing is pushed and only the starting range is
	 * returned.
	 */
	public void pushFromPattern(Pattern pattern) {
		if(!enumerate){
			return;
		}
		/*
		 * If the stored pattern on the current index isn't the parameter,
		 * the tree is very broken... but we can check it ! :D
		 */
		if (pattern != stack.get(currentIndex + 1)) {
			throw new RuntimeException(
					"last element is different from pattern");
		}
		long start = System.currentTimeMillis();
		
		NumericContext nc = pattern.getContext().getNumericContexts()[attributeId];
		// A range of one value, or an empty one, has no children.
		if (!(nc.getMaxValue() > nc.getMinValue())) {
			// range of value is reached
			long end = System.currentTimeMillis();
			DebugData.numericEnumPushFromPattern +=end-start;
			return;
		}
		intermMinValue = nc.getMinValue();
		intermMaxValue = nc.getMaxValue();

		intermBitSet.clear(0L,
				attributeBitSet.getNumberOfTransactions());
		intermBitSet.or(pattern.getTransactions());

		// The left child is copied from pattern before pattern is turned into the right child.
		if (nc.isLeftChild()) {
			currentIndex += 2;
			Pattern leftChild;
			// Stack slots are kept and reused, so the stack never shrinks.
			if (stack.size() > currentIndex) {
				// reuse the already defined pattern
				leftChild = stack.get(currentIndex);
				leftChild.copy(pattern);
			} else {
				leftChild = new Pattern(pattern, false, dp);
				stack.add(leftChild);
			}

			if (leftChild.getContext().getNumericContexts()[attributeId] == null) {
				leftChild.getContext().getNumericContexts()[attributeId] = new NumericContext();
			}
			leftChild.getContext().getNumericContexts()[attributeId].setMaxValue(intermMaxValue);

			leftChild.getContext().getNumericContexts()[attributeId].setMinValue(intermMinValue + 1);
			leftChild.getContext().getNumericContexts()[attributeId].setLeftChild(true);
			attributeBitSet.calculateBitSetAndNotVal(
					intermMinValue, intermBitSet, leftChild.getTransactions());

			currentIndex--;
		}

		// Net effect: the left child is on top at old index + 2 with the right child below it;
		// without a left child, only the right one is pushed, at old index + 1.
		currentIndex++; // right child
		Pattern rightChild = pattern;
	
		rightChild.getContext().getNumericContexts()[attributeId].setMaxValue(intermMaxValue - 1);
		rightChild.getContext().getNumericContexts()[attributeId].setMinValue(intermMinValue);
		rightChild.getContext().getNumericContexts()[attributeId].setLeftChild(false);
		attributeBitSet.calculateBitSetAndNotVal(
				intermMaxValue, intermBitSet, rightChild.getTransactions());
		
		long end = System.currentTimeMillis();
		DebugData.numericEnumPushFromPattern += (end-start);
	}

}
