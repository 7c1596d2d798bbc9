/*
 * Represents one item placed on the board, whose byte type picks its image and behaviour: types
 * 0-2 and 3-5 draw one frame from two three-frame strips, 7 to 10 use single images, and 6 has no
 * image and is never painted. Types below 9 respond to activate and types 9 and 10 to tryReward,
 * and both test contact through isHit, which looks only at the avatar's horizontal position within
 * a 20-unit cell. The used, activated and rewarded flags make most contacts count once, and
 * triggered records that a contact was accepted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickup
{
    public int posX;
    public int posY;

    private byte type;

    private Image image = null;

    private boolean used = false;
    private boolean activated = false;
    private boolean rewarded = false;

    public boolean triggered;

    static Image imgPowerup;
    static Image imgGoozer;
    static Image imgPipe;
    static Image imgWheel;
    static Image imgValve;
    static Image imgSprinkler;

    public Pickup(byte pickupType, int atX, int atY)
    {
        // The image is captured from the static fields here, so loadImages must run before pickups
        // are built; unloadImages later does not clear images already held.
        type = pickupType;

        posX = atX;
        posY = atY;

        used = false;
        activated = false;
        rewarded = false;
        
        switch (type)
        {
            case 0:
            case 1:
            case 2:
            {
                // Types 0-2 share one strip and types 3-5 another; type 6 and any unlisted type
                // keep a null image.
                image = imgGoozer;
            }
            break;

            case 3:
            case 4:
            case 5:
            {
                image = imgPowerup;

                getFrameWidth();
            }
            break;

            case 7:
            {
                image = imgPipe;
            }
            break;

            case 8:
            {
                image = imgWheel;
            }
            break;

            case 9:
            {
                image = imgSprinkler;
            }
            break;

            case 10:
            {
                image = imgValve;
            }
            break;
        }

        triggered = false;
    }

    public static void loadImages()
    {
        imgPowerup = Mid.loadImage("/Powerups.png");
        imgGoozer = Mid.loadImage("/CivilianGoozers.png");
        imgPipe = Mid.loadImage("/Pipe.png");
        imgWheel = Mid.loadImage("/Wheel.png");
        imgValve = Mid.loadImage("/Valve.png");
        imgSprinkler = Mid.loadImage("/SprinklerControl.png");
    }

    public static void unloadImages()
    {
        imgPowerup = null;
        imgGoozer = null;
        imgPipe = null;
        imgWheel = null;
        imgValve = null;
        imgSprinkler = null;
    }

    public final void paint(Graphics g, int offX, int offY)
    {
        if (activated && used)
        {
            return;
        }

        if (type == 6)
        {
            return;
        }

        // The frame is centred on posX with its bottom edge at posY.
        int x = posX - (getFrameWidth() >> 1) + offX;
        int y = posY + offY - getFrameHeight();

        BoardView.clipToBoard(g, x, y, getFrameWidth(), getFrameHeight());
        // The whole strip is drawn shifted left by getDrawOffset and clipped to one frame, so only
        // that frame shows.
        g.drawImage(image, x - getDrawOffset(), y, Graphics.TOP | Graphics.LEFT);

        // the sprinkler control shows the collected pipe and wheel on top of it
        if (type == 9)
        {
            if (Core.player.hasPipe)
            {
                // The pipe sits one unit left and two down from the control's corner, and x and y
                // are restored afterwards so the wheel offset below starts from the same corner.
                x--;
                y+=2;

                BoardView.clipToBoard(g, x, y, imgPipe.getWidth(), imgPipe.getHeight());
                g.drawImage(imgPipe, x, y, Graphics.TOP | Graphics.LEFT);

                x++;
                y-=2;
            }

            if (Core.player.hasWheel)
            {
                x += 7;
                y += 26;

                BoardView.clipToBoard(g, x, y, imgWheel.getWidth(), imgWheel.getHeight());
                g.drawImage(imgWheel, x, y, Graphics.TOP | Graphics.LEFT);

                x -= 7;
                y -= 26;
            }

            if (Core.player.hasCompleted())
            {
                // The prompt shows only while the round is not finished and blinks: visible when
                // frameCounter mod 20 is 11-19, nine frames of every twenty.
                if (!Core.player.finished && (Core.frameCounter % 20) > 10)
                {
                    x++;
                    y += (image.getHeight() - 14);

                    // With HCENTER the arrows image is centred on x, so a clip from x over half
                    // its width leaves only its right half visible.
                    g.setClip(x, y, Core.leftRightArrows.getWidth() >> 1, Core.leftRightArrows.getHeight());
                    g.drawImage(Core.leftRightArrows, x, y, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
    }

    private int getDrawOffset()
    {
        int srcOffset = 0;

        switch (type)
        {
            case 0:
            case 1:
            case 2:
            {
                // The strip frame is the type itself for 0-2 and type minus 3 for 3-5; type 4 with
                // a 30-wide strip gives frames 10 wide and an offset of 10, the middle frame.
                srcOffset = (type) * getFrameWidth();
            }
            break;

            case 3:
            case 4:
            case 5:
            {
                srcOffset = (type - 3) * getFrameWidth();
            }
            break;

            case 7:
            case 8:
            case 9:
            case 10:
            {
                srcOffset = 0;
            }
            break;
        }

        return srcOffset;
    }

    public final boolean activate(Avatar avatar)
    {
        if (type >= 9)
        {
            return false;
        }

        if (isHit(avatar))
        {
            if (type == 6)
            {
                // Type 6 ticks the level on every hit, repeated ones included, and plays no sound.
                Level.tick();
            }

            // used is set only for types 0-2, so only they stop playing the sound once taken.
            if (type != 6 && !used)
            {
                Mid.playEndTheme((byte) 4);
            }

            switch (type)
            {
                case 0:
                case 1:
                case 2:
                {
                    // Types 0-2 return true only on their first accepted hit.
                    if (used)
                    {
                        return false;
                    }

                    used = true;
                    triggered = true;

                    return true;
                }
                
                case 3:
                case 4:
                case 5:
                case 6:
                {
                }
                break;

                case 7:
                case 8:
                {
                   // During the first round, pipe and wheel show the next message on every hit,
                   // even after activation.
                   if ((Mid.game.isFirstRound()))
                   {
                       Mid.game.showNextMessage();
                   }
                }
                break;
                
                default:
                {
                    return false;
                }
            }

            // Types 3-8 return true on the first hit only; later hits still run the steps above.
            if (activated)
            {
                return false;
            }

            activated = true;
            triggered = true;

            return true;
        }

        return false;
    }

    public final boolean tryReward(Avatar avatar)
    {
        // Only the sprinkler control (9) and valve (10) are handled here, the reverse of activate.
        if (type < 9)
        {
            return false;
        }

        if (isHit(avatar))
        {
            if (type == 10)
            {
                if (rewarded)
                {
                    return false;
                }

                rewarded = true;
                return true;
            }
            else
            if (type == 9)
            {
                // Without completion the message is shown and true is returned on every hit, so a
                // true result alone does not mean the reward was granted.
                if (avatar.hasCompleted())
                {
                    if (rewarded)
                    {
                        return false;
                    }

                    rewarded = true;
                    return true;
                }
                else
                {
                    Mid.game.showMessage(Mid.game.incompleteTitle, Mid.game.incompleteText);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isHit(Avatar avatar)
    {
        // dx is the avatar's offset within a 20-unit cell, and a hit needs it within range of 10.
        int dx = Core.fixedToInt(avatar.tryX) % 20;
        int range = 0;

        switch (type)
        {
            case 0:
            case 1:
            case 2:
            case 9:
            case 10:
            {
                // With a 12-wide frame range is 6, so dx 4 to 16 hits.
                range = getFrameWidth() >> 1;
            }
            break;

            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            {
                // A range of 10 accepts dx 0-20, so every non-negative position hits.
                range = 10;
            }
            break;
        }

        // Type 6 is not in the switch above, so its range is set here; types nothing covers keep
        // range 0 and hit only at dx 10.
        if (type == 6)
        {
            range = 10;
        }

        if (dx < 10 - range || dx > 10 + range)
            return false;

        return true;
    }

    private int getFrameWidth()
    {
        int width = 0;

        switch (type)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            {
                // Strip types hold three equal frames side by side.
                width = image.getWidth() / 3;
            }
            break;

            case 7:
            case 8:
            case 9:
            case 10:
            {
                width = image.getWidth();
            }
            break;
        }

        return width;
    }

    private int getFrameHeight()
    {
        return image.getHeight();
    }

    public final byte getType()
    {
        return type;
    }
}
