// Stand-in for chartsLib.model.Viewport of the vendored, modified chart library "chartsLib" (not in
// the repository): hellocharts' Viewport.
package chartsLib.model;

/**
 * A rectangle in chart values: left/right on x, bottom/top on y.
 */
public class Viewport extends lecho.lib.hellocharts.model.Viewport {
}
