/**
 * This class is responsible for detecting collisions with the ground.
 */
public class CollisionIterator {
    public static int collisionX;
    public static int collisionY;

    /**
     * Determines the sign of a value.
     * 
     * @param i
     *            a value
     * @return -1 if i < 0, 1 if i > 0, 0 if i = 0
     */
    public static int sgn(int i) {
        return i < 0 ? -1 : i > 0 ? 1 : 0;
    }

    /**
     * Traces a collision path from (fromX,fromY ) to (toX,toY ), and determines
     * if and where the path goes through a piece of earth. The path is stepped
     * pixel by pixel along the longer axis, in the manner of a line drawing
     * algorithm.
     * 
     * @param fromX
     *            A coordinate indicating the start of the path
     * @param fromY
     *            A coordinate indicating the start of the path
     * @param toX
     *            A coordinate indicating the end of the path
     * @param toY
     *            A coordinate indicating the end of the path
     * @param landscape
     *            The landscape.
     * @param ignoreWorm
     *            The worm passed on to the landscape's collision test.
     * @return <code>true</code> if there is a collision, and <code>false</code>
     *         if there is no collision.
     */

    public static boolean checkCollision(int fromX, int fromY, int toX,
            int toY, Landscape landscape, Worm ignoreWorm) {
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        int absDeltaX = Math.abs(deltaX);
        int absDeltaY = Math.abs(deltaY);
        int stepX = sgn(deltaX);
        int stepY = sgn(deltaY);
        int errorY = absDeltaY >> 1;
        int errorX = absDeltaX >> 1;
        int posX = fromX;
        int posY = fromY;
        if (landscape.earthCollision(posX, posY, true, ignoreWorm)) {
            collisionX = posX;
            collisionY = posY;
            return true;
        }
        if (absDeltaX >= absDeltaY) {
            for (int step = 0; step < absDeltaX; step++) {
                errorX += absDeltaY;
                if (errorX >= absDeltaX) {
                    // slope
                    errorX -= absDeltaX;
                    posX += stepX;
                    posY += stepY;
                } else {
                    // linear
                    posX += stepX;
                }
                if (landscape.earthCollision(posX, posY, true, ignoreWorm)) {
                    collisionX = posX;
                    collisionY = posY;
                    return true;
                }
            }
        } else {
            for (int step = 0; step < absDeltaY; step++) {
                errorY += absDeltaX;
                if (errorY >= absDeltaY) {
                    // slope
                    errorY -= absDeltaY;
                    posX += stepX;
                    posY += stepY;
                } else {
                    // linear
                    posY += stepY;
                }
                if (landscape.earthCollision(posX, posY, true, ignoreWorm)) {
                    collisionX = posX;
                    collisionY = posY;
                    return true;
                }
            }
        }
        return false;
    }
}
