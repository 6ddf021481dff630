/*
 * Checks the mobility models that give each edge its expected number of trips. writeFiles builds
 * the trips from an exact gravity law and writes a GPS file and a three-coordinate file placing
 * six vertices on a line. model loads the graph, runs MobilityModelManager and checks that the
 * edges' expected values add up to the edge set's total. The tests then compare each model's
 * predictions, the saved prediction file and the error messages.
 */
package renvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mainpackage.TestFiles;

import model.Edge;
import model.Graph;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.DesignPoint;

/**
 * Six vertices one kilometre (GPS file) or one unit (x;y;z file) apart on a line, with
 * T(i,j) = 6 Pi Pj / d(i,j) trips between every pair at most three apart: an exact gravity law.
 */
class MobilityModelsTest {

	private static final int[] POPULATION = { 1, 2, 3, 2, 1, 3 };
	/**
	 * Degrees of latitude per kilometre for the 6371 km radius that GeoUtilities uses, so a step
	 * of this size along a meridian is one kilometre of great-circle distance.
	 */
	private static final double KM_IN_DEGREES = 180 / (Math.PI * 6371);

	@TempDir
	Path dir;

	private Path gps, xyz;

	@BeforeEach
	void writeFiles() throws Exception {
		List<String> trips = new ArrayList<>(List.of("g;from;to", "S;o;d", "*;*;*"));
		List<String> gpsRows = new ArrayList<>(List.of("id;latitude;longitude;population"));
		List<String> xyzRows = new ArrayList<>(List.of("id;x;y;z;population"));
		for (int i = 0; i < 6; i++) {
			// Same longitude, latitude stepping by one kilometre, so V_i and V_j lie |i-j| km
			// apart.
			gpsRows.add("V" + i + ";" + (45 + i * KM_IN_DEGREES) + ";4.8;" + POPULATION[i]);
			// The step (2,3,6)/7 has length sqrt(4+9+36)/7 = 1, so V_i and V_j lie |i-j| units
			// apart.
			xyzRows.add("V" + i + ";" + (2 * i / 7.0) + ";" + (3 * i / 7.0) + ";" + (6 * i / 7.0) + ";" + POPULATION[i]);
			for (int j = 0; j < 6; j++)
				for (int n = 0; n < observed(i, j); n++)
					trips.add((n % 2 == 0 ? "a" : "b") + ";V" + i + ";V" + j);
		}
		Files.write(dir.resolve("trips.csv"), trips);
		gps = Files.write(dir.resolve("gps.csv"), gpsRows);
		xyz = Files.write(dir.resolve("xyz.csv"), xyzRows);
	}

	/**
	 * For example, V1 to V2 gives 6·2·3/1 = 36 and V0 to V3 gives 6·1·2/3 = 4. Since 6 is a
	 * multiple of every distance from 1 to 3, the integer division is exact.
	 */
	private static int observed(int i, int j) {
		int d = Math.abs(i - j);
		return d == 0 || d > 3 ? 0 : 6 * POPULATION[i] * POPULATION[j] / d;
	}

	/**
	 * Without a vertices file only usedModel is set; model fails for the models that need one.
	 */
	private Graph model(String usedModel, Path vertices) {
		DesignPoint designPoint = new DesignPoint();
		designPoint.setUsedModel(usedModel);
		if (vertices != null)
			designPoint.setModelDataFilePath(vertices.toString());
		Graph graph = TestFiles.load(dir.resolve("trips.csv"), designPoint.getUsedModel());
		new MobilityModelManager(designPoint, graph).calculateExpectedValues();
		double sum = 0;
		for (Edge edge : graph.getSetOfEdges().getListOfEdges())
			sum += edge.getNbExpectedTransactions();
		assertEquals(sum, graph.getSetOfEdges().getTotalExpectedWeight(), 1e-9);
		return graph;
	}

	private static int position(Graph graph, int vertex) {
		// Reads the vertex's position from the digit in its name, so V3 gives 3.
		return graph.getVertices()[vertex].charAt(1) - '0';
	}

	@Test
	void configExpectsTheObservedCounts() {
		Graph graph = model("config", null);
		for (Edge edge : graph.getSetOfEdges().getListOfEdges())
			assertEquals(edge.getNbTransactions(), edge.getNbExpectedTransactions());
		assertEquals(graph.getSetOfEdges().getNumberOfTransactions(), graph.getSetOfEdges().getTotalExpectedWeight());
	}

	@Test
	void gravityModelsRecoverAnExactGravityLawOnBothFileKinds() {
		// Every gravity variant, on both file kinds, must reproduce each edge's count to a
		// relative tolerance of 1e-6.
		for (String usedModel : new String[] { "gravity", "gravityDeterrence0", "gravityDeterrence1" })
			for (Path vertices : new Path[] { gps, xyz })
				for (Edge edge : model(usedModel, vertices).getSetOfEdges().getListOfEdges())
					assertEquals(edge.getNbTransactions(), edge.getNbExpectedTransactions(), 1e-6 * edge.getNbTransactions(), usedModel + " " + vertices);
	}

