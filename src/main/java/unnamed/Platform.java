/*
 * Models the platform in one 20-pixel grid cell, whose type picks the sprite column, the collision
 * shape and the damage stage. Level builds one per cell, with the cell's left edge and bottom edge
 * as origin. The collision queries take an Avatar and mostly test its tentative position (tryX,
 * tryY) against lines near originY - 3. onHit lowers durability on types 1 to 4 and rewrites the
 * type as durability falls, which changes both the sprite drawn and the collision rules. The two
 * sprite strips are static and must be loaded with loadImages before draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Platform {

    /**
     * Left edge and bottom edge of the cell in pixels; the collision line sits 3 pixels above
     * originY, as getTopY returns.
     */
    int originX, originY;
    byte type;
    /**
     * Starts at 6, 4 or 2 for types 2, 3 and 4 and at 8 otherwise, so a type and its durability
     * band agree from the start.
     */
    short durability;
    private static Image sheetA, sheetB;

    private static final byte HORIZ_LEFT = 1;

    // damage stages
    private static final byte RESIZE_1 = 2;
    private static final byte RESIZE_2 = 3;
    private static final byte RESIZE_3 = 4;
    // default durability
    private static final byte BASE_DURABILITY = 8;
    public Platform(byte type, int originX, int originY) {
        this.type = type;
        this.originX = originX;
        this.originY = originY;
        switch (type) {
            case RESIZE_1:
            	this.durability = 6;
            	break;
            case RESIZE_2:
            	this.durability = 4;
            	break;
            case RESIZE_3:
            	this.durability = 2;
            	break;
            default:
            	this.durability = BASE_DURABILITY;
        }
    }

    /**
     * Both strips must be set before any draw; unloadImages clears both.
     */
    public static void loadImages() {
        sheetA = Mid.loadImage("/platformStrip.png");
        sheetB = Mid.loadImage("/platformStrip2.png");
    }

    public static void unloadImages() {
        sheetA = null;
        sheetB = null;
    }

    /**
     * Clips to the cell, 20 by 20 above originY, and shifts the strip left by type * 20 so that
     * the wanted column lands in the clip, bottom-aligned to the cell. Type 19 draws column 2 of
     * the second strip.
     */
    public final void draw(Graphics g, int camX, int camY) {
        int screenX = this.originX + camX;
        int screenY = this.originY + camY;

        BoardView.clipToBoard(g, screenX, screenY - 20, 20, 20);

        // select sprite sheet based on type range
        if (type < 17) {
            g.drawImage(sheetA, screenX - type * 20, screenY - sheetA.getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(sheetB, screenX - (type - 17) * 20, screenY - sheetB.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Only types 1 to 4 lose durability, 1 for damage 0 and 4 for damage 1. Every call then maps
     * durability to a stage: 2 or less gives type 4, 4 or less type 3, 6 or less type 2, and above
     * 6 nothing changes. A type 1 at 8 hit with damage 1 drops to 4 and becomes type 3. Other
     * types keep 8 and never change.
     */
    public final void onHit(byte damage) {
        switch (type) {
            case HORIZ_LEFT:
            case RESIZE_1:
            case RESIZE_2:
            case RESIZE_3:
                if (damage == 0)
                    this.durability = (short) (this.durability - 1);
                else if (damage == 1)
                    this.durability = (short) (this.durability - 4);
            default:
                break;
        }
        if (this.durability <= 2) {
            Core.hud.requestRedraw();
            this.type = RESIZE_3;
        } else if (this.durability <= 4) {
            Core.hud.requestRedraw();
            this.type = RESIZE_2;
        } else {
            if (this.durability > 6) {
                return;
            }
            Core.hud.requestRedraw();
            this.type = RESIZE_1;
        }
    }

    /**
     * Each shape compares tentative y with originY - 3, and some also limit x. Type 5 collides
     * right of the cell centre and type 7 left of it, while 11 and 12 leave a 3 or 2 pixel edge.
     * Type 16 collides only when the player's width reaches past either side of the cell. Types 4,
     * 18, 21 and 23 never collide, so a platform worn down to type 4 stops colliding.
     */
    public final boolean collides(Avatar p) {
        final int playerX = Core.fixedToInt(p.tryX);
        final int playerY = Core.fixedToInt(p.tryY);

        switch (this.type) {
            case 5:  if (playerY >= this.originY - 3 && playerX >= this.originX + 10) return true; else return false;
            case 7:  if (playerY >= this.originY - 3 && playerX <= this.originX + 10) return true; else return false;
            case 11: if (playerY >= this.originY - 3 && playerX <= this.originX + 17) return true; else return false;
            case 12: if (playerY >= this.originY - 3 && playerX >= this.originX + 2) return true; else return false;
            case 16: if (playerY >= this.originY - 3 && (playerX - p.halfWidth <= this.originX || playerX + p.halfWidth >= this.originX + 20)) return true; else return false;
            case 0:
            case HORIZ_LEFT:
            case RESIZE_1:
            case RESIZE_2:
            case 6:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 20:
            case 22:
            case 24:
            case 25:
                if (playerY >= this.originY - 3) return true; else return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns false for a null surface or for itself. For the full-width types it is true while
     * the player's top (tryY minus frameHeight) is at or above the surface's bottom edge. Types 11
     * and 12 add the x limits from collides and use a strict comparison. Type 16 gives false when
     * the player fits inside the cell's width or when its top is at or below originY.
     */
    public final boolean canPassThrough(Avatar p, Platform surface) {
        final int targetX = Core.fixedToInt(p.tryX);
        final int targetY = Core.fixedToInt(p.tryY);

        if (surface == null || surface == this) return false;

        switch (surface.type) {
            case 0:
            case HORIZ_LEFT:
            case RESIZE_1:
            case RESIZE_2:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 20:
            case 22:
            case 24:
            case 25:
                if (targetY - p.frameHeight <= surface.originY) return true; else return false;
            case 11:
                if (targetX <= surface.originX + 17 && targetY - p.frameHeight < surface.originY) return true; else return false;
            case 12:
                if (targetX >= surface.originX + 2 && targetY - p.frameHeight < surface.originY) return true; else return false;
            case 16:
                if ((targetX - p.halfWidth > surface.originX && targetX + p.halfWidth < surface.originX + 20) || targetY - p.frameHeight >= surface.originY) return false; else return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Slippery and crumbling types share one rule: true when the tentative left edge, tryX minus
     * halfWidth, is left of originX + 3. All other types return false.
     */
    public final boolean isHitFromLeft(Avatar p) {
        int offsetX = 0;

        if (this.isSlippery()) {
            offsetX = Core.fixedToInt(p.tryX);
            if (offsetX - p.halfWidth < this.originX + 3) return true;
        } else if (this.isCrumbling()) {
            offsetX = Core.fixedToInt(p.tryX);
            if (offsetX - p.halfWidth < this.originX + 3) return true;
        }
        return false;
    }

    /**
     * Applies to slippery and crumbling types only. The current left edge must be left of originX
     * + 3, and the tentative right edge must reach originX; every other type returns false.
     */
    public final boolean isLandedOn(Avatar p) {
        int offsetX = 0;
        final int currentX = Core.fixedToInt(p.posX);

        if (this.isSlippery()) {
            if (currentX - p.halfWidth >= this.originX + 3) return false;
        } else if (this.isCrumbling()) {
            if (currentX - p.halfWidth >= this.originX + 3) return false;
        }

        if (this.isSlippery()) {
            offsetX = Core.fixedToInt(p.tryX);
            if (offsetX + p.halfWidth < this.originX) return false;
        } else if (this.isCrumbling()) {
            offsetX = Core.fixedToInt(p.tryX);
            if (offsetX + p.halfWidth < this.originX) return false;
        } else {
            return false;
        }
        return true;
    }

    public final int getTopY() {
        return this.originY - 3;
    }

    /**
     * originY plus the player's frame height.
     */
    public final int getBottomY(Avatar p) {
        return this.originY + p.frameHeight;
    }

    /**
     * Level.updateScroll adds hazards on even rows only for these three types.
     */
    public final boolean isMoving() {
        switch (this.type) {
            case 5:
            case 6:
            case 7:
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Types 21 to 24.
     */
    public final boolean isSlippery() {
        switch (this.type) {
            case 21:
            case 22:
            case 23:

            case 24:
                return true;

            default:
                break;
        }
        return false;
    }

    public final boolean isCrumbling() {
        switch (this.type) {
            case 17:
            case 18:
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Types 4, 5, 7, 16, 18, 21 and 23, and any value not listed, are not solid.
     */
    public final boolean isSolid() {
        switch (this.type) {
            case 0:
            case HORIZ_LEFT:
            case RESIZE_1:
            case RESIZE_2:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 20:
            case 22:
            case 24:
            case 25:
                return true;

            default:
                break;
        }
        return false;
    }
}
