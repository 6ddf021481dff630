/*
 * Reads a colon-separated key:value parameter file line by line into a fresh DesignPoint, so keys
 * that are absent keep their defaults. Also creates a single folder and returns the OS file
 * separator, which is computed once and cached in a static field.
 */
package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

public class Utilities {
	
	/**
	 * An empty string means the separator has not been computed yet. getFileSeparator fills it on
	 * its first call.
	 */
	private static String fileSeparator="";//Depends on the OS
	
	/* Load the parameters contained in the parameter file.
	 * 
	 * @param paramFilePath
	 * 	Path to the parameter file.
	 * @return designPoint
	 * 	This is a data structure containing all parameters defining a design point, it also contain the default parameter values.
	 */
	public static DesignPoint loadParameters(String paramFilePath){
		DesignPoint designPoint=new DesignPoint();
		try (BufferedReader paramFile = new BufferedReader(new FileReader(new File(paramFilePath)))) {
			String line;

			// Lines are applied in order, so a key that appears twice takes its last value.
			while((line = paramFile.readLine())!= null){

				// Split only on the first ':' so that values such as Windows paths stay intact
				String[] elements = line.split(":", 2);

				// Keys are case-sensitive, and blank lines or unknown keys fall through untouched.
				// A known key with no colon makes elements[1] throw
				// ArrayIndexOutOfBoundsException, which this method does not catch.
				switch (elements[0]) {
				case "inputFilePath":
					designPoint.setInputFilePath(elements[1]);
					break;
					
				case "outputFolderPath":
					designPoint.setOutputFolderPath(elements[1]);
					break;
					
				case "minWeight":
					// Values are not trimmed, so "minWeight:5" gives 5 but "minWeight: 5" throws
					// NumberFormatException from parseInt.
					designPoint.setMinWeight(Integer.parseInt(elements[1]));
					break;
					
				case "minTotalWeight":
					designPoint.setMinTotalWeight(Integer.parseInt(elements[1]));
					break;
					
				case "minEdgeSize":
					designPoint.setMinEdgeSize(Integer.parseInt(elements[1]));
					break;
					
				case "minVertexSize":
					designPoint.setMinVertexSize(Integer.parseInt(elements[1]));
					break;
					
				// The file key "minWracc" fills the minSumWracc field.
				case "minWracc":
					designPoint.setMinSumWracc(Double.parseDouble(elements[1]));
					break;
					
				case "minWraccPerEdge":
					designPoint.setMinWraccPerEdge(Double.parseDouble(elements[1]));
					break;
					
				case "usedModel":
					designPoint.setUsedModel(elements[1]);
					break;
					
				case "saveModelResult":
					// parseBoolean gives true only for "true" in any letter case. Any other text,
					// including " true", gives false.
					designPoint.setSaveModelResult(Boolean.parseBoolean(elements[1]));
					break;
					
				case "saveModelFilePath":
					designPoint.setSaveModelFilePath(elements[1]);
					break;
					
				case "postProcessing":
					designPoint.setPostProcessing(elements[1]);
					break;
					
				case "modelDataFilePath":
					designPoint.setModelDataFilePath(elements[1]);
					break;
					
				case "redundancyThreshold":
					designPoint.setRedundancyThreshold(Double.parseDouble(elements[1]));
					break;
					
				case "measure":
					// A rejected measure throws a RuntimeException that propagates out of
					// loadParameters. The same holds for unknown names passed to valueOf in the
					// usedModel and searchApproach cases.
					designPoint.setMeasure(elements[1]);
					break;
					
				case "enumNoneSymbolic":
					designPoint.setEnumNoneSymbolic(Boolean.parseBoolean(elements[1]));
					break;
					
				case "nbIterationsMcts":
					designPoint.setNbIterationsMcts(Integer.parseInt(elements[1]));
					break;
					
				case "searchApproach":
					designPoint.setSearchApproach(SearchApproach.valueOf(elements[1]));
					break;
					
				case "difStarThreshold":
					designPoint.setDifStarThreshold(Double.parseDouble(elements[1]));
					break;
				}
				
			}
			
		} catch (FileNotFoundException e) {
			
			// On a missing or unreadable file the stack trace is printed and the DesignPoint is
			// still returned, holding defaults plus any lines read before the failure.
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return designPoint;
	}
	
	// Create a directory if it does not exists.
	public static void createFolderIfNotExist(String folderPath){
		// With NOFOLLOW_LINKS a symbolic link at the path counts as existing, even if its target
		// is absent, so no folder is created.
		if(!Files.exists(Paths.get(folderPath), LinkOption.NOFOLLOW_LINKS)){
			File folder = new File (folderPath);
			// mkdir creates only the last path element and returns false without creating anything
			// if a parent is missing.
			folder.mkdir();
			// The single-argument setters change the owner's permissions only.
			folder.setExecutable(true);
			folder.setReadable(true);
			folder.setWritable(true);
		}
	} 
	
	// Computes the file separator specific to OS.
	public static String getFileSeparator(){
		
		// An os.name starting with "Windows" selects a backslash; every other system gets a
		// forward slash.
		if(fileSeparator.equals("")){
			if(System.getProperty("os.name").startsWith("Windows"))
				fileSeparator ="\\";
			else
				fileSeparator = "/";
		}
		return fileSeparator;
	}
}
