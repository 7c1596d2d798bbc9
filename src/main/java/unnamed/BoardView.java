/*
 * Draws a 120-by-120 pixel window onto a tall tile world, centred on the screen, showing the
 * six-row band (floor) that holds the player. Static layers (tile colours, doors, platforms,
 * clutter sprites and the exit sign) are rendered into an off-screen image only when needsRedraw
 * is set. Hazards, pickups, hydrants, the player and a floating message are drawn over that image
 * on every paint. update must run between paints: it recomputes the floor from the player's
 * position, turns a layoutDirty request into needsRedraw, and advances or expires the message.
 * Most sprite draws set their clip through clipToBoard, which trims them to the board square.
 */
package unnamed;

import com.vlm.redstar.client.ui.UiState;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the stacked tile board, platform props, sign glyphs and fixed HUD.
 */
public final class BoardView {
    /**
     * Start x of each sprite in the clutter strip image, indexed by cell type. A sprite's width is
     * the gap to the next entry, and the last type (12) runs to the image's right edge; type 2
     * spans strip columns 27 to 30, so it is 4 pixels wide.
     */
    public static final short[] tileStarts = {0, 19, 27, 31, 43, 47, 58, 76, 94, 104, 119, 134, 140};
    /**
     * The board is a 120-pixel square (six 20-pixel tiles each way) centred on the screen; the
     * right and bottom values are exclusive limits.
     */
    public static final int boardLeft = (Core.screenWidth >> 1) - 60;
    public static final int boardRight = (Core.screenWidth >> 1) + 60;
    public static final int boardTop = (Core.screenHeight >> 1) - 60;
    public static final int boardBottom = (Core.screenHeight >> 1) + 60;
    /**
     * Shared sprites set by loadImages; the drawing methods dereference them, so loadImages must
     * run before the first paint.
     */
    private static Image doorImage = null;
    private static Image clutterImage = null;
    private static Image heartImage = null;
    private static Image heartEmptyImage = null;
    private static Image exitSignImage = null;
    /**
     * Index of the six-row band being shown; world row r belongs to floor r / 6.
     */
    byte floor = 0;
    /**
     * Last value returned by the player's getDepth, refreshed in update.
     */
    byte lastDirection = -1;
    /**
     * Height of the margin above and below the board: subtraction binds before the shift, so a
     * 320-pixel screen gives (320 - 120) >> 1 = 100. HUD rows are centred in these margins.
     */
    public final int hudY = Core.screenHeight - 120 >> 1;
    /**
     * Wall-clock time in milliseconds after which update clears the message.
     */
    private static long messageUntil = 0L;
    public static String message = null;
    private static int messageY;
    private static int messageX;
    /**
     * Update ticks since showMessage, capped at messageRevealMax; drawMessage lifts the text by
     * this many pixels.
     */
    private static int messageReveal = 0;
    private static int messageRevealMax = 0;
    /**
     * Floor the message was raised on; drawMessage hides the text while another floor is shown.
     */
    private int messageFloor;
    /**
     * Makes the next paint rebuild the off-screen background.
     */
    private boolean needsRedraw;
    /**
     * Request flag that update turns into needsRedraw, so requestRedraw takes effect only after
     * the next update.
     */
    private boolean layoutDirty = true;
    /**
     * Full-screen back buffer for the static layers; inside it, board coordinates equal screen
     * coordinates.
     */
    private static Image offscreen = Image.createImage(Core.screenWidth, Core.screenHeight);

    /**
     * Starts with needsRedraw set so the first paint builds the background. It also drops any
     * message left by an earlier instance, because message is static.
     */
    public BoardView() {
        this.needsRedraw = true;
        message = null;
    }

    public static void loadImages() {
        doorImage = Mid.loadImage("/doors.png");
        clutterImage = Mid.loadImage("/clutterStrip.png");
        heartImage = Mid.loadImage("/Heart.png");
        heartEmptyImage = Mid.loadImage("/HeartEmpty.png");
        exitSignImage = Mid.loadImage("/exitSign.png");
    }

    public static void unloadImages() {
        doorImage = null;
        clutterImage = null;
        heartImage = null;
        heartEmptyImage = null;
        exitSignImage = null;
    }

