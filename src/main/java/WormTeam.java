/*
 * Groups one team's worms: it builds a normal Worm set and an AiWorm set of equal size, and setUp
 * picks one set as activeWorms and spawns it along the ground. Turn calls act on
 * activeWorms[activeIndex], while update, input and painting go to every active worm. setUp must
 * run before the other methods, because activeWorms starts out null.
 */
import javax.microedition.lcdui.Graphics;

public class WormTeam {
	
public Worm[] normalWorms;
  public Worm[] altWorms;
  public Worm[] activeWorms;
  public int activeIndex;
  public static int idCounter;
  public boolean facingRight;
  public boolean turnActive;
  public int team;
  
  public WormTeam(boolean flag,int i,int j){
    team=i;
                facingRight = flag;

    normalWorms=new Worm[j];
    altWorms=new Worm[j];
    for(int k=0;k<j;k++){
      normalWorms[k] =new Worm(flag,i,false);
      altWorms[k] =new AiWorm(flag,i,true);
    }
  }
  
  /**
   * flag chooses the normal set (true) or the AiWorm set and is also kept as turnActive. Team 0
   * spawns at 242, 274 and onward, and other teams at 37, 69 and onward, 32 pixels apart.
   */
  public void setUp(Game gameScreen,Landscape terrain,boolean flag){
    turnActive = flag;
    int i=5;
    if(team == 0)
      i=210;
    if(flag)
      activeWorms = normalWorms;
    else
      activeWorms = altWorms;
    for(int j = 0; j < activeWorms.length; j++){
      activeWorms[j].spawn(gameScreen,terrain,i + (j + 1) * 32);
    }
  }
  
  public void resetHealthCountDown(){
    for(int i=0;i<activeWorms.length;i++)
      activeWorms[i].healthCountDown = -1;
  }
  
  public void updateAll(){
    for(int i=0;i<activeWorms.length;i++)
      activeWorms[i].update();
  }
  
  public void endTurn(){
    activeWorms[activeIndex] .endTurn();
  }
  
  public boolean allDead(){
    boolean flag = true;
    for(int i = 0; i < activeWorms.length; i++)
      if(!activeWorms[i] .isDead())
        flag = false;
    
    return flag;
  }
  
  /**
   * Advances cyclically past dead worms and starts the turn of the worm it finds. At least one
   * worm must be alive, so callers check allDead first; otherwise the loop never ends.
   */
  public void nextWorm(){
    do{
      activeIndex++;
      activeIndex %= activeWorms.length;
    }while(activeWorms[activeIndex] .isDead());
    activeWorms[activeIndex].startTurn();
  }
  
  public Worm currentWorm(){
    return ( activeWorms[activeIndex] ) ;
  }
  
  public void keyReleased(int i){
    for(int j = 0; j < activeWorms.length; j++)
      activeWorms[j] .onKeyRelease(i);
  }
  
  public void keyPressed(int i){
    for(int j = 0; j < activeWorms.length; j++)
      activeWorms[j] .onKeyPress(i);
  }
  
  /**
   * The current worm is painted last so it is drawn over the others.
   */
  public void paintAll(Graphics g){
    for(int i=0;i<activeWorms.length;i++){
      if(i != activeIndex)
        activeWorms[i].paint(g);
    }
    activeWorms[activeIndex].paint(g);
  }
}
