/*
 * Models a hydrant dropped into a board column. It falls to the bottom of its row, then sprays
 * left and right, growing each update up to limits set by computeBounds. While it sprays,
 * updateSlots maps each spray tip to a half-tile slot in the world's hazards grid, ignites
 * stationary hazards found there and records them in contacts. draw renders the body, 13-pixel
 * spray segments and end caps from two shared images; loadImages must have run before
 * construction, since computeBounds reads the body width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hydrant prop stored on the board and used as the player's water marker.
 */
public final class Hydrant {
    /**
     * Fixed-point position in absolute world pixels; x is the column's centre.
     */
    int x;
    int y;
    int column;
    int row;
    /**
     * True while falling; during that time no spray grows and only the two caps are drawn.
     */
    boolean settling;
    /**
     * Spray lengths in pixels from each side of the body.
     */
    private int sprayLeft;
    private int sprayRight;
    private int maxSprayLeft;
    private int maxSprayRight;
    /**
     * Hazard slot under each spray tip, within the hydrant's row.
     */
    private int leftSlot;
    private int rightSlot;
    /**
     * Stationary hazards the spray has reached, each stored once.
     */
    Vector contacts = new Vector();
    private static Image hydrantImage = null;
    private static Image sprayImage = null;
    /**
     * Falls 5 pixels per update.
     */
    private static final int fallSpeed = Core.intToFixed(5);
    /**
     * Chooses which of two spray frames starts the pattern; it flips after each draw while
     * Core.blinkOn is set.
     */
    boolean animFlag = true;

    public Hydrant(int column, int rowIndex) {
        this.column = column;
        this.row = rowIndex;
        this.x = Core.intToFixed(column * 20 + 10);
        // Starts at the top of its six-row band: row 8 starts at y = 120 and comes to rest at (8 +
        // 1) * 20 - 3 = 177.
        this.y = Core.intToFixed((rowIndex - rowIndex % 6) * 20);
        this.settling = true;
        this.sprayLeft = 0;
        this.sprayRight = 0;
        // Slots index the hazards row, which has two half-tile slots per column.
        this.leftSlot = column * 2;
        this.rightSlot = column * 2 + 1;
        this.computeBounds();
    }

    public static void loadImages() {
        try {
            hydrantImage = Image.createImage("/hydrant.png");
            sprayImage = Image.createImage("/hydrantSpirt.png");
        } catch (Throwable th) {
        }
    }

    public static void unloadImages() {
        hydrantImage = null;
        sprayImage = null;
    }

