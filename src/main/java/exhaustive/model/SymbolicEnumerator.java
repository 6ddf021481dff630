/*
 * Walks the values of one symbolic attribute for a pattern, handing back a single reused Pattern
 * that is rewritten on each call to getNextContext until it returns null. When enumeration is on,
 * each call moves to the next value and fills the pattern's transactions from startingTransactions
 * for that value, then refreshes the per-edge counts and connected components. After the max
 * value, one all context is returned, and the call after that returns null. For example, with max
 * value 2 and the none value not enumerated, the calls yield value 1, value 2, all, then null.
 * reinitEnumerator resets the state so the same object can enumerate from another pattern.
 */
package exhaustive.model;

import controller.SupportManager;

import java.util.ArrayList;

import model.AttributeBitSet;
import model.DebugData;
import model.Edge;
import model.Pattern;
import model.SymbolicContext;

import org.apache.lucene.util.OpenBitSet;

import utils.DesignPoint;

/**
 * used to enumerate sym contexts for exhaustive method
 * 
 */
public class SymbolicEnumerator {

	private AttributeBitSet attributeBitSet;
	private Pattern pattern; // pattern in use
	private int attributeId; // attribute to enumerate
	private ArrayList<ArrayList<Edge>> connectedComponents;

	private boolean enumerationFinished = false;
	/**
	 * Negative means start from the default first value; zero or more fixes the single value to
	 * produce, with no all context after it.
	 */
	private int startingFrom = -1;
	/**
	 * Stays true until the first value has been set up, which takes its own branch.
	 */
	private boolean first = true;
	/**
	 * Snapshot of the pattern's transactions at construction or reinit; every value is computed
	 * from it and the all context restores it.
	 */
	private OpenBitSet startingTransactions;

	private DesignPoint dp;
	private boolean enumerate;

	public SymbolicEnumerator(AttributeBitSet attributeBitSet,
			Pattern copyFrom, int attribute_id, int startingFrom,
			DesignPoint dp, boolean enumerate) {

		this.enumerate = enumerate;

		this.attributeBitSet = attributeBitSet;
		// The enumerator owns this pattern and returns the same instance on every call, so callers
		// see earlier results overwritten.
		this.pattern = new Pattern(copyFrom, false, dp);
		this.attributeId = attribute_id;

		this.startingFrom = startingFrom;

		this.dp = dp;

		enumerationFinished = false;
		first = true;

		// initialize intermediary structure
		startingTransactions = new OpenBitSet(pattern.getNbTransactions());
		startingTransactions.or(pattern.getTransactions());
		// Kept to restore the source components in the all context and to reset them before each
		// later value.
		connectedComponents = copyFrom.getConnectedComponents();

	}

	/**
	 * reinit enumerator
	 * 
	 * @param copyFrom
	 *            pattern to reinit from
	 */
	public void reinitEnumerator(Pattern copyFrom) {
		long start = System.currentTimeMillis();
		enumerationFinished = false;
		first = true;
		// Reuses the owned pattern instead of building a new one.
		pattern.copy(copyFrom);

		// Clearing before the or means no bits from a previous run survive in the snapshot.
		startingTransactions.clear(0L, this.pattern.getNbTransactions());

		startingTransactions.or(pattern.getTransactions());
		connectedComponents = copyFrom.getConnectedComponents();
		
		long end = System.currentTimeMillis();
		DebugData.symbolicEnumReinitData += (end - start);
	}

