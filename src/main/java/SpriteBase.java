/**
 * Abstract base for game sprites that holds public position, size, speed, hit point, score, facing
 * and animation fields which subclasses read and change directly. Subclasses supply update and
 * draw; GameState, for example, drives posX, posY, width, tick and state from them. The helpers
 * moveBy and slideBy add offsets to the position, setState records a pending action, and takeHit
 * lowers hitPoints.
 */
public abstract class SpriteBase {
    public static final byte CODE_0 = 0;

    public static final byte CODE_1 = 1;

    public static final byte CODE_4 = 4;
    public static final byte CODE_5 = 5;
    public static final byte CODE_6 = 6;
    public static final byte CODE_7 = 7;
    public static final byte CODE_8 = 8;
    public static final byte CODE_9 = 9;
    public static final byte CODE_10 = 10;
    public static final byte CODE_11 = 11;
    public static final byte CODE_12 = 12;
    public static final byte CODE_14 = 14;
    public static final byte CODE_15 = 15;
    public static final byte CODE_17 = 17;
    public static final byte CODE_18 = 18;
    public static final byte CODE_19 = 19;
    public static final byte CODE_20 = 20;
    public static final byte CODE_21 = 21;
    public static final byte CODE_22 = 22;
    public static final byte CODE_23 = 23;

    public static final byte CODE_25 = 25;
    public static final byte CODE_26 = 26;
    public static final byte CODE_27 = 27;

    public static final byte CODE_29 = 29;
    public static final byte CODE_30 = 30;
    public static final byte CODE_31 = 31;
    public static final byte CODE_32 = 32;
    public static final byte CODE_33 = 33;
    public static final byte CODE_34 = 34;
    public static final byte CODE_35 = 35;
    public static final byte CODE_36 = 36;
    public static final byte CODE_37 = 37;

    public static final byte CODE_39 = 39;
    public static final byte CODE_40 = 40;
    public static final byte CODE_41 = 41;
    public static final byte CODE_42 = 42;
    public static final byte CODE_43 = 43;
    public static final byte CODE_44 = 44;
    public static final byte CODE_45 = 45;
    public static final byte CODE_46 = 46;
    public static final byte CODE_47 = 47;
    public static final byte CODE_48 = 48;
    public byte action;

    public byte kind;

    /**
     * Coordinates subclasses change directly or through moveBy; GameState clamps them against the
     * camera.
     */
    public int posX, posY;

    /**
     * Set by subclasses, as in GameState.setDimensions, and used in its position clamps.
     */
    public int width, height;

    public int speedX, speedY;

    public int scrollOffset;

    /**
     * Short fields; takeHit's compound subtraction narrows the int result to short, so very large
     * damage wraps around.
     */
    public short hitPoints, hitTop;
    public short maxHitPoints, hitBottom;

    public int attackDamage;

    public short score;

    public boolean facingLeft;

    public byte walkSpeed;

    /**
     * The action setState records; the next update copies it into action.
     */
    public byte pendingAction;

    public abstract void update();

    public void moveBy(int dx, int dy) {
        posX += dx;
        posY += dy;
    }

    /**
     * Non-final, so subclasses can override it; as written it moves exactly as moveBy does.
     */
    public void slideBy(int dx, int dy) {
        moveBy(dx, dy);
    }

    /**
     * Only pendingAction changes here; action and state keep their values.
     */
    public void setState(byte newState) {
        pendingAction = newState;
    }

    /**
     * No lower bound is applied, so hitPoints can drop below zero.
     */
    public void takeHit(int damage) {
        hitPoints -= damage;
    }

    public abstract void draw();

    /**
     * Animation counter that subclasses advance in their draw routines, as GameState does.
     */
    public int tick;

    byte phase;
    public short zIndex;
    /**
     * Compared by GameState against its STATE_ constants to choose dimensions.
     */
    public byte state;

    int spawnX;
    int spawnY;

}
