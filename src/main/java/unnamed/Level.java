/*
 * Loads a level from a class resource and then runs it frame by frame. The stream fills parallel
 * row-major grids of tiles, platforms, cell types and two half-cell fire hazards per cell, plus a
 * Hashtable of pickups keyed by col | row << 8. Each call to update steps the active hazards and
 * the hydrant markers, and starts the timer once resetPending is set. It then sweeps triggered
 * pickups when the static dirty flag is up, and runs the check for the level's mode. Mode 0
 * finishes when progress reaches targetCount, mode 1 ends when the timer deadline passes, and mode
 * 2 moves a row counter across the grid and adds fire hazards to each row it reaches. The static
 * speed, rowCount and sectionSize are shared by every instance, and speed is copied into
 * scrollStep only at load time.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Grids are row-major with index = col + row * width. hazards holds two half-cell entries per grid
 * cell, so 2 * width entries per row.
 */
public final class Level {

    // level properties
    byte width, height;
    /**
     * Holds two entries per grid cell, with the left half at the even index and the right half at
     * the odd one; a slot is null where the level file has no hazard.
     */
    FireHazard[] hazards;
    Platform[] platforms;
    byte[] tileTypes;
    byte[] cellTypes;
    byte[] startPos;
    byte civilianCount, extraCount, routeCount;
    /**
     * In mode 0, targetCount is civilians plus extra pickups, and progress counts up to it through
     * incrementCounter.
     */
    private byte targetCount, progress;
    byte[] goalPos;
    byte[] pipePos, sprinklerPos, wheelPos;
    public byte partsCollected;
    /**
     * Maps Integer(col | row << 8) to a Pickup. A later pickup on the same cell replaces the
     * earlier one, because Hashtable.put overwrites.
     */
    Hashtable entities;
    /**
     * Fixed-point scroll step per update, 20/100 by default; setDifficulty rewrites it, and only
     * levels loaded afterwards copy the new value.
     */
    public static int speed = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(100));
    /**
     * Shared by all instances; removeExpired walks the pickups only while this is true and clears
     * it after the sweep.
     */
    static boolean dirty = false;
    /**
     * scrollX is a fixed-point pixel offset that is divided by 20 and compared against grid rows,
     * not columns; scrollStep is added or subtracted each update.
     */
    int scrollX, scrollStep;
    /**
     * scrollDir 1 makes scrollX grow and 0 makes it shrink; lastRow stops the row just handled
     * from being handled again while scrollX stays inside it.
     */
    byte scrollDir, lastRow;
    /**
     * Absolute System.currentTimeMillis value, checked only while timerRunning is true.
     */
    private long timerDeadline;
    private boolean timerRunning;
    /**
     * Holds 0, 1 or 2 as read from the file, and picks the per-update check, the mode-specific
     * load section and the status text.
     */
    byte mode;

    // constants
    private static final byte GAS_KIND = 1;
    private static final byte FIRE_KIND = 0;
    private static final byte FIRST_SECTION = 0;
    private static final int ACTIVE_HAZARDS_CAPACITY = 24;

    /**
     * Pixel offsets of the left and right half-cell hazards inside a 20-pixel cell.
     */
    private static final int RIGHT_HALF_X = 15;
    private static final int LEFT_HALF_X = 5;

    /**
     * rowCount is height / 2 and sectionSize is a third of that, both rewritten by every load and
     * shared across instances.
     */
    static int rowCount, sectionSize;
    private int levelId;
    /**
     * Kept without duplicates through addHazard.
     */
    private Vector activeHazards = new Vector(ACTIVE_HAZARDS_CAPACITY);

    /**
     * Hydrant markers added by addHydrant; each one is updated every frame.
     */
    public Vector markers = new Vector();
    /**
     * When set, the next update calls startTimer once and then clears it.
     */
    public boolean resetPending = false;

    /**
     * Loading runs at once, so Mid.game must already be set; for levelId 0, its roundCounter picks
     * the tutorial file.
     */
    public Level(int levelId) {
        this.levelId = levelId;
        this.loadLevel(levelId);
        this.timerDeadline = 0;
        this.timerRunning = false;
    }

    /**
     * Fields are read in a fixed order, and each section depends on the bytes before it. Any
     * exception ends in Mid.game.quitGame; a missing resource makes the first read fail. rowCount
     * and sectionSize are recomputed afterwards even then.
     */
    private void loadLevel(int levelId) {
        DataInputStream stream = null;
        String levelFileName = null;

        // Level 0 is the tutorial, with one file per round counter; other ids use map<id>.dat.
        if (levelId == 0) {
            levelFileName = "/Tutorial" + Mid.game.roundCounter + ".dat";
        } else {
            levelFileName = "/map" + levelId + ".dat";
        }

        try {
            stream = new DataInputStream(Mid.game.getClass().getResourceAsStream(levelFileName));

            // The name is read only to advance the stream; its characters are discarded.
            byte nameLength = (byte) stream.read();
            String levelName = new String();
            int index = 0;
            while (index < nameLength) {
                levelName = levelName + (char) stream.read();
                index++;
            }

            this.mode = (byte) stream.read();
            this.width = (byte) stream.read();
            this.height = (byte) stream.read();

            // Each grid array is width * height bytes read row by row, so a 4 by 3 grid reads 12
            // tile bytes.
            this.tileTypes = new byte[this.width * this.height];
            index = 0;
            while (index < this.tileTypes.length) {
                this.tileTypes[index] = (byte) stream.read();
                index++;
            }

            this.platforms = new Platform[this.width * this.height];

            index = 0;
            while (index < this.platforms.length) {
                byte type = (byte) stream.read();
                // Types 0 to 26 make a Platform whose origin is the cell's left edge and bottom
                // edge: with width 4, index 6 is col 2, row 1, origin (40, 40). Any other byte,
                // including -1 from read at end of stream, leaves the cell empty.
                if (type >= 0 && type < 27)
                    this.platforms[index] = new Platform(type, index % this.width * 20, (index / this.width + 1) * 20);
                else
                    this.platforms[index] = null;
                index++;
            }

            this.cellTypes = new byte[this.width * this.height];
            index = 0;
            while (index < this.cellTypes.length) {
                byte type = (byte) stream.read();
                // Values 0 to 12 are kept, and anything else is stored as -1.
                if (type >= 0 && type < 13)
                    this.cellTypes[index] = type;
                else
                    this.cellTypes[index] = -1;
                index++;
            }

            final byte BLOCK_WIDTH = 20;
            // Twice the cell count, one entry for each half of every cell.
            this.hazards = new FireHazard[this.width * this.height * 2];
            index = 0;
            while (index < this.hazards.length) {
                byte type = (byte) stream.read();
                if (type >= 0 && type < 3) {
                    // The modulo binds before the shift, so this is (index % 2w) >> 1. For
                    // example, with width 4, index 11 is row 1, col 1, odd, so the hazard goes to x
                    // 35, y 40.
                    int gridRow = index / (this.width << 1);
                    int gridCol = index % (this.width << 1) >> 1;
                    int leftOffset = index % 2 == 0 ? LEFT_HALF_X : RIGHT_HALF_X;
                    // fire ignition / texture variant
                    byte fireState = FIRE_KIND;
                    byte textureVariant = 0;
                    // Kinds 0 and 1 pick one of three textures from the index. Kind 2 uses index %
                    // 6 for both its state and its texture, so neighbouring entries start in
                    // different states.
                    switch (type) {
                        case FIRE_KIND:
                            fireState = 0;
                            textureVariant = (byte) (index % 3);
                            break;
                        case GAS_KIND:
                            fireState = 0;
                            textureVariant = (byte) (index % 3);
                            break;
                        case 2:
                            fireState = (byte) (index % 6);
                            textureVariant = (byte) (index % 6);
                            break;
                        default:
                            break;
                    }
                    final int TEXTURE_OFFSET = textureVariant;
                    FireHazard newHazard = new FireHazard(gridCol * BLOCK_WIDTH + leftOffset, (gridRow + 1) * BLOCK_WIDTH, type, fireState, TEXTURE_OFFSET);
                    this.hazards[index] = newHazard;
                    // Type 2 hazards are tracked as active from load time.
                    if (newHazard.kind == 2)
                        this.addHazard(newHazard);
                } else {
                    this.hazards[index] = null;
                }
                index++;
            }

            final byte X_INDEX = 0;
            final byte Y_INDEX = 1;
            // Start cell as column then row; in mode 2 its row decides the scroll direction.
            this.startPos = new byte[]{(byte) stream.read(), (byte) stream.read()};
            this.entities = new Hashtable();
            Pickup pickup;
            switch (this.mode) {
                case 0:
                    // Three counts come first, then civilianCount triples of col, row, kind; kind
                    // bytes other than 0 and 1 become kind 2.
                    this.civilianCount = (byte) stream.read();
                    this.extraCount = (byte) stream.read();
                    this.routeCount = (byte) stream.read();

                    for (int i = 0; i < this.civilianCount; i++) {
                        byte enemyPosX = (byte) stream.read();
                        byte enemyPosY = (byte) stream.read();
                        int enemyKind = 0;
                        switch ((byte) stream.read()) {
                            case 0:
                                enemyKind = 0;
                                break;
                            case 1:
                                enemyKind = 1;
                                break;
                            default:
                                enemyKind = 2;
                                break;
                        }
                        final byte ENEMY_PICKUP = (byte) enemyKind;
                        // The pickup sits centred in its cell, 3 pixels above the cell's bottom:
                        // cell (3, 2) gives pixel (70, 57) and key 3 | 2 << 8 = 515.
                        pickup = new Pickup(ENEMY_PICKUP, enemyPosX * 20 + 10, (enemyPosY + 1) * 20 - 3);
                        this.entities.put(new Integer(enemyPosX | enemyPosY << 8), pickup);
                    }

                    // Draws extraCount distinct route indices by rejection, where a repeat steps i
                    // back so the same slot is drawn again. Every pick must differ from the
                    // earlier ones, so Core.randomInt(routeCount) has to be able to yield at least
                    // extraCount distinct values.
                    if (this.extraCount > 0) {
                        final byte NONE = -1;
                        byte[] usedRoutes = new byte[this.extraCount];
                        int i = 0;
                        while (i < this.extraCount) {
                            usedRoutes[i] = NONE;
                            i++;
                        }

                        i = 0;
                        while (i < this.extraCount) {
                            byte pivot = (byte) Core.randomInt(this.routeCount);
                            boolean unique = true;
                            int j = 0;
                            while (j < i) {
                                if (pivot == usedRoutes[j]) {
                                    unique = false;
                                    break;
                                }
                                j++;
                            }

                            if (!unique)
                                i--;
                            else
                                usedRoutes[i] = pivot;
                            i++;
                        }

                        // The route table follows in the stream, two bytes per route, col then
                        // row, and is indexed by the indices drawn above.
                        byte[] routes = new byte[this.routeCount << 1];
                        i = 0;
                        while (i < this.routeCount) {
                            routes[i << 1] = (byte) stream.read();
                            routes[(i << 1) + 1] = (byte) stream.read();
                            i++;
                        }

                        // Each chosen route gets a pickup at its cell, with a kind from
                        // Core.randomInt(3); values above 1 map to kind 2.
                        for (i = 0; i < usedRoutes.length; i++) {
                            byte enemyPosX = routes[usedRoutes[i] << 1];
                            byte enemyPosY = routes[(usedRoutes[i] << 1) + 1];
                            byte enemyKind = (byte) Core.randomInt(3);
                            int kindInt = 0;
                            switch (enemyKind) {
                                case 0:
                                    kindInt = 0;
                                    break;
                                case 1:
                                    kindInt = 1;
                                    break;
                                default:
                                    kindInt = 2;
                                    break;
                            }
                            pickup = new Pickup((byte) kindInt, enemyPosX * 20 + 10, (enemyPosY + 1) * 20 - 3);
                            this.entities.put(new Integer(enemyPosX | enemyPosY << 8), pickup);
                        }
                    }
                    // Both the fixed civilians and the route pickups count toward checkFinish.
                    this.targetCount = (byte) (this.civilianCount + this.extraCount);
                    this.progress = FIRST_SECTION;
                    break;
                case 1:
                    // The sprinkler control, the pipe and the wheel are read in that order, with pickup
                    // kinds 9, 7 and 8.
                    this.sprinklerPos = new byte[]{(byte) stream.read(), (byte) stream.read()};
                    pickup = new Pickup((byte) 9, this.sprinklerPos[X_INDEX] * 20 + 10, (this.sprinklerPos[Y_INDEX] + 1) * 20 - 3);
                    this.entities.put(new Integer(this.sprinklerPos[X_INDEX] | this.sprinklerPos[Y_INDEX] << 8), pickup);

                    this.pipePos = new byte[]{(byte) stream.read(), (byte) stream.read()};
                    pickup = new Pickup((byte) 7, this.pipePos[X_INDEX] * 20 + 10, (this.pipePos[Y_INDEX] + 1) * 20 - 3);
                    this.entities.put(new Integer(this.pipePos[X_INDEX] | this.pipePos[Y_INDEX] << 8), pickup);

                    this.wheelPos = new byte[]{(byte) stream.read(), (byte) stream.read()};
                    pickup = new Pickup((byte) 8, this.wheelPos[X_INDEX] * 20 + 10, (this.wheelPos[Y_INDEX] + 1) * 20 - 3);
                    this.entities.put(new Integer(this.wheelPos[X_INDEX] | this.wheelPos[Y_INDEX] << 8), pickup);

                    // partsCollected starts at zero, and getStatusText shows it out of 2.
                    this.partsCollected = FIRST_SECTION;
                    break;
                case 2:
                    // Mode 2 reads only the goal cell, and the scroll direction comes from
                    // comparing the start and goal rows.
                    this.goalPos = new byte[]{(byte) stream.read(), (byte) stream.read()};

                    // When start lies above goal, scrollX begins one block above row 0 and counts
                    // up; lastRow 0 means row 0 itself is not handled on the way up. Otherwise it
                    // begins two blocks past the last row and counts down, so the first row
                    // handled is height - 1.
                    if (this.startPos[Y_INDEX] < this.goalPos[Y_INDEX]) {
                        this.scrollDir = 1;
                        this.scrollX = Core.intToFixed(-BLOCK_WIDTH);
                        this.lastRow = FIRST_SECTION;
                    } else {
                        this.scrollDir = 0;
                        this.scrollX = Core.intToFixed((this.height + 2) * BLOCK_WIDTH);
                        this.lastRow = this.height;
                    }

                    // Copies the static speed as it is now, so a later setDifficulty call does not
                    // affect this level.
                    this.scrollStep = speed;
                    break;
                default:
                    break;
            }

            // A trailing section shared by every mode: a count, then col, row, kind triples. Kinds
            // 0 to 3 map to pickup kinds 3, 4, 5 and 10, and anything else maps to 6.
            final byte PICKUP_COUNT = (byte) stream.read();
            index = 0;
            while (index < PICKUP_COUNT) {
                byte pickupX = (byte) stream.read();
                byte pickupY = (byte) stream.read();
                int itemKind = 0;
                switch ((byte) stream.read()) {
                    case 0:
                        itemKind = 3;
                        break;
                    case 1:
                        itemKind = 4;
                        break;
                    case 2:
                        itemKind = 5;
                        break;
                    case 3:
                        itemKind = 10;
                        break;
                    default:
                        itemKind = 6;
                        break;
                }

                pickup = new Pickup((byte) itemKind, pickupX * 20 + 10, (pickupY + 1) * 20 - 3);
                this.entities.put(new Integer(pickupX | pickupY << 8), pickup);
                index++;
            }

            stream.close();
        } catch (Throwable oops) {
            // Any failure goes to quitGame, such as a negative array size from a width or height
            // byte above 127. Fields already read stay set.
            Mid.game.quitGame();
        }

        // Static and recomputed even after a failed load; height 18 gives rowCount 9 and
        // sectionSize 3.
        rowCount = this.height >> 1;
        sectionSize = rowCount / 3;
    }

    /**
     * Each step is a fixed-point ratio of 20 pixels, for example level 1 gives 20/80 = 0.25.
     * Values outside 0 to 2 leave speed unchanged.
     */
    public static void setDifficulty(byte level) {
        switch (level) {
            case 0:
                speed = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(100));
                break;
            case 1:
                speed = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(80));
                break;
            case 2:
                speed = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(60));
                break;
        }
    }

    /**
     * Drops the three large grids. Later calls that index them throw, and update swallows such
     * errors in its catch.
     */
    public final void release() {
        this.hazards = null;
        this.platforms = null;
        this.tileTypes = null;
        System.gc();
    }

    /**
     * Hazards and markers step first, and a pending reset starts the timer before the pickup
     * sweep. The mode check runs last, on the updated state. Every Throwable is swallowed, so a
     * failure skips the rest of that frame.
     */
    public final void update() {
        try {
            int i;
            FireHazard fire;
            for (i = 0; i < this.activeHazards.size(); i++) {
                fire = (FireHazard) this.activeHazards.elementAt(i);
                // A hazard whose update returns false leaves the list; stepping i back keeps the
                // next element from being skipped.
                if (!fire.update())
                    this.activeHazards.removeElementAt(i--);
            }

            for (i = 0; i < this.markers.size(); i++) {
                Hydrant h = (Hydrant) this.markers.elementAt(i);
                h.update();
            }

            if (this.resetPending) {
                this.startTimer();
                this.resetPending = false;
            }

            this.removeExpired();

            if (this.mode == 2)
                this.updateScroll();
            else if (this.mode == 1)
                this.checkTimeout();
            else if (this.mode == 0)
                this.checkFinish();
        } catch (Throwable oops) {
        }
    }

    /**
     * Moves scrollX by scrollStep and handles the grid row it lands in once per arrival. Rows come
     * from truncating division, so a scrollX of -19 pixels still maps to row 0 and -20 maps to -1.
     */
    private void updateScroll() {
        // In the tutorial, scrolling runs only in round 4.
        if (this.levelId == 0 && Mid.game.roundCounter != 4)
            return;

        switch (this.scrollDir) {
            case 0:
                this.scrollX = this.scrollX - this.scrollStep;
                break;
            case 1:
                this.scrollX = this.scrollX + this.scrollStep;
                break;
        }

        byte row = (byte) (Core.fixedToInt(this.scrollX) / 20);
        // Skips off-grid rows and the row handled last; a scrollX of 45 pixels gives row 2.
        if (row < 0 || row >= this.height || row == this.lastRow) return;

        // Odd rows: every platform except types 4, 16 and 18 gets both half-cells set to kind 0 at
        // stage 3. Existing hazards are reset in place.
        if (row % 2 == 1) {
            int col = 0;
            while (col < this.width) {
                Platform platform = this.platforms[col + row * this.width];
                if (platform != null) {
                    switch (platform.type) {
                        case 4:
                        case 16:
                        case 18:
                            break;
                        default: {
                            for (int b = 0; b < 2; ++b) {
                                // The half-cell index is col * 2 + b + row * width * 2; width 5,
                                // row 2, col 3, b 0 gives 26.
                                FireHazard hazard = this.hazards[col * 2 + b + row * this.width * 2];
                                if (hazard == null) {
                                    int textureOffset = b % 2 == 0 ? LEFT_HALF_X : RIGHT_HALF_X;
                                    // New hazards are kind 0 at stage 3, with the texture
                                    // alternating by column, and they join the active list at
                                    // once.
                                    hazard = new FireHazard(col * 20 + textureOffset, (row + 1) * 20, FIRE_KIND, (byte) 3, col % 2);
                                    this.hazards[col * 2 + b + row * this.width * 2] = hazard;
                                    this.addHazard(hazard);
                                } else if (hazard.kind != 0) {
                                    hazard.kind = 0;
                                    hazard.stage = 3;
                                    hazard.frame = 0;
                                    this.addHazard(hazard);
                                }
                            }
                            break;
                        }
                    }
                }
                ++col;
            }
        } else {
            // Even rows add hazards only on moving platforms (types 5 to 7), and only in empty
            // slots. Type 5 covers half-cell 1, type 6 covers both and type 7 covers half-cell 0.
            int col = 0;
            while (col < this.width) {
                Platform platform = this.platforms[col + row * this.width];
                if (platform != null && platform.isMoving()) {
                    int topHazardIndex = 0;
                    int bottomHazardIndex = 0;
                    switch (platform.type) {
                        case 5:
                            topHazardIndex = 1;
                            bottomHazardIndex = 2;
                            break;
                        case 6:
                            topHazardIndex = 0;
                            bottomHazardIndex = 2;
                            break;
                        case 7:
                            topHazardIndex = 0;
                            bottomHazardIndex = 1;
                            break;
                    }
                    for (int b = topHazardIndex; b < bottomHazardIndex; ++b) {
                        FireHazard hazard = this.hazards[col * 2 + b + row * this.width * 2];
                        if (hazard == null) {
                            int textureOffset = b % 2 == 0 ? LEFT_HALF_X : RIGHT_HALF_X;
                            hazard = new FireHazard(col * 20 + textureOffset, (row + 1) * 20, FIRE_KIND, (byte) 3, col % 2);
                            this.hazards[col * 2 + b + row * this.width * 2] = hazard;
                            this.addHazard(hazard);
                        }
                    }
                }
                ++col;
            }
        }

        // Only a row that was actually handled updates lastRow.
        this.lastRow = (byte) row;
    }

    /**
     * Acts once timerRunning is set and the deadline has passed. In the first round it asks
     * nextLevel and ends the round only when that returns false; in other rounds it ends the round
     * and shows menuLabelV. timerRunning is not cleared here.
     */
    private void checkTimeout() {
        if (this.timerRunning && System.currentTimeMillis() > this.timerDeadline) {
            if (Mid.game.isFirstRound()) {
                boolean hasMoreLevels = Mid.game.nextLevel();
                if (!hasMoreLevels) {
                    Mid.game.endRound(true);

                    return;
                }
            } else {
                Mid.game.endRound(true);
                Core.hud.showMessage(Mid.game.menuLabelV);
            }
            return;
        }
    }

    /**
     * Each triggered pickup's key is rebuilt from its pixel position. Pixel (70, 57) divides back
     * to cell (3, 2), because pickups sit 10 and 17 pixels inside their cell, which gives key 515
     * again.
     */
    public final void removeExpired() {
        if (dirty) {
            final Enumeration pickups = this.entities.elements();
            while (pickups.hasMoreElements()) {
                final Pickup p = (Pickup) pickups.nextElement();
                if (p.triggered)
                    this.entities.remove(new Integer(p.posX / 20 | p.posY / 20 << 8));
            }
            dirty = false;
        }
    }

    /**
     * Compares for equality only, so progress must land exactly on targetCount; a mode 0 level
     * with no targets finishes on its first update.
     */
    private void checkFinish() {
        if (this.progress == this.targetCount) {
            if (Mid.game.isFirstRound()) {
                // When nextLevel reports another level, the round is not ended.
                if (Mid.game.nextLevel()) return;
            } else {
                Core.hud.showMessage(Mid.game.menuLabelW);
            }

            Mid.game.endRound(true);
        }
    }

    private void startTimer() {
        this.timerRunning = true;
        // Kind 0 hazards ignite and reset the deadline to now plus 160 frame intervals. With no
        // kind 0 hazard, the deadline keeps its earlier value. Kind 1 hazards move to stage 1.
        for (int i = 0; i < this.hazards.length; i++) {
            FireHazard hazard = this.hazards[i];
            if (hazard != null)
                if (hazard.kind == FIRE_KIND) {
                    hazard.ignite(false);
                    this.timerDeadline = System.currentTimeMillis() + 4 * FireHazard.frameInterval * 40;
                } else if (hazard.kind == GAS_KIND) {
                    hazard.stage = 1;
                } else {
                    hazard.stage = 1;
                    hazard.kind = GAS_KIND;
                    hazard.frame = 3;
                }
        }
    }

    /**
     * Truncating division maps -1 to -19 onto column or row 0, so small negative coordinates
     * return the edge cell; larger negatives and positions past the grid return null.
     */
    public final Platform getPlatformAt(int worldX, int worldY) {
        int col = worldX / 20;
        int row = worldY / 20;

        if (col < 0 || col >= this.width) return null;
        if (row < 0 || row >= this.height) return null;

        return this.platforms[col + row * this.width];
    }

    public final FireHazard getHazardAt(int worldX, int worldY) {
        // Two columns per cell: worldX 35 is cell 1, and 35 % 20 = 15 puts it in the right half,
        // column 3.
        int col = (worldX / 20) << 1;
        if (worldX % 20 >= 10) ++col;
        int row = worldY / 20;

        if (col < 0 || col >= this.width << 1) return null;
        if (row < 0 || row >= this.height) return null;

        // The row is worldY / 20, while hazards are placed at (row + 1) * 20, so the hazard drawn
        // at y 40 is found with worldY from 20 to 39.
        return this.hazards[col + row * this.width * 2];
    }

    /**
     * Uses the same key as the loader and does no bounds check; a cell with no pickup returns
     * null.
     */
    public final Pickup getPickupAt(int worldX, int worldY) {
        int col = worldX / 20;
        int row = worldY / 20;
        return (Pickup) this.entities.get(new Integer(col | row << 8));
    }

    /**
     * Reads the tileTypes grid: tiles 7, 9 and 11 give 2, tiles 13, 15 and 17 give 1, and all
     * others give 0. Coordinates are not bounds-checked, so off-grid positions throw.
     */
    public final byte getCellType(int worldX, int worldY) {
        int col = worldX / 20;
        int row = worldY / 20;
        byte cellType = this.tileTypes[col + row * this.width];
        byte result = 0;
        switch (cellType) {
            case 7:
            case 9:
            case 11:
                return 2;
            case 13:
            case 15:
            case 17:
                return 1;
            default:
                return result;
        }
    }

    /**
     * Counts only in mode 0, where checkFinish compares it with targetCount.
     */
    public final void incrementCounter() {
        if (this.mode != 0) return;

        this.progress = (byte) (this.progress + 1);
    }

    /**
     * Builds a count string for the current mode; any other mode returns the empty string.
     */
    public final String getStatusText() {
        switch (this.mode) {
            case 0:
                return this.progress + "/" + this.targetCount + " " + Mid.game.menuLabelX;
            case 1:
                // Clamps the stored partsCollected to 2, not only the displayed text.
                if (this.partsCollected > 2) this.partsCollected = 2;
                final byte PARTS_NEEDED = 2;
                return this.partsCollected + "/" + PARTS_NEEDED + " " + Mid.game.menuLabelY;
            case 2:
                // Mode 2 shows the player's depth against rowCount, which is half the grid height.
                return Mid.game.menuLabelZ + " " + Core.player.getDepth() + "/" + rowCount;
        }
        return "";
    }

    /**
     * Static; does nothing outside the first round.
     */
    public static void tick() {
        if (Mid.game.isFirstRound()) {
            Mid.game.showNextMessage();
        }
    }

    public final void markReady() {
        int col = 0;
        while (col < 6) {
            int row = 0;
            while (row < 12) {
                // Assumes 12 hazard entries per grid row, which is width 6. It covers grid rows
                // floor * 6 to floor * 6 + 5, all 12 half-cells each.
                FireHazard fire = this.hazards[row + (Core.hud.floor * 6 + col) * 12];
                // Only kind 1 entries move to stage 1; all other entries are left as they are.
                if (fire != null && fire.kind == 1)
                    fire.stage = 1;
                ++row;
            }
            ++col;
        }
    }

    /**
     * Turns the player's fixed-point position into a cell, so 45 pixels becomes column 2, and
     * counts each placement in Mid.game.hydrantsSet.
     */
    public final void addHydrant(Avatar player) {
        int tileX = Core.fixedToInt(player.posX) / 20;
        int tileY = Core.fixedToInt(player.posY) / 20;
        Hydrant marker = new Hydrant(tileX, tileY);
        this.markers.addElement(marker);
        Mid.game.hydrantsSet = Mid.game.hydrantsSet + 1;
    }

    /**
     * Keeps activeHazards free of duplicates.
     */
    public final void addHazard(FireHazard hazard) {
        if (!this.activeHazards.contains(hazard))
            this.activeHazards.addElement(hazard);
    }

    /**
     * Rows are paired 0 and 1, 2 and 3, and so on. gridY 3 matches markers in rows 2 and 3, and
     * gridY 2 matches the same pair, so either row of a pair recomputes bounds for markers in both
     * rows.
     */
    public final void triggerRow(int gridY) {
        int i = 0;
        while (i < this.markers.size()) {
            Hydrant marker = (Hydrant) this.markers.elementAt(i);

            if (gridY % 2 == 1 ? (marker.row == gridY || marker.row == gridY - 1) : (marker.row == gridY || marker.row == gridY + 1))
                marker.computeBounds();
            ++i;
        }
    }

    /**
     * True when any marker's contacts holds this hazard; the cost grows with the number of markers
     * and their contacts.
     */
    public final boolean isHazardMarked(FireHazard hazard) {
        int idx = 0;
        while (idx < this.markers.size()) {
            Hydrant marker = (Hydrant) this.markers.elementAt(idx);
            if (marker.contacts.contains(hazard)) return true;
            ++idx;
        }
        return false;
    }
}
