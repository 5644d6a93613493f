/*
 * Puff of count particles from one point that drift, grow and fade. Each particle is a random one
 * of three 128 px smoke images, drawn at 64 px and centred on its position. Update scrolls the
 * particles with the game, but their own motion, growth and fading are per-update steps not scaled
 * by tpf. The puff ends after 4 seconds of raw tpf. Speed stays 2 until an exact InGameState
 * arrives through Added, and at speed 0 the particles freeze.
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

public class Smoke extends GameObject implements IRenderable {

    private InGameState state;
    private float timer = 4;
    private int count = 5;

    private static class SmokeParticle {
        public Sprite sprite;
        public float x, y;
        public int size;
        public float alpha;
        public double xspeed, yspeed, sizespeed, alphaspeed;
    }

    private LinkedList<SmokeParticle> smokes = new LinkedList<SmokeParticle>();
    private GameRenderer renderer;

    public Smoke(GameRenderer renderer, int x, int y, int count) {
        this.renderer = renderer;

        this.count = count;

        // Generate the particles of this explosion
        for (int i=0;i<this.count;i++) {
            // rand is 1 to 3, so column 0 of this row is never picked.
            int rand = (int)Math.floor(Math.random()*3)+1;

            SmokeParticle p = new SmokeParticle();
            Sprite sprite = new Sprite();
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));

            sprite.setSubCoords(rand*128, 384, 128, 128);
            sprite.setXPos(x);
            sprite.setYPos(y);
            sprite.setSize(64);
            // The origin offset of half the size centres the image on its position.
            sprite.setOrigin(-32, -32);

            p.sprite = sprite;
            p.x = x;
            p.y = y;
            p.size = 64;
            p.alpha = 0.8f;

            // Horizontal drift is -5 to 5 per update, and vertical drift is 0 to 4.
            p.xspeed = Math.random()*10-5;
            p.yspeed = Math.random()*4;
            p.sizespeed = Math.random()*5+7;
            // From 0.8, alpha reaches 0 after about 14 updates at the fastest rate and 80 at the
            // slowest.
            p.alphaspeed = Math.random()*0.05f+0.01f;

            smokes.add(p);
        }
    }

    @Override
    public void Render(GameRenderer renderer) {
        for (int i=0;i<count;i++) {
            smokes.get(i).sprite.Render(renderer);
        }
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public void Added(GameState istate) {
        if (istate.getClass().equals(InGameState.class)) {
            this.state = (InGameState) istate;
        }
    }

    @Override
    public boolean Update(InputState input, float tpf) {
        boolean alive = true;

        float speed = 2f;
        timer -= tpf;

        if (timer < 0)
        {
            alive = false;
        } else {
            // Get the speed from the InGameState
            if (state != null) {
                speed = state.getSpeed();
            }
            if (speed != 0) {
                // Update change particles
                for (int i = 0; i < count; i++) {
                    SmokeParticle p = smokes.get(i);

                    // Position
                    p.x -= (250 * tpf) * speed;
                    p.x += p.xspeed;
                    p.y += p.yspeed;

                    // Other
                    p.alpha -= p.alphaspeed;
                    // Compound assignment to an int drops the fraction each time, so growth stops
                    // once sizespeed falls below 1: about 21 updates for a starting value of 7.
                    p.size += p.sizespeed;

                    // Speed / Growth decay
                    p.xspeed /= 1.1f;
                    p.yspeed /= 1.1f;
                    p.sizespeed /= 1.1f;

                    //Set the sprites values
                    p.sprite.setXPos((int) p.x);
                    p.sprite.setYPos((int) p.y);
                    p.sprite.setSize(p.size);
                    p.sprite.setColor(1, 1, 1, p.alpha);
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
