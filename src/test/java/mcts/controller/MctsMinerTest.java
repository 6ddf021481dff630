/*
 * Checks the Monte Carlo tree search miner. A 60-iteration run must produce patterns whose
 * weights, supports and measures agree with TRIPS. Backpropagation must count an ancestor reached
 * through two parents only once. A symbolic context set to all values must equal the star context
 * in a HashSet.
 */
package mcts.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import mainpackage.MainClass;
import mainpackage.TestFiles;

import mcts.model.MctsNode;
import mcts.model.MctsScore;
import mcts.model.MctsTree;

import model.GContext;
import model.SymbolicContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvavel.MobilityType;

class MctsMinerTest {

	@TempDir
	Path dir;

	@Test
	void recordsExceptionalSubgraphsWithTheWeightOfTheirOwnContext() throws Exception {
		Path out = TestFiles.run(dir, "inputFilePath:" + TestFiles.trips(dir), "searchApproach:mcts", "nbIterationsMcts:60");
		JsonObject results = TestFiles.results(out);
		// The run finds more than five patterns.
		assertTrue(results.get("totalNumber").getAsInt() > 5, results.toString());
		// expected support is scaled by each pattern's own context weight, also for the patterns
		// recorded from a rollout's best context
		TestFiles.checkAgainstTrips(results, false);
		String statistics = Files.readString(out.resolve("statistics.txt"));
		assertTrue(statistics.contains("nbExceptionalSubgraphs:" + results.get("totalNumber").getAsInt() + "\n"), statistics);
	}

	@Test
	void backpropagationGivesAnAncestorReachedThroughTwoParentsTheQualityOnce() throws Exception {
		// The tree is built over the graph stored in the static MainClass.graph.
		MainClass.graph = TestFiles.load(TestFiles.trips(dir), MobilityType.config);
		MctsNode root = new MctsNode(null, null, new MctsScore(), null);
		// A diamond: left and right both hang from root; leaf's parent is left, and right is added
		// as a linked parent, so root is reached along two paths.
		MctsNode left = new MctsNode(null, null, new MctsScore(), root), right = new MctsNode(null, null, new MctsScore(), root);
		MctsNode leaf = new MctsNode(null, null, new MctsScore(), left);
		leaf.linkedParents.add(right);
		// A single update of 0.5 must leave root with one visit and a total of 0.5, not two visits
		// and 1.0.
		new MctsTree(MainClass.graph, new GContext(1, 1)).update(leaf, 0.5);
		assertEquals(1, root.score.N_s);
		assertEquals(0.5, root.score.E_s);
	}

	@Test
	void aContextResetToAllFindsTheEqualStarContextInAHashSet() {
		// Both contexts are built on one symbolic and no numeric attribute. One holds a default
		// SymbolicContext; the other is built with 2 and then set to all.
		GContext star = new GContext(1, 0), reset = new GContext(1, 0);
		star.getSymbolicContexts()[0] = new SymbolicContext();
		reset.getSymbolicContexts()[0] = new SymbolicContext(2);
		reset.getSymbolicContexts()[0].setAll(true);
		Set<GContext> contexts = new HashSet<>();
		contexts.add(star);
		// Found only if equals and hashCode treat the two contexts alike.
		assertTrue(contexts.contains(reset));
	}
}
