/*
 * Global counters, in milliseconds, to which timed code adds its elapsed time; for example,
 * AttributeBitSet's two filtering methods add to the counters named after them. All fields are
 * static and nothing here resets them, so values build up over the whole run.
 */
package model;

public class DebugData {
	public static final boolean activateDebug = true;
	public static long symbolicEnumReinitData = 0;
	public static long symbolicEnumGetNextContext = 0;
	public static long closePattern = 0;
	public static long isClosedForSymbolic = 0;
	public static long isClosedForNumeric = 0;
	public static long calculateClosureOfOneNumeric = 0;
	public static long numericEnumReinitData = 0;
	public static long numericEnumPushFromPattern = 0;
	public static long checkExceptionalSubgraphs = 0;
	public static long calculateBitSetAndVal = 0;
	public static long calculateBitSetAndNotVal = 0;
	public static long pruneAndMakeConnectedComponents1 = 0;
	public static long pruneAndMakeConnectedComponents2 = 0;
	public static long makeExceptionalSubgraphs = 0;
	public static long countPerEdgeTime = 0;
	public static long numericEnumPopContext = 0;
}
