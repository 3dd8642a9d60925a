/*
 * Runs a tile-map play field for a side-scrolling game, plus the splash screen that starts it.
 * loadLevel calls reset, fills the per-level object tables and reads one tile layer through
 * loadMap, which sets the static mapSize, tileWidth, tileHeight and tileLayers. Camera, tile-query
 * and drawing methods all read those statics and cameraX/cameraY, turning pixel points into a
 * column-major cell index. Per-frame update methods move bridges, platforms, chase rows, mines and
 * portals by rewriting slots in their rows. The second constructor decrypts the embedded payload
 * into the codes strings and a splash image, run() counts splash frames, raises runState and
 * starts the game, and until then openResource and currentTime return null and 0.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so startThread can run the splash timing loop on its own thread while paint
 * draws the splash.
 */
public final class MapCanvas extends Canvas implements Runnable {
  static final int ORIGIN = 0;

  /**
   * View width in pixels, shared statically. It bounds the camera, sets how many tile columns are
   * drawn and places background copies.
   */
  static int viewWidth;

  /**
   * View height in pixels, used for vertical camera clamping and for the number of tile rows
   * drawn.
   */
  static int viewHeight;

  /**
   * Tile width in pixels from the map file, read as a signed byte. Every pixel-to-cell conversion
   * divides by it, so it is 0 and those conversions throw ArithmeticException until loadMap has
   * run.
   */
  static byte tileWidth;

  /**
   * Tile height in pixels from the map file; every cell lookup divides y by it.
   */
  static byte tileHeight;

  /**
   * Map size in tiles: [0] columns and [1] rows, each 0 to 255 after toUnsigned. Cells are stored
   * column by column, so [1] is also the stride from one column to the next.
   */
  static int[] mapSize;

  /**
   * Flag bits for each tile index of layer 0, tested with Effects.hasFlag. Flags 8 to 12 are read
   * by the tile-type queries, and 13, 14 and 15 by isPassable, isClearAt and isFreeForEntity.
   */
  short[] tileTypes;

  /**
   * For each layer, the entry names read by loadMap; layer 0's names are passed to
   * Effects.loadImages.
   */
  String[][] mapStrings;

  /**
   * World x of the view's left edge in pixels; static so the static draw helpers can read it.
   */
  static int cameraX;

  /**
   * World y of the view's top edge in pixels.
   */
  static int cameraY;

  /**
   * Set by checkPlatformLanding to one pixel above the top of the platform that was hit.
   */
  short groundY;

  short pendingY;

  /**
   * Per-frame motion of the platform last landed on, set by checkPlatformLanding; 0 when that
   * platform is not in its moving state.
   */
  byte platformDx;

  byte platformDy;

  /**
   * Two layers of packed tile bytes: the low 6 bits are the tile index, bits 6 and 7 the variant,
   * and -1 marks an empty cell.
   */
  static byte[][] tileLayers;

  /**
   * Level number as given to loadLevel; paintLevel switches on it.
   */
  byte level;

  short[][] extraObjects;

  short[][] hazards;

  /**
   * Rows with x and y in slots 0 and 1, a type in slot 2 and a box size in slots 4 and 5. Types 3
   * and 8 block movement through hitsEnemy.
   */
  short[][] enemies;

  /**
   * Rows of x, y, step counter, state (1 moving, 2 paused), x speed, y speed, x direction sign,
   * steps per leg and y direction sign, advanced by updateMovingPlatforms.
   */
  short[][] movingPlatforms;

  short[][] effects;

  /**
   * Game object that supplies the player, the car, the game mode, the enemy list, randomness and
   * dialogs to the collision and boss code.
   */
  Combat game;

  /**
   * Rows of 11 ints: anchor x and y, state (0 idle, 1 moving, 2 finished), segment count, moving
   * point x and y, per-frame step x and y, frames moved, frames to move, and direction.
   */
  int[][] bridges;

  /**
   * For each moving platform: start x, start y, end x and end y, built by buildPlatformBounds.
   */
  static short[][] platformBounds;

  /**
   * Rows of tile column, tile row and kind; drawTriggers draws kinds 0 and 1.
   */
  short[][] triggers;

  public static final byte BLOCK_SIZE = 20;

  /**
   * Horizontal anchor for followTarget, 70 from the static block: the followed x sits this far
   * from the left edge when facing right, and this far from the right edge when facing left.
   */
  static int focusOffsetX;

  /**
   * The followed y is kept this far below the view's top edge, 160 from the static block.
   */
  static int focusOffsetY;

  /**
   * Camera x saved at the start of each followTarget call, before it moves.
   */
  static int prevCameraX;

  static int prevCameraY;

  /**
   * Shared phase for drawScrollingBackground. It stays between one image width to the left and 0
   * as long as the speed is at most that width.
   */
  static int scrollOffset;

  /**
   * Per-level object rows for levels 2 and 20: x, y, type, then state, timer and two size slots,
   * all zero at load.
   */
  short[][] sprites;

  /**
   * Boss hits remaining. The static block and loadLevel for levels 2 and 20 set it to 10, and it
   * sets the width of the boss health bar.
   */
  static int bossLives;

  /**
   * Rows of pixel x and y, with the state in slot 3 and the timer in slot 4 that updateMines
   * reads.
   */
  short[][] mines;

  /**
   * Rows of pixel x, y, state and timer, used in pairs by tryUsePortal.
   */
  short[][] portals;

  /**
   * Destination of the last portal used: the partner portal's x plus 7, with portalTargetY holding
   * its y.
   */
  int portalTargetX;

  int portalTargetY;

  /**
   * Index of the portal row last entered through tryUsePortal.
   */
  int activePortal;

  /**
   * Rows of pixel x and y produced by scaleCoords; tryLandingPad tests them.
   */
  short[][] landingPads;

  /**
   * Twenty strings. loadSplash fills them as decimal numbers, paint decodes one in place per
   * splash frame, and the verifyKey methods hash them.
   */
  private static String[] codes;
  /**
   * Encrypted payload filled by the static block. loadSplash replaces it with the decrypted bytes
   * and then sets it to null.
   */
  private static byte[] data;
  /**
   * Index of the next codes entry that paint will decode, from 0 up to 20.
   */
  private int decodeIndex = 0;
  /**
   * Target length of one splash frame in milliseconds.
   */
  private int frameDelay;
  /**
   * Total splash time in milliseconds that run counts before starting the game.
   */
  private long runDuration;
  /**
   * Splash time counted so far. It is static, and the verifyKey methods also subtract it from
   * their hashes.
   */
  private static long elapsed;
  /**
   * Owner MIDlet, used to get the Display, to call notifyDestroyed when the splash fails, and cast
   * to GameMIDlet in startGame.
   */
  private static MIDlet midlet;
  /**
   * Splash image decoded from the payload; null until loadSplash succeeds.
   */
  private Image splash;
  /**
   * Value that decrypt requires in the payload's first byte.
   */
  private byte formatVersion = 2;

  // RC4 state
  private final byte[] cipherState = new byte[256];

  /**
   * RC4 index i; with cipherJ below, it is carried between crypt calls so each call continues the
   * same keystream.
   */
  private int cipherI;

  private int cipherJ;

  // SHA-1 state
  private int h0;

  /**
   * With h0 above and h2 to h4, the five 32-bit SHA-1 chaining words. processBlock adds each
   * block's result into them and finishDigest writes them out big-endian.
   */
  private int h1;

  private int h2;

  private int h3;

  private int h4;

  /**
   * Bits hashed so far in whole 64-byte blocks; processBlock adds 512 per block.
   */
  private long bitCount;

  /**
   * Bytes waiting in buffer for a full block, 0 to 63.
   */
  private int bufferLength;

  /**
   * Partial 64-byte block; finishDigest sets it to null after padding.
   */
  private byte[] buffer;

  /**
   * The 80-word message schedule that processBlock reuses for each block.
   */
  private int[] words;

  /**
   * Splash phase counter: 0 while the splash runs, raised to 1 by run. openResource, currentTime,
   * getCurrentDisplayable and paint all behave differently below 1.
   */
  private static int runState;

  /**
   * Expected values for the verifyKey methods. Of these, only entries 2, 4 and 17 are compared in
   * this class, against a hash minus elapsed.
   */
  private static int expectedHash0 = 3172254;

  private static long expectedHash1 = 19526;

  private static int expectedHash2 = 466668252;

  private static long expectedHash3 = 993553946;

  private static int expectedHash4 = 1294978629;

  private static long expectedHash5 = -2018070055;

  private static int expectedHash6 = -1757983097;

  private static long expectedHash7 = -1535608729;

  private static int expectedHash8 = 19526;

  private static long expectedHash9 = 1368699712;

  private static int expectedHash10 = 466668252;

  private static long expectedHash11 = -2053660983;

  private static int expectedHash12 = 319493435;

  private static long expectedHash13 = -1396260992;

  private static int expectedHash14 = -555023021;

  private static long expectedHash15 = 680093132;

  private static int expectedHash16 = 19526;

  private static long expectedHash17 = 163930757;

  private static int expectedHash18 = 1396770947;

  private static long expectedHash19 = -280579492;


  /**
   * Drops every per-level table so a new level starts with none of the previous level's objects.
   * tileLayers gets a fresh two-slot array whose slots stay null until loadMap fills them, so
   * drawTileLayer and getLayerTile need a map loaded after this. mapSize, tileWidth, tileHeight,
   * tileTypes and mapStrings are kept until the next loadMap overwrites them. System.gc only asks
   * the VM to reclaim the dropped arrays.
   */
  public void reset() {
    tileLayers = new byte[2][];
    this.extraObjects = null;
    this.hazards = null;
    this.enemies = null;
    this.movingPlatforms = null;
    platformBounds = null;
    this.effects = null;
    this.sprites = null;
    this.bridges = null;
    this.mines = null;
    this.portals = null;
    this.landingPads = null;
    this.triggers = null;
    System.gc();
  }


  /**
   * The view size goes into static fields, so every instance and the static draw helpers use the
   * size from the most recent constructor call. mapStrings gets one slot per tile layer for
   * loadMap, and the camera starts at the map's top-left corner.
   */
  public MapCanvas(int width, int height, Combat game) {
    this.mapStrings = new String[2][];
    viewWidth = width;
    viewHeight = height;
    setCameraOrigin(0, 0);
    this.game = game;
  }


  public static void setCameraOrigin(int x, int y) {
    cameraX = x;
    cameraY = y;
  }


  /**
   * Turns tile coordinates into pixels in place: x becomes x*16+5 and y becomes y*16. For example,
   * the level 8 portal {16, 11} becomes (261, 176). Only slots 0 and 1 change, and a null table is
   * ignored. Calling it twice on the same rows scales them twice. The short cast wraps for tile x
   * above 2047.
   */
  public void scaleCoords(short[][] entities) {
    if (entities == null) {
      return;
    }
    for (int i = 0; i < entities.length; i++) {
      entities[i][0] = (short)(entities[i][0] * 16 + 5);
      entities[i][1] = (short)(entities[i][1] * 16);
    }
  }


