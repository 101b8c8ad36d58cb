/*
 * Generates and holds a 300 by 150 destructible terrain. generate tiles a texture, builds a column
 * height map by midpoint displacement, ramps the edges and levels ground for decorative entities.
 * It then paints sky and surface into an off-screen image and derives two 128-level bit maps per
 * column. pixel_heightMap keeps the generated shape, while collision_heightMap is what collision
 * queries read: entity rectangles are added to it and explosion spans are cleared from it.
 * Explosions are carved step by step through per-slot circle state by calling the four
 * mapCircle_quartile methods in turn, and center then assignCenter set the offset paint draws at.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Landscape
{
  public static final int SNOW = 0;
  public static final int DESERT = 1;
  public static final int GRASS = 2;
  public static final int ROCK = 3;
  /**
   * Set by generate from currentLandscapeIndex; index 2 maps to ROCK and index 3 to GRASS.
   */
  public static int type;
  public static final int width = 300;
  public static final int height = 150;
  /**
   * Offset at which paint draws the land image; assignCenter copies it from levX and levY.
   */
  public static int levelX;
  public static int levelY;
  /**
   * Pending offset computed by center, not used for drawing until assignCenter runs.
   */
  private static int levX;
  private static int levY;
  public Image landImage;
  public Graphics landGraphics;
  /**
   * Surface height of each column in pixels, counted up from the bottom of the image.
   */
  public int[] heightMap;
  private Random random;
  /**
   * Four ints per column hold 128 solidity bits, bit k of word w standing for level 32*w+k above
   * the bottom. This map keeps the generated shape and chooses crater colours.
   */
  public int[][] pixel_heightMap;
  /**
   * Same layout, read by earthCollision and get_currentHeight; entity rectangles set its bits and
   * explosions clear them.
   */
  public int[][] collision_heightMap;
  private Team[] teams;
  /**
   * Both arrays are indexed by currentLandscapeIndex and must be filled before generate runs.
   */
  public static Imp[] texture = new Imp[4];
  public static Imp[] entities = new Imp[4];
  public static int currentLandscapeIndex;
  private int curFrame = 0;
  public static short landscapeThemeColour = 1470;

  /**
   * Entity x positions; Integer.MAX_VALUE marks a slot with no entity.
   */
  private int[] xList = new int[4];
  int x_loop;
  int impact_height;
  /**
   * Midpoint-circle state for up to five explosions at once, one slot per index.
   */
  int[] circle_x = new int[5];
  int[] circle_y = new int[5];
  int[] circle_p = new int[5];
  boolean[] circle_init = new boolean[5];
  boolean[] circle_complete = new boolean[5];

  public Landscape()
  {
    // Every slot starts complete, meaning idle.
    this.circle_complete[0] = true;
    this.circle_complete[1] = true;
    this.circle_complete[2] = true;
    this.circle_complete[3] = true;
    this.circle_complete[4] = true;

    this.landImage = Image.createImage(width, height);
    this.landGraphics = this.landImage.getGraphics();
    this.random = new Random(Worms.getTime());
    this.heightMap = new int[width];
    this.pixel_heightMap = new int[width][4];
    this.collision_heightMap = new int[width][4];
  }

  // recursive midpoint displacement between two height samples
  private void buildLandscape(int left, int right) {
    // Stops once the two samples are adjacent, so each interior column is set once.
    if (Math.abs(left - right) <= 1) return;
    int span = Math.abs(left - right);
    // Precedence gives (|r| % 100) * span * 100 - 200, a displacement in hundredths scaled by the
    // span. With span 299 and 50 from the random draw, the midpoint gains 50*299 - 2 = 14948.
    int offset = Math.abs(this.random.nextInt()) % 100 * span * 100 - 200;
    // A rise past 35200 is turned into a fall, which bounds the heights; after generate shifts
    // them right by 9, that limit is 68 pixels.
    if ((this.heightMap[left] + this.heightMap[right]) / 2 + offset / 100 > 35200 && offset > 0)
      offset = -offset;
    int midHeight = (this.heightMap[left] + this.heightMap[right]) / 2 + offset / 100;
    this.heightMap[(left + right) / 2] = midHeight;

    // Argument order does not matter, because the span uses the absolute difference.
    buildLandscape(left, (left + right) / 2);
    buildLandscape(right, (left + right) / 2);
  }

  private void placeEntity(int x, int y)
  {
    // Positions of 165 or more get no entity, and the Integer.MAX_VALUE marker lands here too.
    if (x >= 165)
      return;
    int entityWidth = entities[currentLandscapeIndex].width;
    int entityHeight = entities[currentLandscapeIndex].height;
    // The ground under the entity is levelled at heightMap[x], and every later column is shifted
    // down by the height difference across the entity so the terrain to its right stays
    // continuous. Example: heights 40 at x and 46 at x+width give drop 6, so every column from
    // x+width on falls by 6.
    int drop = this.heightMap[(x + entityWidth)] - this.heightMap[x];
    for (int column = x; column < x + entityWidth; ++column) {
      this.heightMap[column] = this.heightMap[x];
    }
    for ( int column = x + entityWidth; column < width;++column)
      this.heightMap[column] -= drop;
  }

  public void drawEntity(int x, int y, Imp imp, int frame, boolean limited)
  {
    // With limited set, entities at x 165 or more are skipped, matching placeEntity.
    if ((x >= 165) && (limited))
      return;
    // y is the ground row, so the sprite's bottom edge sits on it. It is painted into the land
    // image and becomes part of the terrain picture.
    imp.setPosition(x, y - imp.height);
    imp.paint(this.landGraphics);
  }

  public void generate(Team[] teams) {
    this.teams = teams;

    // The texture tiles the whole image first. The sky fill later covers everything above the
    // surface, so texture remains only below it.
    for (int y = 0; y < height; y += texture[currentLandscapeIndex].height) {
      for (int x = 0; x < width; x += texture[currentLandscapeIndex].width) {
        texture[currentLandscapeIndex].setPosition(x, y);
        texture[currentLandscapeIndex].paint(this.landGraphics);
      }

    }

    // buildLandscape writes only interior columns; both ends are set by the edge ramps further
    // down.
    buildLandscape(0, this.heightMap.length - 1);

    int leftSlope = 0; int rightSlope = 0;
    int j;

    for (j = 0; j < this.heightMap.length - 1; ++j) {
      // Shifting right by 9 brings the raw sums into pixel range.
      this.heightMap[j] >>= 9;
    }

    for (j = 0; j < this.heightMap.length - 1; ++j) {
      // Heights are clamped between 15 and the image height minus the entity sprite height minus
      // 2, so entities standing on the ground still fit inside the image.
      if (this.heightMap[j] < 15)
        this.heightMap[j] = 15;
      if (this.heightMap[j] <= height - entities[currentLandscapeIndex].height - 2) continue; this.heightMap[j] = (height - entities[currentLandscapeIndex].height - 2);
    }

    // Slopes are fixed point with 8 fraction bits. A heightMap[30] of 60 gives 60*256/30 = 512, so
    // column 15 gets 512*15 >> 8 = 30 plus noise from -2 to 1, a ramp up from the left edge.
    leftSlope = (this.heightMap[30] << 8) / 30;
    for (j = 0; j < 30; ++j) {
      this.heightMap[j] = ((leftSlope * j >> 8) + (Math.abs(this.random.nextInt()) % 4 - 2));
    }
    // The right ramp mirrors the left one, rising from column 299 toward the height at column 270.
    rightSlope = (this.heightMap[(this.heightMap.length - 30)] << 8) / 30;
    for (j = 0; j < 30; ++j) {
      this.heightMap[(this.heightMap.length - j - 1)] = ((rightSlope * j >> 8) + (Math.abs(this.random.nextInt()) % 4 - 2));
    }

    for (j = 0; j < width; ++j) {
      // Every column is raised by 4 after the clamping and the ramps.
      this.heightMap[j] += 4;
    }

    // choose entity positions
    this.xList[0] = (Math.abs(this.random.nextInt()) % width / 2 + 60);
    for (j = 1; j < this.xList.length; ++j) {
      this.xList[j] =this.xList[(j - 1)] + 45 + Math.abs(this.random.nextInt()) % 60;
    }
    for (j = 0; j < this.xList.length; ++j) {
      if (this.xList[j] >= 165)
        this.xList[j] = Integer.MAX_VALUE;
    }
    for (j = 0; j < this.xList.length; ++j) {
      placeEntity(this.xList[j], 0);
    }

    // Sky colour is filled from the top down to each column's surface, covering the texture above
    // the ground.
    this.landGraphics.setColor(93, 191, 227);
    for (j = 0; j < width; ++j) {
      this.landGraphics.fillRect(j, 0, 1, height - this.heightMap[j]);
    }

    // Each column gets a black surface pixel with a four-pixel band of the theme colour under it.
    for (j = 0; j < 299; ++j) {
      this.landGraphics.setColor(0, 0, 0);
      this.landGraphics.fillRect(j, 149 - this.heightMap[j], 1, 1);
      switch (currentLandscapeIndex) {
      case 0:
        this.landGraphics.setColor(148, 229, 252);
        type = SNOW;
        break;
      case 1:
        this.landGraphics.setColor(204, 85, 0);
        type = DESERT;
        break;
      case 2:
        this.landGraphics.setColor(190, 190, 206);
        type = ROCK;
        break;
      case 3:
        this.landGraphics.setColor(74, 156, 0);
         type=GRASS;
        break;
      }

      this.landGraphics.fillRect(j, 149 - this.heightMap[j] + 1, 1, 4);
    }

    // The bit maps are built after placeEntity has levelled the ground, so they match the drawn
    // surface.
    generate_pixelMap();
    generate_collisionMap();

    // Entities are drawn, and their solid shape is added to the collision map as rectangles whose
    // base level is the column height. Any exception is swallowed, skipping only the rest of that
    // entity.
    for (j = 0; j < this.xList.length; ++j)
      if (this.xList[j] < this.heightMap.length)
        try {
          drawEntity(this.xList[j], 149 - this.heightMap[this.xList[j]], entities[currentLandscapeIndex], 0, true);

          if (currentLandscapeIndex == 0) {
            add_boundingRectangle(this.xList[j], this.heightMap[this.xList[j]], 12, 12);
            add_boundingRectangle(this.xList[j] + 12, this.heightMap[this.xList[j]], 24, 48);
            add_boundingRectangle(this.xList[j] + 36, this.heightMap[this.xList[j]] + 24, 12, 12);
          } else if (currentLandscapeIndex == 1) {
            add_boundingRectangle(this.xList[j], this.heightMap[this.xList[j]] + 16, 16, 32);
            add_boundingRectangle(this.xList[j] + 16, this.heightMap[this.xList[j]], 16, 48);
            add_boundingRectangle(this.xList[j] + 32, this.heightMap[this.xList[j]] + 16, 16, 32);
          }
          else {
            add_boundingRectangle(this.xList[j], this.heightMap[this.xList[j]], 8, 20);
            add_boundingRectangle(this.xList[j] + 8, this.heightMap[this.xList[j]], 12, 40);
            add_boundingRectangle(this.xList[j] + 20, this.heightMap[this.xList[j]], 12, 28);
            add_boundingRectangle(this.xList[j] + 32, this.heightMap[this.xList[j]], 11, 34);
          }
        }
        catch (Exception e)
        {
        }
  }

  public int getLandHeight(int x)
  {
    // x is clamped into 0..299. The value comes from heightMap, which explosion carving does not
    // change.
    if (x < 0)
      x = 0;
    if (x >= width)
      x = 299;
    return this.heightMap[x];
  }

  public void center(int x, int y)
  {
    // The target puts (x, y) at the screen centre. levY cannot exceed 10 - (screenHeight - 150),
    // and levX is held between -30 and 300 - screenWidth + 30, so the view shows up to 30 pixels
    // beyond either side. Example: a screen 100 wide and x 10 give -40, which is raised to -30.
    levY = (y - Game.screenHeight / 2);
    if (levY > 10 - (Game.screenHeight - height))
      levY = (10 - (Game.screenHeight - height));
    levX = (x - Game.screenWidth / 2);
    if (levX < -30)
      levX = -30;
    if (levX > width - Game.screenWidth + 30) {
      levX = (width - Game.screenWidth + 30);
    }
    // Negated because paint draws the image at this offset, so a stored -30 becomes 30 and the
    // land is drawn 30 pixels to the right.
    levX = -levX;
    levY = -levY;
  }

  public void assignCenter()
  {
    // Applies the offset from the last center call; until then paint keeps the old one.
    levelX = levX;
    levelY = levY;
  }

  public boolean earthCollision(int x, int y, boolean checkWorms, Worm ignored)
  {
    // x and y are image pixels; points outside the image count as empty, not solid.
    if ((x < 0) || (x >= width) || (y < 0) || (y >= height)) {
      return false;
    }

    // Image row y maps to level height - y, because levels count up from the bottom.
    if (test_collisionMap(x, height - y) == 1)
      return true;

    if (checkWorms) {
      for (int t = 0; t < this.teams.length; ++t) {
        for (int w = 0; w < this.teams[t].wormList.length; ++w) {
          Worm other = this.teams[t].wormList[w];
          if ((other == ignored) || (other.state == other.stateDead))
          {
            continue;
          }

          // Each live worm other than ignored is a box the size of the walk sprite, centred on
          // posX, posY. Example: a 10 by 12 sprite at (100, 50) covers x 95 to 104 and y 44 to 55.
          int wormWidth = Worm.walk.getWidth();
          int wormHeight = Worm.walk.getHeight();

          int left = other.posX - (wormWidth >> 1);
          int top = other.posY - (wormHeight >> 1);

          if ((x < left) || (x - left >= wormWidth)) continue; if ((y < top) || (y - top >= wormHeight)) {
            continue;
          }

          return true;
        }
      }

    }

    return false;
  }

  /**
   * Reads one bit in the pixel_heightMap layout; levels above 127 read as empty.
   */
  private int test_pixelMap(int column, int level)
  {
    int i = 0;
    if (level > 127)
      i = 0;
    else if (level > 95)
      i = this.pixel_heightMap[column][3] >> level - 96 & 0x1;
    else if (level > 63)
      i = this.pixel_heightMap[column][2] >> level - 64 & 0x1;
    else if (level > 31)
      i = this.pixel_heightMap[column][1] >> level - 32 & 0x1;
    else {
      i = this.pixel_heightMap[column][0] >> level & 0x1;
    }
    return i;
  }

  public int get_currentHeight(int x, int y)
  {
    // Returns a level, not a row. If the point is empty, it scans down to the first solid level or
    // to 0; if it is solid, it scans up to the first empty level, stopping at 127. Example: level
    // 40 solid and levels 41 to 50 empty, queried at level 50, returns 40.
    int level = height - y;
    int i = level;
    if (test_collisionMap(x, level) == 0) {
      while (test_collisionMap(x, i) == 0 && i > 0)
        --i;
    }
    else {
      while (test_collisionMap(x, i) == 1 && i < 127)
        ++i;
    }
    return i;
  }

  // each column holds 128 solidity bits packed into four ints
  private int test_collisionMap(int column, int level)
  {
    // Levels above 127 read as empty. The column is not range-checked, so callers pass 0 to 299.
    int i = 0;
    if (level > 127)
      i = 0;
    else if (level > 95)
      i = this.collision_heightMap[column][3] >> level - 96 & 0x1;
    else if (level > 63)
      i = this.collision_heightMap[column][2] >> level - 64 & 0x1;
    else if (level > 31)
      i = this.collision_heightMap[column][1] >> level - 32 & 0x1;
    else {
      i = this.collision_heightMap[column][0] >> level & 0x1;
    }
    return i;
  }

  /**
   * XOR with 0xFFFFFFFF inverts the single-bit mask, so the AND clears only that level.
   */
  private void clear_collisionMap(int column, int level) {
    if (level > 127)
      return;
    if (level > 95)
      this.collision_heightMap[column][3] = (this.collision_heightMap[column][3] & (1 << level - 96 ^ 0xFFFFFFFF));
    else if (level > 63)
      this.collision_heightMap[column][2] = (this.collision_heightMap[column][2] & (1 << level - 64 ^ 0xFFFFFFFF));
    else if (level > 31)
      this.collision_heightMap[column][1] = (this.collision_heightMap[column][1] & (1 << level - 32 ^ 0xFFFFFFFF));
    else
      this.collision_heightMap[column][0] = (this.collision_heightMap[column][0] & (1 << level ^ 0xFFFFFFFF));
  }

  /**
   * Levels above 127 are ignored, so bounding rectangles can reach past the top without error.
   */
  private void set_collisionMap(int column, int level)
  {
    if (level > 127)
      return;
    if (level > 95)
      this.collision_heightMap[column][3] |= 1 << level - 96;
    else if (level > 63)
      this.collision_heightMap[column][2] |= 1 << level - 64;
    else if (level > 31)
      this.collision_heightMap[column][1] |= 1 << level - 32;
    else
      this.collision_heightMap[column][0] |= 1 << level;
  }

  /**
   * Words below the surface word are filled with -1, all 32 bits, and the surface word gets a
   * low-bit mask. Example: height 70 gives words 0 and 1 all set, word 2 its lowest 7 bits, and
   * word 3 zero.
   */
  private void generate_pixelMap()
  {
    for (int i = 0; i < width; ++i) {
      this.pixel_heightMap[i][0] = 0;
      this.pixel_heightMap[i][1] = 0;
      this.pixel_heightMap[i][2] = 0;
      this.pixel_heightMap[i][3] = 0;
      if (this.heightMap[i] > 31) {
        this.pixel_heightMap[i][0] = -1;
        if (this.heightMap[i] > 63) {
          this.pixel_heightMap[i][1] = -1;
          if (this.heightMap[i] > 95) {
            this.pixel_heightMap[i][2] = -1;
            this.pixel_heightMap[i][3] = assign_pixelMap(this.heightMap[i] - 95);
          }
          else
          {
            this.pixel_heightMap[i][2] = assign_pixelMap(this.heightMap[i] - 63);
          }
        }
        else this.pixel_heightMap[i][1] = assign_pixelMap(this.heightMap[i] - 31);
      } else {
        this.pixel_heightMap[i][0] = assign_pixelMap(this.heightMap[i]);
      }
    }
  }
  /**
   * Built the same way, so the collision map starts out identical to pixel_heightMap.
   */
  private void generate_collisionMap() {
    for (int i = 0; i < width; ++i) {
      this.collision_heightMap[i][0] = 0;
      this.collision_heightMap[i][1] = 0;
      this.collision_heightMap[i][2] = 0;
      this.collision_heightMap[i][3] = 0;

      if (this.heightMap[i] > 31) {
        this.collision_heightMap[i][0] = -1;
        if (this.heightMap[i] > 63) {
          this.collision_heightMap[i][1] = -1;
          if (this.heightMap[i] > 95) {
            this.collision_heightMap[i][2] = -1;
            this.collision_heightMap[i][3] = assign_pixelMap(this.heightMap[i] - 95);
          }
          else
          {
            this.collision_heightMap[i][2] = assign_pixelMap(this.heightMap[i] - 63);
          }
        }
        else this.collision_heightMap[i][1] = assign_pixelMap(this.heightMap[i] - 31);
      } else {
        this.collision_heightMap[i][0] = assign_pixelMap(this.heightMap[i]);
      }
    }
  }

  // mask with the lowest 'count' bits set
  private int assign_pixelMap(int count) {
    // A count of 0 or less gives 0, and 32 or more gives -1; a count of 3 gives 1+2+4 = 7.
    int bits = 0;
    int bit = 1;
    for (int j = 0; j < 32; ++j) {
      if (count > j) {
        bits += bit;
      }
      bit <<= 1;
    }
    return bits;
  }

  /**
   * Starts slot index for a new crater with radius r = diameter >> 1. (5 - 4r) >> 2 approximates
   * 5/4 - r, the midpoint decision value: diameter 20 gives r 10 and (5 - 40) >> 2 = -9. The first
   * point carves the centre row.
   */
  public void paint_explosion(int index, int centerX, int centerY, int diameter) {
    this.circle_complete[index] = false;
    this.circle_x[index] = 0;
    this.circle_y[index] = (diameter >> 1);
    this.circle_p[index] = ((5 - (diameter >> 1 << 2)) >> 2);

    CirclePoint(this.landImage.getGraphics(), centerX, centerY, this.circle_x[index], this.circle_y[index]);
    this.circle_init[index] = true;
  }

  public void mapCircle_quartile1(int index, int centerX, int centerY, int diameter)
  {
    // Starts the slot on demand, so any quartile call can begin an explosion.
    if (!this.circle_init[index]) {
      paint_explosion(index, centerX, centerY, diameter);
    }
    // Advances x until it reaches a quarter of y. Quartiles 2, 3 and 4 continue to a half, three
    // quarters and all of y, so calling them in order carves the crater over four steps.
    while (this.circle_x[index] < this.circle_y[index] >> 2)
    {
     ++this.circle_x[index];
      // A negative decision value keeps y; otherwise y steps inward before the next point.
      if (this.circle_p[index] < 0)
        this.circle_p[index] += 2 * this.circle_x[index] + 1;
      else {
        --this.circle_y[index];
        this.circle_p[index] += 3 * (this.circle_x[index] - this.circle_y[index]) + 1;
      }

      CirclePoint(this.landImage.getGraphics(), centerX, centerY, this.circle_x[index], this.circle_y[index]);
    }
  }

  public void mapCircle_quartile2(int index, int centerX, int centerY, int diameter) {
    if (!this.circle_init[index]) {
      paint_explosion(index, centerX, centerY, diameter);
    }
    while (this.circle_x[index] < this.circle_y[index] >> 1)
    {
      ++this.circle_x[index];
      if (this.circle_p[index] < 0)
        this.circle_p[index] += 2 * this.circle_x[index] + 1;
      else {
        --this.circle_y[index];
        this.circle_p[index] += 3 * (this.circle_x[index] - this.circle_y[index]) + 1;
      }

      CirclePoint(this.landImage.getGraphics(), centerX, centerY, this.circle_x[index], this.circle_y[index]);
    }
  }

  public void mapCircle_quartile3(int index, int centerX, int centerY, int diameter) {
    if (!this.circle_init[index]) {
      paint_explosion(index, centerX, centerY, diameter);
    }
    while (this.circle_x[index] < (this.circle_y[index] >> 2) + (this.circle_y[index] >> 1))
    {
      ++this.circle_x[index];

      if (this.circle_p[index] < 0)
        this.circle_p[index] += 2 * this.circle_x[index] + 1;
      else {
        --this.circle_y[index];
        this.circle_p[index] += 3 * (this.circle_x[index] - this.circle_y[index]) + 1;
      }

      CirclePoint(this.landImage.getGraphics(), centerX, centerY, this.circle_x[index], this.circle_y[index]);
    }
  }

  public void mapCircle_quartile4(int index, int centerX, int centerY, int diameter) {
    if (!this.circle_init[index]) {
      paint_explosion(index, centerX, centerY, diameter);
    }
    while (this.circle_x[index] < this.circle_y[index])
    {
      ++this.circle_x[index];
      if (this.circle_p[index] < 0)
        this.circle_p[index] += 2 * this.circle_x[index] + 1;
      else {
        --this.circle_y[index];
        this.circle_p[index] += 3 * (this.circle_x[index] - this.circle_y[index]) + 1;
      }

      CirclePoint(this.landImage.getGraphics(), centerX, centerY, this.circle_x[index], this.circle_y[index]);
    }
    // Marks the slot idle and clears circle_init, so the next call for this index starts a new
    // crater.
    this.circle_complete[index] = true;
    this.circle_init[index] = false;
  }

  /**
   * Uses the circle's eight-way symmetry. Each (dx, dy) fills spans at rows centerY plus and minus
   * dy, 2 dx wide, and at rows centerY plus and minus dx, 2 dy wide, so the disc is filled rather
   * than outlined. When dx equals dy the two pairs of rows coincide, so two spans suffice.
   */
  private void CirclePoint(Graphics g, int centerX, int centerY, int dx, int dy) {
    if (dx == 0) {
      set_horizontalMap(g, centerX, centerX, centerY - dy);
      set_horizontalMap(g, centerX + dy, centerX - dy, centerY);
    }
    else if (dx == dy) {
      set_horizontalMap(g, centerX + dx, centerX - dx, centerY + dy);
      set_horizontalMap(g, centerX + dx, centerX - dx, centerY - dy);
    } else if (dx < dy) {
      set_horizontalMap(g, centerX + dx, centerX - dx, centerY + dy);
      set_horizontalMap(g, centerX + dx, centerX - dx, centerY - dy);
      set_horizontalMap(g, centerX + dy, centerX - dy, centerY + dx);
      set_horizontalMap(g, centerX + dy, centerX - dy, centerY - dx);
    }
  }

  // carves one horizontal span out of the land image and collision map
  private void set_horizontalMap(Graphics g, int from, int to, int y)
  {
    int word = 0;
    int bit = 0;
   int mask = 1;

    // Ends are clamped to 0..width. The upper end is exclusive in the loops below, so a clamped
    // 300 still stops at column 299.
    if (from < 0)
      from = 0;
    if (from > width)
      from = width;
    if (to < 0)
      to = 0;
    if (to > width)
      to = width;
    this.impact_height = (height - y);

    // Rows outside the 128 stored levels change nothing, not even the picture.
    if (this.impact_height >= 128 || this.impact_height < 0) {
      return;
    }

    // mask has every bit set except the one for this level, so the AND below clears that level.
    if (this.impact_height > 95) {
      word = 3;
      bit = this.impact_height - 96;
      mask = (mask << bit ^ 0xFFFFFFFF);
    } else if (this.impact_height > 63) {
      word = 2;
      bit = this.impact_height - 64;
      mask = (mask << bit ^ 0xFFFFFFFF);
    } else if (this.impact_height > 31) {
      word = 1;
      bit = this.impact_height - 32;
      mask = (mask << bit ^ 0xFFFFFFFF);
    }
    else {
      word = 0;
      bit = this.impact_height;
      mask = ( mask << bit ^ 0xFFFFFFFF);
    }

    // Spans are filled from the smaller end up to, but not including, the larger one. Pixels that
    // were solid in pixel_heightMap get a darker background shade, and open sky keeps the sky
    // colour. Reading pixel_heightMap rather than the collision map keeps craters tinted where
    // they overlap earlier ones.
    if (to < from) {
      for ( int x = to; x < from; ++x) {
        if ((this.pixel_heightMap[x][word] >> bit & 0x1) == 1)
          g.setColor(73, 171, 207);
        else
          g.setColor(93, 191, 227);
        g.drawLine(x, y, x, y);
        this.collision_heightMap[x][word] &= mask;
      }
    } else
      for (int x = from; x < to; ++x) {
        if ((this.pixel_heightMap[x][word] >> bit & 0x1) == 1)
          g.setColor(53, 151, 187);
        else
          g.setColor(93, 191, 227);
        g.drawLine(x, y, x, y);
        this.collision_heightMap[x][word] &= mask;
      }
  }

  /**
   * Marks a rectWidth by rectHeight block solid, starting at column x and rising from level.
   * set_collisionMap drops any level over 127.
   */
  public void add_boundingRectangle(int x, int level, int rectWidth, int rectHeight) {
    for (int i = 0; i < rectHeight; ++i)
      for (int j = 0; j < rectWidth; ++j)
        set_collisionMap(x + j, level + i);
  }

  public void paint(Graphics g)
  {
    // Anchor 20 is top-left, so the image's corner lands at (levelX, levelY).
    g.drawImage(this.landImage, levelX, levelY, 20);
  }
}
