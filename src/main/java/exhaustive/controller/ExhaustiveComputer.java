package exhaustive.controller;

import controller.SupportManager;
import controller.TransactionsFilter;

import exhaustive.model.NumericEnumerator;
import exhaustive.model.SymbolicEnumerator;

import interfaces.IPatternSearcher;

import java.util.ArrayList;

import model.DebugData;
import model.Edge;
import model.GContext;
import model.Graph;
import model.OneAttributeQuery;
import model.Pattern;
import model.Statistics;

import org.apache.lucene.util.OpenBitSet;

import utils.DesignPoint;

public class ExhaustiveComputer implements IPatternSearcher{
	private Graph graph;
	private SymbolicEnumerator[] symbolicEnumerators;
	private NumericEnumerator[] numericEnumerators;
	private OneAttributeQuery[] symbolicQueries;
	private OneAttributeQuery[] numericQueries;
	private String queryAsString;
	private ArrayList<Pattern> exceptionalPatterns;
	private ArrayList<ArrayList<Edge>> initConnectedComponents;
	private OpenBitSet startingTransactions, intermBitSet;
	private DesignPoint designPoint;
	private Statistics statistics;
	private ExhaustiveClosureManager closureManager;
	
	
	/**
	 * 
	 * @param graph singleton
	 * @param queryAsString
	 * @param designPoint the design point
	 * @param statistics for storing datamining statistics -- singleton
	 */
	public ExhaustiveComputer(Graph graph, String queryAsString, DesignPoint designPoint, Statistics statistics){
		this.graph=graph;
		this.queryAsString=queryAsString;
		this.designPoint=designPoint;
		
		this.exceptionalPatterns=new ArrayList<Pattern>();
		this.startingTransactions=new OpenBitSet(graph.getNbTransactions());
		this.closureManager = new ExhaustiveClosureManager(graph);
		symbolicQueries=new OneAttributeQuery[graph.getSymbolicAttributes().length];
		numericQueries=new OneAttributeQuery[graph.getNumericAttributes().length];
		// Fills startingTransactions and both query arrays. It must run before createEnumerators,
		// which reads every symbolicQueries[i] and numericQueries[i].
		TransactionsFilter.filterTransactionsUsingQuery(startingTransactions, graph, 
				queryAsString, symbolicQueries, numericQueries);
		//based on query calculate not only the starting transactions, but also the starting 
		//connected component is made (remove all edges that do not have enough support)
		this.initConnectedComponents = new ArrayList<ArrayList<Edge>>();
		this.statistics=statistics;
		//test if all sprNodes have enough support:
		SupportManager.initCountPerEdge(startingTransactions);
		SupportManager.pruneAndMakeConnectedComponents(graph.getSetOfEdges().getListOfEdges(), startingTransactions,
				graph.getVertices().length, graph.getNbTransactions(), false, initConnectedComponents, designPoint);
		// Last step, because enumerators take the starting transactions and pruned components
		// computed above.
		createEnumerators();
		
	}

	public Statistics getStatistics() {
		return statistics;
	}
	
	public DesignPoint getDesignPoint() {
		return designPoint;
	}
	
	public void computePatterns() {
		long startTime=System.currentTimeMillis();
		// A null pattern with ids -1 makes the first enumerators work on the star pattern they
		// were built with.
		cosmic(null, -1, -1);
		long stopTime = System.currentTimeMillis();
		statistics.miningTimeInMS=stopTime-startTime;
		statistics.nbExceptionalSubgraphs = exceptionalPatterns.size();
	}
	
	/**
	 * 
	 * @param pattern
	 * @param currentSymbolicId : id of the symbolic currently enumerated
	 * @param currentNumericId : id of the numeric currently enumerated
	 * NOTE: to check closure: numerics can be closed directly after enumeration, 
	 * NOTE: symbolics need to be closed on the full context
	 */
	private void cosmic(Pattern pattern, int currentSymbolicId, int currentNumericId) {
		statistics.nbExploredContexts++;
		// Depth-first: every symbolic attribute is enumerated before any numeric one, one
		// attribute per recursion level.
		if (currentSymbolicId<symbolicEnumerators.length-1){
			currentSymbolicId++;
			Pattern nextPattern;
			// The level-0 enumerator already holds the star pattern; deeper levels restart from
			// the parent pattern.
			if (currentSymbolicId>0){
				symbolicEnumerators[currentSymbolicId].reinitEnumerator(pattern);
			}
			while ((nextPattern=symbolicEnumerators[currentSymbolicId].getNextContext())!=null){
				// Contexts without any connected component have no subgraph to report and are not
				// expanded.
				if (nextPattern.getConnectedComponents().size()>0){//is a link between subN & VarN
					if (closureManager.closePattern(nextPattern, currentSymbolicId, currentNumericId)){
						cosmic(nextPattern, currentSymbolicId, currentNumericId);
					}
				}
			}
			return;
		}else if (currentNumericId<numericEnumerators.length-1){
			currentNumericId++;
			Pattern nextPattern;
			// Reinit is skipped only for the first numeric when no symbolic level ran, because
			// then the parent is still the star pattern.
			if (currentNumericId>0 || currentSymbolicId>=0){
				numericEnumerators[currentNumericId].reinitEnumerator(pattern);
			}
			while ((nextPattern=numericEnumerators[currentNumericId].popContext())!=null){
				if (nextPattern.getConnectedComponents().size()>0){//is a link between subN & varN
					if (closureManager.closePattern(nextPattern, currentSymbolicId, currentNumericId)){
						cosmic(nextPattern, currentSymbolicId, currentNumericId);
						//for xgb reverse visiting order: leftChild as last -> same order as Norm/eqM (IMPORTANT)
						numericEnumerators[currentNumericId].pushFromPattern(nextPattern);
					}
				}				
			}
			return;
		}
		//END STAGE: create a subgraph for ALL possible subgraphs within this pattern
		//IMPLY: no more context -> no need for init
		checkExceptionalSubgraphs(pattern);
	}
	
