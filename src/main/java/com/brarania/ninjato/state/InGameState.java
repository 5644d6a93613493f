/*
 * Runs one play session of an endless side-scrolling runner. onInit builds the scene (background,
 * two starting platforms, fortress, opening smoke and wood pieces, the ninja, score text, power
 * bar, pause panel and three mute toggles) and registers each piece with the renderer and with
 * this state's object list. onUpdate is then called once per frame with input and elapsed seconds:
 * it turns swipes into jump, pound and thrust requests, spawns random platforms, rocks and birds,
 * resolves collisions against Platform and Rock objects, applies gravity and power costs, moves
 * the camera, and returns this state, a death state or the main menu. onPause and onBack only set
 * flags that the next onUpdate reads, and fields such as playery, yspeed, power and grounded carry
 * the player's state between frames.
 */
package com.brarania.ninjato.state;

import com.brarania.ninjato.R;
import com.brarania.ninjato.game.Background;
import com.brarania.ninjato.game.Birds;
import com.brarania.ninjato.game.Button;
import com.brarania.ninjato.game.Fortress;
import com.brarania.ninjato.game.GameObject;
import com.brarania.ninjato.game.JumpCloud;
import com.brarania.ninjato.game.Ninja;
import com.brarania.ninjato.game.Platform;
import com.brarania.ninjato.game.PowerBar;
import com.brarania.ninjato.game.Rock;
import com.brarania.ninjato.game.RockPeices;
import com.brarania.ninjato.game.Smoke;
import com.brarania.ninjato.game.Thrust;
import com.brarania.ninjato.game.WoodPeices;
import com.brarania.ninjato.input.InputState;
import com.brarania.ninjato.render.GameRenderer;
import com.brarania.ninjato.render.Sprite;
import com.brarania.ninjato.text.TexFont;
import com.brarania.ninjato.text.Text;
import com.brarania.ninjato.utils.Common;
import com.brarania.ninjato.utils.HighScores;
import com.brarania.ninjato.utils.MusicPlayer;
import com.brarania.ninjato.utils.Storage;

public class InGameState extends GameState {
	/**
	 * run_timer drains by timeSinceLast * speed, so at the starting speed of 1.7 a footstep sound
	 * plays about every 0.29 s.
	 */
	private static final float RUN_DELAY = 0.5f;
	/**
	 * ground_timer is set to this on each ground contact and drains while airborne, so a ground
	 * jump is still accepted for half a second after running off an edge.
	 */
	private static final float GROUND_GRACE = 0.5f;
	/**
	 * Power costs: power refills at 0.5 per second up to max_power (10), so an empty bar takes 20
	 * s to fill; each action needs power strictly above its cost.
	 */
	private static final float POWER_STOMP = 2;
	private static final float POWER_TRIPLE_JUMP = 3;
	private static final float POWER_CHARGE = 4;
	/**
	 * t passes this before the next random platform is made.
	 */
	private static final float PLATFORM_DELAY = 4;

	/**
	 * Vertical world position of the player; it grows with positive yspeed, the screen darkens
	 * below -200 and the run ends below -1100.
	 */
	private float playery = 400;
	/**
	 * Platform spawn clock; starting at -5 it must gain 9 (scaled by speed_modifier) before the
	 * first random platform appears.
	 */
	private float t;
	private float run_timer = RUN_DELAY;
	private float power;
	private float max_power;
	private float yspeed;

