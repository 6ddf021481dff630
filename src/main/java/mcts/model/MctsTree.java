package mcts.model;

import controller.SupportManager;
import controller.TransactionsFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import mcts.controller.MctsClosureManager;

import model.Edge;
import model.GContext;
import model.Graph;
import model.NumericContext;
import model.Pattern;
import model.Statistics;
import model.SymbolicContext;

import org.apache.lucene.util.OpenBitSet;

import utils.DesignPoint;
import utils.RandomManager;

/**
 * the MCTS Tree
 *  It contains :
 *      -the root,
 *      -a hashtable that contains every created node (i.e. every created GContext)
 *      -graph : the vertices and the corresponding symbolic and numeric attributes
 *      -intermTransactions : an intermediate bitset that contains intermediate concerned transactions during expansion of nodes
 *      -lastUpdate : an iteration number of update. Used when updating count and reward values of nodes
 *      -rollout pattern : the pattern used for random dives
 *      -rollountContextCands : the list of context candidates for random dives
 *      -gContextForRoot : the context of the root (it should be unknown values for all attributes)
 *      -bestFoundSubgraphs / Scores / Weights : the best found exceptional subgraphs during a random dive
 *      -maxQualityOfBest : the best quality score of found subgraph at current iteration
 *      -bestTransactions / bestGContext / bestWeightOfContext : the context, transactions and context weight corresponding to the best-score subgraph
 *      -closureManager : a closure manager.
 */
public class MctsTree {
	private MctsNode root;
	/**
	 * Nodes are keyed by context, so a context used as a key must not be changed afterwards;
	 * expand and the result recording therefore work on copies.
	 */
	private HashMap<GContext, MctsNode> nodesMap;
	private Graph graph;
	/**
	 * Scratch bitset, reset to the parent's transactions before every attribute bitset call during
	 * a dive.
	 */
	private OpenBitSet intermTransactions;

	private long lastUpdate=0;

	private Pattern rolloutPattern=null;

	/**
	 * One candidate set reused by every rollout and consumed by the dive.
	 */
	private GContextCands rollountContextCands;

	private GContext gContextForRoot;

	private ArrayList<ArrayList<Edge>> bestFoundSubgraphs=new ArrayList<ArrayList<Edge>>();
	private ArrayList<ArrayList<Double>> bestScoresPerEdge=new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Long>> bestWeightsPerEdge=new ArrayList<ArrayList<Long>>();
	private ArrayList<Double> bestFinalScores=new ArrayList<Double>();
	private double maxQualityOfBest=0.0;
	private int bestWeightOfContext=-1;
	private OpenBitSet bestTransactions;
	private GContext bestGContext;

    private MctsClosureManager closureManager;

    /**
	 * constructor
	 *
	 * @param graph : the vertices and the corresponding symbolic and numeric attributes
     * @param gContextForRoot : the context of the root (it should be unknown values for all attributes)
	 */
	public MctsTree(Graph graph,GContext gContextForRoot){
		this.gContextForRoot=gContextForRoot;
		this.graph=graph;
		nodesMap=new HashMap<GContext,MctsNode>();
        closureManager=new MctsClosureManager(graph);

		root=null;
		intermTransactions=new OpenBitSet(graph.getNbTransactions());

		rollountContextCands=new GContextCands(graph,null);

		bestTransactions=new OpenBitSet(graph.getNbTransactions());
		bestGContext=new GContext(graph.getSymbolicAttributes().length,graph.getNumericAttributes().length);
	}

	public Graph getGraph(){
		return this.graph;
	}