    public final void draw(Graphics gfx, int offsetX, int offsetY) {
        int nScreenX = Core.fixedToInt(this.x) + offsetX;
        int nScreenY = Core.fixedToInt(this.y) + offsetY;
        drawBody(gfx, nScreenX, nScreenY);
        if (this.settling) {
            drawLeftCap(gfx, nScreenX - (hydrantImage.getWidth() >> 1), nScreenY - 9);
            drawRightCap(gfx, nScreenX - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth(), nScreenY - 9);
            return;
        }

        // Spray is drawn as 13-pixel segments plus a final partial one. sprayLeft 30 gives 3
        // segments: two full, and one 30 % 13 = 4 pixels wide beside the left cap.
        int nSprayTiles = this.sprayLeft / 13 + 1;

        int screenX;
        int screenY;
        int screenWidth;
        int spriteX;
        for (int pPhase = 0; pPhase < nSprayTiles; ++pPhase) {
            spriteX = 0;
            if (this.animFlag) {
                spriteX = 1;
            }

            // Neighbouring segments alternate frames, and animFlag shifts the pattern.
            int nPhase = (spriteX + pPhase) % 2;
            // The outermost segment is clipped to the sprayLeft % 13 pixels next to the previous
            // full segment.
            if (pPhase == nSprayTiles - 1) {
                screenX = nScreenX - (hydrantImage.getWidth() >> 1) - pPhase * 13;
                screenY = nScreenY - 9 - (sprayImage.getHeight() >> 1);
                screenWidth = this.sprayLeft % 13;
                BoardView.clipToBoard(gfx, screenX - screenWidth, screenY, screenWidth, sprayImage.getHeight());
            } else {
                screenX = nScreenX - (hydrantImage.getWidth() >> 1) - (pPhase + 1) * 13;
                screenY = nScreenY - 9 - (sprayImage.getHeight() >> 1);
                BoardView.clipToBoard(gfx, screenX, screenY, 13, sprayImage.getHeight());
            }

            // The image is placed so its column 3 + 13 * frame lands on the left edge of the
            // segment's 13-pixel cell; the clip set above shows only that slice.
            spriteX = nScreenX - (hydrantImage.getWidth() >> 1) - 3 - nPhase * 13 - (pPhase + 1) * 13;
            screenY = nScreenY - 9 - (sprayImage.getHeight() >> 1);
            gfx.drawImage(sprayImage, spriteX, screenY, Graphics.TOP | Graphics.LEFT);
        }

        drawLeftCap(gfx, nScreenX - (hydrantImage.getWidth() >> 1) - this.sprayLeft, nScreenY - 9);

        nSprayTiles = this.sprayRight / 13 + 1;

        for (int pFrame = 0; pFrame < nSprayTiles; ++pFrame) {
            spriteX = 0;
            if (this.animFlag) {
                spriteX = 1;
            }

            int nFrame = (spriteX + pFrame) % 2;
            // Mirrors the left side: segments start at the body's right edge, and the last one
            // keeps its first sprayRight % 13 pixels.
            if (pFrame == nSprayTiles - 1) {
                screenX = nScreenX - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth() + pFrame * 13;
                screenY = nScreenY - 9 - (sprayImage.getHeight() >> 1);
                screenWidth = this.sprayRight % 13;
                BoardView.clipToBoard(gfx, screenX, screenY, screenWidth, sprayImage.getHeight());
            } else {
                screenX = nScreenX - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth() + pFrame * 13;
                screenY = nScreenY - 9 - (sprayImage.getHeight() >> 1);
                BoardView.clipToBoard(gfx, screenX, screenY, 13, sprayImage.getHeight());
            }

            spriteX = nScreenX - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth() - 3 - nFrame * 13 + pFrame * 13;
            screenY = nScreenY - 9 - (sprayImage.getHeight() >> 1);
            gfx.drawImage(sprayImage, spriteX, screenY, Graphics.TOP | Graphics.LEFT);
        }

        drawRightCap(gfx, nScreenX - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth() + this.sprayRight, nScreenY - 9);

        if (Core.blinkOn) {
            this.animFlag = !this.animFlag;
        }

    }

