/*
 * Fill bar made of a 391×16 background strip and an inner strip whose width is power times width -
 * 4, both cut from the props texture. The constructor anchors it at x 10, 105 px above the canvas
 * bottom, and setPosition moves both strips with the inner one inset by 2 px. It reports itself
 * static, and Update returns false only after Remove.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.state.GameState;

public class PowerBar extends GameObject implements IRenderable {
    private Sprite bg;
    private Sprite bar;

    private float power;
    private int width = 391;
    private boolean remove = false;

    public PowerBar(GameRenderer renderer) {
        bg = new Sprite();
        bg.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));

        bg.setSubCoords(0, 64, 391, 16);
        bg.setWidth(391);
        bg.setHeight(16);
        bg.setXPos(10);
        bg.setYPos(renderer.getCanvasHeight()-105);

        bar = new Sprite();
        bar.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));

        bar.setSubCoords(2, 82, 387, 12);
        bar.setWidth(0);
        bar.setHeight(12);
        bar.setXPos(12);
        bar.setYPos(renderer.getCanvasHeight()-103);
    }

    public void setPosition(int x, int y) {
        bar.setXPos(x+2);
        bar.setYPos(y+2);

        bg.setXPos(x);
        bg.setYPos(y);
    }

    @Override
    public void Render(GameRenderer renderer) {
        bg.Render(renderer);

        // Resets the current GL matrix between the two draws, so the bar is drawn from identity.
        renderer.getGL().glLoadIdentity();

        bar.Render(renderer);

    }

    public void setPower(float power) {
        this.power = power;
        // power is a fraction of the inner width: 0.5 with the default 391 gives (391 - 4) × 0.5 =
        // 193 px, and 1 fills all 387 px.
        this.bar.setWidth((int)((width-4)*power));
    }

    public void setWidth(int width) {
        this.width = width;
        // Reuses the stored power so the filled fraction survives a resize.
        this.bar.setWidth((int)((this.width-4)*power));
        this.bg.setWidth(this.width);
    }

    @Override
    public boolean isStatic() {
        return true;
    }

    @Override
    public void Added(GameState state) {

    }

    @Override
    public boolean Update(InputState input, float tpf) {
        return (!remove);
    }

    @Override
    public void Remove() {
        this.remove = true;
    }
}