	private void checkExceptionalSubgraphs(Pattern pattern) {
		long startTime=System.currentTimeMillis();
		ArrayList<ArrayList<Edge>> foundSubgraphs = new ArrayList<ArrayList<Edge>>();
		ArrayList<ArrayList<Double>> scoresPerEdge = new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Long>> weightsPerEdge = new ArrayList<ArrayList<Long>>();
		ArrayList<Double> finalScores = new ArrayList<Double>();
		for (ArrayList<Edge> edges : pattern.getConnectedComponents()) {
			SupportManager.makeExceptionalSubgraphs(edges, pattern.getTransactions(), graph.getVertices().length, 
					graph.getNbTransactions(), true, foundSubgraphs, finalScores, designPoint, scoresPerEdge, weightsPerEdge);
		}
		// Counts the context once, however many subgraphs it produced.
		if (foundSubgraphs.size()>0) {
			statistics.nbGoodContexts++;
		}
		OpenBitSet transactions;
		GContext context;
		Pattern exceptionalP;
		ArrayList<ArrayList<Edge>> ccs;
		// Index i lines up foundSubgraphs, finalScores, weightsPerEdge and scoresPerEdge, because
		// makeExceptionalSubgraphs appends to all of them together.
		for (int i = 0; i < foundSubgraphs.size(); i++) {
			context = new GContext(pattern.getContext());
			// A separate bitset per result, filled by OR from the pattern, so results do not share
			// the pattern's transactions.
			transactions=new OpenBitSet(graph.getNbTransactions());
			transactions.or(pattern.getTransactions());
			//NOTE: the pattern is not passed to this call, only the connectedComponents!
			//that way: "transactions" can be filtered created from the pattern 
			//				--> once filtered, the same pointer can be used again below!
			ccs = new ArrayList<ArrayList<Edge>>();
			ccs.add(foundSubgraphs.get(i));
			exceptionalP = new Pattern(context, transactions, graph.getNbTransactions(), ccs, graph.getVertices().length);
			exceptionalP.setWraccScore (finalScores.get(i));
			exceptionalP.setWeightPerEdge(weightsPerEdge.get(i));
			exceptionalP.setWraccPerEdge(scoresPerEdge.get(i));
			// Reads the static total left by the last makeExceptionalSubgraphs call above.
			exceptionalP.setWeightOfContext(SupportManager.currentTotalWeight);
			exceptionalPatterns.add(exceptionalP);
		}
		long stopTime=System.currentTimeMillis();
		DebugData.checkExceptionalSubgraphs+=stopTime-startTime;
	}
	
	public ArrayList<Pattern> getExceptionalPatterns() {
		return exceptionalPatterns;
	}
	/**
	 * @return singleton 
	 */
	public Graph getGraph() {
		return graph;
	}

	private void createEnumerators() {
		GContext context = new GContext(graph.getSymbolicAttributes().length, 
				graph.getNumericAttributes().length);
		context.makeStarContext(graph);
		// One starting pattern built on the star context is handed to every enumerator.
		Pattern p = new Pattern(context, startingTransactions, graph.getNbTransactions(), 
				initConnectedComponents, graph.getVertices().length);
		symbolicEnumerators = new SymbolicEnumerator[graph.getSymbolicAttributes().length];
		numericEnumerators = new NumericEnumerator[graph.getNumericAttributes().length];
		for (int i=0;i<symbolicEnumerators.length;i++){
			//note: the pattern to work on, is passed to the init procedure of the specific enumerator
			//NOTE: all contexts in queue are ALREADY deep-copied
			//		CAREFUL TO ADD THE POINTER!
			symbolicEnumerators[i] = new SymbolicEnumerator(graph.getSymbolicAttributes()[i].getAttributeBitSet(), 
					p, i, symbolicQueries[i].getSymbolicValue(), designPoint,
					symbolicQueries[i].isEnumerate());
		}
		for (int i=0;i<numericEnumerators.length;i++){
			numericEnumerators[i] = new NumericEnumerator(graph.getNumericAttributes()[i].getAttributeBitSet(), 
					p, numericQueries[i].getMinNumValue(), numericQueries[i].getMaxNumValue(), i, 
					designPoint, numericQueries[i].isEnumerate());
		}
		
	}

}