	private Ninja player;
	private int run_counter = 1;
	private TexFont fnt;
	private Text text_score;
	private Sprite pause;
	private Background bg;
	/**
	 * Height of the last spawned platform, a random walk kept within -200 to 0.
	 */
	private int lasty = -100;
	private float speed;
	/**
	 * Counts down while a finger is held; a gesture is only classified if it is released before
	 * this reaches zero, and it resets to 1 on release.
	 */
	private float touch_timer = 1;
	private float touchx, touchy;
	/**
	 * Set by a rightward swipe and consumed after the physics pass.
	 */
	private boolean thrust;
	private Thrust thrust_sprite;
	private Button but_pause;
	private PowerBar powerbar;
	/**
	 * Requests from gestures, consumed or cleared later in the same frame.
	 */
	private boolean jump, pound;
	private boolean could_pound;
	private boolean touched;
	private boolean grounded = false;
	private float ground_timer;
	/**
	 * Scratch references reused by the physics loop in onUpdate.
	 */
	GameObject obj;
	Platform p;
	Rock r;
	/**
	 * Air jumps still available; every ground contact with a platform or rock sets both back to
	 * true.
	 */
	private boolean double_jump = false;
	private boolean triple_jump = false;
	/**
	 * Extra speed from a thrust, set to 20 and decayed every frame.
	 */
	private float speed_add;
	private float score;
	private boolean paused;
	private boolean back;
	private boolean pounding;
	private Sprite pausemenu;
	private GameRenderer renderer;
	/**
	 * Scroll rate (speed plus speed_add) reported by getSpeed; set to zero while paused.
	 */
	private float speed_modifier;
	private Button but_mute;
	private boolean muted;
	private Sprite mutebutton;
	private boolean mutedSound;
	private boolean mutedVibrate;
	private Sprite mutesoundbutton;
	private Button but_mute_sound;
	private Button but_return_menu;

	// for setting the camera
	private float targetCamY;
	private float camY;
	private float camX;
	private boolean triple_jump_enabled = true;
	private boolean pound_enabled = true;
	/**
	 * Camera shake amplitude, set to 20 by impacts and reduced by 0.8 per frame, so a shake lasts
	 * 25 frames.
	 */
	private float rumble;
	private Sprite mutevibratebutton;
	private Button but_mute_vibrate;
	/**
	 * Full-canvas black sprite whose alpha rises as the player falls into the pit.
	 */
	private Sprite overlay;

	/**
	 * Puts every run variable at its start value, so each new InGameState begins a fresh run.
	 */
	public InGameState() {
		this.yspeed = 12;
		this.max_power = 10;
		this.power = max_power;
		this.speed_modifier = 1;
		this.t = -5;
		this.speed = 1.7f;
		this.score = 0;
		this.double_jump = false;
		this.speed_add = 0;
		this.touch_timer = 1;
		this.playery = 400;
		this.paused = false;
		this.back = false;
		this.pounding = false;
		this.targetCamY = 0;
		this.camY = 0;
		this.camX = 0;

		this.rumble = 0;
		this.ground_timer = 0;
		this.lasty = -100;
		this.grounded = false;

	}

	/**
	 * Returns the combined scroll rate rather than the base speed, so it includes any thrust boost
	 * and is 0 once paused.
	 */
	public float getSpeed() {
		return speed_modifier;
	}