    /**
     * Rebuilds the background only when flagged. Then, in states 0 and 2, it clears the screen,
     * copies the board area of the buffer, and layers the moving parts in a fixed order so that
     * later calls draw over earlier ones.
     */
    public final void paint(Graphics gfx) {

        if (this.needsRedraw) {
            Graphics og = offscreen.getGraphics();
            og.setClip(0, 0, Core.screenWidth, Core.screenHeight);
            og.setColor(0x000000);
            og.fillRect(0, 0, Core.screenWidth, Core.screenHeight);
            switch (Core.state) {
                // State 0 falls through to state 2, so both states build the board.
                case 0:

                case 2:

                    drawTiles(og);
                    drawItems(og);
                    drawClutter(og);

                    drawExitSign(og);

                    break;
            }
            this.needsRedraw = false;
        }

        switch (Core.state) {
            case 0:

            case 2:
                gfx.setClip(0, 0, Core.screenWidth, Core.screenHeight);
                gfx.setColor(0x000000);
                gfx.fillRect(0, 0, Core.screenWidth, Core.screenHeight);
                // Only the board square of the buffer is copied; anchor 20 is TOP | LEFT.
                gfx.setClip(boardLeft, boardTop, 120, 120);
                gfx.drawImage(offscreen, 0, 0, 20);
                // This order sets overlap: kind-0 stage-3 hazards first, then pickups, hydrants
                // and the player, then every other hazard on top, with the ghost and message last.
                drawFrontProps(gfx);
                drawSigns(gfx);
                drawHydrants(gfx);
                drawPlayerHydrant(gfx);
                drawBackProps(gfx);

                drawPlayerSpray(gfx);
                drawMessage(gfx);

                break;
        }

        // The HUD is drawn only in state 0, outside the board square.
        if (Core.state == 0) {
            drawHud(gfx);
        }
    }

