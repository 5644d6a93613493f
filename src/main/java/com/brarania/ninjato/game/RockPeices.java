/*
 * Short-lived debris burst. The constructor spawns 4 to 7 particles at one point, each a random
 * one of four 64 px fragment images drawn at a random size with random spin and push. Update
 * scrolls each particle left with the game and applies per-update motion that is not scaled by
 * tpf. At speed 0 the particles freeze, but the 4-second timer still runs on raw tpf and ends the
 * burst.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

import java.util.LinkedList;

public class RockPeices extends GameObject implements IRenderable {
    private InGameState state;
    private int count = 5;
    private float timer = 4;

    private static class RockParticle {
        public Sprite sprite;
        public float x, y;
        public double xspeed, yspeed, rotspeed, rot;
    }

    private LinkedList<RockParticle> particles = new LinkedList<>();
    private GameRenderer renderer;

    public RockPeices(GameRenderer renderer, int x, int y) {
        this.renderer = renderer;

        // (int)(random × 4) is 0 to 3, so count is 4 to 7.
        count = (int)(Math.random()*4)+4;

        // Generate the particles of this explosion
        for (int i=0;i<count;i++) {
            int rand = (int)Math.floor(Math.random()*4);

            RockParticle p = new RockParticle();
            Sprite sprite = new Sprite();
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));

            sprite.setSubCoords(rand*64, 320, 64, 64);
            sprite.setXPos(x);
            sprite.setYPos(y);
            // Size is 32 to 63 px.
            sprite.setSize((int)(Math.random()*32)+32);

            p.sprite = sprite;
            p.x = x;
            p.y = y;
            p.rot = Math.random()*360;

            p.xspeed = Math.random()*15;
            // Each update lowers yspeed by 1.1, so y grows and then shrinks: starting at 17,
            // yspeed nears zero after about 15 updates.
            p.yspeed = Math.random()*5+15;
            p.rotspeed = -Math.random()*5;

            particles.add(p);
        }
    }

    @Override
    public void Render(GameRenderer renderer) {
        for (int i=0;i<count;i++) {
            particles.get(i).sprite.Render(renderer);
        }
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public void Added(GameState state) {
        this.state = (InGameState)state;
    }

    @Override
    public boolean Update(InputState input, float tpf) {
        boolean alive = true;

        timer -= tpf;
        if (timer < 0) {
            alive = false;
        } else {
            float speed = this.state.getSpeed();

            if (speed != 0) {
                // Update change particles
                for (int i = 0; i < count; i++) {
                    RockParticle p = particles.get(i);
                    // Position
                    p.x -= (250 * tpf) * speed;
                    p.x += p.xspeed;
                    p.y += p.yspeed;
                    p.rot += p.rotspeed;

                    // Speed decay
                    p.xspeed /= 1.003f;
                    p.yspeed -= 1.1f;

                    // Set the sprites values
                    p.sprite.setXPos((int)p.x);
                    p.sprite.setYPos((int)p.y);
                    // Rotation is truncated to whole degrees when applied.
                    p.sprite.setRotation((int)p.rot);
                }
            }
        }

        return alive;
    }

    @Override
    public void Remove() {
        renderer.removeRenderable(this);
    }
}
