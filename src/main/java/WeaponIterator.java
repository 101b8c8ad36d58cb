/**
 * Traces a projectile path in fixed-point steps from a start point with a given speed, angle and
 * wind. It returns the smallest squared distance between any sampled point and a living worm of
 * the target team. All working values sit in static fields, so calls share them and must not
 * overlap. Tracing stops once the point passes the left, right or bottom edge of the landscape.
 */
public class WeaponIterator {

    private static final int gravity = -2501;
    private static int collisionX,
            collisionY,
            positionX,
            positionY,
            oldPositionX,
            oldPositionY,
            initialX,
            initialY,
            time,
            deltaTime,
            sinAng,
            cosAng,
            sinAngleI,
            cosAngleI,
            gravityI,
            gravityAdd,
            velocity,
            angle,
            vectorX,
            vectorY,
            ox,
            oy,
            vx,
            vy,
            curWind,
            windFactor;

    public static int iterate(int pX, int pY, int _windFactor, int _velocity, int _angle, Team targetTeam) {
        windFactor = _windFactor;
        initialX = pX;
        vectorX = pX;
        oldPositionX = pX;
        positionX = pX;
        initialY = pY;
        vectorY = pY;
        oldPositionY = pY;
        positionY = pY;
        curWind = 0;
        velocity = _velocity;
        angle = _angle;

        deltaTime = 30;

        // The table is indexed in whole degrees, and the +90 offset gives the cosine. The angle
        // must be non-negative, because % of a negative value yields a negative index.
        sinAng = Game.sineTable[angle % 360] * velocity;
        cosAng = Game.sineTable[(angle + 90) % 360] * velocity;
        time = deltaTime * 2;
        sinAng *= deltaTime;
        cosAng *= deltaTime;
        sinAngleI = 0;
        cosAngleI = 0;

        gravityAdd = gravity * deltaTime;
        gravityI = 0;

        boolean run = true;
        int tmpDist;
        // Stays Integer.MAX_VALUE if the target team has no living worm.
        int closestDist = Integer.MAX_VALUE;

        while (run) {

            // The accumulators are read as 16.16 fixed point. Wind grows by windFactor each step
            // and is read with a shift of 8.
            positionX = initialX + (cosAngleI >> 16) + (curWind >> 8);
            // Addition binds tighter than the shift, so the whole sum is shifted by 16. The result
            // is subtracted because screen y grows downward, and gravityI becomes more negative
            // each step, which bends the path down.
            positionY = initialY - (sinAngleI + (gravityI >> 9) * time >> 16);

            time += deltaTime;
            curWind += windFactor;
            sinAngleI += sinAng;
            cosAngleI += cosAng;
            gravityI += gravityAdd;

            // Track the smallest squared distance to any living member of the targetTeam
            for (int i = 0; i < targetTeam.wormList.length; i++) {
                if (!targetTeam.wormList[i].isDead()) {
                    int x = positionX - targetTeam.wormList[i].posX;
                    int y = positionY - targetTeam.wormList[i].posY;

                    // Squared distance avoids a square root and still ranks candidates in the same
                    // order.
                    tmpDist = x * x + y * y;
                    if (tmpDist < closestDist) {
                        closestDist = tmpDist;
                    }
                }
            }

            // There is no top bound, so a high shot can leave the screen and fall back into range.
            if ((positionX < 0) || (positionX > Landscape.width) || (positionY > Landscape.height)) {
                run = false;
            }
        }
        return closestDist;
    }
}
