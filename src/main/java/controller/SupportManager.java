package controller;

import interfaces.IMeasureComputer;

import java.util.ArrayList;

import mainpackage.MainClass;

import model.BitSetIterator;
import model.DebugData;
import model.Edge;

import org.apache.lucene.util.OpenBitSet;

import utils.DesignPoint;

/**
 * All state here is static and shared. countPerEdge and currentTotalWeight always describe the
 * transactions held in countedTransactions, and the interm* bit sets are scratch space reused
 * across calls.
 */
public class SupportManager {
	private static OpenBitSet intermBitSet = null;
	private static OpenBitSet intermTransactions = null;
	private static OpenBitSet intermTransactions2 = null;
	private static ArrayList<Edge> rest = new ArrayList<Edge>();
	private static ArrayList<Integer> toVerify = new ArrayList<Integer>();

	public static int[] countPerEdge;
	public static OpenBitSet countedTransactions;
	public static int currentTotalWeight = 0;

	public static IMeasureComputer measureComputer;

	/**
	 * Initializes the weight per edge. Used to calculate the measure value of the edges.
	 * @param startingTransactions transactions whose edge weights are summed
	 */
	public static void initCountPerEdge(OpenBitSet startingTransactions) {
		// Reset before summing so repeated calls do not accumulate totals from earlier clusters.
		currentTotalWeight = 0;

		// The scratch sets are allocated once, sized from the graph, and reused on later calls.
		if(intermBitSet==null) {
			intermBitSet = new OpenBitSet(MainClass.graph.getVertices().length);
		    intermTransactions = new OpenBitSet(MainClass.graph.getNbTransactions());
		    intermTransactions2= new OpenBitSet(MainClass.graph.getNbTransactions());
		}

		if(countedTransactions==null)
			countedTransactions = new OpenBitSet(MainClass.graph.getNbTransactions());
		// Clearing and then or-ing makes countedTransactions a copy of startingTransactions, not a
		// reference to it.
		countedTransactions.clear(0,MainClass.graph.getNbTransactions());

		countedTransactions.or(startingTransactions);
		ArrayList<Edge> listOfEdges = MainClass.graph.getSetOfEdges().getListOfEdges();
		// This is a fresh array indexed by Edge.getIndex(), so every edge starts at zero weight.
		countPerEdge=new int[listOfEdges.size()];

		BitSetIterator iterator = new BitSetIterator(startingTransactions);
		int curId = 0;
		// getNext() returns a negative value once no set bit is left.
		while((curId=iterator.getNext())>=0) {
			for(int i=0; i<MainClass.graph.transWeights[curId].edgesIndices.length; i++) {
				// For example, a transaction with edgesIndices {2,5} and edgesWeights {3,1} adds 3
				// to edge 2, 1 to edge 5 and 4 to the total.
				countPerEdge[MainClass.graph.transWeights[curId].edgesIndices[i]] += MainClass.graph.transWeights[curId].edgesWeights[i];
				currentTotalWeight += MainClass.graph.transWeights[curId].edgesWeights[i];
			}
		}
	}

