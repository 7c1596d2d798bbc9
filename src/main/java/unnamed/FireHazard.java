/*
 * Models one hazard on the board, drawn from one of three horizontal image strips chosen by kind:
 * 0 a fire that moves through stages 0-3, 1 a gas fire, and 2 a looping explosion. The game calls
 * update each tick, paint each frame, and checkHit and getPower to test and weigh contact with the
 * avatar; update returns false once the hazard's own rules end it. The static timing values set by
 * configure are read live, so a change affects hazards that already exist. The strip images and
 * frame widths are shared by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireHazard
{
    /**
     * Width of one frame in each strip, set once from the loaded images by computeFrameWidths; the
     * fire strip holds 11 frames, the gas strip 4 and the explosion strip 6.
     */
    public static int fireFrameWidth;
    public static int gasFrameWidth;
    public static int explodeFrameWidth;

    /**
     * Defaults until configure is called. Slots other than 0-2 keep the current values.
     */
    public static int burnTime = 100;
    /**
     * An active kind-0 hazard steps up one stage each time timer passes frameInterval, so with 12
     * a step takes 13 updates; burnTime plays the same role while inactive, 101 updates at the
     * default.
     */
    public static int frameInterval = 12;
    /**
     * Kind 2 advances one stage every stepDelay+1 updates, and loopFrames extra stages show frame
     * 0 before the cycle restarts.
     */
    public static int stepDelay = 5;
    public static byte loopFrames = 3;
    /**
     * Cooldown in updates after checkHit reports a hit, and also how long a kind-1 hazard survives
     * once it stops being hit.
     */
    public static int lifeTime = 12;

    static Image fireImg;
    static Image gasImg;
    static Image explodeImg;

    int x;
    int y;
    byte kind;
    byte stage;
    int frame = 0;
    private boolean active = false;

    /**
     * Counts updates since the last stage change, ignite or extinguish; age counts updates since
     * the last hit that reset it.
     */
    int timer;
    boolean rewardOnDone = false;
    boolean rewarded = false;

    int age;

    /**
     * Shared by all instances; unloadImages does not clear it, so the widths from the first load
     * are kept.
     */
    static boolean initialized = false;

    public FireHazard(int atX, int atY, byte templateId, byte initStage, int firstFrame)
    {
        x = atX;
        y = atY;

        kind = templateId;
        stage = initStage;
        frame = firstFrame;

        timer = 0;
        // Starting age at lifeTime lets checkHit report a hit right away instead of waiting out
        // the cooldown.
        age = lifeTime;

        // The first instance computes the frame widths from the images, so loadImages must have
        // run before any hazard is built.
        if (!initialized)
        {
            computeFrameWidths();
        }
    }

    public static void loadImages()
    {
        fireImg = Mid.loadImage("/fireStrip.png");
        gasImg = Mid.loadImage("/gasFireStrip.png");
        explodeImg = Mid.loadImage("/explodeStrip.png");
    }

    public static void unloadImages()
    {
        fireImg = null;
        gasImg = null;
        explodeImg = null;
    }

    private static void computeFrameWidths()
    {
        fireFrameWidth = fireImg.getWidth() / 11;
        gasFrameWidth = gasImg.getWidth() / 4;
        explodeFrameWidth = explodeImg.getWidth() / 6;

        initialized = true;
    }

    public static void configure(byte slot)
    {
        // Slots 1 and 2 share one setting; slot 0 uses a longer burnTime (125) and gives the
        // explosion five idle stages instead of three.
        switch (slot)
        {
            case 0:
            {
                burnTime = 125;
                frameInterval = 12;
                stepDelay = 5;
                loopFrames = 5;
                lifeTime = 12;
            }
            break;

            case 1:
            case 2:
            {
                burnTime = 75;
                frameInterval = 25;
                stepDelay = 4;
                loopFrames = 3;
                lifeTime = 6;
            }
            break;
        }
    }

    public final void paint(Graphics g, int offX, int offY)
    {
        switch (kind)
        {
            // fire
            case 0:
            {
                // Fire frames sit three per stage, so stage 2 frame 1 starts 7 frame widths in;
                // stage 3 uses only frames 9 and 10, which is why its frame wraps at 2.
                int srcOffset = (stage * 3 * fireFrameWidth) + (frame * fireFrameWidth);

                int dx = x - (fireFrameWidth / 2) + offX;
                int dy = y + offY;

                // The whole strip is drawn shifted left by srcOffset with its bottom at dy and
                // clipped to one frame 20 pixels tall, so only the chosen frame shows.
                BoardView.clipToBoard(g, dx, dy - 20, fireFrameWidth, 20);
                g.drawImage(fireImg, dx - srcOffset, dy - fireImg.getHeight(), Graphics.TOP | Graphics.LEFT);

                if (stage == 3)
                {
                    // Frames advance only on ticks where Core.blinkOn is set, so paint both draws
                    // and animates.
                    if (Core.blinkOn)
                    {
                        frame++;

                        if (frame == 2)
                        {
                            frame = 0;
                        }
                    }
                }
                else
                {
                    if (Core.blinkOn)
                    {
                        frame++;

                        if (frame == 3)
                        {
                            frame = 0;
                        }
                    }
                }
            }
            break;

            // gas fire
            case 1:
            {
                int srcOffset = frame * gasFrameWidth;

                int dx = x - (gasFrameWidth / 2) + offX;
                int dy = y + offY - 3;

                BoardView.clipToBoard(g, dx, dy - 20, gasFrameWidth, 20);
                g.drawImage(gasImg, dx - srcOffset, dy - gasImg.getHeight(), Graphics.TOP | Graphics.LEFT);

                // Only stage 0 animates, over frames 0-2; any other stage holds frame 3.
                if (stage == 0)
                {
                    if (Core.blinkOn)
                    {
                        frame++;

                        if (frame == 3)
                        {
                            frame = 0;
                        }
                    }
                }
                else
                {
                    frame = 3;
                }
            }
            break;

            // explosion
            case 2:
            {
                // The explosion frame is not advanced here; updateKind2 sets it from stage.
                int srcOffset = frame * explodeFrameWidth;

                int dx = x - (explodeFrameWidth / 2) + offX;
                int dy = y + offY - 3;

                BoardView.clipToBoard(g, dx, dy - 20, explodeFrameWidth, 20);
                g.drawImage(explodeImg, dx - srcOffset, dy - explodeImg.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            break;
        }
    }

    public final boolean update()
    {
        // Both counters advance before the kind-specific logic, so a hazard built with age equal
        // to lifeTime is already past it on its first update.
        timer++;
        age++;

        switch (kind)
        {
            case 0:
            {
                return updateKind0();
            }
            
            case 2:
            {
                return updateKind2();
            }

            case 1:
            default:
            {
                // Kind 1 lives only while checkHit keeps resetting age: built with age at
                // lifeTime, it returns false on its first update unless a hit came first, and
                // later once lifeTime+1 updates pass without a hit.
                if (age > lifeTime)
                {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean updateKind0()
    {
        // ignite sets active and extinguish or extinguishAndReward clear it; while active the
        // stage climbs toward 3, while inactive it falls toward 0.
        if (active)
        {
            if (stage < 3)
            {
                if (timer > frameInterval)
                {
                    stage++;
                    frame = 0;
                    timer = 0;

                    if (stage == 3)
                    {
                        // The first completion with a reward bumps firesPutOut and totalFiresPutOut. If
                        // rewardOnDone is set again after that, only totalFiresPutOut counts.
                        if (rewardOnDone && !rewarded)
                        {
                            Core.player.firesPutOut++;

                            rewarded = true;
                            rewardOnDone = false;

                            Mid.game.totalFiresPutOut++;
                        }
                        else
                        if (rewardOnDone)
                        {
                            Mid.game.totalFiresPutOut++;
                        }
                    }
                }
            }
        }
        else
        {
            // When inactive, a stopped round or a mark from Core.world returns false at once,
            // before any stage change.
            if (Core.roundStopped)
                return false;

            if (Core.world.isHazardMarked(this))
                return false;

            if (stage > 0)
            {
                if (timer > burnTime)
                {
                    stage--;

                    frame = 0;
                    timer = 0;
                }
            }

            // Reaching stage 0 while inactive returns false; a hazard built at stage 0 and never
            // ignited does so on its first update.
            if (stage == 0)
            {
                return false;
            }
        }

        return true;
    }

    private boolean updateKind2()
    {
        if (timer > stepDelay)
        {
            stage++;
            timer = 0;

            // With loopFrames 3 the stages run 0-8, showing frames 0-5 and then frame 0 for stages
            // 6-8 before wrapping; this kind never returns false.
            if (stage >= 6 + loopFrames)
            {
                stage = 0;
            }

            frame = stage < 6 ? stage : 0;
        }

        return true;
    }

    /**
     * Passing reward true makes the later step into stage 3 count toward the totals in
     * updateKind0; the hazard is registered with Core.world on each call.
     */
    public final void ignite(boolean reward)
    {
        active = true;
        rewardOnDone = reward;
        timer = 0;

        Core.world.addHazard(this);
    }

    public final void extinguish()
    {
        // A marked hazard keeps its fire active.
        if (Core.world.isHazardMarked(this))
            return;

        active = false;
        timer = 0;
    }

    public final boolean checkHit(Avatar avatar)
    {
        // No hit is reported until lifeTime updates have passed since the last age reset, so one
        // contact does not count on every tick.
        if (age < lifeTime)
        {
            return false;
        }

        int dx = Core.fixedToInt(avatar.tryX);
        int dy = Core.fixedToInt(avatar.tryY);

        // Position within a 10 by 20 cell; an avatar at x 34 gives dx 4, which the stage-1 window
        // of 4-6 accepts when dy is 11 or more.
        dx %= 10;
        dy %= 20;

        switch (kind)
        {
            case 0:
            {
                switch (stage)
                {
                    case 0:
                    {
                        // Full stage-0 fire hits anywhere without resetting age.
                        return true;
                    }

                    case 1:
                    {
                        if (dx > 3 && dx < 7 && dy > 10)
                        {
                            age = 0;
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }

                    case 2:
                    {
                        // For dx in 0-9 this window accepts 5-9, with dy 6 or more.
                        if (dx > 4 && dx < 15 && dy > 5)
                        {
                            age = 0;
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }

                    case 3:
                    {
                        return false;
                    }
                }
            }
            return false;

            case 1:
            {
                if (stage == 0)
                {
                    age = 0;
                    return true;
                }
                else
                {
                    return false;
                }
            }

            case 2:
            {
                // Hits follow the explosion stages: none at 0 and 5, a positional window at 1-2,
                // anywhere at 3-4; stages 6 and above fall through to false.
                switch (stage)
                {
                    case 0:
                    {
                        return false;
                    }

                    case 1:
                    case 2:
                    {
                        if (dx > 3 && dx < 7 && dy > 10)
                        {
                            age = 0;
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }


                    case 3:
                    case 4:
                    {
                        age = 0;
                        return true;
                    }

                    case 5:
                    {
                        return false;
                    }
                }
            }
            return false;
        }

        return false;
    }

    public final byte getPower()
    {
        // Power mirrors checkHit: fire weakens from 4 to 2 to 1 as stage rises and is 0 at stage
        // 3, gas has power 4 only at stage 0, and the explosion peaks at stages 3-4.
        switch (kind)
        {
            case 0:
            {
                if (stage == 0)
                {
                    return 4;
                }

                if (stage == 1)
                {
                    return 2;
                }

                if (stage == 2)
                {
                    return 1;
                }
            }
            break;


            case 1:
            {
                if (stage == 0)
                {
                    return 4;
                }
            }
            break;

            case 2:
            {
                switch (stage)
                {
                    case 0:
                    {
                        return 0;
                    }

                    case 1:
                    case 2:
                    {
                        return 2;
                    }


                    case 3:
                    case 4:
                    {
                        return 4;
                    }

                    case 5:
                    {
                        return 0;
                    }
                }
                return 0;
            }
        }

        return 0;
    }

    public final boolean isStationary()
    {
        return kind == 0;
    }

    public final boolean isActive()
    {
        return active;
    }

    public final void extinguishAndReward()
    {
        // Only kind 0 changes: it becomes inactive at stage 3 with frames restarted, and
        // rewardOnDone stays set for updateKind0, which reads it only when an active hazard steps
        // into stage 3.
        if (!isStationary())
        {
            return;
        }

        active = false;

        if (kind == 0)
        {
            stage = 3;
        }

        rewardOnDone = true;

        timer = 0;
        frame = 0;
    }
}
