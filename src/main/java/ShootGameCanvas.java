/*
 * Runs the shooting game on a full-screen MIDP canvas and advances all game state from paint, so
 * every paint call is one frame. Boolean phase flags move each round along: a round banner slides
 * in, the cursor drifts while the player aims, the fire key locks the trigger and marks a shot
 * pending, the next frame scores that shot, and the score panel then closes the round. gameType 0
 * scores shots at one centered target into airScores and shows a zoomed inset of each hit; other
 * types scroll 10 or 20 targets past and score each into rapidScores. drawScorePanel appends the
 * finished total to roundScores and hands the display back to ShootGameMIDlet.gameScreen after
 * freeing this canvas's media, so loadAssets and an image loader must run again before it is
 * shown.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * All positions assume a 240 by 320 scene, with the cursor stored as an offset from the aim point
 * at screen (120, 158).
 */
public final class ShootGameCanvas extends Canvas implements Fonts {
   private boolean paused;
   private boolean exitRequested;
   /**
    * Blocks the fire key. A shot sets it, and it is cleared again when the score panel closes or,
    * in scrolling play, when the cursor newly enters the current target's box. In gameType 0 it
    * also starts the shotDelay countdown and swaps in the filtered background.
    */
   private boolean triggerLocked;
   /**
    * True while the cursor is live and direction keys move it; set after the pre-aim wait and
    * cleared when the gameType 0 countdown ends or the last scrolling target leaves the screen.
    */
   private boolean aiming;
   /**
    * True while the zoom inset of the last hit is shown, for 50 frames, after which showScores
    * takes over.
    */
   private boolean zoomShown;
   /**
    * Set by the fire key and consumed by the next paint, which plays the sound and scores the shot
    * exactly once.
    */
   private boolean shotPending;
   private boolean showScores;
   /**
    * Set when the finished round is the last one: in mode 0 after any round, in mode 1 only at
    * round 7.
    */
   boolean gameOver;
   private boolean returnPending;
   /**
    * Frame count shared by the banner hold and the pause before aiming; reaching 50 ends either
    * wait.
    */
   private int waitTicks;
   /**
    * Records that the cursor is already inside the current target's box, so entering it unlocks
    * the trigger once per entry and not on every frame.
    */
   private boolean cursorOverTarget;
   /**
    * Shots taken this pass in gameType 1, capped at 10 or 20 by keyPressed.
    */
   private int shotCount;
   /**
    * Index of the scrolling target now in play; scoring, hit points and the green tick all use it.
    */
   private int targetIndex = 0;
   /**
    * Horizontal drift of each hit marker, grown by 7 per frame like scrollX so every marker
    * travels with its target.
    */
   private int[] markerScroll = new int[20];
   /**
    * Screen point of the shot on each target; a marker is drawn only when both its x and y are
    * non-zero.
    */
   private int[] hitX = new int[20];
   private int[] hitY = new int[20];
   /**
    * Per-target scores in tenths of a point, kept as strings; "0" means unscored and shows as Miss
    * on the field and -.- on the panel.
    */
   private String[] rapidScores = {"0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
         "0"};
   /**
    * Vertical offset of the round banner from y=320, counted down from 50 by 4 per frame.
    */
   private int bannerOffset = 50;
   /**
    * Pixels the target row has scrolled; target i sits at x = -30 - 150*i + scrollX.
    */
   private int scrollX;
   int round = 1;
   private Player shotPlayer;
   private Image roundBanner;
   /**
    * Filtered copy of background, shown in gameType 0 while the trigger is locked.
    */
   private Image firedBackground;
   /**
    * Shot scores for gameType 0, in tenths, at most 10 per round; an empty vector marks the start
    * of a round.
    */
   private Vector airScores = new Vector(10);
   private Random random = new Random();
   private Image background;
   private Image target;
   private Image zoomMap;
   private Image cursor;
   private Image[] digitImages = new Image[10];
   private Image dotImage;
   private Image scorePanel;
   private Image zoomBorder;
   private Image shooterIdle;
   private Image shooterFiring;
   private Image zoomSpot;
   private Image shooterImage;
   private Image shooterAim;
   private Image finalPanel;
   /**
    * Total score string of each finished round, appended when the score panel closes.
    */
   Vector roundScores = new Vector();
   /**
    * Countdown after a gameType 0 shot: it drops 10 per frame while above 20, so aiming ends on
    * the 22nd frame after the lock (224, 214, ... 24, 14, then stop) and the value resets to 224.
    */
   private int shotDelay = 224;
   /**
    * Frame count wrapping to 0 after 2000; every tenth frame picks a new cursor drift.
    */
   private int frameCounter;
   private int zoomTicks;
   private int panelTicks;
   /**
    * Offset of the score panel below its resting place; it slides up 5 per frame from 56 and stops
    * at -4 (56, 51, ... 6, 1, -4).
    */
   private int panelOffset = 56;
   /**
    * Sum of shot scores in tenths, kept across rounds until resetGame.
    */
   int totalScore;
   /**
    * Cursor offset from the aim point (120, 158); both drawing and scoring add it to that point.
    */
   private int cursorX;
   private int cursorY;
   /**
    * Per-frame cursor velocity from held direction keys: 2, -2 or 0.
    */
   private int cursorDx;
   private int cursorDy;
   /**
    * Random drift direction, 0 or 1, picked again every 10 frames.
    */
   private int driftX;
   private int driftY;
   /**
    * Shift applied to the zoom map so the hit point lines up under the spot drawn at (203, 283).
    */
   private int zoomOffsetX;
   private int zoomOffsetY;
   /**
    * Fixed-point scaled cursor offset of the last gameType 0 shot; its length with hitDistY gives
    * the distance from the center.
    */
   private int hitDistX;
   private int hitDistY;
   private InputStream soundStream;
   private VolumeControl volumeControl;
   String playerName;
   String countryName;

