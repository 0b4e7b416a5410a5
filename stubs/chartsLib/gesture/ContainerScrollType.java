// Stand-in for chartsLib.gesture.ContainerScrollType of the vendored, modified chart library
// "chartsLib" (not in the repository). It mirrors lecho.lib.hellocharts.gesture.ContainerScrollType.
package chartsLib.gesture;

/**
 * The direction in which a scrolling parent may take over touch events from a chart.
 */
public enum ContainerScrollType {
    HORIZONTAL, VERTICAL;

    /**
     * The same value of the hellocharts library.
     */
    public lecho.lib.hellocharts.gesture.ContainerScrollType toLibraryType() {
        return lecho.lib.hellocharts.gesture.ContainerScrollType.valueOf(name());
    }
}
