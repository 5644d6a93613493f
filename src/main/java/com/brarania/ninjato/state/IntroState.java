/*
 * Shows a splash screen for two seconds, fading to black in the last half second before handing
 * over to MainMenuState. The background, logo and transparent overlay are created in onInit.
 * Textures, the hitmap, sounds and fonts are loaded once, on the second onUpdate, because the
 * first call only sets rendered.
 */
package com.brarania.ninjato.state;

import com.brarania.ninjato.R;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.text.TexFont;
import com.brarania.ninjato.utils.MusicPlayer;

public class IntroState extends GameState {
	
	private float timer = 2.f;
	private GameRenderer renderer;
	private Sprite overlay;
	private boolean rendered = false;
	private boolean loaded = false;

	public void onInit(GameRenderer renderer){			
		
		this.renderer = renderer;
		
		// setup background sprite
		Sprite background = new Sprite();
		background.setTexture(renderer.getTextureManager().GetTexture(R.drawable.menubuttons));
		// A 48×48 region of the menu sheet is stretched over the whole canvas.
		background.setSubCoords(361, 191, 48, 48);
		background.setWidth(renderer.getCanvasWidth());
		background.setHeight(renderer.getCanvasHeight());
		renderer.addRenderable(background,0);	
		
		Sprite logo = new Sprite();
		logo.setTexture(renderer.getTextureManager().GetTexture(R.drawable.menubuttons));
		logo.setSubCoords(0, 240, 454, 236);
		// Centres the logo: 227 and 118 are half of its 454×236 size.
		logo.setXPos(renderer.getCanvasWidth()/2-227);
		logo.setYPos(renderer.getCanvasHeight()/2-118);
		logo.setWidth(454);
		logo.setHeight(236);
		renderer.addRenderable(logo,1);
		
		overlay = new Sprite();
		overlay.setTexture(renderer.getTextureManager().GetTexture(R.drawable.storyprops));
		overlay.setSize(renderer.getCanvasWidth());
		overlay.setSubCoords(260, 260, 10, 10);
		overlay.setBackground(true);
		// Starts fully transparent on layer 1000, the highest layer used here, so it covers the
		// scene only once onUpdate raises its alpha.
		overlay.setColor(0, 0, 0, 0);
		renderer.addRenderable(overlay, 1000);
		
	}
	
	public GameState onUpdate(InputState input, float tpf) {
		
		timer -= tpf;
		if (timer < 0.5f){
			// Alpha climbs from 0 to 1 as timer falls from 0.5 to 0; at timer 0.25 it is 0.5.
			overlay.setColor(0, 0, 0, 1.f-(timer*2));
		}
		if (timer <= 0){
			return new MainMenuState();
		}
		
		// rendered is set only at the end of an update, so loading waits for the second update and
		// runs once, guarded by loaded.
		if (rendered && loaded == false){
			// The returned objects are discarded; these calls are made only for their loading
			// effect.
			renderer.getTextureManager().GetTexture(R.drawable.platforms);
			renderer.getTextureManager().GetTexture(R.drawable.fortress);
			renderer.getTextureManager().GetTexture(R.drawable.props);
			renderer.getTextureManager().GetTexture(R.drawable.highscore);
			renderer.getTextureManager().GetTexture(R.drawable.menubuttons);
			renderer.getTextureManager().GetTexture(R.drawable.highscoresbackground);
			renderer.getTextureManager().GetTexture(R.drawable.story1);
			renderer.getTextureManager().GetTexture(R.drawable.story2);
			renderer.getTextureManager().GetTexture(R.drawable.story3);
			renderer.getTextureManager().GetTexture(R.drawable.storyprops);
			renderer.getTextureManager().GetHitmap(R.drawable.hitmap);
			
			//pre-load sound
			MusicPlayer.Fetch().LoadSound(R.raw.destroy);
			MusicPlayer.Fetch().LoadSound(R.raw.swish);
			MusicPlayer.Fetch().LoadSound(R.raw.thud);
			MusicPlayer.Fetch().LoadSound(R.raw.run1);
			MusicPlayer.Fetch().LoadSound(R.raw.run2);
			MusicPlayer.Fetch().LoadSound(R.raw.landing);
			MusicPlayer.Fetch().LoadSound(R.raw.click);
			MusicPlayer.Fetch().LoadSound(R.raw.breaking);
			MusicPlayer.Fetch().LoadSound(R.raw.rocksmash);
			MusicPlayer.Fetch().LoadSound(R.raw.splat);
				

	        //preload the fonts we may be using
	        TexFont.GetFont(renderer, R.raw.nyala);
	        TexFont.GetFont(renderer, R.raw.nyala96);
	        TexFont.GetFont(renderer, R.raw.nyala32color, R.drawable.nyala32color);
	        TexFont.GetFont(renderer, R.raw.nyala32color, R.drawable.nyala32white);
			
			loaded = true;
		}
		
		rendered = true;
		
		return this;
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onDestroy(GameRenderer renderer)
	{
	}
}
