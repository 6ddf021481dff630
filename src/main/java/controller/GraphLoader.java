/*
 * Builds a Graph from a semicolon-separated text file. The file holds a row of attribute names, a
 * row of types (S or N), a query line kept as text, and then one row per record whose last two
 * columns are the source and target vertex. Records with equal attribute values merge into one
 * weighted transaction that counts each vertex pair it sees. The loader then fills the vertex
 * array, per-attribute bit sets, a shared edge set and per-transaction edge arrays.
 * setInputFilePath must be called before loadData.
 */
package controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import renvavel.MobilityType;

import model.AttributeType;
import model.Edge;
import model.Graph;
import model.LoadTransValues;
import model.NumericAttribute;
import model.SetOfEdges;
import model.SymbolicAttribute;
import model.TransactionsWeight;

public class GraphLoader
{
	private Graph graph = null;
	private String query;
	private String inputFilePath = "";

	public GraphLoader() {}

	public Graph getGraph() { return graph; }
	public void setInputFilePath(String inputFilePath) { this.inputFilePath = inputFilePath; }
	public String getQuery() { return query; }

	public void loadData(MobilityType usedModel, boolean saveModel, boolean enumNoneValues)
	{
		if(this.inputFilePath.equals(""))
			throw new RuntimeException("you've forgotten to set the inputFilePath !");

		try (BufferedReader graphFile = new BufferedReader(new FileReader(new File(inputFilePath)))) {

			String line;
			String[] elements;
			// reading the attributes
			line = graphFile.readLine();
			elements = line.split(";");
			// The last two columns hold the source and target vertices, so they are not
			// attributes; for the header a;b;src;dst, nbAllAttributes is 2.
			String[] attributesNames = new String[elements.length - 2];
			int nbAllAttributes = elements.length-2;
			for(int i=0;i<elements.length - 2;i++)
				attributesNames[i] = elements[i];


			int cpt;
			int nbTotalDeTrans = 0;

			// reading the types of the attributes :
			line = graphFile.readLine();
			elements = line.split(";");
			AttributeType[] attributesTypes = new AttributeType[elements.length - 2];
			int nbNumericAttributes = 0, nbSymbolicAttributes = 0;
			// Only the first elements.length - 2 types are read, so the type row also needs two
			// trailing columns.
			for(int i=0;i<attributesTypes.length; i++)
			{
				if(elements[i].equals("S"))
				{
					attributesTypes[i] = AttributeType.symbolic;
					nbSymbolicAttributes++;
				}
				else if(elements[i].equals("N"))
				{
					attributesTypes[i] = AttributeType.numeric;
					nbNumericAttributes++;
				}
				else throw new RuntimeException("the type " + elements[i] + " does not exist");
			}

			HashMap<LoadTransValues, LoadTransValues> loadTransValuesMap = new HashMap<LoadTransValues, LoadTransValues>();
			ArrayList<LoadTransValues> loadTransValuesList = new ArrayList<LoadTransValues>();
			// intermTransValue is a reusable probe: each row fills it and looks it up in the map,
			// and it is passed to the LoadTransValues constructor only when no equal key exists.
			LoadTransValues curTransValue, intermTransValue = new LoadTransValues();
			int currentLineIndex = 0;
			intermTransValue.symbolicLoadValues = new int[nbSymbolicAttributes];
			intermTransValue.numericLoadValues = new float[nbNumericAttributes];
			int inputV, outputV;

			query = graphFile.readLine();

			// creating the graph
			this.graph = new Graph(nbNumericAttributes, nbSymbolicAttributes);

			this.graph.verticesIndices = new HashMap<String, Integer>();

			int indexNum = 0, indexSym = 0;

			for(int i=0;i<nbAllAttributes;i++)
			{
				if(attributesTypes[i] == AttributeType.symbolic)
				{
					this.graph.getSymbolicAttributes()[indexSym] =  new SymbolicAttribute(i, attributesNames[i], enumNoneValues);
					indexSym++;
				}
				else
				{
					this.graph.getNumericAttributes()[indexNum] = new NumericAttribute(i, attributesNames[i]);
					indexNum++;
				}
			}
			cpt = 0;
			// reading the transactions and adding their values to the attributes
			while( (line = graphFile.readLine()) != null )
			{
				elements = line.split(";");
				// Rows whose source equals their target are skipped, except under the config
				// model. Rows of the wrong length go on to the column-count check.
				if((usedModel == MobilityType.config) || elements.length-2 != nbAllAttributes || (!elements[nbAllAttributes].equals(elements[nbAllAttributes + 1])))
				{
					// cpt counts only rows that reach this point, so self-loop rows skipped above
					// do not advance it.
					cpt++;
					indexNum = 0;
					indexSym = 0;
					if(elements.length-2 != nbAllAttributes)
						throw new RuntimeException("number of attributes is not correct for line number :" + cpt);
					nbTotalDeTrans++;

					for(int i=0;i<nbAllAttributes;i++)
					{
						if(attributesTypes[i] == AttributeType.symbolic)
						{
							// Symbolic cells are stored as the int returned by addKey and numeric
							// cells as parsed floats; a non-numeric cell makes parseFloat throw.
							intermTransValue.symbolicLoadValues[indexSym] = this.graph.getSymbolicAttributes()[indexSym].addKey(elements[i]);
							indexSym++;
						}
						else
						{
							intermTransValue.numericLoadValues[indexNum] = Float.parseFloat(elements[i]);
							indexNum++;
						}
					}

					// Only the first row with a given set of values creates a transaction: it gets
					// the next index in first-seen order and weight 1, and its values are added to
					// the attributes once. Later equal rows only raise the weight, so three rows
					// with values (x, 1.5) give one transaction of weight 3.
					if(loadTransValuesMap.containsKey(intermTransValue) == false)
					{
						curTransValue = new LoadTransValues(intermTransValue);
						loadTransValuesMap.put(curTransValue, curTransValue);
						loadTransValuesList.add(curTransValue);
						curTransValue.index = currentLineIndex;
						currentLineIndex++;
						curTransValue.weight = 1;
						for(int i=0;i<curTransValue.symbolicLoadValues.length; i++)
							this.graph.getSymbolicAttributes()[i].addDirectlyValue(curTransValue.symbolicLoadValues[i]);

						for(int i=0;i<curTransValue.numericLoadValues.length; i++)
							this.graph.getNumericAttributes()[i].addNewValue(curTransValue.numericLoadValues[i]);
					}
					else
					{
						curTransValue = loadTransValuesMap.get(intermTransValue);
						curTransValue.weight++;
					}

					// inserting the edges
					if(graph.verticesIndices.containsKey(elements[nbAllAttributes]))
					{
						inputV = graph.verticesIndices.get(elements[nbAllAttributes]);
					}
					else
					{
						inputV = graph.verticesIndices.size();
						graph.verticesIndices.put(elements[nbAllAttributes], inputV);
					}

					if(graph.verticesIndices.containsKey(elements[nbAllAttributes+1]))
					{
						outputV = graph.verticesIndices.get(elements[nbAllAttributes+1]);
					}
					else
					{
						outputV = graph.verticesIndices.size();
						graph.verticesIndices.put(elements[nbAllAttributes+1], outputV);
					}

					// The pair is counted on the merged transaction, so the edges of all equal
					// rows accumulate there.
					curTransValue.addEdgeCount(inputV, outputV);
				}
			}//while

			graphFile.close();

			String[] vertices = new String[graph.verticesIndices.size()];
			for(String vertexId : graph.verticesIndices.keySet())
				vertices[graph.verticesIndices.get(vertexId)] = vertexId;

			graph.setVertices(vertices);

			// Attribute bit sets are built only after every transaction value has been added.
			for(int i=0; i<nbSymbolicAttributes;i++)
				graph.getSymbolicAttributes()[i].produceAttributeBitSet();

			for(int i=0; i<nbNumericAttributes;i++)
				graph.getNumericAttributes()[i].produceAttributeBitSet();

			// The edge set is sized by the count of accepted rows, not of distinct transactions.
			SetOfEdges edges = new SetOfEdges(nbTotalDeTrans);
			TransactionsWeight[] transWeights = new TransactionsWeight[currentLineIndex];
			for(int i=0; i<currentLineIndex;i++)
				transWeights[i] = new TransactionsWeight();


			Edge edge;
			LoadTransValues curVal;
			int weight, startV, endV, curEdge;

			// For each transaction in index order, every counted vertex pair becomes a shared
			// Edge, created on first use with the pair's count as weight. Its index and count go
			// into parallel arrays, and the transaction index is appended to the edge's list.
			for(int i=0; i<currentLineIndex;i++)
			{
				curVal = loadTransValuesList.get(i);
				transWeights[i].weight = curVal.weight;
				transWeights[i].edgesIndices = new int[curVal.nbEdges];
				transWeights[i].edgesWeights = new int[curVal.nbEdges];
				curEdge = 0;
				for(Integer i1 : curVal.edgesCount.keySet())
				{
					startV = i1;
					for(Integer i2 : curVal.edgesCount.get(startV).keySet())
					{
						endV = i2;
						weight = curVal.edgesCount.get(startV).get(endV);
						edge = edges.getOrAddEdge(startV, endV, weight);

						transWeights[i].edgesIndices[curEdge] = edge.getIndex();
						transWeights[i].edgesWeights[curEdge] = weight;
						edge.getTransactionsList().add(i);
						curEdge++;
					}
				}
			}

			graph.transWeights = transWeights;
			graph.setSetOfEdges(edges);

			loadTransValuesMap.clear();
			loadTransValuesList.clear();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