	@Override
	public void onInit(GameRenderer renderer) {
		this.renderer = renderer;
		this.overlay = new Sprite();
		this.overlay.setTexture(renderer.getTextureManager().GetTexture(
				R.drawable.storyprops));
		this.overlay.setSize(renderer.getCanvasWidth());
		this.overlay.setSubCoords(260, 260, 10, 10);
		this.overlay.setColor(0, 0, 0, 0);
		this.overlay.setBackground(true);
		// Layer numbers passed to addRenderable range from 0 for the background up to 1000 for
		// this overlay.
		renderer.addRenderable(overlay, 1000);

		this.bg = new Background(renderer);
		renderer.addRenderable(bg, 0);
		this.addGameObject(bg);

		// Two fixed platforms, one under the start and one at x 1500, give ground before the first
		// random platform spawns.
		Platform pf = new Platform(this.renderer, 2);
		pf.setYPos(-150);
		pf.setXPos(-150);
		this.renderer.addRenderable(pf, 10);
		this.addGameObject(pf);
		pf = new Platform(this.renderer, 0);
		pf.setYPos(-180);
		pf.setXPos(1500);
		this.renderer.addRenderable(pf, 10);
		this.addGameObject(pf);

		Fortress f = new Fortress(renderer, -150, 240);
		renderer.addRenderable(f, 15);
		this.addGameObject(f);

		WoodPeices rp;
		// Smoke and wood pieces at the player's start, with the breaking sound and vibration
		// below, form the opening effect.
		Smoke s = new Smoke(renderer, 200, (int) playery, 5);
		this.addGameObject(s);
		renderer.addRenderable(s, 30);
		rp = new WoodPeices(renderer, 200, (int) playery);
		this.addGameObject(rp);
		renderer.addRenderable(rp, 30);

		player = new Ninja(renderer);
		renderer.addRenderable(player, 50);
		this.addGameObject(player);
		player.setYPos((int) playery);

		fnt = TexFont.GetFont(renderer, R.raw.nyala32color,
				R.drawable.nyala32color);
		text_score = new Text(fnt);
		text_score.setPosition(10, this.renderer.getCanvasHeight() - 96);
		this.renderer.addRenderable(text_score, 50);

		pause = new Sprite();
		pause.setTexture(this.renderer.getTextureManager().GetTexture(
				R.drawable.props));
		pause.setSubCoords(448, 196, 64, 63);
		pause.setSize(92);
		pause.setPos(5, 5);
		pause.setBackground(true);
		this.renderer.addRenderable(pause, 100);

		pausemenu = new Sprite();
		pausemenu.setTexture(this.renderer.getTextureManager().GetTexture(
				R.drawable.menubuttons));
		pausemenu.setSubCoords(492, 604, 488, 298);
		pausemenu.setSize(488, 298);
		pausemenu.setPos(this.renderer.getCanvasWidth() / 2 - 244,
				this.renderer.getCanvasHeight() / 2 - 149);
		pausemenu.setBackground(true);
		pausemenu.setColor(1, 1, 1, 0);
		this.renderer.addRenderable(pausemenu, 140);

		mutebutton = new Sprite();
		mutebutton.setTexture(renderer.getTextureManager().GetTexture(
				R.drawable.menubuttons));
		mutebutton.setWidth(75);
		mutebutton.setHeight(75);
		mutebutton.setXPos(renderer.getCanvasWidth() - 85);
		mutebutton.setYPos(10);
		mutebutton.setColor(1, 1, 1, 0);
		mutebutton.setBackground(true);
		renderer.addRenderable(mutebutton, 200);

		mutesoundbutton = new Sprite();
		mutesoundbutton.setTexture(renderer.getTextureManager().GetTexture(
				R.drawable.menubuttons));
		mutesoundbutton.setWidth(75);
		mutesoundbutton.setHeight(75);
		mutesoundbutton.setXPos(renderer.getCanvasWidth() - 170);
		mutesoundbutton.setYPos(10);
		mutesoundbutton.setColor(1, 1, 1, 0);
		mutesoundbutton.setBackground(true);
		renderer.addRenderable(mutesoundbutton, 200);

		mutevibratebutton = new Sprite();
		mutevibratebutton.setTexture(renderer.getTextureManager().GetTexture(
				R.drawable.menubuttons));
		mutevibratebutton.setWidth(75);
		mutevibratebutton.setHeight(75);
		mutevibratebutton.setXPos(renderer.getCanvasWidth() - 255);
		mutevibratebutton.setYPos(10);
		mutevibratebutton.setColor(1, 1, 1, 0);
		mutevibratebutton.setBackground(true);
		renderer.addRenderable(mutevibratebutton, 200);

		// Buttons are only hit areas added to the object list, not to the renderer; their bounds
		// repeat the positions of the sprites above, so moving a sprite means moving its button
		// too.
		but_mute = new Button();
		but_mute.SetBounds(renderer.getCanvasWidth() - 85, 10, 75, 75);

		but_mute_sound = new Button();
		but_mute_sound.SetBounds(renderer.getCanvasWidth() - 170, 10, 75, 75);

		but_mute_vibrate = new Button();
		but_mute_vibrate.SetBounds(renderer.getCanvasWidth() - 255, 10, 75, 75);

		// Shares the pause panel's x position and 488 width, with a height of 110.
		but_return_menu = new Button();
		but_return_menu.SetBounds(
				this.renderer.getCanvasWidth() / 2 - 244,
				this.renderer.getCanvasHeight() / 2 - 110,
				488, 110);

		this.addGameObject(but_mute);
		this.addGameObject(but_mute_sound);
		this.addGameObject(but_mute_vibrate);
		this.addGameObject(but_return_menu);

		powerbar = new PowerBar(renderer);
		powerbar.setWidth(235);
		renderer.addRenderable(powerbar, 50);
		this.addGameObject(powerbar);

		thrust_sprite = new Thrust(renderer);
		this.renderer.addRenderable(thrust_sprite, 40);
		this.addGameObject(thrust_sprite);

		// The pause hit area covers the 100 by 100 corner, which is why touches there are ignored
		// as gestures.
		but_pause = new Button();
		but_pause.SetBounds(0, 0, 100, 100);
		this.addGameObject(but_pause);

		camX = this.renderer.getCanvasWidth() / 3;
		// Camera height follows playery scaled by 1/1.25; with playery 400 and a canvas 800 high,
		// camY is -320 + 400 - 150 = -70.
		camY = targetCamY = -(int) (playery / 1.25f) + renderer.getCanvasHeight() / 2 - 150;
		this.renderer.setCameraPos((int) camX, (int) camY);

		MusicPlayer.Fetch().PlaySound(R.raw.breaking);
		renderer.Vibrate(1000);

		// Stored preferences pick each toggle's icon: a 75 px x offset in the sheet shows the
		// muted state.
		muted = Storage.Fetch().GetBoolean("muted", false);
		mutedSound = Storage.Fetch().GetBoolean("mutedSound", false);
		mutedVibrate = Storage.Fetch().GetBoolean("mutedVibrate", false);
		mutebutton.setSubCoords(muted ? 75 : 0, 0, 75, 75);
		mutesoundbutton.setSubCoords(mutedSound ? 75 : 0, 75, 75, 75);
		mutevibratebutton.setSubCoords(mutedVibrate ? 75 : 0, 150, 75, 75);
	}

