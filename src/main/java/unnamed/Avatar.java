/*
 * Drives the player character in a 120-pixel-wide board made of 20-pixel tiles: walking, jumping,
 * falling, ladder moves, spraying water on fires, swinging the axe at breakable wall blocks,
 * taking damage and the death animation. tick() runs physics and collisions once per game tick,
 * and render() advances the animation once per drawn frame and draws the sprite with its overlays.
 * Both share the byte state code, the fixed-point position and many flags. Key presses and
 * releases arrive through handleKey and handleKeyRelease, which only change state and flags; tick
 * and render act on them later. loadImages must run before any Avatar is constructed, because the
 * constructor and all drawing code read the static sprite sheets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Avatar {
    /**
     * Fixed-point position of the feet. render draws the sprite upward from posY (posY minus frame
     * height) and centred on posX.
     */
    int posX;
    int posY;

    // Candidate position computed during tick()
    int tryX;
    int tryY;

    /**
     * A quarter of one walking frame's width, set in the constructor. It feeds the board limits,
     * the tile-centre test and the wall stops.
     */
    int halfWidth;
    /**
     * Height of the walking sheet in pixels. It is the head offset for ceiling checks and the
     * highest point posY may reach.
     */
    int frameHeight;

    /**
     * Set from input and tile position. It picks the sprite-sheet half, the direction of movement
     * and the side that spray, axe and obstacle scans look at.
     */
    public boolean facingLeft;
    /**
     * While airborne, true means no horizontal drift, so the jump or fall is straight up and down.
     * It is set on landing and for a standing jump, and cleared when a direction key is pressed in
     * the air.
     */
    private boolean justLanded;

    /**
     * Set by pickup type 7. Together with hasWheel it lets pickup type 9 finish the round in
     * interact().
     */
    public boolean hasPipe;

    /**
     * Set by pickup type 8. Checked together with hasPipe in hasCompleted().
     */
    public boolean hasWheel;
    /**
     * Gained on tile type 19. It is needed to swing the axe and for isStandingOnSolid to report a
     * breakable block ahead.
     */
    public boolean hasKeyCard;
    /**
     * Timestamp reset on entering idle, on turning while idle and when a ladder move starts. The
     * state 7 animation waits 4000 ms after it before cycling.
     */
    public long stateStartMillis;
    /**
     * Recomputed every tick. It is cleared before the landing check and then set to the landed
     * tile's isMoving() result, which selects the shimmy state and the drop-through action.
     */
    private boolean hazardTouched;
    /**
     * True once enterWait has started a walk, and cleared when setGrounded(true) returns to idle.
     * isAirborne() returns exactly this flag.
     */
    private boolean pendingFall;
    /**
     * True for 400 ms after a ladder move starts. Meanwhile tick returns early, render draws
     * nothing, pickups are ignored and direction keys are only recorded.
     */
    private boolean isWaiting = false;
    /**
     * Set once pickup 9 completes the round in interact().
     */
    public boolean finished = false;
    /**
     * Queued ladder moves: dashRight moves 40 px down and dashLeft moves 40 px up. Each is
     * consumed by the next tick.
     */
    private boolean dashRight;
    private boolean dashLeft;
    /**
     * Current hit points. They start at maxEnergy, and each hazard hit subtracts its power.
     * Reaching zero or below starts the death sequence.
     */
    int energy;
    public int maxEnergy;
    /**
     * Set by takeDamage. render draws one red frame and clears it.
     */
    private boolean flashing = false;
    /**
     * Screen-space Y of the ghost, seeded from posY when the first ghost frame is reached. tick
     * lowers it by 2 each tick.
     */
    private int climbY; // Ghost Y while dying
    public boolean dead = false;
    /**
     * Far spray point (fixed-point), set by prepareAttack. It is the X where the far column of
     * fire slots is probed and where falling water is drawn when facing left.
     */
    int attackX;
    int attackY;
    int attackReachX; // Candidate attack X for measurement
    int attackReachY; // Candidate attack Y for measurement
    /**
     * Twelve slots filled by computeHazardSlots: slot 2*row holds the hazard found in the near
     * column and slot 2*row+1 the one in the far column, for up to six rows below the spray.
     */
    private FireHazard[] sprayedHazards = new FireHazard[]{null,null,null,null,null,null,null,null,null,null,null,null};
    private boolean drawingSwim = false; // Controls swim animation
    /**
     * Number of rows the falling water can drop through, from computeHazardSlots. Zero means no
     * falling water, so fires ignite right away.
     */
    private int hazardCount = 0;
    /**
     * Full falling-water column height in pixels: hazardCount times 20.
     */
    private int hazardHeight;
    private int waterRise; // Current water level (animates up)
    /**
     * Set when waterRise reaches hazardHeight. It also triggers ignition of the stationary sprayed
     * hazards once, and it is reset by startAttack.
     */
    private boolean waterFull;
    /**
     * Integer.MAX_VALUE means nothing within reach, so the spray is not clipped. Any other value
     * is the clip width in pixels.
     */
    private int groundDistance = -1; // Distance from body edge to the next obstacle (-1 = blocked)

    /**
     * State codes as used by this class: 0 idle, 1 walking, 2 one step before stopping, 3
     * spraying, 4 jumping, 5 falling, 6 axe swing, 7 frozen, 8 burning and ghost, 9 shimmy on a
     * moving tile.
     */
    byte state = 0;
    /**
     * Written only by setState, so it keeps the last state that differed from the current one.
     * Falling drift reads it to slow down after a shimmy.
     */
    byte prevState; // Previous state
    
    /**
     * Index into jumpVelocities. It counts down while rising and up (capped at 8) while gravity
     * applies.
     */
    int airTick;
    /**
     * Incremented once per render() call. All animation and blink timing compares lastFrame,
     * lastBlinkTick and lastCycleTick against it, so animation speed follows the frame rate.
     */
    private int frameCounter;
    private int lastFrame;
    private int animFrame;
    /**
     * Incremented once per unpaused tick. State 2 uses it to stop one tick after landedTick.
     */
    private int tickCounter;
    private int landedTick;

    private byte moveInput = 2; // LEFT, RIGHT, STOP
    private long idleTimer; // Time of last facing change
    private long waitUntilMillis; // dash end time
    private static Image frozenImage;               // Frozen frame
    private static Image walkImage;      // Walk animation
    private static Image jumpUpImage;    // Jump ascending
    private static Image jumpDownImage;  // Jump descending
    private static Image axeImage;       // Axe swing
    private static Image waterImage;     // Water/swim animation
    private static Image recoilImage;    // Recoil frame
    private static Image crispyImage;    // Crispy death frame
    private static Image ghostImage;     // Ghost death frame
    private static Image shimmyImage;    // Shimmy frame
    private static Image shimmyHeadsImage;// Shimmy hair
    private static Image foamImage;      // Swim foam overlay
    private static Image fallingWaterImage; // Falling water
    private static Image invBehindImage; // Invincibility particles (behind)
    private static Image invFrontImage;  // Invincibility particles (front)
    private static Image iceBehindImage; // Ice effect (behind)
    private static Image iceFrontImage;  // Ice effect (front)
    /**
     * Set by loadImages and cleared by clearImages. freeImages does not touch it.
     */
    public static boolean imagesLoaded;

    private final int leftLimit; // Min world X
    private final int rightLimit; // Max world X
    private final int groundY; // Ground Y position
    /**
     * 20/14 px per tick, so walking crosses one 20 px tile in 14 ticks.
     */
    private final int walkSpeed;
    /**
     * 20/9 px per tick: the horizontal drift during jumps and falls. After a shimmy it is
     * quartered.
     */
    private final int fallSpeed;
    /**
     * True during post-hit invulnerability or invincibility. It suppresses hazard hits and drives
     * blinking.
     */
    private boolean stunned;
    /**
     * End of the 2000 ms invulnerability set by takeDamage. It is ignored while invincible.
     */
    private long invulnUntil;
    /**
     * Toggled by updateAnimation. render skips drawing while it is true and stunned is set, which
     * makes the sprite blink.
     */
    public boolean blinkPhase; // Blink state
    private int lastBlinkTick;
    public boolean hasHydrants; // hydrants left to set
    public boolean hasIceProtection; // Ice protection active
    public boolean invincible; // Invincibility
    /**
     * Counts down by one each tick from 300. In the last 75 ticks the invincibility overlay is
     * drawn only on odd frames.
     */
    private int invincibleTicks;
    public byte hydrantCount;
    /**
     * Counts down per absorbed hit. At 1 or fewer the sprite blinks, and at zero protection ends.
     */
    public byte iceHitsLeft; // Remaining ice protection hits
    private int lastCycleTick;
    private int flickerFrame;
    private int iceFrame;
    /**
     * Cleared when a goal ladder ends the round. render then stops drawing the avatar.
     */
    private boolean canInteract = true;
    public short firesPutOut; // fires put out this round

    // Animation frame sequences
    private final byte[] walkFrames = new byte[]{0, 1, 2, 1};
    /**
     * Only its length (3) is used: it times the axe swing, which ends after three frame steps.
     */
    private final byte[] landFrames = new byte[]{0, 1, 2};
    /**
     * Frame sequence for state 7, cycled every fourth frame once 4000 ms have passed since
     * stateStartMillis.
     */
    private final byte[] fallFrames = new byte[]{2, 1, 3, 0, 2, 2, 2, 2, 2, 3};
    private final byte[] swingFrames = new byte[]{0, 1, 2, 3, 4, 4, 4, 5, 5, 5}; // Spray sequence
    /**
     * 20/4 = 5, so the falling water grows 5 px per spray frame step. A 40 px column fills in 8
     * steps.
     */
    private final int waterRiseAmount = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(4));
    /**
     * Death sequence: values 2 to 4 are burning frames and 5 and 6 are the two ghost frames.
     * updateAnimation alternates between the last two entries forever.
     */
    private final byte[] climbFrames = new byte[]{2, 2, 2, 3, 2, 3, 2, 4, 4, 4, 5, 6};
    /**
     * 20/20 = 1 px per tick of horizontal travel while shimmying.
     */
    private final int glideSpeed = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(20));
    /**
     * Only its length (2) is used, to toggle the shimmy frame between 0 and 1.
     */
    private final byte[] idleFrames = new byte[]{0, 1};
    
    // Sprite sheet clip offsets
    private final int[] axeOffsetsX = new int[]{0, 29, 47, 79, 107, 126}; // Axe frame X offsets (left)
    /**
     * Paired with axeOffsetsX in render so each axe frame of varying width is placed against posX.
     * Indices 0 to 2 are facing left and 3 to 5 facing right.
     */
    private final int[] axeFrameEnds = new int[]{2, 37, 74, 105, 119, 130}; // Axe frame widths
    /**
     * X start of each frame in the water sheet: entries 0 to 5 face left and 6 to 11 face right.
     * The last frame's width comes from the image width.
     */
    private final int[] swimOffsets = new int[]{0, 12, 31, 53, 76, 92, 100, 112, 131, 154, 177, 193}; // Swim frame X offsets
    /**
     * X start of each of three pieces in the foam sheet. Pieces 0 and 1 are the settled foam
     * frames and piece 2 is the foam at the rising water front.
     */
    private final int[] shimmyOffsets = new int[]{0, 14, 28}; // Foam frame X offsets
    /**
     * The crispy sheet has the burning frame in its first 11 px and the later frames after that.
     */
    private final int[] ghostOffsets = new int[]{0, 11}; // Ghost/crispy
    /**
     * X start of the two shimmy frames in the shimmy sheet.
     */
    private final int[] shimmyHeadOffsets = new int[]{0, 20}; // Shimmy head offsets X
    /**
     * Head X nudge in pixels: entries 0 and 1 for frames 0 and 1 facing left, and entries 2 and 3
     * facing right.
     */
    private final int[] shimmyWidths = new int[]{7, 5, 5, 3}; // Shimmy head positions
    /**
     * Filled once per instance by the constructor. Jumps walk it from index 8 down to 0 and
     * gravity walks it from 0 up to 8.
     */
    int[] jumpVelocities; // Jump velocity curve (fixed-point)

    public Avatar(byte startTileX, byte startTileY, byte startEnergy) {
        // Init movement constants
        this.halfWidth = (walkImage.getWidth() / 3 >> 1) >> 2;
        this.frameHeight = walkImage.getHeight();
        this.leftLimit = Core.intToFixed(this.halfWidth);
        // The board is 120 px wide, so the feet stay at least halfWidth from either side.
        this.rightLimit = Core.intToFixed(120 - this.halfWidth);
        // Used both as the jump height and as the scale of the velocity curve below.
        this.groundY = Core.intToFixed(37 - this.frameHeight);
        this.walkSpeed = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(14));
        this.fallSpeed = Core.fixedDivide(Core.intToFixed(20), Core.intToFixed(9));
        
        // Init jump velocity curve
        if (jumpVelocities == null) {
            // Step i is groundY*(2i-1)/81, so the steps grow as 1, 3, 5 … 17 parts of 81 and the
            // nine of them add up to about groundY. A full jump that subtracts every entry
            // therefore rises about groundY, and a fall that adds them from index 0 accelerates.
            this.jumpVelocities = new int[9];
            // Per-tick rise: differences of groundY - groundY/81 * i * i
            int avSqrt = Core.fixedMultiply(Core.intToFixed(9), Core.intToFixed(9));
            int prevPos = this.groundY;
            int avH = Core.fixedDivide(this.groundY, avSqrt);
            for (int i = 1; i < 10; i++) {
                int squared = Core.fixedMultiply(Core.intToFixed(i), Core.intToFixed(i));
                // The height after i ticks of a parabola, groundY minus groundY*i*i/81.
                // Subtracting consecutive heights gives the per-tick step, up to truncation in
                // fixedDivide.
                int gravity = -Core.fixedMultiply(squared, avH) + this.groundY;
                this.jumpVelocities[i - 1] = prevPos - gravity;
                prevPos = gravity;
            }
        }

        // Validate start position
        if (startTileX < 0 || startTileX > Core.world.width) {
            new StringBuffer().append("Avatar's starting Tile INVALID (passed initial X tile as ").append((int) startTileX).append(")").toString();
            Mid.game.quitGame();
        }
        if (startTileY < 0 || startTileY > Core.world.height) {
            new StringBuffer().append("Avatar's starting Tile INVALID (passed initial Y tile as ").append((int) startTileY).append(")").toString();
            Mid.game.quitGame();
        }

        // Place on starting tile
        this.placeAtTile(startTileX, startTileY);

        // Init energy state
        this.maxEnergy = 4 * startEnergy;
        this.energy = this.maxEnergy;
        this.frameCounter = 0;
        this.tickCounter = 0;
        this.justLanded = true;
        this.moveInput = 2;
        this.flashing = false;

        // Init boolean flags
        this.dead = false;
        this.isWaiting = false;
        this.stunned = false;
        this.blinkPhase = false;
        this.hasPipe = false;
        this.hasWheel = false;
        this.hasKeyCard = false;
        this.hazardTouched = false;
        this.pendingFall = false;
        this.firesPutOut = 0;
        this.finished = false;
        this.hasIceProtection = false;
        this.hasHydrants = false;
        this.invincible = false;
        this.dashRight = false;
        this.dashLeft = false;
        // Puts the avatar in state 0 with animation and timers reset, as the starting state.
        setGrounded(true);
    }

    // Load all avatar sprite sheets
    public static void loadImages() {
        walkImage = Mid.loadImage("/walking.png");
        jumpUpImage = Mid.loadImage("/jumpUp.png");
        jumpDownImage = Mid.loadImage("/jumpDown.png");
        waterImage = Mid.loadImage("/water.png");
        axeImage = Mid.loadImage("/axeswing.png");
        recoilImage = Mid.loadImage("/recoil.png");
        crispyImage = Mid.loadImage("/crispy.png");
        ghostImage = Mid.loadImage("/ghost.png");
        invBehindImage = Mid.loadImage("/invBehind.png");
        invFrontImage = Mid.loadImage("/invFront.png");
        shimmyImage = Mid.loadImage("/shimmy.png");
        shimmyHeadsImage = Mid.loadImage("/shimmyHeads.png");
        foamImage = Mid.loadImage("/foam.png");
        fallingWaterImage = Mid.loadImage("/fallingWater.png");
        iceBehindImage = Mid.loadImage("/iceBehind.png");
        iceFrontImage = Mid.loadImage("/iceFront.png");
        imagesLoaded = true;
    }

    // Clear all cached avatar images
    public static void clearImages() {
        frozenImage = null;
        walkImage = null;
        jumpUpImage = null;
        jumpDownImage = null;
        waterImage = null;
        axeImage = null;
        recoilImage = null;
        crispyImage = null;
        ghostImage = null;
        invBehindImage = null;
        invFrontImage = null;
        shimmyImage = null;
        shimmyHeadsImage = null;
        foamImage = null;
        fallingWaterImage = null;
        iceBehindImage = null;
        iceFrontImage = null;
        imagesLoaded = false;
    }

    // Place avatar at tile center
    private void placeAtTile(byte tileX, byte tileY) {
        // Centre of the tile horizontally, and 3 px above the tile's bottom edge for the feet.
        // Example: tile (2, 1) gives x 50 and y 37.
        this.posX = Core.intToFixed(tileX * 20 + 10);
        this.posY = Core.intToFixed((tileY + 1) * 20 - 3);
        // Columns 0 to 2 start facing right and higher columns start facing left.
        this.facingLeft = tileX > 2; // Face toward center on start
    }

    // Advance current animation frame
    private void updateAnimation() {
        // Skip frame advance while paused
        if (!Mid.game.paused) {
            // Called from render before frameCounter is incremented. A test such as lastFrame + 2
            // < frameCounter therefore advances the animation every third drawn frame.
            switch (this.state) {
            case 1: // Walking
            case 2: // Moving to tile (auto-walk)
                if (this.lastFrame + 2 < this.frameCounter) {
                    this.animFrame++;
                    if (this.animFrame >= this.walkFrames.length) {
                        this.animFrame = 0;
                    }
                    this.lastFrame = this.frameCounter;
                }
                break;
                
            case 3: // Water spray
                if (this.lastFrame + 1 < this.frameCounter) {
                    // Frames 2 and 3 alternate while the fire key is held. finishAttack later
                    // jumps animFrame to 5 so the tail frames play out.
                    if (this.animFrame == 2) {
                        this.animFrame = 3;
                    } else if (this.animFrame == 3) {
                        this.animFrame = 2;
                    } else {
                        this.animFrame++;
                        // prepareAttack must run before computeHazardSlots, because the slot scan
                        // reads the attack points it sets. Releasing the key before frame 2 jumps
                        // straight to the tail, so no scan or ignition happens.
                        if (this.animFrame == 2) { // At frame 2, compute hazard range
                            this.prepareAttack();
                            computeHazardSlots();
                            // No falling water: ignite stationary slots right away
                            if (this.hazardCount == 0) {
                                for (int i = 0; i < this.sprayedHazards.length; i++) {
                                    if (this.sprayedHazards[i] != null && this.sprayedHazards[i].isStationary()) {
                                        this.sprayedHazards[i].ignite(true);
                                    }
                                }
                            }

                        }
                    }
                    // Animate water rise
                    if ((this.animFrame == 2 || this.animFrame == 3) && this.hazardCount > 0 && !this.waterFull) {
                        // 5 px per step until the column reaches hazardHeight. Example:
                        // hazardCount 2 gives 40 px, full after 8 steps, and then the stationary
                        // hazards ignite once.
                        this.waterRise += Core.fixedToInt(this.waterRiseAmount);
                        if (this.waterRise >= this.hazardHeight) {
                            this.waterRise = this.hazardHeight;
                            this.waterFull = true;
                            for (int i = 0; i < this.sprayedHazards.length; i++) {
                                if (this.sprayedHazards[i] != null && this.sprayedHazards[i].isStationary()) {
                                    this.sprayedHazards[i].ignite(true);
                                }
                            }

                        }
                    }
                    this.lastFrame = this.frameCounter;
                    
                    // End of spray sequence: resume key input
                    if (this.animFrame >= this.swingFrames.length) {
                        // Returns to idle first. If a direction key is still held, the avatar
                        // turns to it and starts walking at once without the 200 ms turn delay.
                        setGrounded(true);
                        if (this.moveInput == 0) { // LEFT held: face left and walk
                            if (!this.facingLeft) toggleFacing(false);
                            enterWait();
                        } else if (this.moveInput == 1) { // RIGHT held: face right and walk
                            if (this.facingLeft) toggleFacing(false);
                            enterWait();
                        }
                    }
                }
                break;
                
            case 6: // Axe swing
                if (this.lastFrame + 2 < this.frameCounter) {
                    this.animFrame++;
                    if (this.animFrame >= this.landFrames.length) {
                        // After three steps the swing lands: the avatar goes idle and the block in
                        // front advances one damage stage.
                        setGrounded(true);
                        advanceTileChain();
                    }
                    this.lastFrame = this.frameCounter;
                }
                break;
                
            case 7:
                if (this.lastFrame + 3 < this.frameCounter) {
                    // The frame only starts cycling 4000 ms after stateStartMillis. On wrap the
                    // timer restarts, so the sequence repeats every four seconds or more.
                    if (System.currentTimeMillis() > this.stateStartMillis + 4000L) {
                        this.animFrame++;
                        if (this.animFrame >= this.fallFrames.length) {
                            this.animFrame = 0;
                            this.stateStartMillis = System.currentTimeMillis();
                            resetFrame();
                        }
                        this.lastFrame = this.frameCounter;
                    }
                }
                break;
                
            case 8: // Dying
                // Burning frames last 5 drawn frames and ghost frames (values 5 and above) last 9.
                if (this.lastFrame + (this.climbFrames[this.animFrame] >= 5 ? 8 : 4) < this.frameCounter) {
                    if (this.climbFrames[this.animFrame] < 5) { // Burning frames
                        this.animFrame++;
                        if (this.climbFrames[this.animFrame] == 5) { // Ghost starts at the avatar's Y
                            // The ghost rises from the feet position at the moment the burning
                            // frames end. Index 10 is the first entry with value 5.
                            this.climbY = Core.fixedToInt(this.posY);
                        }
                    } else if (this.climbFrames[this.animFrame] == 5) { // Alternate ghost frames
                        // Entry 5 (index 10) moves to index 11 (value 6), and entry 6 moves back
                        // to index 10, so the two ghost frames alternate.
                        this.animFrame = this.climbFrames.length - 1;
                    } else {
                        this.animFrame = this.climbFrames.length - 2;
                    }
                    this.lastFrame = this.frameCounter;
                }
                break;
                
            case 9: // Shimmy
                if (this.lastFrame + 4 < this.frameCounter) {
                    this.animFrame++;
                    if (this.animFrame >= this.idleFrames.length) {
                        this.animFrame = 0;
                    }
                    this.lastFrame = this.frameCounter;
                }
                break;
            }
            
            // Stunned / warning blinking
            if (this.stunned) {
                // Invincibility cycles the particle overlay every fourth frame. An ordinary stun
                // toggles blinkPhase every third frame.
                if (this.invincible) {
                    if (this.lastCycleTick + 3 < this.frameCounter) {
                        cycleFlicker(false);
                    }
                } else {
                    if (this.lastBlinkTick + 2 < this.frameCounter) {
                        this.blinkPhase = !this.blinkPhase;
                        this.lastBlinkTick = this.frameCounter;
                    }
                }
            } else if (this.hasIceProtection && this.iceHitsLeft <= 1 && this.lastBlinkTick + 2 < this.frameCounter) {
                this.blinkPhase = !this.blinkPhase;
                this.lastBlinkTick = this.frameCounter;
            }
        }
    }

    // Advance per-tick physics state machine
    public final void tick() {
    	 // Each unpaused call computes a candidate position in tryX/tryY, applies gravity or rise,
    	 // resolves platforms and walls, commits it to posX/posY, and then checks hazards and
    	 // pickups at the new spot.
    	 try {
            // Skip physics while paused
            if (!Mid.game.paused) {
                // No blinking while the round is stopped
                if (Core.roundStopped) {
                    this.blinkPhase = false;
                }
                // Counts only unpaused ticks, so the one-tick stop in state 2 ignores pauses.
                this.tickCounter++;

                // Process queued ladder moves
                if (this.dashLeft) {
                    // A ladder move up is two 20 px rows. The queued move consumes the whole tick,
                    // so no physics runs until the next one.
                    this.posY -= Core.intToFixed(40);
                    // Centres X on the tile column after the move. Example: x 47 becomes 50.
                    snapToTileCenter();
                    this.dashLeft = false;
                    return;
                }
                if (this.dashRight) {
                    this.posY += Core.intToFixed(40);
                    snapToTileCenter();
                    this.dashRight = false;
                    return;
                }

                // Wait for key hold input
                if (this.isWaiting) {
                    // Set by useTile or performAction for 400 ms after a ladder move. The early
                    // return freezes physics and hides the avatar meanwhile.
                    if (System.currentTimeMillis() < this.waitUntilMillis) {
                        return;
                    }
                    this.isWaiting = false;
                    // A direction pressed during the wait only stored moveInput. Once the wait
                    // ends it is applied here by facing that way and walking.
                    if (this.moveInput == 0) {
                        this.facingLeft = true;
                        enterWait();
                    } else if (this.moveInput == 1) {
                        this.facingLeft = false;
                        enterWait();
                    }
                }

                // Movement starts from the committed position each tick. posX/posY change only at
                // the commit below, apart from ladder moves and drop-through.
                this.tryX = this.posX;
                this.tryY = this.posY;
                byte climbFrame;

                // Process current movement state
                switch (this.state) {
                case 1: // Walking
                    if (this.facingLeft) {
                        this.tryX -= this.walkSpeed;
                    } else {
                        this.tryX += this.walkSpeed;
                    }
                    break;
                case 2: // Moving to tile center
                    if (this.facingLeft) {
                        this.tryX -= this.walkSpeed;
                    } else {
                        this.tryX += this.walkSpeed;
                    }
                    // setGrounded(false) recorded landedTick when the walk key was released. The
                    // avatar takes one more walking step and on the following tick becomes idle.
                    if (this.tickCounter >= this.landedTick + 1) {
                        setGrounded(true);
                    }
                    break;
                case 4: // Jumping up
                    // Rising subtracts the velocity at airTick. The jump starts at index 8, so the
                    // first step is the largest and the rise slows.
                    this.tryY -= this.jumpVelocities[this.airTick];
                    if (!this.justLanded) {
                        this.tryX += this.facingLeft ? -this.fallSpeed : this.fallSpeed;
                    }
                    break;
                case 5: // Falling
                    if (!this.justLanded) {
                        // After leaving a shimmy the drift is a quarter of fallSpeed, so the
                        // avatar barely moves sideways while falling.
                        if (this.prevState == 9) {
                            this.tryX += this.facingLeft ? -(this.fallSpeed >> 2) : this.fallSpeed >> 2;
                        } else {
                            this.tryX += this.facingLeft ? -this.fallSpeed : this.fallSpeed;
                        }
                    }
                    break;
                case 8: // Dying
                    // Ghost frames: the ghost rises by 2 px per tick until it leaves the screen
                    climbFrame = this.climbFrames[this.animFrame];
                    if (climbFrame == 5 || climbFrame == 6) {
                        // The ghost rises 2 px per tick. When it passes the threshold built from
                        // the HUD floor and hudY the round ends as a loss and the tick stops.
                        this.climbY -= 2;
                        if (this.climbY < Core.hud.floor * 120 - Core.hud.hudY) {
                            Mid.game.endRound(false);
                            return;
                        }
                    }
                    break;
                case 9: // Shimmy
                    if (this.facingLeft) {
                        this.tryX -= this.glideSpeed;
                    } else {
                        this.tryX += this.glideSpeed;
                    }
                    break;
                }

                // Stunned: clear invincibility after duration
                if (this.stunned) {
                    if (this.invincible) {
                        // Invincibility is counted in ticks (300 from the pickup) and plain
                        // post-hit invulnerability in wall-clock time (2000 ms). Both end by
                        // clearing stunned and blinkPhase.
                        this.invincibleTicks--;
                        if (this.invincibleTicks > 0) {
                            // Still invincible
                        } else {
                            this.stunned = false;
                            this.blinkPhase = false;
                            this.invincible = false;
                        }
                    } else if (System.currentTimeMillis() > this.invulnUntil) {
                        this.stunned = false;
                        this.blinkPhase = false;
                    }
                }

                // Clamp horizontal position to world bounds
                if (this.tryX < this.leftLimit) {
                    this.tryX = this.leftLimit;
                } else if (this.tryX > this.rightLimit) {
                    this.tryX = this.rightLimit;
                }

                // Cleared before the landing check so it only stays true while standing on a
                // moving tile this tick.
                this.hazardTouched = false;

                // Not jumping: apply gravity and land on platforms
                if (this.state != 4) {
                    // Gravity
                    this.tryY += this.jumpVelocities[this.airTick];
                    ++this.airTick;
                    if (this.airTick >= this.jumpVelocities.length) {
                        // Holds the fall at the largest step, index 8, for terminal speed.
                        this.airTick = this.jumpVelocities.length - 1;
                    }

                    // Platform collision (below / ground)
                    Platform tile = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
                    if (tile != null) {
                        if (tile.collides(this)) {
                            this.hazardTouched = tile.isMoving();
                            // Only walking, stopping, jumping, falling and a started shimmy reset
                            // the fall counter and re-evaluate input. Idle, spraying, axe, frozen
                            // and burning keep their state.
                            if (canAct()) {
                                this.airTick = 0;
                                if (this.moveInput == 0) {
                                    this.facingLeft = true;
                                    enterWait();
                                } else if (this.moveInput == 1) {
                                    this.facingLeft = false;
                                    enterWait();
                                } else if (this.state != 2) {
                                    setGrounded(true);
                                }
                            }
                            // Snaps the feet onto the tile top and marks justLanded, so the next
                            // airborne phase has no drift unless a direction is pressed.
                            this.tryY = Core.intToFixed(tile.getTopY());
                            tile.onHit((byte) 0);
                            this.justLanded = true;
                        } else if (this.state != 8) {
                            // No supporting tile means falling, except while dying, so the death
                            // animation stays in place.
                            setState((byte) 5);
                        }
                    } else if (this.state != 8) {
                        setState((byte) 5);
                    }
                } else {
                    // Rising: stop at ceilings
                    if (this.airTick == 0) {
                        // At index 0 every velocity entry has been used and the apex is reached,
                        // so the state switches to falling.
                        setState((byte) 5);
                    } else {
                        this.airTick--;
                    }
                    Platform top = Core.world.getPlatformAt(Core.fixedToInt(this.tryX), Core.fixedToInt(this.tryY));
                    // Probes the tile at the feet and the tile at head height. canPassThrough
                    // decides whether the head hits something, and if so the rise stops and the
                    // feet move to bottom.getBottomY.
                    Platform bottom = Core.world.getPlatformAt(Core.fixedToInt(this.tryX), Core.fixedToInt(this.tryY) - this.frameHeight);
                    if (top != null && top.canPassThrough(this, bottom)) {
                        this.airTick = 0;
                        setState((byte) 5);
                        this.tryY = Core.intToFixed(bottom.getBottomY(this));
                        bottom.onHit((byte) 1);
                    }
                    // Keeps the head inside the board: the feet may not rise above frameHeight,
                    // which puts the sprite top at y 0.
                    if (this.tryY < Core.intToFixed(this.frameHeight)) {
                        this.airTick = 0;
                        setState((byte) 5);
                        this.tryY = Core.intToFixed(this.frameHeight);
                    }
                }

                // Platform wall hit
                if (this.facingLeft) {
                    // Facing left, the wall test uses the old position and keeps the feet at least
                    // halfWidth+4 px right of the block's originX.
                    Platform block = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
                    if (block != null && block.isHitFromLeft(this)) {
                        this.tryX = this.posX;
                        if (block.isSlippery()) {
                        }
                        int wallX = Core.intToFixed(block.originX + this.halfWidth + 3 + 1);
                        if (this.tryX < wallX) {
                            this.tryX = wallX;
                        }
                    }
                } else {
                    // Facing right, the test probes the tile at the front edge of the candidate
                    // position. A hit cancels the horizontal move for this tick.
                    Platform block = Core.world.getPlatformAt(Core.fixedToInt(this.tryX) + this.halfWidth, Core.fixedToInt(this.tryY));
                    if (block != null && block.isLandedOn(this)) {
                        this.tryX = this.posX;
                    }
                }

                // Held direction after a turn: start walking once the delay has passed
                if (this.moveInput != 2) {
                    long dt = System.currentTimeMillis();
                    // After turning on the spot, toggleFacing stamped idleTimer. If the key is
                    // still held and the avatar is idle 200 ms later, it starts walking.
                    // resetInput sets idleTimer to 2, which makes the delay already passed.
                    if (dt > this.idleTimer + 200L && this.state == 0) {
                        enterWait();
                    }
                }

                // Commit point. Everything after this reads the new position.
                this.posX = this.tryX;
                this.posY = this.tryY;

                // Check hazard tile collision (unless currently stunned)
                FireHazard hazard;
                // Hits are ignored while stunned, which gives the 2000 ms invulnerability after
                // damage. checkHit decides whether the overlapping hazard actually touches the
                // avatar.
                if (!this.stunned && (hazard = Core.world.getHazardAt(Core.fixedToInt(this.tryX), Core.fixedToInt(this.tryY))) != null && hazard.checkHit(this)) {
                    // Ice protection uses up one hit and puts the hazard out instead of taking
                    // damage. The hazard is handed to addHazard in both cases.
                    if (!this.hasIceProtection) {
                        byte power = hazard.getPower();
                        takeDamage(power);
                    } else {
                        // Uses up one ice hit and advances the ice overlay frame. At zero hits the
                        // protection ends with a message.
                        tickSticky();
                        hazard.extinguishAndReward();
                    }
                    Core.world.addHazard(hazard);
                }

                // Check pickup contact
                Pickup pickup = Core.world.getPickupAt(Core.fixedToInt(this.tryX), Core.fixedToInt(this.tryY));
                // Pickups are ignored during the ladder wait. activate decides whether the pickup
                // takes effect, and only then does applyEffect run.
                if (pickup != null && !this.isWaiting && pickup.activate(this)) {
                    applyEffect(pickup.getType());
                    if (pickup.getType() != 6) {
                        Mid.vibrate(200);
                    }
                    if (pickup.triggered) {
                        Level.dirty = true;
                    }
                }

                // Clamp X to world bounds
                if (this.posX < this.leftLimit) {
                    this.posX = this.leftLimit;
                } else if (this.posX > this.rightLimit) {
                    this.posX = this.rightLimit;
                }

                return;
            }
        } catch (Throwable t) { }
    }

    // Check whether a landing may start walking
    private boolean canAct() {
        // State 9 may act only after a walk was started (pendingFall). A plain shimmy from
        // standing on a moving tile may not.
        if (this.state == 9) {
            return isAirborne();
        }
        switch (this.state) {
        case 0: // IMMOBILE
        case 3: // SPRAYING
        case 6: // AXE SWING
        case 7: // FREEZING
        case 8: // BURNING
            return false;
        default:
            return true;
        }
    }

    // Handle key press, returns if consumed
    public final boolean handleKey(int keyCode, boolean firstTime) {
        // Returns true when the key was consumed. Nothing responds once dead or while the round is
        // stopped.
        if (!dead && !Core.roundStopped) {
            // During the ladder wait only the direction is recorded. tick applies it when the wait
            // ends, and the key is reported as unconsumed.
            if (this.isWaiting) {
                switch (keyCode) {
                case -4: // RIGHT (pad)
                case 54: // RIGHT (keypad)
                    this.moveInput = 1;
                    return false;
                case -3: // LEFT (pad)
                case 52: // LEFT (keypad)
                    this.moveInput = 0;
                    return false;
                default:
                    return false;
                }
            }
            switch (keyCode) {
            case -4: // RIGHT (pad)
            case 54: // RIGHT (keypad)
                moveRight();
                return true;
            case -3: // LEFT (pad)
            case 52: // LEFT (keypad)
                moveLeft();
                return true;
            case -2: // DOWN (pad)
            case 56: // DOWN (keypad)
                performAction();
                return true;
            case 42: // '*'
                startLunge();
                return true;
            case 48: // '0'
                trySwingAxe();
                return true;
            case 49: // '1'
                // A diagonal jump: UP jumps straight up from a standstill, then a
                // pressed-and-released LEFT turns left and clears justLanded so the jump drifts
                // left. The release then resets moveInput. When already moving left the key only
                // jumps, and when moving right it does nothing.
                if (this.moveInput == 2) {
                    // Passing false as firstTime reaches useTile's isNewPress, which stops a
                    // ladder from being used by this combined key.
                    handleKey(-1, false);
                    handleKey(-3, false);
                    handleKeyRelease(-3);
                    return true;
                }
                if (this.moveInput == 0) {
                    handleKey(-1, false);
                    return true;
                }
                return true;
            case 51: // '3'
                // The mirror of key '1' toward the right.
                if (this.moveInput == 2) {
                    handleKey(-1, false);
                    handleKey(-4, false);
                    handleKeyRelease(-4);
                    return true;
                }
                if (this.moveInput == 1) {
                    handleKey(-1, false);
                    return true;
                }
                return true;
            case 55: // '7'
                startAttack();
                return true;
            case -5: // FIRE (pad)
            case 53: // FIRE (keypad)
                interact();
                return true;
            case -1: // UP (pad)
            case 50: // UP (keypad)
                useTile(true, firstTime);
                return true;
            default:
                return false;
            }
        }
        return false;
    }

    // Handle key release
    public final boolean handleKeyRelease(int keyCode) {
        // Runs even when dead or the round is stopped, so held-key flags can still be cleared.
        switch (keyCode) {
        case -4:
        case 54:
            stopRight();
            return true;
        case -3:
        case 52:
            stopLeft();
            return true;
        case 55:
            finishAttack();
            return true;
        case -5:
        case 53:
            releaseAction();
            return true;
        case -1:
        case 50:
            // A release passes false to useTile, so it does nothing.
            useTile(false, true);
            return true;
        default:
            return false;
        }
    }

    // Begin moving left
    private void moveLeft() {
        if (this.state == 8) return;
        this.moveInput = 0;

        // In the air, pressing left turns left and clears justLanded, so a vertical jump or fall
        // gains leftward drift from the next tick.
        if (this.state == 5) { // FALLING
            if (this.justLanded) {
                if (!this.facingLeft) toggleFacing(true);
                this.justLanded = false;
            } else {
                if (!this.facingLeft) toggleFacing(true);
            }
        } else if (this.state == 4) { // JUMPING
            if (this.justLanded) {
                if (!this.facingLeft) toggleFacing(true);
                this.justLanded = false;
            } else {
                if (!this.facingLeft) toggleFacing(true);
            }
        } else if ((this.state == 0 || this.state == 7) && !this.facingLeft) { // IMMOBILE / FREEZING
            toggleFacing(false);
            if (this.state == 7) setState((byte) 0);
        } else if ((this.state == 0 || this.state == 7) && this.facingLeft) {
            // Already facing left while idle: start walking at once.
            enterWait();
        } else if (isAirborne() && !this.facingLeft) {
            setGrounded(true);
            toggleFacing(false);
        }
    }

    // Stop leftward movement
    private void stopLeft() {
        if (this.state == 8) return;
        // Releasing left while walking left moves to state 2, so the avatar takes one more step
        // and stops. A shimmy state forces setGrounded to idle instead.
        if (this.state == 1 || (this.state == 9 && isAirborne())) {
            if (this.facingLeft) {
                setGrounded(false);
            } else if (this.moveInput == 1) {
                return;
            }
        }
        this.moveInput = 2;
    }

    // Begin moving right
    private void moveRight() {
        if (this.state == 8) return;
        this.moveInput = 1;

        // Mirror of moveLeft. The same states and order apply with the directions swapped.
        if (this.state == 5) { // FALLING
            if (this.justLanded) {
                if (this.facingLeft) toggleFacing(true);
                this.justLanded = false;
            } else {
                if (this.facingLeft) toggleFacing(true);
            }
        } else if (this.state == 4) { // JUMPING
            if (this.justLanded) {
                if (this.facingLeft) toggleFacing(true);
                this.justLanded = false;
            } else {
                if (this.facingLeft) toggleFacing(true);
            }
        } else if ((this.state == 0 || this.state == 7) && this.facingLeft) { // IMMOBILE / FREEZING
            toggleFacing(false);
            if (this.state == 7) setState((byte) 0);
        } else if ((this.state == 0 || this.state == 7) && !this.facingLeft) {
            enterWait();
        } else if (isAirborne() && this.facingLeft) {
            setGrounded(true);
            toggleFacing(false);
        }
    }

    // Stop rightward movement
    private void stopRight() {
        if (this.state == 8) return;
        if (this.state == 1 || (this.state == 9 && isAirborne())) {
            if (!this.facingLeft) {
                setGrounded(false);
            } else if (this.moveInput == 0) {
                return;
            }
        }
        this.moveInput = 2;
    }

    // Begin water spray
    private void startAttack() {
        if (this.state == 8) return;
        // Spraying is not allowed in the air or during an axe swing. Pressing it while already
        // spraying restarts the sequence.
        if (this.state == 4 || this.state == 6 || this.state == 5) return;
        // setGrounded(true) resets animFrame to 0 before the state becomes 3, so every spray
        // starts from the first frame.
        setGrounded(true); setState((byte) 3);
        // Must run while drawingSwim is false, so the body edge is measured with the recoil
        // frame's half width.
        findLandingDistance();
        this.lastFrame = this.frameCounter;
        this.waterFull = false;
    }

    // End water spray
    private void finishAttack() {
        if (this.state == 8) return;
        if (this.state != 3) return;
        // Release tracked hazards
        for (int i = 0; i < this.sprayedHazards.length; i++) {
            // Every slot is cleared, so a later scan starts empty. Slots left empty by
            // computeHazardSlots are skipped.
            if (this.sprayedHazards[i] != null) {
                this.sprayedHazards[i].extinguish();
                this.sprayedHazards[i] = null;
            }
        }
        // Jumps into the tail of the swing sequence. updateAnimation then takes five more steps
        // and returns to idle.
        this.animFrame = 5;
    }

    // Handle interaction action press
    private void interact() {
        // Check if standing on pickup
        Pickup pickup = Core.world.getPickupAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
        // tryReward runs before the type check, so any pickup whose tryReward succeeds ends the
        // fire action here, even when pickup 9 refuses.
        if (pickup != null && pickup.tryReward(this)) {
            if (pickup.getType() == 9) {
                // Pickup 9 acts only when both the pipe and the wheel are held. Otherwise tryReward
                // has shown the refusal and the key does nothing further.
                if (hasCompleted()) {
                    Mid.vibrate(200);
                    Core.hud.showMessage(Mid.game.menuLabelL);
                    finished = true;
                    Mid.playEndTheme((byte) 4);
                    // Pickup 9 with pipe and wheel finishes the avatar, plays the end theme and
                    // asks the world to reset.
                    Core.world.resetPending = true;
                }
            } else if (pickup.getType() == 10) {
                Mid.vibrate(200);
                Core.hud.showMessage(Mid.game.menuLabelM);
                Core.world.markReady();
                Mid.playEndTheme((byte) 4);
                Mid.game.valvesClosed++;
            }
            return;
        }

        // Collect the item on tile type 19
        Platform standingOn = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
        // Tile type 19 gives the key card once and turns into type 20, so the same tile cannot
        // give it again.
        if (!this.hasKeyCard && standingOn != null && standingOn.type == 19) {
            this.hasKeyCard = true;
            Core.hud.showMessage(Mid.game.menuLabelN);
            standingOn.type = 20;
            Mid.playEndTheme((byte) 4);
            Mid.vibrate(200);
            Core.hud.requestRedraw();
            return;
        }

        // Reached only when neither a pickup nor the key-card tile handled the press.
        startAttack();
    }

    // Handle fire key release
    private void releaseAction() {
        finishAttack();
    }

    // Use current tile interaction (ladder up), otherwise jump
    private void useTile(boolean firstTime, boolean isNewPress) {
        if (this.state == 8) return;

        // firstTime is true for a press and false for a release. Only a press does anything.
        if (firstTime) {
            byte tile = Core.world.getCellType(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
            // Ladders need the feet within the middle of the tile (see isCenteredOnTile) and a
            // genuine new press, not the combined jump keys.
            if (tile == 1 && isCenteredOnTile() && isNewPress) {
                boolean isGoal = false;
                int col = Core.fixedToInt(this.posX) / 20;
                int row = Core.fixedToInt(this.posY) / 20;
                // In mode 2, the goal cell ends the round instead of climbing. stunned and
                // canInteract stop further input effects and hide the avatar.
                if (Core.world.mode == 2 && col == Core.world.goalPos[0] && row == Core.world.goalPos[1]) {
                    this.stunned = true;
                    isGoal = true;
                    this.canInteract = false;
                    if (Mid.game.isFirstRound()) {
                        // On the first round, nextLevel returning false ends the round. Otherwise
                        // the level change is left to nextLevel and the avatar just stops.
                        if (!Mid.game.nextLevel()) {
                            Mid.game.endRound(true);
                            return;
                        }
                    } else {
                        Core.hud.showMessage(Mid.game.menuLabelO);
                        Mid.game.endRound(true);
                        this.stunned = true;
                        this.canInteract = false;
                    }
                }
                if (isGoal) return;

                // Move up 40 px
                this.dashLeft = true;
                this.waitUntilMillis = System.currentTimeMillis() + 400L;
                this.isWaiting = true;
                this.stateStartMillis = System.currentTimeMillis();
                // At the board edges the avatar turns toward the centre: column 0 faces right and
                // column 5 faces left. Other columns keep their facing.
                if (col == 0) {
                    this.facingLeft = false;
                } else {
                    if (col != 5) return;
                    this.facingLeft = true;
                }
                return;
            }
            // Anywhere that is not a usable ladder, UP jumps.
            startLunge();
        }
    }

    // Down action (ladder down, drop, hydrant)
    private void performAction() {
        if (this.state == 8) return;

        // Check for ladder-down tile
        byte tile = Core.world.getCellType(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
        // Mirror of the ladder-up case for tile type 2, moving 40 px down. In mode 2 the goal cell
        // ends the round straight away.
        if (tile == 2 && isCenteredOnTile()) {
            boolean isGoal = false;
            int col = Core.fixedToInt(this.posX) / 20;
            int row = Core.fixedToInt(this.posY) / 20;
            if (Core.world.mode != 2 || col != Core.world.goalPos[0] || row != Core.world.goalPos[1]) {
                // Move down 40 px
                this.dashRight = true;
                this.waitUntilMillis = System.currentTimeMillis() + 400L;
                this.isWaiting = true;
                this.stateStartMillis = System.currentTimeMillis();
                if (col == 0) {
                    this.facingLeft = false;
                } else {
                    if (col != 5) return;
                    this.facingLeft = true;
                }
            } else {
                Mid.game.endRound(true);
                Core.hud.showMessage(Mid.game.menuLabelO);
                this.stunned = true;
                isGoal = true;
                this.canInteract = false;
            }
            if (isGoal) return;
        } else if (isHanging()) {
            // Drop through
            setState((byte) 5);
            // Drop-through from a moving tile: the feet move to the tile's originY and a straight
            // fall starts from the slowest gravity step.
            this.posY = Core.intToFixed(Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY)).originY);
            this.justLanded = true;
            this.airTick = 0;
        } else if (this.hasHydrants && !isHanging() && !isStandingOnSolid()
                   && (this.state == 0 || this.state == 7 || (this.state == 9 && !isAirborne()))) {
            // Set a hydrant
            this.hydrantCount--;
            if (this.hydrantCount <= 0) this.hasHydrants = false;
            Core.world.addHydrant(this);
            // Example: three hydrants become 2 and show the plural message. At 1 the singular
            // label is shown, and at 0 the third message is shown and hasHydrants is already
            // false.
            if (this.hydrantCount > 1) {
                Core.hud.showMessage(new StringBuffer().append(this.hydrantCount).append(" ").append(Mid.game.menuLabelF).append(" ").append(Mid.game.menuLabelP).toString());
            } else if (this.hydrantCount == 1) {
                Core.hud.showMessage(new StringBuffer().append(this.hydrantCount).append(" ").append(Mid.game.menuLabelE).append(" ").append(Mid.game.menuLabelP).toString());
            } else {
                Core.hud.showMessage(new StringBuffer().append(Mid.game.menuLabelQ).append(" ").append(Mid.game.menuLabelF).append(" ").append(Mid.game.menuLabelR).toString());
            }
        } else {
            // With no ladder, drop or hydrant available, DOWN swings the axe if allowed.
            trySwingAxe();
        }
    }

    // Attempt axe swing
    private void trySwingAxe() {
        if (!this.hasKeyCard) return;
        // The axe is refused in the air, while spraying or while already swinging.
        if (this.state == 4 || this.state == 5 || this.state == 3 || this.state == 6) return;
        setGrounded(true);
        setState((byte) 6);
        // Restarts the frame count so the swing lasts three full frame steps.
        resetFrame();
    }

    // Start walking in the facing direction
    private void enterWait() {
        // Already walking or shimmying: the call does nothing, so repeated input does not restart
        // the walk animation.
        if (this.state == 1 || this.state == 9) return;
        // On a moving tile the walk uses the shimmy state, which moves at glideSpeed instead of
        // walkSpeed.
        setState(this.hazardTouched ? (byte) 9 : (byte) 1);
        resetFrame();
        // Marks that a walk has begun. canAct and the turning logic read it through isAirborne.
        this.pendingFall = true;
    }

    // Set grounded state
    public final void setGrounded(boolean grounded) {
        // A shimmy cannot enter state 2, so stopping while shimmying always goes straight to idle.
        if (this.state == 9) {
            grounded = true;
        }
        if (grounded) {
            setState((byte) 0);
            resetFrame();
            this.stateStartMillis = System.currentTimeMillis();
            this.pendingFall = false;
        } else {
            // Records the tick so state 2 takes exactly one more walking step before tick calls
            // setGrounded(true).
            this.landedTick = this.tickCounter;
            setState((byte) 2);
        }
    }

    // Reset movement input
    public final void resetInput() {
        this.moveInput = 2;
        // A timestamp far in the past, so the 200 ms turn delay in tick is already over.
        this.idleTimer = 2L;
    }

    // Begin a jump
    private void startLunge() {
        if (this.state != 4 && this.state != 5 && this.state != 6 && this.state != 3) {
            // Jump straight up only from standstill without a held direction
            if (this.state != 0 && this.state != 7) {
                this.justLanded = false;
            } else if (this.moveInput != 0 && this.moveInput != 1) {
                this.justLanded = true;
            } else {
                this.justLanded = false;
            }
            setState((byte) 4);
            // The rise begins with the largest step (index 8) and counts down. See the
            // jumpVelocities curve.
            this.airTick = this.jumpVelocities.length - 1;
            // Cleared so the jump does not keep the moving-tile flag. The landing recomputes it.
            this.hazardTouched = false;
            Mid.game.jumpCount++;
        }
    }

    // Toggle facing direction, optionally reset wait timer
    private void toggleFacing(boolean keepWaiting) {
        this.facingLeft = !this.facingLeft;
        // Turning while idle or frozen restarts the state timer, which delays the state 7
        // animation cycle.
        if (this.state == 0 || this.state == 7) {
            this.stateStartMillis = System.currentTimeMillis();
        }
        // Only ground turns stamp idleTimer, which starts the 200 ms walk delay. Air turns pass
        // true and leave it alone.
        if (!keepWaiting) {
            this.idleTimer = System.currentTimeMillis();
        }
    }

    // Render avatar sprite
    public final void render(Graphics g, int offsetX, int offsetY) {
        // Hidden during the ladder wait and after a goal ladder. Because updateAnimation runs
        // below, the animation also pauses then.
        if (this.isWaiting) return;
        if (!this.canInteract) return;
        // Animation advances once per drawn frame before frameCounter is incremented. The
        // comparisons in updateAnimation depend on this order.
        updateAnimation();
        this.frameCounter++;

        // Draw red flash overlay on hit
        if (this.flashing) {
            this.flashing = false;
            g.setColor(-65536);
            // The flash is clipped to the 120×120 board and lasts a single frame, and it requests
            // a full redraw afterwards.
            BoardView.clipToBoard(g, BoardView.boardLeft, BoardView.boardTop, 120, 120);
            g.fillRect(0, 0, Core.screenWidth, Core.screenHeight);
            Mid.game.needsRedraw = true;
            Core.hud.requestRedraw();
        }
        // Blink while stunned
        if (this.stunned && this.blinkPhase) return;

        int origState = 0;
        boolean switchedToShimmy = false;

        // Temporarily switch to shimmy sprite while standing on a moving platform
        if (this.state == 0 && this.hazardTouched) {
            origState = this.state;
            this.setState((byte) 9);
            switchedToShimmy = true;
        }

        try {
            int frameWidth = getFrameWidth();
            int frameHeight = getFrameHeight();
            // The feet are at posY, so the sprite's top is one frame height above them.
            int drawY = Core.fixedToInt(this.posY) + offsetY - frameHeight;
            int drawX;

            // Axe frames have variable widths - need special centering
            if (this.state == 6) { // AXE SWING
                if (this.facingLeft) { // LEFT
                    // Axe frames differ in width, so the horizontal offset comes from the frame
                    // tables rather than half the frame width.
                    drawX = Core.fixedToInt(this.posX) + offsetX - (this.axeFrameEnds[this.animFrame] - this.axeOffsetsX[this.animFrame]);
                } else { // RIGHT
                    drawX = Core.fixedToInt(this.posX) + offsetX - (this.axeFrameEnds[3 + this.animFrame] - this.axeOffsetsX[3 + this.animFrame]);
                }
            } else {
                drawX = Core.fixedToInt(this.posX) + offsetX - (frameWidth >> 1);
            }

            // Draw effect overlay behind avatar
            if (this.invincible) {
                drawInvincibleOverlay(g, true);
            } else if (this.hasIceProtection) {
                drawIceOverlay(g, true);
            }

            // Sprite sheets are drawn by clipping to one frame's rectangle and drawing the whole
            // sheet shifted left by that frame's offset. Anchor 20 is TOP|LEFT in the Graphics
            // API.
            BoardView.clipToBoard(g, drawX, drawY, frameWidth, frameHeight);
            g.drawImage(currentImage(), drawX - getImageOffsetX(), drawY - getImageOffsetY(), 20);

            // Draw state overlays
            if (this.state != 7) { // Not FREEZING
                if (this.state == 3) { // SPRAYING
                    if (this.facingLeft) {
                        // The splash is anchored at the body's front bottom corner: the left edge
                        // when facing left and the right edge when facing right.
                        drawWaterSplash(g, drawX, drawY + frameHeight);
                    } else {
                        drawWaterSplash(g, drawX + frameWidth, drawY + frameHeight);
                    }
                } else if (this.state == 8) { // BURNING
                    // Only the crispy frame (value 3) adds the 8 px top strip from the crispy
                    // sheet.
                    if (this.climbFrames[this.animFrame] == 3) {
                        drawCrispy(g, drawX, drawY);
                    }
                } else if (this.state == 9) { // SHIMMY
                    drawShimmyHeads(g, drawX, drawY);
                }
            }

            // Draw effect overlay in front of avatar
            if (this.invincible) {
                drawInvincibleOverlay(g, false);
            } else if (this.hasIceProtection) {
                drawIceOverlay(g, false);
            }
        } catch (Throwable t) { }

        // Restore state after draw
        if (switchedToShimmy) {
            // Puts back idle after the shimmy-sprite swap. This happens even when drawing threw an
            // exception.
            this.setState((byte) origState);
        }

        // Reset clip to full screen
        g.setClip(0, 0, Core.screenWidth, Core.screenHeight);
    }

    // Reset animation frame
    private void resetFrame() {
        // Aligns the frame timer with the current frame so the new animation's first frame gets a
        // full duration.
        this.lastFrame = this.frameCounter;
        this.animFrame = 0;
    }
    
    // Apply damage
    private void takeDamage(byte power) {
        // Damage is ignored once energy is gone or death has begun, so extra hits cannot restart
        // the death sequence.
        if (this.energy <= 0) return;
        if (this.dead) return;
        this.energy -= power;
        Mid.game.burnCount++;
        Mid.vibrate(500);
        this.flashing = true;
        
        // Example: energy 12 with power 4 leaves 8 and a 2000 ms stun. A third such hit reaches 0
        // and starts burning.
        if (this.energy <= 0) {
            // Death
            this.dead = true;
            // resetFrame after setState starts climbFrames at index 0, the first burning frame.
            setState((byte) 8); // BURNING
            resetFrame();
            BoardView.message = null;
            Mid.playEndTheme((byte) 3);
            Mid.game.deathCount++;
        } else {
            // Stunned with invulnerability
            this.stunned = true;
            this.blinkPhase = false;
            this.lastBlinkTick = this.frameCounter;
            this.invulnUntil = System.currentTimeMillis() + 2000L;
        }
    }
    
    // Free loaded images
    public static void freeImages() {
        // Unlike clearImages, it leaves foamImage, fallingWaterImage, the ice sheets and
        // imagesLoaded untouched, and then asks for garbage collection.
        frozenImage = null;
        walkImage = null;
        jumpUpImage = null;
        jumpDownImage = null;
        axeImage = null;
        waterImage = null;
        recoilImage = null;
        crispyImage = null;
        ghostImage = null;
        invBehindImage = null;
        invFrontImage = null;
        shimmyImage = null;
        shimmyHeadsImage = null;
        System.gc();
    }
    
    // Current display image
    private Image currentImage() {
        switch (this.state) {
        case 0: // IMMOBILE
        case 1: // WALKING
        case 2: // MOVING TO
            return walkImage;
        case 3: // SPRAYING
            // drawWaterSplash sets drawingSwim while it draws, so this and the size helpers switch
            // to the water sheet only during that call.
            return this.drawingSwim ? waterImage : recoilImage;
        case 4: // JUMPING
            return jumpUpImage;
        case 5: // FALLING
            return jumpDownImage;
        case 6: // AXE SWING
            return axeImage;
        case 7: // FREEZING
            return frozenImage;
        case 8: // BURNING
            return crispyImage;
        case 9: // SHIMMY
            return shimmyImage;
        default:
            return null;
        }
    }
    
    // Compute horizontal draw offset for sprite sheet clipping
    private int getImageOffsetX() {
        int offset = 0;
        int frameWidth = getFrameWidth();
        byte frame;
        switch (this.state) {
        // Walking sheets hold left-facing frames 0 to 2 followed by right-facing frames 3 to 5.
        // Idle uses frame 1 of each half.
        case 0: // IMMOBILE
            if (!this.facingLeft) offset += frameWidth * 3;
            offset += frameWidth;
            break;
        case 1: // WALKING
        case 2: // MOVING TO
            if (!this.facingLeft) offset += frameWidth * 3;
            // Example: a 12 px frame facing right on walk frame value 2 gives 36 + 24 = 60.
            offset += this.walkFrames[this.animFrame] * frameWidth;
            break;
        case 3: // SPRAYING
            if (!this.drawingSwim) {
                if (!this.facingLeft) offset += frameWidth;
            } else {
                // Right-facing water frames are 6 entries later. Example: animFrame 7 gives value
                // 5, plus 6 is 11, so the offset is 193.
                frame = this.swingFrames[this.animFrame];
                if (!this.facingLeft) frame += 6;
                offset += this.swimOffsets[frame];
            }
            break;
        case 4: // JUMPING
        case 5: // FALLING
            if (!this.facingLeft) offset += frameWidth;
            break;
        case 6: // AXE SWING
            frame = (byte) this.animFrame;
            if (!this.facingLeft) frame += 3;
            offset += this.axeOffsetsX[frame];
            break;
        case 7: // FREEZING
            offset = 0;
            break;
        case 8: // BURNING
            frame = this.climbFrames[this.animFrame];
            // Later death frames begin after the burning frame. getWidthForFrame(0) gives
            // ghostOffsets[1], which is 11.
            if (frame >= 4) offset += getWidthForFrame(0);
            break;
        case 9: // SHIMMY
            frame = (byte) this.animFrame;
            offset += this.shimmyHeadOffsets[frame];
            break;
        }
        return offset;
    }
    
    // Compute vertical draw offset for sprite sheet clipping
    private int getImageOffsetY() {
        int offset = 0;
        if (this.state == 8) { // BURNING
            byte frame = this.climbFrames[this.animFrame];
            // Death frames 4 and above start 8 px lower in the sheet and are 8 px shorter.
            if (frame >= 4) offset = 8;
        }
        return offset;
    }
    
    // Get width of current animation frame
    private int getFrameWidth() {
        int width = 0;
        byte frame;
        switch (this.state) {
        case 0: // IMMOBILE
        case 1: // WALKING
        case 2: // MOVING TO
            // One sixth of the walking sheet: three frames per facing, two facings.
            width = (walkImage.getWidth() / 3 >> 1);
            break;
        case 3: // SPRAYING
            if (!this.drawingSwim) {
                width = recoilImage.getWidth() >> 1;
            } else {
                frame = this.swingFrames[this.animFrame];
                if (!this.facingLeft) frame += 6;
                // Width is the gap to the next offset, and the last frame runs to the sheet's
                // edge. Example: frame 2 gives 53 - 31 = 22.
                if (frame == this.swimOffsets.length - 1) {
                    width = waterImage.getWidth() - this.swimOffsets[this.swimOffsets.length - 1];
                } else {
                    width = this.swimOffsets[frame + 1] - this.swimOffsets[frame];
                }
            }
            break;
        case 4: // JUMPING
        case 5: // FALLING
            width = currentImage().getWidth() >> 1;
            break;
        case 6: // AXE SWING
            frame = (byte) this.animFrame;
            if (!this.facingLeft) frame += 3;
            // Same rule for axe frames. Facing right on animFrame 2 uses index 5 and the width
            // runs to the end of the sheet.
            if (frame == this.axeOffsetsX.length - 1) {
                width = axeImage.getWidth() - this.axeOffsetsX[this.axeOffsetsX.length - 1];
            } else {
                width = this.axeOffsetsX[frame + 1] - this.axeOffsetsX[frame];
            }
            break;
        case 7: // FREEZING
            width = currentImage().getWidth();
            break;
        case 8: // BURNING
            frame = this.climbFrames[this.animFrame];
            if (frame >= 4) {
                width = crispyImage.getWidth() - this.ghostOffsets[1];
            } else {
                width = this.ghostOffsets[1];
            }
            break;
        case 9: // SHIMMY
            frame = (byte) this.animFrame;
            if (frame == this.shimmyHeadOffsets.length - 1) {
                width = shimmyImage.getWidth() - this.shimmyHeadOffsets[this.shimmyHeadOffsets.length - 1];
            } else {
                width = this.shimmyHeadOffsets[frame + 1] - this.shimmyHeadOffsets[frame];
            }
            break;
        }
        return width;
    }
    
    private int getWidthForFrame(int frame) {
        // Temporarily swaps animFrame to measure another frame and then restores it. Any
        // animFrame-based helper works here.
        int tempFrame = this.animFrame;
        this.animFrame = frame;
        int width = getFrameWidth();
        this.animFrame = tempFrame;
        return width;
    }
    
    // Get frame height of current state
    private int getFrameHeight() {
        switch (this.state) {
        case 0: // IMMOBILE
        case 1: // WALKING
        case 2: // MOVING TO
            return walkImage.getHeight();
        case 3: // SPRAYING
            return this.drawingSwim ? waterImage.getHeight() : recoilImage.getHeight();
        case 4: // JUMPING
            return jumpUpImage.getHeight();
        case 5: // FALLING
            return jumpDownImage.getHeight();
        case 6: // AXE SWING
            return axeImage.getHeight();
        case 7: // FREEZING
            return frozenImage.getHeight();
        case 8: // BURNING
            // Burning and crispy frames use the full crispy height. Later frames drop the 8 px top
            // strip to match getImageOffsetY.
            switch (this.climbFrames[this.animFrame]) {
            case 2:
            case 3:
                return crispyImage.getHeight();
            case 4:
            case 5:
            case 6:
                return crispyImage.getHeight() - 8;
            default:
                return 0;
            }
        case 9: // SHIMMY
            return shimmyImage.getHeight();
        default:
            return 0;
        }
    }
    
    // Render burn crispy overlay
    private void drawCrispy(Graphics g, int x, int y) {
        int drawX = x;
        int drawY = y;
        int offsetX = getFrameWidth();
        // Draws the sheet's 8 px top strip starting at the frame-width offset, on top of the
        // current burning frame.
        BoardView.clipToBoard(g, drawX, drawY, offsetX, 8);
        g.drawImage(crispyImage, drawX - offsetX, drawY, 20);
    }
    
    // Render shimmy hair overlay
    private void drawShimmyHeads(Graphics g, int x, int y) {
        int offsetX = 0;
        int frameHeight = shimmyHeadsImage.getHeight();
        // The head sheet has a left-facing half and a right-facing half.
        int frameWidth = shimmyHeadsImage.getWidth() >> 1;
        int drawX = x;
        int drawY = y - frameHeight;
        // animFrame is 0 or 1 here, so facing left uses entries 0 and 1 and facing right uses
        // entries 2 and 3.
        drawX += this.facingLeft ? this.shimmyWidths[this.animFrame] : this.shimmyWidths[this.animFrame + 2];
        BoardView.clipToBoard(g, drawX, drawY, frameWidth, frameHeight);
        offsetX = this.facingLeft ? 0 : frameWidth;
        g.drawImage(shimmyHeadsImage, drawX - offsetX, drawY, 20);
    }
    
    // Render water spray, falling water and foam
    private void drawWaterSplash(Graphics g, int x, int y) {
        // -1 means the spray is blocked right at the body edge, so nothing is drawn.
        if (this.groundDistance == -1) return;
        // Switches the shared helpers to the water sheet for this call only. It is cleared again
        // at the end.
        this.drawingSwim = true;
        
        int frameHeight = getFrameHeight();
        int offsetX = getFrameWidth();
        int drawX = x;
        int drawY = y - frameHeight;
        
        // Facing left, x is the body's left edge, so the spray frame is moved one frame width
        // further left.
        if (this.facingLeft) drawX -= offsetX;
        
        // Clip the spray at groundDistance when an obstacle is nearer than the frame width
        boolean distClipped = false;
        int distClipX = 0;
        if (this.groundDistance < offsetX) {
            distClipped = true;
            if (this.facingLeft) {
                // Example facing left: frame width 22, groundDistance 10 and drawX 40 give a clip
                // from 52 to 62, the 10 px next to the body.
                distClipX = drawX + (offsetX - this.groundDistance);
                BoardView.clipToBoard(g, distClipX, drawY, this.groundDistance, frameHeight);
            } else {
                distClipX = drawX;
                BoardView.clipToBoard(g, drawX, drawY, this.groundDistance, frameHeight);
            }
        } else {
            BoardView.clipToBoard(g, drawX, drawY, offsetX, frameHeight);
        }
        g.drawImage(currentImage(), drawX - getImageOffsetX(), drawY, 20);
        
        if (this.hazardCount != 0) {
            if (this.animFrame == 2 || this.animFrame == 3) {
                int x1;
                if (this.facingLeft) {
                    // The water falls from the far attack point when facing left and from the near
                    // one when facing right.
                    x1 = BoardView.getBoardLeft() + Core.fixedToInt(this.attackX);
                } else {
                    x1 = BoardView.getBoardLeft() + Core.fixedToInt(this.attackReachX);
                }
                int waterTop = y;
                
                // Falling water column
                for (int i = 0; i < this.hazardCount; i++) {
                    // The falling-water sheet has two 11 px frames that alternate with spray
                    // frames 2 and 3.
                    int imgOffX = this.animFrame == 2 ? 0 : 11;
                    
                    if (distClipped) {
                        int wLeft, xR;
                        if (!this.facingLeft) {
                            // The clip starts at the water column, and its width is what is left
                            // of groundDistance past that point, so the water never shows beyond
                            // the obstacle.
                            wLeft = distClipX + (x1 - distClipX);
                            xR = this.groundDistance - (x1 - distClipX);
                        } else {
                            wLeft = distClipX;
                            xR = 11 - (distClipX - x1);
                        }
                        BoardView.clipToBoard(g, wLeft, waterTop, xR, this.waterRise);
                    } else {
                        BoardView.clipToBoard(g, x1, waterTop, 11, this.waterRise);
                    }
                    // Segments are stacked every 20 px from the floor line. The loop stops once a
                    // segment would start below the current water front.
                    int waterY = waterTop + i * 20;
                    if (waterY > waterTop + this.waterRise) {
                        break;
                    }
                    
                    g.drawImage(fallingWaterImage, x1 - imgOffX, waterY, 20);
                }
                
                int foamHeight = foamImage.getHeight();
                // Once the column is full, foam sits at its bottom, centred on attackReachY, and
                // alternates between pieces 0 and 1 with the spray frames.
                if (this.waterFull) {
                    drawY = waterTop + this.hazardHeight - foamHeight;
                    if (this.animFrame == 2) {
                        int pieceWidth = this.shimmyOffsets[1] - this.shimmyOffsets[0];
                        drawX = Core.fixedToInt(this.attackReachY) + BoardView.getBoardLeft() - (pieceWidth >> 1);
                        if (distClipped) {
                            int wLeft, xR;
                            if (!this.facingLeft) {
                                wLeft = distClipX + (drawX - distClipX);
                                xR = this.groundDistance - (drawX - distClipX);
                            } else {
                                wLeft = distClipX;
                                xR = pieceWidth - (distClipX - drawX);
                            }
                            BoardView.clipToBoard(g, wLeft, drawY, xR, foamHeight);
                        } else {
                            BoardView.clipToBoard(g, drawX, drawY, pieceWidth, foamHeight);
                        }
                        g.drawImage(foamImage, drawX, drawY, 20);
                    } else if (this.animFrame == 3) {
                        int pieceWidth = this.shimmyOffsets[2] - this.shimmyOffsets[1];
                        drawX = Core.fixedToInt(this.attackReachY) + BoardView.getBoardLeft() - (pieceWidth >> 1);
                        if (distClipped) {
                            int wLeft, xR;
                            if (!this.facingLeft) {
                                wLeft = distClipX + (drawX - distClipX);
                                xR = this.groundDistance - (drawX - distClipX);
                            } else {
                                wLeft = distClipX;
                                xR = pieceWidth - (distClipX - drawX);
                            }
                            BoardView.clipToBoard(g, wLeft, drawY, xR, foamHeight);
                        } else {
                            BoardView.clipToBoard(g, drawX, drawY, pieceWidth, foamHeight);
                        }
                        g.drawImage(foamImage, drawX - this.shimmyOffsets[1], drawY, 20);
                    }
                } else {
                    // While the water is still rising, the third foam piece rides on the water
                    // front at waterRise.
                    int pieceWidth = foamImage.getWidth() - this.shimmyOffsets[2];
                    drawY = waterTop + this.waterRise;
                    if (this.facingLeft) {
                        drawX = BoardView.getBoardLeft() + Core.fixedToInt(this.attackX);
                    } else {
                        drawX = BoardView.getBoardLeft() + Core.fixedToInt(this.attackReachX);
                    }
                    if (distClipped) {
                        int wLeft, xR;
                        if (!this.facingLeft) {
                            wLeft = distClipX + (drawX - distClipX);
                            xR = this.groundDistance - (drawX - distClipX);
                        } else {
                            wLeft = distClipX;
                            xR = pieceWidth - (distClipX - drawX);
                        }
                        BoardView.clipToBoard(g, wLeft, drawY, xR, foamHeight);
                    } else {
                        BoardView.clipToBoard(g, drawX, drawY, pieceWidth, foamHeight);
                    }
                    g.drawImage(foamImage, drawX - this.shimmyOffsets[2], drawY, 20);
                }
            }
        } else {
            // With no drop below, the foam lies on the floor line at attackReachY and alternates
            // between pieces 0 and 1.
            int foamHeight = foamImage.getHeight();
            drawY = y - foamHeight;
            
            if (this.animFrame == 2) {
                int pieceWidth = this.shimmyOffsets[1] - this.shimmyOffsets[0];
                drawX = Core.fixedToInt(this.attackReachY) + BoardView.getBoardLeft() - (pieceWidth >> 1);
                if (distClipped) {
                    int wLeft, xR;
                    if (!this.facingLeft) {
                        wLeft = distClipX + (drawX - distClipX);
                        xR = this.groundDistance - (drawX - distClipX);
                    } else {
                        wLeft = distClipX;
                        xR = pieceWidth - (distClipX - drawX);
                    }
                    BoardView.clipToBoard(g, wLeft, drawY, xR, foamHeight);
                } else {
                    BoardView.clipToBoard(g, drawX, drawY, pieceWidth, foamHeight);
                }
                g.drawImage(foamImage, drawX, drawY, 20);
            } else if (this.animFrame == 3) {
                int pieceWidth = this.shimmyOffsets[2] - this.shimmyOffsets[1];
                drawX = Core.fixedToInt(this.attackReachY) + BoardView.getBoardLeft() - (pieceWidth >> 1);
                if (distClipped) {
                    int wLeft, xR;
                    if (!this.facingLeft) {
                        wLeft = distClipX + (drawX - distClipX);
                        xR = this.groundDistance - (drawX - distClipX);
                    } else {
                        wLeft = distClipX;
                        xR = pieceWidth - (distClipX - drawX);
                    }
                    BoardView.clipToBoard(g, wLeft, drawY, xR, foamHeight);
                } else {
                    BoardView.clipToBoard(g, drawX, drawY, pieceWidth, foamHeight);
                }
                g.drawImage(foamImage, drawX - this.shimmyOffsets[1], drawY, 20);
            }
        }
        
        // Restores the recoil-sheet behaviour for the other helpers.
        this.drawingSwim = false;
    }
    
    // Render rising ghost after death
    public final void drawGhost(Graphics g, int x, int y) {
        int ghostX, ghostY;
        
        // Called by other code during death. Only ghost frames draw. Value 5 uses the left half of
        // the ghost sheet and value 6 the right half.
        switch (this.climbFrames[this.animFrame]) {
        case 5: // Ghost frame 1
            ghostX = Core.fixedToInt(this.posX) + x;
            ghostY = this.climbY + y;
            
            int wdth = ghostImage.getWidth() >> 1;
            int hght = ghostImage.getHeight();
            
            int clipWdth = ghostX - (wdth >> 1);
            ghostY -= hght;
            
            // Once the ghost rises past the screen top, the clip is cut to start at y 0 with only
            // the visible height.
            if (ghostY < 0) {
                g.setClip(clipWdth, 0, wdth, ghostY + hght);
            } else {
                g.setClip(clipWdth, ghostY, wdth, hght);
            }
            g.drawImage(ghostImage, clipWdth, ghostY, 20);
            break;
        case 6: // Ghost frame 2
            ghostX = Core.fixedToInt(this.posX) + x;
            ghostY = this.climbY + y;
            
            wdth = ghostImage.getWidth() >> 1;
            hght = ghostImage.getHeight();
            
            clipWdth = ghostX - (wdth >> 1);
            ghostY -= hght;
            
            if (ghostY < 0) {
                g.setClip(clipWdth, 0, wdth, ghostY + hght);
            } else {
                g.setClip(clipWdth, ghostY, wdth, hght);
            }
            g.drawImage(ghostImage, clipWdth - wdth, ghostY, 20);
            break;
        }
        
        // Requests a redraw on every call, so the rising ghost keeps animating.
        Mid.game.needsRedraw = true;
    }
    
    // Check if standing on a moving platform
    private boolean isHanging() {
        // Returns hazardTouched, which is true only while standing on a moving tile this tick.
        if (this.hazardTouched) return true;
        return false;
    }
    
    // Check if centered on tile (within margin)
    private boolean isCenteredOnTile() {
        int tileOffset = Core.fixedToInt(this.posX) % 20;
        // Example: halfWidth 3 accepts offsets 4 to 16 within the 20 px tile.
        if (tileOffset > this.halfWidth && tileOffset < 20 - this.halfWidth) {
            return true;
        }
        return false;
    }
    
    // Get room depth (row >> 1 + 1)
    public final byte getDepth() {
        // Counts pairs of rows from the bottom, starting at 1. Example: height 12 and row 1 give
        // (12-1-1) >> 1 = 5, plus 1 = 6, and the bottom row gives 1.
        return (byte) ((Core.world.height - 1 - Core.fixedToInt(this.posY) / 20 >> 1) + 1);
    }
    
    // Prepare attack position for hazard scan
    private void prepareAttack() {
        this.drawingSwim = false;
        // Spray probes run along the feet line and step 20 px down per row in computeHazardSlots.
        this.attackY = this.posY;
        
        if (!this.facingLeft) {
            // Called in state 3 with drawingSwim false, so getFrameWidth gives half the recoil
            // sheet. Example: a 12 px frame facing right at x 50 gives far 78, near 68 and drop
            // point 73.
            this.attackX = this.posX + Core.intToFixed(22 + (getFrameWidth() >> 1));
            this.attackReachX = this.posX + Core.intToFixed(12 + (getFrameWidth() >> 1));
            this.attackReachY = this.attackReachX + Core.intToFixed(5);
        } else {
            // Facing left, each point lies one extra pixel further out.
            this.attackX = this.posX - Core.intToFixed(22 + (getFrameWidth() >> 1) + 1);
            this.attackReachX = this.posX - Core.intToFixed(12 + (getFrameWidth() >> 1) + 1);
            this.attackReachY = this.attackReachX - Core.intToFixed(5);
        }
    }
    
    // Get current energy value
    public final int getEnergy() {
        return this.energy;
    }
    
    // Check if both objectives are collected (pipe + wheel)
    public final boolean hasCompleted() {
        if (this.hasPipe && this.hasWheel) {
            return true;
        }
        return false;
    }
    
    // Apply pickup effects
    private void applyPickup(byte type) {
        switch (type) {
        case 1: // HYDRANTS (x3)
            this.hasHydrants = true;
            // The first pickup gives 3 hydrants and later ones add 3. hydrantCount is a byte, so it
            // wraps past 127.
            if (this.hydrantCount == 0) {
                this.hydrantCount = 3;
                Core.hud.showMessage(new StringBuffer().append(this.hydrantCount).append(" ").append(Mid.game.menuLabelF).append(" ").append(Mid.game.menuLabelG).toString());
            } else {
                this.hydrantCount += 3;
                Core.hud.showMessage(new StringBuffer().append("+3 ").append(Mid.game.menuLabelF).toString());
            }
            break;
        case 2: // INVINCIBILITY
            // Invincibility reuses the stun flag, so hazard hits are ignored, and lasts 300 ticks
            // with the flicker overlay from frame 0.
            this.invincible = true;
            this.invincibleTicks = 300;
            this.stunned = true;
            this.blinkPhase = false;
            cycleFlicker(true);
            break;
        case 3: // ICE PROTECTION (3 hits)
            this.hasIceProtection = true;
            // Three absorbed hits, with the ice overlay starting at frame 0.
            this.iceHitsLeft = 3;
            this.iceFrame = 0;
            break;
        }
    }
    
    // Apply effect from pickup
    private void applyEffect(byte type) {
        switch (type) {
        case 0:
        case 1:
        case 2:
            // Types 0 to 2 count as a rescue. They return before the shared part-collected
            // message.
            Core.world.incrementCounter();
            Core.hud.showMessage(Mid.game.menuLabelH);
            Mid.game.peopleRescued++;
            return;
        case 3: // x3
            applyPickup((byte) 1);
            return;
        case 4: // INVINCIBILITY
            Core.hud.showMessage(Mid.game.menuLabelI);
            applyPickup((byte) 2);
            return;
        case 5: // ICE PROTECTION
            Core.hud.showMessage(Mid.game.menuLabelJ);
            applyPickup((byte) 3);
            return;
        case 7: // PIPE
            // The pipe and the wheel share the message and the partsCollected step below. Type 6 and
            // unknown types change nothing.
            this.hasPipe = true;
            break;
        case 8: // WHEEL
            this.hasWheel = true;
            break;
        default:
            return;
        }
        Core.hud.showMessage(Mid.game.menuLabelK);
        Core.world.partsCollected++;
    }
    
    // Cycle invincible overlay flicker frame
    private void cycleFlicker(boolean reset) {
        if (!reset) {
            // Four overlay frames cycle 0, 1, 2, 3, 0. The timestamp paces the cycle in
            // updateAnimation.
            this.flickerFrame++;
            if (this.flickerFrame >= 4) {
                this.flickerFrame = 0;
            }
        } else {
            this.flickerFrame = 0;
        }
        this.lastCycleTick = this.frameCounter;
    }
    
    // Draw invincible overlay particles
    private void drawInvincibleOverlay(Graphics g, boolean behind) {
        // During the last 75 ticks the overlay is drawn only on odd frames, which makes it flicker
        // as a warning.
        if (this.invincibleTicks > 75 || this.frameCounter % 2 != 0) {
            int overlayWidth = invBehindImage.getWidth() / 4;
            int overlayHeight = invBehindImage.getHeight();
            int drawX;
            int drawY;
            
            // Measure with the walking frame while in axe or shimmy state
            if (this.state == 6) { // AXE SWING
                // The state field is set directly, not through setState, so the walking frame size
                // is measured without touching prevState.
                this.state = 1;
                drawY = Core.fixedToInt(this.posY) + Core.hud.getBoardTop() - getFrameHeight();
                drawX = Core.fixedToInt(this.posX) + BoardView.getBoardLeft() - (getFrameWidth() >> 1);
                this.state = 6;
            } else if (this.state == 9) { // SHIMMY
                this.state = 1;
                drawY = Core.fixedToInt(this.posY) + Core.hud.getBoardTop() - getFrameHeight();
                drawX = Core.fixedToInt(this.posX) + BoardView.getBoardLeft() - (getFrameWidth() >> 1);
                this.state = 9;
            } else {
                drawX = Core.fixedToInt(this.posX) + BoardView.getBoardLeft() - (getFrameWidth() >> 1);
                drawY = Core.fixedToInt(this.posY) + Core.hud.getBoardTop() - getFrameHeight();
            }
            
            BoardView.clipToBoard(g, drawX, drawY, overlayWidth, overlayHeight);
            // The overlay sheet holds four frames side by side, and flickerFrame selects one.
            g.drawImage(behind ? invBehindImage : invFrontImage, drawX - (this.flickerFrame * overlayWidth), drawY, 20);
        }
    }
    
    // Draw ice overlay (ice protection)
    private void drawIceOverlay(Graphics g, boolean behind) {
        // Three ice frames side by side. tickSticky advances iceFrame per absorbed hit, giving
        // frames 0, 1 and 2 for 3, 2 and 1 hits left.
        int overlayWidth = iceBehindImage.getWidth() / 3;
        int overlayHeight = iceBehindImage.getHeight();
        int drawX = Core.fixedToInt(this.posX) + BoardView.getBoardLeft() - (overlayWidth >> 1);
        int drawY = Core.fixedToInt(this.posY) + Core.hud.getBoardTop() - overlayHeight;
        BoardView.clipToBoard(g, drawX, drawY, overlayWidth, overlayHeight);
        g.drawImage(behind ? iceBehindImage : iceFrontImage, drawX - this.iceFrame * overlayWidth, drawY, 20);
    }
    
    // Check if a walk was started
    private boolean isAirborne() {
        if (this.pendingFall) return true;
        return false;
    }
    
    // Set avatar state
    private void setState(byte state) {
        // Repeating the current state is ignored, so prevState always holds a different, earlier
        // state.
        if (this.state == state) return;
        this.prevState = this.state;
        this.state = state;
    }
    
    // Advance the two-tile block in front after an axe swing
    private void advanceTileChain() {
        Platform platform;
        
        // Each swing advances a two-tile block by one stage: 22 becomes 24 and 21 becomes 23 on
        // the first hit, and 24 or 23 becomes 25/26 on the second, which counts a broken wall. Two
        // swings break a wall.
        if (this.facingLeft) {
            // Tile at the avatar's position
            platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
            // Facing left, the avatar's own tile is checked; facing right, the tile 20 px ahead.
            // The block's partner tile is above for types 22 and 24 and below for 21 and 23. The
            // step to 25 or 26 counts toward wallsBroken.
            if (platform != null && platform.isSlippery()) {
                if (platform.type == 22) {
                    platform.type = 24;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY) - 20);
                    platform.type = 23;
                } else if (platform.type == 24) {
                    platform.type = 25;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY) - 20);
                    platform.type = 26;
                    Mid.game.wallsBroken++;
                } else if (platform.type == 21) {
                    platform.type = 23;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY) + 20);
                    platform.type = 24;
                } else if (platform.type == 23) {
                    platform.type = 26;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY) + 20);
                    platform.type = 25;
                    Mid.game.wallsBroken++;
                }
                Mid.vibrate(200);
                Core.hud.requestRedraw();
            }
        } else {
            // Tile directly right
            platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX) + 20, Core.fixedToInt(this.posY));
            if (platform != null && platform.isSlippery()) {
                if (platform.type == 22) {
                    platform.type = 24;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX) + 20, Core.fixedToInt(this.posY) - 20);
                    platform.type = 23;
                } else if (platform.type == 24) {
                    platform.type = 25;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX) + 20, Core.fixedToInt(this.posY) - 20);
                    platform.type = 26;
                    Mid.game.wallsBroken++;
                } else if (platform.type == 21) {
                    platform.type = 23;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX) + 20, Core.fixedToInt(this.posY) + 20);
                    platform.type = 24;
                } else if (platform.type == 23) {
                    platform.type = 26;
                    platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX) + 20, Core.fixedToInt(this.posY) + 20);
                    platform.type = 25;
                    Mid.game.wallsBroken++;
                }
                Mid.vibrate(200);
                Core.hud.requestRedraw();
            }
        }
        
        // Runs after any tile change, for the row the avatar stands in.
        Core.world.removeExpired();
        Core.world.triggerRow(Core.fixedToInt(this.posY) / 20);
    }
    
    // Check for a slippery tile in front (requires hasKeyCard)
    private boolean isStandingOnSolid() {
        // Looks at the same tile advanceTileChain would change. performAction uses it to swing the
        // axe instead of setting a hydrant in front of a breakable block.
        if (!this.hasKeyCard) return false;
        
        Platform platform;
        if (this.facingLeft) {
            platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
        } else {
            platform = Core.world.getPlatformAt(Core.fixedToInt(this.posX) + 20, Core.fixedToInt(this.posY));
        }
        
        if (platform != null && platform.isSlippery()) return true;
        return false;
    }
    
    // Compute the falling water depth and the hazards it reaches
    private void computeHazardSlots() {
        // The avatar's row within its group of six rows. The water can fall at most the rows left
        // below it in that group.
        int startRow = Core.fixedToInt(this.posY) / 20 % 6;
        int row;
        int col;
        Platform platform;
        
        // Count rows the water can fall through
        for (row = 0; row < 6 - startRow; row++) {
            this.hazardCount = row;
            col = Core.fixedToInt(this.attackReachY);
            if (col >= Core.world.width * 20 || col < 0) break;
            
            // Stop at solid tiles and walls
            platform = Core.world.getPlatformAt(col, Core.fixedToInt(this.attackY) + row * 20);
            if (platform != null) {
                // Tile type 18 stops the water only when facing right.
                if (platform.isSolid()) break;
                if (platform.type == 18 && !this.facingLeft) break;
            } else if (this.facingLeft && col / 20 < 6) {
                platform = Core.world.getPlatformAt(col + 20, Core.fixedToInt(this.attackY) + row * 20);
                if (platform != null && (platform.isSlippery() || platform.isCrumbling())) break;
            }
        }
        
        // All 12 slots are cleared so hazards from an earlier spray are not kept.
        for (int i = 0; i < this.sprayedHazards.length; i++) {
            this.sprayedHazards[i] = null;
        }
        
        // Hazards in the near column (even slots)
        for (row = 0; row <= this.hazardCount; row++) {
            col = Core.fixedToInt(this.attackReachX);
            
            // Limit the column to groundDistance
            this.drawingSwim = false;
            // The near probe is pulled back so it never reaches past the obstacle measured by
            // findLandingDistance: at most groundDistance beyond the body edge.
            if (this.groundDistance != Integer.MAX_VALUE) {
                if (this.facingLeft) {
                    if (col < Core.fixedToInt(this.posX) - (getFrameWidth() >> 1) - this.groundDistance) {
                        col = Core.fixedToInt(this.posX) - (getFrameWidth() >> 1) - this.groundDistance;
                    }
                } else {
                    if (col > Core.fixedToInt(this.posX) + (getFrameWidth() >> 1) + this.groundDistance - 1) {
                        col = Core.fixedToInt(this.posX) + (getFrameWidth() >> 1) + this.groundDistance - 1;
                    }
                }
            }
            
            FireHazard hazard = Core.world.getHazardAt(col, Core.fixedToInt(this.attackY) + row * 20);
            // Only hazards whose isActive() is false are tracked.
            if (hazard != null && !hazard.isActive()) {
                this.sprayedHazards[row << 1] = hazard;
            }
        }
        
        // Hazards in the far column (odd slots)
        for (row = 0; row <= this.hazardCount; row++) {
            col = Core.fixedToInt(this.attackX);
            
            this.drawingSwim = false;
            if (this.groundDistance != Integer.MAX_VALUE) {
                if (this.facingLeft) {
                    if (col < Core.fixedToInt(this.posX) - (getFrameWidth() >> 1) - this.groundDistance) {
                        col = Core.fixedToInt(this.posX) - (getFrameWidth() >> 1) - this.groundDistance;
                    }
                } else {
                    if (col > Core.fixedToInt(this.posX) + (getFrameWidth() >> 1) + this.groundDistance - 1) {
                        col = Core.fixedToInt(this.posX) + (getFrameWidth() >> 1) + this.groundDistance - 1;
                    }
                }
            }
            
            FireHazard hazard = Core.world.getHazardAt(col, Core.fixedToInt(this.attackY) + row * 20);
            if (hazard != null) {
                // When near and far probes hit the same hazard in a row, the far column scan stops
                // there and does not look at lower rows.
                if (hazard == this.sprayedHazards[row << 1]) break;
                if (!hazard.isActive()) {
                    this.sprayedHazards[(row << 1) + 1] = hazard;
                }
            }
        }
        
        // Column height in pixels, with the rise restarting from 0 for the animation.
        this.hazardHeight = this.hazardCount * 20;
        this.waterRise = 0;
    }
    
    // Consume one hit of ice protection
    private void tickSticky() {
        --this.iceHitsLeft;
        // Also advances the ice overlay frame so the sprite shows the wear.
        ++this.iceFrame;
        if (this.iceHitsLeft <= 0) {
            Core.hud.showMessage(Mid.game.menuLabelS);
            this.hasIceProtection = false;
        }
    }
    
    // Find distance to the next obstacle in facing direction
    private void findLandingDistance() {
        this.drawingSwim = false;
        // Front body edge in board pixels, measured with the recoil frame half width because
        // drawingSwim is false.
        int posHoriz = this.facingLeft ? Core.fixedToInt(this.posX) - (getFrameWidth() >> 1) : Core.fixedToInt(this.posX) + (getFrameWidth() >> 1);
        
        // Blocked right at the body edge
        if (isBlockedAt(posHoriz)) {
            this.groundDistance = -1;
            return;
        }
        
        // Obstacle within 12 px
        Object[] result = findHazardAt(posHoriz);
        
        // Each probe returns an Object pair: a Boolean found flag and, when found, an Integer
        // distance in pixels.
        if (((Boolean) result[0]).booleanValue()) {
            this.groundDistance = ((Integer) result[1]).intValue();
            return;
        }
        
        // Obstacle or board edge within 22 px
        result = findFrontHazard(posHoriz);
        
        if (((Boolean) result[0]).booleanValue()) {
            this.groundDistance = ((Integer) result[1]).intValue();
            return;
        }
        
        this.groundDistance = Integer.MAX_VALUE;
    }
    
    // Check if solid blocks in facing direction from tile boundary
    private boolean isBlockedAt(int posHoriz) {
        Platform curTile = Core.world.getPlatformAt(Core.fixedToInt(this.posX), Core.fixedToInt(this.posY));
        Platform nextTile = Core.world.getPlatformAt(posHoriz, Core.fixedToInt(this.posY));
        
        if (this.facingLeft) {
            if (nextTile != null) {
                // Facing left inside one tile, a breakable tile blocks when the edge is within 3
                // px of its left origin. With the edge in another tile, the current tile being
                // breakable blocks.
                if (curTile == nextTile) {
                    if (nextTile.isSlippery()) {
                        if (posHoriz < nextTile.originX + 3) return true;
                    } else if (nextTile.isCrumbling()) {
                        if (posHoriz < nextTile.originX + 3) return true;
                    }
                } else {
                    if (curTile.isSlippery() || curTile.isCrumbling()) return true;
                }
            }
        } else {
            // Facing right, the edge blocks only when it has entered a different breakable tile.
            if (nextTile != null && (nextTile.isSlippery() || nextTile.isCrumbling()) && curTile != nextTile) {
                return true;
            }
        }
        
        return false;
    }
    
    // Scan for slippery platform edges
    private Object[] findHazardAt(int posHoriz) {
        Object[] result = new Object[2];
        result[0] = new Boolean(false);
        Platform curTile = Core.world.getPlatformAt(posHoriz, Core.fixedToInt(this.posY));
        
        if (this.facingLeft) {
            Platform nextTile = Core.world.getPlatformAt(posHoriz - 12, Core.fixedToInt(this.posY));
            if (curTile != null) {
                if (curTile == nextTile) {
                    if (curTile.isSlippery()) {
                        if (posHoriz - 12 < curTile.originX + 3) {
                            result[0] = new Boolean(true);
                            // Facing left, the distance runs from the edge to 3 px inside the
                            // tile's originX, matching the wall stop used in isBlockedAt.
                            result[1] = new Integer(posHoriz - (curTile.originX + 3));
                            return result;
                        }
                    } else if (curTile.isCrumbling()) {
                        if (posHoriz - 12 < curTile.originX + 3) {
                            result[0] = new Boolean(true);
                            result[1] = new Integer(posHoriz - (curTile.originX + 3));
                            return result;
                        }
                    }
                } else {
                    if (nextTile != null) {
                        if (nextTile.isSlippery()) {
                            if (posHoriz - 12 < nextTile.originX + 3) {
                                result[0] = new Boolean(true);
                                result[1] = new Integer(posHoriz - (nextTile.originX + 3));
                                return result;
                            }
                        } else if (nextTile.isCrumbling()) {
                            if (posHoriz - 12 < nextTile.originX + 3) {
                                result[0] = new Boolean(true);
                                result[1] = new Integer(posHoriz - (nextTile.originX + 3));
                                return result;
                            }
                        }
                    }
                    if (curTile.isSlippery()) {
                        result[0] = new Boolean(true);
                        result[1] = new Integer(posHoriz - (curTile.originX + 3));
                        return result;
                    } else if (curTile.isCrumbling()) {
                        result[0] = new Boolean(true);
                        result[1] = new Integer(posHoriz - (curTile.originX + 3));
                        return result;
                    }
                }
            }
        } else {
            // Facing right, the distance is to the next tile's originX. Example: edge at 52
            // probing 64 finds a tile at 60, giving 8 px.
            Platform nextTile = Core.world.getPlatformAt(posHoriz + 12, Core.fixedToInt(this.posY));
            if (nextTile != null && nextTile != curTile) {
                if (nextTile.isSlippery() || nextTile.isCrumbling()) {
                    result[0] = new Boolean(true);
                    result[1] = new Integer(nextTile.originX - posHoriz);
                    return result;
                }
            }
        }
        
        return result;
    }
    
    // Scan for solid platform edges
    private Object[] findFrontHazard(int posHoriz) {
        Object[] result = new Object[2];
        result[0] = new Boolean(false);
        
        // Check for level boundary edge
        if (this.facingLeft) {
            if (posHoriz - 22 < 0) {
                result[0] = new Boolean(true);
                result[1] = new Integer(posHoriz);
                return result;
            }
        } else {
            // The board is 120 px wide. Example: facing right with the edge at 104, 104 + 22 >
            // 120, so the distance is 16 px to the edge.
            if (posHoriz + 22 > 120) {
                result[0] = new Boolean(true);
                result[1] = new Integer(120 - posHoriz);
                return result;
            }
        }
        
        if (this.facingLeft) {
            Platform midTile = Core.world.getPlatformAt(posHoriz - 12, Core.fixedToInt(this.posY));
            Platform farTile = Core.world.getPlatformAt(posHoriz - 22, Core.fixedToInt(this.posY));
            
            // Facing left, a breakable tile 12 px ahead counts when the tile 22 px ahead is a
            // different one. When both probes land in the same tile, it counts only if the 22 px
            // probe passes its originX + 3 line.
            if (midTile != null && farTile != null) {
                if (midTile != farTile) {
                    if (midTile.isSlippery() || midTile.isCrumbling()) {
                        result[0] = new Boolean(true);
                        if (midTile.isCrumbling()) {
                            result[1] = new Integer(posHoriz - (midTile.originX + 3));
                        } else {
                            result[1] = new Integer(posHoriz - (midTile.originX + 3));
                        }
                        return result;
                    }
                } else {
                    if (midTile.isSlippery() || midTile.isCrumbling()) {
                        if (midTile.isSlippery()) {
                            if (posHoriz - 22 < midTile.originX + 3) {
                                result[0] = new Boolean(true);
                                result[1] = new Integer(posHoriz - (midTile.originX + 3));
                                return result;
                            }
                        } else {
                            if (posHoriz - 22 < midTile.originX + 3) {
                                result[0] = new Boolean(true);
                                result[1] = new Integer(posHoriz - (midTile.originX + 3));
                                return result;
                            }
                        }
                    }
                }
            } else if (farTile == null) {
                if (midTile != null) {
                    if (midTile.isSlippery()) {
                        result[0] = new Boolean(true);
                        result[1] = new Integer(posHoriz - (midTile.originX + 3));
                        return result;
                    }
                    if (midTile.isCrumbling()) {
                        result[0] = new Boolean(true);
                        result[1] = new Integer(posHoriz - (midTile.originX + 3));
                        return result;
                    }
                }
            }
        } else {
            Platform midTile = Core.world.getPlatformAt(posHoriz + 12, Core.fixedToInt(this.posY));
            Platform farTile = Core.world.getPlatformAt(posHoriz + 22, Core.fixedToInt(this.posY));
            
            // Facing right, only a breakable tile 22 px ahead that differs from the 12 px one
            // counts. A breakable tile at 12 px was already found by findHazardAt.
            if (farTile != null && (farTile.isSlippery() || farTile.isCrumbling()) && farTile != midTile) {
                result[0] = new Boolean(true);
                result[1] = new Integer(farTile.originX - posHoriz);
                return result;
            }
        }
        
        return result;
    }
    
    // Clear pending command
    public final void clearCommand() {
        // Unlike resetInput, idleTimer is kept, so a pending 200 ms turn delay is not skipped.
        this.moveInput = 2;
    }
    
    // Snap position to tile center
    private void snapToTileCenter() {
        // Example: x 47 becomes 40 + 10 = 50. Y is unchanged.
        this.posX = Core.intToFixed(Core.fixedToInt(this.posX) / 20 * 20 + 10);
    }
}