  /**
   * reset runs first and clears every table, so level data is assigned after it. Level numbers and
   * map files diverge from level 3 on: level 3 reads map4.dat, level 7 reads map8.dat, and levels
   * 13 and 18 both read map14.dat. Levels 2 and 20 load no map, only sprites, and reset bossLives
   * to 10. Any level not listed leaves both tile layer slots empty.
   */
  public void loadLevel(int level) {
    this.level = (byte)level;
    reset();
    switch (level) {
      case 0:
        // Trigger rows are tile column, tile row and kind. Here the kinds run from 2 to 6, and
        // drawTriggers draws only kinds 0 and 1, so it draws none of these rows.
        this.triggers = new short[][] { { 14, 15, 2 }, { 46, 14, 2 }, { 64, 16, 2 }, { 89, 9, 2 }, { 155, 17, 2 }, { 56, 25, 3 }, { 56, 18, 6 }, { 39, 20, 4 }, { 74, 25, 5 }, { 135, 25, 5 }, { 164, 25, 4 } };
        loadMap("map0_1.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        // Mine rows are already in pixels and do not go through scaleCoords. Slot 3 is the state
        // and slot 4 the timer that updateMines advances, both starting at 0.
        this.mines = new short[][] { { 500, 351, 0, 0, 0, 0 }, { 530, 351, 0, 0, 0, 0 }, { 560, 351, 0, 0, 0, 0 }, { 320, 351, 0, 0, 0, 0 }, { 350, 351, 0, 0, 0, 0 }, { 380, 351, 0, 0, 0, 0 }, { 1410, 367, 0, 0, 0, 0 }, { 1440, 367, 0, 0, 0, 0 }, { 1470, 367, 0, 0, 0, 0 }, { 1560, 319, 0, 0, 0, 0 }, { 1590, 319, 0, 0, 0, 0 }, { 1620, 319, 0, 0, 0, 0 }, { 1420, 255, 0, 0, 0, 0 }, { 1450, 255, 0, 0, 0, 0 }, { 1480, 255, 0, 0, 0, 0 } };
        break;

      case 1:
        this.mines = new short[][] { { 334, 495, 0, 0, 0, 0 }, { 354, 495, 0, 0, 0, 0 }, { 374, 495, 0, 0, 0, 0 }, { 394, 495, 0, 0, 0, 0 }, { 524, 351, 0, 0, 0, 0 }, { 544, 351, 0, 0, 0, 0 }, { 564, 351, 0, 0, 0, 0 }, { 584, 351, 0, 0, 0, 0 }, { 1590, 415, 0, 0, 0, 0 }, { 1610, 415, 0, 0, 0, 0 }, { 1630, 415, 0, 0, 0, 0 }, { 1650, 415, 0, 0, 0, 0 } };
        // Each row holds the anchor, state 0, the segment count, the moving point starting at the
        // anchor, a per-frame step of 8 and 8, a moved count of 0, 28 frames to move and direction
        // 0. Once started, the point travels 28 x 8 = 224 pixels right and down. For example, the
        // first bridge's point goes from (923, 149) to (1147, 373).
        this.bridges = new int[][] { { 923, 149, 0, 16, 923, 149, 8, 8, 0, 28, 0 }, { 2219, 373, 0, 17, 2219, 373, 8, 8, 0, 28, 0 } };
        // Builds the file name from the level number, giving map1.dat here.
        loadMap(new StringBuffer().append("map").append(level).append(".dat").toString(), 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 2:
      case 20:
        // Levels 2 and 20 share one table and refill bossLives, so each load starts the boss count
        // from 10. Because no map is read, both tileLayers slots stay null for these levels.
        bossLives = 10;
        // Rows hold x, y and a type in slot 2 (0, 1, 4, 5, 6 or 8), then state and timer slots,
        // with slots 5 and 6 left for the hitbox size that updateCollectibles writes. The only
        // type 8 row is the last one. That position matters if the table is passed to
        // updateChaseSprites, which tests the last row's state.
        this.sprites = new short[][] { { 332, 244, 0, 0, 0, 0, 0 }, { 352, 238, 0, 0, 0, 0, 0 }, { 1360, 233, 0, 0, 0, 0, 0 }, { 1369, 243, 0, 0, 0, 0, 0 }, { 1474, 297, 0, 0, 0, 0, 0 }, { 4712, 270, 0, 0, 0, 0, 0 }, { 5368, 244, 0, 0, 0, 0, 0 }, { 7865, 271, 0, 0, 0, 0, 0 }, { 8281, 246, 0, 0, 0, 0, 0 }, { 8306, 236, 0, 0, 0, 0, 0 }, { 8297, 254, 0, 0, 0, 0, 0 }, { 8733, 254, 0, 0, 0, 0, 0 }, { 8783, 239, 0, 0, 0, 0, 0 }, { 8944, 231, 0, 0, 0, 0, 0 }, { 836, 240, 1, 0, 0, 0, 0 }, { 864, 241, 1, 0, 0, 0, 0 }, { 3844, 303, 1, 0, 0, 0, 0 }, { 5692, 244, 1, 0, 0, 0, 0 }, { 5722, 241, 1, 0, 0, 0, 0 }, { 8091, 241, 1, 0, 0, 0, 0 }, { 8067, 242, 1, 0, 0, 0, 0 }, { 8041, 236, 1, 0, 0, 0, 0 }, { 8448, 297, 1, 0, 0, 0, 0 }, { 8477, 295, 1, 0, 0, 0, 0 }, { 9357, 227, 1, 0, 0, 0, 0 }, { 1118, 240, 1, 0, 0, 0, 0 }, { 1143, 230, 1, 0, 0, 0, 0 }, { 2633, 232, 1, 0, 0, 0, 0 }, { 2663, 240, 1, 0, 0, 0, 0 }, { 2636, 242, 1, 0, 0, 0, 0 }, { 3443, 299, 1, 0, 0, 0, 0 }, { 7095, 239, 1, 0, 0, 0, 0 }, { 7125, 241, 1, 0, 0, 0, 0 }, { 7152, 247, 1, 0, 0, 0, 0 }, { 7125, 249, 1, 0, 0, 0, 0 }, { 7167, 256, 1, 0, 0, 0, 0 }, { 7152, 230, 1, 0, 0, 0, 0 }, { 8940, 244, 1, 0, 0, 0, 0 }, { 748, 293, 4, 0, 0, 0, 0 }, { 1066, 307, 4, 0, 0, 0, 0 }, { 1222, 266, 4, 0, 0, 0, 0 }, { 4151, 235, 4, 0, 0, 0, 0 }, { 4182, 258, 4, 0, 0, 0, 0 }, { 4219, 277, 4, 0, 0, 0, 0 }, { 5229, 283, 4, 0, 0, 0, 0 }, { 5268, 286, 4, 0, 0, 0, 0 }, { 5300, 279, 4, 0, 0, 0, 0 }, { 5565, 300, 4, 0, 0, 0, 0 }, { 5598, 280, 4, 0, 0, 0, 0 }, { 6203, 268, 4, 0, 0, 0, 0 }, { 7284, 257, 4, 0, 0, 0, 0 }, { 9673, 269, 4, 0, 0, 0, 0 }, { 9880, 274, 4, 0, 0, 0, 0 }, { 1769, 294, 4, 0, 0, 0, 0 }, { 1798, 279, 4, 0, 0, 0, 0 }, { 1799, 252, 4, 0, 0, 0, 0 }, { 2766, 234, 4, 0, 0, 0, 0 }, { 6123, 273, 4, 0, 0, 0, 0 }, { 6151, 294, 4, 0, 0, 0, 0 }, { 6483, 248, 4, 0, 0, 0, 0 }, { 6518, 280, 4, 0, 0, 0, 0 }, { 6557, 255, 4, 0, 0, 0, 0 }, { 7557, 298, 4, 0, 0, 0, 0 }, { 9025, 261, 4, 0, 0, 0, 0 }, { 9083, 274, 4, 0, 0, 0, 0 }, { 9137, 278, 4, 0, 0, 0, 0 }, { 9800, 295, 4, 0, 0, 0, 0 }, { 9840, 285, 4, 0, 0, 0, 0 }, { 688, 250, 4, 0, 0, 0, 0 }, { 4427, 292, 4, 0, 0, 0, 0 }, { 4469, 279, 4, 0, 0, 0, 0 }, { 4440, 268, 4, 0, 0, 0, 0 }, { 5413, 238, 4, 0, 0, 0, 0 }, { 5443, 249, 4, 0, 0, 0, 0 }, { 7314, 268, 4, 0, 0, 0, 0 }, { 8526, 295, 4, 0, 0, 0, 0 }, { 9215, 258, 4, 0, 0, 0, 0 }, { 9691, 281, 4, 0, 0, 0, 0 }, { 1296, 308, 5, 0, 0, 0, 0 }, { 1344, 292, 5, 0, 0, 0, 0 }, { 1392, 276, 5, 0, 0, 0, 0 }, { 1440, 260, 5, 0, 0, 0, 0 }, { 3280, 260, 5, 0, 0, 0, 0 }, { 3328, 260, 5, 0, 0, 0, 0 }, { 3376, 260, 5, 0, 0, 0, 0 }, { 3424, 260, 5, 0, 0, 0, 0 }, { 3472, 260, 5, 0, 0, 0, 0 }, { 3520, 260, 5, 0, 0, 0, 0 }, { 3568, 260, 5, 0, 0, 0, 0 }, { 5584, 244, 5, 0, 0, 0, 0 }, { 5776, 244, 5, 0, 0, 0, 0 }, { 5824, 244, 5, 0, 0, 0, 0 }, { 5872, 244, 5, 0, 0, 0, 0 }, { 5920, 244, 5, 0, 0, 0, 0 }, { 8560, 244, 5, 0, 0, 0, 0 }, { 9488, 244, 5, 0, 0, 0, 0 }, { 9536, 244, 5, 0, 0, 0, 0 }, { 9584, 244, 5, 0, 0, 0, 0 }, { 400, 279, 6, 0, 0, 0, 0 }, { 2015, 279, 6, 0, 0, 0, 0 }, { 2115, 249, 6, 0, 0, 0, 0 }, { 4982, 242, 6, 0, 0, 0, 0 }, { 7815, 244, 6, 0, 0, 0, 0 }, { 7885, 291, 6, 0, 0, 0, 0 }, { 7925, 268, 6, 0, 0, 0, 0 }, { 9502, 277, 6, 0, 0, 0, 0 }, { 9755, 233, 6, 0, 0, 0, 0 }, { 297, 300, 6, 0, 0, 0, 0 }, { 331, 284, 6, 0, 0, 0, 0 }, { 304, 257, 6, 0, 0, 0, 0 }, { 3782, 244, 6, 0, 0, 0, 0 }, { 3822, 234, 6, 0, 0, 0, 0 }, { 3880, 252, 6, 0, 0, 0, 0 }, { 3920, 270, 6, 0, 0, 0, 0 }, { 3947, 287, 6, 0, 0, 0, 0 }, { 8909, 294, 6, 0, 0, 0, 0 }, { 9412, 284, 6, 0, 0, 0, 0 }, { 10200, 284, 8, 0, 0, 0, 0 } };
        break;

      case 3:
        this.mines = new short[][] { { 104, 284, 0, 0, 0, 0 }, { 124, 284, 0, 0, 0, 0 }, { 144, 284, 0, 0, 0, 0 }, { 420, 284, 0, 0, 0, 0 }, { 440, 284, 0, 0, 0, 0 }, { 460, 284, 0, 0, 0, 0 }, { 480, 284, 0, 0, 0, 0 }, { 500, 284, 0, 0, 0, 0 }, { 730, 284, 0, 0, 0, 0 }, { 750, 284, 0, 0, 0, 0 }, { 770, 284, 0, 0, 0, 0 }, { 930, 284, 0, 0, 0, 0 }, { 950, 284, 0, 0, 0, 0 }, { 970, 284, 0, 0, 0, 0 } };
        loadMap("map4.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 4:
        this.mines = new short[][] { { 80, 284, 0, 0, 0, 0 }, { 100, 284, 0, 0, 0, 0 }, { 120, 284, 0, 0, 0, 0 }, { 140, 284, 0, 0, 0, 0 }, { 280, 284, 0, 0, 0, 0 }, { 300, 284, 0, 0, 0, 0 }, { 320, 284, 0, 0, 0, 0 }, { 340, 284, 0, 0, 0, 0 }, { 360, 284, 0, 0, 0, 0 }, { 380, 284, 0, 0, 0, 0 }, { 620, 284, 0, 0, 0, 0 }, { 640, 284, 0, 0, 0, 0 }, { 660, 284, 0, 0, 0, 0 } };
        loadMap("map5.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 7:
        this.triggers = new short[][] { { 8, 16, 0, 0, 0 }, { 18, 16, 0, 0, 0 }, { 30, 16, 0, 0, 0 }, { 37, 16, 0, 0, 0 }, { 55, 16, 0, 0, 0 }, { 72, 16, 0, 0, 0 }, { 82, 16, 0, 0, 0 }, { 104, 16, 1, 0, 0 }, { 114, 16, 1, 0, 0 }, { 127, 16, 1, 0, 0 }, { 135, 16, 1, 0, 0 }, { 154, 16, 1, 0, 0 }, { 164, 16, 1, 0, 0 }, { 174, 16, 1, 0, 0 }, { 189, 16, 1, 0, 0 }, { 196, 16, 1, 0, 0 }, { 204, 16, 1, 0, 0 }, { 216, 16, 1, 0, 0 }, { 233, 16, 1, 0, 0 }, { 242, 16, 1, 0, 0 } };
        loadMap("map8.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 8:
        this.portals = new short[][] { { 16, 11, 0, 0 }, { 3, 11, 0, 0 } };
        // Portals are given in tiles and scaled before use, so {16, 11} and {3, 11} become (261,
        // 176) and (53, 176). As a pair, each leads to the other in tryUsePortal.
        scaleCoords(this.portals);
        loadMap("map9.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 9:
        // One pad per level, scaled from tiles. For example, {48, 46} becomes (773, 736).
        this.landingPads = new short[][] { { 48, 46 } };
        scaleCoords(this.landingPads);
        loadMap("map10.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        // The mines can be assigned after loadMap because loadMap does not touch them.
        this.mines = new short[][] { { 330, 511, 0, 0, 0, 0 }, { 360, 511, 0, 0, 0, 0 }, { 390, 511, 0, 0, 0, 0 }, { 40, 511, 0, 0, 0, 0 }, { 70, 511, 0, 0, 0, 0 }, { 100, 511, 0, 0, 0, 0 }, { 50, 287, 0, 0, 0, 0 }, { 80, 287, 0, 0, 0, 0 }, { 110, 287, 0, 0, 0, 0 }, { 340, 287, 0, 0, 0, 0 }, { 370, 287, 0, 0, 0, 0 }, { 400, 287, 0, 0, 0, 0 } };
        break;
      case 10:
        this.landingPads = new short[][] { { 3, 29 } };
        scaleCoords(this.landingPads);
        loadMap("map11.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        this.mines = new short[][] { { 350, 479, 0, 0, 0, 0 }, { 380, 479, 0, 0, 0, 0 }, { 410, 479, 0, 0, 0, 0 }, { 670, 479, 0, 0, 0, 0 }, { 700, 479, 0, 0, 0, 0 }, { 730, 479, 0, 0, 0, 0 }, { 120, 479, 0, 0, 0, 0 }, { 150, 479, 0, 0, 0, 0 }, { 180, 479, 0, 0, 0, 0 } };
        break;
      case 11:
        this.landingPads = new short[][] { { 16, 11 } };
        scaleCoords(this.landingPads);
        this.portals = new short[][] { { 16, 33, 0, 0 }, { 4, 11, 0, 0 } };
        scaleCoords(this.portals);
        loadMap("map12.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 12:
        this.landingPads = new short[][] { { 12, 32 } };
        scaleCoords(this.landingPads);
        this.portals = new short[][] { { 12, 9, 0, 0 }, { 42, 12, 0, 0 } };
        scaleCoords(this.portals);
        loadMap("map13.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        this.mines = new short[][] { { 160, 159, 0, 0, 0, 0 }, { 190, 159, 0, 0, 0, 0 }, { 220, 207, 0, 0, 0, 0 }, { 410, 367, 0, 0, 0, 0 }, { 440, 367, 0, 0, 0, 0 }, { 470, 367, 0, 0, 0, 0 }, { 690, 591, 0, 0, 0, 0 }, { 720, 591, 0, 0, 0, 0 }, { 750, 591, 0, 0, 0, 0 } };
        break;
      case 13:
        this.landingPads = new short[][] { { 24, 17 } };
        scaleCoords(this.landingPads);
        loadMap("map14.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 14:
        this.landingPads = new short[][] { { 4, 31 } };
        scaleCoords(this.landingPads);
        loadMap("map15.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        this.mines = new short[][] { { 140, 191, 0, 0, 0, 0 }, { 170, 191, 0, 0, 0, 0 }, { 200, 191, 0, 0, 0, 0 }, { 470, 335, 0, 0, 0, 0 }, { 500, 335, 0, 0, 0, 0 }, { 530, 335, 0, 0, 0, 0 }, { 160, 511, 0, 0, 0, 0 }, { 190, 511, 0, 0, 0, 0 }, { 210, 511, 0, 0, 0, 0 } };
        break;
      case 15:
        this.landingPads = new short[][] { { 145, 25 } };
        scaleCoords(this.landingPads);
        loadMap("map16.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 16:
        this.landingPads = new short[][] { { 4, 9 } };
        scaleCoords(this.landingPads);
        loadMap("map17.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 17:
        this.landingPads = new short[][] { { 124, 6 } };
        scaleCoords(this.landingPads);
        loadMap("map18.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      case 18:
        this.landingPads = new short[][] { { 24, 17 } };
        scaleCoords(this.landingPads);
        loadMap("map14.dat", 0);
        Effects.loadImages(this.mapStrings[0], 1);
        break;

      default:
        break;
    }
  }


  /**
   * Advances and draws each bridge in one pass, so a bridge moves only on frames when this method
   * runs. In state 1 the point moves by its step and the frame count rises. When the count reaches
   * slot 9, the bridge enters state 2 and stops. Segments run from the anchor 16 pixels apart on a
   * diagonal: right and down when slot 10 is 0, left and down otherwise. For example, 16 segments
   * span 240 pixels each way.
   */
  public void drawBridges(int[][] bridges) {
    if (bridges == null) {
      return;
    }
    for (int i = 0; i < bridges.length; i++) {
      if (bridges[i][2] == 1) {
        bridges[i][4] = bridges[i][4] + bridges[i][6];
        bridges[i][5] = bridges[i][5] + bridges[i][7];
        bridges[i][8] = bridges[i][8] + 1;
        if (bridges[i][8] == bridges[i][9]) {
          bridges[i][2] = 2;
        }
      }
      for (int j = 0; j < bridges[i][3]; j++) {
        if (bridges[i][10] == 0) {
          Effects.drawImage(48, bridges[i][0] + j * 16, bridges[i][1] + j * 16, 36, (byte)1, 19);
        }
        else {
          Effects.drawImage(48, bridges[i][0] - j * 16, bridges[i][1] + j * 16, 36, (byte)0, 19);
        }

        // frameCount / 2 % 2 gives 0, 0, 1, 1 in turn, so the source row switches between 0 and 16
        // every two frames.
        Effects.drawRegion(94, bridges[i][0] - 8, bridges[i][1] + 16, 0, GameMIDlet.frameCount / 2 % 2 * 16, 16, 15, 36, (byte)0, 18);
      }
    }
  }


  /**
   * A bridge starts once: the player overlaps the 16x16 box at its moving point while in action
   * 5, with the bridge idle. The player gets state 44, an offset onto the bridge, and the same
   * step and frame count, so both move together. paintGame draws before it checks contact, so the
   * motion shows from the next frame.
   */
  public void checkBridgeContact(int[][] bridges) {
    if (bridges == null) {
      return;
    }
    for (int i = 0; i < bridges.length; i++) {
      if (Effects.intersects(this.game.player.posX, this.game.player.posY, this.game.player.width, this.game.player.height, bridges[i][4], bridges[i][5], 16, 16) &&
        this.game.player.action != 44 &&
        this.game.player.action == 5 &&
        bridges[i][2] == 0) {
        // Setting state 1 here makes drawBridges start moving the point on the next call. It also
        // keeps this test from firing again, because the test needs state 0.
        bridges[i][2] = 1;

        this.game.player.setState((byte)44);

        // Facing left puts the player 30 right of the point and 46 below it. Facing right puts it
        // 10 right and 30 below. For example, a point at (923, 149) gives (953, 195) or (933,
        // 179).
        if (this.game.player.facingLeft) {
          this.game.player.posX = bridges[i][4] + 30;
        } else {
          this.game.player.posX = bridges[i][4] + 10;
        }

        if (this.game.player.facingLeft) {
          this.game.player.posY = bridges[i][5] + 46;
        } else {
          this.game.player.posY = bridges[i][5] + 46 - 16;
        }

        this.game.player.stepX = bridges[i][6];
        this.game.player.stepY = bridges[i][7];
        this.game.player.repeatCount = bridges[i][9];
      }
    }
  }


  public void updateAnimations() {
    if (this.effects == null) {
      return;
    }
    int frame = 0, line = 0;
    for (int i = 0; i < this.effects.length; i++) {
      switch (this.effects[i][2]) {
        case 0:
        case 1:
          // frameCount % 4 / 2 is 0 for the first two of every four frames and 1 for the other
          // two, so frame runs 2, 2, 0, 0 repeating. Both effect groups give the same values.
          frame = GameMIDlet.frameCount % 4 / 2 == 0 ? 2 : 0;
          line = 0;
          break;

        case 2:
        case 3:
          frame = GameMIDlet.frameCount % 4 / 2 == 0 ? 2 : 0;
          line = 0;
          break;

        default:
          break;
      }
    }
  }


  /**
   * Records where each moving platform's travel starts and where its current leg ends, both
   * shifted 28 right and 37 up. The end adds speed x direction x leg length. For example, a
   * platform at (100, 200) with x speed 2, direction 1, 30 steps and no y speed gives (128, 163)
   * to (188, 163). It reads the current position and direction signs, so after
   * updateMovingPlatforms has moved or flipped a platform it describes the later leg.
   */
  public void buildPlatformBounds() {
    if (this.movingPlatforms == null) {
      return;
    }
    platformBounds = new short[this.movingPlatforms.length][4];
    for (int i = 0; i < platformBounds.length; i++) {
      platformBounds[i][0] = (short)(this.movingPlatforms[i][0] + 28);
      platformBounds[i][1] = (short)(this.movingPlatforms[i][1] - 37);
      platformBounds[i][2] = (short)(this.movingPlatforms[i][0] + this.movingPlatforms[i][4] * this.movingPlatforms[i][6] * this.movingPlatforms[i][7] + 28);
      platformBounds[i][3] = (short)(this.movingPlatforms[i][1] + this.movingPlatforms[i][5] * this.movingPlatforms[i][8] * this.movingPlatforms[i][7] - 37);
    }
  }


  /**
   * Levels 0, 1 and 7 draw nothing here. Every other level has Effects.drawShape cover a
   * view-sized rectangle at the camera position.
   */
  public void paintLevel(Graphics g) {
    switch (this.level) {
      case 0:
      case 1:
      case 7:
        break;
      default:
        Effects.drawShape((byte)1, cameraX, cameraY, viewWidth, viewHeight, true, 20, 0, 0);
        break;
    }
  }

  /**
   * Draws only the cells under the view. offset is the cell at the camera's top-left, and two
   * extra columns and rows are drawn so partly visible tiles at both edges appear. For example,
   * with 16-pixel tiles, 40 rows, a 240x320 view and the camera at (100, 50): offset is 6*40+3 =
   * 243, with 17 columns and 22 rows, and column i starts at cell 243+40i. Layer 0 uses image ids
   * 100 to 163 and layer 1 uses 200 to 263.
   */
  public void drawTileLayer(int layer) {
    int offset = cameraX / tileWidth * mapSize[1] + cameraY / tileHeight;
    int cols = viewWidth / tileWidth + 2;
    int rows = viewHeight / tileHeight + 2;
    for (int i = 0; i < cols; i++) {
      int start = offset + i * mapSize[1];
      for (int cell = start; cell < start + rows; cell++) {
        if (cell < tileLayers[layer].length && cell >= 0 && tileLayers[layer][cell] != -1) {
          int tileIdx = getTileIndex(tileLayers[layer][cell]);
          // The pixel position comes back from the flat index. For example, cell 243 with 40 rows
          // is column 6, row 3, drawn at (96, 48).
          int x = cell / mapSize[1] * tileWidth;
          int y = cell % mapSize[1] * tileHeight;
          byte attrib = (byte)getTileVariant(tileLayers[layer][cell]);
          Effects.drawRegion(100 * (1 + layer) + tileIdx, x, y, 0, 0, tileWidth, tileHeight, 20, attrib, 10);
        }
      }
    }
  }

  /**
   * Draws one play frame in order: a fixed 240x320 fill at the camera, tile layer 0, triggers,
   * bridges (which also advance), the bridge contact test, then portals. Tile layer 1 is not drawn
   * here.
   */
  public void paintGame(Graphics g) {
    Effects.drawShape((byte)1, cameraX, cameraY, 240, 320, true, 20, 5222617, 1);
    drawTileLayer(0);
    drawTriggers(this.triggers);
    drawBridges(this.bridges);
    checkBridgeContact(this.bridges);
    drawPortals(this.portals);
  }

  /**
   * Triggers are placed in tiles, at x*16-7 and y*16+7 pixels. For example, {8, 16} draws at (121,
   * 263). Kind 0 uses the 75x43 region at source y 43 of image 7, kind 1 the region at y 0, and
   * any other kind draws nothing.
   */
  public void drawTriggers(short[][] triggers) {
    if (triggers == null) {
      return;
    }
    for (int i = 0; i < triggers.length; i++) {
      switch (triggers[i][2]) {
        case 0:
          Effects.drawRegion(7, triggers[i][0] * 16 - 7,
              triggers[i][1] * 16 + 7, 0, 43, 75, 43, 36, (byte)0, 19);
          break;
        case 1:
          Effects.drawRegion(7, triggers[i][0] * 16 - 7,
              triggers[i][1] * 16 + 7, 0, 0, 75, 43, 36, (byte)0, 19);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Facing left, the camera keeps followX at viewWidth - focusOffsetX from its left edge (170 of
   * a 240-pixel view). Facing right, it keeps followX at focusOffsetX (70). Within 20 pixels the
   * camera snaps; otherwise it moves 20 per call, so a large jump takes several frames. Vertically
   * the target is kept 160 below the top. The previous position is saved before moving.
   */
  public void followTarget(int followX, int followY, boolean facingLeft) {
    prevCameraX = cameraX;
    prevCameraY = cameraY;
    if (facingLeft) {
      // Example facing left with a 240 view, so the anchor is 170: followX 500 and cameraX 200 are
      // 130 from the anchor, more than 20. Since 500-200 = 300 exceeds 170, cameraX becomes 220.
      if (Math.abs(followX - (cameraX + viewWidth - focusOffsetX)) <= 20) {
        cameraX = followX - (viewWidth - focusOffsetX);
      } else {
        if (followX - cameraX < viewWidth - focusOffsetX) {
          cameraX -= 20;
        }
        if (followX - cameraX > viewWidth - focusOffsetX) {
          cameraX += 20;
        }
      }
    }
    else if (Math.abs(followX - (cameraX + focusOffsetX)) <= 20) {
      cameraX = followX - focusOffsetX;
    } else {
      if (followX - cameraX > focusOffsetX) {
        cameraX += 20;
      }
      if (followX - cameraX < focusOffsetX) {
        cameraX -= 20;
      }
    }

    // Clamps to the map: cameraX is at least 0 and at most the map width in pixels minus the view.
    // For example, 100 columns of 16 pixels with a 240 view gives at most 1360. The max runs
    // first, so a map narrower than the view leaves cameraX negative.
    cameraX = (short)Math.max(cameraX, 0);
    cameraX = (short)Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
    // Example: followY 500 and cameraY 200 give 500-200-160 = 140, more than 20, so cameraY steps
    // down to 220. A gap of 20 or less snaps cameraY to followY - 160.
    if (Math.abs(followY - cameraY - focusOffsetY) > 20) {
      if (followY - cameraY - focusOffsetY >= 20) {
        cameraY += 20;
      } else {
        cameraY -= 20;
      }
    } else {
      cameraY = (short)(followY - focusOffsetY);
    }
    // In game mode 7 the camera ignores followY and sits on the map's bottom. For example, 40 rows
    // of 16 pixels with a 320 view gives 320.
    if (this.game.mode == 7)
    {
      cameraY = mapSize[1] * tileHeight - viewHeight;
    }
    cameraY = (short)Math.max(cameraY, 0);
    cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
  }

  /**
   * Places the camera at once with no easing, using fixed offsets of 75 (100 while facing left) and
   * 116, with the same clamps as followTarget.
   */
  public void centerCamera(int followX, int followY, boolean facingLeft) {
    int offsetX = 75, offsetY = 116;
    if (facingLeft) {
      offsetX = 100;
    }
    // Example: facing right, followX 300 and followY 400 put the camera at (225, 284) before
    // clamping.
    cameraX = (short)(followX - offsetX);
    cameraX = (short)Math.max(cameraX, 0);
    cameraX = (short)Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
    cameraY = (short)(followY - offsetY);
    cameraY = (short)Math.max(cameraY, 0);
    cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - viewHeight);
  }

  /**
   * A point is blocked by a type 3 or 8 enemy box, or by a layer-0 tile without flag 13. Empty
   * cells and points whose flat index falls off the layer count as passable. Unlike isClearAt, it
   * has no tileLayers null check, so it needs a loaded map.
   */
  public boolean isPassable(int x, int y) {
    if (hitsEnemy(x, y)) {
      return false;
    }
    if (getLayerTile(x, y, 0) != -1 &&
      !Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(x, y, 0))], (byte)13)) {
      return false;
    }
    return true;
  }

  /**
   * Only rows of type 3 or 8 block. Each box takes x and y from slots 0 and 1 and its size from
   * slots 4 and 5. The first match returns true, and a null table blocks nothing.
   */
  public boolean hitsEnemy(int cx, int cy) {
    if (this.enemies == null) {
      return false;
    }
    for (int i = 0; i < this.enemies.length; i++) {
      if ((this.enemies[i][2] == 3 || this.enemies[i][2] == 8) &&
        Effects.containsPoint(cx, cy, this.enemies[i][0], this.enemies[i][1], this.enemies[i][4], this.enemies[i][5]))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The same tile test as isPassable, but with flag 14 and no enemy check.
   */
  public final boolean isClearAt(int x, int y) {
    if (tileLayers == null)
      return true;
    if (getLayerTile(x, y, 0) != -1 &&
      !Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(x, y, 0))], (byte)14)) {
      return false;
    }
    return true;
  }

  /**
   * Tests a strip w wide and 5 high at (cx, cy) against a 48x10 area starting 10 below each
   * platform's y, and stops at the first hit. On a hit, groundY becomes the platform's y minus 1.
   * platformDx and platformDy take its speed times current direction in state 1, and 0 in any
   * other state. For example, x speed 2 with direction -1 gives platformDx -2.
   */
  public boolean checkPlatformLanding(int cx, int cy, int w, int h) {
    if (this.movingPlatforms == null) {
      return false;
    }
    for (int i = 0; i < this.movingPlatforms.length; i++) {
      if (Effects.intersects(cx, cy, w, 5, this.movingPlatforms[i][0], this.movingPlatforms[i][1] + 10, 48, 10)) {

        this.groundY = (short)(this.movingPlatforms[i][1] - 1);

        if (this.movingPlatforms[i][3] == 1) {
          this.platformDx = (byte)(this.movingPlatforms[i][4] * this.movingPlatforms[i][6]);
          this.platformDy = (byte)(this.movingPlatforms[i][5] * this.movingPlatforms[i][8]);
        } else {
          this.platformDx = 0;
          this.platformDy = 0;
        }
        return true;
      }
    }

    return false;
  }


  /**
   * Empty and off-map cells never match. isTileType9, isSlideEdge, isTileType11 and isTileType10
   * follow the same pattern with their own flag.
   */
  public boolean isClimbable(int cx, int cy) {
    if (tileLayers == null) {
      return false;
    }
    if (getLayerTile(cx, cy, 0) == -1) {
      return false;
    }
    if (Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)12)) {
      return true;
    }
    return false;
  }

  public boolean isTileType9(int cx, int cy) {
    if (tileLayers == null) {
      return false;
    }
    if (getLayerTile(cx, cy, 0) == -1) {
      return false;
    }
    if (Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)9)) {
      return true;
    }
    return false;
  }

  public boolean isSlideEdge(int cx, int cy) {
    if (tileLayers == null) {
      return false;
    }
    if (getLayerTile(cx, cy, 0) == -1) {
      return false;
    }
    if (Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)8)) {
      return true;
    }
    return false;
  }

  /**
   * The flag 15 version of isPassable: blocked by a type 3 or 8 enemy or by a tile without flag
   * 15. With no layer table at all it returns true before the enemy test.
   */
  public boolean isFreeForEntity(int cx, int cy) {
    if (tileLayers == null)
      return true;
    if (hitsEnemy(cx, cy)) {
      return false;
    }
    if (getLayerTile(cx, cy, 0) != -1 &&
      !Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)15)) {
      return false;
    }
    return true;
  }

  /**
   * Flag 11 counts while the player faces right, and flag 10 while it faces left.
   */
  public boolean isLedgeForFacing(int cx, int cy) {
    if (tileLayers == null) {
      return false;
    }
    if (getLayerTile(cx, cy, 0) == -1) {
      return false;
    }
    if ((Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)11) && !this.game.player.facingLeft) ||
      Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)10) && this.game.player.facingLeft)
    {
      return true;
    }
    return false;
  }

  public boolean isTileType11(int cx, int cy) {
    if (tileLayers == null) {
      return false;
    }
    if (getLayerTile(cx, cy, 0) == -1) {
      return false;
    }
    if (Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)11)) {
      return true;
    }
    return false;
  }

  public boolean isTileType10(int cx, int cy) {
    if (tileLayers == null) {
      return false;
    }
    if (getLayerTile(cx, cy, 0) == -1) {
      return false;
    }
    if (Effects.hasFlag(this.tileTypes[getTileIndex(getLayerTile(cx, cy, 0))], (byte)10)) {
      return true;
    }
    return false;
  }

  /**
   * Cells are stored column by column with mapSize[1] cells per column. For example, with 16-pixel
   * tiles and 40 rows, (100, 50) is cell 6*40+3 = 243. Only the flat index is range-checked, so a
   * y below the last row reads the next column's cells instead of giving -1. Division truncates
   * toward zero, so x from -15 to -1 still maps to column 0. It needs a non-null layer slot.
   */
  public static byte getLayerTile(int cx, int cy, int layer) {
    int idx = cx / tileWidth * mapSize[1] + cy / tileHeight;

    if (idx < 0 || idx >= tileLayers[layer].length) {
      return -1;
    }
    return tileLayers[layer][idx];
  }

  /**
   * Writes -1, which every lookup here treats as empty. The index is not range-checked, so a point
   * off the layer throws ArrayIndexOutOfBoundsException.
   */
  public void clearTile(int cx, int cy, int layer) {
    int idx = cx / tileWidth * mapSize[1] + cy / tileHeight;

    tileLayers[layer][idx] = -1;
  }


  /**
   * Bits 6 and 7 of the packed byte. The shift carries sign bits, but the mask leaves 0 to 3. For
   * example, byte 0xC5 (-59) gives 3.
   */
  public static int getTileVariant(int packedTile) {
    return packedTile >> 6 & 0x3;
  }

  /**
   * Shifting left 1 then right 7 brings bit 6 to the bottom, so this reads bit 6, which is also
   * the low bit of the variant. For example, 0xC5 gives 1 and 0x85 gives 0.
   */
  public static int getTileFlip(int packedTile) {
    return packedTile << 1 >> 7 & 0x1;
  }

  /**
   * The low 6 bits, 0 to 63; for example, 0xC5 gives 5. An empty cell (-1) would give 63, so every
   * caller here tests for -1 first.
   */
  public static int getTileIndex(int packedTile) {
    return packedTile & 0x3F;
  }

  /**
   * Maps -128..-1 to 128..255, so map sizes can reach 255 tiles. For example, -56 gives 200.
   */
  static int toUnsigned(byte b) {
    int v = b;
    if (b < 0) {
      v += 256;
    }
    return v;
  }

  /**
   * Repeats one image across the view with parallax. startX is cameraX * scroll / 100, then steps
   * right by whole widths until it is less than one width left of the camera. For example, cameraX
   * 1000, scroll 50 and width 240 give 500, 740, then 980, and three copies at 980, 1220 and 1460.
   * Scroll 100 keeps the pattern fixed on screen, and scroll 0 moves it with the map.
   */
  public static void drawTiledBackground(int imgId, int y, int scroll, int layer) {
    int imgWidth = (Effects.getImage(imgId)).getWidth();
    int copies = viewWidth / imgWidth + 2;
    int startX = cameraX * scroll * 10 / 1000;
    while (cameraX - startX >= imgWidth) {
      startX += imgWidth;
    }
    for (int i = 0; i < copies; i++) {
      Effects.drawImage(imgId, startX + i * imgWidth, y, 20, (byte)0, layer);
    }
  }

  /**
   * Scrolls left by scrollSpeed each call, whatever the camera does, drawing five copies from
   * cameraX + scrollOffset. The offset is one static field, so every background drawn this way
   * advances it. Reaching one width to the left wraps it back by one width. For example, width 100
   * and speed 3 give 0, -3, ..., -99, then -102 wraps to -2.
   */
  public static void drawScrollingBackground(int imgId, int y, int scrollSpeed, int layerId) {
    Image bg = Effects.getImage(imgId);
    int w = bg.getWidth();
    int h = bg.getHeight();
    scrollOffset -= scrollSpeed;
    if (scrollOffset <= -w) {
      scrollOffset += w;
    }
    for (int i = 0; i < 5; i++) {
      Effects.drawRegion(imgId, scrollOffset + i * w + cameraX, y, 0, 0, w, h, 36, (byte)0, layerId);
    }
  }

  /**
   * The first row whose x is right of the view ends the whole loop, so rows must be sorted by x.
   * Coordinates are multiplied by scale, and a row is drawn once its right edge, x plus the image
   * width, reaches the camera's left edge. A null table throws.
   */
  public void drawSprites(int imgId, short[][] sprites, boolean flag, int layerId, int scale) {
    short w = (short)(Effects.getImage(imgId)).getWidth();
    short h = (short)(Effects.getImage(imgId)).getHeight();
    for (int i = 0; i < sprites.length; i++) {
      int x = sprites[i][0] * scale;
      int y = sprites[i][1] * scale;
      if (x > cameraX + viewWidth) {
        return;
      }
      if (x + w >= cameraX) {
        Effects.drawRegion(imgId, x, y, 0, 0, w, h, 20, (byte)0, layerId);
      }
    }
  }


  public void drawEntities(short[][] entities) {
    if (entities == null) {
      return;
    }
    for (int i = 0; i < entities.length; i++) {
      if (entities[i][0] > cameraX + viewWidth || entities[i][0] + 150 < cameraX) {
        continue;
      }
      int frame = entities[i][3] / 10;
      int partial = entities[i][3] % 10 != 0 ? 1 : 0;
      switch (entities[i][2]) {
        default:
          break;
      }
    }
    if (this.enemies == null) {
      return;
    }
    for (int j = 0; j < this.enemies.length; j++) {
      if (this.enemies[j][0] > cameraX + viewWidth || this.enemies[j][0] + 150 < cameraX) {
        continue;
      }
      int frame = this.enemies[j][3] / 10;
      switch (this.enemies[j][2]) {
        default:
          break;
      }
    }
  }

  public void drawMarker(int imgId, int x, int y, int layerId) {
    Effects.drawImage(imgId, x - 8, y - 5, 36, (byte)0, layerId);
  }

  public void drawLabel(int imgId, int x, int y, int layerId) {
    Effects.drawImage(imgId, x, y + 50, 36, (byte)0, layerId);
  }


  /**
   * In state 1 a platform moves speed times direction each call. When the counter reaches the leg
   * length, the platform flips both signs, resets the counter and pauses in state 2 without moving
   * on that call. State 2 waits 10 calls, then resumes. For example, a leg of 30 with x speed 2
   * moves 60 pixels out, rests 10 calls, then moves 60 back.
   */
  public void updateMovingPlatforms() {
    if (this.movingPlatforms == null) {
      return;
    }
    for (int i = 0; i < this.movingPlatforms.length; i++) {
      switch (this.movingPlatforms[i][3]) {
        case 1:
          if (this.movingPlatforms[i][2] == this.movingPlatforms[i][7]) {
            this.movingPlatforms[i][6] *= -1;
            this.movingPlatforms[i][8] *= -1;
            this.movingPlatforms[i][2] = 0;
            this.movingPlatforms[i][3] = 2;
            break;
          }
          this.movingPlatforms[i][0] += this.movingPlatforms[i][4] * this.movingPlatforms[i][6];
          this.movingPlatforms[i][1] += this.movingPlatforms[i][5] * this.movingPlatforms[i][8];
          this.movingPlatforms[i][2]++;
          break;
        case 2:
          if (++this.movingPlatforms[i][2] >= 10) {
            this.movingPlatforms[i][2] = 0;
            this.movingPlatforms[i][3] = 1;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Reads a file under /mapDat/ holding width and height in tiles as unsigned bytes, then tile
   * width and height as signed bytes. Next come width x height cell bytes in column order, a short
   * entry count, and for each entry a length byte, the name bytes and a short of tile flags. Only
   * layer 0 keeps the flags. For example, a 200x20 map holds 4000 cell bytes. The size fields are
   * static, so loading any layer changes lookups for all layers.
   */
  public void loadMap(String name, int layerIdx) {
    // openResource gives null until runState reaches 1. The first read then throws into the catch,
    // and the fields already read keep their new values.
    DataInputStream in = new DataInputStream(openResource(getClass(), new StringBuffer().append("/mapDat/").append(name).toString()));

    try {
      short stringCount;

      mapSize[0] = MapCanvas.toUnsigned(in.readByte());
      mapSize[1] = MapCanvas.toUnsigned(in.readByte());
      tileWidth = in.readByte();
      tileHeight = in.readByte();
      int mapArea = mapSize[0] * mapSize[1];
      tileLayers[layerIdx] = new byte[mapArea];
      in.readFully(tileLayers[layerIdx]);
      for (int i = 0; i < (tileLayers[layerIdx]).length; i++) {
        tileLayers[layerIdx][i] = tileLayers[layerIdx][i];
      }

      stringCount = in.readShort();
      this.mapStrings[layerIdx] = new String[stringCount];

      if (layerIdx == 0) {
        this.tileTypes = new short[stringCount];
      }

      for (int j = 0; j < stringCount; j++) {
        // A length byte of 128 or more reads as negative, so the allocation throws into the catch.
        // Names use the platform default charset.
        byte[] buf = new byte[in.readByte()];
        in.readFully(buf);
        this.mapStrings[layerIdx][j] = new String(buf);

        if (layerIdx == 0) {
          this.tileTypes[j] = in.readShort();
        } else {
          in.readShort();
        }
      }
      // The finally block still closes the stream after this return.
      return;
    }
    catch (Exception ex) {
      System.out.println(new StringBuffer().append("map error:").append(layerIdx).toString());
      ex.printStackTrace();
    }
    finally {
      try {
        in.close();
      } catch (Exception ex) {}
    }
  }


  /**
   * Moves and draws rows of x, y, type, state and timer, with a shadow size in slots 5 and 6. x
   * and y are read once per row, so a row that moves its slot-0 or slot-1 value is still drawn at
   * the position from before the move. While the last row's state is not 0, every row that is not
   * type 8 releases images 47, 50, 49, 51, 43 and 42 instead of drawing.
   */
  public void updateChaseSprites(short[][] enemies) {
    if (enemies == null) {
      return;
    }
    for (int i = 0; i < enemies.length; i++) {
      short x = enemies[i][0];
      short y = enemies[i][1];
      short type = enemies[i][2];
      if (enemies[enemies.length - 1][3] != 0 && type != 8) {
        Effects.releaseImage(47);
        Effects.releaseImage(50);
        Effects.releaseImage(49);
        Effects.releaseImage(51);
        Effects.releaseImage(43);
        Effects.releaseImage(42);
      } else {
        switch (type) {
          case 0:
            if (enemies[i][3] == 0) {
              Effects.drawImage(47, x, y, 36, (byte)0, y);
            }
            break;

          case 1: {
            byte[][] frames = {
                { 0, 0, 36, 42 }, { 36, 0, 42, 36 }, { 78, 0, 45, 44 }, { 0, 43, 51, 45 }, { 52, 46, 41, 47 } };
            switch (enemies[i][3]) {
              case 0:
                Effects.drawRegion(49, x, y, 0, 0, 31, 31, 36, (byte)0, y);
                continue;
              case 1: {
                // A step count of 2 moves the row half the remaining way each frame toward a point
                // 142 right of and 80 above the car. After four frames the timer passes 3. The row
                // then shows frames 2 to 4 in state 2 and sits in state 3, where nothing is drawn.
                int[] dest = computeStep(x, y, this.game.car.posX + 142, this.game.car.posY - 80, 2);
                enemies[i][0] += dest[0];
                enemies[i][1] += dest[1];
                Effects.drawClip(50, x, y, frames[enemies[i][4] % 2], 36, (byte)0, y);
                if (++enemies[i][4] > 3) {
                  enemies[i][3] = 2;
                  enemies[i][4] = 0;
                }
                continue;
              }
              case 2:
                Effects.drawClip(50, x, y, frames[2 + enemies[i][4]], 36, (byte)0, y);
                if (++enemies[i][4] > 2) {
                  enemies[i][3] = 3;
                  enemies[i][4] = 0;
                }
                continue;
              default:
                continue;
            }
          }
          case 4: {
            byte[][] frames = { { 0, 0, 32, 49 }, { 32, 0, 31, 49 } };
            switch (enemies[i][3]) {
              case 0:
                Effects.drawShadow(x, y + 2, enemies[i][5], enemies[i][6], y - 1);
                Effects.drawClip(42, x, y, frames[0], 36, (byte)0, y);
                continue;
              case 1: {
                // Moves a quarter of the remaining way each frame toward a point 30 left of the
                // camera and 30 above the view's middle. When its timer reaches 5 it enters state
                // 2, where nothing is drawn.
                int[] dest = computeStep(x, y, cameraX - 30, cameraY + viewHeight / 2 - 30, 4);
                enemies[i][0] += dest[0];
                enemies[i][1] += dest[1];
                Effects.drawClip(42, x, y, frames[1], 36, (byte)0, y);
                if (++enemies[i][4] >= 5) {
                  enemies[i][3] = 2;
                }
                continue;
              }
              default:
                continue;
            }
          }
          case 5: {
            byte[][] frames = { { 0, 0, 34, 32 }, { 34, 0, 34, 32 }, { 68, 0, 34, 32 } };
            switch (enemies[i][3]) {
              case 0:
                // Waits until x is left of cameraX + 240, then takes a random start phase from
                // game.randomInt(4) for its bob and frame cycles.
                if (enemies[i][0] < cameraX + 240) {
                  enemies[i][3] = 1;
                  enemies[i][4] = (short)this.game.randomInt(4);
                }
                continue;
              case 1: {
                enemies[i][0] -= 6;
                // Moves 6 pixels left per frame. The bob offsets 0, -5, -10, -5 repeat every four
                // frames and the three frames every three, and every fourth frame adds an effect.
                byte[] bob = { 0, -5, -10, -5 };
                if (enemies[i][4] % 4 == 0) {
                  Combat.addEffect(x + 5, y, 8, 0);
                }
                Effects.drawShadow(x, y + 2, enemies[i][5], enemies[i][6], y - 1);
                Effects.drawClip(51, x, y + bob[enemies[i][4] % 4], frames[enemies[i][4] % 3], 36, (byte)0, y);
                enemies[i][4]++;
                continue;
              }
              default:
                continue;
            }
          }
          case 6:
            switch (enemies[i][3]) {
              case 0:
                // Like type 5, but it moves 10 pixels per frame, uses frames 0, 2 and 5 of
                // Combat.enemy3Frames in turn, and is drawn at its new x.
                if (enemies[i][0] < cameraX + 240) {
                  enemies[i][3] = 1;
                  enemies[i][4] = (short)this.game.randomInt(3);
                }
                continue;
              case 1: {
                enemies[i][0] -= 10;
                byte frame = (new byte[] { 0, 2, 5 })[enemies[i][4] % 3];
                Effects.drawShadow(x, y + 2, enemies[i][5], enemies[i][6], y - 1);
                Effects.drawSprite((byte)43, enemies[i][0], enemies[i][1], false, Combat.enemy3Clips, Combat.enemy3Frames[frame], frame, y);
                enemies[i][4]++;
                continue;
              }
              case 2:
                // State 2 shows frame 6 while the timer is 0 and frame 7 afterward, with 10 as the
                // last argument in place of the row's y.
                if (enemies[i][4] == 0) {
                  Effects.drawSprite((byte)43, enemies[i][0], enemies[i][1], false, Combat.enemy3Clips,
                      Combat.enemy3Frames[6], 6, 10);
                } else {
                  Effects.drawSprite((byte)43, enemies[i][0], enemies[i][1], false, Combat.enemy3Clips,
                      Combat.enemy3Frames[7], 7, 10);
                }
                enemies[i][4]++;
                continue;
              default:
                continue;
            }
          case 8:
            // From state 2 on, a boss past cameraX + 240 calls game.launchBossShot every frame it
            // stays there.
            if (enemies[i][3] > 1 && enemies[i][0] > cameraX + 240) {
              this.game.launchBossShot(cameraX + viewWidth / 2, cameraY / 2 + 160, 4);
            }
            // boss health bar
            Effects.drawShape((byte)1, cameraX + 240 - 40, cameraY + 320 - 5, 40, 5, true, 20, 15076904, 1000);
            // The bar is 40 pixels at 10 bossLives. Example: 5 draws 20.
            Effects.drawShape((byte)1, cameraX + 240 - 40, cameraY + 320 - 5, 40 * bossLives / 10, 5, true, 20, 16247048, 1001);
            // State 0 waits until the boss is within 480 right of the camera. State 1 advances 10
            // a frame until it is within 120, which opens dialog 1. State 2 turns into 6, which
            // hovers until its timer passes 10 during play. State 4 advances 10 a frame, and state
            // 5 holds five frames before 6. A hit from updateCollectibles sends it to 3, which
            // retreats 20 a frame for 10 frames (200 pixels) and picks a new y.
            switch (enemies[i][3]) {
              case 0:
                if (enemies[i][0] < cameraX + 480) {
                  // Releases images 47, 43, 51, 42, 50 and 49, which the other row types draw
                  // with. State 1 repeats this every frame.
                  Effects.releaseImage(47);
                  Effects.releaseImage(43);
                  Effects.releaseImage(51);
                  Effects.releaseImage(42);
                  Effects.releaseImage(50);
                  Effects.releaseImage(49);
                  Effects.releaseImage(47);
                  enemies[i][3] = 1;
                }
                break;
              case 1:
                Effects.releaseImage(47);
                Effects.releaseImage(43);
                Effects.releaseImage(51);
                Effects.releaseImage(42);
                Effects.releaseImage(50);
                Effects.releaseImage(49);
                Effects.releaseImage(47);
                Effects.drawShadow(x, y + 2, 126, 20, y - 1);
                enemies[i][0] -= 10;
                Effects.drawRegion(17, enemies[i][0], enemies[i][1], 0,
                    enemies[i][4] / 2 % 2 * 63, 126, 63, 36, (byte)0, y);
                enemies[i][4]++;
                // Within 120 pixels of the camera's left edge the game is stopped and dialog 1
                // started.
                if (enemies[i][0] < cameraX + 120) {
                  GameState.stopped = true;
                  this.game.startDialog(1);
                  enemies[i][3] = 2;
                  enemies[i][4] = 0;
                }
                break;

              case 2:
                // No break: state 2 becomes 6 and is drawn as state 6 in the same call.
                enemies[i][3] = 6;

              case 6:
                Effects.drawShadow(x, y + 2, 126, 20, y - 1);
                Effects.drawRegion(17, enemies[i][0], enemies[i][1], 0,
                    enemies[i][4] / 2 % 2 * 63, 126, 63, 36, (byte)0, y);
                // The timer rises every frame, but the hover ends only while
                // GameCanvas.screenState is SCREEN_PLAY, so while dialog 1 is up the boss keeps
                // waiting.
                if (++enemies[i][4] > 10 && GameCanvas.screenState == GameCanvas.SCREEN_PLAY) {
                  enemies[i][4] = 0;
                  enemies[i][3] = 4;
                }
                break;

              case 3:
                enemies[i][0] += 20;
                Effects.drawShadow(x, y + 2, 126, 20, y - 1);
                Effects.drawRegion(17, enemies[i][0], enemies[i][1], 0,
                    enemies[i][4] / 2 % 2 * 63, 126, 63, 36, (byte)0, y);
                if (++enemies[i][4] == 10) {
                  enemies[i][4] = 0;
                  enemies[i][3] = 4;
                  // The new y comes from game.randomRange between GameState.minY + 10 and
                  // GameState.maxY.
                  enemies[i][1] = (short)this.game.randomRange(GameState.minY + 10, GameState.maxY);
                }
                break;

              case 4:
                enemies[i][0] -= 10;
                Effects.drawShadow(x, y + 2, 126, 20, y - 1);
                Effects.drawRegion(17, enemies[i][0], enemies[i][1], 0,
                    enemies[i][4] / 2 % 2 * 63, 126, 63, 36, (byte)0, y);
                enemies[i][4]++;
                // The advance ends when the car nears the right edge or the boss comes within
                // 160 pixels of the camera.
                if (this.game.car.posX > cameraX + 240 - 40 - this.game.car.width) {
                  enemies[i][3] = 5;
                  enemies[i][4] = 0;
                }
                if (enemies[i][0] < cameraX + 160) {
                  enemies[i][3] = 5;
                  enemies[i][4] = 0;
                }
                break;

              case 5: {
                Effects.drawShadow(x, y + 2, 126, 20, y - 1);
                Effects.drawRegion(17, enemies[i][0], enemies[i][1], 0,
                    enemies[i][4] / 2 % 2 * 63, 126, 63, 36, (byte)0, y);
                // Only the array length is read here: state 5 lasts five frames before returning
                // to 6.
                byte[] frameIds = { 22, 22, 22, 23, 23 };
                byte[] offsets = { -6, -6, -6, -14, -14 };
                if (++enemies[i][4] == frameIds.length) {
                  enemies[i][4] = 0;
                  enemies[i][3] = 6;
                }
                break;
              }
              default:
                break;
            }
            // Every fourth frame, in every state including 0, two effects appear at x + 7 and x +
            // 74 along the 126-pixel boss.
            if (GameMIDlet.frameCount % 4 == 0) {
              Combat.addEffect(x + 7, y, 9, 0);
              Combat.addEffect(x + 74, y, 9, 0);
            }
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Uses the same rows as updateChaseSprites. Every frame each case writes its hitbox size into
   * slots 5 and 6, which updateChaseSprites then uses as the shadow size. Types 0 to 4 are collected
   * from state 0, types 5 to 7 only from state 1, and each collection scores 5.
   */
  public void updateCollectibles(short[][] items) {
    if (items == null) {
      return;
    }
    for (int i = 0; i < items.length; i++) {
      short ix = items[i][0];
      short iy = items[i][1];
      switch (items[i][2]) {
        case 0:
          items[i][5] = 25;
          items[i][6] = 15;
          if (Effects.intersects(this.game.car.posX, this.game.car.posY, this.game.car.width, this.game.car.height, ix, iy, 25, 15) &&
            items[i][3] == 0) {
            items[i][3] = 1;
            Combat.score += 5;
          }
          break;

        case 1:
          items[i][5] = 31;
          items[i][6] = 15;
          if (Effects.intersects(this.game.car.posX, this.game.car.posY, this.game.car.width, this.game.car.height, ix, iy, 31, 15) &&
            items[i][3] == 0) {
            items[i][3] = 1;
            // The effect is centred on the item using integer halves, such as 31 / 2 = 15, and
            // placed 10 above it.
            Combat.addEffect(ix + 31 / 2, iy - 10, 6, 0);
            Combat.score += 5;
          }
          break;

        case 2:
        case 3:
        case 4:
          items[i][5] = 28;
          items[i][6] = 10;
          if (Effects.intersects(this.game.car.posX, this.game.car.posY, this.game.car.width, this.game.car.height, ix, iy, 28, 10) &&
            items[i][3] == 0) {
            items[i][3] = 1;
            Combat.addEffect(ix + 28 / 2, iy - 10, 6, 0);
            Combat.score += 5;
          }
          break;

        case 5:
          items[i][5] = 34;
          items[i][6] = 10;
          if (Effects.intersects(this.game.car.posX, this.game.car.posY, this.game.car.width, this.game.car.height, ix, iy, 34, 10) &&
            items[i][3] == 1) {
            items[i][3] = 2;
            Combat.score += 5;
          }
          break;

        case 6:
          items[i][5] = 51;
          items[i][6] = 10;
          if (Effects.intersects(this.game.car.posX, this.game.car.posY, this.game.car.width, this.game.car.height, ix, iy, 51, 10) &&
            items[i][3] == 1) {
            items[i][3] = 2;
            // Types 6 and 7 also reset the timer in slot 4 when collected.
            items[i][4] = 0;
            Combat.addEffect(ix + 51 / 2, iy - 10, 6, 0);
            Combat.score += 5;
          }
          break;

        case 7:
          items[i][5] = 43;
          items[i][6] = 10;
          if (Effects.intersects(this.game.car.posX, this.game.car.posY, this.game.car.width, this.game.car.height, ix, iy, 43, 10) &&
            items[i][3] == 1) {
            Combat.score += 5;
            items[i][3] = 2;
            items[i][4] = 0;
            Combat.addEffect(ix + 43 / 2, iy - 10, 6, 0);
          }
          break;

        // The boss is hit only in state 4 or 6 while screenState is 7. bossLives starts at 10 and
        // drops only while the sound prompt is not shown, so the 11th hit takes it below 0 and
        // ends the stage with 20 more points. Any earlier hit sends the boss into state 3.
        case 8:
          items[i][5] = 126;
          items[i][6] = 20;
          if (Effects.intersects(this.game.car.posX, this.game.car.posY, this.game.car.width, this.game.car.height, ix, iy, 126, 20) &&
            (items[i][3] == 4 || items[i][3] == 6) &&
            GameCanvas.screenState == GameCanvas.SCREEN_PLAY) {
            Combat.addEffect(ix + 126 / 2, iy - 20, 6, 0);
            if (!GameCanvas.soundPromptShown) {
              bossLives--;
            }
            if (bossLives < 0) {
              this.game.startDialog(2);
              Combat.score += 20;
            } else {
              items[i][3] = 3;
              items[i][4] = 0;
            }
          }
          break;
        default:
          break;
      }
    }
  }


  /**
   * Returns 1/steps of the offset to the target on each axis, truncated toward zero. For example,
   * from (100, 100) to (180, 60) with 2 steps gives (40, -20). When both parts come out as 0, as
   * from (100, 100) to (101, 100), it returns (10, 10). steps must not be 0.
   */
  public static int[] computeStep(int cx, int cy, int tx, int ty, int steps) {
    int[] result = new int[2];
    result[0] = (tx - cx) / steps;
    result[1] = (ty - cy) / steps;
    if (result[0] == 0 && result[1] == 0) {
      result[0] = 10;
      result[1] = 10;
    }
    return result;
  }

  /**
   * Mine row: x, y, then state in slot 3 and timer in slot 4, with an 11x8 hitbox. State 0 goes
   * to 1 on contact. State 1 goes to 3 after 10 frames and adds an effect. State 2 goes to 3 on
   * contact.
   */
  public void updateMines() {
    if (this.mines == null) {
      return;
    }
    for (int i = 0; i < this.mines.length; i++) {
      switch (this.mines[i][3]) {
        case 0:
          if (Effects.intersects(this.mines[i][0], this.mines[i][1], 11, 8, this.game.player.posX, this.game.player.posY, this.game.player.width, this.game.player.height)) {
            this.mines[i][3] = 1;
          }
          break;

        case 1:
          // The timer in slot 4 starts at 0, so a triggered mine fires on its tenth call, adding
          // the effect 15 left of and 2 below it. State 3 has no case, so a fired mine does
          // nothing more.
          if (++this.mines[i][4] >= 10) {
            this.mines[i][3] = 3;
            Combat.addEffect(this.mines[i][0] - 15, this.mines[i][1] + 2, 13, 0);
          }
          break;
        case 2:
          if (Effects.intersects(this.mines[i][0], this.mines[i][1], 11, 8, this.game.player.posX, this.game.player.posY, this.game.player.width, this.game.player.height)) {
            this.mines[i][3] = 3;
          }
          break;

        default:
          break;
      }
    }
  }

  /**
   * States 0 and 2 show the first 38x74 frame. State 1, set by tryUsePortal, shows the second
   * frame for six calls and then returns to 0, so the portal can be used again. This countdown
   * runs only while the portals are drawn.
   */
  public void drawPortals(short[][] portals) {
    if (portals == null) {
      return;
    }
    // Source rectangles of x, y, width and height in image 45: the first frame at the top and the
    // second 74 pixels below it.
    int[][] frameRects = { { 0, 0, 38, 74 }, { 0, 74, 38, 73 } };

    for (int i = 0; i < portals.length; i++) {
      switch (portals[i][2]) {
        case 0:
          Effects.drawClip(45, portals[i][0], portals[i][1], frameRects[0], 36, (byte)0, 10);
          break;

        case 1:
          Effects.drawClip(45, portals[i][0], portals[i][1], frameRects[1], 36, (byte)0, 10);
          if (++portals[i][3] >= 6) {
            portals[i][2] = 0;
            portals[i][3] = 0;
          }
          break;

        case 2:
          Effects.drawClip(45, portals[i][0], portals[i][1], frameRects[0], 36, (byte)0, 10);
          break;

        default:
          break;
      }
    }
  }


  /**
   * Only in player action 8 or 21, and only the first idle portal the player overlaps counts.
   */
  public boolean tryUsePortal() {
    if (this.portals == null) {
      return false;
    }
    int cx = 0;
    boolean inPortal = false;
    // The action test does not depend on the row, so outside action 8 or 21 no row matches. After
    // the break, cx holds the matched index.
    for (cx = 0; cx < this.portals.length; cx++) {
      if (this.game.player.action == 8 ||
        this.game.player.action == 21) {
        if (Effects.intersects(this.game.player.posX, this.game.player.posY, this.game.player.width, this.game.player.height, this.portals[cx][0], this.portals[cx][1], 38, 74) &&
          this.portals[cx][2] == 0) {
          inPortal = true;
          break;
        }
      }
    }
    if (!inPortal) {
      return false;
    }
    this.activePortal = cx;
    this.game.player.posX = this.portals[cx][0] + 10;

    this.portals[cx][2] = 1;

    // portals are paired: even index leads to the next one, odd to the previous
    int targetX = 0;
    int targetY = 0;
    if (cx % 2 == 0) {
      targetX = this.portals[cx + 1][0];
      targetY = this.portals[cx + 1][1];
    } else {
      targetX = this.portals[cx - 1][0];
      targetY = this.portals[cx - 1][1];
    }
    // Example, level 8: entering portal 0 at (261, 176) moves the player to x 271 and sets the
    // target to (60, 176), from portal 1. Rows must come in pairs, because an even index reads
    // index + 1.
    this.portalTargetX = targetX + 7;
    this.portalTargetY = targetY;

    return true;
  }

  /**
   * In mode 18 no pad works until the first enemy's action is 47. The player is snapped 12
   * pixels in while facing left, otherwise 7.
   */
  public boolean tryLandingPad() {
    if (this.landingPads == null) {
      return false;
    }
    if (this.game.mode == 18 &&
      this.game.enemies[0].action != 47) {
      return false;
    }

    for (int i = 0; i < this.landingPads.length; i++) {
      // Pads use the same 38x74 box as portals. For example, on level 9 the pad at (773, 736) puts
      // a right-facing player at x 780.
      if (Effects.intersects(this.game.player.posX, this.game.player.posY, this.game.player.width, this.game.player.height, this.landingPads[i][0], this.landingPads[i][1], 38, 74)) {
        this.game.player.posX = this.landingPads[i][0] + (this.game.player.facingLeft ? 12 : 7);
        return true;
      }
    }
    return false;
  }

  // RC4 key schedule
  private void initCipher(byte[] key) {
    // Standard RC4 key schedule: the state starts as 0 to 255, and each position is swapped with
    // one picked by the running sum of state and key bytes. Signed bytes give the same result as
    // unsigned ones because the sum is masked to 0..255. An empty key divides by zero in i %
    // key.length. Resetting i and j restarts the keystream.
    for (int i = 0; i < 256; i++) {
      this.cipherState[i] = (byte)i;
    }
    int j = 0;
    for (int i = 0; i < 256; i++) {
      j = j + this.cipherState[i] + key[i % key.length] & 0xFF;
      byte tmp = this.cipherState[i];
      this.cipherState[i] = this.cipherState[j];
      this.cipherState[j] = tmp;
    }
    this.cipherI = 0;
    this.cipherJ = 0;
  }

  /**
   * Folds the text's bytes from last to first: it starts at 147, then multiplies by 147 and XORs
   * each byte, letting int overflow wrap. For example, "A" (byte 65) gives 147 * 147 = 21609, and
   * XOR 65 gives 21544. Bytes come from the platform default charset.
   */
  private static final int hash(String text) {
    byte[] bytes = text.getBytes();
    int result = 147;
    try {
      int length = bytes.length;
      while (length > 0) {
        length--;
        result = result * 147 ^ bytes[length];
      }
      return result;
    } catch (Exception ex) {
      return result;
    }
  }

  /**
   * Returns 0 until run has finished the splash and raised runState, and the system clock in
   * milliseconds after that.
   */
  public static long currentTime() {
    return (runState >= 1) ? System.currentTimeMillis() : 0L;
  }

  /**
   * Returns null until runState reaches 1. Given a class, the path is resolved by that class, so a
   * path without a leading slash is relative to its package. Without a class, a slash is added and
   * the lookup goes through String's class.
   */
  public static InputStream openResource(Class cls, String path) {
    if (runState >= 1) {
      if (cls != null) {
        return cls.getResourceAsStream(path);
      }
      if (!path.startsWith("/"))
        path = new StringBuffer().append("/").append(path).toString();
      return "".getClass().getResourceAsStream(path);
    }
    return null;
  }

  /**
   * Each char becomes (c - 1) XOR its position, because subtraction binds tighter than ^. For
   * example, "bb" becomes 'a' (97 ^ 0) then '`' (97 ^ 1 = 96).
   */
  private String decodeString(String text) {
    char[] chars = new char[text.length()];
    text.getChars(0, text.length(), chars, 0);
    int key = 0;
    for (int i = 0; i < chars.length; i++)
      chars[i] = (char)(chars[i] - 1 ^ key++);
    return new String(chars);
  }

  // RC4 keystream applied to len bytes
  private void crypt(byte[] in, int inOff, byte[] out, int outOff, int len) {
    // RC4 keystream: for each byte, step i, add S[i] to j, swap, and XOR the input with S[S[i] +
    // S[j]]. i and j are stored back, so a later call continues the stream. in and out may be the
    // same region, because each byte is read before it is written.
    int i = this.cipherI, j = this.cipherJ;
    for (int n = 0; n < len; n++) {
      i = i + 1 & 0xFF;
      j = j + this.cipherState[i] & 0xFF;

      byte tmp = this.cipherState[i];
      this.cipherState[i] = this.cipherState[j];
      this.cipherState[j] = tmp;
      out[outOff + n] = (byte)(in[inOff + n] ^ this.cipherState[this.cipherState[i] + this.cipherState[j] & 0xFF]);
    }
    this.cipherI = i;
    this.cipherJ = j;
  }

  // SHA-1 initial state
  private final void resetDigest() {
    // Loads the SHA-1 starting values and allocates a fresh 64-byte buffer and 80-word schedule.
    // finishDigest sets both to null, so this must run before every new digest.
    this.h0 = 1732584193;
    this.h1 = -271733879;
    this.h2 = -1732584194;
    this.h3 = 271733878;
    this.h4 = 0;
    this.bitCount = 0L;
    this.bufferLength = 0;
    this.h4 = -1009589776;
    this.buffer = new byte[64];
    this.words = new int[80];
  }

  /**
   * Writes big-endian, most significant byte first; for example, 0x01020304 writes 1, 2, 3, 4.
   */
  private static void putInt(byte[] out, int off, int value) {
    out[off] = (byte)(value >>> 24);
    out[off + 1] = (byte)(value >>> 16);
    out[off + 2] = (byte)(value >>> 8);
    out[off + 3] = (byte)value;
  }

  // SHA-1 compression of one 64-byte block
  private void processBlock(byte[] block, int off) {
    // One SHA-1 compression. The 16 big-endian words of the block are expanded to 80 by XOR and a
    // 1-bit rotate. Four rounds of 20 steps, each with its own mixing function and constant, then
    // update a to e, and the results are added into h0 to h4. The first byte needs no mask because
    // its sign bits are shifted out of the int.
    int[] w = this.words;
    int n = 0;
    while (n < 16) {
      w[n] = block[off] << 24 | (block[off + 1] & 0xFF) << 16 | (block[off + 2] & 0xFF) << 8 | block[off + 3] & 0xFF;
      n++;
      off += 4;
    }
    for (int t = 16; t < 80; t++) {
      int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
      w[t] = x << 1 | x >>> 31;
    }
    int a = this.h0;
    int b = this.h1;
    int c = this.h2;
    int d = this.h3;
    int e = this.h4;
    int t;
    for (t = 0; t < 20; t++) {
      int tmp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = tmp;
    }
    for (; t < 40; t++) {
      int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = tmp;
    }
    for (; t < 60; t++) {
      int tmp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = tmp;
    }
    for (; t < 80; t++) {
      int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = tmp;
    }
    this.h0 += a;
    this.h1 += b;
    this.h2 += c;
    this.h3 += d;
    this.h4 += e;
    this.bitCount += 512L;
  }

  /**
   * Pads the buffered tail with a 0x80 byte, zeros up to byte 56, and the message length in bits
   * as a big-endian 64-bit number. If fewer than eight bytes remain after the 0x80, that block is
   * filled with zeros and hashed first, and the length goes in an extra block. For example, 3
   * bytes and no whole blocks give length 24 in one final block. With the buffer dropped, a second
   * call skips padding and rewrites h0 to h4.
   */
  private final void finishDigest(byte[] out, int off) {
    byte[] block = this.buffer;
    if (block != null) {
      int pos = this.bufferLength;
      // The length is taken before padding: bits already counted in whole blocks plus 8 per
      // buffered byte.
      long bits = this.bitCount + (pos << 3);
      block[pos++] = (byte)-128;
      if (pos > 56) {
        while (pos < 64) {
          block[pos++] = 0;
        }
        processBlock(block, 0);
        pos = 0;
      }
      while (pos < 56) {
        block[pos++] = 0;
      }
      // The 64-bit length goes in as two 32-bit halves, high half first.
      putInt(block, 56, (int)(bits >> 32));
      putInt(block, 60, (int)bits);
      processBlock(block, 0);
      this.buffer = null;
      this.words = null;
    }

    putInt(out, off, this.h0);
    putInt(out, off + 4, this.h1);
    putInt(out, off + 8, this.h2);
    putInt(out, off + 12, this.h3);
    putInt(out, off + 16, this.h4);
  }

  private final byte[] digest() {
    byte[] out = new byte[20];
    finishDigest(out, 0);
    return out;
  }

  /**
   * First tops up a partly filled buffer and hashes it once full, then hashes whole 64-byte blocks
   * straight from the input and keeps the rest. For example, with 7 bytes buffered, adding 16
   * leaves 23 buffered and hashes nothing. With 60 buffered, adding 10 hashes one block and keeps
   * 6.
   */
  private final void updateDigest(byte[] in, int off, int len) {
    if (this.bufferLength > 0) {
      int free = 64 - this.bufferLength;
      if (len >= free) {
        System.arraycopy(in, off, this.buffer, this.bufferLength, free);
        processBlock(this.buffer, 0);
        this.bufferLength = 0;
        off += free;
        len -= free;
      }
    }

    while (len >= 64) {
      processBlock(in, off);
      off += 64;
      len -= 64;
    }
    System.arraycopy(in, off, this.buffer, this.bufferLength, len);
    this.bufferLength += len;
  }

  public static Displayable getCurrentDisplayable() {
    // Returns null while the splash runs (runState below 1) or when nothing is current, and
    // otherwise the display's current screen. midlet must already be set.
    return (Display.getDisplay(midlet).getCurrent() == null) ? null : (
      (runState < 1) ? null : Display.getDisplay(midlet).getCurrent());
  }

  private void incrementRunState() {
    runState++;
  }

  private static int readInt(byte[] in, int off) {
    // Big-endian, masking each byte so none sign-extends into the higher bits.
    return (in[off] & 0xFF) << 24 | (in[off + 1] & 0xFF) << 16 | (in[off + 2] & 0xFF) << 8 | in[off + 3] & 0xFF;
  }

  // Decrypts and verifies a payload: version byte, 7-byte nonce, RC4 body, trailing SHA-1
  private byte[] decrypt(byte[] key, byte[] payload) {
    // Byte 0 of the payload is the format version, bytes 1 to 7 are a nonce, and the rest is
    // encrypted. The RC4 key is the SHA-1 of the nonce followed by key. The decrypted text ends in
    // a SHA-1 over the first 8 payload bytes plus every decrypted byte before those last 20. It
    // begins with a big-endian size and a marker that must be -1. 36 is the smallest payload, 8 +
    // 8 + 20, and any mismatch throws IllegalArgumentException.
    int length = payload.length;
    if (length < 36 || payload[0] != this.formatVersion) {
      throw new IllegalArgumentException();
    }

    resetDigest();
    updateDigest(payload, 1, 7);
    updateDigest(key, 0, key.length);
    // digest() finishes the first hash and its 20 bytes key RC4. The second resetDigest is needed
    // because finishing set the buffer to null.
    initCipher(digest());

    // Example: a 1774-byte payload decrypts to 1766 bytes, the check covers the first 1746, and
    // 1738 body bytes are copied.
    byte[] plain = new byte[length - 8];
    crypt(payload, 8, plain, 0, length - 8);

    resetDigest();
    updateDigest(payload, 0, 8);
    updateDigest(plain, 0, length - 28);
    byte[] check = digest();

    // Compares all 20 check bytes and throws at the first difference.
    for (int i = 0; i < 20; i++) {
      if (check[i] != plain[length - 28 + i]) {
        throw new IllegalArgumentException();
      }
    }

    int size = readInt(plain, 0);
    int marker = readInt(plain, 4);
    // The result is sized from the stored size. A smaller size makes the copy throw, and a larger
    // one leaves zero bytes at the end.
    byte[] result = new byte[size];
    if (marker == -1) {
      System.arraycopy(plain, 8, result, 0, length - 36);
    } else {
      throw new IllegalArgumentException();
    }
    return result;
  }

  private byte[] decryptData() {
    // Builds the 16-byte key from two 8-character strings passed through decodeString, eight bytes
    // from each, then decrypts the static payload. Any failure returns null, including a decoded
    // string shorter than 8 bytes or a rejected payload.
    try {
      byte[] key = new byte[16];
      System.arraycopy(decodeString("88g<>61f").getBytes(), 0, key, 0, 8);
      System.arraycopy(decodeString("13d6bb3f").getBytes(), 0, key, 8, 8);
      return decrypt(key, data);
    } catch (Exception ex) {
      return null;
    }
  }

  private void loadSplash() {
    try {
      // A null result from decryptData fails at the first read, and bytes that are not a valid
      // image make createImage throw. Both reach the catch, which drops data and ends the MIDlet,
      // so midlet must be set before this runs.
      data = decryptData();
      int offset = 0;
      for (int i = 0; i < codes.length; i++) {
        // Each entry is four decrypted bytes read big-endian and written as decimal text; for
        // example, bytes 0, 0, 1, 2 give "258".
        codes[i] = new StringBuffer().append("").append((data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | data[offset + 3] & 0xFF).toString();
        offset += 4;
      }
      // The image starts after the 80 code bytes and takes the rest of the array.
      this.splash = Image.createImage(data, 80, data.length - 80);
      data = null;
      if (this.splash == null) {
        midlet.notifyDestroyed();
      }
    }
    catch (Exception ex) {
      data = null;
      midlet.notifyDestroyed();
    }
  }

  private static final void DrawEffect(Graphics g, String msg, int x, int y) {
    // Draws the text in black one pixel up, left, right and down, then once in white on top, for a
    // one-pixel outline. Anchor 20 is Graphics.TOP | LEFT.
    g.setColor(0);
    g.drawString(msg, x, y - 1, 20);
    g.drawString(msg, x - 1, y, 20);
    g.drawString(msg, x + 1, y, 20);
    g.drawString(msg, x, y + 1, 20);
    g.setColor(16777215);
    g.drawString(msg, x, y, 20);
  }

  /**
   * Both calls go to the owner as a GameMIDlet. run() prints any exception thrown from here.
   */
  public void startGame() throws Exception {
    ((GameMIDlet)midlet).prepareStart();
    ((GameMIDlet)midlet).completeStart();
  }

  private void updateFrame() {}

  public MapCanvas(MIDlet owner, int unused1, int unused2, int unused3) {
    // 64 ms per frame over 2048 ms gives the splash 32 shown frames. midlet is stored before
    // loadSplash because loadSplash calls notifyDestroyed on failure. The canvas is then made
    // current in full-screen mode, and startThread must still be called to run the timing loop.
    this.frameDelay = 64;
    this.runDuration = 2048L;
    elapsed = 0L;
    midlet = owner;
    loadSplash();
    setFullScreenMode(true);
    Display.getDisplay(midlet).setCurrent(this);
  }

  public void run() {
    // Counts splash time in fixed 64 ms steps rather than measured time. Each shown frame adds
    // frameDelay whether or not it slept, so the loop ends after 32 shown frames with elapsed at
    // exactly 2048. Only the rest of a frame is slept; for example, a 20 ms frame sleeps 44 ms.
    while (elapsed < this.runDuration) {
      // isShown is false while another screen is current, and such passes add no time.
      if (isShown()) {
        long start = System.currentTimeMillis();
        updateFrame();
        repaint();
        serviceRepaints();
        int took = (int)(System.currentTimeMillis() - start);
        if (took < this.frameDelay) {
          try {
            Thread.sleep(this.frameDelay - took);
          } catch (Exception ex) {}
          elapsed += (long)this.frameDelay;
          continue;
        }
        elapsed += (long)this.frameDelay;
      }
    }

    // runState becomes 1 here, so openResource, currentTime and getCurrentDisplayable return real
    // values and paint stops drawing the splash. It happens before startGame, so everything
    // started from there sees runState 1.
    incrementRunState();

    try {
      // Exceptions from starting the game, such as a ClassCastException when the owner is not a
      // GameMIDlet, are printed here.
      startGame();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Starts the splash timing loop on a new thread; that thread ends once it has tried to start the
   * game.
   */
  public void startThread() {
    (new Thread(this)).start();
  }

  public void paint(Graphics g) {
    // While the splash runs, each paint decodes one codes entry in place. After 20 paints all
    // entries are decoded and ready for the verifyKey hashes. Once runState reaches 1, paint draws
    // nothing.
    if (runState < 1) {
      if (this.decodeIndex < 20) {
        codes[this.decodeIndex] = decodeString(codes[this.decodeIndex]);
        this.decodeIndex++;
      }

      // Clears to black and centres the splash with anchor 3, Graphics.HCENTER | VCENTER.
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(16777215);

      if (this.splash != null) {
        g.drawImage(this.splash, getWidth() / 2, getHeight() / 2, 3);
      }
      return;
    }
  }

  public static boolean verifyKey17() {
    // Returns true when expectedHash17 differs from the hash of codes[17] minus elapsed; the int
    // hash is widened to long for the subtraction. elapsed is 2048 once the splash loop has ended,
    // so a hash of 5000 is compared as 2952. codes[17] must have been decoded by paint first.
    return expectedHash17 != hash(codes[17]) - elapsed;
  }

  public static boolean verifyKey2() {
    // The same test with expectedHash2 and codes[2]; the int field is widened to long for the
    // comparison.
    return expectedHash2 != hash(codes[2]) - elapsed;
  }

  public static boolean verifyKey4() {
    // The same test with expectedHash4 and codes[4].
    return expectedHash4 != hash(codes[4]) - elapsed;
  }

  static {
    // Runs once when the class loads, before any constructor. So mapSize and tileLayers exist
    // before loadMap writes into them, the camera anchors are 70 and 160, and data holds the
    // payload that decryptData reads.
    codes = new String[20];
    data = new byte[1774];
    runState = 0;
    mapSize = new int[2];
    tileLayers = new byte[2][];
    focusOffsetX = 70;
    focusOffsetY = 160;
    scrollOffset = 0;
    bossLives = 10;
    // The payload bytes, in the layout decrypt reads: a version byte, a seven-byte nonce, then the
    // encrypted body.
    data[0] = 2;
    data[1] = 43;
    data[2] = 91;
    data[3] = -54;
    data[4] = 52;
    data[5] = 80;
    data[6] = 84;
    data[7] = 97;
    data[8] = 68;
    data[9] = -4;
    data[10] = -97;
    data[11] = -31;
    data[12] = 88;
    data[13] = -44;
    data[14] = 3;
    data[15] = -12;
    data[16] = -50;
    data[17] = -84;
    data[18] = -54;
    data[19] = -4;
    data[20] = 127;
    data[21] = 60;
    data[22] = 25;
    data[23] = 112;
    data[24] = -12;
    data[25] = 30;
    data[26] = -50;
    data[27] = 18;
    data[28] = 2;
    data[29] = -52;
    data[30] = 64;
    data[31] = -76;
    data[32] = 97;
    data[33] = 110;
    data[34] = 26;
    data[35] = -117;
    data[36] = -35;
    data[37] = 76;
    data[38] = -82;
    data[39] = -58;
    data[40] = 41;
    data[41] = -116;
    data[42] = 43;
    data[43] = -113;
    data[44] = 82;
    data[45] = -17;
    data[46] = -20;
    data[47] = -75;
    data[48] = -52;
    data[49] = -123;
    data[50] = 2;
    data[51] = -65;
    data[52] = 127;
    data[53] = 22;
    data[54] = -57;
    data[55] = -94;
    data[56] = -45;
    data[57] = -121;
    data[58] = 67;
    data[59] = 8;
    data[60] = 119;
    data[61] = 3;
    data[62] = -105;
    data[63] = 64;
    data[64] = -99;
    data[65] = 8;
    data[66] = 56;
    data[67] = 73;
    data[68] = 5;
    data[69] = 48;
    data[70] = -65;
    data[71] = 33;
    data[72] = -75;
    data[73] = 14;
    data[74] = 12;
    data[75] = 25;
    data[76] = 66;
    data[77] = 91;
    data[78] = -76;
    data[79] = -28;
    data[80] = 38;
    data[81] = -19;
    data[82] = 29;
    data[83] = -48;
    data[84] = 66;
    data[85] = -68;
    data[86] = 57;
    data[87] = 87;
    data[88] = 65;
    data[89] = -61;
    data[90] = 78;
    data[91] = -118;
    data[92] = 67;
    data[93] = 127;
    data[94] = 16;
    data[95] = -53;
    data[96] = -38;
    data[97] = 92;
    data[98] = 4;
    data[99] = 1;
    data[100] = -61;
    data[101] = 114;
    data[102] = -92;
    data[103] = 20;
    data[104] = -122;
    data[105] = 106;
    data[106] = 38;
    data[107] = -108;
    data[108] = -35;
    data[109] = -59;
    data[110] = -16;
    data[111] = 63;
    data[112] = -82;
    data[113] = -90;
    data[114] = 34;
    data[115] = 76;
    data[116] = 17;
    data[117] = -9;
    data[118] = -35;
    data[119] = -115;
    data[120] = 123;
    data[121] = -75;
    data[122] = -85;
    data[123] = -47;
    data[124] = 79;
    data[125] = 43;
    data[126] = -87;
    data[127] = 122;
    data[128] = -123;
    data[129] = -114;
    data[130] = 124;
    data[131] = -5;
    data[132] = 72;
    data[133] = 35;
    data[134] = -35;
    data[135] = -128;
    data[136] = -110;
    data[137] = -117;
    data[138] = -125;
    data[139] = -116;
    data[140] = -124;
    data[141] = 69;
    data[142] = 123;
    data[143] = 94;
    data[144] = -102;
    data[145] = -65;
    data[146] = -114;
    data[147] = 68;
    data[148] = -108;
    data[149] = 24;
    data[150] = -68;
    data[151] = 18;
    data[152] = -43;
    data[153] = 31;
    data[154] = 111;
    data[155] = 62;
    data[156] = 33;
    data[157] = -7;
    data[158] = 77;
    data[159] = 40;
    data[160] = 28;
    data[161] = -11;
    data[162] = 11;
    data[163] = -91;
    data[164] = -79;
    data[165] = -95;
    data[166] = -59;
    data[167] = -1;
    data[168] = -1;
    data[169] = 80;
    data[170] = -34;
    data[171] = -125;
    data[172] = -117;
    data[173] = 24;
    data[174] = 28;
    data[175] = 64;
    data[176] = 5;
    data[177] = 14;
    data[178] = 46;
    data[179] = 31;
    data[180] = -121;
    data[181] = -75;
    data[182] = -47;
    data[183] = -53;
    data[184] = -33;
    data[185] = -17;
    data[186] = -4;
    data[187] = 126;
    data[188] = 26;
    data[189] = -122;
    data[190] = 58;
    data[191] = 51;
    data[192] = 90;
    data[193] = 70;
    data[194] = -46;
    data[195] = 16;
    data[196] = -101;
    data[197] = -62;
    data[198] = 116;
    data[199] = -70;
    data[200] = 88;
    data[201] = -105;
    data[202] = 34;
    data[203] = 69;
    data[204] = -65;
    data[205] = 38;
    data[206] = 90;
    data[207] = 126;
    data[208] = 93;
    data[209] = -114;
    data[210] = -80;
    data[211] = 112;
    data[212] = -29;
    data[213] = 8;
    data[214] = 48;
    data[215] = 116;
    data[216] = 37;
    data[217] = 75;
    data[218] = -67;
    data[219] = -29;
    data[220] = -59;
    data[221] = 5;
    data[222] = -25;
    data[223] = 13;
    data[224] = 43;
    data[225] = -126;
    data[226] = -32;
    data[227] = -74;
    data[228] = 123;
    data[229] = 59;
    data[230] = -23;
    data[231] = 117;
    data[232] = -27;
    data[233] = 41;
    data[234] = 121;
    data[235] = 83;
    data[236] = -42;
    data[237] = 6;
    data[238] = -5;
    data[239] = -120;
    data[240] = -81;
    data[241] = 46;
    data[242] = -115;
    data[243] = 74;
    data[244] = -97;
    data[245] = -45;
    data[246] = -62;
    data[247] = 101;
    data[248] = -61;
    data[249] = 61;
    data[250] = 78;
    data[251] = -39;
    data[252] = 10;
    data[253] = 118;
    data[254] = 14;
    data[255] = -45;
    data[256] = -71;
    data[257] = 71;
    data[258] = -55;
    data[259] = 100;
    data[260] = -38;
    data[261] = -110;
    data[262] = -15;
    data[263] = -30;
    data[264] = 65;
    data[265] = -70;
    data[266] = 67;
    data[267] = -96;
    data[268] = 16;
    data[269] = -19;
    data[270] = -80;
    data[271] = -102;
    data[272] = 1;
    data[273] = 99;
    data[274] = 35;
    data[275] = 97;
    data[276] = 18;
    data[277] = -109;
    data[278] = 90;
    data[279] = 101;
    data[280] = 25;
    data[281] = -64;
    data[282] = -46;
    data[283] = 43;
    data[284] = -94;
    data[285] = -47;
    data[286] = 60;
    data[287] = 115;
    data[288] = -64;
    data[289] = 39;
    data[290] = -9;
    data[291] = -29;
    data[292] = 27;
    data[293] = 82;
    data[294] = -67;
    data[295] = -33;
    data[296] = 55;
    data[297] = 24;
    data[298] = 110;
    data[299] = -90;
    data[300] = 19;
    data[301] = -89;
    data[302] = 101;
    data[303] = -116;
    data[304] = 46;
    data[305] = -7;
    data[306] = 96;
    data[307] = 52;
    data[308] = 21;
    data[309] = 12;
    data[310] = -48;
    data[311] = -77;
    data[312] = 98;
    data[313] = 90;
    data[314] = 123;
    data[315] = -60;
    data[316] = 113;
    data[317] = 55;
    data[318] = -17;
    data[319] = 41;
    data[320] = 119;
    data[321] = 12;
    data[322] = -30;
    data[323] = 43;
    data[324] = -14;
    data[325] = 80;
    data[326] = -2;
    data[327] = -93;
    data[328] = -14;
    data[329] = -67;
    data[330] = -101;
    data[331] = -88;
    data[332] = 18;
    data[333] = 66;
    data[334] = 94;
    data[335] = -104;
    data[336] = 11;
    data[337] = 86;
    data[338] = 105;
    data[339] = -71;
    data[340] = 12;
    data[341] = 28;
    data[342] = -84;
    data[343] = -6;
    data[344] = -59;
    data[345] = 1;
    data[346] = 52;
    data[347] = 98;
    data[348] = 50;
    data[349] = -32;
    data[350] = 58;
    data[351] = 92;
    data[352] = 20;
    data[353] = -14;
    data[354] = 35;
    data[355] = 5;
    data[356] = -121;
    data[357] = 77;
    data[358] = 126;
    data[359] = -76;
    data[360] = -17;
    data[361] = 33;
    data[362] = 36;
    data[363] = 2;
    data[364] = -66;
    data[365] = 66;
    data[366] = -13;
    data[367] = 93;
    data[368] = 47;
    data[369] = 45;
    data[370] = -108;
    data[371] = -86;
    data[372] = -10;
    data[373] = -84;
    data[374] = 79;
    data[375] = -35;
    data[376] = 33;
    data[377] = -43;
    data[378] = 89;
    data[379] = 24;
    data[380] = 90;
    data[381] = 107;
    data[382] = -94;
    data[383] = -111;
    data[384] = -67;
    data[385] = 47;
    data[386] = 116;
    data[387] = 71;
    data[388] = -127;
    data[389] = 15;
    data[390] = 115;
    data[391] = 12;
    data[392] = 75;
    data[393] = 68;
    data[394] = -71;
    data[395] = 68;
    data[396] = 86;
    data[397] = -74;
    data[398] = -91;
    data[399] = 36;
    data[400] = 117;
    data[401] = -8;
    data[402] = -102;
    data[403] = 126;
    data[404] = 66;
    data[405] = 0;
    data[406] = -42;
    data[407] = -55;
    data[408] = -46;
    data[409] = -101;
    data[410] = -72;
    data[411] = -82;
    data[412] = 86;
    data[413] = 99;
    data[414] = -124;
    data[415] = -37;
    data[416] = 3;
    data[417] = 65;
    data[418] = 114;
    data[419] = -15;
    data[420] = -20;
    data[421] = -22;
    data[422] = 88;
    data[423] = 44;
    data[424] = -42;
    data[425] = -67;
    data[426] = 96;
    data[427] = -102;
    data[428] = -69;
    data[429] = -34;
    data[430] = 71;
    data[431] = 89;
    data[432] = 95;
    data[433] = -14;
    data[434] = 2;
    data[435] = -78;
    data[436] = 55;
    data[437] = 81;
    data[438] = 48;
    data[439] = 26;
    data[440] = -65;
    data[441] = -34;
    data[442] = 66;
    data[443] = 110;
    data[444] = -39;
    data[445] = 105;
    data[446] = 22;
    data[447] = -6;
    data[448] = 24;
    data[449] = 52;
    data[450] = 118;
    data[451] = 118;
    data[452] = -85;
    data[453] = 70;
    data[454] = -27;
    data[455] = -61;
    data[456] = -61;
    data[457] = -15;
    data[458] = -123;
    data[459] = 113;
    data[460] = 61;
    data[461] = -128;
    data[462] = -82;
    data[463] = -93;
    data[464] = -108;
    data[465] = 23;
    data[466] = -123;
    data[467] = -62;
    data[468] = 32;
    data[469] = -91;
    data[470] = -48;
    data[471] = 7;
    data[472] = 97;
    data[473] = -38;
    data[474] = 64;
    data[475] = 104;
    data[476] = -96;
    data[477] = 90;
    data[478] = 106;
    data[479] = 92;
    data[480] = 75;
    data[481] = 60;
    data[482] = 85;
    data[483] = -88;
    data[484] = -49;
    data[485] = 71;
    data[486] = 92;
    data[487] = -18;
    data[488] = -17;
    data[489] = 11;
    data[490] = 81;
    data[491] = 64;
    data[492] = -66;
    data[493] = 95;
    data[494] = -89;
    data[495] = -80;
    data[496] = 115;
    data[497] = 94;
    data[498] = -16;
    data[499] = 89;
    data[500] = -37;
    data[501] = 95;
    data[502] = -87;
    data[503] = 126;
    data[504] = 110;
    data[505] = -8;
    data[506] = -114;
    data[507] = 6;
    data[508] = -80;
    data[509] = 10;
    data[510] = 123;
    data[511] = -59;
    data[512] = 104;
    data[513] = -93;
    data[514] = -50;
    data[515] = -46;
    data[516] = -11;
    data[517] = 91;
    data[518] = -64;
    data[519] = -105;
    data[520] = 114;
    data[521] = 2;
    data[522] = 117;
    data[523] = -46;
    data[524] = -115;
    data[525] = 27;
    data[526] = -54;
    data[527] = 80;
    data[528] = -19;
    data[529] = 45;
    data[530] = -122;
    data[531] = -23;
    data[532] = -13;
    data[533] = 36;
    data[534] = -39;
    data[535] = -9;
    data[536] = 19;
    data[537] = -69;
    data[538] = 101;
    data[539] = -1;
    data[540] = 81;
    data[541] = 120;
    data[542] = -121;
    data[543] = -72;
    data[544] = -51;
    data[545] = -16;
    data[546] = 43;
    data[547] = -85;
    data[548] = -4;
    data[549] = -12;
    data[550] = -122;
    data[551] = 110;
    data[552] = 56;
    data[553] = -81;
    data[554] = -59;
    data[555] = -112;
    data[556] = -106;
    data[557] = 84;
    data[558] = 9;
    data[559] = -37;
    data[560] = 21;
    data[561] = -19;
    data[562] = -104;
    data[563] = -80;
    data[564] = 112;
    data[565] = -64;
    data[566] = -127;
    data[567] = 13;
    data[568] = 63;
    data[569] = 21;
    data[570] = 31;
    data[571] = -96;
    data[572] = -100;
    data[573] = 104;
    data[574] = -89;
    data[575] = -113;
    data[576] = -121;
    data[577] = -19;
    data[578] = 13;
    data[579] = 112;
    data[580] = -88;
    data[581] = 68;
    data[582] = 107;
    data[583] = 44;
    data[584] = -99;
    data[585] = -3;
    data[586] = 37;
    data[587] = 46;
    data[588] = 113;
    data[589] = 86;
    data[590] = -113;
    data[591] = -107;
    data[592] = -97;
    data[593] = 90;
    data[594] = 56;
    data[595] = -79;
    data[596] = 31;
    data[597] = -37;
    data[598] = -77;
    data[599] = 118;
    data[600] = -91;
    data[601] = 66;
    data[602] = -10;
    data[603] = -57;
    data[604] = -34;
    data[605] = 71;
    data[606] = -122;
    data[607] = -29;
    data[608] = -72;
    data[609] = -121;
    data[610] = -18;
    data[611] = 0;
    data[612] = 8;
    data[613] = -60;
    data[614] = 122;
    data[615] = 98;
    data[616] = 35;
    data[617] = -65;
    data[618] = -99;
    data[619] = 97;
    data[620] = -55;
    data[621] = -89;
    data[622] = 81;
    data[623] = -22;
    data[624] = 10;
    data[625] = 2;
    data[626] = 66;
    data[627] = 49;
    data[628] = 51;
    data[629] = 27;
    data[630] = 126;
    data[631] = 47;
    data[632] = 76;
    data[633] = -2;
    data[634] = -81;
    data[635] = 117;
    data[636] = -96;
    data[637] = 44;
    data[638] = 4;
    data[639] = -86;
    data[640] = -80;
    data[641] = -100;
    data[642] = -15;
    data[643] = 33;
    data[644] = 36;
    data[645] = 16;
    data[646] = 39;
    data[647] = -95;
    data[648] = -102;
    data[649] = -10;
    data[650] = -103;
    data[651] = -36;
    data[652] = 103;
    data[653] = 93;
    data[654] = -117;
    data[655] = -96;
    data[656] = 43;
    data[657] = 44;
    data[658] = 61;
    data[659] = -23;
    data[660] = -5;
    data[661] = 45;
    data[662] = -5;
    data[663] = 14;
    data[664] = 68;
    data[665] = -79;
    data[666] = -118;
    data[667] = -80;
    data[668] = 120;
    data[669] = -49;
    data[670] = -105;
    data[671] = 70;
    data[672] = 91;
    data[673] = 7;
    data[674] = -30;
    data[675] = 86;
    data[676] = 113;
    data[677] = 124;
    data[678] = -39;
    data[679] = 123;
    data[680] = 21;
    data[681] = -91;
    data[682] = -108;
    data[683] = 93;
    data[684] = -125;
    data[685] = 47;
    data[686] = 54;
    data[687] = 105;
    data[688] = -46;
    data[689] = 57;
    data[690] = -21;
    data[691] = 84;
    data[692] = 22;
    data[693] = 22;
    data[694] = -118;
    data[695] = -114;
    data[696] = -120;
    data[697] = 103;
    data[698] = -49;
    data[699] = -82;
    data[700] = -27;
    data[701] = -120;
    data[702] = -90;
    data[703] = 125;
    data[704] = 69;
    data[705] = 79;
    data[706] = -101;
    data[707] = -56;
    data[708] = 47;
    data[709] = 25;
    data[710] = -28;
    data[711] = 26;
    data[712] = -5;
    data[713] = 30;
    data[714] = -10;
    data[715] = 12;
    data[716] = 90;
    data[717] = 64;
    data[718] = -55;
    data[719] = 76;
    data[720] = -94;
    data[721] = -73;
    data[722] = -75;
    data[723] = -84;
    data[724] = 45;
    data[725] = 68;
    data[726] = 76;
    data[727] = -11;
    data[728] = -83;
    data[729] = 37;
    data[730] = 48;
    data[731] = -78;
    data[732] = -52;
    data[733] = 98;
    data[734] = -48;
    data[735] = -46;
    data[736] = -7;
    data[737] = 58;
    data[738] = 60;
    data[739] = -55;
    data[740] = -98;
    data[741] = -44;
    data[742] = 44;
    data[743] = -37;
    data[744] = 65;
    data[745] = 40;
    data[746] = 110;
    data[747] = 51;
    data[748] = 4;
    data[749] = 45;
    data[750] = 91;
    data[751] = 51;
    data[752] = -97;
    data[753] = -124;
    data[754] = 19;
    data[755] = -110;
    data[756] = 117;
    data[757] = 69;
    data[758] = -124;
    data[759] = 10;
    data[760] = -80;
    data[761] = 15;
    data[762] = -79;
    data[763] = -35;
    data[764] = 117;
    data[765] = -38;
    data[766] = -38;
    data[767] = 76;
    data[768] = -75;
    data[769] = 46;
    data[770] = 0;
    data[771] = -47;
    data[772] = -119;
    data[773] = -7;
    data[774] = -24;
    data[775] = -98;
    data[776] = -55;
    data[777] = -48;
    data[778] = -112;
    data[779] = 56;
    data[780] = 121;
    data[781] = 35;
    data[782] = 92;
    data[783] = 124;
    data[784] = 59;
    data[785] = -123;
    data[786] = 7;
    data[787] = 57;
    data[788] = -89;
    data[789] = -23;
    data[790] = 8;
    data[791] = -40;
    data[792] = 68;
    data[793] = 69;
    data[794] = 101;
    data[795] = -76;
    data[796] = -53;
    data[797] = -69;
    data[798] = 36;
    data[799] = -59;
    data[800] = -82;
    data[801] = -13;
    data[802] = -11;
    data[803] = 103;
    data[804] = 53;
    data[805] = 43;
    data[806] = 15;
    data[807] = -87;
    data[808] = 118;
    data[809] = 46;
    data[810] = -95;
    data[811] = 125;
    data[812] = 35;
    data[813] = -51;
    data[814] = 13;
    data[815] = 127;
    data[816] = 66;
    data[817] = -28;
    data[818] = -89;
    data[819] = -94;
    data[820] = -126;
    data[821] = 43;
    data[822] = -27;
    data[823] = -85;
    data[824] = -85;
    data[825] = -81;
    data[826] = -97;
    data[827] = 87;
    data[828] = 90;
    data[829] = 124;
    data[830] = -20;
    data[831] = -53;
    data[832] = -105;
    data[833] = -35;
    data[834] = 114;
    data[835] = 7;
    data[836] = -9;
    data[837] = -51;
    data[838] = -75;
    data[839] = -32;
    data[840] = 19;
    data[841] = -97;
    data[842] = 7;
    data[843] = 69;
    data[844] = -52;
    data[845] = 66;
    data[846] = 28;
    data[847] = -39;
    data[848] = -57;
    data[849] = -10;
    data[850] = -11;
    data[851] = -115;
    data[852] = 96;
    data[853] = -119;
    data[854] = 5;
    data[855] = 127;
    data[856] = 62;
    data[857] = -61;
    data[858] = 71;
    data[859] = 101;
    data[860] = 111;
    data[861] = 61;
    data[862] = 41;
    data[863] = -70;
    data[864] = -55;
    data[865] = -64;
    data[866] = -7;
    data[867] = 37;
    data[868] = 34;
    data[869] = 89;
    data[870] = 81;
    data[871] = 115;
    data[872] = -13;
    data[873] = 13;
    data[874] = -68;
    data[875] = -29;
    data[876] = -68;
    data[877] = -110;
    data[878] = 1;
    data[879] = -40;
    data[880] = -71;
    data[881] = -29;
    data[882] = 30;
    data[883] = 59;
    data[884] = 29;
    data[885] = -71;
    data[886] = -90;
    data[887] = 76;
    data[888] = -87;
    data[889] = -3;
    data[890] = -10;
    data[891] = 53;
    data[892] = -88;
    data[893] = -8;
    data[894] = -121;
    data[895] = -58;
    data[896] = 86;
    data[897] = 22;
    data[898] = -117;
    data[899] = 88;
    data[900] = 83;
    data[901] = -30;
    data[902] = -2;
    data[903] = -111;
    data[904] = 21;
    data[905] = 125;
    data[906] = -28;
    data[907] = -19;
    data[908] = 5;
    data[909] = 124;
    data[910] = -94;
    data[911] = 121;
    data[912] = 108;
    data[913] = -53;
    data[914] = 105;
    data[915] = 53;
    data[916] = 49;
    data[917] = -109;
    data[918] = -99;
    data[919] = 1;
    data[920] = -34;
    data[921] = -87;
    data[922] = 90;
    data[923] = -61;
    data[924] = -115;
    data[925] = 113;
    data[926] = -32;
    data[927] = 127;
    data[928] = -123;
    data[929] = 38;
    data[930] = -47;
    data[931] = 1;
    data[932] = -1;
    data[933] = 104;
    data[934] = 6;
    data[935] = -85;
    data[936] = -119;
    data[937] = -117;
    data[938] = 4;
    data[939] = -77;
    data[940] = -53;
    data[941] = -98;
    data[942] = -50;
    data[943] = -77;
    data[944] = -38;
    data[945] = 98;
    data[946] = -72;
    data[947] = 27;
    data[948] = 88;
    data[949] = -104;
    data[950] = 107;
    data[951] = -122;
    data[952] = -123;
    data[953] = -120;
    data[954] = -49;
    data[955] = 7;
    data[956] = -40;
    data[957] = -89;
    data[958] = -32;
    data[959] = 84;
    data[960] = -108;
    data[961] = 52;
    data[962] = -41;
    data[963] = 50;
    data[964] = 72;
    data[965] = 56;
    data[966] = 28;
    data[967] = 75;
    data[968] = 60;
    data[969] = 124;
    data[970] = 42;
    data[971] = -90;
    data[972] = -54;
    data[973] = -98;
    data[974] = 38;
    data[975] = -51;
    data[976] = 62;
    data[977] = 35;
    data[978] = -112;
    data[979] = -40;
    data[980] = 43;
    data[981] = 66;
    data[982] = 1;
    data[983] = 62;
    data[984] = 82;
    data[985] = -109;
    data[986] = -83;
    data[987] = -125;
    data[988] = -26;
    data[989] = 85;
    data[990] = -8;
    data[991] = 22;
    data[992] = 84;
    data[993] = 38;
    data[994] = -99;
    data[995] = -103;
    data[996] = -8;
    data[997] = -101;
    data[998] = 14;
    data[999] = -41;
    data[1000] = 24;
    data[1001] = 47;
    data[1002] = -67;
    data[1003] = 122;
    data[1004] = 63;
    data[1005] = 5;
    data[1006] = 83;
    data[1007] = -88;
    data[1008] = 38;
    data[1009] = 110;
    data[1010] = 33;
    data[1011] = -125;
    data[1012] = -20;
    data[1013] = 8;
    data[1014] = 121;
    data[1015] = -15;
    data[1016] = 97;
    data[1017] = 53;
    data[1018] = 20;
    data[1019] = -56;
    data[1020] = 92;
    data[1021] = 50;
    data[1022] = -71;
    data[1023] = 7;
    data[1024] = 99;
    data[1025] = -105;
    data[1026] = -36;
    data[1027] = 56;
    data[1028] = -22;
    data[1029] = -107;
    data[1030] = -27;
    data[1031] = -41;
    data[1032] = 61;
    data[1033] = 28;
    data[1034] = -72;
    data[1035] = -89;
    data[1036] = -15;
    data[1037] = 28;
    data[1038] = 72;
    data[1039] = -117;
    data[1040] = -73;
    data[1041] = 65;
    data[1042] = 44;
    data[1043] = -68;
    data[1044] = 34;
    data[1045] = -124;
    data[1046] = 41;
    data[1047] = -20;
    data[1048] = -117;
    data[1049] = 37;
    data[1050] = -85;
    data[1051] = 38;
    data[1052] = -16;
    data[1053] = 39;
    data[1054] = 41;
    data[1055] = -101;
    data[1056] = 25;
    data[1057] = 89;
    data[1058] = 69;
    data[1059] = -106;
    data[1060] = 112;
    data[1061] = 24;
    data[1062] = -66;
    data[1063] = -101;
    data[1064] = -2;
    data[1065] = -47;
    data[1066] = 63;
    data[1067] = -25;
    data[1068] = 83;
    data[1069] = 43;
    data[1070] = 77;
    data[1071] = -43;
    data[1072] = 40;
    data[1073] = 58;
    data[1074] = 76;
    data[1075] = -7;
    data[1076] = 55;
    data[1077] = 88;
    data[1078] = -100;
    data[1079] = 98;
    data[1080] = 80;
    data[1081] = -49;
    data[1082] = -55;
    data[1083] = -17;
    data[1084] = 42;
    data[1085] = -8;
    data[1086] = -30;
    data[1087] = 0;
    data[1088] = -36;
    data[1089] = 78;
    data[1090] = -83;
    data[1091] = 105;
    data[1092] = -41;
    data[1093] = 83;
    data[1094] = -118;
    data[1095] = 68;
    data[1096] = 115;
    data[1097] = 45;
    data[1098] = -5;
    data[1099] = 23;
    data[1100] = -2;
    data[1101] = 106;
    data[1102] = -109;
    data[1103] = 98;
    data[1104] = -102;
    data[1105] = 34;
    data[1106] = 96;
    data[1107] = 33;
    data[1108] = 5;
    data[1109] = 100;
    data[1110] = 73;
    data[1111] = 7;
    data[1112] = 17;
    data[1113] = 54;
    data[1114] = 74;
    data[1115] = -50;
    data[1116] = 36;
    data[1117] = -107;
    data[1118] = -114;
    data[1119] = 8;
    data[1120] = -39;
    data[1121] = 81;
    data[1122] = -54;
    data[1123] = 104;
    data[1124] = -127;
    data[1125] = -107;
    data[1126] = 38;
    data[1127] = -97;
    data[1128] = 41;
    data[1129] = -92;
    data[1130] = -84;
    data[1131] = 117;
    data[1132] = 22;
    data[1133] = 12;
    data[1134] = -40;
    data[1135] = 120;
    data[1136] = 30;
    data[1137] = -111;
    data[1138] = -4;
    data[1139] = 106;
    data[1140] = 29;
    data[1141] = -107;
    data[1142] = -13;
    data[1143] = 32;
    data[1144] = -55;
    data[1145] = 50;
    data[1146] = 126;
    data[1147] = -9;
    data[1148] = -104;
    data[1149] = -117;
    data[1150] = -60;
    data[1151] = 124;
    data[1152] = -12;
    data[1153] = -40;
    data[1154] = 22;
    data[1155] = -57;
    data[1156] = -10;
    data[1157] = -122;
    data[1158] = -60;
    data[1159] = -87;
    data[1160] = 113;
    data[1161] = 40;
    data[1162] = 127;
    data[1163] = -73;
    data[1164] = -34;
    data[1165] = 56;
    data[1166] = 114;
    data[1167] = 45;
    data[1168] = 77;
    data[1169] = 60;
    data[1170] = 27;
    data[1171] = -37;
    data[1172] = -65;
    data[1173] = -56;
    data[1174] = 63;
    data[1175] = -55;
    data[1176] = -21;
    data[1177] = -47;
    data[1178] = 60;
    data[1179] = -56;
    data[1180] = 26;
    data[1181] = -70;
    data[1182] = 114;
    data[1183] = 104;
    data[1184] = -68;
    data[1185] = -105;
    data[1186] = 28;
    data[1187] = -10;
    data[1188] = -82;
    data[1189] = 43;
    data[1190] = -120;
    data[1191] = -76;
    data[1192] = -71;
    data[1193] = 127;
    data[1194] = 60;
    data[1195] = 62;
    data[1196] = -17;
    data[1197] = -109;
    data[1198] = 97;
    data[1199] = 52;
    data[1200] = 46;
    data[1201] = -114;
    data[1202] = 60;
    data[1203] = -23;
    data[1204] = -87;
    data[1205] = 105;
    data[1206] = 2;
    data[1207] = -123;
    data[1208] = 7;
    data[1209] = -25;
    data[1210] = -87;
    data[1211] = 69;
    data[1212] = 125;
    data[1213] = -101;
    data[1214] = -94;
    data[1215] = 87;
    data[1216] = 125;
    data[1217] = -84;
    data[1218] = 115;
    data[1219] = -77;
    data[1220] = 119;
    data[1221] = 108;
    data[1222] = 49;
    data[1223] = 2;
    data[1224] = -106;
    data[1225] = 24;
    data[1226] = -89;
    data[1227] = -88;
    data[1228] = -14;
    data[1229] = -26;
    data[1230] = 108;
    data[1231] = -63;
    data[1232] = -80;
    data[1233] = -15;
    data[1234] = 47;
    data[1235] = 62;
    data[1236] = 32;
    data[1237] = 57;
    data[1238] = 95;
    data[1239] = 3;
    data[1240] = 80;
    data[1241] = 73;
    data[1242] = 80;
    data[1243] = 33;
    data[1244] = 19;
    data[1245] = -10;
    data[1246] = -106;
    data[1247] = -39;
    data[1248] = -92;
    data[1249] = 61;
    data[1250] = 116;
    data[1251] = 5;
    data[1252] = -115;
    data[1253] = 13;
    data[1254] = -118;
    data[1255] = 0;
    data[1256] = 13;
    data[1257] = -9;
    data[1258] = 0;
    data[1259] = 84;
    data[1260] = 54;
    data[1261] = -61;
    data[1262] = -77;
    data[1263] = -24;
    data[1264] = -2;
    data[1265] = 33;
    data[1266] = 106;
    data[1267] = 127;
    data[1268] = -4;
    data[1269] = -26;
    data[1270] = -24;
    data[1271] = -40;
    data[1272] = 42;
    data[1273] = 50;
    data[1274] = 106;
    data[1275] = 88;
    data[1276] = -65;
    data[1277] = -65;
    data[1278] = 18;
    data[1279] = 11;
    data[1280] = 45;
    data[1281] = -58;
    data[1282] = 59;
    data[1283] = -31;
    data[1284] = 47;
    data[1285] = -37;
    data[1286] = 79;
    data[1287] = -42;
    data[1288] = -107;
    data[1289] = -110;
    data[1290] = 44;
    data[1291] = -98;
    data[1292] = 120;
    data[1293] = 65;
    data[1294] = 115;
    data[1295] = -116;
    data[1296] = -7;
    data[1297] = -124;
    data[1298] = 26;
    data[1299] = -59;
    data[1300] = -111;
    data[1301] = 22;
    data[1302] = 70;
    data[1303] = 47;
    data[1304] = 111;
    data[1305] = -70;
    data[1306] = -38;
    data[1307] = 36;
    data[1308] = 103;
    data[1309] = 51;
    data[1310] = 25;
    data[1311] = -57;
    data[1312] = 39;
    data[1313] = 28;
    data[1314] = 35;
    data[1315] = -4;
    data[1316] = -39;
    data[1317] = 43;
    data[1318] = -101;
    data[1319] = -51;
    data[1320] = 73;
    data[1321] = 13;
    data[1322] = 28;
    data[1323] = 61;
    data[1324] = 106;
    data[1325] = -63;
    data[1326] = 105;
    data[1327] = -116;
    data[1328] = 0;
    data[1329] = -80;
    data[1330] = 81;
    data[1331] = -110;
    data[1332] = -112;
    data[1333] = 108;
    data[1334] = -71;
    data[1335] = 59;
    data[1336] = -114;
    data[1337] = -65;
    data[1338] = -15;
    data[1339] = 114;
    data[1340] = 53;
    data[1341] = -75;
    data[1342] = 120;
    data[1343] = -98;
    data[1344] = 99;
    data[1345] = -72;
    data[1346] = 29;
    data[1347] = 43;
    data[1348] = 85;
    data[1349] = 79;
    data[1350] = -85;
    data[1351] = -100;
    data[1352] = -46;
    data[1353] = -7;
    data[1354] = -8;
    data[1355] = -111;
    data[1356] = 83;
    data[1357] = 103;
    data[1358] = -55;
    data[1359] = -19;
    data[1360] = 23;
    data[1361] = -19;
    data[1362] = -21;
    data[1363] = -61;
    data[1364] = 23;
    data[1365] = -122;
    data[1366] = -45;
    data[1367] = -29;
    data[1368] = 70;
    data[1369] = 74;
    data[1370] = 123;
    data[1371] = -80;
    data[1372] = -2;
    data[1373] = 104;
    data[1374] = 127;
    data[1375] = -79;
    data[1376] = 55;
    data[1377] = -21;
    data[1378] = -97;
    data[1379] = 28;
    data[1380] = 19;
    data[1381] = 127;
    data[1382] = 113;
    data[1383] = -73;
    data[1384] = -34;
    data[1385] = -111;
    data[1386] = -61;
    data[1387] = -100;
    data[1388] = -23;
    data[1389] = 35;
    data[1390] = -62;
    data[1391] = -87;
    data[1392] = 75;
    data[1393] = 22;
    data[1394] = -126;
    data[1395] = 78;
    data[1396] = -74;
    data[1397] = -32;
    data[1398] = 88;
    data[1399] = 34;
    data[1400] = -110;
    data[1401] = 112;
    data[1402] = -54;
    data[1403] = 109;
    data[1404] = -13;
    data[1405] = -35;
    data[1406] = 117;
    data[1407] = -21;
    data[1408] = 73;
    data[1409] = -13;
    data[1410] = 6;
    data[1411] = 63;
    data[1412] = 62;
    data[1413] = -10;
    data[1414] = 75;
    data[1415] = -97;
    data[1416] = 49;
    data[1417] = -94;
    data[1418] = -116;
    data[1419] = -96;
    data[1420] = 2;
    data[1421] = 106;
    data[1422] = -38;
    data[1423] = -68;
    data[1424] = -114;
    data[1425] = 86;
    data[1426] = -106;
    data[1427] = -125;
    data[1428] = 97;
    data[1429] = 11;
    data[1430] = 24;
    data[1431] = 36;
    data[1432] = 9;
    data[1433] = -27;
    data[1434] = -66;
    data[1435] = -122;
    data[1436] = 90;
    data[1437] = -20;
    data[1438] = -120;
    data[1439] = 108;
    data[1440] = 35;
    data[1441] = -92;
    data[1442] = -49;
    data[1443] = -94;
    data[1444] = 51;
    data[1445] = 55;
    data[1446] = -58;
    data[1447] = 73;
    data[1448] = 4;
    data[1449] = -2;
    data[1450] = 65;
    data[1451] = -77;
    data[1452] = 33;
    data[1453] = -32;
    data[1454] = -102;
    data[1455] = 19;
    data[1456] = -45;
    data[1457] = 115;
    data[1458] = 102;
    data[1459] = 2;
    data[1460] = 50;
    data[1461] = -86;
    data[1462] = 122;
    data[1463] = 13;
    data[1464] = 126;
    data[1465] = -118;
    data[1466] = -50;
    data[1467] = -75;
    data[1468] = -74;
    data[1469] = 28;
    data[1470] = -89;
    data[1471] = 25;
    data[1472] = 13;
    data[1473] = -15;
    data[1474] = 93;
    data[1475] = -125;
    data[1476] = 75;
    data[1477] = -29;
    data[1478] = 67;
    data[1479] = -38;
    data[1480] = 51;
    data[1481] = -5;
    data[1482] = -92;
    data[1483] = 18;
    data[1484] = -88;
    data[1485] = -2;
    data[1486] = 117;
    data[1487] = -82;
    data[1488] = -4;
    data[1489] = -1;
    data[1490] = -120;
    data[1491] = -63;
    data[1492] = 102;
    data[1493] = -103;
    data[1494] = -97;
    data[1495] = 56;
    data[1496] = 73;
    data[1497] = -57;
    data[1498] = 69;
    data[1499] = 30;
    data[1500] = 87;
    data[1501] = 121;
    data[1502] = -84;
    data[1503] = -127;
    data[1504] = -97;
    data[1505] = 73;
    data[1506] = -12;
    data[1507] = 12;
    data[1508] = -48;
    data[1509] = 26;
    data[1510] = 16;
    data[1511] = -25;
    data[1512] = 126;
    data[1513] = 12;
    data[1514] = -58;
    data[1515] = 3;
    data[1516] = -9;
    data[1517] = -5;
    data[1518] = 64;
    data[1519] = 38;
    data[1520] = 36;
    data[1521] = -20;
    data[1522] = -25;
    data[1523] = 68;
    data[1524] = -88;
    data[1525] = 114;
    data[1526] = 16;
    data[1527] = -68;
    data[1528] = -70;
    data[1529] = -85;
    data[1530] = 76;
    data[1531] = 103;
    data[1532] = 29;
    data[1533] = -99;
    data[1534] = 113;
    data[1535] = 123;
    data[1536] = -30;
    data[1537] = -89;
    data[1538] = -27;
    data[1539] = 14;
    data[1540] = 46;
    data[1541] = 81;
    data[1542] = -22;
    data[1543] = 45;
    data[1544] = 57;
    data[1545] = 20;
    data[1546] = 62;
    data[1547] = -106;
    data[1548] = -23;
    data[1549] = -117;
    data[1550] = 105;
    data[1551] = 99;
    data[1552] = 69;
    data[1553] = 109;
    data[1554] = 75;
    data[1555] = -105;
    data[1556] = -47;
    data[1557] = 28;
    data[1558] = -115;
    data[1559] = -22;
    data[1560] = 121;
    data[1561] = 39;
    data[1562] = -20;
    data[1563] = -52;
    data[1564] = 119;
    data[1565] = 28;
    data[1566] = -36;
    data[1567] = 16;
    data[1568] = 77;
    data[1569] = -23;
    data[1570] = -101;
    data[1571] = 28;
    data[1572] = -3;
    data[1573] = 10;
    data[1574] = -103;
    data[1575] = -87;
    data[1576] = 57;
    data[1577] = -32;
    data[1578] = 11;
    data[1579] = -85;
    data[1580] = -55;
    data[1581] = 104;
    data[1582] = 123;
    data[1583] = 30;
    data[1584] = -57;
    data[1585] = -48;
    data[1586] = -44;
    data[1587] = 107;
    data[1588] = -83;
    data[1589] = -80;
    data[1590] = 89;
    data[1591] = -93;
    data[1592] = -119;
    data[1593] = -87;
    data[1594] = 11;
    data[1595] = -86;
    data[1596] = -25;
    data[1597] = 30;
    data[1598] = -113;
    data[1599] = 97;
    data[1600] = -48;
    data[1601] = 17;
    data[1602] = -45;
    data[1603] = 69;
    data[1604] = -48;
    data[1605] = -106;
    data[1606] = -47;
    data[1607] = 93;
    data[1608] = -115;
    data[1609] = 64;
    data[1610] = -56;
    data[1611] = -34;
    data[1612] = -98;
    data[1613] = -77;
    data[1614] = -68;
    data[1615] = 11;
    data[1616] = 77;
    data[1617] = -67;
    data[1618] = 72;
    data[1619] = -122;
    data[1620] = 89;
    data[1621] = 6;
    data[1622] = 123;
    data[1623] = -22;
    data[1624] = -86;
    data[1625] = -14;
    data[1626] = 69;
    data[1627] = 86;
    data[1628] = -99;
    data[1629] = 3;
    data[1630] = -87;
    data[1631] = -98;
    data[1632] = 35;
    data[1633] = -56;
    data[1634] = -29;
    data[1635] = -110;
    data[1636] = -14;
    data[1637] = 95;
    data[1638] = 6;
    data[1639] = 71;
    data[1640] = -82;
    data[1641] = -30;
    data[1642] = -65;
    data[1643] = -75;
    data[1644] = 18;
    data[1645] = 8;
    data[1646] = 45;
    data[1647] = 81;
    data[1648] = -113;
    data[1649] = 50;
    data[1650] = -125;
    data[1651] = 8;
    data[1652] = -36;
    data[1653] = -59;
    data[1654] = -108;
    data[1655] = 33;
    data[1656] = -126;
    data[1657] = 102;
    data[1658] = -29;
    data[1659] = -41;
    data[1660] = -1;
    data[1661] = -92;
    data[1662] = 7;
    data[1663] = 47;
    data[1664] = -87;
    data[1665] = 67;
    data[1666] = -21;
    data[1667] = 56;
    data[1668] = -63;
    data[1669] = 55;
    data[1670] = -45;
    data[1671] = -99;
    data[1672] = -14;
    data[1673] = 117;
    data[1674] = 1;
    data[1675] = -72;
    data[1676] = -18;
    data[1677] = 42;
    data[1678] = -41;
    data[1679] = 26;
    data[1680] = 93;
    data[1681] = 121;
    data[1682] = 72;
    data[1683] = -48;
    data[1684] = -19;
    data[1685] = 50;
    data[1686] = -68;
    data[1687] = -64;
    data[1688] = 109;
    data[1689] = -106;
    data[1690] = -104;
    data[1691] = -7;
    data[1692] = 17;
    data[1693] = -55;
    data[1694] = 75;
    data[1695] = 37;
    data[1696] = -87;
    data[1697] = 62;
    data[1698] = 114;
    data[1699] = -41;
    data[1700] = -56;
    data[1701] = -123;
    data[1702] = 124;
    data[1703] = -21;
    data[1704] = 16;
    data[1705] = 13;
    data[1706] = -109;
    data[1707] = -14;
    data[1708] = 96;
    data[1709] = 63;
    data[1710] = 104;
    data[1711] = 76;
    data[1712] = 103;
    data[1713] = -67;
    data[1714] = -33;
    data[1715] = -46;
    data[1716] = -104;
    data[1717] = -39;
    data[1718] = -99;
    data[1719] = -99;
    data[1720] = -121;
    data[1721] = -101;
    data[1722] = -112;
    data[1723] = -46;
    data[1724] = -57;
    data[1725] = 90;
    data[1726] = 102;
    data[1727] = -70;
    data[1728] = -1;
    data[1729] = -2;
    data[1730] = -55;
    data[1731] = -53;
    data[1732] = 20;
    data[1733] = -27;
    data[1734] = -69;
    data[1735] = 97;
    data[1736] = -13;
    data[1737] = -34;
    data[1738] = 23;
    data[1739] = -85;
    data[1740] = 104;
    data[1741] = -56;
    data[1742] = 40;
    data[1743] = -121;
    data[1744] = 39;
    data[1745] = 90;
    data[1746] = -55;
    data[1747] = 124;
    data[1748] = 4;
    data[1749] = -86;
    data[1750] = 71;
    data[1751] = -64;
    data[1752] = 20;
    data[1753] = 41;
    data[1754] = -125;
    data[1755] = -96;
    data[1756] = 106;
    data[1757] = -19;
    data[1758] = 47;
    data[1759] = -78;
    data[1760] = 9;
    data[1761] = -50;
    data[1762] = 2;
    data[1763] = 105;
    data[1764] = -98;
    data[1765] = 79;
    data[1766] = -60;
    data[1767] = 64;
    data[1768] = -123;
    data[1769] = 25;
    data[1770] = -114;
    data[1771] = 114;
    data[1772] = -79;
    data[1773] = -63;
  }
}
