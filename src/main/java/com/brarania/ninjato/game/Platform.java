/*
 * Scrolling ground piece cut from one of seven regions of the platforms texture, with pixel
 * collision tested against a hitmap that mirrors that texture at half resolution. The constructor
 * picks the region from type, places the piece at the right edge of the canvas, and records the
 * vertical texture band and horizontal offset that checkCollision uses. Update moves it left at
 * 250 px per second times the game speed and reports it finished once x drops below -2000. Added
 * must run before Update, which reads the speed from the stored state.
 */
package com.brarania.ninjato.game;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.IRenderable;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.resources.Hitmap;
import com.brarania.ninjato.state.GameState;
import com.brarania.ninjato.state.InGameState;

public class Platform extends GameObject implements IRenderable {
    /**
     * Texture pixels to screen pixels: the sprite sizes are multiplied by it and checkCollision
     * divides by it.
     */
    public static final float PLATFORM_SCALE = 1.7f;

    private Sprite sprite;

    private Hitmap hitmap;
    /**
     * texture_start and texture_end bound this piece's vertical band in texture pixels;
     * checkCollision maps screen y into that band.
     */
    private int texture_start;
    private int texture_end;
    /**
     * 0 for pieces in the texture's left column (types 0 to 2) and 1024 for the right column
     * (types 3 to 6).
     */
    private int hitmap_x = 0;
    private float x, y;
    private GameRenderer renderer;
    private InGameState state;

    public Platform(GameRenderer renderer, int type) {
        sprite = new Sprite();

        this.renderer = renderer;

        if (type == 0) {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.platforms));
            hitmap = renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
            sprite.setWidth((int)(1024*PLATFORM_SCALE));
            sprite.setHeight((int)(310*PLATFORM_SCALE));
            sprite.setSubCoords(0, 0, 1024, 310);
            texture_start = 0;
            texture_end = 310;
        } else if (type == 1) {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.platforms));
            hitmap = renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
            sprite.setWidth((int)(1024*PLATFORM_SCALE));
            sprite.setHeight((int)(416*PLATFORM_SCALE));
            sprite.setSubCoords(0, 310, 1024, 416);
            texture_start = 310;
            texture_end = 310 + 416;
        } else if (type == 2) {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.platforms));
            hitmap = renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
            sprite.setWidth((int)(1024*PLATFORM_SCALE));
            sprite.setHeight((int)(298*PLATFORM_SCALE));
            sprite.setSubCoords(0, 726, 1024, 298);
            texture_start = 726;
            texture_end = 726 + 298;
        } else if (type == 3) {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.platforms));
            hitmap = renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
            sprite.setWidth((int)(1024*PLATFORM_SCALE));
            sprite.setHeight((int)(412*PLATFORM_SCALE));
            sprite.setSubCoords(1024, 0, 1024, 412);
            // Type 3 shares type 0's vertical band; only hitmap_x separates their hitmap lookups.
            texture_start = 0;
            texture_end = 412;
            hitmap_x = 1024;
        } else if (type == 4) {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.platforms));
            hitmap = renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
            sprite.setWidth((int)(1024*PLATFORM_SCALE));
            sprite.setHeight((int)(290*PLATFORM_SCALE));
            sprite.setSubCoords(1024, 412, 1024, 290);
            texture_start = 412;
            texture_end = 412 + 290;
            hitmap_x = 1024;
        } else if (type == 5) {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.platforms));
            hitmap = renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
            sprite.setWidth((int)(1024*PLATFORM_SCALE));
            sprite.setHeight((int)(322*PLATFORM_SCALE));
            sprite.setSubCoords(1024, 702, 1024, 322);
            texture_start = 702;
            texture_end = 702 + 322;
            hitmap_x = 1024;
        } else if (type == 6) {
            sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.platforms));
            hitmap = renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
            sprite.setWidth((int)(1024*PLATFORM_SCALE));
            sprite.setHeight((int)(486*PLATFORM_SCALE));
            sprite.setSubCoords(1024, 1024, 1024, 486);
            texture_start = 1024;
            texture_end = 1024 + 486;
            hitmap_x = 1024;
        }
        // Starts at the canvas's right edge; the caller can move it with setXPos.
        this.x = renderer.getCanvasWidth();
        sprite.setXPos((int)x);
    }

    public int getXPos() {
        return (int)x;
    }

    public int getYPos() {
        return (int)y;
    }

    public void setXPos(int x) {
        this.x = x;
        this.sprite.setXPos(x);
    }

    public void setYPos(int y) {
        this.y = y;
        this.sprite.setYPos(y);
    }

    @Override
    public boolean Update(InputState input, float tpf) {
        float speed = this.state.getSpeed();

        // For example, tpf 0.016 at speed 1 moves it 4 px.
        x -= (250*tpf)*speed;
        sprite.setXPos((int) x);

        // The sprite is 1740 px wide (1024 × 1.7 truncated), so -2000 is past its full width.
        return (!(x < -2000));
    }

    @Override
    public void Render(GameRenderer renderer) {
        sprite.Render(renderer);
    }

    @Override
    public void Remove() {
        renderer.removeRenderable(this);
    }

    /**
     * x and y are measured from the piece's own origin, because nothing here subtracts this.x or
     * this.y, and y counts up from the bottom of the band. Example for type 1: y 170 scales to 100
     * and becomes 726 - 100 = 626, inside 310 to 726, so the hitmap is read at row 313 and column
     * fx / 2.
     */
    public boolean checkCollision(int x, int y) {
        boolean hit = false;

        // Convert the coords into coords with which we can use on the hitmap
        float fx = x / PLATFORM_SCALE;
        float fy = y / PLATFORM_SCALE;

        // check the bounding box
        if (fx > 0 && fx < 1024) {
            fy = texture_end - fy;
            // Points above the band's top or below its bottom are misses, as are any outside the
            // 2048-pixel texture height.
            if (!(fy < texture_start) && !(fy > texture_end) && fy < 2048 && fy > 0) {
                // The hitmap is stored at half resolution
                fx = (fx + hitmap_x) / 2;
                fy = fy / 2;

                hit = hitmap.checkCollision((int)fx, (int)fy);
            }
        }

        return hit;
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public void Added(GameState state) {
        this.state = (InGameState)state;
    }
}
