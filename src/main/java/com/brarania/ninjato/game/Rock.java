/*
 * Obstacle that scrolls left with the game and is hit-tested by distance. While its x is still
 * beyond the right edge of the canvas, it draws an indicator near that edge at its height instead
 * of itself. Update moves only the rock sprite, so the indicator keeps its fixed spot. The rock is
 * dropped when x falls below -2000 or after Remove, and Added must supply an InGameState before
 * Update runs.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

public class Rock extends GameObject implements IRenderable {
    private InGameState state;
    private Sprite sprite;
    private Sprite indicator;
    private float x, y;
    private boolean remove = false;
    private GameRenderer renderer;

    public Rock(GameRenderer renderer, int x, int y, float rot) {
        this.renderer = renderer;
        sprite = new Sprite();
        sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));

        sprite.setSubCoords(0, 385, 128, 127);
        sprite.setXPos(x);
        sprite.setYPos(y);
        sprite.setSize(128);
        // The origin sits near the bottom centre of the 128 px image, so rot pivots around that
        // point.
        sprite.setOrigin(-64, -5);
        sprite.setRotation(rot);

        indicator = new Sprite();
        indicator.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));

        indicator.setSubCoords(448, 128, 64, 64);
        indicator.setXPos(renderer.getCanvasWidth()-128);
        indicator.setYPos(y);
        indicator.setSize(128);

        this.x = x;
        this.y = y;
    }

    public int getXPos() {
        return (int)x;
    }
    public int getYPos() {
        return (int)y;
    }


    @Override
    public void Render(GameRenderer renderer) {
        // Example: on a 1280 px canvas, a rock at x 1400 shows the indicator, and once x drops
        // below 1344 it shows itself.
        if (x > renderer.getCanvasWidth()+64) {
            indicator.Render(renderer);
        } else {
            sprite.Render(renderer);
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
        float speed = this.state.getSpeed();

        x -= (250*tpf)*speed;
        sprite.setXPos((int) x);

        return ((x >= -2000) && (!remove));
    }

    @Override
    public void Remove() {
        // The flag makes the next Update return false, on top of unregistering the renderable.
        this.remove = true;
        renderer.removeRenderable(this);
    }

    /**
     * Hit when the point lies within 90 px of the rock's stored position; an offset of 60 by 60 is
     * 84.9 px away and counts. The squares are computed in int before conversion to float.
     */
    public boolean checkCollision(int x, int y) {
        int rockX = (int)this.x;
        int rockY = (int)this.y;

        // Do a bounding circle check
        float dy = (rockY - y) * (rockY - y);
        float dx = (rockX - x) * (rockX - x);
        float distance = (float)Math.sqrt(dy + dx);

        return (distance < 90);
    }
}