	/**
	 * Calculates the weight per edge for the new transaction cluster using data from the previous level.
	 * If there are transactions not involved - decreases the weight, if there are new transactions - increases
	 * the weight.
	 * @param currentTransactions transactions of the new cluster
	 */
	public static void updateCountPerEdge(OpenBitSet currentTransactions) {
		//calculate for currentTransactions what is not in countedTransactions and add those weights
		intermTransactions.clear(0,MainClass.graph.getNbTransactions());
		// This requires initCountPerEdge to have run first, both to allocate the scratch sets and
		// to fill countPerEdge. Here, new = current AND NOT counted.
		intermTransactions.or(currentTransactions);
		intermTransactions.andNot(countedTransactions);
		BitSetIterator iterator = new BitSetIterator(intermTransactions);
		int transIndex;
		while((transIndex=iterator.getNext())>=0) {
			for(int i=0; i<MainClass.graph.transWeights[transIndex].edgesIndices.length; i++) {
				countPerEdge[MainClass.graph.transWeights[transIndex].edgesIndices[i]] += MainClass.graph.transWeights[transIndex].edgesWeights[i];
				currentTotalWeight += MainClass.graph.transWeights[transIndex].edgesWeights[i];
			}
		}

		//calculate for countedTransactions what is not in currentTransactions and subtract those weights
		intermTransactions2.clear(0,MainClass.graph.getNbTransactions());
		// Dropped = counted AND NOT current. With counted {0,1,2} and current {1,2,3}, transaction
		// 3 is added and transaction 0 is subtracted, while 1 and 2 are untouched.
		intermTransactions2.or(countedTransactions);
		intermTransactions2.andNot(currentTransactions);
		iterator = new BitSetIterator(intermTransactions2);
		while((transIndex=iterator.getNext())>=0) {
			for(int i=0; i<MainClass.graph.transWeights[transIndex].edgesIndices.length; i++) {
				countPerEdge[MainClass.graph.transWeights[transIndex].edgesIndices[i]] -= MainClass.graph.transWeights[transIndex].edgesWeights[i];
				currentTotalWeight -= MainClass.graph.transWeights[transIndex].edgesWeights[i];
			}
		}

		// countedTransactions must end equal to currentTransactions, so the next update is a delta
		// from this cluster.
		countedTransactions.clear(0,MainClass.graph.getNbTransactions());
		countedTransactions.or(currentTransactions);
	}

