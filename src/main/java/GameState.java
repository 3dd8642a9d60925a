/**
 * Runs a sprite that scrolls right with the camera along a track while key input steers it in one
 * of four directions. reset sets the speeds, camera origin and the shared stopped flag; after
 * that, update runs each frame, moving the camera and sprite by scrollSpeed, applying steering,
 * spawning effects and clamping the sprite to the visible window and to the band between minY and
 * maxY. draw renders the body and two animated parts and advances tick, which also paces update's
 * effects. Static fields (stopped, maxY, minY, trackLength) and MapCanvas's camera fields are
 * shared with the background and stage code.
 */
public class GameState extends SpriteBase {

    /**
     * Owner used to spawn effects and to reach the stage, hitTimer and mode.
     */
    Combat game;

    public GameState(Combat game) {
        this.game = game;
    }

    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_RIGHT = 4;

    /**
     * Extra steering step added on top of scrolling; in update a left step is moveSpeed + 2, so at
     * reset values it is 10 left against 8 right.
     */
    int moveSpeed;

    int verticalSpeed;

    /**
     * Holds one DIR_ constant; the key handlers set it.
     */
    byte steering;

    int scrollSpeed;
    static int maxY = 320;
    static int trackLength = 10300;
    static int minY = 235;

    /**
     * Once set, update zeroes scrollSpeed and it stays 0 until reset restores 12 and clears this
     * flag.
     */
    static boolean stopped;

    public void reset() {
        posX = -100;
        moveSpeed = 8;
        verticalSpeed = 5;
        scrollSpeed = 12;
        state = STATE_IDLE;
        // With maxY 320 this puts the camera's top at y 0, the same value update pins it to.
        MapCanvas.setCameraOrigin(0, maxY - 320);
        stopped = false;
    }

    public static final byte STATE_IDLE = 0;
    public static final byte STATE_MOVING = 1;

    public void setDimensions() {
        // Only STATE_IDLE assigns a size; any other state keeps the previous width and height.
        switch (state) {
            case STATE_IDLE:
                width = 186;
                height = 20;
                break;
        }
    }

    public void update() {
        MapCanvas.cameraY = maxY - 320;
        if (stopped) {
            scrollSpeed = 0;
        }
        // Runs before the clamps below because they depend on width.
        setDimensions();
        // Camera and sprite advance by the same amount, so the sprite keeps its screen position
        // when not steering.
        MapCanvas.cameraX += scrollSpeed;
        posX += scrollSpeed;
        switch (steering) {
            case DIR_UP:
                posY -= verticalSpeed;
                break;

            case DIR_DOWN:
                posY += verticalSpeed;
                break;

            case DIR_LEFT:
                // With scrollSpeed 12, steering left still moves the sprite 2 forward in the world
                // per tick, but 10 back relative to the camera.
                posX -= moveSpeed + 2;
                break;

            case DIR_RIGHT:
                posX += moveSpeed;
                break;
        }
        // every fourth tick spawn an effect at both ends of the sprite
        if (tick % 4 == 0) if (steering != DIR_LEFT) {
            // Effect type 9 unless steering left, then 11; the offset 155 - 15 = 140 puts the
            // second effect near the far end.
            game.addEffect(posX, posY, 9, 0);
            game.addEffect(posX + 155 - 15, posY, 9, 0);
        } else {
            game.addEffect(posX, posY, 11, 0);
            game.addEffect(posX + 155 - 15, posY, 11, 0);
        }
        // With width 186 the sprite's x stays between cameraX - 136 and cameraX + 34.
        if (posX < (MapCanvas.cameraX + 50) - width) posX = (MapCanvas.cameraX + 50) - width;
        if (posX > ((MapCanvas.cameraX + 240) - 20) - width) posX = ((MapCanvas.cameraX + 240) - 20) - width;
        // posY is held to the range 235 to 320.
        if (posY < minY) posY = minY;
        if (posY > maxY) posY = maxY;
    }

    /**
     * Like update, but without the stop check, sizing or effects, with equal left and right steps
     * and a window of cameraX plus or minus 120.
     */
    public void updateScrolling() {
        MapCanvas.cameraX += scrollSpeed;
        posX += scrollSpeed;
        switch (steering) {
            case DIR_UP:
                posY -= verticalSpeed;
                break;

            case DIR_DOWN:
                posY += verticalSpeed;
                break;

            case DIR_LEFT:
                posX -= moveSpeed;
                break;

            case DIR_RIGHT:
                posX += moveSpeed;
                break;
        }
        if (posX < MapCanvas.cameraX - 120) posX = MapCanvas.cameraX - 120;
        if (posX > MapCanvas.cameraX + 120) posX = MapCanvas.cameraX + 120;
        if (posY < minY) posY = minY;
        if (posY > maxY) posY = maxY;
    }

