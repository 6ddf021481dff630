/*
 * Prints one pattern to standard output for debugging: a separator, the given index, each context
 * beside its graph attribute name, and then the indices of its transactions. Context slot i is
 * read against graph attribute i of the same kind, so the two arrays must line up.
 */
package controller;

import model.BitSetIterator;
import model.Graph;
import model.Pattern;

public class DebugAndTestManager
{
	public static void printPattern(Pattern p, Graph graph, int currentPIndex)
	{
		if(p == null)
			return;

		System.out.println("------------------------------------------------------------");

		System.out.println("CurrentPattern:" + currentPIndex);
		System.out.println("Context:");
		for(int i=0;i<p.getContext().getSymbolicContexts().length;i++)
		{
			System.out.print(graph.getSymbolicAttributes()[i].getAttributeName() + ":");
			// A null context prints the name alone; isAll prints a star; otherwise the stored code
			// is mapped back to its value.
			if(p.getContext().getSymbolicContexts()[i] != null)
				if(p.getContext().getSymbolicContexts()[i].isAll())
					System.out.print("*");
				else
					System.out.print(graph.getSymbolicAttributes()[i].getValuesMapping().get(p.getContext().getSymbolicContexts()[i].getValue()));
			System.out.print("\n");
		}
		for(int i=0;i<p.getContext().getNumericContexts().length;i++)
		{
			System.out.print(graph.getNumericAttributes()[i].getAttributeName() + ":");
			if(p.getContext().getNumericContexts()[i] != null)
			{
				System.out.print("[");
				// Min and max are indices into the attribute's value mapping array, and they are
				// printed as a closed range.
				System.out.print(graph.getNumericAttributes()[i].getValuesMapping()[p.getContext().getNumericContexts()[i].getMinValue()] + ",");
				System.out.print(graph.getNumericAttributes()[i].getValuesMapping()[p.getContext().getNumericContexts()[i].getMaxValue()] + "]");
			}
			System.out.print("\n");
		}
		System.out.print("Transactions:");
		BitSetIterator iterator = new BitSetIterator(p.getTransactions());
		int i;
		while((i = iterator.getNext()) != -1)
		{
			System.out.print(i + ",");
		}
		System.out.print("\n");
	}
}
