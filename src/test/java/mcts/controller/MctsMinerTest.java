package mcts.controller;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import mainpackage.TestFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MctsMinerTest {

	@TempDir
	Path dir;

	@Test
	void recordsExceptionalSubgraphsWithTheWeightOfTheirOwnContext() throws Exception {
		Path out = TestFiles.run(dir, "inputFilePath:" + TestFiles.trips(dir), "searchApproach:mcts", "nbIterationsMcts:60");
		JsonObject results = TestFiles.results(out);
		assertTrue(results.get("totalNumber").getAsInt() > 5, results.toString());
		// expected support is scaled by each pattern's own context weight, also for the patterns
		// recorded from a rollout's best context
		TestFiles.checkAgainstTrips(results, false);
		String statistics = Files.readString(out.resolve("statistics.txt"));
		assertTrue(statistics.contains("nbExceptionalSubgraphs:" + results.get("totalNumber").getAsInt() + "\n"), statistics);
	}
}
