package exhaustive.controller;

import model.AttributeBitSet;
import model.DebugData;
import model.Graph;
import model.NumericContext;
import model.Pattern;

import org.apache.lucene.util.OpenBitSet;

/**
 * Keeps the graph and a scratch bitset that every closure test overwrites, so each test reads it
 * right after filling it.
 */
public class ExhaustiveClosureManager {
	private Graph graph;
	/**
	 * Static, so every instance shares it, sized by the transaction count of the first graph
	 * built; calls that use it must not overlap.
	 */
	private static OpenBitSet intermBitSet=null; //multi-usage
	
	public ExhaustiveClosureManager(Graph graph){
		this.graph=graph;
		if (intermBitSet==null){
			intermBitSet=new OpenBitSet(graph.getNbTransactions());
		}
	}

	/**
	 * Symbolics up to and including currentSymbolicId are checked, but numerics only before
	 * currentNumericId. The current numeric is then tightened in place, so a pattern that passes
	 * leaves here with narrowed borders. With both ids at -1 no check runs and the pattern counts
	 * as closed.
	 */
	public boolean closePattern(Pattern p, int currentSymbolicId, int currentNumericId) {
		// Counted once and compared against every intermediate cardinality below.
		long nbTransactionsInPattern=p.getTransactions().cardinality();
		//first: check static symbolic attributes
		long startTime=System.currentTimeMillis();
		for (int i=0;i<=currentSymbolicId;i++){
			if (!isClosedForSymbolic(p, i, nbTransactionsInPattern)){
				long stopTime=System.currentTimeMillis();
				// Every exit path adds its elapsed time, so returning early still records it.
				DebugData.closePattern+=stopTime-startTime;
				return false;
			}
		}
		//second: check the rest of the numericAttributes
		for (int i=0;i<currentNumericId;i++){
			if (!isClosedForNumeric(p, i, nbTransactionsInPattern)){
				long stopTime=System.currentTimeMillis();
				DebugData.closePattern+=stopTime-startTime;
				return false;
			}
		}
		//third: check a specific numeric
		if (currentNumericId>=0){
			//note: you have to calculate closure of one numeric, in order to obtain the
			//corresponding offsprings
			if (!calculateClosureOfOneNumeric(p, currentNumericId, nbTransactionsInPattern)){
				long stopTime=System.currentTimeMillis();
				DebugData.closePattern+=stopTime-startTime;
				return false;
			}
		}
			//it is closed for all attributes
		long stopTime=System.currentTimeMillis();
		DebugData.closePattern+=stopTime-startTime;
		return true;
	}// closePattern

	private boolean isClosedForSymbolic(Pattern p, int symbolicIndex, long nbTransactionsInPattern) {
		long startTime=System.currentTimeMillis();
		// Only an unconstrained symbolic can be specialised. If all pattern transactions share one
		// value, fixing that value keeps the same support, so this pattern is not closed.
		if (p.getContext().getSymbolicContexts()[symbolicIndex].isAll()){
			if (graph.getSymbolicAttributes()[symbolicIndex].getAttributeBitSet().areAllValuesEqual(p.getTransactions())){
				//not closed pattern: pruning!
				long stopTime=System.currentTimeMillis();
				DebugData.isClosedForSymbolic+=stopTime-startTime;
				return false;
			}
		}
		//by default: considered closed for static symbolic
		long stopTime=System.currentTimeMillis();
		DebugData.isClosedForSymbolic+=stopTime-startTime;
		return true;
		}
	