    /**
     * verifies if the contexts candidates are correctly calculated (for test purpose)
     *
     * @param gContextCand : the list of context candidatess
     */
	public void checkCorrectnessOfGContextCand(GContextCands gContextCand){
		// nbRemainedCands must equal all symbolic candidate values plus one per enabled numeric
		// direction. For example, symbolic lists of 3 and 1 values and one numeric attribute with
		// both flags set give 6.
		int nbRemained=0;
		for(int i=0;i<gContextCand.symbolicContextCands.size();i++){
			nbRemained+=gContextCand.symbolicContextCands.get(i).candValues.size();
		}
		for(int i=0;i<gContextCand.numericContextCands.size();i++){
			if(gContextCand.numericContextCands.get(i).isMinLeftChangeCand){
				nbRemained++;
			}
			if(gContextCand.numericContextCands.get(i).isMinRightChangeCand){
				nbRemained++;
			}
		}
		if(nbRemained!=gContextCand.nbRemainedCands){
			throw new RuntimeException("error in calculation of nbRemainedCandidates");
		}
	}

    /**
     * gets the root of the tree
     *
     * @return the root
     */
	public MctsNode getRoot(){
		return root;
	}

    /**
     * Selection step:
     *  selects the <i>selectable</i> node that has the best sp-mcts score from root to selected node
     *
     * @return the selected node
     */
	public MctsNode select(){
		System.out.println("nb nodes : "+this.nodesMap.size());
		if(this.nodesMap.size()==11){
			System.out.println(" a 11");
		}
		if(root==null){
			return null;
		}
		boolean continu=true;
		MctsNode curNode=root;
		while(continu) {
			if(curNode==null){
				continu=false;
			}else if(curNode.contextCandidates.nbRemainedCands>0||curNode.children.size()==0){
				continu=false;
			}else{
				MctsNode newNode=getBestNode(curNode);
				if(newNode!=null){
					curNode=newNode;
				}else{
					continu=false;
				}
			}
		}if(curNode==null){
			return root;
		}
		return curNode;
	}

    /**
     * calculates the <i>selectable</i> children node that has the best sp-mcts score of a given a parent node
     *
     * @param curNode : the parent node
     * @return the child node that has the best sp-mcts score
     */
	private MctsNode getBestNode(MctsNode curNode){
		MctsNode bestNode=null;
		double bestScore=0.0;
		for(int i=0;i<curNode.children.size();i++){
			double score=getSP_MCTS(curNode,curNode.children.get(i));
			// bestScore starts at 0.0, so a child scoring below zero is never chosen. Ties go to
			// the later child, and non-selectable children are skipped; a null result ends the
			// descent at the parent.
			if(score>=bestScore&&curNode.children.get(i).selectable){
				bestScore=score;
				bestNode=curNode.children.get(i);
			}
		}
		return bestNode;
	}


