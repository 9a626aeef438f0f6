package app.scene;

/**
 * Mutable state of one bird; BirdLayer.drawBirds moves it and advances its frame on every call.
 */
public class Sprite {
  public int x;
  public int y;
  public int direction;  // 0: up-left (-1/-1), 1: up-right (1/-1), 2: down-right (2/1), 3: down-left (-2/1)
  public int lastOuterFrame;  // outer frame the animation last came from: 0 or 2
  public int variant;  // current animation frame (0..2)
}
