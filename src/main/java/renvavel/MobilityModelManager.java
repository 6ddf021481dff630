package renvavel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import model.Edge;
import model.GeoVertex;
import model.Graph;
import model.LatLong;

import utils.DesignPoint;

public class MobilityModelManager {

	private DesignPoint designPoint;
	private Graph graph;
	
	/**
	 * When true, zero populations are read as 1 so that log-based fits keep them. It is static, so
	 * all managers share it.
	 */
	public static boolean allPopPos = true;

	public MobilityModelManager(DesignPoint designPoint, Graph graph) {
		this.designPoint = designPoint;
		this.graph = graph;
	}

	/**
	 * Exceptions from opening or reading the data file, or from saving the predictions, are
	 * rethrown, so the run stops instead of mining without a model.
	 */
	public void calculateExpectedValues() {
		try {
			MobilityModel model;

			String[] vertices = graph.getVertices();

			final MobilityType usedModel = designPoint.getUsedModel();

			final String modelDataFilePath = designPoint.getModelDataFilePath();

			// The config model reads no data file.
			if (usedModel != MobilityType.config) {
				if (modelDataFilePath.equals("")) {
					throw new RuntimeException("you've forgotten to set the modelDataFilePath !");
				}

				// open modelDataFile and read first line to determine either its GPS coordinate or not
				BufferedReader modelDataFile = new BufferedReader(new FileReader(new File(modelDataFilePath)));
				// The header row decides the format: containing "latitude" means id;lat;lon;pop,
				// otherwise id;c1;c2;c3;pop.
				String line = modelDataFile.readLine();

				boolean gpsCoordinates = false;
				if (line.contains("latitude")) {
					gpsCoordinates = true;
				}

				GeoVertex[] geoVertices = new GeoVertex[vertices.length];
				int i = 0;
				
				double totalPopulation = 0.0;

				while ((line = modelDataFile.readLine()) != null) {
					final String[] elements = line.split(";");
					// Rows whose ID is not a graph vertex are ignored. Storing by graph index
					// keeps geoVertices aligned with graph vertex order.
					if (graph.verticesIndices.containsKey(elements[0])) { // if current city (ID), from .csv, is part of the graph
						final int vIndex = graph.verticesIndices.get(elements[0]);
						geoVertices[vIndex] = new GeoVertex();
						geoVertices[vIndex].id = elements[0];
						if (gpsCoordinates) {
							// city ID, latitude, longitude and population
							geoVertices[vIndex].latLong = new LatLong(Double.parseDouble(elements[1]), Double.parseDouble(elements[2]));
							geoVertices[vIndex].population = Double.parseDouble(elements[3]);
						} else {
							// city ID, three coordinates and population
							geoVertices[vIndex].latLong = new LatLong(Double.parseDouble(elements[1]), Double.parseDouble(elements[2]),
									Double.parseDouble(elements[3]));
							geoVertices[vIndex].latLong.gpsPoint = false;
							geoVertices[vIndex].population = Double.parseDouble(elements[4]);
						}
						
						// to handle vertexes with 0 population
						// checks only if flag is true
						if (allPopPos && geoVertices[vIndex].population == 0.0) {
							geoVertices[vIndex].population = 1;
						}
						
						totalPopulation += geoVertices[vIndex].population;
						
						// A repeated ID is counted again and overwrites the earlier entry.
						i++;
					}
				}

				modelDataFile.close();

				// check whether the model file contains information for all vertices
				if (i != geoVertices.length || Arrays.asList(geoVertices).contains(null)) {
					// An unfilled slot would leave a null vertex for the models.
					throw new RuntimeException("the model file does not contain information for all vertices!");
				}

				switch (usedModel) {
				case radiation:
					model = new RadiationModel(geoVertices, totalPopulation);
					break;
				case radiationDeterrence:
					model = new RadiationDeterr(geoVertices, totalPopulation);
					break;
				case gravity:
					model = new GravityModel(geoVertices, totalPopulation);
					break;
				case gravityDeterrence0:
					model = new GravityDeterr0(geoVertices, totalPopulation);
					break;
				case gravityDeterrence1:
					model = new GravityDeterr1(geoVertices, totalPopulation);
					break;
				default:
					throw new RuntimeException("there is no reason to be here");
				}
			} else {
				// designPoint.usedModel == "config"
				model = new ConfigModel(null, -1);
			}

			// Calculate mobility model predictions
			model.calculatePredictedValues(graph.getSetOfEdges(), graph);
			
			// Save mobility model predictions
			if (designPoint.isSaveModelResult()) {
				if (designPoint.getSaveModelFilePath().equals("")) {
					throw new RuntimeException("you've forgotten to set the saveModelResultFilePath !");
				}

				try (BufferedWriter modelResultFile = new BufferedWriter(new FileWriter(designPoint.getSaveModelFilePath()))) {
					// One row per saved prediction, naming vertices by graph name rather than
					// index.
					modelResultFile.write("startingVertex,endingVertex,trueValue,expectedValue\n");
					for (final Edge edge : model.getEdgePredicitonForSave()) {
						modelResultFile.write(graph.getVertices()[edge.getStartingVertex()] + "," + graph.getVertices()[edge.getEndingVertex()] + ","
								+ edge.getNbTransactions() + "," + edge.getNbExpectedTransactions() + "\n");
					}

				}
			}
			
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}

}