    /**
     * Expansion step. <br>
     *    if the given node is <code>null</code> then creates a root, <br>
     *    else draws a random child from the <i>nodeToExpand</i> node
     *
     * @param nodeToExpand : the <i>selected</i> node
     * @param concernedTransactions : the filtered transactions (if root is selected, it should contain all nodes in the graph.)
     * @return the expanded node
     */
	public MctsNode expand(MctsNode nodeToExpand,OpenBitSet concernedTransactions){
		// A null node means the tree is empty, so the first expansion only builds the root from
		// the root context.
		if(nodeToExpand==null){
			if(root!=null){
				throw new RuntimeException("nodeToExpand==null while root!=null");
			}
			GContextCands gContextCand=new GContextCands(graph, gContextForRoot);
			MctsScore score=new MctsScore();
			root=new MctsNode(gContextForRoot,gContextCand,score,null);
			nodesMap.put(root.context, root);
			return root;
		}
		RandomChoice choice=RandomChoice.drawRandomChoice(nodeToExpand.contextCandidates);
        // The parent's context is copied, so the child's changes never alter a key already stored
        // in nodesMap.
        GContext gContext=new GContext(nodeToExpand.context);
		GContextCands gContextCand=new GContextCands(graph,gContext);
		if(choice.sIndex<nodeToExpand.contextCandidates.symbolicContextCands.size()){
			// Once a symbolic attribute is fixed, none of its other values stay candidates for the
			// child. A list of 3 values lowers the child's count by 3.
			gContextCand.nbRemainedCands-=gContextCand.symbolicContextCands.get(choice.sIndex).candValues.size();
			if(gContextCand.nbRemainedCands<0){
				throw new RuntimeException("nbRemainedCands<0");
			}
			gContextCand.symbolicContextCands.get(choice.sIndex).candValues.clear();
			// The value is read before it is removed from the parent, so the same sibling is not
			// drawn again.
			int chosenValue=nodeToExpand.contextCandidates.symbolicContextCands.get(choice.sIndex).candValues.get(choice.chosenIndexValue);
			nodeToExpand.contextCandidates.symbolicContextCands.get(choice.sIndex).candValues.remove(choice.chosenIndexValue);
            SymbolicContext[] sContexts=gContext.getSymbolicContexts();
			if(sContexts[choice.sIndex]==null){
				sContexts[choice.sIndex]=new SymbolicContext(chosenValue);
			}else{
				sContexts[choice.sIndex].setValue(chosenValue);
				sContexts[choice.sIndex].setAll(false);
			}
		}else{
            NumericContext[] numContexts=gContext.getNumericContexts();
			// A first restriction on a numeric attribute starts from the full range 0 to the
			// attribute's max value.
			if(numContexts[choice.nIndex]==null){
				numContexts[choice.nIndex]=new NumericContext();
				numContexts[choice.nIndex].setMinValue(0);
				numContexts[choice.nIndex].setMaxValue(graph.getNumericAttributes()[choice.nIndex].getAttributeBitSet().getMetaData().getMaxValue());
				numContexts[choice.nIndex].setLeftChild(true);
			}
			// One step narrows the interval by one value, e.g. [0,5] becomes [1,5] or [0,4]. The
			// parent's flag for that direction is cleared, so it is drawn only once from that
			// parent.
			if(choice.minLeftChange){
				nodeToExpand.contextCandidates.numericContextCands.get(choice.nIndex).isMinLeftChangeCand=false;
				numContexts[choice.nIndex].setMinValue(numContexts[choice.nIndex].getMinValue()+1);
			}else{
				nodeToExpand.contextCandidates.numericContextCands.get(choice.nIndex).isMinRightChangeCand=false;
				numContexts[choice.nIndex].setMaxValue(numContexts[choice.nIndex].getMaxValue()-1);
			}
			// A collapsed interval allows neither direction, so both child candidates are dropped
			// and counted as two.
			if(numContexts[choice.nIndex].getMinValue()==numContexts[choice.nIndex].getMaxValue()){
				gContextCand.nbRemainedCands-=2;
				if(gContextCand.nbRemainedCands<0){
					throw new RuntimeException("nbRemainedCands<0");
				}
				gContextCand.numericContextCands.get(choice.nIndex).isMinLeftChangeCand=false;
				gContextCand.numericContextCands.get(choice.nIndex).isMinRightChangeCand=false;
			}
		}
		// Each expansion consumes one parent candidate; at zero the node is fully expanded and
		// select descends through it.
		nodeToExpand.contextCandidates.nbRemainedCands--;
		if(nodeToExpand.contextCandidates.nbRemainedCands<0){
			throw new RuntimeException("nbRemainedCands<0");
		}
		// The count below is taken from concernedTransactions after this call.
		TransactionsFilter.selectTransactions(gContext,concernedTransactions, graph);
		long concernedTransNb=concernedTransactions.cardinality();
		// A context with no transactions gets no candidates, so the child is a terminal leaf and
		// closure is skipped.
		if(concernedTransNb<=0){
			gContextCand.nbRemainedCands=0;
			for(int i=0;i<gContextCand.symbolicContextCands.size();i++){
				gContextCand.symbolicContextCands.get(i).candValues.clear();
			}
			for(int i=0;i<gContextCand.numericContextCands.size();i++){
				gContextCand.numericContextCands.get(i).isMinLeftChangeCand=false;
				gContextCand.numericContextCands.get(i).isMinRightChangeCand=false;
			}
		}else{
			closureManager.closeContext(gContext,concernedTransactions,gContextCand,concernedTransNb);
		}

		// A context reached by different paths shares one node. The extra parent is linked so that
		// backpropagation reaches it too.
		if(nodesMap.containsKey(gContext)){
			MctsNode nodeToRet=nodesMap.get(gContext);
            nodeToRet.linkedParents.add(nodeToExpand);
			nodeToExpand.children.add(nodeToRet);
			return nodeToRet;
		}else{
			MctsScore score=new MctsScore();
			MctsNode nodeToRet=new MctsNode(gContext,gContextCand,score,nodeToExpand);
			nodeToExpand.children.add(nodeToRet);
			nodesMap.put(gContext, nodeToRet);
			return nodeToRet;
		}
	}

