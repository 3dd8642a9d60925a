/*
 * Runs the side-scrolling combat screen. It keeps the player actor, an enemy array for each map,
 * the player and enemy shot lists, the timed effects and the boss's lobbed shot, and it saves
 * progress to a record store. update moves shots, enemies, the player and the camera, then checks
 * for the stage end. paint draws the map, the actors, the shots, the HUD and the effects, and it
 * runs the melee and shot collision checks. Modes 2 and 20 send input, update and most drawing
 * through the car object instead. Much of the state is static (shot vectors, effects, flags,
 * stageFlags, bossState), so it lasts from one stage to the next unless loadStep clears it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * One object holds the instance state: the player, the enemies, the mode and the record store
 * handle. Lists and flags that static helpers such as addEffect and drawCar must reach are kept in
 * static fields.
 */
public final class Combat {
    /**
     * Taken from GameCanvas.instance in the constructor, so that canvas must exist before this
     * object is built.
     */
    GameCanvas canvas;
    /**
     * A 240 by 320 map view built with a reference back to this object. It draws the tile map and
     * follows the player each frame.
     */
    MapCanvas stage;
    /**
     * Stays null until loadStep(6) builds it. Every non-car path in update, paint and handleKey
     * dereferences it.
     */
    PlatformerActor player;
    /**
     * Holds one actor per row of the current map's spawn table. It is null when the map has no
     * table, or while the mode 1 exit scene runs.
     */
    PlatformerActor[] enemies;
    /**
     * Drives modes 2 and 20, where the car takes input, updating and background drawing in place
     * of the player.
     */
    GameState car;
    /**
     * Each entry is an int[11] built by addShot: x, y, image id, flipped flag, x speed, hit width,
     * hit height, angle, kind, then two zeroes.
     */
    static Vector playerShots = new Vector();
    static Vector enemyShots = new Vector();
    /**
     * Chooses the spawn, trigger and platform tables, the stage-end rule and the car path.
     * saveGame writes it and loadGame reads it back.
     */
    byte mode = 0;
    static Random random = new Random();
    /**
     * Each row is x, y, result code, fired flag and a spare column. checkTrigger sets the fired
     * flag to 1, so each row reports once for each load.
     */
    static short[][] triggers;
    static final int MAX_RANGE = 100;
    /**
     * isPincered sets enemyOnLeft and enemyOnRight during its scan and reads them afterwards.
     */
    boolean enemyOnLeft;
    boolean enemyOnRight;
    /**
     * Each row is x, y, kind, used flag and a spare column. checkPlatforms sets the used flag on
     * the first touch.
     */
    static short[][] platforms;
    byte[][] platformTable = new byte[][]{{0,0,23,16}, {23,0,22,16}, {45,0,24,21}, {0,16,23,17}, {23,16,10,5}, {24,22,9,9}, {35,17,5,10}};
    boolean active = true;
    /**
     * flags[0] stays 0 until the mode 18 dialog runs. While it is 0, collideShots lets shots pass
     * enemies that are in state 6.
     */
    static byte[] flags = new byte[]{0,0,0};
    /**
     * stageFlags[0] and stageFlags[1] hold the car's x and y in the mode 1 exit scene, and
     * stageFlags[2] picks its phase.
     */
    static int[] stageFlags = new int[]{0,0,0};
    static int TIME_LIMIT = 99;
    /**
     * Written and read with the save record, and shown as four digits in the HUD.
     */
    static int score = 0;
    /**
     * Each row is a clip rectangle passed to Effects.drawClip. drawPlayerFx uses these rows, and
     * so does effect code 16.
     */
    byte[][] effectTable = new byte[][]{{0,0,22,21}, {22,0,19,18}, {41,0,16,16}};
    byte[][] effectTable2 = new byte[][]{{0,0,53,54}, {53,0,37,36}, {53,36,28,28}};
    public static final byte MODE_SHOOT = 6;
    public static final byte MODE_FLY = 7;
    public static final byte MODE_JUMP = 8;
    public static final byte MODE_CLIMB = 9;
    public static final byte MODE_SWIM = 11;
    public static final byte MODE_RUN = 12;
    public static final byte MODE_HIT = 13;
    public static final byte MODE_FALL = 14;
    public static final byte MODE_LEAP = 15;
    public static final byte MODE_WALK = 16;
    public static final byte MODE_DIE = 18;
    /**
     * Each entry is an int[5] made by addEffect: x, y, frame counter, effect code and facing.
     * updateEffects draws each entry once for every paint and removes it after its last frame.
     */
    public static Vector effects = new Vector();
    /**
     * Set to 5 when a mode 2 blast hits the car.
     */
    static int hitTimer;
    public static final byte ITEM_BOOST = 8;
    public static final byte ITEM_NONE = 0;
    public static final byte ITEM_SHIELD = 5;
    RecordStore recordStore;
    static byte[][] heroClips;
    static byte[][] heroFrames;
    static byte[][] enemyClips;
    static byte[][] enemyFrames;
    static byte[][] bossClips;
    static byte[][] bossFrames;
    static byte[][] fxClips;
    static byte[][] fxFrames;
    static byte[][] itemClips;
    static byte[][] itemFrames;
    static byte[][] shotClips;
    static byte[][] shotFrames;
    static byte[][] tileClips;
    static byte[][] tileFrames;
    static byte[][] uiClips;
    static byte[][] uiFrames;
    static byte[][] npcClips;
    static byte[][] npcFrames;
    static byte[][] role2Clips;
    static byte[][] role2Frames;
    static byte[][] role3Clips;
    static byte[][] role3Frames;
    static byte[][] enemy0Clips;
    static byte[][] enemy0Frames;
    static byte[][] enemy1Clips;
    static byte[][] enemy1Frames;
    static byte[][] enemy3Clips;
    static byte[][] enemy3Frames;
    static byte[][] boss2Clips;
    static byte[][] boss2Frames;
    /**
     * Boss shot slots: 0 and 1 are the position, 2 the kind (0 means idle), 3 the step count, 4
     * the frames left, 5 and 6 the velocity, 7 and 8 the target.
     */
    static int[] bossState = new int[]{0,0,0,0,0,0,0,0,0};
    short triggerX;
    short triggerY;
    /**
     * Caps the horizontal speed in computeVelocityX and sets the divisor in computeStep.
     */
    byte maxSpeed = 12;
    /**
     * The number of frames of camera shake still to run. updateShake counts it down and
     * checkStageEnd refills it.
     */
    static byte shakeTimer = 0;

    /**
     * Builds only the canvas link, the map view and the car. loadStep(6) must run before update,
     * paint or handleKey take the platformer path, because they use player.
     */
    public Combat() {
        this.canvas = GameCanvas.instance;
        this.stage = new MapCanvas(240, 320, this);
        this.car = new GameState(this);
    }

    public void tickPlayer() {
        this.player.endAction();
    }

    public void handleKey(int k) {
        // Modes 2 and 20 hand input to the car, and update routes these modes the same way.
        if (this.mode == 2 || this.mode == 20) {
            this.car.onKeyPressed(k);
            return;
        }
        // In every other mode the key goes to the player actor.
        this.player.dispatchKey(k);
    }