    public void drawBackground() {
        // Fills the 240 by 320 viewport at the camera position before anything else is drawn.
        Effects.drawShape((byte) 1, MapCanvas.cameraX, MapCanvas.cameraY, 240, 320, true, 20, 0x4fb0d9, 1);
        if (!stopped) {
            // This local width hides the sprite's width field for the loop below.
            int width = Effects.getImage(21).getWidth();
            // Two tiles beyond trackLength / width; a 100-pixel tile gives 105 tiles, reaching x
            // 10500 past the 10300 track.
            for (int tile = 0; tile < trackLength / width + 2; tile++)
                Effects.drawImage(21, tile * width, maxY, 36, (byte) 0, 5);

        } else game.stage.drawScrollingBackground(21, maxY, 12, 6);
        // Stage sprites are updated here, once per background draw, after the background is
        // painted.
        game.stage.updateChaseSprites(game.stage.sprites);
        game.stage.updateCollectibles(game.stage.sprites);
    }

    public void draw() {
        // Each row is x, y, width, height: row 0 is the 185 by 66 body, rows 1 to 3 are 18 by 18
        // frames.
        int carClips[][] = {{0, 0, 185, 66}, {185, 36, 18, 18}, {185, 18, 18, 18}, {185, 0, 18, 18}};
        Effects.drawShadow(posX, posY + 2, 185, 20, posY - 1);
        game.hitTimer--;
        Effects.drawClip(game.hitTimer < 1 ? 18 : 18, posX, posY, carClips[0], 36, (byte) 0, posY);
        // 1 + tick % 3 cycles through rows 1, 2 and 3 on successive draws.
        Effects.drawClip(game.hitTimer < 1 ? 18 : 18, posX + 16, posY - 5, carClips[1 + tick % 3], 36, (byte) 0, posY);
        Effects.drawClip(game.hitTimer < 1 ? 18 : 18, posX + 157, posY - 5, carClips[1 + tick % 3], 36, (byte) 0, posY);
        tick++;
    }

    public void drawIdle() {
        Effects.drawShadow(posX, posY + 2, 126, 20, posY - 1);
        // (tick / 2) % 2 * 63 switches between source y 0 and 63 every two ticks.
        Effects.drawRegion(17, posX, posY, 0, ((tick / 2) % 2) * 63, 126, 63, 36, (byte) 0, posY);
        tick++;
    }

    public void setDirection(byte dir) {
        steering = dir;
    }

    public void onKeyPressed(int keyCode) {
        switch (keyCode) {
            // The most recently pressed key replaces the direction.
            case GameCanvas.KEY_LEFT_CODE:
            case GameCanvas.KEY_4:
                setDirection(DIR_LEFT);
                break;

            case GameCanvas.KEY_RIGHT_CODE:
            case GameCanvas.KEY_6:
                setDirection(DIR_RIGHT);
                break;

            case GameCanvas.KEY_UP_CODE:
            case GameCanvas.KEY_2:
                setDirection(DIR_UP);
                break;

            case GameCanvas.KEY_DOWN_CODE:
            case GameCanvas.KEY_8:
                setDirection(DIR_DOWN);
                break;

            case GameCanvas.KEY_HASH:
                // Prints the current position and game mode to standard output.
                System.out.println("{" + posX + "," + posY + ",}," + "gamerank" + game.mode);
                break;
        }
    }

    /**
     * Releasing any direction key clears steering, even if another direction key is still held.
     */
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case GameCanvas.KEY_UP_CODE:
            case GameCanvas.KEY_2:
                setDirection(DIR_NONE);
                break;

            case GameCanvas.KEY_DOWN_CODE:
            case GameCanvas.KEY_8:
                setDirection(DIR_NONE);
                break;

            case GameCanvas.KEY_LEFT_CODE:
            case GameCanvas.KEY_4:
                setDirection(DIR_NONE);
                break;

            case GameCanvas.KEY_RIGHT_CODE:
            case GameCanvas.KEY_6:
                setDirection(DIR_NONE);
                break;
        }
    }
}
