package resultsave;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import interfaces.IPatternSearcher;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import model.DebugData;
import model.Edge;
import model.Pattern;

import utils.Utilities;

/**
 * Writes the statistics file, the debug file and results.json, all inside outputFolderPath.
 */
public class ResultWriter {
	private IPatternSearcher computer;
	private String outputFolderPath;
	private String statisticsFilePath;
	private String debugDataFilePath;
	
	// ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================
	public ResultWriter(IPatternSearcher computer, String outputFolderPath, String statisticsFilePath, String debugDataFilePath){
		this.computer = computer;
		this.outputFolderPath = outputFolderPath;
		this.statisticsFilePath = statisticsFilePath;
		this.debugDataFilePath = debugDataFilePath;
	}
	
    // ================================================================================================================
    // METHODS
    // ================================================================================================================
	/**
	 * Write the debug information obtained during the mining in the appropriate file.
	 */
	private void writeDebugDataFile(){
		// open the file to write the stats
		try (BufferedWriter resultFile = new BufferedWriter(new FileWriter(outputFolderPath+Utilities.getFileSeparator()+debugDataFilePath))) {
			
			//retrieve the attributes of the object "debugData".
			Field[] fields = DebugData.class.getDeclaredFields();

			//for each attribute, write it in the file.
			for(Field field: fields){
				// Fields are read with a null receiver, so only static long fields of DebugData
				// are expected; fields of other types are skipped.
				if(field.getType() == long.class){
					resultFile.write(field.getName()+":"+field.getLong(null)+"\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write the final result
	 */
	public void writeResult() {
	
		//write all files of the result
		writeStatisticsFile();
		// Each of these helpers catches its own exceptions, so a failure in one still lets
		// results.json be written.
		writeDebugDataFile();
		
		//retrieve the list of exceptional patterns
		FinalPattern[] foundPatterns = makeFinalPatterns();
		
		//write results
		OveralResult result = new OveralResult();
		result.exceptionalSubgraphs = foundPatterns;
		result.totalNumber = foundPatterns.length;
		// Gson serializes fields by reflection, so renaming a field of OveralResult, FinalPattern
		// or FinalEdge changes the JSON keys.
		Gson gson = new GsonBuilder().setPrettyPrinting().create(); // Gson is Google library for json object mapping
		// try-with-resources closes the writer on every path; an existing results.json is
		// overwritten.
		try(FileWriter writer = new FileWriter(outputFolderPath+Utilities.getFileSeparator()+"results.json")){
			gson.toJson(result,writer);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Retrieve the results of the current computer in an user-friendly form
	 * @return
	 */
	private FinalPattern[] makeFinalPatterns(){
		FinalPattern[] finalPatterns = new FinalPattern[computer.getExceptionalPatterns().size()];
		int curIndex = 0;
		//for each pattern in the computer
		for(Pattern pattern: computer.getExceptionalPatterns()){
			int observedWeight = 0;
			for(long wPe: pattern.getWeightPerEdge()){
				observedWeight += wPe;
			}
			
			double expectedWeight = 0;
			// Only the first connected component is used, so every pattern must have at least one.
			for(Edge edge: pattern.getConnectedComponents().get(0)){
				expectedWeight += edge.getNbExpectedTransactions();
			}
			// Scales the expected count to the context. Example: 50 expected transactions, context
			// weight 200, 1000 transactions gives 50*200/1000 = 10; the int cast below truncates
			// 10.9 to 10.
			expectedWeight = expectedWeight * pattern.getWeightOfContext() / computer.getGraph().getSetOfEdges().getNumberOfTransactions();
			
			//the observed support of the subgraph is the sum of the observed support of edges
			finalPatterns[curIndex] = new FinalPattern(pattern.getWraccScore(), pattern.getConnectedComponents().get(0).size(), observedWeight, (int)expectedWeight);
			//make context
			String key,value;
			// Symbolic contexts are indexed in parallel with the graph's symbolic attributes.
			for(int i=0;i<pattern.getContext().getSymbolicContexts().length;i++){
				//retrieve the attribute name
				key = computer.getGraph().getSymbolicAttributes()[i].getAttributeName();
				
				//retrieve the attribute value
				if(pattern.getContext().getSymbolicContexts()[i] == null || pattern.getContext().getSymbolicContexts()[i].isAll()){
					//Context is "all"
					value = "*";
				}else{
					//Context is a particular value
					value = computer.getGraph().getSymbolicAttributes()[i].getValuesMapping().get(pattern.getContext().getSymbolicContexts()[i].getValue());
				}
				//add key-value to context HashMap of finalPattern
				finalPatterns[curIndex].getContext().put(key, value);
			}
			//retrieve context for each numeric attribute (from minValue to maxValue of the interval)
			for(int i=0; i<pattern.getContext().getNumericContexts().length;i++){
				// Writes the interval as mapped min and max values, e.g. "[3.0,7.5]".
				if(pattern.getContext().getNumericContexts()[i] != null){
					key = computer.getGraph().getNumericAttributes()[i].getAttributeName();
					value = "[" + String.valueOf(computer.getGraph().getNumericAttributes()[i].getValuesMapping()[pattern.getContext().getNumericContexts()[i].getMinValue()]);
					value = value + "," + String.valueOf(computer.getGraph().getNumericAttributes()[i].getValuesMapping()[pattern.getContext().getNumericContexts()[i].getMaxValue()]) + "]";
					finalPatterns[curIndex].getContext().put(key, value);
				}else{
					// This branch writes the attribute's full range, from mapped index 0 up to its
					// max value.
					key = computer.getGraph().getNumericAttributes()[i].getAttributeName();
					value = "[" + String.valueOf(computer.getGraph().getNumericAttributes()[i].getValuesMapping()[0]);
					value = value + "," + String.valueOf(computer.getGraph().getNumericAttributes()[i].getValuesMapping()[computer.getGraph().getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMaxValue()]) + "]";
					finalPatterns[curIndex].getContext().put(key, value);
				}
			}
			
			// i walks the edges in component order, so the per-edge WRAcc and weight lists must
			// follow that same order.
			int i = 0;
			//make Subgraph
			for(Edge edge: pattern.getConnectedComponents().get(0)){
				FinalEdge fEdge = new FinalEdge(computer.getGraph().getVertices()[edge.getStartingVertex()], 
						computer.getGraph().getVertices()[edge.getEndingVertex()], pattern.getWraccPerEdge().get(i), pattern.getWeightPerEdge().get(i));
				finalPatterns[curIndex].getSubgraph()[i] = fEdge;
				i++;
			}
			//sort the edge alphabetically to get a better output
			Arrays.sort(finalPatterns[curIndex].getSubgraph());
			curIndex++;
		}
		return finalPatterns;
	}

	/**
	 * Write to the output statistics file the essential information of the computer
	 */
	private void writeStatisticsFile() {
		// open the file to write the stats
		try (BufferedWriter resultFile = new BufferedWriter(new FileWriter(outputFolderPath+Utilities.getFileSeparator()+statisticsFilePath))) {
			/*
			 * Write the preferences in the file
			 */
			resultFile.write("parameters:\n");
			// Each entry is written as one "name:value" line.
			resultFile.write("minWeight:"+computer.getDesignPoint().getMinWeight()+"\n");
			resultFile.write("minVertexSize:"+computer.getDesignPoint().getMinVertexSize()+"\n");
			resultFile.write("minEdgeSize:"+computer.getDesignPoint().getMinEdgeSize()+"\n");
			resultFile.write("minSumWracc:"+computer.getDesignPoint().getMinSumWracc()+"\n");
			resultFile.write("minWraccPerEdge:"+computer.getDesignPoint().getMinWraccPerEdge()+"\n");
			
			/*
			 * Write the statistics in the file
			 */
			resultFile.write("resultStatistics:\n");
			resultFile.write("loadingTimeInMS:"+computer.getStatistics().loadingTimeInMS+"\n");
			resultFile.write("miningTimeInMS:"+computer.getStatistics().miningTimeInMS+"\n");
			resultFile.write("postProcessingTimeInMS:"+computer.getStatistics().postProcessingTimeInMS+"\n");
			resultFile.write("nbExploredContexts:"+computer.getStatistics().nbExploredContexts+"\n");
			resultFile.write("nbGoodContexts:"+computer.getStatistics().nbGoodContexts+"\n");
			resultFile.write("nbExceptionalSubgraphs:"+computer.getStatistics().nbExceptionalSubgraphs+"\n");
			resultFile.write("nbPatternsAfterPostProcessing:"+computer.getStatistics().nbPatternsAfterPostProcessing+"\n");
			resultFile.write("usedModel:"+computer.getDesignPoint().getUsedModel()+"\n");

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gson writes these two fields as the top-level keys of results.json.
	 */
	class OveralResult{
		int totalNumber;
		FinalPattern[] exceptionalSubgraphs;
	}
}
