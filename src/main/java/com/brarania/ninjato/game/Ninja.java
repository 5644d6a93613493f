/*
 * Drives the player character's sprite. The constructor picks a skin and registers named animation
 * strips, setAnimationState maps requested movement states onto those strips, and Update advances
 * frames, timers and tilt on each tick. Frame timing, the jump-start delay and the tilt all scale
 * with the speed read from the InGameState passed to Added; until then, or for any other state
 * class, speed is 2. setRotation only sets a target, which Update eases the drawn rotation toward.
 * current_state holds the last requested state, which is not always the strip the sprite shows.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.MultiAnimatedSprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;
import com.brarania.ninjato.utils.Storage;

public class Ninja extends GameObject implements IRenderable {
    /**
     * Scaled seconds between animation frames; step counts down from it in Update, so at the
     * default speed 2 each frame lasts 0.04 real seconds.
     */
    private static float FRAME_TIME = 0.08f;

    /**
     * Angle set by setRotation and pushed down while jumping; rotation chases it in Update.
     */
    private float target_rotation = 0;
    private float rotation = 0;

    private MultiAnimatedSprite sprite;
    private GameRenderer renderer;
    private float step = FRAME_TIME;
    private InGameState state;
    /**
     * Starts empty so that the first request never equals it.
     */
    private String current_state = "";
    /**
     * While positive, setAnimationState keeps the sprite on jump_start; it drains at speed/2 per
     * second, so at speed 2 the 0.1 lasts 0.1 s.
     */
    private float jump_start_timer = 0;

    public Ninja(GameRenderer renderer) {
        this.renderer = renderer;
        sprite = new MultiAnimatedSprite();

        // Set up skin
        if (Storage.Fetch().GetUnlockable(1).active) {
            // With unlockable 1 active, the nyan texture is drawn at 128 with the origin offsets
            // doubled to match; otherwise the props texture is drawn at 64.
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.nyan));
            sprite.setSize(128);
            sprite.setOrigin(-64, -32);
        } else {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));
            sprite.setSize(64);
            sprite.setOrigin(-32, -16);
        }

        sprite.setXPos(200);

        // Each State is a strip of xaxis by yaxis frames cut from the rectangle subx, suby, subw,
        // subh; in every strip here subw divided by xaxis gives 64 px per frame.
        MultiAnimatedSprite.State running = new MultiAnimatedSprite.State();
        running.xaxis = 5;
        running.yaxis = 1;
        running.subx = 0;
        running.suby = 512;
        running.subw = 320;
        running.subh = 64;
        sprite.addState("running", running);

        MultiAnimatedSprite.State jump_start = new MultiAnimatedSprite.State();
        jump_start.xaxis = 1;
        jump_start.yaxis = 1;
        jump_start.subx = 0;
        jump_start.suby = 576;
        jump_start.subw = 64;
        jump_start.subh = 64;
        jump_start.mode = MultiAnimatedSprite.Mode.PLAY_ONCE;
        sprite.addState("jump_start", jump_start);

        MultiAnimatedSprite.State jump_up = new MultiAnimatedSprite.State();
        jump_up.xaxis = 5;
        jump_up.yaxis = 1;
        jump_up.subx = 64;
        jump_up.suby = 576;
        jump_up.subw = 320;
        jump_up.subh = 64;
        jump_up.mode = MultiAnimatedSprite.Mode.LOOP;
        sprite.addState("jump_up", jump_up);

        MultiAnimatedSprite.State jump_mid = new MultiAnimatedSprite.State();
        jump_mid.xaxis = 5;
        jump_mid.yaxis = 1;
        jump_mid.subx = 0;
        jump_mid.suby = 640;
        jump_mid.subw = 320;
        jump_mid.subh = 64;
        jump_mid.mode = MultiAnimatedSprite.Mode.PLAY_NEXT;
        // After its frames play, jump_mid hands over to jump_down; rolling hands over to running
        // in the same way.
        jump_mid.next = "jump_down";
        sprite.addState("jump_mid", jump_mid);

        MultiAnimatedSprite.State jump_down = new MultiAnimatedSprite.State();
        jump_down.xaxis = 6;
        jump_down.yaxis = 1;
        jump_down.subx = 0;
        jump_down.suby = 704;
        jump_down.subw = 384;
        jump_down.subh = 64;
        jump_down.mode = MultiAnimatedSprite.Mode.LOOP;
        sprite.addState("jump_down", jump_down);

        MultiAnimatedSprite.State rolling = new MultiAnimatedSprite.State();
        rolling.xaxis = 6;
        rolling.yaxis = 1;
        rolling.subx = 0;
        rolling.suby = 768;
        rolling.subw = 384;
        rolling.subh = 64;
        rolling.mode = MultiAnimatedSprite.Mode.PLAY_NEXT;
        rolling.next = "running";
        sprite.addState("rolling", rolling);
        sprite.setState("running");
    }

    public void setXPos(int x) {
        sprite.setXPos(x);
    }

    public void setAnimationState(String state) {
        // Do not interrupt rolling, it should always run it's course
        if (!(current_state.equals("rolling") && state.equals("running"))) {
            if (state.equals("jump_up") && !current_state.equals("jump_up")) {
                sprite.setState("jump_start");
                // A fresh jump_up first shows the one-frame jump_start strip and starts the 0.1
                // timer that holds it.
                jump_start_timer = 0.1f;
            } else {
                // If we've jumped recently don't set a new state
                if (jump_start_timer <= 0) {
                    // A repeated jump_up re-sets the sprite state; any other repeated request
                    // leaves the sprite as it is.
                    if (!current_state.equals(state) || state.equals("jump_up")) {
                        if (state.equals("jump_down") && current_state.equals("jump_up")) {
                            // Going from jump_up to jump_down passes through jump_mid, which then
                            // hands over to jump_down.
                            sprite.setState("jump_mid");
                        } else {
                            sprite.setState(state);
                        }
                    }
                }
            }
        }
        // Stored even when the sprite was left alone: after running is requested during rolling,
        // later running requests match current_state and change nothing, and the sprite reaches
        // running through rolling's hand-over.
        current_state = state;
    }

    @Override
    public boolean Update(InputState input, float tpf) {
        float speed = 2;

        if (state != null) {
            // Get the speed from the InGameState
            speed = state.getSpeed();
        }

        // Advance the animation timer scaled by game speed
        step -= tpf*speed;

        // Reduce jump start timer
        if (jump_start_timer > 0) {
            // Drains at half the game speed per second.
            jump_start_timer -= (speed/2)*tpf;
        }

        // Tilt the ninja while jumping
        if ((current_state.equals("jump_up") || current_state.equals("jump_down"))
                && target_rotation > -10) {
            // Tilts by 10 times speed degrees per second until it passes -10; at speed 2, -10 is
            // reached in 0.5 s.
            target_rotation -= (tpf*10)*speed;
        }

        if (step <= 0) {
            // Animate the sprite
            sprite.step();
            // Reset rather than added to, so leftover time is dropped and at most one frame
            // advances per tick.
            step = FRAME_TIME;
        }

        if (speed > 0) {
            // Smooth rotation to the target value
            rotation += (target_rotation - rotation) / 8;
        }
        sprite.setRotation(rotation);
        return true;
    }

    public void setYPos(int ypos) {
        sprite.setYPos(ypos);
    }

    @Override
    public void Render(GameRenderer renderer) {
        sprite.Render(renderer);
    }

    @Override
    public void Remove() {
        renderer.removeRenderable(this);
    }

    public void setRotation(float rot) {
        this.target_rotation = rot;
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public void Added(GameState istate) {
        // Only an exact InGameState is kept; a subclass would fail this class comparison.
        if (istate.getClass().equals(InGameState.class)) {
            this.state = (InGameState)istate;
        }
    }
}