	@Test
	void radiationFollowsItsFormulaWithNeighboursOrderedByDistance() {
		double total = 0;
		for (int p : POPULATION)
			total += p;
		double leaving = observed(0, 1) + observed(0, 2) + observed(0, 3);
		// from V0 the vertices in the circle reaching V3 are V1 and V2
		double s = POPULATION[1] + POPULATION[2];
		// Leaving V0: 12 + 9 + 4 = 25 trips; the total population is 12 and s = 5. Expected =
		// 25·1·2/((11/12)·6·8) = 50/44 ≈ 1.136.
		double expected = leaving * POPULATION[0] * POPULATION[3] / ((1 - POPULATION[0] / total) * (POPULATION[0] + s) * (POPULATION[0] + POPULATION[3] + s));
		for (Path vertices : new Path[] { gps, xyz }) {
			Graph graph = model("radiation", vertices);
			Edge edge = graph.getSetOfEdges().getEdge(graph.verticesIndices.get("V0"), graph.verticesIndices.get("V3"));
			assertEquals(expected, edge.getNbExpectedTransactions(), 1e-9);
		}
	}

	@Test
	void radiationDeterrenceMatchesTheObservedTotalOfEachDistanceBin() {
		for (Path vertices : new Path[] { gps, xyz }) {
			Graph graph = model("radiationDeterrence", vertices);
			// One bin per distance from 0 to 5, indexed by the gap between vertex positions.
			double[] observedPerDistance = new double[6], expectedPerDistance = new double[6];
			for (Edge edge : graph.getSetOfEdges().getListOfEdges()) {
				int d = Math.abs(position(graph, edge.getStartingVertex()) - position(graph, edge.getEndingVertex()));
				observedPerDistance[d] += edge.getNbTransactions();
				expectedPerDistance[d] += edge.getNbExpectedTransactions();
			}
			// Only distances 1 to 3 carry trips; bins 0, 4 and 5 stay empty.
			for (int d = 1; d <= 3; d++)
				assertEquals(observedPerDistance[d], expectedPerDistance[d], 1e-6 * observedPerDistance[d], vertices.toString());
		}
	}

	@Test
	void savesOnePredictionPerOrderedPairWhenAsked() throws Exception {
		Path saved = dir.resolve("model.csv");
		TestFiles.run(dir, "inputFilePath:" + dir.resolve("trips.csv"), "usedModel:gravity", "modelDataFilePath:" + xyz,
				"saveModelResult:true", "saveModelFilePath:" + saved);
		List<String> rows = Files.readAllLines(saved);
		assertEquals("startingVertex,endingVertex,trueValue,expectedValue", rows.get(0));
		// A header plus 6·5 = 30 ordered pairs of distinct vertices.
		assertEquals(31, rows.size());
		for (String row : rows.subList(1, rows.size())) {
			String[] cells = row.split(",");
			int observed = observed(cells[0].charAt(1) - '0', cells[1].charAt(1) - '0');
			assertEquals(observed, Integer.parseInt(cells[2]), row);
			// Pairs four or five apart have no trips, so only their true value 0 is checked.
			if (observed > 0)
				assertEquals(observed, Double.parseDouble(cells[3]), 1e-6 * observed, row);
		}
	}

	@Test
	void reportsAMissingFileAMissingVertexAndTooFewDeterrenceBins() throws Exception {
		assertEquals("you've forgotten to set the modelDataFilePath !",
				assertThrows(RuntimeException.class, () -> model("gravity", null)).getMessage());
		List<String> rows = new ArrayList<>(Files.readAllLines(gps));
		// Index 0 is the header, so index 6 is V5's row.
		rows.remove(6);
		Path missing = Files.write(dir.resolve("missing.csv"), rows);
		assertEquals("the model file does not contain information for all vertices!",
				assertThrows(RuntimeException.class, () -> model("radiation", missing)).getMessage());
		// every vertex pair at its own distance: no bin holds five pairs
		rows = new ArrayList<>(List.of("id;x;y;z;population"));
		// The 15 pairwise gaps (1, 3, 7, 15, 31, 2, 6, 14, 30, 4, 12, 28, 8, 24, 16) are all
		// different.
		int[] x = { 0, 1, 3, 7, 15, 31 };
		for (int i = 0; i < 6; i++)
			rows.add("V" + i + ";" + x[i] + ";0;0;" + POPULATION[i]);
		Path spread = Files.write(dir.resolve("spread.csv"), rows);
		// All three deterrence models reject the spread file with the same message.
		for (String usedModel : new String[] { "gravityDeterrence0", "gravityDeterrence1", "radiationDeterrence" })
			assertEquals("there is only one cell for deterrenceFunction",
					assertThrows(RuntimeException.class, () -> model(usedModel, spread)).getMessage());
	}
}
