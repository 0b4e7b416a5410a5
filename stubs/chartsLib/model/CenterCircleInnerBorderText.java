// Stand-in for chartsLib.model.CenterCircleInnerBorderText of the vendored, modified chart library
// "chartsLib" (not in the repository). hellocharts has no such type.
package chartsLib.model;

/**
 * A label just inside the border of a pie chart's center circle, at the top, bottom, left or
 * right (PieChartData.setCenterCircleInnerBorderTextList). With a circle, a dot of circleRadius
 * dp in circleColor marks the border point. The text size is in sp.
 */
public class CenterCircleInnerBorderText {
    private char[] textContent;
    private boolean hasCircle;
    private int circleRadius;
    private int circleColor;
    private int textSize;
    private Direction direction = Direction.TOP;

    public char[] getTextContent() {
        return textContent;
    }

    public void setTextContent(char[] textContent) {
        this.textContent = textContent;
    }

    public boolean hasCircle() {
        return hasCircle;
    }

    public void setHasCircle(boolean hasCircle) {
        this.hasCircle = hasCircle;
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}
