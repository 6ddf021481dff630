package mainpackage;

import controller.GraphLoader;
import controller.PostProcessingManager;
import controller.SupportManager;

import exhaustive.controller.ExhaustiveComputer;

import interfaces.IPatternSearcher;

import java.util.ArrayList;
import java.util.Collections;

import mcts.controller.MctsMiner;

import renvavel.MobilityModelManager;

import model.Graph;
import model.Pattern;
import model.Statistics;

import valvoza.LiftMeasureComputer;
import valvoza.WraccMeasureComputer;

import resultsave.ResultWriter;

import utils.DesignPoint;
import utils.SearchApproach;
import utils.Utilities;

/**
 * Entry point: loads the data, builds the mobility model, mines patterns, summarises them and
 * writes the results.
 */
public class MainClass {

	/**
	 * Set once the loader has finished and kept for the rest of the run.
	 */
	public static Graph graph=null;
			
	
	public static void main(String[] args) {
		//just one parameter : the parameters file path
		if(args.length!=1){
			// Every setting comes from the parameters file, so nothing else on the command line is
			// read.
			throw new RuntimeException("you must specify one parameter : parameters file path");
		}
	
		
		//all parameters are loaded inside this object
		DesignPoint designPoint = Utilities.loadParameters(args[0]);
		
		//set quality computer
		if(designPoint.getMeasure().equals("wracc")){
			SupportManager.measureComputer = new WraccMeasureComputer();
		}
		else{
			// Any measure name other than "wracc" selects lift.
			SupportManager.measureComputer = new LiftMeasureComputer();
		}
		
		
		
		//create the output folder if it does not exist
		Utilities.createFolderIfNotExist(designPoint.getOutputFolderPath());
		
		//create statistics object (will gather and record all time, nb results statistics, etc..)
		Statistics statistics=new Statistics();
		
		
		
		
		
		
		
		////////////////////////////
		System.out.println("Loading data");
		// The loading time also covers building the mobility model and its expected edge values.
		long startTime=System.currentTimeMillis();
		GraphLoader loader=new GraphLoader();
		
		
		
		System.out.println("input file : "+designPoint.getInputFilePath());
		System.out.println("enumNoneSymbolic: "+designPoint.isEnumNoneSymbolic());
		loader.setInputFilePath(designPoint.getInputFilePath());
		
		
		//loading data
		loader.loadData(designPoint.getUsedModel(),designPoint.isSaveModelResult(),designPoint.isEnumNoneSymbolic());
		
		//graph data has been loaded 
		graph = loader.getGraph();
		
		//build the mobility model of graph and calculate expected value of each edge
		MobilityModelManager modelManager=new MobilityModelManager(designPoint, loader.getGraph());
		// This runs before any searcher is built, so the expected edge values exist before mining
		// starts.
		modelManager.calculateExpectedValues();
	
		
		//data has been loaded 
		System.out.println("data has been loaded");
		System.out.println("nb transactions: "+loader.getGraph().getNbTransactions());
		
		long stopTime=System.currentTimeMillis();
		statistics.loadingTimeInMS=stopTime-startTime;
		//////////////////////////////////////////////
		
		
		
		
		
		System.out.println("Mining patterns"); 

		// The collection hints come before and after mining and before writing. They add nothing
		// to the measured times because they sit outside each timed span.
		System.gc();
		System.runFinalization();

		
		IPatternSearcher computer;

		// Any approach other than exhaustive falls back to MCTS.
		if(designPoint.getSearchApproach()==SearchApproach.exhaustive){
			computer=new ExhaustiveComputer(loader.getGraph(),loader.getQuery(),designPoint,statistics);
		}
		else{ //mcts
			computer=new MctsMiner(loader.getGraph(),loader.getQuery(),designPoint,statistics);
		}
		
		// compute patterns
		computer.computePatterns();
		
		
		System.gc();
		System.runFinalization();
		System.out.println("number of patterns before postprocessing:"+computer.getExceptionalPatterns().size());
	
		
		
		
		
		
		
		
		
		
		
		
		
		////////////////////////////
		//update transactions bitsets of each pattern
		PostProcessingManager.updateTransactionsBitSets(computer);
		
		
		// If the post-processing name matches neither summary, no summarising happens and this
		// time is close to zero.
		long startTimePost=System.currentTimeMillis();
		if(designPoint.getPostProcessing().equals("coverageSummary")){
			System.out.println("summarizing");
			//summarize exceptional context patterns using coverage
			PostProcessingManager.summariseWithCoverage(computer,designPoint.getRedundancyThreshold());
		}
		else if(designPoint.getPostProcessing().equals("jaccardSummary")){
			System.out.println("summarizing");
			//summarize exceptional context using jaccard similarity 
			if(designPoint.getSearchApproach()==SearchApproach.exhaustive){
				// The two approaches use different Jaccard summarisers.
				PostProcessingManager.summariseWithJaccard2(computer, designPoint.getRedundancyThreshold());
			}
			else{
				PostProcessingManager.summariseWithJaccard(computer, designPoint.getRedundancyThreshold());
			}
		}

		//store post processing time inside statistics
		long endTimePost=System.currentTimeMillis();
		statistics.postProcessingTimeInMS=endTimePost-startTimePost;
		
		
		
		
		//sort patterns by interestingness (decreasing order)
		ArrayList<Pattern> patterns=computer.getExceptionalPatterns();
		// This sorts the searcher's own list in place, so the writer sees the sorted order.
		// Pattern must be Comparable for reverseOrder to work.
		Collections.sort(patterns,Collections.reverseOrder()); 

		System.gc();
		System.runFinalization();
		System.out.println("nb results : "+(computer.getExceptionalPatterns().size()));
		
		
		
		//write the result inside a file
		ResultWriter writer=new ResultWriter(computer, designPoint.getOutputFolderPath(), "statistics.txt","debugData.txt");		
		writer.writeResult();
		
		System.out.println("end");
		/////////////////////////////////////////////////////
		
		
	}
	
	
}