    /**
     * Fills each of the floor's 36 tiles with its type colour and overlays half of the door strip
     * on door types. Rows are stored floor after floor, so row y of floor f is row f*6 + y in
     * tileTypes. Any exception ends the pass silently, leaving the remaining tiles black.
     */
    private void drawTiles(Graphics gfx) {
        try {
            for (int y = 0; y < 6; ++y) {
                for (int x = 0; x < 6; ++x) {
                    byte nTile = Core.world.tileTypes[(this.floor * 6 + y) * Core.world.width + x];
                    // Column 0 gives centre - 60, which is boardLeft; each tile adds 20 pixels.
                    int screenX = (Core.screenWidth >> 1) + (x - 3) * 20;
                    int screenY = (Core.screenHeight >> 1) + (y - 3) * 20;

                    clipToBoard(gfx, screenX, screenY, 20, 20);

                    gfx.setColor(tileColor(nTile));
                    gfx.fillRect(screenX, screenY, 20, 20);

                    if (nTile == (byte) 7 || nTile == (byte) 9 || nTile == (byte) 11) {
                        // left half of the door strip
                        screenY += 17;
                        // The strip is bottom-anchored 17 pixels below the tile top, so it may
                        // reach above the tile; the clip is tile-width half of the strip.
                        clipToBoard(gfx, screenX, screenY - doorImage.getHeight(), doorImage.getWidth() >> 1, doorImage.getHeight());
                        gfx.drawImage(doorImage, screenX, screenY - doorImage.getHeight(), 20);
                    } else if (nTile == (byte) 13 || nTile == (byte) 15 || nTile == (byte) 17) {
                        // right half of the door strip
                        screenY += 17;
                        clipToBoard(gfx, screenX, screenY - doorImage.getHeight(), doorImage.getWidth() >> 1, doorImage.getHeight());
                        // Shifting the image left by half its width brings its right half under
                        // the same half-width clip.
                        gfx.drawImage(doorImage, screenX - (doorImage.getWidth() >> 1), screenY - doorImage.getHeight(), 20);
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Draws only hazards of kind 0 at stage 3. drawBackProps draws exactly the complement, so each
     * non-null hazard on the floor is painted once per frame, and the two passes bracket pickups,
     * hydrants and the player.
     */
    private void drawFrontProps(Graphics gfx) {
        try {
            for (int y = 0; y < 6; ++y) {
                for (int x = 0; x < 12; ++x) {
                    // The hazards array holds two half-tile slots per column, so a row is width * 2
                    // long and x runs to 12.
                    FireHazard nHazard = Core.world.hazards[(this.floor * 6 + y) * Core.world.width * 2 + x];
                    if (nHazard == null) {
                        continue;
                    } else if (nHazard.kind == 0 && nHazard.stage == 3) {
                        // Hazards paint in absolute world pixels; getBoardTop shifts them by the
                        // floor.
                        nHazard.paint(gfx, this.getBoardLeft(), this.getBoardTop());
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    private void drawBackProps(Graphics gfx) {
        try {
            for (int y = 0; y < 6; ++y) {
                for (int x = 0; x < 12; ++x) {
                    FireHazard nHazard = Core.world.hazards[(this.floor * 6 + y) * Core.world.width * 2 + x];
                    if (nHazard == null) {
                        continue;
                    } else if (nHazard.kind == 0 && nHazard.stage != 3 || nHazard.kind != 0) {
                        nHazard.paint(gfx, this.getBoardLeft(), this.getBoardTop());
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Platforms use the same grid indexing as tiles and go into the background buffer, so a change
     * to them appears only after a redraw request.
     */
    private void drawItems(Graphics gfx) {
        try {
            for (int y = 0; y < 6; ++y) {
                for (int x = 0; x < 6; ++x) {
                    Platform item = Core.world.platforms[(this.floor * 6 + y) * Core.world.width + x];
                    if (item != null) {
                        item.draw(gfx, this.getBoardLeft(), this.getBoardTop());
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    private void drawPlayerHydrant(Graphics gfx) {
        Core.player.render(gfx, this.getBoardLeft(), this.getBoardTop());
    }

    private void drawPlayerSpray(Graphics gfx) {
        if (Core.player.dead) {
            Core.player.drawGhost(gfx, this.getBoardLeft(), this.getBoardTop());
        }
    }

    private void drawSigns(Graphics gfx) {
        try {
            for (int y = 0; y < 6; ++y) {
                for (int x = 0; x < 6; ++x) {
                    // + binds before << and << before |, so the key is (y + floor*6) << 8 | x;
                    // column 2 of absolute row 7 gives 1794. A value that is not a Pickup would
                    // throw and end the pass.
                    Pickup entity = (Pickup) Core.world.entities.get(new Integer(x | y + this.floor * 6 << 8));
                    if (entity != null) {
                        entity.paint(gfx, this.getBoardLeft(), this.getBoardTop());
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    private void drawExitSign(Graphics gfx) {
        // Only mode 2 shows an exit sign, and it is drawn into the background buffer.
        switch (Core.world.mode) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                // The goal row must lie in the current band, with an inclusive upper bound.
                if (Core.world.goalPos[1] >= this.floor * 6 && Core.world.goalPos[1] <= (this.floor + 1) * 6) {
                    int itemX = (Core.screenWidth >> 1) + (Core.world.goalPos[0] - 3) * 20 + 10;
                    // Subtracting floor*120 converts the absolute row to board space. The sign is
                    // centred on the goal column and 15 pixels above the tile's top edge.
                    int itemY = (Core.screenHeight >> 1) + (Core.world.goalPos[1] - 3) * 20 - 15 - this.floor * 6 * 20;
                    clipToBoard(gfx, itemX - (exitSignImage.getWidth() >> 1), itemY - (exitSignImage.getHeight() >> 1), exitSignImage.getWidth(), exitSignImage.getHeight());
                    gfx.drawImage(exitSignImage, itemX, itemY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
        }
    }

    /**
     * Hydrants are kept in a list rather than a grid, so each one is tested against the row range
     * [floor*6, floor*6 + 6).
     */
    private void drawHydrants(Graphics gfx) {
        for (int i = 0; i < Core.world.markers.size(); ++i) {
            Hydrant nHydrant = (Hydrant) Core.world.markers.elementAt(i);
            if (nHydrant.row >= this.floor * 6 && nHydrant.row < (this.floor + 1) * 6) {
                nHydrant.draw(gfx, this.getBoardLeft(), this.getBoardTop());
            }
        }
    }

    /**
     * Each non-empty cell (-1 means empty) shows one sprite cut from the clutter strip. The code
     * clips a window the sprite's width and draws the whole strip shifted left by the sprite's
     * start. tileKind sets the alignment within the 20-pixel cell: 1 centred, 0 left, 2 right.
     */
    private void drawClutter(Graphics gfx) {
        try {
            for (int y = 0; y < 6; ++y) {
                for (int x = 0; x < 6; ++x) {
                    byte nSign = Core.world.cellTypes[(this.floor * 6 + y) * Core.world.width + x];
                    if (nSign == -1) {
                        continue;
                    }

                    int nSignOffset = tileStarts[nSign];
                    // A type above 12 would index past tileStarts, and the exception ends the
                    // pass.
                    int nSignLength = nSign < 12 ? tileStarts[nSign + 1] - tileStarts[nSign] : clutterImage.getWidth() - tileStarts[nSign];
                    int screenX = (Core.screenWidth >> 1) + (x - 3) * 20;
                    int screenY = (Core.screenHeight >> 1) + (y - 3) * 20;
                    byte clutterType = tileKind(nSign);
                    if (clutterType == 1) {
                        // (20 - len) >> 1 centres the sprite. Type 1 starts at 19 and is 8 wide,
                        // so offX = screenX + 6, and drawing the strip at offX - 19 puts its
                        // column 19 at offX.
                        int offX = screenX + (20 - nSignLength >> 1);
                        clipToBoard(gfx, offX, screenY, nSignLength, 20);
                        gfx.drawImage(clutterImage, offX - nSignOffset, screenY, Graphics.TOP | Graphics.LEFT);
                    } else if (clutterType == 0) {
                        clipToBoard(gfx, screenX, screenY, nSignLength, 20);
                        gfx.drawImage(clutterImage, screenX - nSignOffset, screenY, Graphics.TOP | Graphics.LEFT);
                    } else if (clutterType == 2) {
                        // For type 2 (start 27, width 4), the window is screenX+16 to screenX+19
                        // and the strip is drawn at screenX - 11.
                        screenX += 20;
                        clipToBoard(gfx, screenX - nSignLength, screenY, nSignLength, 20);
                        gfx.drawImage(clutterImage, screenX - nSignOffset - nSignLength, screenY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Same as unloadImages, but it also drops the message.
     */
    public static void reset() {
        message = null;
        doorImage = null;
        clutterImage = null;
        heartImage = null;
        heartEmptyImage = null;
        exitSignImage = null;
    }

    /**
     * Sets the clip to the rectangle's overlap with the board. A rectangle starting at or past the
     * right or bottom edge gets an empty clip; otherwise at most one edge per axis is trimmed,
     * left before right. Example: x = boardLeft - 5 with width 20 becomes x = boardLeft, width 15.
     */
    public static void clipToBoard(Graphics gfx, int x, int y, int width, int height) {
        if (x <= boardRight && y <= boardBottom) {
            if (x < boardLeft) {
                width -= boardLeft - x;
                x = boardLeft;
            } else if (x + width > boardRight) {
                width -= x + width - boardRight;
            }

            if (y < boardTop) {
                height -= boardTop - y;
                y = boardTop;
            } else if (y + height > boardBottom) {
                height -= y + height - boardBottom;
            }

            gfx.setClip(x, y, width, height);
        } else {
            gfx.setClip(0, 0, 0, 0);
        }
    }

    public final void update() {
        try {

            byte oldFloor = this.floor;
            // The player's y is fixed point; in pixels divided by 120 (six 20-pixel rows) it gives
            // the floor, so y = 250 is floor 2.
            this.floor = (byte) (Core.fixedToInt(Core.player.posY) / 120);
            if (oldFloor != this.floor) {
                this.layoutDirty = true;
            }

            byte nDirection = Core.player.getDepth();
            if (this.lastDirection != nDirection) {
                this.lastDirection = nDirection;
            }

            // While the round is stopped, the message neither rises nor expires.
            if (message != null && !Core.roundStopped) {
                if (messageReveal < messageRevealMax) {
                    ++messageReveal;
                    if (messageReveal >= messageRevealMax) {
                        messageReveal = messageRevealMax;
                    }
                }

                if (System.currentTimeMillis() > messageUntil) {
                    message = null;
                }
            }

            // A floor change or requestRedraw reaches paint here, so the buffer is rebuilt at most
            // once per update.
            if (this.layoutDirty) {
                this.needsRedraw = true;
                this.layoutDirty = false;
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Draws hearts and status text in the top margin and soft-key labels in the bottom margin.
     * Nothing is drawn once the campaign is complete, the round is stopped or the player is dead.
     */
    private void drawHud(Graphics gfx) {
        if (Core.campaignComplete) {
            return;
        } else if (Core.roundStopped) {
            return;
        } else if (Core.player.dead) {
            return;
        }

        gfx.setColor(0x000000);

        if (!Core.player.dead && !Core.roundStopped) {
            drawHearts(gfx, 2, (this.hudY >> 1) - (heartImage.getHeight() >> 1));
            int nTextX = Core.screenWidth - 3;
            int nTextY = (this.hudY >> 1) - (Core.font.height >> 1);
            Core.font.drawText(gfx, Core.world.getStatusText(), nTextX, nTextY, Graphics.RIGHT);

            // With soft keys shown, the left label switches between pause and resume and is
            // clipped to its own width. Otherwise the select label appears only when
            // showsPlayerName is true, and that early return also skips the menu hint.
            if (!UiState.hidesSoftKeys()) {
                String nTitle = !Mid.game.paused ? Mid.game.pauseLabel : Mid.game.resumeLabel;
                int nTitleWidth = Core.font.stringWidth(nTitle) + 3;
                gfx.setClip(0, Core.screenHeight - this.hudY, nTitleWidth, this.hudY);
                nTextX = 2;
                nTextY = Core.screenHeight - (this.hudY >> 1) - (Core.font.height >> 1);
                Core.font.drawText(gfx, nTitle, nTextX, nTextY, Graphics.LEFT);
            } else {
                if (!UiState.showsPlayerName()) {
                    return;
                }
                nTextX = 2;
                nTextY = Core.screenHeight - (this.hudY >> 1) - (Core.font.height >> 1);
                Core.font.drawText(gfx, Mid.game.selectLabel, nTextX, nTextY, Graphics.LEFT);
            }
        }

        // Right soft-key hint, uppercased and right-aligned 3 pixels from the edge; it is hidden
        // while paused.
        if (!UiState.hidesSoftKeys() && !Mid.game.paused && !Core.roundStopped && !Core.player.dead && !Core.campaignComplete) {
            String hint = null;

            hint = Mid.game.menuLabel.toUpperCase();

            int nHintWidth = Core.font.stringWidth(hint) + 3;
            int nHintTextX = Core.screenWidth - nHintWidth;
            int nHintTextY = Core.screenHeight - this.hudY;
            int nTextX = Core.screenWidth - 3;
            int nTextY = Core.screenHeight - (this.hudY >> 1) - (Core.font.height >> 1);
            gfx.setClip(nHintTextX, nHintTextY, nHintWidth, this.hudY);
            Core.font.drawText(gfx, hint, nTextX, nTextY, Graphics.RIGHT);
        }
    }

    public static int getBoardLeft() {
        return boardLeft;
    }

    /**
     * Screen y of world pixel 0 for the current floor, so absolute positions land on the board.
     * With boardTop 100 on floor 1 this is -20, and world y 130 draws at 110.
     */
    public final int getBoardTop() {
        return boardTop - this.floor * 120;
    }

    /**
     * Energy is counted in quarter hearts: full hearts first, then one empty heart filled quadrant
     * by quadrant. The parameters are the start x and y, and x advances one heart width per full
     * heart.
     */
    private static void drawHearts(Graphics gfx, int x, int y) {
        int nNumHearts = x;
        int nPosilon = y;
        int nQuadrants = Core.player.getEnergy();
        int nFullHearts = nQuadrants / 4;
        int nRemainder = nQuadrants % 4;

        int i;
        for (i = 0; i < nFullHearts; ++i) {
            gfx.setClip(nNumHearts, nPosilon, heartImage.getWidth(), heartImage.getHeight());
            gfx.drawImage(heartImage, nNumHearts, nPosilon, Graphics.TOP | Graphics.LEFT);
            nNumHearts += heartImage.getWidth();
        }

        if (nRemainder > 0) {
            int nHalf = heartImage.getWidth() >> 1;
            gfx.setClip(nNumHearts, nPosilon, heartEmptyImage.getWidth(), heartEmptyImage.getHeight());
            gfx.drawImage(heartEmptyImage, nNumHearts, nPosilon, Graphics.TOP | Graphics.LEFT);
            // The cases fall through: 3 fills top-left, bottom-right and bottom-left; 2 fills the
            // bottom two; 1 fills bottom-left only. Energy 10 gives two full hearts and a third
            // with its bottom half filled.
            switch (nRemainder) {
                case 3:
                    gfx.setClip(nNumHearts, nPosilon, nHalf, nHalf);
                    gfx.drawImage(heartImage, nNumHearts, nPosilon, Graphics.TOP | Graphics.LEFT);
                case 2:
                    gfx.setClip(nNumHearts + nHalf, nPosilon + nHalf, nHalf, nHalf);
                    gfx.drawImage(heartImage, nNumHearts, nPosilon, Graphics.TOP | Graphics.LEFT);
                case 1:
                    gfx.setClip(nNumHearts, nPosilon + nHalf, nHalf, nHalf);
                    gfx.drawImage(heartImage, nNumHearts, nPosilon, Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    /**
     * Shows text for 2000 ms just above the player's tile, rising into place over later updates.
     * Null or empty text clears the message instead.
     */
    public final void showMessage(String text) {
        if (text != null && text.length() > 0) {
            try {
                message = text;
                messageUntil = System.currentTimeMillis() + 2000L;
                messageFloor = this.floor;

                // Tile coordinates come from the player's pixel position; a row outside the
                // current band yields null and cancels the message.
                short[] nPos = this.tileToScreen((byte) (Core.fixedToInt(Core.player.posX) / 20), (byte) (Core.fixedToInt(Core.player.posY) / 20));
                if (nPos == null) {
                    message = null;
                    return;
                }

                messageX = nPos[0];
                messageY = nPos[1] - (Core.font.height >> 1);
                messageReveal = 0;
                // The text rises 10 - font.height/2 pixels, one per update; a 10-pixel font gives
                // 5.
                messageRevealMax = 10 - (Core.font.height >> 1);

                int nMessageWidth = Core.font.stringWidth(message);

                // Keeps the centred text inside the board with a 2-pixel margin, testing the left
                // edge first.
                if (messageX - (nMessageWidth >> 1) < boardLeft) {
                    messageX = boardLeft + (nMessageWidth >> 1) + 2;
                } else if (messageX + (nMessageWidth >> 1) > boardRight) {
                    messageX = boardRight - (nMessageWidth >> 1) - 2;
                }
            } catch (Throwable th) {
            }
        } else {
            message = null;
        }
    }

    private void drawMessage(Graphics gfx) {
        if (message == null) {
            return;
        } else if (this.messageFloor != this.floor) {
            return;
        }
        int nTextX = Core.screenWidth >> 1;
        int nTextY = 0;

        // hudY + 60 equals half the screen height, so a message shown while the round is stopped
        // sits at the screen centre.
        if (Core.roundStopped) {
            nTextY = this.hudY + 60 - (Core.font.height >> 1);
        } else {
            nTextY = this.messageY - messageReveal;
            nTextX = this.messageX;
        }

        Core.font.drawText(gfx, message, nTextX, nTextY);
    }

    /**
     * Returns the screen centre of a tile from its absolute column and row, using each modulo 6.
     * Row 7 on floor 1 gives y = centre + (1 - 3) * 20 + 10 = centre - 30.
     */
    private short[] tileToScreen(byte x, byte y) {
        try {
            if (y < this.floor * 6 || y > (this.floor + 1) * 6) {
                return null;
            }

            short[] nPos = new short[2];
            nPos[0] = (short) ((Core.screenWidth >> 1) + (x % 6 - 3) * 20 + 10);
            nPos[1] = (short) ((Core.screenHeight >> 1) + (y % 6 - 3) * 20 + 10);
            return nPos;
        } catch (Throwable th) {
        }

        return null;
    }

    /**
     * Alignment of a clutter sprite in its cell: types 2 and 9 align right (2), type 10 aligns
     * left (0), and every other type is centred (1).
     */
    private static byte tileKind(byte nTile) {
        switch (nTile) {
            case 2:
            case 9:
                return 2;
            case 1:
            case 3:
                return 1;
            case 10:
                return 0;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                return 1;
        }
    }

    /**
     * Fill colour per tile type; the types share three colours, and any unlisted type uses the
     * default branch.
     */
    private static int tileColor(byte nTile) {
        switch (nTile) {
            case 0:
            case 1:
                return 6728959;
            case 2:
            case 3:
                return 9232762;
            case 4:
            case 5:
            case 10:
            case 11:
            default:
                return 15711348;
            case 8:
            case 9:
            case 14:
            case 15:
                return 9232762;
            case 6:
            case 7:
            case 12:
            case 13:
                return 6728959;
        }
    }

    /**
     * Marks the background stale; the buffer is rebuilt on the first paint after the next update.
     */
    public final void requestRedraw() {
        this.layoutDirty = true;
    }
}
