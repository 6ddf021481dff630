/*
 * Tests that parameter loading reads "key:value" lines from a file into a DesignPoint, with
 * defaults for any key left out, and that running the program rejects a missing argument and
 * unknown measure or post-processing names. Each case writes its parameter lines into the per-test
 * temporary folder with the TestFiles helper and passes the path on.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import mainpackage.MainClass;
import mainpackage.TestFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvavel.MobilityType;

class ParametersTest {

	/**
	 * JUnit injects a fresh temporary directory, so files written by one test never reach another.
	 */
	@TempDir
	Path dir;

	@Test
	void readsEveryKnownKeyAndKeepsDefaultsForTheRest() throws Exception {
		DesignPoint dp = Utilities.loadParameters(TestFiles.write(dir, "p.txt",
				"inputFilePath:C:\\data\\trips.csv", "outputFolderPath:out", "minWeight:2", "minTotalWeight:3",
				"minEdgeSize:4", "minVertexSize:5", "minWracc:0.5", "minWraccPerEdge:0.25", "usedModel:radiation",
				"saveModelResult:TRUE", "saveModelFilePath:model.csv", "postProcessing:coverageSummary",
				"modelDataFilePath:vertices.csv", "redundancyThreshold:0.6", "measure:lift",
				"enumNoneSymbolic:false", "nbIterationsMcts:7", "searchApproach:mcts", "difStarThreshold:0.1",
				"unknownKey:1").toString());
		assertEquals("C:\\data\\trips.csv", dp.getInputFilePath());
		assertEquals("out", dp.getOutputFolderPath());
		assertEquals(2, dp.getMinWeight());
		assertEquals(3, dp.getMinTotalWeight());
		assertEquals(4, dp.getMinEdgeSize());
		assertEquals(5, dp.getMinVertexSize());
		// The key "minWracc" is read by getMinSumWracc.
		assertEquals(0.5, dp.getMinSumWracc());
		assertEquals(0.25, dp.getMinWraccPerEdge());
		assertEquals(MobilityType.radiation, dp.getUsedModel());
		assertTrue(dp.isSaveModelResult());
		assertEquals("model.csv", dp.getSaveModelFilePath());
		assertEquals("coverageSummary", dp.getPostProcessing());
		assertEquals("vertices.csv", dp.getModelDataFilePath());
		assertEquals(0.6, dp.getRedundancyThreshold());
		assertEquals("lift", dp.getMeasure());
		assertFalse(dp.isEnumNoneSymbolic());
		assertEquals(7, dp.getNbIterationsMcts());
		assertEquals(SearchApproach.mcts, dp.getSearchApproach());
		assertEquals(0.1, dp.getDifStarThreshold());

		// A file with only the input path shows the defaults of every other checked key.
		dp = Utilities.loadParameters(TestFiles.write(dir, "q.txt", "inputFilePath:in.csv").toString());
		assertEquals(1, dp.getMinWeight());
		assertEquals(0.00001, dp.getMinSumWracc());
		assertEquals(MobilityType.config, dp.getUsedModel());
		assertFalse(dp.isSaveModelResult());
		assertEquals("none", dp.getPostProcessing());
		assertEquals(0.8, dp.getRedundancyThreshold());
		assertEquals("wracc", dp.getMeasure());
		assertTrue(dp.isEnumNoneSymbolic());
		assertEquals(1000, dp.getNbIterationsMcts());
		assertEquals(SearchApproach.exhaustive, dp.getSearchApproach());
		// Here -1 is the expected default for difStarThreshold.
		assertEquals(-1, dp.getDifStarThreshold());
	}

	@Test
	void rejectsAMissingArgumentAndUnknownMeasureOrPostProcessing() throws Exception {
		// An empty argument array must fail before any file is read.
		assertTrue(assertThrows(RuntimeException.class, () -> MainClass.main(new String[0])).getMessage()
				.contains("you must specify one parameter"));
		String measure = assertThrows(RuntimeException.class, () -> TestFiles.run(dir, "measure:accuracy")).getMessage();
		assertEquals("this measure is unknown: accuracy. Please use one of: wracc, lift", measure);
		String post = assertThrows(RuntimeException.class, () -> TestFiles.run(dir, "postProcessing:Jaccard")).getMessage();
		// The expected text has no space before "coverageSummary", so this exact match breaks on
		// any change to the message wording.
		assertEquals("this post-processing is unknown: Jaccard. Please use one of: none, jaccardSummary,coverageSummary", post);
	}
}
