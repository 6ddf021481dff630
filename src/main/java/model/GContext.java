/*
 * Holds one context per symbolic attribute and one per numeric attribute, indexed like the graph's
 * attribute arrays. makeStarContext fills every slot with its least restrictive form, the copy
 * constructor and copy duplicate slot values into new or reused objects, and equals and hashCode
 * work slot by slot so contexts can act as map or set keys. Slots stay null until makeStarContext
 * or a copy fills them.
 */
package model;

import utils.PrimesManager;

public class GContext {

	private SymbolicContext[]  symbolicContexts;
	private NumericContext[] numericContexts;


	public GContext(int nbSymbolic, int nbNumeric){
		symbolicContexts = new SymbolicContext[nbSymbolic];
		numericContexts = new NumericContext[nbNumeric];
	}
	/**
	 * Symbolic slots get all set to true and value -1; numeric slots span 0 to the attribute's
	 * maximum, with leftChild true. Existing slot objects are reused, and the graph must have at
	 * least as many numeric attributes as there are numeric slots.
	 */
	public void makeStarContext(Graph graph){
		for(int i = 0; i < symbolicContexts.length; i++){
			if(symbolicContexts[i] == null){
				symbolicContexts[i] = new SymbolicContext();
			}
			symbolicContexts[i].setAll(true);
			symbolicContexts[i].setValue(-1);
		}
		for(int i = 0; i < numericContexts.length; i++){
			if(numericContexts[i] == null){
				numericContexts[i] = new NumericContext();
			}
			numericContexts[i].setLeftChild(true);
			numericContexts[i].setMinValue(0);
			numericContexts[i].setMaxValue(graph.getNumericAttributes()[i].getAttributeBitSet().getMetaData().getMaxValue());
		}

	}
	/**
	 * Deep copy: each non-null slot gets a new object with the same fields and null slots stay
	 * null, so setting fields on one context's slots leaves the other's unchanged.
	 */
	public GContext(GContext copyFrom){
		this.symbolicContexts = new SymbolicContext[copyFrom.getSymbolicContexts().length];
		this.numericContexts = new NumericContext[copyFrom.getNumericContexts().length];
		for(int i = 0; i < copyFrom.getSymbolicContexts().length; i++){
			if(copyFrom.getSymbolicContexts()[i] != null){
				this.symbolicContexts[i] = new SymbolicContext();
				this.symbolicContexts[i].setAll(copyFrom.getSymbolicContexts()[i].isAll());
				this.symbolicContexts[i].setValue(copyFrom.getSymbolicContexts()[i].getValue());
			}
		}
		for(int i = 0; i < copyFrom.getNumericContexts().length; i++){
			if(copyFrom.getNumericContexts()[i] != null){
				this.numericContexts[i] = new NumericContext();
				this.numericContexts[i].setLeftChild(copyFrom.getNumericContexts()[i].isLeftChild());
				this.numericContexts[i].setMinValue(copyFrom.getNumericContexts()[i].getMinValue());
				this.numericContexts[i].setMaxValue(copyFrom.getNumericContexts()[i].getMaxValue());
			}
		}
	}
	/**
	 * Copies in place, reusing this context's slot objects; arrays are allocated only when null. A
	 * slot that is null in the source but filled here throws, because this method cannot empty a
	 * slot.
	 */
	public void copy(GContext copyFrom){
		if(symbolicContexts == null){
			this.symbolicContexts = new SymbolicContext[copyFrom.getSymbolicContexts().length];
		}
		if(numericContexts == null){
			this.numericContexts = new NumericContext[copyFrom.getNumericContexts().length];
		}
		for(int i = 0; i < copyFrom.getSymbolicContexts().length; i++){
			if(copyFrom.getSymbolicContexts()[i] != null){
				if(this.symbolicContexts[i] == null){
					this.symbolicContexts[i] = new SymbolicContext();
				}
				this.symbolicContexts[i].setAll(copyFrom.getSymbolicContexts()[i].isAll());
				this.symbolicContexts[i].setValue(copyFrom.getSymbolicContexts()[i].getValue());
			}else if(this.symbolicContexts[i] != null){
				throw new RuntimeException("problem in copying context!");
			}
		}
		for(int i = 0; i < copyFrom.getNumericContexts().length; i++){
			if(copyFrom.getNumericContexts()[i] != null){
				if(this.numericContexts[i] == null){
					this.numericContexts[i] = new NumericContext();
				}
				this.numericContexts[i].setLeftChild(copyFrom.getNumericContexts()[i].isLeftChild());
				this.numericContexts[i].setMinValue(copyFrom.getNumericContexts()[i].getMinValue());
				this.numericContexts[i].setMaxValue(copyFrom.getNumericContexts()[i].getMaxValue());
			}else if(this.numericContexts[i] != null){
				throw new RuntimeException("problem in copying context !");
			}
		}
	}
	public SymbolicContext[] getSymbolicContexts() {
		return symbolicContexts;
	}
	public NumericContext[] getNumericContexts() {
		return numericContexts;
	}
	/**
	 * Casts without a type check, so an argument of another type throws ClassCastException; a null
	 * slot matches only a null slot.
	 */
	public boolean equals(Object obj){
		GContext otherContext = (GContext) obj;
		for(int i = 0; i < this.symbolicContexts.length; i++){
			if(this.symbolicContexts[i] != null){
				if(!this.symbolicContexts[i].equals(otherContext.getSymbolicContexts()[i])){
					return false;
				}
			}else if(otherContext.getSymbolicContexts()[i] != null){
				return false;
			}
		}
		for(int i = 0; i < this.numericContexts.length; i++){
			if(this.numericContexts[i] != null){
				if(!this.numericContexts[i].equals(otherContext.getNumericContexts()[i])){
					return false;
				}
			}else if(otherContext.getNumericContexts()[i] != null){
				return false;
			}
		}

		return true;
	}
	public int hashCode(){
		// Each slot position gets its own prime multiplier, starting at prime index 11 and
		// advancing even past null slots, so equal slot contents in different positions hash
		// differently; with two symbolic slots and one numeric slot, indices 11, 12 and 13 are
		// used.
		int currPrimeIndex = 11;
		int code = 0;
		for(int i = 0; i < this.symbolicContexts.length; i++){
			if(this.symbolicContexts[i] != null){
				code += (PrimesManager.getThPrimeNumber(currPrimeIndex)* this.symbolicContexts[i].hashCode());
			}
			currPrimeIndex++;
		}
		for(int i = 0; i < this.numericContexts.length; i++){
			if(this.numericContexts[i] != null){
				code += (PrimesManager.getThPrimeNumber(currPrimeIndex)*this.numericContexts[i].hashCode());
			}
			currPrimeIndex++;
		}
		return code;
	}
}
