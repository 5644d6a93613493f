/*
 * Runs the main menu: builds the background, animated tassel, play art and three mute toggles in
 * onInit, then polls invisible Button hit areas in onUpdate. The play, high score and how-to
 * buttons each return a new state; the mute buttons flip a flag, pass it to MusicPlayer or the
 * renderer, store it under a Storage key and swap the button image. A black overlay fades out over
 * the first half second.
 */
package com.brarania.ninjato.state;

import com.brarania.ninjato.R;
import com.brarania.ninjato.game.Button;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.AnimatedSprite;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.utils.MusicPlayer;
import com.brarania.ninjato.utils.Storage;

public class MainMenuState extends GameState {

	private boolean muted = false;
	private boolean mutedSound = false;
	private boolean mutedVibrate = false;
	private Button but_play;
	private Button but_mute;
	private Button but_mute_sound;
	private Button but_mute_vibrate;
	private Sprite mutebutton;
	private Sprite mutesoundbutton;
	private Sprite mutevibratebutton;
	private Button but_highscores;
	private Button but_howtoplay;
	private float timer = 0;
	private Sprite overlay;
	private float tasseltimer = 0;
	private AnimatedSprite tassel;
	private Sprite playbutton;
	private GameRenderer renderer;
	
	public void onInit(GameRenderer renderer){			

		this.renderer = renderer;
		
		// setup main menu background
		Sprite background = new Sprite();
		background.setXPos(-140);
		background.setYPos(-400);
		background.setTexture(renderer.getTextureManager().GetTexture(R.drawable.mainmenu));
		// The background is drawn oversized and offset to the lower left so it overhangs every
		// edge of the canvas.
		background.setSize(renderer.getCanvasWidth()+300);
		renderer.addRenderable(background,1);
		
		tassel = new AnimatedSprite();
		tassel.setTexture(renderer.getTextureManager().GetTexture(R.drawable.tassles));
		tassel.setSubCoords(0,0,510,400);
		// The tassel sheet is split into 3×4 frames, advanced by onUpdate.
		tassel.setSubSpriteCount(3, 4);
		tassel.setXPos(465);
		tassel.setYPos(330);
		tassel.setWidth(280);
		tassel.setHeight(200);
		renderer.addRenderable(tassel,2);
				
		mutebutton = new Sprite();
		mutebutton.setTexture(renderer.getTextureManager().GetTexture(R.drawable.menubuttons));
		mutebutton.setWidth(75);
		mutebutton.setHeight(75);
		mutebutton.setXPos(renderer.getCanvasWidth()-85);
		mutebutton.setYPos(10);
		renderer.addRenderable(mutebutton,2);

		mutesoundbutton = new Sprite();
		mutesoundbutton.setTexture(renderer.getTextureManager().GetTexture(R.drawable.menubuttons));
		mutesoundbutton.setWidth(75);
		mutesoundbutton.setHeight(75);
		mutesoundbutton.setXPos(renderer.getCanvasWidth()-170);
		mutesoundbutton.setYPos(10);
		renderer.addRenderable(mutesoundbutton,2);

		mutevibratebutton = new Sprite();
		mutevibratebutton.setTexture(renderer.getTextureManager().GetTexture(R.drawable.menubuttons));
		mutevibratebutton.setWidth(75);
		mutevibratebutton.setHeight(75);
		mutevibratebutton.setXPos(renderer.getCanvasWidth()-255);
		mutevibratebutton.setYPos(10);
		renderer.addRenderable(mutevibratebutton,2);
		
		playbutton = new Sprite();
		playbutton.setTexture(renderer.getTextureManager().GetTexture(R.drawable.menubuttons));
		playbutton.setWidth(451);
		playbutton.setHeight(565);
		// The 410×514 source region is drawn at 451×565, about 1.1 times its size.
		playbutton.setSubCoords(0, 510, 410, 514);
		playbutton.setXPos(30);
		playbutton.setYPos(-20);
		renderer.addRenderable(playbutton,2);
		
		
		but_play = new Button();
		// These hit areas are separate from the sprites; the play, high score and how-to regions
		// lie over the play artwork, and the three mute areas match the 75-pixel icons at the top
		// right.
		but_play.SetBounds(180, 350, 380, 150);
		but_highscores = new Button();
		but_highscores.SetBounds(180, 244, 380, 100);
		but_howtoplay = new Button();
		but_howtoplay.SetBounds(180, 130, 380, 100);
		but_mute = new Button();
		but_mute.SetBounds(renderer.getCanvasWidth()-85, 10, 75, 75);
		but_mute_sound = new Button();
		but_mute_sound.SetBounds(renderer.getCanvasWidth()-170, 10, 75, 75);
		but_mute_vibrate = new Button();
		but_mute_vibrate.SetBounds(renderer.getCanvasWidth()-255, 10, 75, 75);
		
		addGameObject(but_play);
		addGameObject(but_highscores);
		addGameObject(but_howtoplay);		
		addGameObject(but_mute);
		addGameObject(but_mute_sound);
		addGameObject(but_mute_vibrate);

		overlay = new Sprite();
		overlay.setTexture(renderer.getTextureManager().GetTexture(R.drawable.storyprops));
		overlay.setSize(renderer.getCanvasWidth());
		overlay.setSubCoords(260, 260, 10, 10);
		overlay.setBackground(true);
		// Starts opaque black on layer 1000 so the menu fades in from black.
		overlay.setColor(0, 0, 0, 1);
		renderer.addRenderable(overlay, 1000);

		//retrieve the current mute status on init
		muted = Storage.Fetch().GetBoolean("muted", false);
		mutedSound = Storage.Fetch().GetBoolean("mutedSound", false);
		mutedVibrate = Storage.Fetch().GetBoolean("mutedVibrate", false);
		
		//update the button images to reflect the current mute state
		mutebutton.setSubCoords(muted?75:0, 0, 75, 75);
		mutesoundbutton.setSubCoords(mutedSound?75:0, 75, 75, 75);
		mutevibratebutton.setSubCoords(mutedVibrate?75:0, 150, 75, 75);
	
	}
	