	/**
	 * get the next context
	 * 
	 * @return the updated pattern
	 */
	public Pattern getNextContext() {

		if (enumerationFinished) {
			return null;
		}

		long start = System.currentTimeMillis();
		// Without enumeration only one all context is produced; the next call returns null because
		// enumerationFinished is set.
		if (!enumerate) {
			SupportManager.updateCountPerEdge(startingTransactions);
			
			if (pattern.getContext().getSymbolicContexts()[attributeId] == null) {
				SymbolicContext sc = new SymbolicContext(-1);
				pattern.getContext().getSymbolicContexts()[attributeId] = sc;
			}

			pattern.getContext().getSymbolicContexts()[attributeId].setValue(-1);
			pattern.getContext().getSymbolicContexts()[attributeId].setAll(true);
			pattern.getTransactions().clear(0L, attributeBitSet.getNumberOfTransactions());
			pattern.getTransactions().or(startingTransactions);

			pattern.copyConnectedComponents(connectedComponents);

			enumerationFinished = true;
			
			
			return pattern;
		}

		if (first) {

			// A negative max value means there are no values, so the very first call ends the
			// enumeration.
			if (attributeBitSet.getMetaData().getMaxValue()< 0) {
				first = false;
				enumerationFinished = true;
				long stop = System.currentTimeMillis();
				DebugData.symbolicEnumGetNextContext += (stop - start);
				return null;
			}

			// start at 0, or at 1 when the none value is not enumerated
			int currentValue = 0;
			if (!attributeBitSet.isEnumNoneValue()) {
				currentValue = 1;
			}
			// A fixed starting value overrides the 0 or 1 default.
			if (startingFrom >= 0) {
				currentValue = startingFrom;
			}

			SymbolicContext sc;

			if (pattern.getContext().getSymbolicContexts()[attributeId] == null) {
				sc = new SymbolicContext(currentValue);
				pattern.getContext().getSymbolicContexts()[attributeId] = sc;
			} else {
				sc = pattern.getContext().getSymbolicContexts()[attributeId];
				sc.setAll(false);
				sc.setValue(currentValue);
			}

			OpenBitSet transactions = pattern.getTransactions();
			// Writes the value's transactions into the pattern's own bitset, derived from the
			// starting snapshot rather than from earlier values.
			attributeBitSet.calculateBitSetAndVal(
					currentValue,
					startingTransactions, transactions);

			first = false;
			
			
			
			long st = System.currentTimeMillis();
			SupportManager.updateCountPerEdge(pattern.getTransactions());
			long end = System.currentTimeMillis();
			DebugData.countPerEdgeTime += end - st;
			
			pattern.updateConnectedComponents(dp);
		
			long stop = System.currentTimeMillis();
			DebugData.symbolicEnumGetNextContext += (stop - start);
			return pattern;
		}

		long st = System.currentTimeMillis();
		// Counts are reset to the starting transactions before deciding whether anything is left.
		SupportManager.updateCountPerEdge(startingTransactions);
		long end = System.currentTimeMillis();
		DebugData.countPerEdgeTime += end - st;
		// if we are in all, there is only one pattern, so nothing else to do
		if (pattern.getContext().getSymbolicContexts()[attributeId].isAll() || startingFrom >= 0) {
			enumerationFinished = true;
			
			long stop = System.currentTimeMillis();
			DebugData.symbolicEnumGetNextContext += (stop - start);
			
			return null;
		}

		// After the last value comes the all context, which restores the starting transactions and
		// the original components. The first value can already be past the max, when it is 1 and
		// the max is 0.
		if (pattern.getContext().getSymbolicContexts()[attributeId].getValue() >= attributeBitSet
				.getMetaData().getMaxValue()) {

			pattern.getContext().getSymbolicContexts()[attributeId].setValue(-1);
			pattern.getContext().getSymbolicContexts()[attributeId].setAll(true);
			pattern.getTransactions().clear(0L, attributeBitSet.getNumberOfTransactions());
			pattern.getTransactions().or(startingTransactions);

			pattern.copyConnectedComponents(connectedComponents);
			long stop = System.currentTimeMillis();
			DebugData.symbolicEnumGetNextContext += (stop - start);
			return pattern;
		}

		// Move to the next value and rebuild its transactions from the snapshot.
		pattern.getContext().getSymbolicContexts()[attributeId]
				.setValue(pattern.getContext().getSymbolicContexts()[attributeId].getValue() + 1);
		attributeBitSet.calculateBitSetAndVal(
				pattern.getContext().getSymbolicContexts()[attributeId].getValue(),
				startingTransactions, pattern.getTransactions());
		// Each value starts from the source components rather than those left by the previous
		// value.
		pattern.setConnectedComponents(connectedComponents);
		
		long st2 = System.currentTimeMillis();
		SupportManager.updateCountPerEdge(pattern.getTransactions());
		long end2 = System.currentTimeMillis();
		DebugData.countPerEdgeTime += end2 - st2;
		pattern.updateConnectedComponents(dp);
		
		long stop = System.currentTimeMillis();
		DebugData.symbolicEnumGetNextContext += (stop - start);
		
		return pattern;
	}

}