   public ShootGameCanvas() {
      this.setFullScreenMode(true);
   }

   /**
    * Draws one frame and advances the game by one step. The order matters: flags set early in a
    * frame, such as aiming or triggerLocked, are read later in the same frame. A paused frame only
    * draws the PAUSE band, and every counter except frameCounter stands still.
    */
   public final void paint(Graphics graphics) {
      if(this.frameCounter < 2000) {
         ++this.frameCounter;
      } else {
         this.frameCounter = 0;
      }

      // Blacks out the area from y=320 down, below the 240 by 320 scene.
      graphics.setColor(0);
      graphics.fillRect(0, 320, 240, 350);
      // The exit key is acted on here and not in keyPressed: this canvas drops its images and
      // player before gameScreen reloads its own and takes the display with state 4.
      if(this.exitRequested) {
         this.releaseResources();
         ShootGameMIDlet.gameScreen.loadImages();
         ShootGameMIDlet.state = 1;
         ShootGameMIDlet.gameScreen.state = 4;
         ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
         this.exitRequested = false;
      } else {
         if(!this.paused) {
            // In gameType 0 the filtered background shows from the shot until the score panel
            // unlocks the trigger.
            if(this.triggerLocked && ShootGameMIDlet.gameScreen.gameType == 0) {
               graphics.drawImage(this.firedBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
               graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Target phase, run only while aiming and before any zoom inset.
            if(this.aiming && !this.zoomShown) {
               if(ShootGameMIDlet.gameScreen.gameType != 0) {
                  this.scrollX += 7;
                  int targetCount;
                  // Mode 0, or mode 1 in round 7, runs 20 targets, and every other combination
                  // runs 10; keyPressed and drawScorePanel use the same test for the shot limit
                  // and the panel layout.
                  if(ShootGameMIDlet.gameScreen.mode != 0 && (ShootGameMIDlet.gameScreen.mode != 1 || this.round != 7)) {
                     targetCount = 10;
                  } else {
                     targetCount = 20;
                  }

                  // Each target moves right 7 pixels per frame. targetIndex moves to i+1 once
                  // target i's x passes 205 (x - 55 > 150); for target 0 that happens when scrollX
                  // passes 235, on the 34th frame (7*34 = 238). The last target never hands on.
                  for(int index = 0; index < targetCount; ++index) {
                     graphics.drawImage(this.target, -30 - index * 150 + this.scrollX, 140, Graphics.VCENTER | Graphics.HCENTER);
                     if(-30 - index * 150 + this.scrollX - 55 > 150 && index < targetCount - 1) {
                        this.targetIndex = index + 1;
                     }
                  }

                  int targetX = -30 - this.targetIndex * 150 + this.scrollX;
                  // The cursor's screen point, the same point a shot is scored from.
                  int cursorScreenX = 120 + this.cursorX;
                  int cursorScreenY = 158 + this.cursorY;
                  // the trigger is released again only once the cursor enters the current target
                  if(Math.abs(targetX - cursorScreenX) <= 56 && Math.abs(140 - cursorScreenY) <= 56) {
                     if(!this.cursorOverTarget) {
                        this.triggerLocked = false;
                        this.cursorOverTarget = true;
                     }
                  } else {
                     // Leaving the box locks the trigger again. After a shot, the trigger stays
                     // locked until the cursor leaves the box and comes back in.
                     this.cursorOverTarget = false;
                     this.triggerLocked = true;
                  }

                  // Redraws each recorded hit: a red dot with its score, or Miss when the score
                  // stayed "0".
                  for(int index = 0; index < targetCount; ++index) {
                     if(this.hitX[index] != 0 && this.hitY[index] != 0) {
                        if(Integer.parseInt(this.rapidScores[index]) > 0) {
                           this.markerScroll[index] += 7;
                           graphics.setColor(16711680);
                           graphics.fillArc(this.hitX[index] - 4 + this.markerScroll[index], this.hitY[index] - 4, 8, 8, 0, 360);
                           TextPainter.drawText(graphics, this.rapidScores[index], this.hitX[index] + this.markerScroll[index], this.hitY[index], 0, TextPainter.STYLE_PRIMARY);
                        } else {
                           this.markerScroll[index] += 7;
                           TextPainter.drawText(graphics, "Miss", this.hitX[index] + this.markerScroll[index], this.hitY[index], 0, TextPainter.STYLE_ALERT);
                        }
                     }
                  }

                  // The pass ends once the last target's x exceeds 240: with 10 targets scrollX
                  // must pass 1620 (232 frames), with 20 it must pass 3120 (446 frames).
                  if(-30 - (targetCount - 1) * 150 + this.scrollX > 240) {
                     this.showScores = true;
                     this.aiming = false;
                     this.scrollX = 0;
                  }
               } else {
                  // gameType 0 keeps a single target centered at (120, 160).
                  graphics.drawImage(this.target, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
               }

               // While the trigger is locked after a gameType 0 shot, shotDelay runs down; once it
               // is 20 or less, aiming stops and the zoom inset starts.
               if(this.triggerLocked) {
                  if(ShootGameMIDlet.gameScreen.gameType == 0) {
                     if(this.aiming) {
                        if(this.shotDelay > 20) {
                           this.shotDelay -= 10;
                        } else {
                           this.aiming = false;
                           this.shotDelay = 224;
                           if(ShootGameMIDlet.gameScreen.gameType == 0) {
                              this.zoomShown = true;
                           }
                        }
                     }
                  }

                  System.gc();
               }
            }

            // Cursor motion for this frame: a random drift inside a small window, plus any
            // held-key velocity, and then the cursor is drawn.
            if(this.aiming) {
               if(ShootGameMIDlet.gameScreen.gameType == 0) {
                  // Math.abs of nextInt() % 2 yields only 0 or 1, so each axis drifts one way
                  // until the next pick.
                  if(this.frameCounter % 10 == 0) {
                     this.driftX = Math.abs(this.random.nextInt() % 2);
                     this.driftY = Math.abs(this.random.nextInt() % 2);
                  }

                  // Drift alone keeps cursorY in about 10..40 and cursorX in about -30..30; keys
                  // can move the cursor past that, within the checks below.
                  switch(this.driftY) {
                  case 0:
                     if(this.cursorY > 10) {
                        --this.cursorY;
                     }
                     break;
                  case 1:
                     if(this.cursorY < 40) {
                        ++this.cursorY;
                     }
                     break;
                  default:
                     break;
                  }

                  switch(this.driftX) {
                  case 0:
                     if(this.cursorX > -30) {
                        --this.cursorX;
                     }
                     break;
                  case 1:
                     if(this.cursorX < 30) {
                        ++this.cursorX;
                     }
                     break;
                  default:
                     break;
                  }

                  // Key velocity is added to x only while x is strictly inside (-30, 30), and the
                  // check comes before the step. For y the sum is checked, so y stays inside (-40,
                  // 40).
                  if(this.cursorX > -30 && this.cursorX < 30) {
                     this.cursorX += this.cursorDx;
                  }

                  if(this.cursorY + this.cursorDy > -40 && this.cursorY + this.cursorDy < 40) {
                     this.cursorY += this.cursorDy;
                  }

                  graphics.drawImage(this.cursor, 120 + this.cursorX, 158 + this.cursorY, Graphics.VCENTER | Graphics.HCENTER);
               } else {
                  // Other gameTypes use the same drift in a tighter window: x in about -5..5 and y
                  // in about -10..20.
                  if(this.frameCounter % 10 == 0) {
                     this.driftX = Math.abs(this.random.nextInt() % 2);
                     this.driftY = Math.abs(this.random.nextInt() % 2);
                  }

                  switch(this.driftY) {
                  case 0:
                     if(this.cursorY > -10) {
                        --this.cursorY;
                     }
                     break;
                  case 1:
                     if(this.cursorY < 20) {
                        ++this.cursorY;
                     }
                     break;
                  default:
                     break;
                  }

                  switch(this.driftX) {
                  case 0:
                     if(this.cursorX > -5) {
                        --this.cursorX;
                     }
                     break;
                  case 1:
                     if(this.cursorX < 5) {
                        ++this.cursorX;
                     }
                     break;
                  default:
                     break;
                  }

                  // Here key velocity is added to x only while x is strictly inside (-5, 5).
                  if(this.cursorX > -5 && this.cursorX < 5) {
                     this.cursorX += this.cursorDx;
                  }

                  if(this.cursorY + this.cursorDy > -40 && this.cursorY + this.cursorDy < 40) {
                     this.cursorY += this.cursorDy;
                  }

                  graphics.drawImage(this.cursor, 120 + this.cursorX, 158 + this.cursorY, Graphics.VCENTER | Graphics.HCENTER);
               }
            }

            // Idle phase between shots, with no aiming, inset or panel. The banner plays only at
            // the start of a round, while airScores is empty; otherwise the game just waits 50
            // frames before aiming again.
            if(!this.aiming && !this.zoomShown && !this.showScores) {
               if(ShootGameMIDlet.gameScreen.gameType == 0) {
                  graphics.drawImage(this.shooterAim, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.shooterImage, 0 - this.shooterImage.getWidth() / 2, 320, Graphics.BOTTOM | Graphics.LEFT);
               }

               if(this.airScores.size() == 0) {
                  // The banner slides up 4 per frame from offset 50 until it passes -42, which
                  // takes 24 frames and ends at -46. It then holds while waitTicks counts to 50.
                  if(this.bannerOffset >= -42) {
                     this.bannerOffset -= 4;
                     System.out.println("here");
                     graphics.drawImage(this.roundBanner, 120, 320 + this.bannerOffset, Graphics.TOP | Graphics.HCENTER);
                     if(this.round != 7 && ShootGameMIDlet.gameScreen.mode != 0) {
                        Fonts.roundFont.drawString(graphics, new StringBuffer("Round ").append(this.round).toString(), 134,
                              320 + this.bannerOffset + 14, Graphics.TOP | Graphics.HCENTER);
                     } else {
                        Fonts.roundFont.drawString(graphics, "Final Round", 134, 320 + this.bannerOffset + 14, Graphics.TOP | Graphics.HCENTER);
                     }
                  } else {
                     if(this.waitTicks < 50) {
                        ++this.waitTicks;
                     } else {
                        // Aiming starts with the cursor at a random x in -29..29 and y in 10..49.
                        this.waitTicks = 0;
                        this.bannerOffset = 50;
                        this.aiming = true;
                        this.cursorX = this.random.nextInt() % 30;
                        this.cursorY = Math.abs(this.random.nextInt() % 40) + 10;
                     }

                     Fonts.roundFont.setStyle(Fonts.STYLE_ROUND);
                     graphics.drawImage(this.roundBanner, 120, 320 + this.bannerOffset, Graphics.TOP | Graphics.HCENTER);
                     if(this.round != 7 && ShootGameMIDlet.gameScreen.mode != 0) {
                        Fonts.roundFont.drawString(graphics, new StringBuffer("Round ").append(this.round).toString(), 134,
                              320 + this.bannerOffset + 14, Graphics.TOP | Graphics.HCENTER);
                     } else {
                        Fonts.roundFont.drawString(graphics, "Final Round", 134, 320 + this.bannerOffset + 14, Graphics.TOP | Graphics.HCENTER);
                     }
                  }
               } else if(this.waitTicks >= 50) {
                  // Once shots have been taken this round, the banner is skipped and the 50-frame
                  // pause alone comes before aiming again.
                  this.waitTicks = 0;
                  this.bannerOffset = 50;
                  this.aiming = true;
                  this.cursorX = this.random.nextInt() % 30;
                  this.cursorY = Math.abs(this.random.nextInt() % 40) + 10;
               } else {
                  ++this.waitTicks;
               }

               // For gameType 1 this test passes on the same frame the branches above raise
               // waitTicks to 50, before they can reset it on the next frame. So gameType 1 starts
               // aiming with the cursor at x -59..-1 and y -20..-11, left of and above the aim
               // point.
               if(this.waitTicks >= 50 && ShootGameMIDlet.gameScreen.gameType == 1) {
                  this.waitTicks = 0;
                  this.bannerOffset = 50;
                  this.aiming = true;
                  this.cursorX = this.random.nextInt() % 30 - 30;
                  this.cursorY = Math.abs(this.random.nextInt() % 10) - 20;
               }
            } else if(!this.shotPending) {
               // While a phase is running and no shot is pending, the shooter's idle pose is
               // drawn.
               if(ShootGameMIDlet.gameScreen.gameType == 0) {
                  graphics.drawImage(this.shooterIdle, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.shooterImage, 0 - this.shooterImage.getWidth() / 2, 320, Graphics.BOTTOM | Graphics.LEFT);
               }
            } else {
               // A pending shot: play the sound, draw the firing pose and score the shot. Clearing
               // shotPending below makes sure the shot is scored only once.
               this.playShotSound();
               System.out.println(new StringBuffer("cursorX=").append(this.cursorX).toString());
               System.out.println(new StringBuffer("cursorY=").append(this.cursorY).toString());
               if(ShootGameMIDlet.gameScreen.gameType == 0) {
                  graphics.drawImage(this.shooterFiring, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
               } else {
                  graphics.drawImage(this.shooterAim, 0 - this.shooterImage.getWidth() / 2, 320, Graphics.BOTTOM | Graphics.LEFT);
               }

               this.shotPending = false;
               if(ShootGameMIDlet.gameScreen.gameType == 0) {
                  // scale the cursor offset into zoomed-target distance, in fixed point
                  if(Math.abs(this.cursorX) < 8) {
                     // Offsets under 8 are scaled by 13/8 and larger ones by 18/11; cursorX = 4
                     // gives 6.5 in fixed point, and cursorX = 11 gives 18.
                     this.hitDistX = FixedPoint.multiply(FixedPoint.toFixed(this.cursorX), FixedPoint.divide(FixedPoint.toFixed(13), FixedPoint.toFixed(8)));
                     this.zoomOffsetX = FixedPoint.toInt(this.hitDistX);
                  } else {
                     this.hitDistX = FixedPoint.multiply(FixedPoint.toFixed(this.cursorX), FixedPoint.divide(FixedPoint.toFixed(18), FixedPoint.toFixed(11)));
                     this.zoomOffsetX = FixedPoint.toInt(this.hitDistX);
                  }

                  if(Math.abs(this.cursorY) < 8) {
                     this.hitDistY = FixedPoint.multiply(FixedPoint.toFixed(this.cursorY), FixedPoint.divide(FixedPoint.toFixed(13), FixedPoint.toFixed(8)));
                     this.zoomOffsetY = FixedPoint.toInt(this.hitDistY);
                  } else {
                     this.hitDistY = FixedPoint.multiply(FixedPoint.toFixed(this.cursorY), FixedPoint.divide(FixedPoint.toFixed(18), FixedPoint.toFixed(11)));
                     this.zoomOffsetY = FixedPoint.toInt(this.hitDistY);
                  }
               }

               System.out.println("V=12868");
               if(ShootGameMIDlet.gameScreen.gameType == 0) {
                  // The score is 109 minus FixedPoint.toInt of the scaled distance from center, in
                  // tenths. For example, cursor (11, 0) gives distance 18 and score 91, drawn as
                  // 9.1. Only the first 10 shots of a round are stored and added to totalScore.
                  int distance = FixedPoint.sqrt(FixedPoint.add(FixedPoint.multiply(this.hitDistX, this.hitDistX), FixedPoint.multiply(this.hitDistY, this.hitDistY)));
                  if(this.airScores.size() < 10) {
                     this.airScores.addElement(String.valueOf(109 - FixedPoint.toInt(distance)));
                     this.totalScore += 109 - FixedPoint.toInt(distance);
                  }

                  System.out.println(new StringBuffer("circle:").append(109 - FixedPoint.toInt(distance)).toString());
                  System.out.println(new StringBuffer("score.size=").append(this.airScores.size()).toString());
               } else {
                  System.out.println(new StringBuffer("n=").append(this.targetIndex).toString());
                  // Scrolling play measures the pixel distance from the shot point to the current
                  // target's center at y=140, and records the shot point for that target's marker.
                  int targetX = FixedPoint.toFixed(-30 - this.targetIndex * 150 + this.scrollX);
                  int targetY = FixedPoint.toFixed(140);
                  int shotX = FixedPoint.toFixed(120 + this.cursorX);
                  int shotY = FixedPoint.toFixed(158 + this.cursorY);
                  int distance = FixedPoint.sqrt(FixedPoint.add(FixedPoint.multiply(Math.abs(targetX - shotX), Math.abs(targetX - shotX)), FixedPoint.multiply(Math.abs(targetY - shotY), Math.abs(targetY - shotY))));
                  System.out.println(new StringBuffer("dis=").append(distance).toString());
                  this.hitX[this.targetIndex] = FixedPoint.toInt(shotX);
                  this.hitY[this.targetIndex] = FixedPoint.toInt(shotY);
                  if(this.targetIndex < 20) {
                     // The score is 109 minus 2.5 times that distance and is stored only when
                     // positive. A shot 10 pixels off scores 84, shown as 8.4. At roughly 43.6
                     // pixels or more the slot keeps "0" and shows Miss.
                     int scale = FixedPoint.divide(FixedPoint.toFixed(10), FixedPoint.toFixed(4));
                     if(109 - FixedPoint.toInt(FixedPoint.multiply(distance, scale)) > 0) {
                        this.rapidScores[this.targetIndex] = String.valueOf(109 - FixedPoint.toInt(FixedPoint.multiply(distance, scale)));
                        this.totalScore += 109 - FixedPoint.toInt(FixedPoint.multiply(distance, scale));
                     }
                  }

                  System.out.println(new StringBuffer("score2:[").append(this.targetIndex).append("]=").append(this.rapidScores[this.targetIndex])
                        .toString());
                  System.out.println(new StringBuffer("totalScore=").append(this.totalScore).toString());
               }

               // Draws a short green tick at the current target's x after each shot.
               graphics.setColor(65280);
               graphics.drawLine(-30 - this.targetIndex * 150 + this.scrollX, 138, -30 - this.targetIndex * 150 + this.scrollX, 140);
            }

            // The inset clips the zoom map to a 71 by 70 box in the lower right and shifts it by
            // zoomOffset so the hit lands under the spot at (203, 283). The clip is reset before
            // the spot and border are drawn over it. After 50 frames the inset gives way to the
            // score panel.
            if(this.zoomShown) {
               if(this.zoomTicks < 50) {
                  ++this.zoomTicks;
                  graphics.setClip(169, 246, 71, 70);
                  graphics.drawImage(this.zoomMap, 203 - this.zoomOffsetX, 283 - this.zoomOffsetY, Graphics.VCENTER | Graphics.HCENTER);
                  graphics.setClip(0, 0, 240, 320);
                  graphics.drawImage(this.zoomSpot, 203, 283, Graphics.VCENTER | Graphics.HCENTER);
                  graphics.drawImage(this.zoomBorder, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
               } else {
                  this.zoomTicks = 0;
                  this.zoomShown = false;
                  this.showScores = true;
               }
            }

            // The score panel is drawn last so it lies over the scene.
            this.drawScorePanel(graphics);
         } else {
            graphics.setColor(0);
            graphics.fillRect(0, 150, 240, 20);
            graphics.setColor(16777215);
            TextPainter.drawText(graphics, "PAUSE", 120, 155, Graphics.TOP | Graphics.LEFT, TextPainter.STYLE_PRIMARY);
         }
      }
   }

   /**
    * Draws the score panel while showScores is set. Once the panel has slid in and held for 50
    * frames, it closes the round. Each call is one frame of that sequence, so it returns early
    * until both counters are done.
    */
   private void drawScorePanel(Graphics graphics) {
      if(this.showScores) {
         // twoRows is 1 only for the 20-target panel, which lays scores out in two rows of ten.
         int twoRows = 0;
         if(ShootGameMIDlet.gameScreen.gameType == 0) {
            graphics.drawImage(this.scorePanel, 120, 320 + this.panelOffset - 2, Graphics.BOTTOM | Graphics.HCENTER);
         } else if(ShootGameMIDlet.gameScreen.mode != 0 && (ShootGameMIDlet.gameScreen.mode != 1 || this.round != 7)) {
            graphics.drawImage(this.scorePanel, 120, 320 + this.panelOffset + 15, Graphics.BOTTOM | Graphics.HCENTER);
         } else {
            twoRows = 1;
            graphics.drawImage(this.finalPanel, 120, 320 + this.panelOffset, Graphics.BOTTOM | Graphics.HCENTER);
         }

         int size;
         if(ShootGameMIDlet.gameScreen.gameType == 0) {
            size = this.airScores.size();
         } else if(ShootGameMIDlet.gameScreen.mode != 0 && (ShootGameMIDlet.gameScreen.mode != 1 || this.round != 7)) {
            size = 10;
         } else {
            size = 20;
         }

         // Each cell is 21 pixels wide, and columns wrap every ten. When twoRows is 1, the shift
         // (19 - index) / 10 * 15 lifts indices 0..9 by 15 pixels and leaves 10..19 in place; when
         // twoRows is 0 all scores share one row.
         for(int index = 0; index < size; ++index) {
            String score;
            if(ShootGameMIDlet.gameScreen.gameType == 0) {
               score = (String)this.airScores.elementAt(index);
            } else {
               score = this.rapidScores[index];
            }

            System.out.println(new StringBuffer("score2[").append(index).append("]=").append(this.rapidScores[index]).toString());
            // scores are stored in tenths and drawn with a decimal dot before the last digit
            if(score.length() > 2) {
               // A three-character score such as "103" shows as 10.3: the first two digits, the
               // dot, then the last digit.
               graphics.drawImage(this.digitImages[Integer.parseInt(score.substring(0, 1))], 10 + index % 10 * 21 - 8,
                     320 + this.panelOffset - 10 - twoRows * (19 - index) / 10 * 15, Graphics.BOTTOM | Graphics.LEFT);
               graphics.drawImage(this.digitImages[Integer.parseInt(score.substring(1, 2))], 14 + index % 10 * 21 - 8,
                     320 + this.panelOffset - 10 - twoRows * (19 - index) / 10 * 15, Graphics.BOTTOM | Graphics.LEFT);
               graphics.drawImage(this.dotImage, 18 + index % 10 * 21 - 8, 320 + this.panelOffset - 10 - twoRows * (19 - index) / 10 * 15, Graphics.BOTTOM | Graphics.LEFT);
               graphics.drawImage(this.digitImages[Integer.parseInt(score.substring(2))], 22 + index % 10 * 21 - 8,
                     320 + this.panelOffset - 10 - twoRows * (19 - index) / 10 * 15, Graphics.BOTTOM | Graphics.LEFT);
            } else if(score.length() == 1) {
               // A one-character score, such as an unscored "0" slot, shows as -.-.
               TextPainter.drawText(graphics, "-.-", 11 + index % 10 * 21 - 8, 320 + this.panelOffset - 20 - twoRows * (19 - index) / 10 * 15, 0, TextPainter.STYLE_PRIMARY);
            } else {
               // A two-character score such as "84" shows as 8.4.
               graphics.drawImage(this.digitImages[Integer.parseInt(score.substring(0, 1))], 11 + index % 10 * 21 - 8,
                     320 + this.panelOffset - 10 - twoRows * (19 - index) / 10 * 15, Graphics.BOTTOM | Graphics.LEFT);
               graphics.drawImage(this.dotImage, 15 + index % 10 * 21 - 8, 320 + this.panelOffset - 10 - twoRows * (19 - index) / 10 * 15, Graphics.BOTTOM | Graphics.LEFT);
               graphics.drawImage(this.digitImages[Integer.parseInt(score.substring(1))], 19 + index % 10 * 21 - 8,
                     320 + this.panelOffset - 10 - twoRows * (19 - index) / 10 * 15, Graphics.BOTTOM | Graphics.LEFT);
            }
         }

         // The total is also in tenths and is drawn near x=212..232 with a dot before its last
         // digit: 1023 shows as 102.3, 457 as 45.7 and 8 as 0.8. A negative total matches none of
         // the three cases and draws nothing.
         if(this.totalScore > 999) {
            graphics.drawImage(this.digitImages[this.totalScore / 1000], 212, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(this.totalScore - this.totalScore / 1000 * 1000) / 100], 217, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(this.totalScore - this.totalScore / 100 * 100) / 10], 222, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dotImage, 227, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.digitImages[this.totalScore - this.totalScore / 10 * 10], 232, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
         }

         if(this.totalScore > 99 && this.totalScore <= 999) {
            graphics.drawImage(this.digitImages[this.totalScore / 100], 213, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.digitImages[(this.totalScore - this.totalScore / 100 * 100) / 10], 219, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dotImage, 224, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.digitImages[this.totalScore - this.totalScore / 10 * 10], 229, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
         }

         if(this.totalScore <= 99 && this.totalScore >= 0) {
            graphics.drawImage(this.digitImages[this.totalScore / 10], 214, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.dotImage, 219, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawImage(this.digitImages[this.totalScore - this.totalScore / 10 * 10], 224, 320 + this.panelOffset - 10 - twoRows * 10, Graphics.BOTTOM | Graphics.LEFT);
         }

         // Slide first, then hold; each early return ends this frame's part of the sequence.
         if(this.panelOffset > 0) {
            this.panelOffset -= 5;
            return;
         }

         if(this.panelTicks < 50) {
            ++this.panelTicks;
            return;
         }

         // Unlocking here lets the next shot or pass begin once the panel closes.
         this.triggerLocked = false;
         // In gameType 0 the round closes only after its tenth shot. Before that, the panel just
         // closes and play returns to the idle pause.
         if(ShootGameMIDlet.gameScreen.gameType == 0) {
            if(this.airScores.size() == 10) {
               // Mode 0 ends the game after any finished round. Mode 1 stores and returns for
               // rounds up to 7 and ends the game at round 7. Either way the total goes into
               // roundScores and control goes back to gameScreen.
               if(ShootGameMIDlet.gameScreen.mode == 0) {
                  ShootGameMIDlet.gameScreen.startingGame = true;
                  String result = String.valueOf(this.totalScore);
                  System.out.println(new StringBuffer("tmp1=").append(result).toString());
                  this.roundScores.addElement(result);
                  this.airScores.removeAllElements();
                  this.returnPending = true;
                  this.returnToMenu();
                  this.gameOver = true;
               }

               if(ShootGameMIDlet.gameScreen.mode == 1 && this.round <= 7) {
                  ShootGameMIDlet.gameScreen.startingGame = true;
                  String result = String.valueOf(this.totalScore);
                  System.out.println(new StringBuffer("tmp1=").append(result).toString());
                  this.roundScores.addElement(result);
                  this.airScores.removeAllElements();
                  this.returnPending = true;
                  this.returnToMenu();
                  if(this.round == 7) {
                     this.gameOver = true;
                  }
               }
            }
         } else {
            if(ShootGameMIDlet.gameScreen.mode == 0) {
               ShootGameMIDlet.gameScreen.startingGame = true;
               String result = String.valueOf(this.totalScore);
               System.out.println(new StringBuffer("tmp1=").append(result).toString());
               this.roundScores.addElement(result);
               // Mode 0 also refills rapidScores with "0" here, while the mode 1 path leaves the
               // old scores in place.
               this.rapidScores = new String[20];

               for(int index = 0; index < this.rapidScores.length; ++index) {
                  this.rapidScores[index] = "0";
               }

               this.returnPending = true;
               this.returnToMenu();
               this.gameOver = true;
            }

            if(ShootGameMIDlet.gameScreen.mode == 1 && this.round <= 7) {
               ShootGameMIDlet.gameScreen.startingGame = true;
               String result = String.valueOf(this.totalScore);
               System.out.println(new StringBuffer("tmp1=").append(result).toString());
               this.roundScores.addElement(result);
               this.returnPending = true;
               this.returnToMenu();
               if(this.round == 7) {
                  this.gameOver = true;
               }
            }
         }

         // Resetting the panel counters and showScores prepares the next slide-in. In gameType 0
         // with fewer than 10 shots, this is what sends play back to the idle pause.
         this.panelOffset = 56;
         this.panelTicks = 0;
         this.showScores = false;
      }
   }

   /**
    * Hands the display to gameScreen with state 14 only while returnPending is set, then clears
    * the flag so repeated calls do nothing.
    */
   private void returnToMenu() {
      if(this.returnPending) {
         this.releaseResources();
         ShootGameMIDlet.gameScreen.loadImages();
         ShootGameMIDlet.state = 1;
         ShootGameMIDlet.gameScreen.state = 14;
         ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
         this.returnPending = false;
      }
   }

   /**
    * Opens the shot sound only when gameScreen has sound on, and always loads the ten digit
    * images, the dot and the zoom border used by either image set. Errors while creating or
    * preparing the player are printed and not passed on.
    */
   public final void loadAssets() {
      if(ShootGameMIDlet.gameScreen.soundOn) {
         this.soundStream = this.getClass().getResourceAsStream("/gun_shot.mid");
         if(this.soundStream != null) {
            try {
               this.shotPlayer = Manager.createPlayer(this.soundStream, "audio/midi");
               this.shotPlayer.prefetch();
               this.shotPlayer.realize();
               this.volumeControl = (VolumeControl)this.shotPlayer.getControl("VolumeControl");
               // The volume level is multiplied by 20 onto VolumeControl's 0-100 scale, so level 5
               // gives 100.
               this.volumeControl.setLevel(ShootGameMIDlet.gameScreen.volumeLevel * 20);
            } catch (IOException e) {
               e.printStackTrace();
            } catch (MediaException e) {
               e.printStackTrace();
            }
         }
      }

      // digitImages[d] holds the image for digit d, and the score panel indexes it by digit value.
      for(int index = 0; index < this.digitImages.length; ++index) {
         this.digitImages[index] = ImageLoader.loadImage(new StringBuffer("/panel/").append(index).append(".png").toString());
      }

      this.dotImage = ImageLoader.loadImage("/panel/dot.png");
      this.zoomBorder = ImageLoader.loadImage("/zoom/border.png");
   }

   /**
    * Loads one image set, including finalPanel for the 20-target score panel, and builds
    * firedBackground from background, so background must be loaded first. This set leaves
    * zoomSpot, zoomMap and shooterFiring unset.
    */
   public final void loadRapidImages() {
      System.out.println("rapid");
      this.target = ImageLoader.loadImage("/L2/target.png");
      this.scorePanel = ImageLoader.loadImage("/L2/sbg_L2_qualify.png");
      this.background = ImageLoader.loadImage("/L2/bg.png");
      this.firedBackground = Fonts.imageFilter.toGrayscale(this.background);
      this.cursor = ImageLoader.loadImage("/L2/cursor.png");
      this.roundBanner = ImageLoader.loadImage("/L2/roundbg_rapid.png");
      this.shooterImage = ImageLoader.loadImage("/L2/man0.png");
      this.shooterIdle = ImageLoader.loadImage("/L2/man0.png");
      this.shooterAim = ImageLoader.loadImage("/L2/man1.png");
      this.finalPanel = ImageLoader.loadImage("/L2/sbg_L2_Final.png");
   }

   /**
    * Loads the other image set, with the zoom inset images and shooterFiring but no finalPanel;
    * firedBackground is again derived after background loads.
    */
   public final void loadAirRifleImages() {
      System.out.println("airrifle");
      this.target = ImageLoader.loadImage("/map.png");
      this.scorePanel = ImageLoader.loadImage("/panel/sbg.png");
      this.background = ImageLoader.loadImage("/bg.png");
      this.firedBackground = Fonts.imageFilter.toGrayscale(this.background);
      this.cursor = ImageLoader.loadImage("/cursor.png");
      this.roundBanner = ImageLoader.loadImage("/roundbg.png");
      this.shooterImage = ImageLoader.loadImage("/man1.png");
      this.shooterIdle = ImageLoader.loadImage("/zoom/man1.png");
      this.shooterFiring = ImageLoader.loadImage("/zoom/man2.png");
      this.shooterAim = ImageLoader.loadImage("/man2.png");
      this.zoomSpot = ImageLoader.loadImage("/zoom/spot.png");
      this.zoomMap = ImageLoader.loadImage("/zoom/map.png");
   }

   /**
    * Drops every image reference, closes the shot player and the sound stream, and requests a
    * garbage collection. paint draws these images, so they must be loaded again before this canvas
    * paints.
    */
   private void releaseResources() {
      this.background = null;
      this.firedBackground = null;
      this.target = null;
      this.cursor = null;

      for(int index = 0; index < this.digitImages.length; ++index) {
         this.digitImages[index] = null;
      }

      this.dotImage = null;
      this.scorePanel = null;
      this.zoomBorder = null;
      this.shooterIdle = null;
      this.shooterImage = null;
      if(this.shotPlayer != null) {
         this.shotPlayer.close();
         this.shotPlayer = null;
      }

      this.roundBanner = null;
      if(this.shooterFiring != null) {
         this.shooterFiring = null;
      }

      if(this.shooterAim != null) {
         this.shooterAim = null;
      }

      if(this.zoomSpot != null) {
         this.zoomSpot = null;
      }

      if(this.zoomMap != null) {
         this.zoomMap = null;
      }

      if(this.finalPanel != null) {
         this.finalPanel = null;
      }

      try {
         if(this.soundStream != null) {
            // The stream is closed after the player, and an IOException here is printed and not
            // passed on.
            this.soundStream.close();
            this.soundStream = null;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      System.gc();
   }

   /**
    * Maps keys to game input, with a phone key and a negative key code sharing each action. Pause
    * toggles even while paused; exit and fire are ignored while paused.
    */
   protected final void keyPressed(int keyCode) {
      switch(keyCode) {
      case -7:
      case KEY_POUND:
         this.paused = !this.paused;
         return;
      case -6:
      case KEY_STAR:
         if(!this.paused) {
            // Exit is only flagged here; the next paint frees resources and switches screens.
            this.exitRequested = true;
            return;
         }
         break;
      case -5:
      case KEY_NUM5:
         // Firing needs live aiming, an unlocked trigger and no pause. In gameType 1 it is also
         // capped by shotCount at 10 or 20 per pass, using the same target-count rule as paint;
         // other types fire without a count.
         if(this.aiming && !this.triggerLocked && !this.paused) {
            if(ShootGameMIDlet.gameScreen.gameType == 1) {
               int shotLimit;
               if(ShootGameMIDlet.gameScreen.mode != 0 && (ShootGameMIDlet.gameScreen.mode != 1 || this.round != 7)) {
                  shotLimit = 10;
               } else {
                  shotLimit = 20;
               }

               if(this.shotCount < shotLimit) {
                  this.triggerLocked = true;
                  this.shotPending = true;
                  ++this.shotCount;
                  System.out.println(new StringBuffer("count=").append(this.shotCount).toString());
                  return;
               }
               break;
            }

            this.triggerLocked = true;
            this.shotPending = true;
         }
         break;
      case -4:
      case KEY_NUM6:
         // Direction keys set a velocity of 2 that paint adds each frame until keyReleased sets it
         // to zero. They are ignored outside aiming or at the edge of the range.
         if(this.aiming && this.cursorX < 30) {
            this.cursorDx = 2;
            return;
         }
         break;
      case -3:
      case KEY_NUM4:
         if(this.aiming && this.cursorX > -30) {
            this.cursorDx = -2;
            return;
         }
         break;
      case -2:
      case KEY_NUM8:
         if(this.aiming && this.cursorY < 40) {
            this.cursorDy = 2;
            return;
         }
         break;
      case -1:
      case KEY_NUM2:
         if(this.aiming && this.cursorY > -40) {
            this.cursorDy = -2;
            return;
         }
         break;
      // Keys 0, 1 and 3 are accepted and do nothing.
      case KEY_NUM0:
         return;
      case KEY_NUM1:
         return;
      case KEY_NUM3:
         return;
      default:
         break;
      }
   }

   /**
    * Stops cursor motion on the released axis; other keys leave the velocity unchanged.
    */
   protected final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -4:
      case KEY_NUM6:
         this.cursorDx = 0;
         break;
      case -3:
      case KEY_NUM4:
         this.cursorDx = 0;
         return;
      case -2:
      case KEY_NUM8:
         this.cursorDy = 0;
         return;
      case -1:
      case KEY_NUM2:
         this.cursorDy = 0;
         return;
      default:
         break;
      }
   }

   /**
    * Clears the per-pass target state: shot count, scroll, current target, hit points and marker
    * drift, and refills rapidScores with "0". Totals, round number and phase flags are left as
    * they are.
    */
   public final void resetRound() {
      this.cursorOverTarget = false;
      this.shotCount = 0;
      this.scrollX = 0;
      this.targetIndex = 0;
      this.hitX = new int[20];
      this.hitY = new int[20];
      this.markerScroll = new int[20];
      this.rapidScores = new String[20];

      for(int index = 0; index < this.rapidScores.length; ++index) {
         this.rapidScores[index] = "0";
      }
   }

   /**
    * Returns the game state to its starting values, with round 1 and a zero total, and empties
    * roundScores and gameScreen's playerEntries. Images and the sound player are not touched, so
    * loading assets is a separate step.
    */
   public final void resetGame() {
      this.cursorOverTarget = false;
      this.shotCount = 0;
      this.scrollX = 0;
      this.targetIndex = 0;
      this.hitX = new int[20];
      this.hitY = new int[20];
      this.markerScroll = new int[20];
      this.rapidScores = new String[20];

      for(int index = 0; index < this.rapidScores.length; ++index) {
         this.rapidScores[index] = "0";
      }

      this.bannerOffset = 50;
      this.round = 1;
      this.frameCounter = 0;
      this.paused = false;
      this.exitRequested = false;
      this.triggerLocked = false;
      this.aiming = false;
      this.zoomShown = false;
      this.shotPending = false;
      this.showScores = false;
      this.waitTicks = 0;
      this.airScores = new Vector(10);
      this.gameOver = false;
      this.zoomTicks = 0;
      this.panelTicks = 0;
      this.panelOffset = 56;
      this.totalScore = 0;
      this.cursorX = 0;
      this.cursorY = 0;
      this.cursorDx = 0;
      this.cursorDy = 0;
      this.driftX = 0;
      this.driftY = 0;
      this.zoomOffsetX = 0;
      this.zoomOffsetY = 0;
      this.hitDistX = 0;
      this.hitDistY = 0;
      if(this.roundScores.size() != 0) {
         this.roundScores.removeAllElements();
      }

      if(ShootGameMIDlet.gameScreen.playerEntries.size() != 0) {
         ShootGameMIDlet.gameScreen.playerEntries.removeAllElements();
      }
   }

   /**
    * Starts the shot player if one was created; a MediaException is printed and play continues
    * without sound.
    */
   private void playShotSound() {
      if(this.shotPlayer != null) {
         try {
            this.shotPlayer.start();
         } catch (MediaException e) {
            e.printStackTrace();
         }
      }
   }
}