    /**
     * rollout step for each new expanded node.
     *   gradually adds symbolic or numeric context elements to the current context interactively.
     *
     * @param nodeToRollout : the expanded node
     * @param resultSet : the result set containing result subgraph(s).
     * @param concernedTrans : the filtered transactions (if root is selected, it should contain all nodes in the graph.)
     * @param initConnectedComponents : an array of connected subgraphs (i.e. an exceptional subgraph in the case it has the best score)
     * @param designPoint : a design point of parameters
     * @param statistics : statistics on the experiments (to be updated here)
     * @return the best score of exceptional subgraphs found in the case <i>nodeToRollout</i> has the best score.
     */
	public double rollout(MctsNode nodeToRollout,MctsResultSet resultSet,OpenBitSet concernedTrans,ArrayList<ArrayList<Edge>> initConnectedComponents,DesignPoint designPoint,Statistics statistics){
		statistics.nbExploredContexts++;
		// With no transactions the rollout scores 0 and records nothing.
		if(concernedTrans.cardinality()==0){
			return 0.0;
		}
		// The dive consumes these candidates, so they are refilled from the node's own candidates
		// at each rollout.
		rollountContextCands.copy(nodeToRollout.contextCandidates);
		// The best-of-dive state is reset per rollout; with maxQualityOfBest at 0.0 only positive
		// scores can become best.
		bestFoundSubgraphs.clear();
		bestScoresPerEdge.clear();
		bestWeightsPerEdge.clear();
		bestFinalScores.clear();
		maxQualityOfBest=0.0;
		bestTransactions.clear(0,graph.getNbTransactions());

		// rolloutPattern is one shared object, and the dive below changes it in place.
		Pattern curPat=createPatternFromNode(nodeToRollout,concernedTrans,initConnectedComponents);
        SupportManager.updateCountPerEdge(curPat.getTransactions());
		curPat.updateConnectedComponents(designPoint);
		// The node's own context is recorded straight into resultSet; only the dive's contexts go
		// through best tracking.
		checkExceptionalSubgraphs(curPat,resultSet,designPoint);
		// Without connected components there is nothing to refine, so the dive is skipped.
		if(curPat.getConnectedComponents().size()==0){
			// set all contexts to 0
			rollountContextCands.nbRemainedCands=0;
			for(int i=0;i<rollountContextCands.symbolicContextCands.size();i++){
				rollountContextCands.symbolicContextCands.get(i).candValues.clear();
			}
			for(int i=0;i<rollountContextCands.numericContextCands.size();i++){
				rollountContextCands.numericContextCands.get(i).isMinLeftChangeCand=false;
				rollountContextCands.numericContextCands.get(i).isMinRightChangeCand=false;
			}
		}
		boolean continu=(rollountContextCands.nbRemainedCands>0);
		while(continu){
			statistics.nbExploredContexts++;
			// Returns curPat itself, changed in place; an empty component list means its
			// transactions ran out.
			curPat=sampleChildFromPattern(curPat,rollountContextCands,designPoint);
			if(curPat.getConnectedComponents().size()==0){
				continu=false;
			}else{
                SupportManager.updateCountPerEdge(curPat.getTransactions());
				curPat.updateConnectedComponents(designPoint);
				calculateExceptionalSubAndMajBest(curPat, resultSet,designPoint);
			}
			if(rollountContextCands.nbRemainedCands==0){
				continu=false;
			}
		}
		// Only the dive's best context is recorded, and only if that context is not already in the
		// result set. Each of its subgraphs becomes a separate pattern with its own copies,
		// because bestGContext and bestTransactions are reused.
		if(bestFoundSubgraphs.size()>0&&!resultSet.addedContexts.contains(bestGContext)){
			boolean addedContext=false;
			for(int i=0;i<bestFoundSubgraphs.size();i++){
				GContext context=new GContext(bestGContext);
				if(!addedContext){
					addedContext=true;
					resultSet.addedContexts.add(context);
				}
				OpenBitSet transactions=new OpenBitSet(graph.getNbTransactions());
				transactions.or(bestTransactions);
				ArrayList<ArrayList<Edge>> ccs =new ArrayList<ArrayList<Edge>>();
				ccs.add(bestFoundSubgraphs.get(i));
				Pattern exceptionalP=new Pattern(context,transactions,graph.getNbTransactions(),ccs,graph.getVertices().length);
				exceptionalP.setWraccScore(bestFinalScores.get(i));
				exceptionalP.setWeightPerEdge(bestWeightsPerEdge.get(i));
				exceptionalP.setWraccPerEdge(bestScoresPerEdge.get(i));
				exceptionalP.setWeightOfContext(bestWeightOfContext);
				resultSet.recordedPatterns.add(exceptionalP);
			}
		}
		// This is 0.0 when no dive step scored above zero, even if the node's own context recorded
		// patterns.
		return maxQualityOfBest;
	}