    /**
     * Replaces the enemy array with the spawn table for mapid. Each row is x, y and a kind for
     * spawnAt. Map ids 2, 8 and any above 18 have no table, so enemies stays null and a message is
     * printed. For example, map 18 spawns one kind-6 enemy at (314, 288).
     */
    public void loadEnemies(int mapid) {
        short[][] dat = null;
        this.enemies = null;
        switch (mapid) {
            case 0: {
                dat = new short[][]{{286, 463, 1}, {394, 463, 1}, {514, 463, 1}, {234, 239, 1}, {342, 239, 1}, {438, 239, 1}, {732, 223, 1}, {816, 223, 1}, {1008, 255, 1}, {1036, 351, 1}, {970, 463, 1}, {1102, 463, 1}, {1234, 463, 1}, {1354, 463, 1}, {1496, 463, 1}, {1430, 143, 1}, {1526, 143, 1}, {1770, 191, 1}, {2038, 255, 1}, {2012, 463, 1}, {2144, 463, 1}, {2490, 271, 1}, {2502, 463, 1}, {2622, 463, 1}, {2742, 463, 1}};
                break;
            }
            case 1: {
                dat = new short[][]{{284, 495, 1}, {404, 399, 2}, {626, 351, 2}, {430, 255, 2}, {406, 159, 1}, {547, 95, 2}, {828, 191, 1}, {1157, 447, 2}, {1313, 527, 2}, {1734, 479, 2}, {2006, 351, 1}, {2132, 415, 2}};
                break;
            }
            case 3: {
                dat = new short[][]{{134, 287, 1}, {381, 287, 2}, {489, 287, 2}, {585, 287, 2}, {711, 287, 2}, {771, 287, 1}, {843, 287, 2}, {975, 287, 2}};
                break;
            }
            case 4: {
                dat = new short[][]{{120, 287, 3}, {294, 287, 1}, {402, 287, 2}, {590, 287, 1}, {644, 287, 2}, {722, 287, 1}, {918, 287, 2}, {966, 287, 2}};
                break;
            }
            case 5: {
                dat = new short[][]{{131, 287, 1}, {314, 287, 2}, {356, 287, 2}, {410, 287, 1}, {470, 287, 1}, {512, 287, 2}, {638, 287, 2}, {692, 287, 2}, {746, 287, 1}, {800, 287, 1}, {923, 287, 2}};
                break;
            }
            case 6: {
                dat = new short[][]{{191, 287, 2}, {239, 287, 2}, {317, 287, 2}, {524, 287, 1}, {584, 287, 2}, {773, 287, 2}, {851, 287, 1}, {935, 287, 1}};
                break;
            }
            case 7: {
                dat = new short[][]{{204, 239, 7}, {404, 239, 7}, {996, 239, 7}, {1601, 239, 7}, {2316, 239, 7}, {3370, 239, 7}, {3582, 239, 7}};
                break;
            }
            case 9: {
                dat = new short[][]{{208, 751, 4}, {304, 751, 4}, {567, 319, 4}, {635, 319, 4}, {669, 319, 4}, {783, 543, 4}, {735, 543, 4}, {639, 543, 4}, {568, 751, 4}, {676, 751, 4}, {758, 751, 4}};
                break;
            }
            case 10: {
                dat = new short[][]{{346, 479, 3}, {490, 479, 3}, {574, 479, 3}, {670, 479, 3}, {145, 287, 3}, {49, 287, 3}, {120, 479, 3}, {72, 479, 3}, {180, 479, 3}};
                break;
            }
            case 11: {
                dat = new short[][]{{734, 543, 3}, {802, 543, 4}, {818, 271, 3}, {750, 271, 3}, {379, 351, 3}, {456, 543, 4}, {360, 543, 4}, {264, 543, 4}, {180, 543, 3}, {60, 543, 4}, {76, 191, 4}, {110, 191, 4}, {194, 191, 4}, {278, 191, 4}};
                break;
            }
            case 12: {
                dat = new short[][]{{112, 159, 3}, {160, 159, 4}, {194, 159, 4}, {690, 207, 3}, {622, 207, 3}, {526, 207, 3}, {410, 367, 4}, {506, 367, 4}, {614, 367, 4}, {688, 591, 3}, {592, 591, 4}, {472, 591, 4}, {364, 591, 3}};
                break;
            }
            case 13: {
                dat = new short[][]{{118, 287, 4}, {166, 287, 4}, {220, 287, 4}, {268, 287, 4}, {336, 287, 4}, {404, 287, 4}};
                break;
            }
            case 14: {
                dat = new short[][]{{140, 191, 4}, {224, 191, 4}, {434, 335, 4}, {566, 335, 4}, {158, 511, 4}, {226, 511, 4}, {326, 511, 4}, {446, 511, 4}};
                break;
            }
            case 15: {
                dat = new short[][]{{162, 223, 4}, {258, 223, 4}, {454, 415, 4}, {586, 415, 4}, {682, 415, 4}, {1141, 335, 3}, {1398, 335, 4}, {1494, 335, 4}, {1673, 415, 4}, {1741, 415, 3}, {1852, 335, 4}, {2001, 255, 4}, {2069, 255, 4}, {2290, 255, 4}, {2326, 415, 3}};
                break;
            }
            case 16: {
                dat = new short[][]{{1960, 255, 4}, {1852, 255, 4}, {1710, 447, 4}, {1614, 447, 4}, {1497, 367, 4}, {1429, 367, 4}, {1333, 447, 4}, {1237, 447, 4}, {1081, 351, 3}, {921, 271, 4}, {789, 351, 4}, {693, 351, 4}, {525, 271, 3}, {406, 351, 4}, {298, 351, 3}, {190, 351, 4}, {196, 159, 4}, {76, 159, 3}, {124, 159, 4}};
                break;
            }
            case 17: {
                dat = new short[][]{{92, 351, 4}, {176, 351, 4}, {272, 351, 4}, {387, 287, 4}, {471, 287, 4}, {637, 351, 4}, {721, 351, 4}, {805, 351, 3}, {920, 287, 4}, {1016, 287, 4}, {1158, 351, 3}, {1240, 351, 4}, {1318, 159, 4}, {1366, 159, 3}, {1420, 159, 4}, {1523, 351, 4}, {1571, 351, 4}, {1702, 271, 4}, {1837, 191, 4}};
                break;
            }
            case 18: {
                dat = new short[][]{{314, 287, 6}};
                break;
            }
        }
        if (dat != null) {
            this.enemies = new PlatformerActor[dat.length];
            for (int i = 0; i < dat.length; ++i) {
                this.enemies[i] = new PlatformerActor(this);
                // Each enemy is placed at the listed y plus 1.
                this.enemies[i].spawnAt(dat[i][0], dat[i][1] + 1, dat[i][2]);
            }
        } else {
            System.out.println("Load Enemy Data Fail");
        }
    }

