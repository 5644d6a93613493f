/*
 * Spawns a burst of four to seven wood chips at one point and animates them as simple projectiles
 * until a four-second timer runs out. Each chip is a random props tile with a random size, spin
 * and launch velocity. The constructor builds every particle, Update moves them, and Render draws
 * each chip's sprite. Update returns false once the timer is negative, so the caller can drop the
 * object. Update reads the speed from the state given to Added, so Added must run before the first
 * Update.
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

public class WoodPeices extends GameObject implements IRenderable {
  private static class WoodParticle {
    public Sprite sprite;
    public float x;
    public float y;
    public double rot;
    public double xspeed;
    public double yspeed;
    public double rotspeed;
    
  }

  private GameRenderer renderer;
  private InGameState state;

  private int count = 5;
  
  private float timer = 4;

  private LinkedList<WoodParticle> particles = new LinkedList<WoodParticle>();

  public WoodPeices(GameRenderer renderer, int x, int y) {
    this.renderer = renderer;
    
    // Math.random() is below 1, so this is 4 plus 0 to 3, giving 4 to 7 chips; the loops below use
    // count rather than the list size.
    count = (int)(Math.random()*4)+4;

    for (int i = 0; i < count; i++) {
      
      int rand = (int) Math.floor(Math.random() * 4);
      
      WoodParticle p = new WoodParticle();
      
      Sprite sprite = new Sprite();
      sprite.setTexture(renderer.getTextureManager().GetTexture(R.drawable.props));
      // rand picks one of four 64-pixel tiles in the row that starts at y 256.
      sprite.setSubCoords(rand*64, 256, 64, 64);
      sprite.setXPos(x);
      sprite.setYPos(y);
      sprite.setSize((int) (32+Math.random()*32));
      
      p.sprite = sprite;
      p.x = x;
      p.y = y;
      p.rot = Math.random()*360;
      p.xspeed = Math.random()*15;
      // Per call, chips launch up to 15 units sideways and 15 to 20 units upward, and spin up to 5
      // degrees in the negative direction.
      p.yspeed = Math.random()*5+15;
      p.rotspeed = -(Math.random()*5);
      
      particles.add(p);
    }
  }

  @Override
  public void Render(GameRenderer renderer) {
    for (int i = 0; i < count; i++) {
      particles.get(i).sprite.Render(renderer);
    }

  }

  @Override
  public boolean isStatic() {
    return false;
  }

  @Override
  public boolean Update(InputState input, float tpf) {
    boolean alive = true;
    
    timer -= tpf;
    // Once about four seconds of tpf have passed, Update returns false whatever the speed.
    if (timer < 0) {
      alive = false;
    } else {
      float speed = state.getSpeed();
      if (speed != 0) {
        for (int i = 0; i < count; i++) {
          WoodParticle p = particles.get(i);
  
          // The world scroll is scaled by tpf and speed, while the chip's own velocity is added
          // once per call without tpf.
          p.x -= 250 * tpf * speed;
          p.x += p.xspeed;
          p.y += p.yspeed;
          p.rot += p.rotspeed;
  
          p.xspeed /= 1.003f;
          // Gravity takes 1.1 off yspeed on each call, so a chip launched at 15 rises for about 14
          // calls before it falls; dividing by 1.003 slowly damps the sideways speed.
          p.yspeed -= 1.1f;
          
          p.sprite.setXPos((int) p.x);
          p.sprite.setYPos((int) p.y);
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

  @Override
  public void Added(GameState state) {
    // The cast is unchecked, so a state that is not an InGameState throws ClassCastException here.
    this.state = (InGameState) state;    
  }

}