    /**
     * Backpropagation step for updating tree nodes from an expanded node to the root
     *
     * @param expandedNode : the expanded node
     * @param quality : the quality of rollout result
     */
	public void update(MctsNode expandedNode,double quality){
		// The stamp marks nodes already queued in this pass, so a node reachable through several
		// parents gets the quality once.
		this.lastUpdate++;
		LinkedList<MctsNode> nodesToUpdate=new LinkedList<MctsNode>();
		nodesToUpdate.add(expandedNode);
		expandedNode.lastUpdate=lastUpdate;
		while(!nodesToUpdate.isEmpty()){
			MctsNode curNode=nodesToUpdate.removeFirst();
			curNode.score.updateQuality(quality);
			for(MctsNode node:curNode.linkedParents){
				if(node.lastUpdate!=lastUpdate){
					node.lastUpdate=lastUpdate;
					nodesToUpdate.addLast(node);
				}
			}
        }
	}

    /**
     * calculates the sp-mcts formula:
     *
     * <br>
     *  E_s+1/2*sqrt(2*\ln(N_p_s)/N_s)+sqrt(\sigma_s+10000/N_s)
     *
     * @param parent : the parent node
     * @param child : one of children nodes
     * @return the sp-mcts score of the child node. Note that the higher sp-mcts score is, the better it is.
     */
	public double getSP_MCTS(MctsNode parent,MctsNode child){
		// Variance as the mean of squares minus the squared mean.
		double varChild=child.score.E_s_2-child.score.E_s*child.score.E_s;
		// The 10000/N_s term dominates for rarely visited children. With E_s=0.2, zero variance
		// and parent N_s=10: child N_s=1 gives about 0.2+1.07+100=101.27, and N_s=100 gives about
		// 0.2+0.11+10=10.31.
		return child.score.E_s+MctsScore.C*Math.sqrt(2*Math.log(parent.score.N_s)/child.score.N_s)+Math.sqrt(varChild+MctsScore.D/(child.score.N_s));
	}

