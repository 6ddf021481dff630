/*
 * Checks the files the program writes. It covers the key order of each pattern in results.json,
 * the order of its edges, the layout of statistics.txt and the line count of debugData.txt. It
 * also checks the age range written for a pattern without a numeric context, and the text
 * DebugAndTestManager.printPattern prints for a pattern.
 */
package resultsave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import controller.DebugAndTestManager;
import controller.SupportManager;

import exhaustive.controller.ExhaustiveComputer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mainpackage.MainClass;
import mainpackage.TestFiles;

import model.GContext;
import model.Graph;
import model.NumericContext;
import model.Pattern;
import model.Statistics;
import model.SymbolicContext;

import org.apache.lucene.util.OpenBitSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvavel.MobilityModelManager;
import renvavel.MobilityType;

import utils.DesignPoint;

import valvoza.WraccMeasureComputer;

class OutputTest {

	@TempDir
	Path dir;

	@Test
	void writesResultsStatisticsAndDebugDataIntoANewFolder() throws Exception {
		Path out = TestFiles.run(dir, "inputFilePath:" + TestFiles.trips(dir), "minWeight:2");
		JsonObject results = TestFiles.results(out);
		JsonArray patterns = results.getAsJsonArray("exceptionalSubgraphs");
		assertTrue(patterns.size() > 0);
		assertEquals(patterns.size(), results.get("totalNumber").getAsInt());
		for (JsonElement element : patterns) {
			JsonObject pattern = element.getAsJsonObject();
			// Gson keeps the insertion order of keys, so this fixes the order in which the writer
			// adds the fields.
			assertEquals(List.of("context", "wRAccSum", "observedSupport", "expectedSupport", "subgraph"), new ArrayList<>(pattern.keySet()));
			JsonArray edges = pattern.getAsJsonArray("subgraph");
			// Edges must be in strictly increasing order of their "start;end" names.
			for (int i = 1; i < edges.size(); i++)
				assertTrue(name(edges.get(i - 1)).compareTo(name(edges.get(i))) < 0, edges.toString());
		}
		String statistics = Files.readString(out.resolve("statistics.txt"));
		// The parameters section opens the file: the given minWeight, then minVertexSize and
		// minEdgeSize at 1.
		assertTrue(statistics.startsWith("parameters:\nminWeight:2\nminVertexSize:1\nminEdgeSize:1\n"), statistics);
		assertTrue(statistics.contains("resultStatistics:\nloadingTimeInMS:"), statistics);
		assertTrue(statistics.contains("nbExceptionalSubgraphs:" + patterns.size() + "\n"), statistics);
		assertTrue(statistics.endsWith("usedModel:config\n"), statistics);
		List<String> debug = Files.readAllLines(out.resolve("debugData.txt"));
		// debugData.txt has 16 lines, the first holding symbolicEnumReinitData with a number.
		assertEquals(16, debug.size());
		assertTrue(debug.get(0).matches("symbolicEnumReinitData:\\d+"), debug.get(0));
	}

	@Test
	void writesTheFullRangeForAPatternWithoutANumericContext() throws Exception {
		// Set up before computePatterns: the static graph and measure computer, then the expected
		// values from a default DesignPoint.
		Graph graph = MainClass.graph = TestFiles.load(TestFiles.trips(dir), MobilityType.config);
		SupportManager.measureComputer = new WraccMeasureComputer();
		new MobilityModelManager(new DesignPoint(), graph).calculateExpectedValues();
		ExhaustiveComputer computer = new ExhaustiveComputer(graph, "*;*;*;*", new DesignPoint(), new Statistics());
		computer.computePatterns();
		// With the first pattern's numeric context removed, the writer must print the whole age
		// range from 20 to 40.
		computer.getExceptionalPatterns().get(0).getContext().getNumericContexts()[0] = null;
		// Writes straight into dir, so results.json is read from dir and not from an out folder.
		new ResultWriter(computer, dir.toString(), "statistics.txt", "debugData.txt").writeResult();
		JsonObject context = TestFiles.results(dir).getAsJsonArray("exceptionalSubgraphs").get(0).getAsJsonObject().getAsJsonObject("context");
		assertEquals("[20.0,40.0]", context.get("age").getAsString());
	}

	private static String name(JsonElement edge) {
		return edge.getAsJsonObject().get("startingV").getAsString() + ";" + edge.getAsJsonObject().get("endingV").getAsString();
	}

	@Test
	void printsAPatternsContextAndTransactions() throws Exception {
		Graph graph = TestFiles.load(TestFiles.trips(dir), MobilityType.config);
		GContext context = new GContext(1, 1);
		// Gender index 0 is f. Age ranks 0 to 1 give [20.0,30.0], since the new NumericContext
		// starts at rank 0.
		context.getSymbolicContexts()[0] = new SymbolicContext(0);
		context.getNumericContexts()[0] = new NumericContext();
		context.getNumericContexts()[0].setMaxValue(1);
		OpenBitSet transactions = new OpenBitSet(graph.getNbTransactions());
		transactions.set(0);
		transactions.set(1);
		// CurrentPattern shows the 3 passed to printPattern, and the transactions follow in
		// increasing order, each with a trailing comma.
		assertEquals("------------------------------------------------------------\nCurrentPattern:3\nContext:\ngender:f\nage:[20.0,30.0]\nTransactions:0,1,\n",
				print(new Pattern(context, transactions, graph.getNbTransactions(), null, 0), graph));
		context.getSymbolicContexts()[0] = new SymbolicContext();
		context.getNumericContexts()[0].setMinValue(2);
		context.getNumericContexts()[0].setMaxValue(2);
		// OpenBitSet.clear excludes its end index, so bits 0 and 1 are cleared and only
		// transaction 5, m40, is set.
		transactions.clear(0, 2);
		transactions.set(5);
		assertTrue(print(new Pattern(context, transactions, graph.getNbTransactions(), null, 0), graph).endsWith("gender:*\nage:[40.0,40.0]\nTransactions:5,\n"));
	}

	/**
	 * Captures System.out while printing, and restores it in finally so that later output still
	 * reaches the console if printing throws.
	 */
	private static String print(Pattern pattern, Graph graph) {
		PrintStream standard = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			DebugAndTestManager.printPattern(pattern, graph, 3);
		} finally {
			System.setOut(standard);
		}
		return printed.toString();
	}
}
