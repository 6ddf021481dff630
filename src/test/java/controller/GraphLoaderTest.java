/*
 * Checks how a transactions file becomes a Graph. Rows with identical attribute values collapse
 * into one weighted transaction, and each edge counts the rows that run along it. Rows whose
 * origin equals their destination are kept only under the config model. A bad type or a row of the
 * wrong width raises an exception with a fixed message. Each test writes its CSV into the
 * temporary folder through load and inspects the Graph returned.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Arrays;

import mainpackage.TestFiles;

import model.Edge;
import model.Graph;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import renvavel.MobilityType;

class GraphLoaderTest {

	@TempDir
	Path dir;

	private Graph load(MobilityType model, String... lines) throws Exception {
		return TestFiles.load(TestFiles.write(dir, "trips.csv", lines), model);
	}

	/**
	 * Header, column types, the all-star query row, then six data rows: f;20 on four of them
	 * (three A->B, one B->C) and m;30 on two (one A->B, one C->C).
	 */
	private static final String[] TRIPS = { "gender;age;from;to", "S;N;o;d", "*;*;*;*",
			"f;20;A;B", "f;20;A;B", "f;20;B;C", "m;30;A;B", "m;30;C;C", "f;20;A;B" };

	@Test
	void collapsesIdenticalRowsIntoWeightedTransactionsAndCountsEdges() throws Exception {
		Graph graph = load(MobilityType.config, TRIPS);
		assertArrayEquals(new String[] { "A", "B", "C" }, graph.getVertices());
		// The six rows hold only two distinct attribute combinations, so there are two
		// transactions, while the edge set still counts all six rows.
		assertEquals(2, graph.getNbTransactions());
		assertEquals(6, graph.getSetOfEdges().getNumberOfTransactions());
		// Transaction 0 is f;20, seen first, and weighs 4; transaction 1 is m;30 and weighs 2.
		assertEquals(4, graph.transWeights[0].weight);
		assertEquals(2, graph.transWeights[1].weight);
		Edge ab = graph.getSetOfEdges().getEdge(0, 1);
		// A->B holds three f;20 rows and one m;30 row, so 4 rows, but its list names each
		// transaction only once, in order 0 then 1.
		assertEquals(4, ab.getNbTransactions());
		assertEquals(Arrays.asList(0, 1), ab.getTransactionsList());
		assertEquals(1, graph.getSetOfEdges().getEdge(1, 2).getNbTransactions());
		// the self-loop row stays under the config model
		assertEquals(1, graph.getSetOfEdges().getEdge(2, 2).getNbTransactions());
		// Symbolic values are indexed by first appearance, so f gets index 0; numeric values map
		// by rank, so 20 then 30.
		assertEquals("f", graph.getSymbolicAttributes()[0].getValuesMapping().get(0));
		assertArrayEquals(new float[] { 20f, 30f }, graph.getNumericAttributes()[0].getValuesMapping());
	}

	@Test
	void dropsSelfLoopRowsUnderTheOtherModels() throws Exception {
		Graph graph = load(MobilityType.gravity, TRIPS);
		// Dropping the C;C row leaves five rows, m;30 keeps a single row, and only the A->B and
		// B->C edges remain.
		assertEquals(5, graph.getSetOfEdges().getNumberOfTransactions());
		assertEquals(1, graph.transWeights[1].weight);
		assertNull(graph.getSetOfEdges().getEdge(2, 2));
		assertEquals(2, graph.getSetOfEdges().getListOfEdges().size());
	}

	@Test
	void rejectsAnUnknownTypeAndARowWithTheWrongNumberOfColumns() {
		assertEquals("the type X does not exist", assertThrows(RuntimeException.class,
				() -> load(MobilityType.config, "g;from;to", "X;o;d", "*;*;*", "f;A;B")).getMessage());
		// The second data row has four cells against three header columns.
		assertEquals("number of attributes is not correct for line number :2", assertThrows(RuntimeException.class,
				() -> load(MobilityType.config, "g;from;to", "S;o;d", "*;*;*", "f;A;B", "f;x;A;B")).getMessage());
	}
}
