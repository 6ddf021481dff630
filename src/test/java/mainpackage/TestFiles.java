package mainpackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import controller.GraphLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Graph;

import renvavel.MobilityType;

/**
 * Writes the files a test needs and runs the program on them.
 */
public class TestFiles {

	public static Path write(Path dir, String name, String... lines) throws IOException {
		Path file = dir.resolve(name);
		Files.write(file, Arrays.asList(lines));
		return file;
	}

	/**
	 * Writes a parameters file with outputFolderPath set to dir/out and the given lines, then
	 * runs MainClass.main on it.
	 */
	public static Path run(Path dir, String... parameters) throws IOException {
		String[] lines = Arrays.copyOf(parameters, parameters.length + 1);
		lines[parameters.length] = "outputFolderPath:" + dir.resolve("out");
		MainClass.main(new String[] { write(dir, "parameters.txt", lines).toString() });
		return dir.resolve("out");
	}

	/**
	 * Loads the transactions file as the program does under the given model.
	 */
	public static Graph load(Path trips, MobilityType usedModel) {
		GraphLoader loader = new GraphLoader();
		loader.setInputFilePath(trips.toString());
		loader.loadData(usedModel, false, true);
		return loader.getGraph();
	}

	public static JsonObject results(Path outputFolder) throws IOException {
		return JsonParser.parseString(Files.readString(outputFolder.resolve("results.json"))).getAsJsonObject();
	}

	/**
	 * Trips of two attributes, gender (with a "none" value) and age, between vertices A to E.
	 * Women of 20 and 30 mostly go from A to B.
	 */
	public static final String[] TRIPS = { "gender;age;from;to", "S;N;o;d", "*;*;*;*",
			"f;20;A;B", "f;20;A;B", "f;20;A;B", "f;20;A;B", "f;20;B;C",
			"f;30;A;B", "f;30;A;B", "f;30;A;B", "f;30;C;D",
			"f;40;B;C", "f;40;D;E",
			"m;20;B;C", "m;20;B;C", "m;20;C;D", "m;20;D;E",
			"m;30;C;D", "m;30;C;D", "m;30;E;A", "m;30;E;A",
			"m;40;D;E", "m;40;D;E", "m;40;A;B",
			"none;30;E;A", "none;30;E;A", "none;30;A;B" };

	public static Path trips(Path dir) throws IOException {
		return write(dir, "trips.csv", TRIPS);
	}

	/**
	 * Recomputes, from TRIPS and the config model, each pattern's edge weights, observed and
	 * expected support, and measure, and compares them with results.json.
	 */
	public static void checkAgainstTrips(JsonObject results, boolean lift) {
		int n = TRIPS.length - 3;
		for (JsonElement element : results.getAsJsonArray("exceptionalSubgraphs")) {
			JsonObject pattern = element.getAsJsonObject();
			JsonObject context = pattern.getAsJsonObject("context");
			String gender = context.get("gender").getAsString();
			String[] ages = context.get("age").getAsString().replaceAll("[\\[\\]]", "").split(",");
			List<String[]> rows = new ArrayList<>();
			for (String row : Arrays.asList(TRIPS).subList(3, TRIPS.length)) {
				String[] cells = row.split(";");
				float age = Float.parseFloat(cells[1]);
				if ((gender.equals("*") || gender.equals(cells[0])) && age >= Float.parseFloat(ages[0]) && age <= Float.parseFloat(ages[1]))
					rows.add(cells);
			}
			int weightOfContext = rows.size();
			int observed = 0;
			double expected = 0;
			for (JsonElement edge : pattern.getAsJsonArray("subgraph")) {
				String from = edge.getAsJsonObject().get("startingV").getAsString(), to = edge.getAsJsonObject().get("endingV").getAsString();
				int inContext = 0, total = 0;
				for (String row : Arrays.asList(TRIPS).subList(3, TRIPS.length))
					if (row.endsWith(";" + from + ";" + to))
						total++;
				for (String[] cells : rows)
					if (cells[2].equals(from) && cells[3].equals(to))
						inContext++;
				assertEquals(inContext, edge.getAsJsonObject().get("weight").getAsLong(), pattern.toString());
				observed += inContext;
				expected += total;
			}
			assertEquals(observed, pattern.get("observedSupport").getAsInt(), pattern.toString());
			assertEquals((int) (expected * weightOfContext / n), pattern.get("expectedSupport").getAsInt(), pattern.toString());
			double measure = lift ? observed * n / (weightOfContext * expected)
					: (double) weightOfContext / n * ((double) observed / weightOfContext - expected / n);
			assertEquals(measure, pattern.get("wRAccSum").getAsDouble(), 1e-9, pattern.toString());
		}
	}
}
