// Stand-in for chartsLib.gesture.ZoomType of the vendored, modified chart library "chartsLib"
// (not in the repository). It mirrors lecho.lib.hellocharts.gesture.ZoomType.
package chartsLib.gesture;

/**
 * The directions in which a chart can be zoomed.
 */
public enum ZoomType {
    HORIZONTAL, VERTICAL, HORIZONTAL_AND_VERTICAL;

    /**
     * The same value of the hellocharts library.
     */
    public lecho.lib.hellocharts.gesture.ZoomType toLibraryType() {
        return lecho.lib.hellocharts.gesture.ZoomType.valueOf(name());
    }
}
