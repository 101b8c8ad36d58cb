/*
 * Builds and holds a destructible side-view landscape as a WIDTH×HEIGHT grid of 16-bit pixels
 * whose top four bits carry a material type, plus two prop sprites placed on it. generateLevel
 * must run before isSolidAt, stampSprite or paint. It picks a variant, tiles a texture, makes a
 * column height profile by midpoint displacement, clamps and ramps it, flattens ledges for the
 * props and carves out the sky. isSolidAt, findGroundDepth and findFreeAbove then read the grid
 * for collisions, stampSprite erases solid pixels from the grid and the props, and setView,
 * applyView and paint draw it with a camera offset. Most state is static and shared by all
 * instances.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Terrain {
	
 /**
  * Offset at which paint draws the grid. Only applyView changes it, so a view computed by setView
  * takes effect only when applied.
  */
 static public int drawX, drawY;
 /**
  * Camera offset computed by setView, already negated into a draw offset.
  */
 static public int viewX,viewY;
 static public final int WIDTH=310, HEIGHT=50;
 /**
  * Row-major grid indexed x+y*WIDTH, with row 0 at the top. Bits 12–15 hold the Config type and
  * the low 12 bits the color, and paint passes the same shorts to drawPixels as 4444 pixels.
  */
 static public short[] pixels;
 /**
  * Ground height of each column, counted up from the bottom row. During generateLevel it holds
  * values scaled by 512 until they are shifted down.
  */
 public int[] heights;
 public Random random;
 public Sprite textures;
 static public WormTeam[] teams;
 /**
  * Top-left positions of the two prop sprites in grid coordinates; -200 marks a prop that could
  * not be placed.
  */
 static public int wormX[],wormY[];
 static public Sprite s1=new Sprite(),s2=new Sprite();
 /**
  * Per-level copies that stampSprite damages. generateLevel refills their first frame from s1 or
  * s2, which restores them.
  */
 static public Sprite[] sprites=new Sprite[2];
 public int max;
 /**
  * Variant 0 or 1, chosen per level. It indexes fillColors, edgeColors, the texture frame and the
  * prop source.
  */
 static public int vari;
 /**
  * Color written over destroyed solid pixels.
  */
 static public short fillcolor;
 static public short fillColors[]={0x67b,0x5be};
 /**
  * Colors of the five surface rows for each variant, with entry 0 at the ground line and entry 4
  * highest.
  */
 public short edgeColors[][]={{0,0x5bf,0x5bf,0x5bf,0x5bf},{0,0xc51,0xc51,0xc51,0xc51}};
    public Terrain() {
      pixels =new short[WIDTH*HEIGHT];
      // Seeding from Worms.getSeed makes every random choice in generation repeat for the same
      // seed.
      random=new Random(Worms.getSeed());
     heights=new int[WIDTH];
    
	 s1=Config.load("entity1.kspr");
	 s2=Config.load("entity2.kspr");
     
     // Both prop copies take s1's size, so generateLevel copies s2 frames into buffers of that
     // size.
     sprites[0]=s1.copy();
     sprites[1]=s1.copy();
  }
	
	/**
	 * Midpoint displacement: sets the middle column to the average of the two ends plus a random
	 * offset proportional to the span, then recurses on both halves until they touch. With ends 0
	 * and 0, span 309 and a draw of 50, offset=50*309*100-200=1544800, so the middle becomes
	 * 15448, which is 30 after the later >>9.
	 */
	private void smoothHeights(int left,int right){
	  if(Math.abs(left-right)<=1)
	    return;
	  int dx=Math.abs(left-right);
	  // offset is at least -200, so it mostly pushes upward. The block below flips it downward
	  // when a smaller step (offset/150) would already exceed HEIGHT*704.
	  int offset=Math.abs(random.nextInt())%100*dx*100-200;
	  
	  {
	    int newHeight=(heights[left]+heights[right])/2+offset/150;
	    if(newHeight>HEIGHT*704 && offset>0)
	      offset=-offset;
	  }
	  int newHeight=(heights[left]+heights[right])/2+offset/100;
	  
	  heights[(left+right)/2]=newHeight;
	  // The second call passes its ends reversed. This does not matter, because dx uses abs and
	  // the midpoint sum is symmetric.
	  smoothHeights(left,(left+right)/2);
	  smoothHeights(right,(left+right)/2);
	}
	
	/**
	 * Levels the columns under a prop of s1's width to heights[x] and blends 10 columns on each
	 * side in linearly using 8-bit fixed point. x must be at least 10, and x+s1.width+10 must lie
	 * inside the array. For x at or past 265 it returns false and changes nothing.
	 */
	private boolean flattenLedge(int x,int width){
	  if(x>=265)
	    return false;
	  int width2=s1.width;
	  for(int i=x;i<x+width2;++i){
	    heights[i]=heights[x];
	  }
	  int val=heights[x-10];
	  int val2=heights[x];
	  // Example: a left height of 20 and a ledge of 30 give diff=(10<<8)/10=256, so column x-5
	  // becomes 20+(256*5>>8)=25.
	  int diff=(val2-val<<8)/10;
	  for(int i=0;i<10;++i){
	    heights[i+x-10]=val+(diff*i>>8);
	  }
	  val=heights[x+width2-1];
	  val2=heights[x+width2+10];
	  diff=(val2-val<<8)/10;
	  for(int i=0;i<10;++i){
	    heights[i+x+width2]=val+(diff*i>>8);
	  }
	  return true;
	}
	
	/**
	 * Copies a sprite frame into the grid with its bottom row at posY-1 and its left edge at posX,
	 * mirrored at random. TYPE_NONE pixels leave the grid unchanged, and rows outside the grid are
	 * skipped, but columns are not checked. It draws from the shared generator, which shifts later
	 * random draws.
	 */
	public void drawSprite(int posX, int posY,Sprite sprite, int type){
	 if(posX>=265)
	    return;
	 int width=sprite.width;
	 int height=sprite.height;
	 int direction=(int)Math.abs(random.nextInt())&1;
	 for(int y=0;y<height;++y){
	   for(int x=0;x<width;++x){
	     int yy=posY-height+y;
	     int xx=x+posX;
	     if(direction==0){
	    	 int w=sprite.frames[type][y*width+x];
	     if(((w>>12)&0xf)!=Config.TYPE_NONE)
	       if(yy>=0 && yy<HEIGHT)
	        pixels[xx+yy*WIDTH]=(short)w;
	     }
	     else{
	    	  int w=sprite.frames[type][y*width+(width-1-x)];
	       if(((w>>12)&0xf)!=Config.TYPE_NONE)
	         if(yy>=0 && yy<HEIGHT)
	          pixels[xx+yy*WIDTH]=(short)w;
	     }
	   }
	 }
	 
	}
	
	/**
	 * Rebuilds the grid, the height profile and the prop positions, and stores the teams that
	 * isSolidAt walks.
	 */
	public void generateLevel(WormTeam[] t_) {
		vari=Math.abs(random.nextInt())%2;
fillcolor=fillColors[vari];
		if(vari==0)
		{

	     System.arraycopy(s1.frames[0],0,sprites[0].frames[0],0,s1.frames[0].length);
		 System.arraycopy(s1.frames[0],0,sprites[1].frames[0],0,s1.frames[0].length);	
		}
		else {
		 System.arraycopy(s2.frames[0],0,sprites[0].frames[0],0,s2.frames[0].length);
		 System.arraycopy(s2.frames[0],0,sprites[1].frames[0],0,s2.frames[0].length);	
		}
	  teams=t_;
	  textures=Config.load("textures.kspr");
	  //copy texture pixels
	  for(int y=0;y<HEIGHT;y+=textures.height){
	    for(int x=0;x<WIDTH;x+=textures.width){
	      short[] tex=textures.frames[vari];
	      for(int v=0;v<(int)textures.height;++v){
	        for(int z=0;z<(int)textures.width;++z){
	          if(((y+v)<HEIGHT)&&((x+z)<WIDTH))
	            pixels[(y+v)*WIDTH+z+x]=tex[v*textures.width+z];
	        }
	      }
	    }
	  }
	  
	  
	  // Both endpoints are still 0 from allocation, so the profile starts and ends at the bottom.
	  smoothHeights(0,heights.length-1);
	  for(int i=0;i<heights.length-1;++i)
	    heights[i]>>=9;
	  
	  // Together with the next loop, clamps heights to 15..40 (HEIGHT/2-10 to HEIGHT/2+15).
	  for(int i=0;i<heights.length-1;++i)
	    if(heights[i]<HEIGHT/2-10)
	      heights[i]=HEIGHT/2-10;
	  
	  for(int i=0;i<heights.length-1;++i)
	    if(heights[i]>HEIGHT/2+15)
	      heights[i]=HEIGHT/2+15;
	  
	  // Ramps the 30 edge columns on each side from near 0 up to the interior height, with jitter
	  // of -2..1, so the ground slopes down to the grid edges.
	  int diff1=(heights[30]<<8)/30;
	  for(int i=0;i<30;++i){
	    heights[i]=(diff1*i>>8)+(Math.abs(random.nextInt())%4-2);
	  }
	  int diff2=(heights[heights.length-30]<<8)/30;
	  for(int i=0;i<30;++i){
	    heights[heights.length-i-1]=(diff2*i>>8)+(Math.abs(random.nextInt())%4-2);
	  }
	  
	  wormX=new int[sprites.length];
	  wormY=new int[sprites.length];
	  // The first prop lands in columns 80..139, and each later one 40..74 further right. wormY
	  // puts its bottom row on the surface row, because heights count from the bottom.
	  wormX[0]=Math.abs(random.nextInt())%60+80;
	  if(wormX[0]>=0 && wormX[0]<heights.length)
	    wormY[0]=HEIGHT-heights[wormX[0]]-(int)s1.height;
	  
	  for(int i=1;i<wormX.length;++i)
	    wormX[i]=wormX[i-1]+40+Math.abs(random.nextInt())%35;
	  for(int i=0;i<wormX.length;++i){
	    if(wormX[i]>=0 && wormX[i]<heights.length)
	      wormY[i]=HEIGHT-heights[wormX[i]]-(int)s1.height;
	    // A prop at or past column 265 is moved to -200, off the grid.
	    if(!flattenLedge(wormX[i],0))
	      wormX[i]=-200;
	  }
	  
	  // clear everything above the ground line
	  for(int i=0;i<WIDTH;++i){
	    // For column i this clears rows 0..HEIGHT-1-heights[i]; for example, a height of 20 clears
	    // rows 0..29.
	    for(int z=HEIGHT-1;z>=heights[i];--z){
	      if(z<HEIGHT && z>=0){
	        pixels[(HEIGHT-1-z)*WIDTH+i]=(short)(Config.TYPE_NONE<<12);
	      }
	    }
	  }
	  // Paints five solid rows from the surface row upward in columns i and i+1, which is why i
	  // stops at WIDTH-2. Rows above the top are skipped.
	  for(int i=0;i<WIDTH-1;++i)
	    for(int z=0;z<edgeColors[vari].length;++z){
	      if((HEIGHT-1-heights[i]-z<HEIGHT)&&(HEIGHT-1-heights[i]-z>=0)){
	        pixels[(HEIGHT-1-heights[i]-z)*WIDTH+i]=(short)(edgeColors[vari][z]+(Config.TYPE_SOLID<<12));pixels[(HEIGHT-1-heights[i]-z)*WIDTH+i+1]=(short)(edgeColors[vari][z]+(Config.TYPE_SOLID<<12));
	      }
	    }
	}
	
	/**
	 * Clamps x into the grid and counts solid pixels from the bottom row upward until the first
	 * non-solid one, returning that count.
	 */
	public int findGroundDepth(int x){
	  if(x<0)
	    x=0;
	  if(x>=WIDTH)
	    x=WIDTH-1;
	  for(int i=HEIGHT-1;;--i){
	    if(((pixels[i*WIDTH+x] >>12 ) & 0xf)!=Config.TYPE_SOLID){
	      return HEIGHT-1-i;
	    }
	  }
	  
	}
	
	
	/**
	 * Centers the camera 64 pixels left of and above (x,y), then negates the result into draw
	 * offsets. For x=100, viewX=36 and drawX=-36. x is clamped to -30..212 and viewY to at most
	 * -68, so drawY is at least 68.
	 */
	public void setView(int x,int y){
	viewY=y-64;
	if(viewY>-68)
	  viewY=-68;
	viewX=x-64;
	if(viewX<-30)
	  viewX=-30;
	if(viewX>WIDTH-98)
	  viewX=WIDTH-98;
	viewX=-viewX;
	viewY=-viewY;
	}
	
	public void applyView(){
	  drawX=viewX;
	  drawY=viewY;
	}
	
	/**
	 * Reports solid when a solid pixel of a prop, of any living worm other than worm, or of the
	 * grid covers (x,y). Props and worms are checked before the grid bounds, so points off the
	 * grid can still hit them.
	 */
	static public boolean isSolidAt(int x,int y,boolean checkWorms,Worm worm){
	  for(int z=0;z<sprites.length;++z){
	    int width=(int)s1.width;
	    int height=(int)s1.height;
	    int px=wormX[z];
	    int py=wormY[z];
	    if(x>=px && x-px<width && y>=py && y-py<height){
	      if(((sprites[z].frames[0][(y-py)*width+(x-px)]>>12)&0xf)==Config.TYPE_SOLID)
	        return true;
	    }
	  }
	  if(checkWorms){
	    for(int i=0;i<teams.length;++i)
	      for(int z=0;z<teams[i].activeWorms.length;++z){
	        Worm worm2=teams[i].activeWorms[z];
	        if(worm2==worm || worm2.isDead())
	          continue;
	        
	        int width=(int)worm2.walkSprite.getWidth();
	        int height=(int)worm2.walkSprite.getHeight();
	        // Worm sprites are centered on posX,posY, and a flipped sprite is read mirrored.
	        int px=worm2.posX-(width>>1);
	        int py=worm2.posY-(height>>1);
	        if(x>=px && x-px<width && y>=py && y-py<height){
	          int xx=x-px;
	          int yy=y-py;
	          short[] frame=worm2.walkSprite.frames[worm2.walkSprite.getFrame()];
	          if(worm2.walkSprite.getFlip()==0){
	            if(((frame[yy*width+xx]>>12)&0xf)==Config.TYPE_SOLID)
	              return true;
	          }
	          else{
	            if(((frame[yy*width+(width-1)-xx]>>12)&0xf)==Config.TYPE_SOLID)
	              return true;
	          }
	        }
	      }
	  }
	  if(x<0 || x>=WIDTH || y<0 || y>=HEIGHT)
	    return false;
	  if(((pixels[x+y*WIDTH]>>12)&0xf)==Config.TYPE_SOLID)
	    return true;
	  return false;
	}
	
	/**
	 * When (x,y) is solid, returns the first free y one or two pixels up, counting every living
	 * worm as solid. Returns -1 if (x,y) is free or both spots above are blocked.
	 */
	public int findFreeAbove(int x,int y){
	    if(isSolidAt(x,y,true,null)){
	      for(int i=1;i<3;++i)
	        if(!isSolidAt(x,y-i,true,null))
	          return y-i;
	    }
	    return -1;
	  }
	
	/**
	 * Carves out the solid pixels of sprite frame 0, with its top-left at (x,y). Solid grid pixels
	 * under them become fillcolor, and so do solid pixels of the two prop copies, whose frames are
	 * edited in place.
	 */
	public void stampSprite(Sprite sprite, int x, int y){
	  short[] frame=sprite.frames[0];
	  int width=sprite.width;
	  int height=sprite.height;
	  int ofs2=0;
	  int ofs=y*WIDTH+x;
	  for(int yy=0;yy<height;++yy){
	    for(int xx=0;xx<width;++xx){
	      if((yy+y>=0)&&(yy+y<HEIGHT)&&(xx+x>=0)&&(xx+x<WIDTH))
	        if(((frame[ofs2]>>12)&0xf)==Config.TYPE_SOLID)
	          if(((pixels[ofs]>>12)&0xf)==Config.TYPE_SOLID)
	            pixels[ofs]=(short)fillcolor;
	      if(((frame[ofs2]>>12)&0xf)==Config.TYPE_SOLID){
	        // Props 0 and 1 are handled by fixed index, so sprites must hold exactly two.
	        int px=wormX[0];
	        int py=wormY[0];
	        int width2=s1.width;
	        int height2=s1.height;
	        if((x+xx>=px) && (x+xx-px<width2) && (y+yy>=py) && (y+yy-py<height2)){
	          int xx2=(x+xx)-px;
	          int yy2=(y+yy)-py;
	          short[] frame2=sprites[0].frames[0];
	          int ofs3=yy2*width2+xx2;
	          if(((frame2[ofs3]>>12)&0xf)==Config.TYPE_SOLID)
	            frame2[ofs3]=(short)fillcolor;
	        }
	        px=wormX[1];
	        py=wormY[1];
	        width2=s1.width;
	        height2=s1.height;
	        if((x+xx>=px) && (x+xx-px<width2) && (y+yy>=py) && (y+yy-py<height2)){
	          int xx2=(x+xx)-px;
	          int yy2=(y+yy)-py;
	          short[] frame2=sprites[1].frames[0];
	          int ofs3=yy2*width2+xx2;
	          if(((frame2[ofs3]>>12)&0xf)==Config.TYPE_SOLID)
	            frame2[ofs3]=(short)fillcolor;
	        }
	      }
	      
	      ofs2++;ofs++;
	    }
	    // ofs and ofs2 advance on every pixel, even when it is clipped, and ofs then skips
	    // WIDTH-width to reach the next grid row.
	    ofs+=WIDTH-width;
	  }
	  
	}
	
	/**
	 * Draws the grid with transparency at the applied offset, then draws the props shifted by the
	 * same offset.
	 */
	public void paint(Graphics g){
	  DirectGraphics g2=DirectUtils.getDirectGraphics(g);
	  g2.drawPixels(pixels,true,0,WIDTH,drawX,drawY,WIDTH,HEIGHT,0,4444);
	  for(int i=0;i<wormX.length;++i){
	    sprites[i].setPosition(wormX[i]+drawX,wormY[i]+drawY);
	    sprites[i].draw(g ,g2);
	  }
	}
	
	
}
