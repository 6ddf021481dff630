/*
 * Runs the whole program with the exhaustive search on TestFiles.TRIPS and checks results.json.
 * The tests cover the pattern count and the best pattern, the order under WRAcc and under lift,
 * the threshold parameters, and the enumNoneSymbolic switch. Supports and measures are recomputed
 * from TRIPS through checkAgainstTrips.
 */
package exhaustive.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import mainpackage.TestFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExhaustiveSearchTest {

	@TempDir
	Path dir;

	/**
	 * The input path goes first; TestFiles.run adds the output folder after the given parameters.
	 */
	private JsonObject run(String... parameters) throws Exception {
		String[] lines = new String[parameters.length + 1];
		lines[0] = "inputFilePath:" + TestFiles.trips(dir);
		System.arraycopy(parameters, 0, lines, 1, parameters.length);
		return TestFiles.results(TestFiles.run(dir, lines));
	}

	@Test
	void findsTheContextsWhoseSubgraphsStandOut() throws Exception {
		JsonObject results = run();
		JsonArray patterns = results.getAsJsonArray("exceptionalSubgraphs");
		// The default run finds 25 patterns.
		assertEquals(25, results.get("totalNumber").getAsInt());
		JsonObject best = patterns.get(0).getAsJsonObject();
		assertEquals("f", best.getAsJsonObject("context").get("gender").getAsString());
		assertEquals("[20.0,30.0]", best.getAsJsonObject("context").get("age").getAsString());
		JsonObject edge = best.getAsJsonArray("subgraph").get(0).getAsJsonObject();
		// The best context, f with ages 20 to 30, has 4 + 3 = 7 A->B rows.
		assertEquals("A->B:7", edge.get("startingV").getAsString() + "->" + edge.get("endingV").getAsString() + ":" + edge.get("weight").getAsInt());
		TestFiles.checkAgainstTrips(results, false);
		// The trailing newline keeps 25 from matching as the prefix of a larger count.
		assertTrue(Files.readString(dir.resolve("out/statistics.txt")).contains("nbExceptionalSubgraphs:25\n"));
	}

	@Test
	void scoresAndOrdersByWraccOrLift() throws Exception {
		JsonArray patterns = run("measure:wracc").getAsJsonArray("exceptionalSubgraphs");
		for (int i = 1; i < patterns.size(); i++)
			assertTrue(score(patterns, i - 1) >= score(patterns, i));

		// Under lift the recomputed measure is observed·n/(context weight·expected) rather than
		// WRAcc.
		JsonObject results = run("measure:lift");
		TestFiles.checkAgainstTrips(results, true);
		patterns = results.getAsJsonArray("exceptionalSubgraphs");
		// lift orders by observed weight first, then by score
		for (int i = 1; i < patterns.size(); i++) {
			int previous = support(patterns, i - 1), current = support(patterns, i);
			assertTrue(previous > current || previous == current && score(patterns, i - 1) >= score(patterns, i));
		}
		// The first pattern's observed support is 25, the number of data rows in TRIPS.
		assertEquals(25, support(patterns, 0));
	}

	private static double score(JsonArray patterns, int i) {
		return patterns.get(i).getAsJsonObject().get("wRAccSum").getAsDouble();
	}

	private static int support(JsonArray patterns, int i) {
		return patterns.get(i).getAsJsonObject().get("observedSupport").getAsInt();
	}

	@Test
	void keepsOnlySubgraphsPassingEveryThreshold() throws Exception {
		// Each threshold is checked against the output below. The edge WRAcc bound is 0.02, the
		// larger of minWraccPerEdge and difStarThreshold.
		JsonObject results = run("minWeight:2", "minEdgeSize:2", "minVertexSize:3", "minTotalWeight:5", "minWracc:0.09",
				"minWraccPerEdge:0.01", "difStarThreshold:0.02");
		int total = results.get("totalNumber").getAsInt();
		// Between 1 and 24 patterns, so the thresholds removed some of the 25 default patterns but
		// not all of them.
		assertTrue(total > 0 && total < 25, "" + total);
		for (JsonElement element : results.getAsJsonArray("exceptionalSubgraphs")) {
			JsonObject pattern = element.getAsJsonObject();
			JsonArray edges = pattern.getAsJsonArray("subgraph");
			Set<String> vertices = new HashSet<>();
			for (JsonElement e : edges) {
				JsonObject edge = e.getAsJsonObject();
				vertices.add(edge.get("startingV").getAsString());
				vertices.add(edge.get("endingV").getAsString());
				assertTrue(edge.get("weight").getAsInt() >= 2, pattern.toString());
				assertTrue(edge.get("WRAcc").getAsDouble() >= 0.02, pattern.toString());
			}
			// The vertex count comes from the distinct endpoints of the pattern's edges.
			assertTrue(edges.size() >= 2 && vertices.size() >= 3, pattern.toString());
			assertTrue(pattern.get("observedSupport").getAsInt() >= 5, pattern.toString());
			assertTrue(pattern.get("wRAccSum").getAsDouble() >= 0.09, pattern.toString());
		}
		TestFiles.checkAgainstTrips(results, false);
	}

	@Test
	void enumNoneSymbolicFalseNeverMakesNoneAContextValue() throws Exception {
		// By default none is enumerated like any other gender; with the switch off it never
		// appears, while f and m still do.
		assertTrue(genders(run()).contains("none"));
		Set<String> genders = genders(run("enumNoneSymbolic:false"));
		assertFalse(genders.contains("none"), genders.toString());
		assertTrue(genders.contains("f") && genders.contains("m"), genders.toString());

		// an attribute whose only value is none has no value to enumerate: the search still ends
		String[] rows = TestFiles.TRIPS.clone();
		// Prepends a kind column: its header, type S, query *, and the value none on every data
		// row.
		for (int i = 0; i < rows.length; i++)
			rows[i] = (i == 0 ? "kind;" : i == 1 ? "S;" : i == 2 ? "*;" : "none;") + rows[i];
		// Only checks that the run finished and wrote totalNumber.
		assertTrue(TestFiles.results(TestFiles.run(dir, "inputFilePath:" + TestFiles.write(dir, "kind.csv", rows), "enumNoneSymbolic:false")).has("totalNumber"));
	}

	private static Set<String> genders(JsonObject results) {
		Set<String> genders = new HashSet<>();
		for (JsonElement pattern : results.getAsJsonArray("exceptionalSubgraphs"))
			genders.add(pattern.getAsJsonObject().getAsJsonObject("context").get("gender").getAsString());
		return genders;
	}
}
