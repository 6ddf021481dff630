/*
 * Checks the query row that limits which transactions are mined.
 * TransactionsFilter.filterTransactionsUsingQuery sets a bit for each kept transaction and fills
 * one OneAttributeQuery per symbolic and per numeric attribute. A dash in the file's query row
 * keeps that attribute at * in the exhaustive results.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import mainpackage.TestFiles;

import model.BitSetIterator;
import model.Graph;
import model.OneAttributeQuery;

import org.apache.lucene.util.OpenBitSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvavel.MobilityType;

class QueryTest {

	@TempDir
	Path dir;

	/**
	 * The nine rows collapse into six transactions: f20, f30, f40, m20, m30 and m40, in order of
	 * first appearance.
	 */
	private Path trips(String query) throws Exception {
		return TestFiles.write(dir, "trips.csv", "gender;age;from;to", "S;N;o;d", query,
				"f;20;A;B", "f;20;A;B", "f;30;A;B", "f;40;B;C", "m;20;B;C", "m;30;C;A", "m;40;A;C", "f;20;A;B", "f;30;A;B");
	}

	/**
	 * The sym and num arrays are filled by the filter call; the set bits are collected until
	 * getNext returns -1.
	 */
	private Set<Integer> filter(Graph graph, String query, OneAttributeQuery[] sym, OneAttributeQuery[] num) {
		OpenBitSet kept = new OpenBitSet(graph.getNbTransactions());
		TransactionsFilter.filterTransactionsUsingQuery(kept, graph, query, sym, num);
		Set<Integer> indices = new HashSet<>();
		BitSetIterator iterator = new BitSetIterator(kept);
		for (int i; (i = iterator.getNext()) >= 0;)
			indices.add(i);
		return indices;
	}

	@Test
	void keepsTheRowsEachQueryFormSelects() throws Exception {
		Graph graph = TestFiles.load(trips("*;*;*;*"), MobilityType.config);
		// transactions: 0 f20, 1 f30, 2 f40, 3 m20, 4 m30, 5 m40
		OneAttributeQuery[] sym = new OneAttributeQuery[1], num = new OneAttributeQuery[1];

		// Stars keep every transaction. The symbolic query holds -1, and the numeric query covers
		// ranks 0 to 2, that is ages 20, 30 and 40; both attributes stay enumerated.
		assertEquals(Set.of(0, 1, 2, 3, 4, 5), filter(graph, "*;*", sym, num));
		assertEquals(-1, sym[0].getSymbolicValue());
		assertEquals(0, num[0].getMinNumValue());
		assertEquals(2, num[0].getMaxNumValue());
		assertTrue(sym[0].isEnumerate() && num[0].isEnumerate());

		// A dash also keeps every transaction, but marks the attribute as not enumerated.
		assertEquals(Set.of(0, 1, 2, 3, 4, 5), filter(graph, "-;-", sym, num));
		assertFalse(sym[0].isEnumerate() || num[0].isEnumerate());

		// f is symbolic index 0, which selects transactions 0 to 2.
		assertEquals(Set.of(0, 1, 2), filter(graph, "f;*", sym, num));
		assertEquals(0, sym[0].getSymbolicValue());

		// The bounds 25 and 40 map to ranks 1 and 2 (ages 30 and 40), which keep f30, f40, m30 and
		// m40.
		assertEquals(Set.of(1, 2, 4, 5), filter(graph, "*;[25,40]", sym, num));
		assertEquals(1, num[0].getMinNumValue());
		assertEquals(2, num[0].getMaxNumValue());

		// Both conditions must hold: m and an age of 20 or 30 leave transactions 3 and 4.
		assertEquals(Set.of(3, 4), filter(graph, "m;[20,30]", sym, num));

		// a lower bound below the smallest value
		assertEquals(Set.of(0, 3), filter(graph, "*;[10,25]", sym, num));
		// A lower bound of 10 maps to rank 0 and an upper bound of 25 to rank 0, so only the
		// age-20 transactions 0 and 3 are kept.
		assertEquals(0, num[0].getMinNumValue());
	}

	@Test
	void aDashKeepsTheAttributeAtStarInTheExhaustiveResults() throws Exception {
		// With a star for gender, the full run finds contexts on the value f.
		trips("*;*;*;*");
		Set<String> genders = new HashSet<>();
		for (JsonElement p : TestFiles.results(TestFiles.run(dir, "inputFilePath:" + dir.resolve("trips.csv"))).getAsJsonArray("exceptionalSubgraphs"))
			genders.add(p.getAsJsonObject().getAsJsonObject("context").get("gender").getAsString());
		assertTrue(genders.contains("f"), genders.toString());

		// With a dash for gender, there are still results, but none of them fixes a gender.
		trips("-;*;*;*");
		JsonObject results = TestFiles.results(TestFiles.run(dir, "inputFilePath:" + dir.resolve("trips.csv")));
		assertTrue(results.get("totalNumber").getAsInt() > 0);
		for (JsonElement p : results.getAsJsonArray("exceptionalSubgraphs"))
			assertEquals("*", p.getAsJsonObject().getAsJsonObject("context").get("gender").getAsString());
	}
}
