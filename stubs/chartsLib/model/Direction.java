// Stand-in for chartsLib.model.Direction of the vendored, modified chart library "chartsLib"
// (not in the repository). hellocharts has no such type.
package chartsLib.model;

/**
 * Where on the inner border of a pie chart's center circle a CenterCircleInnerBorderText sits.
 */
public enum Direction {
    TOP, BOTTOM, LEFT, RIGHT
}
