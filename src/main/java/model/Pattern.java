/*
 * Holds one mined pattern: a context, the bitset of transactions it covers, the connected
 * components of edges that remain within those transactions, and its scores. The copy constructor,
 * copy and updatePattern move data between patterns, and the last two reuse the existing bitset
 * and lists in place. updateConnectedComponents re-splits the components against the current
 * transactions through SupportManager. Ordering between patterns is delegated to
 * SupportManager.measureComputer.
 */
package model;

import controller.SupportManager;

import java.util.ArrayList;

import org.apache.lucene.util.OpenBitSet;

import utils.DesignPoint;

public class Pattern implements Comparable<Pattern> {

    private int nbVertices;
    private GContext context;
    private OpenBitSet transactions;
    private int nbTransactions;
    private ArrayList<ArrayList<Edge>> connectedComponents;
    private double wraccScore;
    private ArrayList<Double> wraccPerEdge = new ArrayList<>();
    private ArrayList<Long> weightPerEdge = new ArrayList<>();

    /**
     * -1 marks a value not yet known; getTotalWeight caches into totalWeight, and updatePattern
     * resets it.
     */
    private int totalWeight = -1;
    private int weightOfContext = -1;

    public int findingIndex;

    public Pattern(GContext context, OpenBitSet transactions, int nbTransactions, ArrayList<ArrayList<Edge>> connectedComponents, int nbVertices) {

        this.context = context;
        this.transactions = transactions;
        this.nbTransactions = nbTransactions;
        this.connectedComponents = connectedComponents;
        this.nbVertices = nbVertices;
    }

    public int getWeightOfContext() {
        return weightOfContext;
    }

    public void setWeightOfContext(int weightOfContext) {
        this.weightOfContext = weightOfContext;
    }

    /**
     * Sums weightPerEdge once and caches the result; with an empty list the total stays -1. Each
     * long is narrowed into the int total by +=, so weights 3 and 4 give 7.
     */
    public int getTotalWeight() {

        if (totalWeight == -1) {
            if (weightPerEdge.size() > 0) {
                totalWeight = 0;
                for (long weight : weightPerEdge) {
                    totalWeight += weight;
                }
            }
        }
        return totalWeight;
    }

    public ArrayList<Double> getWraccPerEdge() {
        return wraccPerEdge;
    }

    public ArrayList<Long> getWeightPerEdge() {
        return weightPerEdge;
    }


    public void setWraccScore(double wraccScore) {
        this.wraccScore = wraccScore;
    }

    public double getWraccScore() {
        return wraccScore;
    }

    public ArrayList<ArrayList<Edge>> getConnectedComponents() {
        return connectedComponents;
    }

    public void setWraccPerEdge(ArrayList<Double> wraccPerEdge) {
        this.wraccPerEdge = wraccPerEdge;
    }

    public void setWeightPerEdge(ArrayList<Long> weightPerEdge) {
        this.weightPerEdge = weightPerEdge;
    }

    public int getNbTransactions() {
        return nbTransactions;
    }

    public int getNbVertices() {
        return nbVertices;
    }

    /**
     * Gets its own context and bitset. With updateConnectedComponent, each source component is
     * pruned against the copied transactions and its pieces are appended. Otherwise the outer list
     * is copied, but the edge lists inside it are shared with copyFrom.
     */
    public Pattern(Pattern copyFrom, boolean updateConnectedComponent, DesignPoint designPoint) {
        context = new GContext(copyFrom.getContext());
        nbTransactions = copyFrom.getNbTransactions();
        transactions = new OpenBitSet(nbTransactions);
        transactions.clear(0L, nbTransactions);
        // ORing into the emptied set copies exactly copyFrom's set bits.
        transactions.or(copyFrom.getTransactions());
        nbVertices = copyFrom.getNbVertices();

        if (updateConnectedComponent) {

            connectedComponents = new ArrayList<>();

            for (ArrayList<Edge> component : copyFrom.getConnectedComponents()) {

                SupportManager.pruneAndMakeConnectedComponents(component, transactions, nbVertices, nbTransactions, true, connectedComponents, designPoint);
            }
        } else {

            connectedComponents = new ArrayList<>(copyFrom.getConnectedComponents());
        }
    }

    /**
     * Pieces go into a fresh list that replaces the old one only after the loop, so the list being
     * iterated is not modified.
     */
    public void updateConnectedComponents(DesignPoint designPoint) {

        ArrayList<ArrayList<Edge>> newCCs = new ArrayList<>();

        for (ArrayList<Edge> component : connectedComponents) {
            SupportManager.pruneAndMakeConnectedComponents(component, transactions, nbVertices, nbTransactions, true, newCCs, designPoint);
        }
        connectedComponents = newCCs;
    }

    public void setConnectedComponents(ArrayList<ArrayList<Edge>> connectedComponents) {
        this.connectedComponents = connectedComponents;
    }

    /**
     * Unlike setConnectedComponents, this keeps the same list object, so references obtained from
     * getConnectedComponents see the new contents.
     */
    public void copyConnectedComponents(ArrayList<ArrayList<Edge>> connectedComponents) {
        this.connectedComponents.clear();
        this.connectedComponents.addAll(connectedComponents);
    }

    public GContext getContext() {
        return context;
    }

    public OpenBitSet getTransactions() {
        return transactions;
    }

    /**
     * Overwrites this pattern in place, reusing its context, bitset and component list; the
     * per-edge lists and scores keep their current values.
     */
    public void copy(Pattern copyFrom) {
        context.copy(copyFrom.getContext());
        nbTransactions = copyFrom.getNbTransactions();
        transactions.clear(0L, nbTransactions);
        transactions.or(copyFrom.getTransactions());
        connectedComponents.clear();
        connectedComponents.addAll(copyFrom.getConnectedComponents());
        nbVertices = copyFrom.getNbVertices();
    }

    @Override
    public int compareTo(Pattern o) {
        return SupportManager.measureComputer.compareTwoPatterns(this, o);
    }

    /**
     * Reuses the existing objects, and a null newCCs leaves no components. Clearing the per-edge
     * lists and resetting to -1 makes getTotalWeight recompute, while wraccScore and
     * weightOfContext keep their values.
     */
    public void updatePattern(GContext gContext, OpenBitSet newTrans, ArrayList<ArrayList<Edge>> newCCs) {

        context.copy(gContext);
        transactions.clear(0L, nbTransactions);
        transactions.or(newTrans);
        connectedComponents.clear();
        if (newCCs != null) {
            connectedComponents.addAll(newCCs);
        }

        wraccPerEdge.clear();
        weightPerEdge.clear();
        totalWeight = -1;
    }


}