    /**
     * creates/updates a pattern with the extracted context and transactions corresponding to a node
     *
     * @param node : the node to simulate
     * @param concernedTransactions : the filtered transactions (if node is root, it should contain all nodes in the graph.)
     * @param initConnectedComponents : an array of connected subgraphs (i.e. an exceptional subgraph in the case it has the best score)
     * @return the created/updated pattern
     */
	private Pattern createPatternFromNode(MctsNode node,OpenBitSet concernedTransactions,ArrayList<ArrayList<Edge>> initConnectedComponents){
		// Built once, on the first rollout, with a copy of the transactions; later rollouts update
		// the same object.
		if(rolloutPattern==null){
			GContext gContext=new GContext(node.context);
			OpenBitSet trans=new OpenBitSet(graph.getNbTransactions());
			trans.or(concernedTransactions);
			rolloutPattern=new Pattern(gContext,trans,graph.getNbTransactions(),initConnectedComponents,graph.getVertices().length);
			return rolloutPattern;
		}else{
			rolloutPattern.updatePattern(node.context,concernedTransactions,initConnectedComponents);
            return rolloutPattern;
		}
	}

    /**
     * checks if one or more connected subgraphs are found exceptional and updates the resultSet.
     *
     * @param pattern : the current pattern
     * @param resultSet :  the result set containing result subgraph(s).
     * @param designPoint : a design point of parameters
     */
	private void checkExceptionalSubgraphs(Pattern pattern,MctsResultSet resultSet,DesignPoint designPoint){
		// A context already recorded is skipped, so its subgraphs are not added twice.
		if(resultSet.addedContexts.contains(pattern.getContext())){
			return;
		}
		ArrayList<ArrayList<Edge>> foundSubgraphs=new ArrayList<ArrayList<Edge>>();
		ArrayList<ArrayList<Double>> scoresPerEdge=new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Long>> weightsPerEdge=new ArrayList<ArrayList<Long>>();
		ArrayList<Double> finalScores=new ArrayList<Double>();

		for(ArrayList<Edge> edges:pattern.getConnectedComponents()){
            SupportManager.makeExceptionalSubgraphs(edges,pattern.getTransactions(),graph.getVertices().length,graph.getNbTransactions(),true,foundSubgraphs, finalScores, designPoint,scoresPerEdge,weightsPerEdge);
		}
		boolean contextAdded=false;
		for(int i=0;i<foundSubgraphs.size();i++){
			// Each recorded pattern gets its own context and transaction copies, since the dive
			// keeps changing the originals. Only the first copy goes into addedContexts.
			GContext context=new GContext(pattern.getContext());
			if(!contextAdded){
				resultSet.addedContexts.add(context);
				contextAdded=true;
			}
			OpenBitSet transactions=new OpenBitSet(graph.getNbTransactions());
			transactions.or(pattern.getTransactions());
			ArrayList<ArrayList<Edge>> ccs =new ArrayList<ArrayList<Edge>>();
			ccs.add(foundSubgraphs.get(i));
			Pattern exceptionalP=new Pattern(context,transactions,graph.getNbTransactions(),ccs,graph.getVertices().length);
			exceptionalP.setWraccScore(finalScores.get(i));
			exceptionalP.setWeightPerEdge(weightsPerEdge.get(i));
			exceptionalP.setWraccPerEdge(scoresPerEdge.get(i));
			exceptionalP.setWeightOfContext(SupportManager.currentTotalWeight);
			resultSet.recordedPatterns.add(exceptionalP);
		}
		return;
	}


