/*
 * Holds one horizontal strip of equal-width animation frames loaded from an image resource and
 * draws the selected frame at a position. The constructor divides the image width by the frame
 * count to get the frame width. setPosition, setFrame and setDrawState change what the next paint
 * draws. paint clips the graphics context to the frame's rectangle so only one frame shows, draws
 * it mirrored column by column when the draw state is non-zero, then restores the caller's clip.
 * paintRaw draws the strip without clipping.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Imp
{
  public int width;
  public  int height;
  public  int positionX;
  public  int positionY;
  public  int curFrame = 0;
  public  int frameCount;
  private boolean visible = true;
  private int drawState = 0;

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public boolean isVisible() {
    return this.visible;
  }

  public int getFrame() {
    return this.curFrame;
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  public int getPositionX() {
    return this.positionX;
  }

  public int getPositionY() {
    return this.positionY;
  }

  public int getFrameCount() {
    return this.frameCount;
  }

  public  Image image;
  private boolean rendered = false;
  int clipX;
  int clipY;
  int clipWidth;
  int clipHeight;

  /**
   * width is the strip width divided by frameCount, so a 96-pixel image with 3 frames gives
   * 32-pixel frames. Any exception, including a failed load, is only printed, which leaves image
   * and the sizes at their defaults.
   */
  public Imp(String path, int frameCount)
  {
    try
    {
      this.image = Image.createImage(path);
      this.frameCount = frameCount;
      this.width = (this.image.getWidth() / frameCount);
      this.height = this.image.getHeight();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setPosition(int positionX, int positionY) {
    this.positionX = positionX;
    this.positionY = positionY;
  }

  public void setFrame(int curFrame) {
    this.curFrame = curFrame;
  }

  public void setDrawState(int drawState) {
    this.drawState = drawState;
  }

  public int getDrawState() {
    return this.drawState;
  }

  public void paint(Graphics g) {
    if (!this.visible) return;

    // The caller's clip is saved so that restoring it at the end leaves the context as it was.
    this.clipX = g.getClipX();
    this.clipY = g.getClipY();
    this.clipWidth = g.getClipWidth();
    this.clipHeight = g.getClipHeight();

    if (this.drawState != 0)
    {
      // mirrored drawing, one pixel column at a time
      for (int b = 0; b < this.width; ++b) {
        // Screen column width-1-b shows frame column b. With width 32, frame 1 and b 0, the image
        // is placed at positionX-1, so the clip column positionX+31 shows image x 32, the first
        // column of frame 1.
        g.setClip(this.positionX + (this.width - 1 - b), this.positionY, 1, this.height);
        g.drawImage(this.image, this.positionX - this.curFrame * this.width + (this.width - 1 - b * 2), this.positionY, 20);
      }

    }
    else
    {
      g.setClip(this.positionX, this.positionY, this.width, this.height);
      // Anchor 20 is TOP|LEFT. Shifting the image left by curFrame*width brings the chosen frame
      // into the clip.
      g.drawImage(this.image, this.positionX - this.curFrame * this.width, this.positionY, 20);
    }

    g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
  }

  public void paintRaw(Graphics g) {
    if (!this.visible) return;

    // Without a clip the whole strip is drawn, with the current frame starting at positionX.
    g.drawImage(this.image, this.positionX - this.curFrame * this.width, this.positionY, 20);
  }
}
