/*
 * Simulates weather particles falling over the level. The constructor picks a count and image from
 * the landscape type: snow or leaves, scattered at random level positions. setWind stores a value
 * whose sign runFrame reads to drift each particle sideways while it falls, respawning it at the
 * top. paint draws each particle shifted by the level offset, with an advancing animation frame.
 * Other landscape types get no particles, so runFrame and paint loop zero times.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class ParticleSystem {
    
    // ---------------------------
    public static final int STATE_LEFT = 0;
    public static final int STATE_RIGHT = 2;
    public static final int STATE_NONE = 3;
    // ---------------------------
    private int windFactor;
    /**
     * Stays zero unless the landscape is snow, grass or rock; the position arrays are allocated
     * only in those cases.
     */
    private int nParticles;
    private int[] positionX;
    private int[] positionY;
    // ---------------------------
    private Random random = new Random();
    private Imp particle;
    // ---------------------------
    
    public ParticleSystem(Landscape landscape){
        
        nParticles = 0;
        
        if (landscape.type == Landscape.SNOW){
            nParticles = 30;
            
            positionX = new int[nParticles];
            positionY = new int[nParticles];
            
            particle = new Imp("/particle_snow.png", 1);
            
            for (int i=0; i<nParticles; i++){
                // Starts spread over the whole level rather than above it, so particles fill the
                // level from the first frame.
                positionX[i] = Math.abs(random.nextInt()) % Landscape.width; // Up to level-maximum width.
                positionY[i] = Math.abs(random.nextInt()) % Landscape.height; // Up to level-maximum height.
            }
            
        } else
          if (landscape.type == Landscape.GRASS || landscape.type == Landscape.ROCK){
            nParticles = 15;
            
            positionX = new int[nParticles];
            positionY = new int[nParticles];
            
            particle = new Imp("/particle_leaf.png", 1);
            
            for (int i=0; i<nParticles; i++){
                positionX[i] = Math.abs(random.nextInt()) % Landscape.width; // Up to level-maximum width.
                positionY[i] = Math.abs(random.nextInt()) % Landscape.height; // Up to level-maximum height.
            }
          }
    }
    
    public void setWind(int wind){        
        windFactor = wind;
    }
    
    public void runFrame(){
        for (int i=0; i<nParticles; i++){
            if (Landscape.type == Landscape.SNOW){
                if (windFactor < 0){ // wind left
                    // (r & 7) - 4 gives -4..3; the bias of 2 makes snow move -6..1 per frame to
                    // the left and -2..5 to the right.
                    positionX[i] += (Math.abs(random.nextInt()) & 7) - 4 - 2;
                } else { // wind right
                    positionX[i] += (Math.abs(random.nextInt()) & 7) - 4 + 2;
                }
            }
            else 
              if (Landscape.type == Landscape.GRASS || Landscape.type == Landscape.ROCK){
                if (windFactor < 0){ // wind left
                    // Leaves use a stronger bias of 4: -8..-1 to the left, 0..7 to the right.
                    positionX[i] += (Math.abs(random.nextInt()) & 7) - 4 - 4;
                } else {
                    positionX[i] += (Math.abs(random.nextInt()) & 7) - 4 + 4;
                }
              }
            
            // Each particle falls 0 to 3 pixels per frame.
            positionY[i] += Math.abs(random.nextInt()) & 3;
            
            if (positionY[i] > Landscape.height /* We are beyond the level-maximum height.*/){
                positionX[i] = Math.abs(random.nextInt()) % Landscape.width; // Up to level-maximum width.
                // Respawns at a new random x, 5 pixels above the top, so it enters from above.
                positionY[i] = -5;
            }
        }
    }
    
    public void paint(Graphics g){
        for (int i=0; i<nParticles; i++){
            // Adds the level offset to place level coordinates on screen.
            particle.setPosition(positionX[i]+Landscape.levelX, positionY[i]+Landscape.levelY);
            // The shared curFrame advances once per particle drawn and >>1 halves the rate:
            // curFrame 0..5 gives 1,1,2,2,3,3 before the modulo by frameCount.
            particle.setFrame((((particle.curFrame++)>>1)+1) % particle.frameCount);
            particle.paint(g);
        }
    }
}