    /**
     * Does nothing when the map has no enemies. Otherwise it advances every actor, dead ones
     * included; their own update decides what that means.
     */
    public void updateEnemies() {
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].update();
            }
        }
    }

    /**
     * Skips drawing whenever MapCanvas.verifyKey2() returns true. That same check also gates
     * enemyHits, drawHudPanel and drawIcon.
     */
    public void drawEnemies() {
        if (MapCanvas.verifyKey2()) {
            return;
        }
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                this.enemies[i].draw();
            }
        }
    }

    /**
     * Chooses the trigger table by the current mode. Only modes 2 to 6 have one; every other mode
     * leaves triggers null, so checkTrigger returns -1.
     */
    public void loadTriggers() {
        if (MapCanvas.verifyKey17()) {
            return;
        }
        triggers = null;
        switch (this.mode) {
            case 2: {
                triggers = new short[][]{{753, 371, 0, 0, 0}, {2412, 212, 0, 0, 0}, {389, 372, 1, 0, 0}, {1283, 242, 1, 0, 0}, {2038, 371, 1, 0, 0}, {1514, 371, 2, 0, 0}};
                break;
            }
            case 3: {
                triggers = new short[][]{{123, 498, 0, 0, 0}, {189, 259, 1, 0, 0}, {576, 115, 1, 0, 0}};
                break;
            }
            case 4: {
                triggers = new short[][]{{203, 707, 0, 0, 0}, {1029, 708, 0, 0, 0}, {743, 355, 0, 0, 0}, {229, 708, 1, 0, 0}, {730, 708, 1, 0, 0}, {1551, 258, 1, 0, 0}};
                break;
            }
            case 5: {
                triggers = new short[][]{{261, 421, 0, 0, 0}, {647, 195, 0, 0, 0}, {478, 292, 1, 0, 0}, {264, 179, 1, 0, 0}};
                break;
            }
            case 6: {
                triggers = new short[][]{{206, 626, 0, 0, 0}, {1843, 178, 0, 0, 0}, {908, 627, 1, 0, 0}, {1517, 355, 1, 0, 0}, {2392, 534, 1, 0, 0}};
                break;
            }
        }
    }

    /**
     * Returns the result code of the first row not yet fired whose 30 by 25 box overlaps the
     * player, and marks that row fired. It returns -1 when no row matches and 0 when
     * MapCanvas.verifyKey17() is true. For example, in mode 3 a player overlapping the box at
     * (189, 259) gets 1 once and -1 on later frames for that row.
     */
    public int checkTrigger() {
        if (MapCanvas.verifyKey17()) {
            return 0;
        }
        if (triggers == null) {
            return -1;
        }
        for (int i = 0; i < triggers.length; ++i) {
            // The scan stops at the first hit, so if two boxes overlap the player, the second one
            // reports on the next call.
            if (triggers[i][3] == 1 || !Effects.intersects(triggers[i][0], triggers[i][1], 30, 25, this.player.posX, this.player.posY, this.player.width, this.player.height)) continue;
            triggers[i][3] = 1;
            return triggers[i][2];
        }
        return -1;
    }

    public void tickEffects() {
    }

    /**
     * Only while the player's attackPhase is 1 or 2 does it scan for living enemies on the
     * player's row, and then it reports whether enemies stand on both sides. In any other phase it
     * returns false and leaves the two side flags as they were. enemies must be non-null during
     * those phases, because the loop does not check it.
     */
    public boolean isPincered() {
        if (this.
player.attackPhase == 1 || this.
player.attackPhase == 2) {
            this.enemyOnLeft = false;
            this.enemyOnRight = false;
            int psx = this.
player.posX + this.
player.width / 2;
            int psy = this.
player.posY;
            for (int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].hitPoints <= 0) continue;
                int esx = this.enemies[i].posX + this.enemies[i].width / 2;
                // An enemy counts when its y is under 16 from the player's and its centre is under
                // 100 from the player's centre. For example, a player centre at 200 with enemy
                // centres at 150 and 260 on the same y sets both sides and returns true.
                if (Math.abs(psy - this.enemies[i].posY) < 16 && Math.abs(psx - esx) < 100) {
                    // A centre exactly equal to the player's counts as the right side.
                    if (psx > esx) {
                        this.enemyOnLeft = true;
                        continue;
                    }
                    this.enemyOnRight = true;
                }
            }
            if (this.enemyOnLeft && this.enemyOnRight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the platform table by mode. Only modes 0 and 1 have one; other modes leave platforms
     * null, and checkPlatforms then returns at once.
     */
    public void loadPlatforms() {
        platforms = null;
        switch (this.mode) {
            case 0: {
                platforms = new short[][]{{159, 399, 1, 0, 0}, {510, 367, 2, 0, 0}, {924, 463, 0, 0, 0}, {52, 191, 0, 0, 0}};
                break;
            }
            case 1: {
                platforms = new short[][]{{875, 815, 1, 0, 0}, {906, 591, 0, 0, 0}, {622, 687, 2, 0, 0}, {49, 303, 3, 0, 0}, {56, 399, 0, 0, 0}};
                break;
            }
        }
    }

    /**
     * Marks each unused platform whose 30 by 25 box overlaps the player as used. Unlike
     * checkTrigger, it keeps scanning, so several platforms can be used up in one frame.
     */
    public void checkPlatforms() {
        if (platforms == null) {
            return;
        }
        for (int i = 0; i < this.platforms.length; ++i) {
            if (this.platforms[i][3] == 1 || !Effects.intersects(platforms[i][0], platforms[i][1], 30, 25, this.player.posX, this.player.posY, this.player.width, this.player.height)) continue;
            // Kind 0 refills hitPoints to maxHitPoints. If the player's action is 8 or 21, it also
            // sets state 11. Every other kind is only marked used.
            switch (this.platforms[i][2]) {
                case 0: {
                    this.player.hitPoints = this.player.maxHitPoints;
                    if (this.player.action == 8 || this.player.action == 21) {
                        this.player.setState((byte)11);
                        break;
                    }
                }
            }
            this.platforms[i][3] = 1;
        }
    }

    public void updateFx() {
    }

    /**
     * Picks a byte record by kind. Kinds 0, 1 and 9 give one five-byte record, and kinds 2 to 8
     * give two.
     */
    private void loadSpriteBytes(int posx, int posy, int kind, int dir) {
        byte[] frame = null;
        switch (kind) {
            case 0: {
                frame = new byte[]{0, 0, 0, 0, 0};
                break;
            }
            case 9: {
                frame = new byte[]{3, 0, 0, 0, 0};
                break;
            }
            case 1: {
                frame = new byte[]{1, 0, 0, 0, 0};
                break;
            }
            case 2: {
                frame = new byte[]{2, 0, 0, 0, 0, 5, 8, -10, 7, 1};
                break;
            }
            case 3: {
                frame = new byte[]{2, 0, 0, 0, 0, 6, 9, -13, 10, 0};
                break;
            }
            case 4: {
                frame = new byte[]{2, 0, 0, 0, 0, 5, 6, -17, 9, 0};
                break;
            }
            case 5: {
                frame = new byte[]{2, 0, 0, 0, 0, 4, 6, -23, 8, 0};
                break;
            }
            case 6: {
                frame = new byte[]{2, 0, 0, 0, 0, 5, 8, -18, 7, 1};
                break;
            }
            case 7: {
                frame = new byte[]{2, 0, 0, 0, 0, 6, 10, -14, 9, 0};
                break;
            }
            case 8: {
                frame = new byte[]{2, 0, 0, 0, 0, 5, 9, -11, 6, 3};
            }
        }
    }

    /**
     * Draws one frame in world coordinates. Outside car modes the camera shake is applied first,
     * so the translate below uses the shaken cameraY.
     */
    public void paint(Graphics g, boolean player) {
        if (this.mode != 2 && this.mode != 20) {
            this.updateShake();
        }
        // Moving the origin by the negative camera position lets every later draw call pass map
        // coordinates.
        g.translate(-MapCanvas.cameraX, -MapCanvas.cameraY);
        if (this.mode == 2 || this.mode == 20) {
            this.car.drawBackground();
            this.car.draw();
            this.updateBossShot();
        } else {
            this.tickCamera();
            this.stage.paintGame(g);
            if (player) {
                // In mode 1 the player is hidden once posX passes the map width in pixels minus
                // one 240-pixel screen. For example, a 200-tile-wide map hides it beyond x 2960.
                if (this.mode != 1 || this.player.posX <= MapCanvas.mapSize[0] * 16 - 240) {
                    this.player.draw();
                }
            }
            this.updateFx();
            this.drawEnemies();
            this.tickEffects();
            // Shots are drawn only in the play screen state, so dialogs and transitions show no
            // projectiles.
            if (GameCanvas.screenState == GameCanvas.SCREEN_PLAY) {
                this.drawShotList(playerShots);
                this.drawShotList(enemyShots);
            }
            // Besides drawing, this runs melee hits, shot collisions and the mode 18 unlock, so
            // collisions happen once for each paint.
            this.drawWorld(g);
        }
        // The HUD is drawn at the camera origin, so after the translate it lands at the screen's
        // top-left corner.
        this.drawHudPanel(g, MapCanvas.cameraX, MapCanvas.cameraY);
        // These two run in every mode, car modes included. updateEffects both draws the effects
        // and advances their frames.
        this.checkBossTrigger();
        this.updateEffects();
    }

    /**
     * Applies the exit rule for the current mode. Modes 0 and 7 end when the player's right edge
     * comes within 5 pixels of the map's right edge. For example, on a 100-tile map with a player
     * 20 wide, that means posX above 1575.
     */
    public void checkStageEnd() {
        switch (this.mode) {
            case 0:
            case 7: {
                if (this.player.posX > MapCanvas.mapSize[0] * 16 - this.player.width - 5) {
                    GameCanvas.setScreen(GameCanvas.SCREEN_TRANSITION);
                    break;
                }
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                // In modes 3 to 6, every 20th frame starts a 5-frame shake, and the stage ends
                // once posX passes 1035.
                if (GameMIDlet.frameCount % 20 == 0) {
                    shakeTimer = 5;
                }
                if (this.player.posX > 1035) {
                    GameCanvas.setScreen(GameCanvas.SCREEN_TRANSITION);
                    break;
                }
                break;
            }
            // Mode 1 has no exit here. This only draws the blinking kind 2 indicator at (372,
            // 440), and it does so from update, not from paint.
            case 1: {
                this.drawIndicator(372, 440, 2);
            }
        }
    }

    /**
     * Outside car modes the steps run in a fixed order: shots move, mines and enemies update, the
     * player moves, platforms are checked, and then the camera follows the player.
     */
    public void update() {
        if (this.mode != 2 && this.mode != 20) {
            this.moveShots(playerShots);
            this.moveShots(enemyShots);
            this.stage.updateMines();
            this.updateEnemies();
            this.player.update();
            this.checkPlatforms();
            this.stage.updateAnimations();
            // The camera follows the player's horizontal centre after the player has moved, so the
            // view matches this frame's position.
            this.stage.followTarget(this.player.posX + this.player.width / 2, this.player.posY, this.player.facingLeft);
            checkStageEnd();
        } else {
            this.car.update();
        }
    }

    /**
     * Opens a dialog at its first line and freezes the player in state 8.
     */
    public void startDialog(int dialog) {
        GameCanvas.dialogIndex = (byte)dialog;
        GameCanvas.dialogLine = 0;
        GameCanvas.loadDialogLine();
        GameCanvas.setScreen(GameCanvas.SCREEN_DIALOG_OPEN);
        this.player.setState((byte)8);
        // Colour tags are parsed only after loadDialogLine has filled currentLine.
        GameCanvas.parseColorTags(GameCanvas.currentLine);
    }

    public void tickCamera() {
    }

    /**
     * Runs once: in mode 18, the first time posX passes 200, it starts dialog 7 and sets flags[0].
     * Setting flags[0] also lets player shots damage state-6 enemies in collideShots.
     */
    public void checkUnlock() {
        if (this.mode == 18 && Combat.flags[0] == 0) {
            if (this.
player.posX > 200) {
                this.startDialog(7);
                Combat.flags[0] = 1;
            }
        }
    }

    /**
     * The order is melee contact, then projectile hits, then the mode 18 unlock check.
     */
    public void drawWorld(Graphics g) {
        this.enemyHits();
        this.collideShots(g);
        this.checkUnlock();
    }

    public void checkBossTrigger() {
        // The scene starts only while stageFlags[2] is 0 on screen 7. The player must face
        // action 21, 8 or 43 and overlap the 100 by 100 box at (2470, 687).
        if (this.mode == 1) {
            if ((this.
player.action == 21 || this.
player.action == 8 || this.
player.action == 43) && Effects.intersects(this.
player.posX, this.
player.posY, this.
player.width, this.
player.height, 2470, 687, 100, 100) && GameCanvas.screenState == GameCanvas.SCREEN_PLAY && Combat.stageFlags[2] == 0) {
                this.startDialog(3);
            }
            // Past x 2304 the enemy array is dropped and the four images are released; this
            // happens on every frame while the player is past that point.
            if (this.player.posX > 2304) {
                this.enemies = null;
                Effects.releaseImage(38);
                Effects.releaseImage(40);
                Effects.releaseImage(42);
                Effects.releaseImage(43);
                // Phase 0 parks the car at (2400, 704). Phase 1 moves the car and the player right
                // by 10 each frame, cycles the wheel frame through 0 to 2, and every fourth frame
                // adds code 11 effects at both ends of the car. Once the car's x passes the map
                // width in pixels, the screen changes to the transition. Other phases do nothing
                // here.
                switch (Combat.stageFlags[2]) {
                    case 0: {
                        Combat.stageFlags[0] = 2400;
                        Combat.stageFlags[1] = 704;
                        Combat.drawCar(Combat.stageFlags[0], Combat.stageFlags[1], 0, Combat.stageFlags[1]);
                        break;
                    }
                    case 1: {
                        Combat.stageFlags[0] += 10;
                        this.player.posX += 10;
                        Combat.drawCar(Combat.stageFlags[0], Combat.stageFlags[1], GameMIDlet.frameCount % 3, Combat.stageFlags[1]);
                        if (GameMIDlet.frameCount % 4 == 0) {
                            Combat.addEffect(Combat.stageFlags[0], Combat.stageFlags[1], 11, 0);
                            Combat.addEffect(Combat.stageFlags[0] + 155, Combat.stageFlags[1], 11, 0);
                        }
                        if (Combat.stageFlags[0] <= MapCanvas.mapSize[0] * 16) break;
                        GameCanvas.setScreen(GameCanvas.SCREEN_TRANSITION);
                        break;
                    }
                }
            }
        }
    }

    /**
     * wheelFrame picks one of the three 18 by 18 clips, so it must be 0 to 2. The shadow is drawn
     * with layer - 1, one below the car.
     */
    public static void drawCar(int x, int y, int wheelFrame, int layer) {
        // Clip 0 is the 185 by 66 body, and clips 1 to 3 are the wheel frames. The two wheels sit
        // at x + 16 and x + 157, 5 pixels above y.
        int[][] clips = new int[][]{{0, 0, 185, 66}, {185, 36, 18, 18}, {185, 18, 18, 18}, {185, 0, 18, 18}};
        Effects.drawShadow(x, y + 2, 185, 20, layer - 1);
        Effects.drawClip(18, x, y, clips[0], 36, (byte)0, layer);
        Effects.drawClip(18, x + 16, y - 5, clips[1 + wheelFrame], 36, (byte)0, layer);
        Effects.drawClip(18, x + 157, y - 5, clips[1 + wheelFrame], 36, (byte)0, layer);
    }

    /**
     * Resolves melee in both directions against the current enemy array. It returns early when
     * there are no enemies, so the second loop can rely on enemies being non-null.
     */
    public void enemyHits() {
        if (MapCanvas.verifyKey2()) {
            return;
        }
        if (this.enemies == null) {
            return;
        }
        // The player's swing counts only on frame 51 or in action 33.
        if (this.
player.frame == 51 || this.
player.action == 33) {
            for (int i = 0; i < this.enemies.length; ++i) {
                // The attack box starts at spawnX and is widened by speedX + speedY. Every enemy
                // inside it takes attackDamage, so one swing can hit several.
                if (this.enemies[i].hitPoints <= 0 || !Effects.intersects(this.player.spawnX, this.player.posY, this.player.width + this.player.speedX + this.player.speedY, this.player.height, this.enemies[i].posX, this.enemies[i].posY, this.enemies[i].width, this.enemies[i].height)) continue;
                this.enemies[i].takeDamage(this.
player.attackDamage);
            }
        }
        // an enemy only hurts on contact while in one of its attacking poses
        for (int i = 0; i < this.enemies.length; ++i) {
            // An enemy hurts the player when it is in state 1 or 3 on frame 10, or in state 6 with
            // action 35. The player must also overlap the enemy's box, which starts at its spawnX
            // and is widened by its speedX + speedY.
            if (this.enemies[i].hitPoints <= 0 || (this.enemies[i].state != 1 && this.enemies[i].state != 3 || this.enemies[i].frame != 10) && (this.enemies[i].state != 6 || this.enemies[i].action != 35) || !Effects.intersects(this.player.posX, this.player.posY, this.player.width, this.player.height, this.enemies[i].spawnX, this.enemies[i].posY, this.enemies[i].width + this.enemies[i].speedX + this.enemies[i].speedY, this.enemies[i].height)) continue;
            this.player.takeHit(this.
enemies[i].attackDamage);
        }
    }

    /**
     * First checks player shots against living enemies, then enemy shots against the player. Both
     * lists are scanned from the end so that removing an entry does not skip the next one.
     */
    public void collideShots(Graphics g) {
        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.length; ++i) {
                if (this.enemies[i].hitPoints <= 0) continue;
                // Each enemy takes at most one shot per call, because of the break below.
                for (int j = Combat.playerShots.size() - 1; j >= 0; --j) {
                    int[] shot = (int[])Combat.playerShots.elementAt(j);
                    if (!Effects.intersects(this.enemies[i].posX, this.enemies[i].posY, this.enemies[i].width, this.enemies[i].height, shot[0], shot[1], shot[5], shot[6])) continue;
                    // Before the mode 18 unlock, a shot touching a state-6 enemy ends the whole
                    // method. Later enemies and the enemy-shot pass are skipped for that frame,
                    // and the shot stays in the list.
                    if (this.enemies[i].state == 6 && Combat.flags[0] == 0) {
                        return;
                    }
                    // Kind 5 costs 5 and kind 0 costs 2, taken both from hitPoints and through
                    // takeDamage. Other kinds do no damage here.
                    switch (shot[8]) {
                        case 5: {
                            this.enemies[i].hitPoints -= 5;
                            this.enemies[i].takeDamage(5);
                            break;
                        }
                        case 0: {
                            this.enemies[i].hitPoints -= 2;
                            this.enemies[i].takeDamage(2);
                        }
                    }
                    // Kind 3 shots stay in the list after a hit, so they can strike again on later
                    // frames.
                    if (shot[8] != 3) {
                        Combat.playerShots.removeElement(shot);
                    }
                    if (this.enemies[i].hitPoints <= 0) break;
                    break;
                }
            }
        }
        for (int i = Combat.enemyShots.size() - 1; i >= 0; --i) {
            int[] shot = (int[])Combat.enemyShots.elementAt(i);
            if (!Effects.intersects(this.player.posX, this.player.posY, this.player.width, this.player.height, shot[0], shot[1], shot[5], shot[6])) continue;
            // During action 48 the player takes no hit and the shot is kept.
            if (this.
player.action == 48) break;
            // Damage grows with the mode, using integer division: mode 3 gives 2 and mode 6 gives
            // 3.
            this.player.takeHit(2 + this.mode / 4);
            // At most one enemy shot hurts the player per call, and kind 3 shots are kept.
            if (shot[8] == 3) break;
            Combat.enemyShots.removeElement(shot);
            break;
        }
    }

    /**
     * Draws the 176 by 29 panel from image 96, one bar for each hit point, and the score. The
     * panel's top-left corner is at the given origin.
     */
    public final void drawHudPanel(Graphics g, int originx, int originy) {
        if (MapCanvas.verifyKey2()) {
            return;
        }
        Effects.drawRegion(96, originx, originy, 0, 0, 176, 29, 20, (byte)0, 200);
        // Each point of hitPoints draws a 1-pixel bar, 2 pixels apart, so 20 points span 40 pixels
        // from x + 48.
        for (int i = 0; i < this.player.hitPoints; ++i) {
            Effects.drawRegion(96, originx + 48 + i * 2, originy + 5, 5, 30, 1, 4, 20, (byte)0, 200);
        }
        // The score is drawn with 6 by 11 glyphs at x + 137.
        Combat.drawDigits((byte)58, score, originx + 137, originy + 2, 6, 11, 20, 200);
    }

    /**
     * Handles the loading steps, and each step does its own part. Step 2 releases every image.
     * Step 4 clears the effects and both shot lists, then loads the level for the mode. Step 6
     * builds a new player. Step 8 spawns enemies, platforms and triggers, using the mode as the
     * map id. Any other step does nothing.
     */
    public void loadStep(int step) {
        switch (step) {
            case 8: {
                this.loadEnemies(this.mode);
                this.loadPlatforms();
                this.loadTriggers();
                break;
            }
            case 6: {
                // The player is rebuilt for the current mode, and mode 2 also resets the car.
                this.player = new PlatformerActor(this);
                this.player.configureStage(this.mode);
                Effects.getImage(80);
                Effects.getImage(81);
                if (this.mode == 2) {
                    this.car.reset();
                }
                break;
            }
            // The lists are cleared before the level loads, so nothing from the previous stage is
            // carried over.
            case 4: {
                effects.removeAllElements();
                playerShots.removeAllElements();
                enemyShots.removeAllElements();
                this.stage.loadLevel(this.mode);
                break;
            }
            case 2: {
                Effects.releaseAllImages();
            }
        }
    }

    /**
     * tag picks a 22-pixel-wide column of image 88, 23 pixels tall. For example, tag 3 reads from
     * source x 66.
     */
    public static void drawIcon(int posx, int posy, int tag, int layer) {
        if (MapCanvas.verifyKey2()) {
            return;
        }
        Effects.drawRegion(88, posx, posy, tag * 22, 0, 22, 23, 36, (byte)0, layer);
    }

    /**
     * frame must be 0, 1 or 2 so that records is set before the loop. Frame 0 draws effectTable[0]
     * once at (posx, posy), and frames 1 and 2 draw five pieces each.
     */
    public void drawPlayerFx(int posx, int posy, int frame, int layer) {
        if (MapCanvas.verifyKey17()) {
            return;
        }
        byte[] records = null;
        switch (frame) {
            case 0: {
                records = new byte[]{0, 0, 0, 0, 0};
                break;
            }
            case 1: {
                records = new byte[]{2, 32, -2, 0, 0, 2, 28, -2, 4, 0, 1, 18, -1, 11, 0, 1, 12, -1, 17, 0, 0, 0, 0, 26, 0};
                break;
            }
            case 2: {
                records = new byte[]{2, 54, -2, 0, 0, 2, 42, -2, 12, 0, 1, 26, -1, 25, 0, 1, 13, -1, 38, 0, 0, 0, 0, 48, 0};
            }
        }
        // Each five-byte record holds an effectTable row, an x offset and a y offset; bytes 3 and
        // 4 are not read here. For example, the second record of frame 1 draws row 2 at posx + 28,
        // posy - 2.
        int i = 0;
        while (i < records.length) {
            Effects.drawClip(1, posx + records[i + 1], posy + records[i + 2], this.effectTable[records[i]], 36, (byte)0, layer);
            i += 5;
        }
    }

    /**
     * Draws each live effect at its current frame, then advances it. The list is walked from the
     * end so that removeElementAt(i) does not skip the next entry. An entry's code must be one the
     * switch handles, because the shared tail reads clipIndices.
     */
    public void updateEffects() {
        for (int i = effects.size() - 1; i >= 0; --i) {
            int[] k = (int[])effects.elementAt(i);
            int imageId = -1;
            byte[] clipIndices = null;
            byte[][] clips = null;
            byte[] dy = null;
            byte[] dxRight = null;
            byte[] dxLeft = null;
            int layer = 320;
            int tablesFilled = 0;
            // Most codes draw their own frame and skip the shared tail with continue. Only code 16
            // fills the tables that the tail uses.
            switch (k[3]) {
                case 6: 
                case 7: {
                    byte[][] frameClips = new byte[][]{{0, 0, 27, 27}, {27, 0, 33, 33}, {0, 33, 41, 41}};
                    byte[] frames = new byte[]{0, 1, 2};
                    byte[] offsetX = new byte[]{-14, -17, -21};
                    byte[] offsetY = new byte[]{14, 17, 21};
                    // Codes 6 and 7 use image 24 and move the clip as it grows. For example, frame
                    // 2 draws clip {0, 33, 41, 41} at x - 21, y + 21, at layer y + 10.
                    Effects.drawClip(k[3] == 6 ? 24 : 24, k[0] + offsetX[k[2]], k[1] + offsetY[k[2]], frameClips[frames[k[2]]], 36, (byte)0, k[1] + 10);
                    // An entry lives for exactly as many paints as its frames array is long. After
                    // that it is removed.
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                case 8: {
                    byte[][] frameClips = new byte[][]{{0, 0, 18, 15}, {19, 0, 16, 13}, {0, 16, 22, 16}, {23, 15, 22, 17}};
                    byte[] frames = new byte[]{0, 1, 2, 3};
                    Effects.drawClip(52, k[0], k[1], frameClips[frames[k[2]]], 36, (byte)0, k[1]);
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                case 9: {
                    byte[][] frameClips = new byte[][]{{0, 0, 18, 9}, {0, 9, 20, 10}, {0, 19, 22, 16}};
                    byte[] frames = new byte[]{0, 1, 2};
                    Effects.drawClip(23, k[0], k[1], frameClips[frames[k[2]]], 36, (byte)0, k[1]);
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                case 11: {
                    byte[][] frameClips = new byte[][]{{0, 0, 16, 7}, {0, 7, 16, 7}};
                    byte[] frames = new byte[]{0, 1};
                    Effects.drawClip(37, k[0], k[1], frameClips[frames[k[2]]], 36, (byte)0, k[1]);
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                case 12: {
                    byte[][] frameClips = new byte[][]{{0, 0, 34, 13}, {0, 13, 47, 22}, {0, 35, 44, 19}};
                    byte[] frames = new byte[]{0, 1, 2};
                    Effects.drawClip(36, k[0], k[1], frameClips[frames[k[2]]], 36, (byte)0, k[1]);
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                case 13: {
                    byte[][] frameClips = new byte[][]{{0, 0, 28, 21}, {38, 0, 46, 48}, {84, 0, 32, 47}, {0, 52, 37, 38}, {37, 48, 43, 36}, {0, 21, 38, 31}};
                    byte[] offsetX = new byte[]{0, -8, -3, -5, -7, -2};
                    byte[] offsetY = new byte[]{0, 0, -5, -26, -36, -47};
                    // The blast runs five frames, so the sixth offset and clip entries are never
                    // reached.
                    byte[] frames = new byte[]{0, 1, 2, 3, 4};
                    if (this.mode == 2) {
                        Effects.drawShadow(k[0], k[1], frameClips[k[2]][3], 10, k[1] - 1);
                    }
                    Effects.drawClip(12, k[0] + offsetX[k[2]], k[1] + offsetY[k[2]], frameClips[frames[k[2]]], 36, (byte)0, this.mode == 2 ? k[1] : 21);
                    if (k[2] == 0 && this.mode != 2) {
                    }
                    // the first frame of the blast hurts whoever stands in it
                    if (this.mode != 2 && k[2] == 0 && Effects.intersects(k[0], k[1], frameClips[k[2]][3], 10, this.player.posX, this.player.posY + 10, this.player.width, 20)) {
                        this.player.takeHit(4);
                        for (int m = 0; m < this.enemies.length; ++m) {
                            if (!Effects.intersects(k[0], k[1], frameClips[k[2]][3], 10, this.enemies[m].posX, this.enemies[m].posY + 10, this.enemies[m].width, 20)) continue;
                            this.enemies[m].takeDamage(4);
                        }
                    }
                    // In mode 2 the blast checks the car instead and takes 3 from
                    // player.hitPoints. Reaching 0 or below switches to screen 15.
                    if (this.mode == 2 && k[2] == 0 && Effects.intersects(k[0], k[1], frameClips[k[2]][3], 10, this.car.posX, this.car.posY, this.car.width, 20)) {
                        hitTimer = 5;
                        this.player.hitPoints -= 3;
                        if (this.player.hitPoints <= 0) {
                            GameCanvas.setScreen(GameCanvas.SCREEN_TRANSITION);
                        }
                    }
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                case 14: {
                    byte[][] frameClips = new byte[][]{{0, 0, 23, 12}, {0, 12, 23, 11}, {0, 23, 23, 13}};
                    byte[] frames = new byte[]{0, 1, 2};
                    Effects.drawClip(87, k[0], k[1], frameClips[frames[k[2]]], 36, k[4] == 0 ? (byte)0 : (byte)1, k[1]);
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                // Code 15 draws nothing and only waits three paints before it is removed.
                case 15: {
                    byte[] frames = new byte[]{0, 1, 2};
                    if (++k[2] == frames.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
                // Code 16 runs seven frames from image 1, with offsets that depend on facing. For
                // example, on frame 1 facing right it draws effectTable[1] at x - 11, and facing
                // left, mirrored, at x - 15.
                case 16: {
                    clips = this.effectTable;
                    clipIndices = new byte[]{0, 1, 2, 2, 2, 2, 2};
                    dy = new byte[]{0, 0, 0, 2, -2, 2, -2};
                    dxRight = new byte[]{0, -11, -26, -26, -26, -26, -26};
                    dxLeft = new byte[]{0, -15, -22, -22, -22, -22, -22};
                    imageId = 1;
                    tablesFilled = 1;
                    break;
                }
                // Code 18 uses drawSprite tags 4 to 7. imageId is still -1 here, so the sprite is
                // drawn unmirrored.
                case 18: {
                    clipIndices = new byte[]{4, 5, 6, 7};
                    this.drawSprite(k[0], k[1], clipIndices[k[2]], imageId == -1, 21);
                    if (++k[2] == clipIndices.length) {
                        effects.removeElementAt(i);
                    }
                    continue;
                }
            }
            // Offsets come from dxRight when facing is 0 and from dxLeft otherwise, and any
            // nonzero facing also mirrors the clip.
            if (tablesFilled == 1) {
                Effects.drawClip(imageId, k[0] + (k[4] == 0 ? dxRight[k[2]] : dxLeft[k[2]]), k[1] + dy[k[2]], clips[clipIndices[k[2]]], 36, k[4] == 0 ? (byte)0 : (byte)1, layer);
            }
            if (++k[2] == clipIndices.length) {
                effects.removeElementAt(i);
            }
        }
    }

    /**
     * A new effect starts at frame 0. Its facing is read only by the codes that mirror, which are
     * 14 and 16.
     */
    public static void addEffect(int posx, int posy, int code, int facing) {
        effects.addElement(new int[]{posx, posy, 0, code, facing});
    }

    /**
     * The flipped flag is stored as 0 or 1, and the two trailing slots start at 0. moveShots adds
     * speedx to x on each update.
     */
    public void addShot(int sx, int sy, int imageId, boolean flipped, int speedx, int hitWidth, int hitHeight, int angle, int kind, Vector list) {
        list.addElement(new int[]{sx, sy, imageId, flipped ? 1 : 0, speedx, hitWidth, hitHeight, angle, kind, 0, 0});
    }

    /**
     * Kind 5 draws a 6 by 6 region of image 87. Kind 0 draws the top 12 by 3 row of the shot's own
     * image, and kind 8 draws the row below it, never mirrored. Other kinds are not drawn here.
     */
    public void drawShotList(Vector shots) {
        int count = shots.size();
        for (int i = count - 1; i >= 0; --i) {
            int[] weapon = (int[])shots.elementAt(i);
            switch (weapon[8]) {
                case 5: {
                    Effects.drawRegion(87, weapon[0], weapon[1], 23, 0, 6, 6, 36, weapon[3] == 0 ? (byte)0 : (byte)1, 100);
                    break;
                }
                case 0: {
                    // Kinds 0 and 8 are shifted down by PlatformerActor.groundOffset; kind 5 is
                    // not.
                    Effects.drawRegion(weapon[2], weapon[0], weapon[1] + PlatformerActor.groundOffset, 0, 0, 12, 3, 36, weapon[3] == 0 ? (byte)0 : (byte)1, 100);
                    break;
                }
                case 8: {
                    Effects.drawRegion(weapon[2], weapon[0], weapon[1] + PlatformerActor.groundOffset, 0, 3, 12, 3, 36, (byte)0, 100);
                }
            }
        }
    }

    /**
     * Every shot moves by its speed, but only kinds 0, 5 and 8 are removed once they leave the
     * camera's horizontal span. Other kinds stay in the list wherever they go.
     */
    public void moveShots(Vector shots) {
        int count = shots.size();
        for (int i = count - 1; i >= 0; --i) {
            int[] shot = (int[])shots.elementAt(i);
            shot[0] = shot[0] + shot[4];
            // For example, with cameraX 400 and viewWidth 240, a kind 0 shot at x 645 is removed.
            if (shot[8] != 0 && shot[8] != 5 && shot[8] != 8) continue;
            // drop shots that left the visible part of the map
            if (shot[0] < MapCanvas.cameraX || shot[0] > MapCanvas.cameraX + MapCanvas.viewWidth) {
                shots.removeElementAt(i);
            }
        }
    }

    /**
     * Reads a big-endian short count, then count rows of four signed bytes. If a read fails, it
     * prints the file name and returns whatever was built: null if the count was never read, or a
     * partly filled matrix otherwise.
     */
    public byte[][] readClipData(String fname) {
        DataInputStream in = new DataInputStream(MapCanvas.openResource(this.getClass(), "/dat/" + fname));
        byte[][] matrix = null;
        try {
            short s = in.readShort();
            // Each row is read as four bytes, which matches the {x, y, w, h} clip form used by the
            // draw calls.
            matrix = new byte[s][4];
            for (int i = 0; i < s; ++i) {
                matrix[i][0] = in.readByte();
                matrix[i][1] = in.readByte();
                matrix[i][2] = in.readByte();
                matrix[i][3] = in.readByte();
            }
            in.close();
        }
        catch (Exception ee) {
            System.out.println("readClipData:" + fname);
            ee.printStackTrace();
        }
        return matrix;
    }

    /**
     * The file starts with a signed count byte, and each row starts with its own length byte.
     */
    public byte[][] readPixelData(String filename) {
        InputStream stream = MapCanvas.openResource(this.getClass(), "/dat/" + filename);
        DataInputStream input = new DataInputStream(stream);
        byte[][] data = null;
        try {
            data = new byte[input.readByte()][];
            for (int n = 0; n < data.length; ++n) {
                // The row length passes through MapCanvas.toUnsigned, so a length byte is not read
                // as negative.
                data[n] = new byte[MapCanvas.toUnsigned(input.readByte())];
                for (int b = 0; b < data[n].length; ++b) {
                    data[n][b] = input.readByte();
                }
            }
            input.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return data;
    }

    /**
     * Each row starts with a record count, and each record is five bytes. That matches the
     * five-byte records in drawPlayerFx. On failure only the file name is printed.
     */
    public byte[][] readFrameData(String filename) {
        DataInputStream in = new DataInputStream(MapCanvas.openResource(this.getClass(), "/dat/" + filename));
        byte[][] matrix = null;
        try {
            byte count = in.readByte();
            matrix = new byte[count][];
            for (int i = 0; i < matrix.length; ++i) {
                // A row of 3 records reads 15 bytes.
                matrix[i] = new byte[in.readByte() * 5];
                for (int j = 0; j < matrix[i].length; ++j) {
                    matrix[i][j] = in.readByte();
                }
            }
            // After the rows come count two-byte pairs, read into a local array that is not
            // returned.
            byte[][] pairs = new byte[count][2];
            for (int i = 0; i < pairs.length; ++i) {
                pairs[i][0] = in.readByte();
                pairs[i][1] = in.readByte();
            }
            in.close();
        }
        catch (Exception e) {
            System.out.println("readFrameData_2:" + filename);
        }
        return matrix;
    }

    /**
     * Returns null when the resource is missing or a read fails, so callers must check for null.
     */
    public static short[][] readShortGrid(String filename) {
        // The lookup goes through the String class, so the path is resolved as an absolute
        // resource from the root.
        InputStream stream = "".getClass().getResourceAsStream("/dat/" + filename);
        if (stream == null) {
            return null;
        }
        DataInputStream in = new DataInputStream(stream);
        short[][] grid = null;
        try {
            short w = in.readShort();
            short h = in.readShort();
            // The grid is indexed [w][h], and the second index varies fastest in the file.
            grid = new short[w][h];
            for (int i = 0; i < w; ++i) {
                for (int j = 0; j < h; ++j) {
                    grid[i][j] = in.readShort();
                }
            }
            in.close();
        }
        catch (Exception ee) {
            ee.printStackTrace();
            return null;
        }
        return grid;
    }

    /**
     * Splits value into digits, least significant first, and keeps the count in index. The
     * do-while makes 0 draw a single "0".
     */
    public static void drawNumber(byte image, int value, int x, int y, int spacing, int rightToLeft, int layer) {
        int[] digits = new int[10];
        int index = 0;
        // For example, 305 gives digits 5, 0, 3 with index 3. Mode 0 then draws 3, 0, 5, moving
        // right by spacing plus the glyph width.
        do {
            digits[index] = value % 10;
            value /= 10;
            ++index;
        } while (value > 0);
        int width = Effects.getImage(image).getWidth() / 10;
        int height = Effects.getImage(image).getHeight();
        // The image is taken to be a strip of ten equal-width glyphs. Mode 0 anchors each glyph at
        // Graphics.BOTTOM | Graphics.LEFT (36). Mode 1 anchors at Graphics.BOTTOM | Graphics.RIGHT
        // (40) and walks left from the units digit.
        switch (rightToLeft) {
            case 0: {
                for (int i = index - 1; i >= 0; --i) {
                    Effects.drawRegion(image, x, y, digits[i] * width, 0, width, height, 36, (byte)0, layer);
                    x += spacing + width;
                }
                break;
            }
            case 1: {
                for (int i = 0; i <= index - 1; ++i) {
                    Effects.drawRegion(image, x, y, digits[i] * width, 0, width, height, 40, (byte)0, layer);
                    x -= spacing + width;
                }
            }
        }
    }

    /**
     * This always draws exactly four zero-padded digits, working from right to left. Each glyph is
     * glyphWidth wide and glyphHeight tall in the strip, and glyphs sit glyphWidth + 2 apart.
     * Example: 57 with glyphWidth 6 draws 0, 0, 5, 7 at x, x + 8, x + 16 and x + 24.
     */
    public static void drawDigits(byte image, int value, int x, int y, int glyphWidth, int glyphHeight, int anchor, int layer) {
        int step = glyphWidth + 2;
        int[] digits = new int[4];
        // Only the low four digits fit, so a score of 12345 shows as 2345.
        for (int i = digits.length - 1; i >= 0; --i) {
            digits[i] = value % 10;
            value /= 10;
            Effects.drawRegion(image, x + i * step, y, digits[i] * glyphWidth, 0, glyphWidth, glyphHeight, anchor, (byte)0, layer);
        }
    }

    /**
     * The store is closed before it is deleted, because RecordStore.deleteRecordStore throws while
     * the store is open.
     */
    private void deleteRecords() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Each step catches its own exception, so the delete is still tried after a failed close.
        try {
            RecordStore.deleteRecordStore("COMBAT");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store, creating it if it is missing. If that fails, recordStore keeps its old
     * value.
     */
    private void openRecords() {
        try {
            this.recordStore = RecordStore.openRecordStore("COMBAT", true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a 6-byte record: storyFlag, mode, and score as a four-byte int. It does nothing when
     * MapCanvas.verifyKey17() is true.
     */
    public void saveGame() {
        if (MapCanvas.verifyKey17()) {
            return;
        }
        this.openRecords();
        try {
            byte[] rd;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(data);
            out.writeByte(GameCanvas.storyFlag);
            out.writeByte(this.mode);
            out.writeInt(score);
            rd = data.toByteArray();
            data.close();
            out.close();
            // An empty store gets its first record with addRecord, which is ID 1 in a new store.
            // Later saves overwrite record 1.
            if (this.recordStore.getNumRecords() < 1) {
                this.recordStore.addRecord(rd, 0, rd.length);
                this.recordStore.closeRecordStore();
            } else {
                this.recordStore.setRecord(1, rd, 0, rd.length);
                this.recordStore.closeRecordStore();
            }
        }
        catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ee) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns true when there is no save, leaving the state unchanged. It returns true after a
     * successful read and false when any step fails. Only the fields are restored here; nothing is
     * reloaded.
     */
    public boolean loadGame() {
        this.openRecords();
        try {
            if (this.recordStore.getNumRecords() < 1) {
                try {
                    this.recordStore.closeRecordStore();
                    return true;
                }
                catch (Exception e) {
                    return true;
                }
            }
            // Fields are read back in the same order saveGame writes them.
            ByteArrayInputStream data = new ByteArrayInputStream(this.recordStore.getRecord(1));
            DataInputStream in = new DataInputStream(data);
            GameCanvas.storyFlag = in.readByte();
            this.mode = in.readByte();
            score = in.readInt();
            data.close();
            in.close();
            this.recordStore.closeRecordStore();
        }
        catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ee) {
            }
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Distances here use posX and posY as they are, not the centres that isPincered uses.
     */
    public boolean isHitByEnemy() {
        if (this.enemies == null) {
            return false;
        }
        for (int i = 0; i < this.enemies.length; ++i) {
            // An enemy counts only when it is under 45 away on posX and under 10 on posY. Enemies
            // in action 7, or with hitPoints at 0 or below, are ignored.
            if (this.enemies[i].action == 7 || this.enemies[i].hitPoints <= 0 || Math.abs(this.player.posX - this.enemies[i].posX) >= 45 || Math.abs(this.player.posY - this.enemies[i].posY) >= 10) continue;
            return true;
        }
        return false;
    }

    public int randomInt(int bound) {
        // The >>> 1 clears the sign bit, so the remainder is never negative and falls in 0 to
        // bound - 1. bound must be positive.
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Returns 1 whenever either bound is 1 or less, and returns high when high is not above low.
     * Otherwise the result falls from low to high - 1.
     */
    public int randomRange(int low, int high) {
        if (high <= 1 || low <= 1) {
            return 1;
        }
        if (high <= low) {
            return high;
        }
        // For example, (3, 7) gives 3 to 6, and (5, 2) gives 2.
        return (random.nextInt() >>> 1) % (high - low) + low;
    }

    /**
     * Flies the boss shot one step per call; paint calls it in car modes. It is idle while the
     * kind slot is 0, so a shot launched with kind 0 never moves.
     */
    private void updateBossShot() {
        if (Combat.bossState[2] == 0) {
            return;
        }
        byte[][] clips = new byte[][]{{0, 0, 9, 11}, {9, 0, 9, 11}};
        byte[] frames = new byte[]{0, 1};
        // On the first step the flight time is set to 10 frames and the starting velocity is aimed
        // at the stored target.
        if (Combat.bossState[3] == 0) {
            Combat.bossState[3] = 1;
            int time = 10;
            Combat.bossState[4] = time;
            Combat.bossState[5] = (short)this.computeVelocityX(Combat.bossState[0], Combat.bossState[7], time);
            Combat.bossState[6] = (short)(this.computeVelocityY(Combat.bossState[1], Combat.bossState[8], time) * -1);
        }
        // The y speed rises by 1 before each move, which works like gravity. For example, a shot
        // from (100, 50) aimed at (160, 80) gets vx 6 and a starting vy of -2. After 10 steps it
        // sits at (160, 85).
        Combat.bossState[6]++;
        Combat.bossState[0] += Combat.bossState[5];
        Combat.bossState[1] += Combat.bossState[6];
        Effects.drawShadow(Combat.bossState[7], Combat.bossState[8], 9, 5, Combat.bossState[8] - 1);
        Effects.drawClip(16, Combat.bossState[0], Combat.bossState[1], clips[0], 36, (byte)0, Combat.bossState[8]);
        Combat.bossState[4]--;
        Combat.bossState[3]++;
        // When time runs out, a code 13 blast is added where the shot is, and the slots are reset
        // so a new shot can launch.
        if (Combat.bossState[4] <= 0) {
            Combat.addEffect(Combat.bossState[0], Combat.bossState[1], 13, 0);
            Combat.bossState = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
    }

    /**
     * Launches the boss's lobbed shot when none is live; it lands on the car's position.
     */
    public void launchBossShot(int posx, int posy, int kind) {
        if (Combat.bossState[2] != 0) {
            return;
        }
        // The target is the car's position at launch, so moving the car later does not steer the
        // shot.
        Combat.bossState = new int[]{posx, posy, kind, 0, 0, 0, 0, this.car.posX, this.car.posY};
    }

    /**
     * Integer division truncates toward zero, and the result is clamped to plus or minus maxSpeed.
     * For example, 200 pixels over 10 frames gives 20, clamped to 12. time must not be 0.
     */
    public int computeVelocityX(int p1, int p2, int time) {
        int v = (p2 - p1) / time;
        if (v > this.maxSpeed) {
            v = this.maxSpeed;
        }
        if (v < -this.maxSpeed) {
            v = -this.maxSpeed;
        }
        return v;
    }

    /**
     * Gives the upward speed for a shot that gains 1 each frame over time frames. updateBossShot
     * negates it. For example, a rise of 30 over 10 frames gives (100 - 60) / 20 = 2.
     */
    public int computeVelocityY(int p1, int p2, int time) {
        return (time * time - (p2 - p1) * 2) / (2 * time);
    }

    /**
     * Returns 11 while a tenth of the distance is under maxSpeed. Otherwise it returns the
     * distance divided by maxSpeed, plus 1. For example, a distance of 100 gives 11, and 300 gives
     * 300 / 12 + 1 = 26.
     */
    public int computeStep(int p1, int p2) {
        int max;
        if (Math.abs((p2 - p1) / 10) < this.maxSpeed) {
            max = 11;
        } else {
            int distance = Math.abs(p2 - p1);
            max = distance / this.maxSpeed + 1;
        }
        return max;
    }

    /**
     * Each shake frame moves cameraY by 2, up or down depending on whether the remaining count is
     * even or odd. For example, a timer of 5 moves +2, -2, +2, -2, +2, a net +2.
     */
    public void updateShake() {
        // shake the camera up and down, then keep it inside the map
        if (shakeTimer > 0) {
            --shakeTimer;
            MapCanvas.cameraY = shakeTimer % 2 == 0 ? (short)(MapCanvas.cameraY + 2) : (short)(MapCanvas.cameraY - 2);
        }
        // The clamp runs on every call, with or without a shake, and keeps cameraY from 0 to the
        // map height in pixels.
        MapCanvas.cameraY = (short)Math.max(MapCanvas.cameraY, 0);
        MapCanvas.cameraY = (short)Math.min(MapCanvas.cameraY, MapCanvas.mapSize[1] * 16);
    }

    /**
     * The source y switches between 0 and 16 every two frames, which makes the icon blink. For
     * example, at frameCount 6 it reads row 16. Kind 4 uses column 16 at layer 198, and kind 2
     * uses column 0, shifted 2 right, at layer 18.
     */
    public void drawIndicator(int posx, int posy, int kind) {
        switch (kind) {
            case 4: {
                Effects.drawRegion(94, posx, posy, 16, GameMIDlet.frameCount / 2 % 2 * 16, 16, 15, 36, (byte)0, 198);
                break;
            }
            case 2: {
                Effects.drawRegion(94, posx + 2, posy, 0, GameMIDlet.frameCount / 2 % 2 * 16, 16, 15, 36, (byte)0, 18);
            }
        }
    }

    /**
     * tag picks one of the eleven clips of image 13, and normal false mirrors it. The sprite is
     * always drawn at layer 21.
     */
    public void drawSprite(int posx, int py, int tag, boolean normal, int layer) {
        Effects.drawClip(13, posx, py, (new int[][]{{0, 0, 45, 12}, {0, 13, 44, 45}, {0, 59, 47, 41}, {46, 0, 45, 37}, {47, 39, 32, 42}, {92, 0, 40, 52}, {47, 83, 39, 55}, {91, 53, 42, 53}, {0, 101, 15, 6}, {0, 121, 22, 17}, {18, 101, 22, 16}})[tag], 36, normal ? (byte)0 : (byte)1, 21);
    }
}
