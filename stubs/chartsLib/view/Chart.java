// Stand-in for chartsLib.view.Chart of the vendored, modified chart library "chartsLib" (not in the
// repository): hellocharts' Chart interface, implemented by the chartsLib chart views.
package chartsLib.view;

/**
 * A chart view.
 */
public interface Chart extends lecho.lib.hellocharts.view.Chart {
}