    /**
     * draws a random child from the given pattern and updates patterns and remained candidates of the rollout pattern
     *
     * @param parentP : the parent pattern that takes input of a node for simulation.
     * @param gContextCands : the list of context candidates
     * @param designPoint : a design point of parameters
     * @return the sampled child pattern
     */
	private Pattern sampleChildFromPattern(Pattern parentP, GContextCands gContextCands,DesignPoint designPoint){
		// Callers must only sample while candidates remain.
		if(gContextCands.nbRemainedCands==0){
			throw new RuntimeException("This pattern has no child");
		}
		RandomChoice choice=RandomChoice.drawRandomChoice(gContextCands);
		if(choice.sIndex<gContextCands.symbolicContextCands.size()){
			int chosenValue=gContextCands.symbolicContextCands.get(choice.sIndex).candValues.get(choice.chosenIndexValue);
			// A dive is one path, so fixing a symbolic attribute drops all its values, the chosen
			// one included.
			gContextCands.nbRemainedCands-=gContextCands.symbolicContextCands.get(choice.sIndex).candValues.size();
			if(gContextCands.nbRemainedCands<0){
				throw new RuntimeException("nbRemainedCands<0");
			}
			gContextCands.symbolicContextCands.get(choice.sIndex).candValues.clear();
            SymbolicContext[] sContexts=parentP.getContext().getSymbolicContexts();
			if(sContexts[choice.sIndex]==null){
				sContexts[choice.sIndex]=new SymbolicContext(chosenValue);
			}else{
				sContexts[choice.sIndex].setValue(chosenValue);
				sContexts[choice.sIndex].setAll(false);
			}

			intermTransactions.clear(0, graph.getNbTransactions());
			intermTransactions.or(parentP.getTransactions());
            graph.getSymbolicAttributes()[choice.sIndex].getAttributeBitSet().calculateBitSetAndVal(chosenValue,intermTransactions,parentP.getTransactions());
        }else{

            NumericContext[] numContexts=parentP.getContext().getNumericContexts();
			if(numContexts[choice.nIndex]==null){
				numContexts[choice.nIndex]=new NumericContext();
				numContexts[choice.nIndex].setMinValue(0);
				numContexts[choice.nIndex].setMaxValue(graph.getNumericAttributes()[choice.nIndex].getAttributeBitSet().getMetaData().getMaxValue());
				numContexts[choice.nIndex].setLeftChild(true);
			}
            NumericContext numContext = numContexts[choice.nIndex];
			// The jump is the range times the jump rate, floored. For [2,12] with rate 0.3,
			// maxStep is 3, and the step count is a draw between 1 and 4, floored.
			double maxStep=Math.floor((numContext.getMaxValue()-numContext.getMinValue())*designPoint.getMctsMaxNumericJumpRate());
			int nbChosenSteps;
			// A zero max step still moves by one, so every numeric draw narrows the interval.
			if(maxStep==0.0){
				nbChosenSteps=1;
			}else{
				nbChosenSteps=(int)Math.floor(RandomManager.randDouble(1, maxStep+1));
			}

			if(choice.minLeftChange){
				// The bound is read from the unchanged min, so the min is raised only after all
				// the excluded values are processed.
				for(int i=numContext.getMinValue();i<numContext.getMinValue()+nbChosenSteps;i++){
					intermTransactions.clear(0, graph.getNbTransactions());
					intermTransactions.or(parentP.getTransactions());
                    graph.getNumericAttributes()[choice.nIndex].getAttributeBitSet().calculateBitSetAndNotVal(i,intermTransactions,parentP.getTransactions());
                }
                numContext.setMinValue(numContext.getMinValue()+nbChosenSteps);
			}else{
				// Same as the left side: the max is lowered only after the loop.
				for(int i=numContext.getMaxValue();i>numContext.getMaxValue()-nbChosenSteps;i--){
					intermTransactions.clear(0, graph.getNbTransactions());
					intermTransactions.or(parentP.getTransactions());
                    graph.getNumericAttributes()[choice.nIndex].getAttributeBitSet().calculateBitSetAndNotVal(i,intermTransactions,parentP.getTransactions());
                }
                numContext.setMaxValue(numContext.getMaxValue()-nbChosenSteps);
			}
			// A numeric move leaves that direction drawable again, so the count only drops when
			// the interval collapses. Each flag still set is counted once.
			if(numContext.getMinValue()==numContext.getMaxValue()){
				if(gContextCands.numericContextCands.get(choice.nIndex).isMinLeftChangeCand){
					gContextCands.numericContextCands.get(choice.nIndex).isMinLeftChangeCand=false;
					gContextCands.nbRemainedCands--;
				}
				if(gContextCands.numericContextCands.get(choice.nIndex).isMinRightChangeCand){
					gContextCands.numericContextCands.get(choice.nIndex).isMinRightChangeCand=false;
					gContextCands.nbRemainedCands--;
				}
				if(gContextCands.nbRemainedCands<0){
					throw new RuntimeException("nbRemainedCands<0");
				}
			}
		}
		// No transactions left: the components are cleared to tell the rollout to stop, and
		// closure is skipped.
		if(parentP.getTransactions().cardinality()==0){
			parentP.getConnectedComponents().clear();
			return parentP;
		}
        closureManager.closeContext(parentP.getContext(),parentP.getTransactions(),gContextCands,parentP.getTransactions().cardinality());
		return parentP;
	}

