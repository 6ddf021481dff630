/*
 * Checks the post-processing summaries that remove redundant patterns. The first test runs the
 * whole program with each summary and compares the surviving count in results.json with
 * statistics.txt. The second builds four patterns by hand over the TRIPS transactions, calls each
 * summary function directly on a stub searcher, and checks which of the four it keeps, by their
 * original positions.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import interfaces.IPatternSearcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mainpackage.MainClass;
import mainpackage.TestFiles;

import model.Edge;
import model.GContext;
import model.Graph;
import model.Statistics;

import org.apache.lucene.util.OpenBitSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvavel.MobilityType;
import utils.DesignPoint;
import valvoza.WraccMeasureComputer;

class PostProcessingTest {

	@TempDir
	Path dir;

	/**
	 * Finds "name:digits" in statistics.txt and fails the test if that statistic is missing.
	 */
	private int statistic(Path out, String name) throws Exception {
		Matcher matcher = Pattern.compile(name + ":(\\d+)").matcher(Files.readString(out.resolve("statistics.txt")));
		assertTrue(matcher.find());
		return Integer.parseInt(matcher.group(1));
	}

	@Test
	void summariesRemoveRedundantPatternsAndRecordHowManyAreLeft() throws Exception {
		String input = "inputFilePath:" + TestFiles.trips(dir);
		// Three runs: the Jaccard summary, the coverage summary, and the Jaccard summary after an
		// MCTS search of 60 iterations.
		for (String[] run : new String[][] { { "postProcessing:jaccardSummary" }, { "postProcessing:coverageSummary" },
				{ "postProcessing:jaccardSummary", "searchApproach:mcts", "nbIterationsMcts:60" } }) {
			// The input path and the 0.5 threshold come first, then the lines of the run;
			// TestFiles.run appends the output folder.
			String[] lines = new String[run.length + 2];
			lines[0] = input;
			lines[1] = "redundancyThreshold:0.5";
			System.arraycopy(run, 0, lines, 2, run.length);
			Path out = TestFiles.run(dir, lines);
			int left = TestFiles.results(out).get("totalNumber").getAsInt();
			assertEquals(left, statistic(out, "nbPatternsAfterPostProcessing"), String.join(",", run));
			// The count must lie strictly between zero and the number found before
			// post-processing, so each summary removed some patterns but not all of them.
			assertTrue(left > 0 && left < statistic(out, "nbExceptionalSubgraphs"), String.join(",", run));
		}
	}

	/**
	 * Transactions of TRIPS and their weights: 0 f20 (5), 1 f30 (4), 2 f40 (2), 3 m20 (4), 4 m30 (4).
	 * Best first: {0,1}; {0,1,2}, weighted Jaccard 9/11 with the first; {1}, inside the first;
	 * {3,4}, apart.
	 */
	private List<Integer> summarise(BiConsumer<IPatternSearcher, Double> summary) throws Exception {
		// The graph is also stored in the static MainClass.graph, and a WRAcc computer in the
		// static SupportManager.measureComputer; other tests set the same fields.
		Graph graph = MainClass.graph = TestFiles.load(TestFiles.trips(dir), MobilityType.config);
		SupportManager.measureComputer = new WraccMeasureComputer();
		ArrayList<model.Pattern> patterns = new ArrayList<>();
		int[][] transactions = { { 0, 1 }, { 0, 1, 2 }, { 1 }, { 3, 4 } };
		for (int i = 0; i < transactions.length; i++) {
			OpenBitSet set = new OpenBitSet(graph.getNbTransactions());
			for (int t : transactions[i])
				set.set(t);
			// Every pattern gets the whole edge list as its single component, so the four patterns
			// differ only in their transactions and scores.
			ArrayList<ArrayList<Edge>> components = new ArrayList<>();
			components.add(graph.getSetOfEdges().getListOfEdges());
			model.Pattern pattern = new model.Pattern(new GContext(1, 1), set, graph.getNbTransactions(), components, graph.getVertices().length);
			// Scores 0.9, 0.8, 0.7 and 0.6 keep the list ordered best first.
			pattern.setWraccScore(0.9 - i * 0.1);
			patterns.add(pattern);
		}
		Statistics statistics = new Statistics();
		// The stub hands out the shared patterns list, which the summary prunes in place; the
		// surviving list is read back afterwards.
		IPatternSearcher searcher = new IPatternSearcher() {
			public Graph getGraph() { return graph; }
			public ArrayList<model.Pattern> getExceptionalPatterns() { return patterns; }
			public Statistics getStatistics() { return statistics; }
			public DesignPoint getDesignPoint() { return null; }
			public void computePatterns() {}
		};
		// Copied before pruning, so that indexOf maps each survivor back to its original position
		// 0 to 3.
		List<model.Pattern> all = new ArrayList<>(patterns);
		PostProcessingManager.updateTransactionsBitSets(searcher);
		summary.accept(searcher, 0.8);
		assertEquals(patterns.size(), statistics.nbPatternsAfterPostProcessing);
		List<Integer> kept = new ArrayList<>();
		for (model.Pattern pattern : patterns)
			kept.add(all.indexOf(pattern));
		return kept;
	}

	@Test
	void jaccardSummariesWeighTransactionsAndCoverageDropsContainedPatterns() throws Exception {
		// At threshold 0.8 both Jaccard summaries drop {0,1,2}: its weighted Jaccard with {0,1} is
		// (5+4)/(5+4+2) = 9/11 ≈ 0.82. {1} gives 4/9 ≈ 0.44 and stays. Coverage also drops {1}.
		assertEquals(List.of(0, 2, 3), summarise(PostProcessingManager::summariseWithJaccard2));
		assertEquals(List.of(0, 2, 3), summarise(PostProcessingManager::summariseWithJaccard));
		assertEquals(List.of(0, 3), summarise(PostProcessingManager::summariseWithCoverage));
	}
}
