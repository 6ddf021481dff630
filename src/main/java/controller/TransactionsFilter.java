/*
 * Narrows a transaction bit set to the transactions that meet per-attribute conditions, taken
 * either from a semicolon-separated query string or from a GContext. Symbolic conditions keep the
 * transactions with one value. Numeric conditions remove every value index outside an inclusive
 * [min, max] index range, one index at a time. Both methods copy the current result into a shared
 * scratch set before each step, then write the narrowed result back into the caller's set.
 */
package controller;

import model.AttributeType;
import model.GContext;
import model.Graph;
import model.OneAttributeQuery;

import org.apache.lucene.util.OpenBitSet;

public class TransactionsFilter {
	/**
	 * Scratch copy shared by both methods. It is allocated on first use with the transaction count
	 * of that call's graph and cleared before every use.
	 */
	private static OpenBitSet intermBitSet=null;

	/**
	 * Generates a list of transactions that satisfy the given query.
	 * Instead of returning the list, the result is written into startingTransactions.
	 * @param startingTransactions Set of transactions that receives the result of the filtering
	 * @param graph The graph to which we apply the filter
	 */
	public static void filterTransactionsUsingQuery(OpenBitSet startingTransactions, Graph graph, String queryAsString, OneAttributeQuery[] symbolicQueries, OneAttributeQuery[] numericQueries) {

		if(intermBitSet==null)
			intermBitSet= new OpenBitSet(graph.getNbTransactions());

		// The result starts as every transaction, and each condition below only removes
		// transactions, so a query made only of "*" and "-" fields selects everything.
		startingTransactions.set(0, graph.getNbTransactions());
		int conditionValue_i;
		// Fields are read at each attribute's true index, not at the loop position, so the string
		// needs a field at every index that is used.
		String[] elements = queryAsString.split(";");
		for(int i=0; i<graph.getSymbolicAttributes().length; i++) {
			symbolicQueries[i] = new OneAttributeQuery(AttributeType.symbolic);
			if(elements[graph.getSymbolicAttributes()[i].getTrueIndex()].equals("*"))
				symbolicQueries[i].setSymbolicValue(-1);//the attribute is not considered
			else if(elements[graph.getSymbolicAttributes()[i].getTrueIndex()].equals("-")){ //the attribute should appear in the query, but not in the result
				// A "-" field filters nothing, like "*", but also turns off enumeration for this
				// attribute.
				symbolicQueries[i].setSymbolicValue(-1);
				symbolicQueries[i].setEnumerate(false);
			}else {
				// The field text is mapped to the attribute's value index, which is stored in the
				// query and also selects the value's bit set.
				conditionValue_i = graph.getSymbolicAttributes()[i].getIndexOfValues().get(elements[graph.getSymbolicAttributes()[i].getTrueIndex()]);
				symbolicQueries[i].setSymbolicValue(conditionValue_i);
				intermBitSet.clear(0, graph.getNbTransactions());
				intermBitSet.or(startingTransactions);
				graph.getSymbolicAttributes()[i].getAttributeBitSet().calculateBitSetAndVal(conditionValue_i, intermBitSet, startingTransactions);
			}
		}

		for(int i=0; i<graph.getNumericAttributes().length; i++) {
			numericQueries[i] = new OneAttributeQuery(AttributeType.numeric);
			if(elements[graph.getNumericAttributes()[i].getTrueIndex()].equals("*")){
				numericQueries[i].setMinNumValue(graph.getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMinValue());
				numericQueries[i].setMaxNumValue(graph.getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMaxValue());
			}
			else if(elements[graph.getNumericAttributes()[i].getTrueIndex()].equals("-")) {
				numericQueries[i].setMinNumValue(graph.getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMinValue());
				numericQueries[i].setMaxNumValue(graph.getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMaxValue());
				numericQueries[i].setEnumerate(false);
			}
			else {
				// A bounded field drops its first and last characters and splits on the comma, so
				// "[2.5,7]" gives the borders "2.5" and "7".
				String[] borders = elements[graph.getNumericAttributes()[i].getTrueIndex()].substring(1, elements[graph.getNumericAttributes()[i].getTrueIndex()].length()-1).split(",");
				// The stored min and max are value indices from getIndexOfValueOrSup and
				// getIndexOfValueOrInf, not the parsed floats.
				numericQueries[i].setMinNumValue(graph.getNumericAttributes()[i].getIndexOfValueOrSup(Float.parseFloat(borders[0])));
				numericQueries[i].setMaxNumValue(graph.getNumericAttributes()[i].getIndexOfValueOrInf(Float.parseFloat(borders[1])));

				// Removes each index below min here, and each index above max up to the metadata
				// maximum in the next loop. For min 2, max 4 and maximum 6, indices 0, 1, 5 and 6
				// go and 2 to 4 stay.
				for(int j=0; j<numericQueries[i].getMinNumValue(); j++) {
					intermBitSet.clear(0, graph.getNbTransactions());
					intermBitSet.or(startingTransactions);
					graph.getNumericAttributes()[i].getAttributeBitSet().calculateBitSetAndNotVal(j, intermBitSet, startingTransactions);
				}
				for(int j=numericQueries[i].getMaxNumValue()+1; j<=graph.getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMaxValue(); j++) {
					intermBitSet.clear(0, graph.getNbTransactions());
					intermBitSet.or(startingTransactions);
					graph.getNumericAttributes()[i].getAttributeBitSet().calculateBitSetAndNotVal(j, intermBitSet, startingTransactions);
				}
			}
		}
	}

	/**
	 * Unlike the query filter, this method does not reset concernedTransactions, so it narrows
	 * whatever set the caller passes in.
	 */
	public static void selectTransactions(GContext gContext, OpenBitSet concernedTransactions, Graph graph) {
		if(intermBitSet==null)
			intermBitSet= new OpenBitSet(graph.getNbTransactions());

		// A null or all-values symbolic context leaves the set unchanged.
		for(int i=0; i<gContext.getSymbolicContexts().length; i++)
			if(gContext.getSymbolicContexts()[i]==null || gContext.getSymbolicContexts()[i].isAll()) continue;
			else {
				intermBitSet.clear(0, graph.getNbTransactions());
				intermBitSet.or(concernedTransactions);
				graph.getSymbolicAttributes()[i].getAttributeBitSet().calculateBitSetAndVal(gContext.getSymbolicContexts()[i].getValue(), intermBitSet, concernedTransactions);
			}

		for(int i=0; i<gContext.getNumericContexts().length; i++) {
			// Null numeric contexts are skipped. Otherwise the context's min and max are used as
			// value indices, with the same below-min and above-max removal as the query filter.
			if(gContext.getNumericContexts()[i]==null) continue;
			for(int j=0; j<gContext.getNumericContexts()[i].getMinValue(); j++) {
				intermBitSet.clear(0, graph.getNbTransactions());
				intermBitSet.or(concernedTransactions);
				graph.getNumericAttributes()[i].getAttributeBitSet().calculateBitSetAndNotVal(j, intermBitSet, concernedTransactions);
			}
			for(int j=gContext.getNumericContexts()[i].getMaxValue()+1; j<=graph.getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMaxValue(); j++) {
				intermBitSet.clear(0, graph.getNbTransactions());
				intermBitSet.or(concernedTransactions);
				graph.getNumericAttributes()[i].getAttributeBitSet().calculateBitSetAndNotVal(j, intermBitSet, concernedTransactions);
			}
		}
	}
}