	/**
	 * Divides the list of edges in several connected components using a BFS method.
	 */
	public static void pruneAndMakeConnectedComponents(ArrayList<Edge> initListOfEdges, OpenBitSet transactions, int nbVertices, int nbTransactions, boolean isInitConnected, ArrayList<ArrayList<Edge>> connectedComponents, DesignPoint designPoint){
		long startTime = System.currentTimeMillis();

		if(intermBitSet==null){
			intermBitSet= new OpenBitSet(nbVertices);
			intermTransactions = new OpenBitSet(nbTransactions);
		}else {
			intermTransactions.clear(0, nbTransactions);
			intermBitSet.clear(0, nbVertices);
		}
		rest.clear();

		double Wc_e=0;
		double upperBound = 0, starQValue=0;
		boolean goodEdge = true;


		//retain edges that satisfy the conditions
		for(Edge edge:initListOfEdges) {

			// #1	is weight above minWeight?
			goodEdge = countPerEdge[edge.getIndex()]>=designPoint.getMinWeight();

			// #2	Is the UB of the measure value above threshold?
			// evaluate wracc first, if wracc is too low, do not go through the star
			if(goodEdge) upperBound = measureComputer.getEdgeUpperBound(countPerEdge[edge.getIndex()], MainClass.graph.getSetOfEdges().getNumberOfTransactions(), edge.getNbExpectedTransactions(), MainClass.graph.getSetOfEdges().getTotalExpectedWeight());
			// A minimum of zero disables the upper-bound test. upperBound is only read when
			// goodEdge is still true, so it always belongs to this edge.
			goodEdge = goodEdge && (designPoint.getMinWraccPerEdge()==0 || upperBound >= designPoint.getMinWraccPerEdge());

			// #3	Does the edge have level of exception (qMinus) high enough?
			if(goodEdge && currentTotalWeight<MainClass.graph.getSetOfEdges().getNumberOfTransactions()) {
				// The star test runs only while currentTotalWeight is below the total weight of all
				// transactions. It compares the bound with the edge's value over all transactions.
				starQValue = measureComputer.getMeasureValue(MainClass.graph.getSetOfEdges().getNumberOfTransactions(), MainClass.graph.getSetOfEdges().getNumberOfTransactions(), edge.getNbTransactions(), edge.getNbExpectedTransactions(), MainClass.graph.getSetOfEdges().getTotalExpectedWeight());
				goodEdge = goodEdge && upperBound - starQValue >= designPoint.getDifStarThreshold();
			}

			// Kept edges mark their vertices for the size test below. Any rejected edge clears
			// isInitConnected, because removing an edge may split the graph.
			if(goodEdge) {
				rest.add(edge);
				intermBitSet.fastSet(edge.getStartingVertex());
				intermBitSet.fastSet(edge.getEndingVertex());
				Wc_e+=countPerEdge[edge.getIndex()];
			}else
				isInitConnected = false;
		}

		long stopTime=System.currentTimeMillis();
		DebugData.pruneAndMakeConnectedComponents1+=stopTime-startTime;

		// When every edge was kept from a connected input, the whole list is one component and no
		// search is needed. It is stored as a copy.
		if(isInitConnected){
			if(intermBitSet.cardinality()<designPoint.getMinVertexSize() || initListOfEdges.size()<designPoint.getMinEdgeSize() || Wc_e < designPoint.getMinTotalWeight())
				return;
			//all qualified
			connectedComponents.add(new ArrayList<Edge>(initListOfEdges));
			return;
		}


		long startTime2 = System.currentTimeMillis();
		// The search is seeded with the first remaining edge. Every edge leaves rest exactly once,
		// so each kept edge lands in at most one component and the loop always ends.
		while(rest.size()>0) {
			ArrayList<Edge> currentCC = new ArrayList<Edge>();
			currentCC.add(rest.get(0));
			rest.remove(0);
			toVerify.clear();
			toVerify.add(currentCC.get(0).getStartingVertex());
			// A self-loop queues its single vertex only once.
			if(currentCC.get(0).getStartingVertex()!=currentCC.get(0).getEndingVertex())
				toVerify.add(currentCC.get(0).getEndingVertex());
			Wc_e = countPerEdge[currentCC.get(0).getIndex()];

			// intermBitSet is reused to collect this component's vertices, and its cardinality is
			// the vertex count checked below.
			intermBitSet.clear(0, nbVertices);

			int currentVertex,i;
			while(toVerify.size()>0) {
				currentVertex = toVerify.get(0);
				toVerify.remove(0);
				i=0;
				// The vertex is marked before scanning its edges. A vertex queued twice finds no
				// edges on its second pass, because they were already removed.
				intermBitSet.fastSet(currentVertex);
				while(i<rest.size()) {
					Edge edge = rest.get(i);
					if(edge.getStartingVertex()==currentVertex) {
						currentCC.add(edge);
						Wc_e+=countPerEdge[edge.getIndex()];
						// i is not advanced because removal shifts the next edge into slot i.
						rest.remove(i);
						if(!intermBitSet.fastGet(edge.getEndingVertex()))
							toVerify.add(edge.getEndingVertex());
					}else if(edge.getEndingVertex()==currentVertex) {
						currentCC.add(edge);
						Wc_e+=countPerEdge[edge.getIndex()];
						rest.remove(i);
						if(!intermBitSet.fastGet(edge.getStartingVertex()))
							toVerify.add(edge.getStartingVertex());
					}else
						i++;
				}
			}

			// A component below the minimums is dropped, but its edges stay consumed.
			if(currentCC.size()<designPoint.getMinEdgeSize() || intermBitSet.cardinality()<designPoint.getMinVertexSize() || Wc_e<designPoint.getMinTotalWeight())
				continue;
			connectedComponents.add(currentCC);			
		}

		long stopTime1=System.currentTimeMillis();
		DebugData.pruneAndMakeConnectedComponents2+=stopTime1-startTime2;
		return;
	}