    /**
     * calculates the exceptional subgraphs of each connected component of a given pattern
     * and keeps them as the current best if their best score exceeds the best one found so far.
     *
     * @param pattern : the given pattern
     * @param resultSet :  the result set containing result subgraph(s).
     * @param designPoint : a design point of parameters
     */
	public void calculateExceptionalSubAndMajBest(Pattern pattern, MctsResultSet resultSet, DesignPoint designPoint){
		ArrayList<ArrayList<Edge>> foundSubgraphs=new ArrayList<ArrayList<Edge>>();
		ArrayList<ArrayList<Double>> scoresPerEdge=new ArrayList<ArrayList<Double>>();
		ArrayList<ArrayList<Long>> weightsPerEdge=new ArrayList<ArrayList<Long>>();
		ArrayList<Double> finalScores=new ArrayList<Double>();

		for(ArrayList<Edge> edges:pattern.getConnectedComponents()){
            SupportManager.makeExceptionalSubgraphs(edges,pattern.getTransactions(),graph.getVertices().length,graph.getNbTransactions(),true,foundSubgraphs, finalScores, designPoint,scoresPerEdge,weightsPerEdge);
		}
		// Starts at 0.0, so a step with no positive score never replaces the current best.
		double bestScore=0.0;
		for(double score:finalScores){
			if(bestScore<score){
				bestScore=score;
			}
		}
		// Strictly greater, so an earlier dive step keeps a tie.
		if(bestScore>maxQualityOfBest){
			maxQualityOfBest=bestScore;
			bestWeightOfContext=SupportManager.currentTotalWeight;
			this.bestFinalScores.clear();
			this.bestFinalScores.addAll(finalScores);
			this.bestTransactions.clear(0, graph.getNbTransactions());
			bestTransactions.or(pattern.getTransactions());
			// Copied, because later dive steps keep changing the pattern's context and
			// transactions.
			bestGContext.copy(pattern.getContext());
			this.bestFoundSubgraphs.clear();
			this.bestFoundSubgraphs.addAll(foundSubgraphs);
			this.bestScoresPerEdge.clear();
			this.bestScoresPerEdge.addAll(scoresPerEdge);
			this.bestWeightsPerEdge.clear();
			this.bestWeightsPerEdge.addAll(weightsPerEdge);
		}
	}


    /**
     * verifies if a tree is complete from root node corresponding to the additionnal context
     *
     * @return a <code>boolean</code> corresponding to the verification result
     */
	public boolean checkIfTreeComplete(){
		if(root==null){
			return false;
		}
		return this.checkIfCompleteFromNode(root);
	}

    /**
     * verifies if a tree is complete from a given node corresponding to the additionnal context
     *
     * @param node : the given node
     * @return a <code>boolean</code> corresponding to the verification result
     */
	private boolean checkIfCompleteFromNode(MctsNode node){
		// A tree is complete only when no node reachable from the given one has candidates left.
		if(node.contextCandidates.nbRemainedCands>0){
			return false;
		}
		for(MctsNode cNode:node.children){
			if(!this.checkIfCompleteFromNode(cNode)){
				return false;
			}
		}
		return true;
	}
}