	public GameState onUpdate(InputState input, float tpf) {
		
		// Doubling tpf makes the fade last half a second; alpha is only set while timer is below
		// 1.
		timer += tpf*2;
		if (timer < 1){
			overlay.setColor(0, 0, 0, 1.f-timer);
		}
		
		tasseltimer += tpf;
		// Advances the tassel about 12 times a second; resetting to 0 rather than subtracting
		// drops any leftover time.
		if (tasseltimer >= 1.f/12.f){
			tassel.step();
			tasseltimer = 0;
		}
		
		// Checked in order, so if several report a press in one frame, the first wins and the
		// later buttons are not polled.
		if (but_play.HandlePress()){	
			
			MusicPlayer.Fetch().PlaySound(R.raw.click);
			return new StoryState();
		
		} else if (but_highscores.HandlePress()) {	
			
			MusicPlayer.Fetch().PlaySound(R.raw.click);
			return new HighScoreState();
		
		} else if (but_howtoplay.HandlePress()) { 
			
			MusicPlayer.Fetch().PlaySound(R.raw.click);
			return new HowToState();

		} else {
		
			// The three toggles are each checked every frame, so more than one can flip in the
			// same update.
			if (but_mute.HandlePress()){
				
				MusicPlayer.Fetch().PlaySound(R.raw.click);
				
				//toggle the muted variable
				muted = !muted;
				
				//tell the music player that the mute state may have changed
				MusicPlayer.Fetch().SetMute(muted);
				
				//save the state for next time
				Storage.Fetch().SetBoolean("muted", muted);
				
				//update the mute button
				mutebutton.setSubCoords(muted?75:0, 0, 75,75);
				
				//no immediate state change so just return "this"
			}
		
			// The click is played after SetMuteSound, so it is issued under the new sound setting,
			// unlike the music toggle which clicks first.
			if (but_mute_sound.HandlePress()){
				
				//toggle the muted variable
				mutedSound = !mutedSound;
				
				//tell the music player that the mute state may have changed
				MusicPlayer.Fetch().SetMuteSound(mutedSound);
				
				//save the state for next time
				Storage.Fetch().SetBoolean("mutedSound", mutedSound);
				
				//update the mute button
				mutesoundbutton.setSubCoords(mutedSound?75:0, 75, 75, 75);
				
				//no immediate state change so just return "this"
				MusicPlayer.Fetch().PlaySound(R.raw.click);
			}
		
			// The 400 ms vibration is requested after SetMutedVibrate has received the new
			// setting.
			if (but_mute_vibrate.HandlePress()){
				
				MusicPlayer.Fetch().PlaySound(R.raw.click);
				
				//toggle the muted variable
				mutedVibrate = !mutedVibrate;
				
				//tell the renderer that the vibrate mute state may have changed
				renderer.SetMutedVibrate(mutedVibrate);
				
				//save the state for next time
				Storage.Fetch().SetBoolean("mutedVibrate", mutedVibrate);
				
				//update the mute button
				mutevibratebutton.setSubCoords(mutedVibrate?75:0, 150, 75, 75);
				
				//no immediate state change so just return "this"
				renderer.Vibrate(400);
			}
			return this;
		}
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
