/*
 * Tightens a context to fit a set of transactions as closely as it can, and keeps the same node's
 * candidate count in step. closeContext fixes each open symbolic attribute to the one value all
 * given transactions share, when they share one. It narrows each numeric interval through
 * calculateClosureOfOneNumeric. Any candidate that the closing rules out is dropped and subtracted
 * from nbRemainedCands, which is checked so it never goes negative. A static scratch bitset is
 * sized by the first graph that builds a manager and is then reused by every instance.
 */
package mcts.controller;

import mcts.model.GContextCands;

import model.AttributeBitSet;
import model.GContext;
import model.Graph;
import model.NumericContext;
import model.SymbolicContext;

import org.apache.lucene.util.OpenBitSet;

public class MctsClosureManager {
	
	private Graph graph;
	/**
	 * Scratch result of each bitset step; it is overwritten on every call, so nothing in it is
	 * kept between calls.
	 */
	private static OpenBitSet intermBitSet=null; 
	
	public MctsClosureManager(Graph graph){
		this.graph=graph;
		if(intermBitSet==null){
			intermBitSet=new OpenBitSet(graph.getNbTransactions());
		}
	}
	
	public void closeContext(GContext gContext,
			OpenBitSet concernedTransactions, GContextCands gContextCand,long nbConcernedTransactions) {

		// Any one transaction can supply the shared value, because the value is only read after
		// the check below finds that all of them agree.
		long firstElement=concernedTransactions.nextSetBit(0);
		
		for (int i = 0; i < gContext.getSymbolicContexts().length; i++) {
			// if the attribute is IRRELEVANT or IS_ALL then
			if (gContext.getSymbolicContexts()[i] == null
					|| gContext.getSymbolicContexts()[i].isAll()) {
				// check whether all concerned transactions share the same
				// value for the symbolic attribute i
				if (graph.getSymbolicAttributes()[i].getAttributeBitSet().areAllValuesEqual(concernedTransactions)) {
					// symbolicContexts[i] becomes IS_ONE with that shared value
					int value=graph.getSymbolicAttributes()[i].getAttributeBitSet().getValueOf(firstElement);
					if (gContext.getSymbolicContexts()[i] == null) {
						gContext.getSymbolicContexts()[i] = new SymbolicContext(
								value);
					} else {
						gContext.getSymbolicContexts()[i].setValue(value);
						gContext.getSymbolicContexts()[i].setAll(false);
					}

					// the remaining candidates of this attribute are removed
					gContextCand.nbRemainedCands-=gContextCand.symbolicContextCands.get(i).candValues.size();
					gContextCand.symbolicContextCands.get(i).candValues.clear();

					if (gContextCand.nbRemainedCands < 0) {
						throw new RuntimeException("nbRemainedCands<0");
					}
				}
			}
		}

		for (int i = 0; i < gContext.getNumericContexts().length; i++) {
			// A null numeric context is opened to the whole range, from 0 to the attribute's
			// maximum, so that the closure has an interval to narrow.
			if (gContext.getNumericContexts()[i] == null) {
				gContext.getNumericContexts()[i] = new NumericContext();
				gContext.getNumericContexts()[i].setMinValue(0);
				gContext.getNumericContexts()[i].setMaxValue(graph
						.getNumericAttributes()[i].getAttributeBitSet()
						.getMetaData().getMaxValue());
				gContext.getNumericContexts()[i].setLeftChild(true);
			}

			if (gContext.getNumericContexts()[i].getMinValue() < gContext
					.getNumericContexts()[i].getMaxValue()) {
				calculateClosureOfOneNumeric(gContext, i,
						concernedTransactions,nbConcernedTransactions);

				// the interval has collapsed: no more min changes are possible
				if (gContext.getNumericContexts()[i].getMinValue() == gContext
						.getNumericContexts()[i].getMaxValue()) {
					// Each flag is cleared the first time and counted only then, so calling this
					// again on an interval that has already collapsed leaves the count unchanged.
					if (gContextCand.numericContextCands.get(i).isMinLeftChangeCand) {
						gContextCand.numericContextCands.get(i).isMinLeftChangeCand = false;
						gContextCand.nbRemainedCands--;
						if (gContextCand.nbRemainedCands < 0) {
							throw new RuntimeException("nbRemainedCands<0");
						}
					}

					if (gContextCand.numericContextCands.get(i).isMinRightChangeCand) {
						gContextCand.numericContextCands.get(i).isMinRightChangeCand = false;
						gContextCand.nbRemainedCands--;
						if (gContextCand.nbRemainedCands < 0) {
							throw new RuntimeException("nbRemainedCands<0");
						}
					}
				}
			}
		}
	}


	private void calculateClosureOfOneNumeric(GContext gContext, int i,
			OpenBitSet concernedTransactions, long nbConcernedTransactions) {
		AttributeBitSet attributeBitSet = graph.getNumericAttributes()[i]
				.getAttributeBitSet(); 
		NumericContext context = gContext.getNumericContexts()[i];

		// calculate bitset intersection of concernedtransactions with attribute
		// context
		attributeBitSet.calculateBitSetAndNotVal(context.getMinValue(),
				concernedTransactions, intermBitSet);
		long intermCard = intermBitSet.cardinality();
		boolean continu; //until there is nothing new
		// nbConcernedTransactions is taken as the full count of concernedTransactions, so a result
		// that still reaches it means the current bound removes nothing.
		continu=(nbConcernedTransactions==intermCard);
		// raise the lower bound while all concerned transactions are still kept
		while (continu) {
			// The loop stops at the first minimum whose result falls short. For example, if 2 and
			// 3 still give 40 of 40 transactions but 4 gives 38, the minimum ends at 4.
			context.setMinValue(context.getMinValue() + 1);
			attributeBitSet.calculateBitSetAndNotVal(context.getMinValue(), concernedTransactions, intermBitSet);
			continu=(nbConcernedTransactions==intermBitSet.cardinality());
		}

		attributeBitSet.calculateBitSetAndNotVal(context.getMaxValue(), concernedTransactions, intermBitSet);
		continu=(nbConcernedTransactions== intermBitSet.cardinality());
		// lower the upper bound while all concerned transactions are still kept
		while (continu) {
			context.setMaxValue(context.getMaxValue() - 1);
			attributeBitSet.calculateBitSetAndNotVal(context.getMaxValue(), concernedTransactions,intermBitSet);
			continu=(nbConcernedTransactions==intermBitSet.cardinality());
		}
	}
	
}