	private boolean isClosedForNumeric(Pattern p, int numericIndex, long nbTransactionsInPattern) {
		long startTime=System.currentTimeMillis();
		AttributeBitSet attributeBitSet = graph.getNumericAttributes()[numericIndex].getAttributeBitSet();
		NumericContext context=p.getContext().getNumericContexts()[numericIndex];
		//lazily create the shared intermediate bitset
		if (intermBitSet==null){
			intermBitSet=new OpenBitSet(graph.getNbTransactions());
		}
		// If the set for the lower border still holds as many transactions as the pattern, the
		// border can move inward without losing support, so the pattern is not closed.
		attributeBitSet.calculateBitSetAndNotVal(context.getMinValue(), p.getTransactions(), intermBitSet);
		if (nbTransactionsInPattern==intermBitSet.cardinality()){
			long stopTime=System.currentTimeMillis();
			DebugData.isClosedForNumeric+=stopTime-startTime;
			return false;
		}
		// Same test for the upper border; it reuses the scratch bitset, which the lower-border
		// result no longer needs.
		attributeBitSet.calculateBitSetAndNotVal(context.getMaxValue(), p.getTransactions(), intermBitSet);
		if (nbTransactionsInPattern==intermBitSet.cardinality()){
			long stopTime=System.currentTimeMillis();
			DebugData.isClosedForNumeric+=stopTime-startTime;
			return false;
		}
					
		
		//by default: considered closed for static numeric
		long stopTime=System.currentTimeMillis();
		DebugData.isClosedForNumeric+=stopTime-startTime;
		return true;
	}
	/**
	 * Returns false only when a lower border that is not a left child can still move. Otherwise it
	 * moves both borders of the pattern's own context inward and returns true.
	 */
	private boolean calculateClosureOfOneNumeric(Pattern p, int numericIndex,
			long nbTransactionsInPattern) {
		long startTime=System.currentTimeMillis();
		boolean continu;
		AttributeBitSet attributeBitSet = graph.getNumericAttributes()[numericIndex].getAttributeBitSet();
		NumericContext context=p.getContext().getNumericContexts()[numericIndex];
		//it is possible that the context has unassigned leftBorder (diff mode) or rightBorder (leftChild in xgbRM-edgeAdded)
		//lazily create the shared intermediate bitset
		if (intermBitSet==null){
			intermBitSet=new OpenBitSet(graph.getNbTransactions());
		}
		attributeBitSet.calculateBitSetAndNotVal(context.getMinValue(), p.getTransactions(), intermBitSet);
		long intermCard=intermBitSet.cardinality();
		// A left child is allowed an unmoved lower border; it is tightened below instead of being
		// pruned.
		if (!context.isLeftChild()){
			if (nbTransactionsInPattern==intermCard){
				long stopTime=System.currentTimeMillis();
				DebugData.calculateClosureOfOneNumeric+=stopTime-startTime;
				return false;
			}
		}
		//careful: it is possible the left border is not present... (e.g. in leftChild for xgb)
		//find leftBorder
		continu = (nbTransactionsInPattern==intermCard);
		// Raises min until the computed set loses a pattern transaction. For example, starting at
		// 3, if the sets for 3 and 4 keep every transaction but the set for 5 does not, min ends
		// at 5.
		while (continu){
			context.setMinValue(context.getMinValue()+1);
			attributeBitSet.calculateBitSetAndNotVal(context.getMinValue(), p.getTransactions(), intermBitSet);
			continu = (nbTransactionsInPattern==intermBitSet.cardinality());
		}
		//find rightBorder:
		attributeBitSet.calculateBitSetAndNotVal(context.getMaxValue(), p.getTransactions(), intermBitSet);
		continu = (nbTransactionsInPattern==intermBitSet.cardinality());
		// Mirror of the lower-border loop: max drops by 1 until the computed set loses a pattern
		// transaction.
		while (continu){
			context.setMaxValue(context.getMaxValue()-1);
			attributeBitSet.calculateBitSetAndNotVal(context.getMaxValue(), p.getTransactions(), intermBitSet);
			continu = (nbTransactionsInPattern==intermBitSet.cardinality());
		}
		long stopTime=System.currentTimeMillis();
		DebugData.calculateClosureOfOneNumeric+=stopTime-startTime;
		return true;
	}
}
