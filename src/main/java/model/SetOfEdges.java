/*
 * Interns directed edges by input and output vertex, so each pair has one Edge object, which is
 * also appended to listOfEdges with its list position as index. addTransaction raises an edge's
 * transaction count by one and getOrAddEdge raises it by a given weight, both creating the edge on
 * first use. getEdge only looks up.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;

public class SetOfEdges {

    /**
     * Maps input vertex to output vertex to the shared Edge.
     */
    HashMap<Integer, HashMap<Integer, Edge>> edgesMap;
    private int numberOfTransactions;
    private ArrayList<Edge> listOfEdges;
    private double totalExpectedWeight;


    public SetOfEdges(int numberOfTransactions) {
        this.numberOfTransactions = numberOfTransactions;
        edgesMap = new HashMap<>();
        listOfEdges = new ArrayList<>();
    }


    public void setTotalExpectedWeight(double totalExpectedWeight) {
        this.totalExpectedWeight = totalExpectedWeight;
    }

    public double getTotalExpectedWeight() {
        return totalExpectedWeight;
    }

    public ArrayList<Edge> getListOfEdges() {
        return listOfEdges;
    }

    public int getNumberOfTransactions() {
        return numberOfTransactions;
    }

    /**
     * For example, calls with vertex pairs (1,2), (1,2) and (3,4) leave two edges with indices 0
     * and 1, and the first edge's count is raised twice.
     */
    public void addTransaction(int transactionIndex, int inputVertex, int outputVertex) {

        HashMap<Integer, Edge> intermMap;
        if (edgesMap.containsKey(inputVertex)) {
            intermMap = edgesMap.get(inputVertex);
        } else {
            intermMap = new HashMap<>();
            edgesMap.put(inputVertex, intermMap);
        }

        if (intermMap.containsKey(outputVertex)) {
            Edge edge = intermMap.get(outputVertex);
            edge.setNbTransactions(edge.getNbTransactions() + 1);
            return;
        } else {

            Edge edge = new Edge(inputVertex, outputVertex);
            intermMap.put(outputVertex, edge);
            listOfEdges.add(edge);
            // Set after the add, so the index equals the edge's position in listOfEdges.
            edge.setIndex(listOfEdges.size() - 1);
            edge.setNbTransactions(edge.getNbTransactions() + 1);
        }

    }


    /**
     * Returns null when either vertex level has no entry; never creates an edge.
     */
    public Edge getEdge(Integer inputVertex, Integer outputVertex) {
        if (edgesMap.containsKey(inputVertex)) {
            HashMap<Integer, Edge> intermMap = edgesMap.get(inputVertex);
            if (intermMap.containsKey(outputVertex)) {
                return intermMap.get(outputVertex);
            }
        }
        return null;
    }

    /**
     * Adds weight to the count rather than one, so a new edge ends at its initial count plus
     * weight, e.g. plus 5 for weight 5.
     */
    public Edge getOrAddEdge(Integer inputVertex, Integer outputVertex, int weight) {

        HashMap<Integer, Edge> intermMap;
        if (edgesMap.containsKey(inputVertex)) {
            intermMap = edgesMap.get(inputVertex);
        } else {
            intermMap = new HashMap<>();
            edgesMap.put(inputVertex, intermMap);
        }

        if (intermMap.containsKey(outputVertex)) {
            Edge edge = intermMap.get(outputVertex);
            edge.setNbTransactions(edge.getNbTransactions() + weight);
            return edge;
        } else {

            Edge edge = new Edge(inputVertex, outputVertex);
            intermMap.put(outputVertex, edge);
            listOfEdges.add(edge);
            edge.setIndex(listOfEdges.size() - 1);
            edge.setNbTransactions(edge.getNbTransactions() + weight);
            return edge;
        }
    }

}