	/**
	 * Divides the list of edges in several connected components using a BFS method.
	 * Only edges passing the per-edge thresholds are kept, and each component is scored
	 * and kept if it satisfies the thresholds of the design point.
	 */
	public static void makeExceptionalSubgraphs(ArrayList<Edge> initListOfEdges, OpenBitSet transactions, int nbVertices, int nbTransactions, boolean isInitConnected, ArrayList<ArrayList<Edge>> connectedComponents, ArrayList<Double> finalScores, DesignPoint designPoint, ArrayList<ArrayList<Double>> scorePerEdge, ArrayList<ArrayList<Long>> weightPerEdge){
		// The current cluster's total weight is passed as the first argument of every measure
		// call.
		long nbRemainedTransactions = currentTotalWeight;
		long startTime = System.currentTimeMillis();

		ArrayList<Double> scoresPerEdge = new ArrayList<Double>(); //score of each relevant edge
		ArrayList<Long> weightsPerEdge = new ArrayList<Long>(); //weight of each relevant edge
		double score = 0;

		if(intermBitSet==null){
			intermBitSet= new OpenBitSet(nbVertices);
			intermTransactions = new OpenBitSet(nbTransactions);
		}
		intermBitSet.clear(0, nbVertices);
		rest.clear();

		double Wc_e=0, model_e = 0;
		boolean goodEdge = true;

		//retain edges, Ws and models that satisfy the conditions
		double starQValue = 0;

		for(Edge edge:initListOfEdges) {

			// The edge is scored with its weight in the current cluster, countPerEdge, not with
			// its overall count.
			score = measureComputer.getMeasureValue(nbRemainedTransactions, MainClass.graph.getSetOfEdges().getNumberOfTransactions(), countPerEdge[edge.getIndex()], edge.getNbExpectedTransactions(), MainClass.graph.getSetOfEdges().getTotalExpectedWeight());

			// #1	Is weight per edge above pruningThreshold?
			goodEdge = countPerEdge[edge.getIndex()]>=designPoint.getMinWeight();

			// #2	Is the q value of the edge above pruningThreshold?
			// evaluate wracc first, if wracc is too low, do not go through the star
			goodEdge = goodEdge && score >= designPoint.getMinWraccPerEdge();

			// #3	Does the edge significantly stand out of general trend on the actual data?
			if(goodEdge) {
				starQValue = measureComputer.getMeasureValue(MainClass.graph.getSetOfEdges().getNumberOfTransactions(), MainClass.graph.getSetOfEdges().getNumberOfTransactions(), edge.getNbTransactions(), edge.getNbExpectedTransactions(), MainClass.graph.getSetOfEdges().getTotalExpectedWeight());
				// The edge's score must exceed its value over all transactions by at least the
				// threshold.
				goodEdge = goodEdge && score - starQValue >= designPoint.getDifStarThreshold();
			}

			if(goodEdge) {
				Wc_e+=countPerEdge[edge.getIndex()];
				model_e+=edge.getNbExpectedTransactions();
				rest.add(edge);
				scoresPerEdge.add(score);
				// scoresPerEdge and weightsPerEdge are kept parallel to rest. Each removal below
				// uses the same index in all three lists to keep them aligned.
				weightsPerEdge.add((long) countPerEdge[edge.getIndex()]);
				intermBitSet.fastSet(edge.getStartingVertex());
				intermBitSet.fastSet(edge.getEndingVertex());
			}else
				isInitConnected = false;
		}


		if(isInitConnected){

			// A component is scored from its summed weight and summed expected weight, not from
			// the per-edge scores.
			score = measureComputer.getMeasureValue(nbRemainedTransactions, MainClass.graph.getSetOfEdges().getNumberOfTransactions(), Wc_e, model_e, MainClass.graph.getSetOfEdges().getTotalExpectedWeight());
			if(initListOfEdges.size()<designPoint.getMinEdgeSize() || intermBitSet.cardinality()<designPoint.getMinVertexSize() || score < designPoint.getMinSumWracc() || Wc_e < designPoint.getMinTotalWeight()) {
				long stopTime=System.currentTimeMillis();
				DebugData.makeExceptionalSubgraphs+=stopTime-startTime;
				return;
			}
			finalScores.add(score);
			// The input list itself is stored, not a copy.
			connectedComponents.add(initListOfEdges);
			scorePerEdge.add(scoresPerEdge);
			weightPerEdge.add(weightsPerEdge);

		}else {
			while(rest.size()>0) {
				Wc_e = 0; model_e = 0;
				ArrayList<Edge> currentCC = new ArrayList<Edge>(); //connected subset
				ArrayList<Double> curScorePerEdge = new ArrayList<Double>();
				ArrayList<Long> curWeightPerEdge = new ArrayList<Long>();
				currentCC.add(rest.get(0));
				rest.remove(0);
				score = scoresPerEdge.get(0);
				curScorePerEdge.add(scoresPerEdge.get(0));
				curWeightPerEdge.add(weightsPerEdge.get(0));
				Wc_e+=countPerEdge[currentCC.get(0).getIndex()];
				model_e+=currentCC.get(0).getNbExpectedTransactions();
				weightsPerEdge.remove(0);
				scoresPerEdge.remove(0);
				toVerify.clear();
				toVerify.add(currentCC.get(0).getStartingVertex());
				toVerify.add(currentCC.get(0).getEndingVertex());

				intermBitSet.clear(0, nbVertices); //iterated vertices

				int currentVertex, i;
				while(toVerify.size()>0) {
					currentVertex = toVerify.get(0);
					toVerify.remove(0);
					i=0;
					while(i<rest.size()) {
						Edge edge = rest.get(i);
						if(edge.getStartingVertex()==currentVertex) {
							Wc_e+=countPerEdge[edge.getIndex()];
							model_e+=edge.getNbExpectedTransactions();
							currentCC.add(edge);
							rest.remove(i);
							// After rest.remove(i), scoresPerEdge and weightsPerEdge have not been
							// shifted yet, so index i still refers to this edge.
							score += scoresPerEdge.get(i);
							curScorePerEdge.add(scoresPerEdge.get(i));
							curWeightPerEdge.add(weightsPerEdge.get(i));
							weightsPerEdge.remove(i);
							scoresPerEdge.remove(i);
							if(!intermBitSet.fastGet(edge.getEndingVertex()))
								toVerify.add(edge.getEndingVertex());
						}else if(edge.getEndingVertex()==currentVertex) {
							currentCC.add(edge);
							Wc_e+=countPerEdge[edge.getIndex()];
							model_e+=edge.getNbExpectedTransactions();
							rest.remove(i);
							score += scoresPerEdge.get(i);
							curScorePerEdge.add(scoresPerEdge.get(i));
							curWeightPerEdge.add(weightsPerEdge.get(i));
							weightsPerEdge.remove(i);
							scoresPerEdge.remove(i);
							if(!intermBitSet.fastGet(edge.getStartingVertex()))
								toVerify.add(edge.getStartingVertex());
						}else
							i++;
					}
					// Here a vertex is marked only after its edges are scanned.
					intermBitSet.fastSet(currentVertex);
				}

				// This overwrites the running sum of edge scores with the measure of the whole
				// component.
				score = measureComputer.getMeasureValue(nbRemainedTransactions, MainClass.graph.getSetOfEdges().getNumberOfTransactions(), Wc_e, model_e, MainClass.graph.getSetOfEdges().getTotalExpectedWeight());
				if(currentCC.size()<designPoint.getMinEdgeSize() || intermBitSet.cardinality()<designPoint.getMinVertexSize() || score < designPoint.getMinSumWracc() || Wc_e<designPoint.getMinTotalWeight())
					continue;
				finalScores.add(score);
				connectedComponents.add(currentCC);
				scorePerEdge.add(curScorePerEdge);
				weightPerEdge.add(curWeightPerEdge);
			}
		}
		long stopTime=System.currentTimeMillis();
		DebugData.makeExceptionalSubgraphs+=stopTime-startTime;
		return;
	}
}