    /**
     * The body is bottom-centred on (x, y).
     */
    private static void drawBody(Graphics gfx, int x, int y) {
        int nBodyX = x - (hydrantImage.getWidth() >> 1);
        int nBodyY = y - hydrantImage.getHeight();
        BoardView.clipToBoard(gfx, nBodyX, nBodyY, hydrantImage.getWidth(), hydrantImage.getHeight());
        gfx.drawImage(hydrantImage, nBodyX, nBodyY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows the image's first 3 columns, ending at x.
     */
    private static void drawLeftCap(Graphics gfx, int x, int y) {
        int nBodyX = x - 3;
        int nBodyY = y - (sprayImage.getHeight() >> 1);
        BoardView.clipToBoard(gfx, nBodyX, nBodyY, 3, sprayImage.getHeight());
        gfx.drawImage(sprayImage, nBodyX, nBodyY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows the image's last 3 columns, starting at x.
     */
    private static void drawRightCap(Graphics gfx, int x, int y) {
        int nBodyX = x;
        int nBodyY = y - (sprayImage.getHeight() >> 1);
        BoardView.clipToBoard(gfx, nBodyX, nBodyY, 3, sprayImage.getHeight());
        gfx.drawImage(sprayImage, nBodyX - (sprayImage.getWidth() - 3), nBodyY, Graphics.TOP | Graphics.LEFT);
    }

    public final void update() {
        if (this.settling) {
            this.y += fallSpeed;
            int nRestingY = Core.intToFixed((this.row + 1) * 20 - 3);
            if (this.y >= nRestingY) {
                this.y = nRestingY;
                this.settling = false;
            }
        } else {
            // Each side grows 10 pixels per update and stops at its limit.
            this.sprayLeft += 10;
            if (this.sprayLeft > this.maxSprayLeft) {
                this.sprayLeft = this.maxSprayLeft;
            }

            this.sprayRight += 10;
            if (this.sprayRight > this.maxSprayRight) {
                this.sprayRight = this.maxSprayRight;
            }

            this.updateSlots();
        }
    }

    private void updateSlots() {
        // Hazards are checked at the slots from the previous update, before the slots move. Each
        // stationary hazard is recorded in contacts once and ignited if not yet active.
        FireHazard nHazard = Core.world.hazards[this.leftSlot + Core.world.width * 2 * this.row];
        if (nHazard != null) {
            if (nHazard.isStationary()) {
                if (!this.contacts.contains(nHazard)) {
                    this.contacts.addElement(nHazard);
                }

                if (!nHazard.isActive()) {
                    nHazard.ignite(true);
                }
            }
        }

        nHazard = Core.world.hazards[this.rightSlot + Core.world.width * 2 * this.row];
        if (nHazard != null) {
            if (nHazard.isStationary()) {
                if (!this.contacts.contains(nHazard)) {
                    this.contacts.addElement(nHazard);
                }

                if (!nHazard.isActive()) {
                    nHazard.ignite(true);
                }
            }
        }

        // slots are half-tile wide, two per tile column
        int leftX = Core.fixedToInt(this.x) - (hydrantImage.getWidth() >> 1) - this.sprayLeft;
        int leftOffset;
        // Example: a tip at x 47 lies in tile 2 with remainder 7, giving slot 4; at 55 the
        // remainder is 15, giving slot 5. A remainder of exactly 10 stays in the left slot.
        if (leftX % 20 > 10) {
            leftOffset = 1;
        } else {
            leftOffset = 0;
        }
        this.leftSlot = leftX / 20 * 2 + leftOffset;


        int rightX = Core.fixedToInt(this.x) - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth() + this.sprayRight;
        int rightOffset;
        if (rightX % 20 > 10) {
            rightOffset = 1;
        } else {
            rightOffset = 0;
        }
        this.rightSlot = rightX / 20 * 2 + rightOffset;
    }

    /**
     * Sets spray limits from the platforms in the hydrant's row. Scanning left from its own
     * column, the first crumbling or slippery platform puts the left cap at 20*i + 3, three pixels
     * into that column; with no blocker the cap ends at the board's left edge. The rightward scan
     * skips its own column and stops the cap at the next blocker's left edge, otherwise at 120.
     * Negative limits are clamped to 0.
     */
    public final void computeBounds() {
        int i;
        Platform nItem;
        for (i = this.column; i >= 0; --i) {
            nItem = Core.world.platforms[i + this.row * Core.world.width];
            if (nItem != null) {
                if (nItem.isCrumbling()) {
                    this.maxSprayLeft = Core.fixedToInt(this.x) - (hydrantImage.getWidth() >> 1) - 3 - (20 * i + 3);
                    break;
                }

                if (nItem.isSlippery()) {
                    this.maxSprayLeft = Core.fixedToInt(this.x) - (hydrantImage.getWidth() >> 1) - 3 - (20 * i + 3);
                    break;
                }
            }

            this.maxSprayLeft = Core.fixedToInt(this.x) - (hydrantImage.getWidth() >> 1) - 3;
        }

        if (this.maxSprayLeft < 0) {
            this.maxSprayLeft = 0;
        }

        for (i = this.column; i < 6; ++i) {
            nItem = Core.world.platforms[i + this.row * Core.world.width];
            if (nItem != null && (nItem.isCrumbling() || nItem.isSlippery()) && i != this.column) {
                this.maxSprayRight = 20 * i - (Core.fixedToInt(this.x) - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth()) - 3;
                break;
            }

            // Reaches the board's right edge (120) less the 3-pixel cap when no blocker is found.
            this.maxSprayRight = 120 - (Core.fixedToInt(this.x) - (hydrantImage.getWidth() >> 1) + hydrantImage.getWidth()) - 3;
        }

        if (this.maxSprayRight < 0) {
            this.maxSprayRight = 0;
        }

    }
}