	@Override
	public GameState onUpdate(InputState input, float timeSinceLast) {
		if (!paused) {
			// Running frames hide the pause panel and toggles by zero alpha; paused frames make
			// them opaque again.
			pausemenu.setColor(1, 1, 1, 0);
			mutebutton.setColor(1, 1, 1, 0);
			mutesoundbutton.setColor(1, 1, 1, 0);
			mutevibratebutton.setColor(1, 1, 1, 0);

			// Process input
			if (input.touched && (input.xPos > 100 || input.yPos > 100)) {
				// Touches inside the pause corner fall to the else branch, so they count as a
				// release rather than a gesture.
				touch_timer -= timeSinceLast;
				// Started touching gesture
				if (!touched) {
					touched = true;
					touchx = input.xPos;
					touchy = input.yPos;
				}
			} else {
				// Simple touch (i.e. quick touch and release AKA tap)
				if (touch_timer > 0 && touched) {
					// dy is positive when the finger moved toward smaller y. A tap with dx 3 and
					// dy 5 is vertical with dy under 50, so it jumps; dy of exactly 50 does
					// nothing; a perfect tap with dx and dy both 0 goes to the horizontal branch
					// and does nothing.
					float dx = input.xPos - touchx;
					float dy = touchy - input.yPos;
					if (Math.abs(dy) > Math.abs(dx)) {
						// Vertical component more powerful than horizontal
						if (dy < 50) {
							this.jump = true;
						} else if (dy > 50) {
							this.pound = true;
						}
					} else {
						// Horizontal component does more
						if (dx > 50) {
							this.thrust = true;
						}
					}
				}
				// Any release or corner touch ends the gesture and rearms the timer.
				touched = false;
				touch_timer = 1;
			}

			// Regenerates 0.5 power per second, capped at max_power.
			if (power < max_power) {
				power += timeSinceLast / 2;
				if (power > max_power)
					power = max_power;
			}

			powerbar.setPower(power / max_power);

			// Velocity is in units per 1/40 s, so at 40 frames per second each frame adds yspeed
			// once.
			playery += yspeed * (timeSinceLast * 40);

			// About one frame in a thousand spawns birds; the flag passed is true while base speed
			// is below 2.3.
			if (Math.random() < 0.001) {
				Birds b = new Birds(renderer, speed < 2.3f);

				this.addGameObject(b);
				renderer.addRenderable(b, 9);
			}
			// The clock advances with speed_modifier, so boosts bring the next platform sooner and
			// pausing stops it.
			t += speed_modifier * timeSinceLast;

			if (t > PLATFORM_DELAY) {
				// lasty is an int, so the random step in -10 to 10 is truncated before clamping.
				lasty += (Math.random() * 20 - 10);

				if (lasty < -200)
					lasty = -200;
				if (lasty > 0)
					lasty = 0;

				Platform pf;
				// Platform kind is a random integer from 0 to 6.
				pf = new Platform(renderer, (int) Math.floor(Math.random() * 7));
				pf.setYPos(lasty);
				renderer.addRenderable(pf, 10);
				this.addGameObject(pf);

				// A quarter of new platforms get a rock. ty scans down from 1024 until the
				// platform is solid at column tx (150 to 1385), or reaches 0.
				if (Math.random() < 0.25) {
					int tx, ty;
					ty = 1024;
					tx = (int) (Math.random() * 824 * 1.5) + 150;
					while (!pf.checkCollision(tx, ty) && ty > 0)
						ty--;
					// So basically we got a position for the rock
					int ly, ry;
					// ly and ry step from -20 up to 20 looking for ground 16 px left and right;
					// the rock is placed only if both sides find it, tilted by the height
					// difference over 32 px, so a difference of 32 gives 45 degrees.
					ly = -20;
					ry = -20;
					while (!pf.checkCollision(tx + 16, ty - ly) && ly < 20)
						ly++;
					while (!pf.checkCollision(tx - 16, ty - ry) && ry < 20)
						ry++;
					if (ly < 20 && ry < 20) {
						double rot = 0;
						if (ry != 20 && ly != 20) {
							rot = Math.atan2(ry - ly, 32) * 180
									/ Math.PI;
						}
						// Adding the canvas width places the rock at the same right-hand offset as
						// the new platform, in platform-relative coordinates.
						Rock r = new Rock(renderer, renderer.getCanvasWidth() + tx,
								lasty + ty, (float) rot);
						renderer.addRenderable(r, 40);
						this.addGameObject(r);
					}
				}
				// At speed 1.7 this subtracts between 6.2 and 8.7, so faster runs space platforms
				// further apart in t.
				t -= (PLATFORM_DELAY + 0.5 + Math.random() * 2.5 + speed);
			}

			// Process physics
			boolean checkground = false;
			// Matching uses exact classes, so a subclass of Platform or Rock would get no
			// collision handling. checkground is shared by the whole loop, so once any object
			// grounds the player the later cliff checks are skipped.
			for (int i = 0; i < objects.size(); i++) {
				obj = objects.get(i);
				if (obj.getClass().equals(Platform.class)) {
					p = (Platform) obj;
					int checky;
					int x, y;

					x = p.getXPos();
					// The player stays at x 200, so 200 - x is the player's column inside the
					// platform; only platforms overlapping that column are tested.
					if (x < 200 && x > -1540.8f) {
						checky = (int) playery;
						y = (int) playery - p.getYPos();
						// Only while falling or at rest: the probe starts 10 lower when already
						// grounded or boosted so the player sticks to small downward steps, then
						// rises until free of the platform.
						if (yspeed <= 0) {
							if (grounded)
								checky -= 10;
							if (speed_add > 0)
								checky -= 10;
							int platformy = p.getYPos();
							while (p.checkCollision(200 - x, checky
									- platformy)) {
								checky++;
								grounded = true;
								double_jump = true;
								triple_jump = true;

								checkground = true;
								ground_timer = GROUND_GRACE;
							}
						}
						// playery is rewritten for every platform in range; it is unchanged unless
						// the loop above pushed it up.
						playery = checky;

						// Samples the surface 3 px each side, within 10 px above or below, and
						// tilts the player by the slope; a 6 px rise over the 6 px gap gives 45
						// degrees, applied as 30.
						if (checkground) {
							// Check rotation
							int ly = 1;
							int ry = 1;
							int left = 200 - x - 3;
							int right = 200 - x + 3;
							if (p.checkCollision(left, y)) {
								while (p.checkCollision(left, y + ly) && ly < 10)
									ly++;
							} else {
								while (!p.checkCollision(left, y - ly)
										&& ly < 10)
									ly++;
								ly = -ly;
							}
							if (p.checkCollision(right, y)) {
								while (p.checkCollision(right, y + ry)
										&& ry < 10)
									ry++;
							} else {
								while (!p.checkCollision(right, y - ry)
										&& ry < 10)
									ry++;
								ry = -ry;
							}
							double rot = Math.atan2(ry - ly, 6) * 180
									/ Math.PI;
							player.setRotation((float) rot / 1.5f);
						} else {
							// When the platform fills a point 50 above the player's feet, the
							// player has hit a wall rather than landed.
							if (p.checkCollision(200 - x, (int) playery
									- p.getYPos() + 50)) {
								// Death!!
								MusicPlayer.Fetch().PlaySound(R.raw.splat);
								renderer.Vibrate(500);
								return death("You crashed into the side of a cliff");
							}
						}
					}
				} else if (obj.getClass().equals(Rock.class)) {
					r = (Rock) obj;
					int checky = (int) playery;
					int y = (int) playery;
					// A pound smashes any rock the player touches and scores 5.
					if (pounding && r.checkCollision(200, checky)) {
						Smoke s = new Smoke(renderer, r.getXPos(), r.getYPos(),
								5);
						this.addGameObject(s);
						renderer.addRenderable(s, 30);
						RockPeices rp = new RockPeices(renderer, r.getXPos(),
								r.getYPos());
						this.addGameObject(rp);
						renderer.addRenderable(rp, 30);
						MusicPlayer.Fetch().PlaySound(R.raw.rocksmash);
						rumble = 20;
						renderer.Vibrate(500);
						score += 5;
						r.Remove();
					} else if (r.checkCollision(201, y + 30)) {
						if (touch_timer > 0 && input.touched) {
							float dx = input.xPos - touchx;
							float dy = touchy - input.yPos;
							if (Math.abs(dy) < Math.abs(dx)) {
								if (dx > 50 && power > POWER_CHARGE) {
									this.speed_add = 20f;
									thrust = false;
									power -= POWER_CHARGE;
									MusicPlayer.Fetch().PlaySound(R.raw.swish);

									thrust_sprite.setFrom(200, (int) playery);
									thrust_sprite.pulse();
								}
							}
							touched = false;
						}
						if (speed_add == 0) {
							MusicPlayer.Fetch().PlaySound(R.raw.splat);
							renderer.Vibrate(500);

							return death("You ran straight into a boulder");
						} else {
							Smoke s = new Smoke(renderer, r.getXPos(),
									r.getYPos(), 5);
							this.addGameObject(s);
							renderer.addRenderable(s, 30);
							RockPeices rp = new RockPeices(renderer,
									r.getXPos(), r.getYPos());
							this.addGameObject(rp);
							renderer.addRenderable(rp, 30);
							MusicPlayer.Fetch()
									.PlaySound(R.raw.rocksmash);
							rumble = 20;
							renderer.Vibrate(500);
							score += 5;
							r.Remove();
						}
					} else {
						// Otherwise the rock is ground, handled like a platform but with probes at
						// 197 and 203 and the sign flipped; the tilt is only changed when both
						// probes find the surface.
						while (r.checkCollision(200, checky)) {
							checky++;
							grounded = true;
							double_jump = true;
							triple_jump = true;

							checkground = true;

							ground_timer = GROUND_GRACE;
						}
						playery = checky;

						if (checkground) {
							// Check rotation
							int ly = -10;
							int ry = -10;
							while (!r.checkCollision(197, y - ly) && ly < 10)
								ly++;
							while (!r.checkCollision(203, y - ry)
									&& ry < 10)
								ry++;

							if (ly != 10 && ry != 10) {
								double rot = -Math.atan2(ry - ly, 6) * 180
										/ Math.PI;
								player.setRotation((float) rot / 1.5f);
							}
						}
					}
				}
			}
			// No contact this frame starts draining the grace period.
			if (!checkground) {
				grounded = false;
				ground_timer -= timeSinceLast;
			}

			thrust_sprite.setTo(200, (int) playery);
			// A thrust request is dropped unless power is above 4, so exactly 4 is not enough.
			if (thrust) {
				if (power > POWER_CHARGE) {
					this.speed_add = 20f;
					thrust = false;
					power -= POWER_CHARGE;
					MusicPlayer.Fetch().PlaySound(R.raw.swish);

					thrust_sprite.setFrom(200, (int) playery);
					thrust_sprite.pulse();
				} else {
					thrust = false;
				}
			}

			// yspeed still holds the landing speed here because it is zeroed below, so a landing
			// faster than 17 rolls and any downward landing plays a sound.
			if (grounded) {
				if (yspeed < -17)
					player.setAnimationState("rolling");

				if (pounding) {
					Smoke s = new Smoke(renderer, 200, (int) playery, 1);
					this.addGameObject(s);
					renderer.addRenderable(s, 30);
					MusicPlayer.Fetch().PlaySound(R.raw.destroy);
					rumble = 20;
				}

				if (yspeed < 0)
					MusicPlayer.Fetch().PlaySound(R.raw.landing);

				// Footstep sounds alternate between two clips and speed up with base speed.
				run_timer -= timeSinceLast * speed;
				if (run_timer <= 0) {
					run_counter = (run_counter + 1) % 2;
					if (run_counter == 0)
						MusicPlayer.Fetch().PlaySound(R.raw.run2);
					else
						MusicPlayer.Fetch().PlaySound(R.raw.run1);

					run_timer = RUN_DELAY;
				}

				yspeed = 0;
			} else {
				// Gravity removes 0.6 speed per 1/40 s while airborne.
				yspeed -= 0.6f * (40 * timeSinceLast);
				run_timer = RUN_DELAY;
			}

			// A ground jump sets yspeed to 15 and ends the grace period so it cannot repeat.
			if (ground_timer > 0 || grounded) {
				if (jump) {
					yspeed = 15;
					jump = false;
					player.setRotation(1.5f);
					ground_timer = 0;
					grounded = false;
					JumpCloud d = new JumpCloud(renderer, 200, (int) playery);
					renderer.addRenderable(d, 50);
					this.addGameObject(d);
					MusicPlayer.Fetch().PlaySound(R.raw.thud);
				}
			} else {
				// A jump requested in the air is kept only while an air jump remains; otherwise it
				// is dropped.
				if (!double_jump && !triple_jump)
					jump = false;
			}
			if (grounded) {
				pound = false;
				pounding = false;
			} else {
				// The triple jump is lost for this airborne spell as soon as power falls below 3,
				// even if it refills.
				if (triple_jump && power < POWER_TRIPLE_JUMP)
					triple_jump = false;

				triple_jump = triple_jump && triple_jump_enabled;
				// The free double jump is used first; the triple jump costs 3 power. Either lifts
				// yspeed to at least 10, or adds 3 if already faster.
				if (jump && (double_jump || (triple_jump && power > POWER_TRIPLE_JUMP))) {
					if (double_jump) {
						double_jump = false;
					} else {
						triple_jump = false;
						power -= POWER_TRIPLE_JUMP;
					}

					if (yspeed <= 10) {
						yspeed = 10;
					} else {
						yspeed += 3;
					}
					jump = false;
					JumpCloud d = new JumpCloud(renderer, 200, (int) playery);
					renderer.addRenderable(d, 50);
					this.addGameObject(d);
					MusicPlayer.Fetch().PlaySound(R.raw.thud);
					player.setAnimationState("jump_start");
				}
				// A pound costs 2 power and drives yspeed down by 40; pounding stays set until
				// landing, which is what lets it smash rocks. The request is cleared whether or
				// not it fired.
				pound = pound && pound_enabled;
				if (pound && power > POWER_STOMP) {
					pounding = true;
					power -= POWER_STOMP;
					yspeed -= 40;
					pound = false;
					player.setAnimationState("jump_start");
				} else {
					pound = false;
				}
			}
			player.setYPos((int) playery);

			// Boost is divided by 1.4 per 0.025 s: 20 becomes about 0.69 after 0.25 s and reaches
			// the 0.2 cutoff after 14 steps, about 0.35 s.
			speed_add = (float) (speed_add / Math.pow(1.4f, timeSinceLast
					/ 0.025f));
			if (speed_add < 0.2f)
				speed_add = 0f;
			// Base speed rises 0.02 per second, taking about 265 s from 1.7 to the cap of 7.
			if (speed < 7)
				speed += 0.0005f * (40 * timeSinceLast);

			if (playery < -200) {
				// This local t hides the spawn clock. Alpha t(2 - t) eases in: at playery -600, t
				// is 0.5 and alpha 0.75; at -1000, alpha is 1.
				float t = (-200 - playery) / 800f;
				float alpha = (-t * (t - 2));
				overlay.setColor(0, 0, 0, alpha);

				if (playery < -1100) {
					// Death!
					return death("You fell into nothingness");
				}
			}

			// The text shows the score before this frame's gain; score grows by speed_modifier per
			// second plus 5 per smashed rock.
			text_score.setText(Common.padScore(String.valueOf((int) score), '0'));
			score += speed_modifier * timeSinceLast;

			if (grounded)
				player.setAnimationState("running");
			else {
				if (yspeed > 0)
					player.setAnimationState("jump_up");
				else
					player.setAnimationState("jump_down");
			}

			targetCamY = -(int) (playery / 1.25f) + renderer.getCanvasHeight()
					/ 2 - 150;
			if (camX > 0) {
				camX = camX / 1.03f;
			}

			if (rumble > 0) {
				rumble -= 0.8f;
			} else {
				rumble = 0;
			}

			// Truncation to int keeps the camera on whole units; shake is added after easing so it
			// does not build up in targetCamY.
			camY = (int) (camY + (targetCamY - camY) / 3);

			camY += (Math.random() - 0.5) * rumble;
			camX = (float) ((Math.random() - 0.5) * rumble);
			renderer.setCameraPos((int) camX, (int) camY);

			// Recomputed on every running frame, so the zero set by pausing lasts only while
			// paused.
			this.speed_modifier = (speed_add + speed);

			// Back while running only pauses; a second back while paused returns to the menu.
			if (but_pause.HandlePress() || back) {
				MusicPlayer.Fetch().PlaySound(R.raw.click);
				paused = true;
				pause.setSubCoords(448, 259, 64, 63);
				speed_modifier = 0;
				back = false;
			}
		} else {
			// Resuming restores speed_modifier at once so getSpeed is correct before the next
			// running frame.
			if (but_pause.HandlePress()) {
				MusicPlayer.Fetch().PlaySound(R.raw.click);
				paused = false;
				pause.setSubCoords(448, 196, 64, 63);
				speed_modifier = (speed_add + speed);
			}

			if (back) {
				MusicPlayer.Fetch().PlaySound(R.raw.click);
				return new MainMenuState();
			} else {
				// Each toggle flips its flag, applies it, stores it and swaps the icon; the
				// vibrate toggle then vibrates so the new setting can be felt.
				if (but_mute.HandlePress()) {
					MusicPlayer.Fetch().PlaySound(R.raw.click);
					muted = !muted;
					MusicPlayer.Fetch().SetMute(muted);
					Storage.Fetch().SetBoolean("muted", muted);
					mutebutton.setSubCoords(muted ? 75 : 0, 0, 75, 75);
				}

				if (but_mute_sound.HandlePress()) {
					mutedSound = !mutedSound;
					MusicPlayer.Fetch().SetMuteSound(mutedSound);
					Storage.Fetch().SetBoolean("mutedSound", mutedSound);
					mutesoundbutton
							.setSubCoords(mutedSound ? 75 : 0, 75, 75, 75);
					MusicPlayer.Fetch().PlaySound(R.raw.click);
				}

				if (but_mute_vibrate.HandlePress()) {
					MusicPlayer.Fetch().PlaySound(R.raw.click);
					mutedVibrate = !mutedVibrate;
					renderer.SetMutedVibrate(mutedVibrate);
					Storage.Fetch().SetBoolean("mutedVibrate", mutedVibrate);
					mutevibratebutton.setSubCoords(mutedVibrate ? 75 : 0, 150,
							75, 75);
					renderer.Vibrate(400);
				}

				if (but_return_menu.HandlePress()) {
					MusicPlayer.Fetch().PlaySound(R.raw.click);
					return new MainMenuState();
				}

				// Shown only while paused, after the toggles have updated their icons.
				mutebutton.setColor(1, 1, 1, 1);
				mutesoundbutton.setColor(1, 1, 1, 1);
				mutevibratebutton.setColor(1, 1, 1, 1);
				pausemenu.setColor(1, 1, 1, 1);
			}
		}

		return this;
	}

	/**
	 * Ends the run with the score truncated to int, going to the high-score entry screen if the
	 * score qualifies, otherwise to the end screen.
	 */
	private GameState death(String msg) {
		HighScores hs = HighScores.Get();
		return (hs.isHighScore((int) score)) ? new NewHighScoreState(
				(int) score, msg) : new EndGameState((int) score, msg);
	}

	@Override
	public void onDestroy(GameRenderer renderer) {
	}

	@Override
	public void onPause() {
		// Same effect as the pause button, without the click sound, so the game is paused after
		// any interruption.
		paused = true;
		pause.setSubCoords(448, 259, 64, 63);
		speed_modifier = 0;
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onBack() {
		// Only records the press; onUpdate acts on it next frame, and false is returned.
		back = true;
		return false;
	}

}
