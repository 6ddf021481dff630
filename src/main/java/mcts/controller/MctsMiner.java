package mcts.controller;

import controller.SupportManager;
import controller.TransactionsFilter;

import interfaces.IPatternSearcher;

import java.util.ArrayList;

import mcts.model.MctsNode;
import mcts.model.MctsResultSet;
import mcts.model.MctsTree;

import model.Edge;
import model.GContext;
import model.Graph;
import model.NumericContext;
import model.OneAttributeQuery;
import model.Pattern;
import model.Statistics;
import model.SymbolicContext;

import org.apache.lucene.util.OpenBitSet;

import utils.DesignPoint;

/**
 * Monte Carlo tree search miner. It runs a fixed number of select, expand, rollout and
 * backpropagate iterations.
 */
public class MctsMiner implements IPatternSearcher{

	
	private MctsTree mctsTree;
	private Graph graph;
	/**
	 * Transactions matching the query. They are filled once and copied into intermBitSet at the
	 * start of every iteration.
	 */
	private OpenBitSet startingTransactions; 
	private OpenBitSet intermBitSet;
	private OneAttributeQuery[] symbolicQueries;
	private OneAttributeQuery[] numericQueries;
	private MctsResultSet resultSet;
	/**
	 * Computed once in the constructor and reused by every rollout.
	 */
	private ArrayList<ArrayList<Edge>> initConnectedComponents; //to not be calculated in rollout
	private DesignPoint designPoint;
	private Statistics statistics;
	
	
	
	/**
	 * After filtering, every entry of symbolicQueries and numericQueries is read, so the filter
	 * must fill them all.
	 */
	public MctsMiner(Graph graph,String queryAsString,DesignPoint designPoint,Statistics statistics){
		this.statistics=statistics;
		this.designPoint=designPoint;
		this.graph=graph;
		
		resultSet=new MctsResultSet();
		
		startingTransactions=new OpenBitSet(graph.getNbTransactions());
		intermBitSet=new OpenBitSet(graph.getNbTransactions());
		
		initConnectedComponents=new ArrayList<ArrayList<Edge>>();
		
		symbolicQueries=new OneAttributeQuery[graph.getSymbolicAttributes().length];
		numericQueries=new OneAttributeQuery[graph.getNumericAttributes().length];
		
		//fill startingTransactions and the per-attribute queries from the query string
		TransactionsFilter.filterTransactionsUsingQuery(startingTransactions, graph, queryAsString, symbolicQueries, numericQueries);
		
		//creation of start context based on 1)graph symbolic and numeric attributes 2)query (symbolic and numeric)  
		GContext gStartContext = new GContext(graph.getSymbolicAttributes().length, graph.getNumericAttributes().length);
		gStartContext.makeStarContext(graph);
		
		// for symbolic query we have two cases (1) create symbolic context (2) change some values of a context to be not All
		for (int i = 0; i < symbolicQueries.length; i++) {
			// The value -1 means the query puts no constraint on this symbolic attribute.
			if (symbolicQueries[i].getSymbolicValue() != -1) {
				if (gStartContext.getSymbolicContexts()[i] == null) {
					gStartContext.getSymbolicContexts()[i] = new SymbolicContext(
							symbolicQueries[i].getSymbolicValue());
				} else {
					gStartContext.getSymbolicContexts()[i].setAll(false);
					gStartContext.getSymbolicContexts()[i]
							.setValue(symbolicQueries[i].getSymbolicValue());
				}
			}
		}
		
		// for numerical query we have two cases (1) create and set interval according to query of user as startContext (2) change some values of a startQueryContext
		for (int i = 0; i < numericQueries.length; i++) {
			// A numeric query counts as a constraint only when it is narrower than the full range
			// from 0 to the attribute maximum.
			if (numericQueries[i].getMinNumValue() > 0
					|| numericQueries[i].getMaxNumValue() < graph
							.getNumericAttributes()[i].getAttributeBitSet()
							.getMetaData().getMaxValue()) {
				if (gStartContext.getNumericContexts()[i] == null) {
					gStartContext.getNumericContexts()[i] = new NumericContext();
				}
				// Marked as a left child, the same as the full-range contexts built during
				// closure.
				gStartContext.getNumericContexts()[i].setLeftChild(true);
				gStartContext.getNumericContexts()[i].setMinValue(numericQueries[i]
						.getMinNumValue());
				gStartContext.getNumericContexts()[i].setMaxValue(numericQueries[i]
						.getMaxNumValue());
			}
		}
		
		//tree creating using the graph and the start context
		mctsTree=new MctsTree(graph,gStartContext);
		
		// The per-edge counts are set up from the starting transactions before pruning builds the
		// initial connected components.
		SupportManager.initCountPerEdge(startingTransactions);
		SupportManager.pruneAndMakeConnectedComponents(graph.getSetOfEdges().getListOfEdges(), startingTransactions, graph.getVertices().length,graph.getNbTransactions(),false,initConnectedComponents,designPoint);
		
	}

	

	@Override
	public Graph getGraph() {
		return graph;
	}
	
	@Override
	public ArrayList<Pattern> getExceptionalPatterns() {
		return	resultSet.recordedPatterns;
	}

	@Override
	public Statistics getStatistics() {
		return statistics;
	}

	@Override
	public DesignPoint getDesignPoint() {
		return designPoint;
	}
	
	@Override
	public void computePatterns() {
		long startTime=System.currentTimeMillis();
		
		for(int i=0;i<designPoint.getNbIterationsMcts();i++){
			
			//1) Selection : Select one of the already existing nodes 
			MctsNode selectedNode=mctsTree.select(); 
			// change isSelectable of selectedNode if has no possibilities
			if (selectedNode != null && selectedNode.contextCandidates.nbRemainedCands <= 0) {
				// If even the root has nothing left, the whole search space is explored and the
				// loop stops early.
				if (selectedNode == mctsTree.getRoot()) {
					System.out.println("Tree is complete (root returned)");
					break;
				}
				mctsTree.update(selectedNode,0); // Backpropagation (backup) with reward 0

				selectedNode.selectable = false;
				
				continue;
			}
			
			// Reset every iteration so that each expansion starts from exactly the query's
			// transactions, whatever the previous iteration left in the set.
			intermBitSet.clear(0L,graph.getNbTransactions());
			intermBitSet.or(startingTransactions);
			
			
			MctsNode expandNode=mctsTree.expand(selectedNode,intermBitSet);
			
			double quality=mctsTree.rollout(expandNode, resultSet, intermBitSet, initConnectedComponents, designPoint, statistics); 
			mctsTree.update(expandNode, quality); // Backpropagation (backup);
		}

		long stopTime=System.currentTimeMillis();
		statistics.miningTimeInMS=stopTime-startTime;
		// These counts are taken before post-processing, so they reflect the raw mining output.
		statistics.nbExceptionalSubgraphs=resultSet.recordedPatterns.size();
		statistics.nbGoodContexts=resultSet.addedContexts.size();
	}



	public MctsResultSet getResultSet() {
		return resultSet;
	}
}
