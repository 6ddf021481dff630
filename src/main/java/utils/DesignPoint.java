/*
 * Holds every run parameter, starting from the defaults declared below, and is filled in by
 * Utilities.loadParameters through the setters. Most setters store their value unchanged.
 * setMeasure and setPostProcessing accept only the string constants declared at the top and throw
 * a RuntimeException for anything else, keeping the previous value. setUsedModel turns a name into
 * a MobilityType constant, so an unknown name fails there.
 */
package utils;

import renvavel.MobilityType;

public class DesignPoint {

	/**
	 * The three values accepted by setPostProcessing. The default is NO_POSTPROCESSING.
	 */
	public static final String NO_POSTPROCESSING = "none";
	public static final String JACCARD_SUMMARY = "jaccardSummary";
	public static final String COVERAGE_SUMMARY = "coverageSummary";
	
	/**
	 * The two values accepted by setMeasure. The default is WRACC_MEASURE.
	 */
	public static final String WRACC_MEASURE = "wracc";
	public static final String LIFT_MEASURE = "lift";
	
	// Default parameters values
	private static final int minWeightDefault = 1;
	private static final int minVertexSizeDefault = 1;
	private static final int minEdgeSizeDefault = 1;
	private static final double minSumWraccDefault = 0.00001;
	private static final double minWracPerEdgeDefault =  0;
	private static final double defaultRedundancyThreshold=0.8;
	private static final MobilityType modelDefault = MobilityType.config;
	private static final boolean saveModelResultDefault=false;
	// End Default parameter values
	
	// Theses parameters are loaded from the parameter file.
	private int minWeight=minWeightDefault;
	/**
	 * Has no default constant of its own and starts from minWeightDefault, so it is 1 unless the
	 * parameter file sets it.
	 */
	private int minTotalWeight=minWeightDefault; 
	private int minVertexSize=minVertexSizeDefault;
	private int minEdgeSize=minEdgeSizeDefault;
	private double minSumWracc=minSumWraccDefault;
	private double minWraccPerEdge=minWracPerEdgeDefault;
	private MobilityType usedModel = modelDefault;
	private boolean saveModelResult = saveModelResultDefault ;
	
	/**
	 * inputFilePath, outputFolderPath and saveModelFilePath stay null until set. modelDataFilePath
	 * instead starts as an empty string.
	 */
	private String inputFilePath;
	private String modelDataFilePath = "";
	private String outputFolderPath;
	private String saveModelFilePath;
	private String postProcessing = NO_POSTPROCESSING;
	private double redundancyThreshold=defaultRedundancyThreshold;
	private String measure=WRACC_MEASURE;
	private boolean enumNoneSymbolic=true;
	/**
	 * Has a getter but no setter, so it keeps 0.3 whatever the parameter file says.
	 */
	private double mctsMaxNumericJumpRate = 0.3;
	
	
	private int nbIterationsMcts = 1000;
	private SearchApproach searchApproach=SearchApproach.exhaustive;

	/**
	 * Starts at -1 until the parameter file sets it.
	 */
	private double difStarThreshold = -1;
	
	public double getDifStarThreshold() {
		return difStarThreshold;
	}
	
	public void setDifStarThreshold(double difStarThreshold) {
		this.difStarThreshold = difStarThreshold;
	}
	
	public SearchApproach getSearchApproach() {
		return searchApproach;
	}
	
	public void setSearchApproach(SearchApproach searchApproach) {
		this.searchApproach = searchApproach;
	}
	
	public void setNbIterationsMcts(int nbIterationsMcts) {
		this.nbIterationsMcts = nbIterationsMcts;
	}
	
	public int getNbIterationsMcts() {
		return nbIterationsMcts;
	}
	
	public double getMctsMaxNumericJumpRate() {		
		return mctsMaxNumericJumpRate;
	}
	
	public boolean isEnumNoneSymbolic() {
		return enumNoneSymbolic;
	}

	public void setEnumNoneSymbolic(boolean enumNoneSymbolic) {
		this.enumNoneSymbolic = enumNoneSymbolic;
	}

	public int getMinTotalWeight() {
		return minTotalWeight;
	}

	public void setMinTotalWeight(int minTotalWeight) {
		this.minTotalWeight = minTotalWeight;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		// The match is exact and case-sensitive, so "WRACC" or " wracc" throws. A null measure
		// throws NullPointerException from equals.
		if(measure.equals("wracc") || measure.equals("lift"))
			this.measure = measure;
		else
			throw new RuntimeException("this measure is unknown: "+measure+". Please use one of: "+WRACC_MEASURE+", "+LIFT_MEASURE);
	}

	public String getPostProcessing() {
		return postProcessing;
	}

	public String getModelDataFilePath() {
		return modelDataFilePath;
	}

	public void setModelDataFilePath(String modelDataFilePath) {
		this.modelDataFilePath = modelDataFilePath;
	}

	public void setRedundancyThreshold(double redundancyThreshold) {
		this.redundancyThreshold = redundancyThreshold;
	}

	public double getRedundancyThreshold() {
		return redundancyThreshold;
	}

	public void setPostProcessing(String postProcessing) {
		// The same exact, case-sensitive check as setMeasure. A rejected value leaves the current
		// one, initially "none", in place.
		if(postProcessing.equals(NO_POSTPROCESSING) || postProcessing.equals(JACCARD_SUMMARY) || postProcessing.equals(COVERAGE_SUMMARY))
			this.postProcessing = postProcessing;
		else
			throw new RuntimeException("this post-processing is unknown: "+postProcessing+". Please use one of: "+NO_POSTPROCESSING+", "+JACCARD_SUMMARY+","+COVERAGE_SUMMARY);
	}

	public String getSaveModelFilePath() {
		return saveModelFilePath;
	}

	public void setSaveModelFilePath(String saveModelFilePath) {
		this.saveModelFilePath = saveModelFilePath;
	}

	public String getInputFilePath() {
		return inputFilePath;
	}

	public void setInputFilePath(String inputFilePath) {
		this.inputFilePath = inputFilePath;
	}

	public String getOutputFolderPath() {
		return outputFolderPath;
	}

	public void setOutputFolderPath(String outputFilePath) {
		this.outputFolderPath = outputFilePath;
	}

	public int getMinWeight() {
		return minWeight;
	}

	public boolean isSaveModelResult() {
		return saveModelResult;
	}

	public void setSaveModelResult(boolean saveModelResult) {
		this.saveModelResult = saveModelResult;
	}

	public void setUsedModel(String usedModel) {
		// Enum.valueOf needs the exact constant name and throws IllegalArgumentException
		// otherwise, or NullPointerException for null.
		this.usedModel = MobilityType.valueOf(usedModel);
	}

	public MobilityType getUsedModel() {
		return usedModel;
	}

	public double getMinWraccPerEdge() {
		return minWraccPerEdge;
	}

	public void setMinWraccPerEdge(double minWraccPerEdge) {
		this.minWraccPerEdge = minWraccPerEdge;
	}

	public void setMinWeight(int minWeight) {
		this.minWeight = minWeight;
	}

	public int getMinVertexSize() {
		return minVertexSize;
	}

	public void setMinVertexSize(int minVertexSize) {
		this.minVertexSize = minVertexSize;
	}

	public int getMinEdgeSize() {
		return minEdgeSize;
	}

	public void setMinEdgeSize(int minEdgeSize) {
		this.minEdgeSize = minEdgeSize;
	}

	public double getMinSumWracc() {
		return minSumWracc;
	}

	public void setMinSumWracc(double minSumWracc) {
		this.minSumWracc = minSumWracc;
	}
}
