// Stand-in for chartsLib.model.ValueShape of the vendored, modified chart library "chartsLib"
// (not in the repository). It mirrors lecho.lib.hellocharts.model.ValueShape.
package chartsLib.model;

/**
 * The shape of the points of a line.
 */
public enum ValueShape {
    CIRCLE, SQUARE, DIAMOND;

    /**
     * The same value of the hellocharts library.
     */
    public lecho.lib.hellocharts.model.ValueShape toLibraryType() {
        return lecho.lib.hellocharts.model.ValueShape.valueOf(name());
    }
}
