/*
 * Runs the menu side of a two-mode shooting game on a fixed 240 by 320 canvas: loading bar,
 * zooming splash and main menu, pause menu, mode pickers, name and army entry, info screens, top
 * scores and the ranked scoreboard shown between rounds. Everything turns on the integer state:
 * keyPressed mostly sets flags, counters and new state values, and the next paint call draws that
 * state and often acts on those flags (backPressed, menuSelected, roundEnded, startingGame). The
 * constructor builds fixed opponent score rows, parses the saved record string from
 * ScoreSubmitForm into the top-five arrays and player details, and loads images. Before play
 * starts, unloadImages drops the menu images and ShootGameMIDlet.gameCanvas loads its own assets
 * and becomes the current display.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Implements Fonts, and reaches Fonts.textPainter, Fonts.imageTransformer and the colour constants
 * through that interface; all drawing uses fixed coordinates for a 240 by 320 screen, with 0x78
 * (120) as the horizontal centre used by most text.
 */
public final class GameScreen extends Canvas implements Fonts {

    /**
     * Bitmap font used only for the main menu labels, drawn with palette 0 on the selected row and
     * palette 2 on the others.
     */
    private BitmapFont font;

    /**
     * Palette table handed to BitmapFont.load; setPalette later picks entries from it by index.
     */
    private static final int[][] paletteList = {{16777215, 16777215}, new int[2], {6723840, 16777215}};


    /**
     * Six-line message for state 44444; that paint case refills the array on every frame before
     * drawing it.
     */
    private String[] expiredLines = new String[6];


    /**
     * Entries of the form "name,countrykey" in army-list order, rebuilt with the scoreboard; the
     * order arrays index into it, and the name part ends at the first comma.
     */
    Vector playerEntries = new Vector(9);

    /**
     * Totals for the Sniper Shot table in tenths of a point, one per row of teamOneArmies once the
     * player row is in (nine); after the sort, index i holds the total shown at rank i + 1.
     */
    private int[] sniperTotals;
    /**
     * Same as sniperTotals for Rapid Fire, sized to the seven rows of teamTwoArmies.
     */
    private int[] rapidTotals;

    /**
     * Placeholder rows with zero scores and dashes; each sits last in its army list until the
     * scoreboard removes that last slot and appends the player's row.
     */
    private String[] emptyArmyA ;
    private String[] ukraineArmy;
    private String[] germanyArmy;
    private String[] franceArmy;
    private String[] russiaArmyA;
    private String[] usaArmy;

    private String[] britainArmy;

    private String[] emptyArmyB ;
    private String[] indiaArmy;
    private String[] chinaArmy;
    private String[] finlandArmy;
    private String[] romaniaArmy;
    private String[] russiaArmyB;

    private String[] hungaryArmy;
    private String[] serbiaArmy;
    private String[] russiaArmyC;

    /**
     * Player's score for the current round, first as raw digits from gameCanvas.roundScores, then
     * reformatted once with a decimal point during the scoreboard rebuild; set back to null when
     * the next round is launched, which hides the score line.
     */
    private String currentRoundScore;

    /**
     * Screen selector read by paint and keyPressed: 0 loading, 1 splash, 2 main menu, 4 pause, 5
     * global scorecard notice, 13 submit prompt, 14 scoreboard, 22 instructions, 24 top scores, 26
     * about, 27 game type, 30 quick play or tournament, 29 name and army entry, 44444 no tries
     * left, 98 start game, 100 log viewer; 25 is set while the global score canvas is shown and
     * has no paint case here.
     */
    public int state;
    /**
     * Counter bumped on every paint and wrapped back to 0 once it reaches 2000.
     */
    private int frameTick;
    /**
     * If a screen transition has been completed.
     */
    private boolean transitionDone;




    /**
     * Loading art for state 0; released together with introImage when the splash shrink ends.
     */
    private Image loadingImage;
    /**
     * One small flag per countryKeys entry, in the same index order, so a matched key index
     * selects its flag directly.
     */
    Image[] flagImages = new Image[16];
    /**
     * Digit images loaded from /scorecard in index order, so slot d holds digit d.
     */
    private Image[] scoreDigitImages = new Image[10];
    public boolean soundOn = true;
    /**
     * Raised by the fire or # key on screens 22, 24 and 26; the next paint of that screen returns
     * to the main menu and lowers it again.
     */
    private boolean backPressed;
    /**
     * One-shot flag with two uses: in state 1 it starts the splash shrink, and on entering state
     * 14 it asks paint to rebuild the scoreboard once; each path clears it when done.
     */
    public boolean startingGame;
    /**
     * Raised by fire in the pause menu; the state 4 paint case performs the highlighted action and
     * lowers it.
     */
    private boolean menuSelected;
    /**
     * Highlighted row of the main menu or pause menu, clamped by the up and down keys to the item
     * count; drawPagedList also compares line indexes with it.
     */
    private int menuIndex;
    /**
     * Page of the instruction list; keys change it freely and drawPagedList clamps it to the range
     * 1 to pageCount on every paint.
     */
    private int pageIndex;
    /**
     * Loading bar step, counted from 0 to 21 by successive paints of state 0.
     */
    private int loadProgress;
    /**
     * Selected army, an index into countryNames, countryKeys and flagImages, held between 0 and 14
     * by the left and right keys.
     */
    private int countryIndex;

    /**
     * Order must match the switch in the state 4 paint case: 0 continue, 1 new game, 2 main menu,
     * 3 exit.
     */
    private String[] pauseMenuItems = {"Continue", "New Game", "Main Menu", "Exit"};

    private String[] aboutLines = {
        "Did you know that Fugu", "is a fatal delicacy?", "Now experience the",
        "same heart pounding ", "yet deliciously prepared", "menu of games @", "www.pufferworks.example.",
        "What r u waiting for?", "Get Hooked!"
    };
    /**
     * Top five scores in tenths of a point as parsed from saved data; a value of 0 is drawn as
     * dashes on the top score screen.
     */
    public int[] savedScores = new int[5];
    /**
     * Focus on the name entry screen: 2 upper keyboard row, 3 lower keyboard row, 4 army selector,
     * 5 OK button; up and down move it within 2 to 5.
     */
    private int inputStage = 2;
    /**
     * Keyboard column from 0 to 13, shared by both rows and wrapping at either end; column 13 is
     * the wide SPACE or DELETE key.
     */
    private int keyCursor;
    /**
     * Count of filled slots in nameChars, between 0 and its length of eight.
     */
    private int nameLength;
    /**
     * Index cycled between 0 and 3 by left and right when inputStage is 0.
     */
    private int subIndex;

    /**
     * Two keyboard rows of fourteen keys: the upper row uses indexes 0 to 13 and the lower row 14
     * to 27, so a lower-row key is keyboardLetters[keyCursor + 14].
     */
    private String[] keyboardLetters = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "SPACE", "N", "O", "P", "Q",
        "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "DELETE"
    };
    /**
     * Eight single-character slots for the name being typed; a new array is made whenever state 30
     * hands over to state 29 and when the pause menu starts a new game, so it is non-null on the
     * name entry screen.
     */
    private String[] nameChars;
    /**
     * Name built by appending nameChars when OK is pressed; it must be empty before that, which is
     * why every path into name entry resets it to "".
     */
    private String playerName = "";

    /**
     * Current drawn size of the splash and menu zoom, starting at full screen and shrinking or
     * growing in steps of 15 by 20 pixels.
     */
    private int screenWidth = 240;
    private int screenHeight = 320;

    /**
     * Constructor.
     */
    public GameScreen() {

        /**
         * Go full screen.
         */
        this.setFullScreenMode(true);

        // Sized to match the army lists once the player row is in: nine for Sniper Shot and seven
        // for Rapid Fire; the sort and drawing loops run over these lengths.
        this.sniperTotals = new int[9];
        this.rapidTotals = new int[7];


        // Each row holds seven score strings in tenths of a point at indexes 0 to 6, the display
        // name at 7 and the country at 8; for example India's first entry "1002" is shown as
        // 100.2. The country, lower-cased, must equal a countryKeys entry for its flag to be
        // drawn.
        this.emptyArmyA = new String[]{ "0",   "0",  "0",  "0",    "0",  "0",  "0", "---", "---" };
        this.ukraineArmy = new String[]{ "942",   "988",  "964",  "966",    "968",  "972",  "2002" ,"Ukranian Army","Ukraine" };
        this.germanyArmy = new String[]{ "924",   "986",  "968",  "952",    "978",  "982",  "2005" ,"German Army","Germany" };

        this.franceArmy = new String[]{ "924","996","973","937","976","984","2003" ,"French Army","France" };
        this.russiaArmyA = new String[]{ "964","956","988","952","962","988","1972" ,"Russian Army", "Russia" };
        this.usaArmy = new String[]{ "948","972","971","959","991","989","1936" ,"US Army","U.S.A" };

        this.britainArmy = new String[]{ "962","938","965","965","971","999","1947" ,"British Army","British"};


        this.emptyArmyB = new String[]{ "0",   "0",  "0",  "0",    "0",  "0",  "0", "---", "---" };
        this.indiaArmy = new String[]{ "1002", "973",  "1001",  "973",    "1013",  "998",  "1045",  "Indian Army", "India" };

        this.chinaArmy = new String[]{ "1014", "971",  "1004",  "1006",    "981",  "994",  "1027",  "Chinese Army", "China" };
        this.finlandArmy = new String[]{ "1017", "1004",  "982",  "1001",    "1002",  "974",  "1014",  "Finnish Army", "Finland" };

        this.romaniaArmy = new String[]{ "998", "1001",  "1002",  "1003",    "974",  "982",  "1029",  "Romanian Army", "Romania" };
        this.russiaArmyB = new String[]{ "977", "984",  "1011",  "993",    "984",  "1001",  "1034",  "Russian Army", "Russia"};

        this.hungaryArmy = new String[]{ "981", "983",  "1005",  "983",    "987",  "1011",  "1034",  "Hungarian Army", "Hungary"};
        this.serbiaArmy = new String[]{ "1011", "971",  "1001",  "981",    "984",  "1002",  "1027",  "Serbian Army", "Serbia" };
        this.russiaArmyC = new String[]{ "1001", "983",  "979",  "983",    "1003",  "1001",  "1020",  "Russian Army", "Russia" };

        /**
         * Opponents for Sniper Shot; the last slot is replaced by the player.
         */
        this.teamOneArmies.addElement(this.indiaArmy);
        this.teamOneArmies.addElement(this.chinaArmy);
        this.teamOneArmies.addElement(this.finlandArmy);
        this.teamOneArmies.addElement(this.romaniaArmy);
        this.teamOneArmies.addElement(this.russiaArmyB);
        this.teamOneArmies.addElement(this.hungaryArmy);
        this.teamOneArmies.addElement(this.serbiaArmy);
        this.teamOneArmies.addElement(this.russiaArmyC);
        // Insertion order fixes each army's row index, which playerEntries and sniperOrder follow;
        // the placeholder must stay last, at index 8, because the scoreboard removes exactly that
        // index.
        this.teamOneArmies.addElement(this.emptyArmyB);

        /**
         * Opponents for Rapid Fire; the last slot is replaced by the player.
         */
        this.teamTwoArmies.addElement(this.ukraineArmy);
        this.teamTwoArmies.addElement(this.germanyArmy);
        this.teamTwoArmies.addElement(this.franceArmy);
        this.teamTwoArmies.addElement(this.russiaArmyA);
        this.teamTwoArmies.addElement(this.usaArmy);
        this.teamTwoArmies.addElement(this.britainArmy);
        // Placeholder last at index 6, the slot the Rapid Fire scoreboard removes before appending
        // the player's row.
        this.teamTwoArmies.addElement(this.emptyArmyA);


        /**
         * Load resources.
         */
        try {
            // On IOException the stack trace is printed and font keeps its null value.
            this.font = BitmapFont.load("/n.fnt", GameScreen.paletteList);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Fills ScoreSubmitForm.gameData with the saved record string, if one was stored.
        ScoreSubmitForm.loadGame();


        // Parsing is skipped for a missing or empty record, leaving the default names, zero scores
        // and the player fields untouched.
        if (null != ScoreSubmitForm.gameData && !ScoreSubmitForm.gameData.equals("")) {

            try {
                // The record reads
                // name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%player&email$country+,
                // and each field is cut between the first occurrences of its two delimiters; for
                // example a record starting "ANA@985/" gives savedNames[0] "ANA" and
                // savedScores[0] 985. A name holding one of these delimiters shifts every later
                // cut.
                this.savedNames[0] = ScoreSubmitForm.gameData.substring(0, ScoreSubmitForm.gameData.indexOf('@'));
                this.savedScores[0] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('@') + 1, ScoreSubmitForm.gameData.indexOf('/')));
                this.savedNames[1] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('/') + 1, ScoreSubmitForm.gameData.indexOf('*'));
                this.savedScores[1] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('*') + 1, ScoreSubmitForm.gameData.indexOf('~')));
                this.savedNames[2] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('~') + 1, ScoreSubmitForm.gameData.indexOf('^'));
                this.savedScores[2] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('^') + 1, ScoreSubmitForm.gameData.indexOf('(')));


                this.savedNames[3] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('(') + 1, ScoreSubmitForm.gameData.indexOf(')'));
                this.savedScores[3] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf(')') + 1, ScoreSubmitForm.gameData.indexOf('!')));


                this.savedNames[4] = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('!') + 1, ScoreSubmitForm.gameData.indexOf('#'));
                this.savedScores[4] = Integer.parseInt(ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('#') + 1, ScoreSubmitForm.gameData.indexOf('%')));

                ShootGameMIDlet.playerName = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('%') + 1, ScoreSubmitForm.gameData.indexOf('&'));
                ShootGameMIDlet.playerEmail = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('&') + 1, ScoreSubmitForm.gameData.indexOf('$'));
                ShootGameMIDlet.playerCountry = ScoreSubmitForm.gameData.substring(ScoreSubmitForm.gameData.indexOf('$') + 1, ScoreSubmitForm.gameData.indexOf('+'));
                System.out.println("gameData:" + ScoreSubmitForm.gameData);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }




        // Menu images come first; the intro and loading images are loaded separately because the
        // splash releases them while the menu images stay.
        this.loadImages();
        this.introImage = ImageLoader.loadImage("/intro.png");
        this.loadingImage = ImageLoader.loadImage("/loading.png");
    }


    /**
     * Loads the resources.
     */
    public void loadImages() {
        // Loads every menu image; unloadImages drops these same fields, so this must run again
        // before the menu is painted after a game has been started from this screen.
        this.menuBackground = ImageLoader.loadImage("/menubg.png");

        this.okButtonImage = ImageLoader.loadImage("/btn_ok.png");
        this.modeButtonImage = ImageLoader.loadImage("/btn_mode.png");
        this.modeButton2Image = ImageLoader.loadImage("/btn_mode2.png");
        this.volumeOffImage = ImageLoader.loadImage("/vol0.png");
        this.volumeOnImage = ImageLoader.loadImage("/vol1.png");

        // File names are the country key plus ".png", except for two keys whose files use shorter
        // names; for example "austria" loads /small_flags/austria.png while "u.s.a" loads
        // /small_flags/us.png.
        for (int i = 0; i < 16; i++) {
            if (this.countryKeys[i].equals("czech republic")) {
                this.flagImages[i] = ImageLoader.loadImage("/small_flags/czech.png");
            } else if (this.countryKeys[i].equals("u.s.a")) {
                this.flagImages[i] = ImageLoader.loadImage("/small_flags/us.png");
            } else {
                this.flagImages[i] = ImageLoader.loadImage("/small_flags/"
                        + this.countryKeys[i] + ".png");
            }
        }

        this.arrowLeftImage = ImageLoader.loadImage("/arr-l.png");
        this.arrowRightImage = ImageLoader.loadImage("/arr-r.png");

        for (int i = 0; i < 10; i++) {
            this.scoreDigitImages[i] = ImageLoader.loadImage("/scorecard/" + i + ".png");
        }


        ImageLoader.loadImage("/scorecard/score.png");
        ImageLoader.loadImage("/scorecard/dot.png");

    }

    /**
     * Unloads the resources.
     */
    private void unloadImages() {
        // Drops the menu image references and asks for a collection so the memory can be reclaimed
        // before the game canvas loads its own assets; the volume images and the font are kept.
        this.modeButton2Image = null;
        this.menuBackground = null;
        this.okButtonImage = null;
        this.modeButtonImage = null;

        for (int i = 0; i < 15; i++) {
            this.flagImages[i] = null;
        }

        this.arrowLeftImage = null;
        this.arrowRightImage = null;


        for (int i = 0; i < 10; i++) {
            this.scoreDigitImages[i] = null;
        }

        System.gc();
        System.out.println("unloading");
    }


    /**
     * Paints the screen.
     * @param graphics The graphics to draw on.
     */
    protected void paint(final Graphics graphics) {
        // Each frame resets the clip and clears to black first, because the volume bar drawing
        // narrows the clip and some screens draw only part of the area.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, 240, 320);

        if (this.frameTick < 2000) {
            this.frameTick++;
        } else {
            this.frameTick = 0;
        }

        switch (this.state) {

            //Loading.
            case 0: {
                // The bar grows 5 pixels per frame for 21 frames, reaching 105 pixels inside the
                // 106-pixel outline.
                if (this.loadProgress <= 20) {
                    this.loadProgress++;
                }

                graphics.setColor(0xff, 0xff, 0xff);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(this.loadingImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(0x0);
                graphics.drawRect(68, 234, 106, 8);
                graphics.setColor(0xff0000);
                graphics.fillRect(69, 235, this.loadProgress * 5, 7);
                // Once the bar is full, music starts if sound is on, the counter is reset and the
                // splash follows on the next paint.
                if (this.loadProgress > 20) {

                    if (this.soundOn) {
                        this.startMusic();
                    }

                    this.loadProgress = 0;
                    this.state = 1;
                }
                break;
            }


            /**
             * Splash screen.
             */
            case 1: {

                graphics.setColor(0xffffff);

                // After fire is pressed on the splash, the intro is scaled down a step every frame
                // instead of being drawn at full size.
                if (this.startingGame) {
                    graphics.drawImage(Fonts.imageTransformer.resize(this.introImage, this.screenWidth, this.screenHeight), 120, 160, Graphics.VCENTER | Graphics.HCENTER);

                    // Both sizes reach their floor on the same frame: width goes 240 to 15 and
                    // height 320 to 20 after fifteen steps each, so on the sixteenth frame both
                    // else branches run and the menu starts its zoom from 15 by 20.
                    if (this.screenWidth > 15) {
                        this.screenWidth -= 15;
                    } else {
                        this.state = 2;
                        if (null != this.introImage) {
                            this.loadingImage = null;
                            this.introImage = null;
                        }
                        this.startingGame = false;
                    }

                    if (this.screenHeight > 20) {
                        this.screenHeight -= 20;
                    } else {
                        this.state = 2;
                        if (null != this.introImage) {
                            this.loadingImage = null;
                            this.introImage = null;
                        }
                        this.startingGame = false;
                    }
                } else {
                    // Until fire is pressed, the intro image stays on screen at full size.
                    graphics.drawImage(this.introImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                }

                break;
            }

            /**
             * Main menu.
             */
            case 2: {

                // Makes sure the intro image is released even when the menu is reached without the
                // shrink having nulled it.
                if (null != this.introImage) {
                    this.introImage = null;
                    System.gc();
                }

                /**
                 * Main menu background.
                 * Expand the menubg.png followed by the logo.
                 */
                if (this.screenWidth + 15 < 240) {
                    this.screenWidth += 15;
                } else {
                    this.screenWidth = 240;
                    this.transitionDone = true;
                }

                if (this.screenHeight + 20 < 320) {
                    this.screenHeight += 20;
                } else {
                    this.transitionDone = true;
                    this.screenHeight = 320;
                }

                /**
                 * If splash transition is not over, play it.
                 */
                if (!this.transitionDone) {
                    // The full menu, volume bar and labels are composed into an offscreen image
                    // each frame, then the whole image is scaled, so everything zooms together; a
                    // new image is allocated on every zoom frame.
                    Image drawImage = Image.createImage(240, 320);
                    Graphics graphics2 = drawImage.getGraphics();

                    graphics2.setColor(0x0);
                    graphics2.fillRect(0, 0, 240, 350);
                    graphics2.drawImage(this.menuBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);

                    if (this.soundOn) {
                        graphics2.drawImage(this.volumeOffImage, 164, 176, Graphics.TOP | Graphics.LEFT);
                        // The lit volume image is clipped to 5 pixels per level over the unlit
                        // one; level 3, for example, shows 15 pixels, and the clip is restored
                        // afterwards.
                        graphics2.setClip(173, 177, 5 * this.volumeLevel, 15);
                        graphics2.drawImage(this.volumeOnImage, 173, 177, Graphics.TOP | Graphics.LEFT);
                        graphics2.setClip(0, 0, 240, 320);
                    }

                    for (int i = 0; i < this.mainMenuItems.length; i++) {

                        if (i == this.menuIndex) {
                            graphics2.setColor(0x48, 0x81, 0x0);
                            // The "- 20 + 20" terms cancel, so row i starts at y 134 + 20i; the
                            // seventh item, Exit, sits at y 254.
                            graphics2.fillRect(18, 0x86 + i * 20 - 20 + 20, 206, 18);
                            this.font.setPalette(0);
                            this.font.drawString(graphics2, this.mainMenuItems[i], 0x78, 0x86 + i * 20 - 20 + 20, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            graphics2.setColor(0x24, 0x24, 0x24);
                            graphics2.fillRect(18, 0x86 + i * 20 - 20 + 20, 206, 18);

                            this.font.setPalette(2);
                            this.font.drawString(graphics2, this.mainMenuItems[i], 0x78, 0x86 + i * 20 - 20 + 20, Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    graphics.drawImage(Fonts.imageTransformer.resize(drawImage, this.screenWidth, this.screenHeight), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                    break;
                }


                // After the zoom, the menu is drawn straight onto the screen with the same layout
                // as the offscreen version.
                graphics.drawImage(this.menuBackground, 120, 160, Graphics.VCENTER | Graphics.HCENTER);

                for (int i = 0; i < this.mainMenuItems.length; i++) {

                    if (i == this.menuIndex) {
                        graphics.setColor(0x48, 0x81, 0x0);
                        graphics.fillRect(18, 0x86 + i * 20 - 20 + 20, 206, 18);
                        this.font.setPalette(0);
                        this.font.drawString(graphics, this.mainMenuItems[i], 0x78, 0x86 + i * 20 - 20 + 20, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.setColor(0x24, 0x24, 0x24);
                        graphics.fillRect(18, 0x86 + i * 20 - 20 + 20, 206, 18);

                        this.font.setPalette(2);
                        this.font.drawString(graphics, this.mainMenuItems[i], 0x78, 0x86 + i * 20 - 20 + 20, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                if (this.soundOn) {
                    graphics.drawImage(this.volumeOffImage, 164, 176, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(173, 177, 5 * this.volumeLevel, 15);
                    graphics.drawImage(this.volumeOnImage, 173, 177, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 240, 320);
                }

                break;
            }


            /**
             * Pause menu.
             */
            case 4: {
                // Text rows are 25 pixels apart; the highlighted row uses Fonts.textColor and sits
                // 2 pixels higher than the others.
                graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                for (int i = 0; i < this.pauseMenuItems.length; i++) {

                    if (i == this.menuIndex) {
                        Fonts.textPainter.setColor(Fonts.textColor);
                        Fonts.textPainter.drawText(graphics, this.pauseMenuItems[i],
                                0x78, 0x6c + i * 25, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        Fonts.textPainter.setColor(Fonts.highlightColor);
                        Fonts.textPainter.drawText(graphics, this.pauseMenuItems[i],
                                0x78, 0x6e + i * 25, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                // The action for the pause menu runs inside paint, on the frame after fire sets
                // menuSelected.
                if (this.menuSelected) {
                    switch (this.menuIndex) {
                        case 0: {
                            this.menuIndex = 0;

                            // Continue: menu images are dropped, then the game canvas reloads
                            // shared assets plus the set for the current game type before it
                            // becomes the display again.
                            this.unloadImages();
                            ShootGameMIDlet.gameCanvas.loadAssets();

                            if (0 == this.gameType) {
                                ShootGameMIDlet.gameCanvas.loadAirRifleImages();

                            } else {
                                ShootGameMIDlet.gameCanvas.loadRapidImages();
                            }

                            ShootGameMIDlet.state = 2;
                            ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameCanvas);
                            break;
                        }
                        // New game goes back to the quick play or tournament choice with an empty
                        // name buffer, so the name screen starts clean.
                        case 1: {
                            this.menuIndex = 0;
                            this.nameChars = new String[8];
                            this.playerName = "";
                            this.nameLength = 0;
                            this.state = 30;
                            break;
                        }
                        case 2: {
                            this.menuIndex = 0;
                            this.state = 2;
                            break;
                        }
                        case 3: {
                            ShootGameMIDlet.instance.notifyDestroyed();
                            break;
                        }
                    }

                    this.menuSelected = false;
                }
                break;
            }


            /**
             * Global scorecard notice.
             */
            case 5: {

                // The text colour is set before the background is drawn; the two prompts at the
                // bottom match the * and # keys handled in keyPressed.
                Fonts.textPainter.setColor(Fonts.textColor);
                graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.drawText(graphics, "Retrieval of Interational", 0x78, 0x78, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "Scorecard depends on", 0x78, 0x87, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "carrier network and", 0x78, 0x96, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "handset compatibility", 0x78, 0xa5, Graphics.TOP | Graphics.HCENTER);

                Fonts.textPainter.drawText(graphics, "Back(#)", 0xc3, 0x122, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "Continue(*)", 0x32, 0x122, Graphics.TOP | Graphics.HCENTER);
                break;
            }


            /**
             * Asks whether to submit the score.
             */
            case 13: {

                // Only the prompt is drawn here; keyPressed handles * (save and submit) and #
                // (save only) for this state.
                graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.setColor(Fonts.textColor);
                Fonts.textPainter.drawText(graphics, "Submit your score to", 0x78, 0x82, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "compete with gamers all", 0x78, 0x91, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "around World.(This", 0x78, 0xa0, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "feature will depend on", 0x78, 0xaf, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "carrier networks and", 0x78, 0xbe, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "handset compatibility)", 0x78, 0xcd, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "Yes(*)", 0x23, 0x118, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "No(#)", 0xcd, 0x118, Graphics.TOP | Graphics.HCENTER);
                break;
            }


            /**
             * Score card screen for players.
             */
            case 14: {

                // Scoreboard: the frame clears to black, then shows the round title, the player's
                // round score, header, stripes and one ranked row per army, rebuilding the data
                // only when startingGame is set.
                graphics.setColor(0x0, 0x0, 0x0);
                graphics.fillRect(0, 0, 240, 320);
                Fonts.textPainter.setColor(Fonts.textColor);


                // Quick play has a single round, and in tournament mode round 7 is the last, so
                // both show "Final Round".
                if (ShootGameMIDlet.gameCanvas.round == 7 || mode == 0) {
                    Fonts.textPainter.drawText(graphics, "Final Round", 0x78, 0x19, Graphics.TOP | Graphics.HCENTER);
                } else {
                    Fonts.textPainter.drawText(graphics, "Round " + ShootGameMIDlet.gameCanvas.round, 0x78, 0x19, Graphics.TOP | Graphics.HCENTER);
                }


                // The score line appears only after a round has been recorded and the rebuild has
                // set currentRoundScore.
                if (ShootGameMIDlet.gameCanvas.roundScores.size() > 0) {
                    if (currentRoundScore != null) {
                        Fonts.textPainter.drawText(graphics, "Current Round Score:" + currentRoundScore, 0x78, 0x32, Graphics.TOP | Graphics.HCENTER);
                    }
                    System.out.println("draw here");
                }

                // Two sets of five bands, 40 pixels apart and offset by 20, alternate shades every
                // 20 pixels from y 95 to y 295 behind the rows.
                for (int j = 0; j < 5; j++) {
                    graphics.setColor(0x4d4d4d);
                    graphics.fillRect(10, 0x5f + j * 17 + j * 23, 220, 20);
                }

                for (int k = 0; k < 5; k++) {
                    graphics.setColor(0x353535);
                    graphics.fillRect(10, 0x73 + k * 17 + k * 23, 220, 20);
                }

                Fonts.textPainter.drawText(graphics, "No.", 12, 80, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.drawText(graphics, "Name", 40, 80, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.drawText(graphics, "Country", 95, 80, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.drawText(graphics, "Total Score", 150, 80, Graphics.TOP | Graphics.LEFT);


                // One-time rebuild of the table from the army rows and the player's latest score.
                if (this.startingGame) {

                    // The order arrays go back to identity so each sort starts from army index
                    // order.
                    for (int i = 0; i < this.sniperOrder.length; i++) {
                        this.sniperOrder[i] = i;
                    }

                    for (int i = 0; i < this.rapidOrder.length; i++) {
                        this.rapidOrder[i] = i;
                    }

                    if (this.totalScores.size() != 0) {
                        this.totalScores.removeAllElements();
                    }
                    this.playerEntries.removeAllElements();

                    // The last slot holds the placeholder on the first round and the shared
                    // roundRow afterwards, so removing it and appending roundRow leaves exactly
                    // one player row in the list.
                    if (this.gameType == 0) {
                        if (this.teamOneArmies.elementAt(8) != null) {
                            this.teamOneArmies.removeElementAt(8);
                        }
                    } else {
                        if (this.teamTwoArmies.elementAt(6) != null) {
                            this.teamTwoArmies.removeElementAt(6);
                        }
                    }

                    System.out.println("round here=" + ShootGameMIDlet.gameCanvas.round);
                    // Rounds count from 1, so round 3 reads the third recorded score.
                    this.currentRoundScore = (String) ShootGameMIDlet.gameCanvas.roundScores.elementAt(ShootGameMIDlet.gameCanvas.round - 1);
                    System.out.println("tmpStr" + this.currentRoundScore);
                    System.out.println("round here=" + ShootGameMIDlet.gameCanvas.round);
                    // roundRow is one shared array kept across rounds; name and country go in
                    // slots 7 and 8 like the army rows.
                    this.roundRow[7] = ShootGameMIDlet.gameCanvas.playerName;
                    this.roundRow[8] = ShootGameMIDlet.gameCanvas.countryName;


                    // Tournament mode stores each round in its own slot, round 2 in roundRow[1]
                    // for example, and earlier slots keep their values; quick play uses slot 6
                    // only.
                    if (this.mode == 1) {
                        this.roundRow[ShootGameMIDlet.gameCanvas.round - 1] = this.currentRoundScore;
                    } else {
                        this.roundRow[6] = this.currentRoundScore;
                    }

                    if (this.gameType == 0) {
                        this.teamOneArmies.addElement(this.roundRow);
                    } else {
                        this.teamTwoArmies.addElement(this.roundRow);

                    }

                    System.out.println("player.size()=" + this.teamOneArmies.size());

                    // Tournament totals add slots 0 to round - 1 of each row; at round 2 India
                    // scores 1002 + 973 = 1975, shown as 197.5. Quick play takes slot 6 alone, so
                    // India shows 1045 as 104.5.
                    if (this.mode == 1) {
                        if (this.gameType == 0) {
                            for (int i = 0; i < this.teamOneArmies.size(); i++) {
                                String[] row = (String[]) this.teamOneArmies.elementAt(i);
                                int total = 0;

                                for (int round = 0; round < ShootGameMIDlet.gameCanvas.round; round++) {
                                    System.out.println("ShootGameMIDlet.gameScreen.round=" + ShootGameMIDlet.gameCanvas.round);
                                    total += Integer.parseInt(row[round]);
                                }

                                this.totalScores.addElement((new StringBuffer()).append(total).toString());
                            }
                        } else {

                            for (int i = 0; i < this.teamTwoArmies.size(); i++) {
                                String[] row = (String[]) this.teamTwoArmies.elementAt(i);
                                int total = 0;

                                for (int round = 0; round < ShootGameMIDlet.gameCanvas.round; round++) {
                                    System.out.println("ShootGameMIDlet.gameScreen.round=" + ShootGameMIDlet.gameCanvas.round);
                                    total += Integer.parseInt(row[round]);
                                }

                                this.totalScores.addElement((new StringBuffer()).append(total).toString());
                            }

                        }
                    } else if (this.gameType == 0) {
                        for (int i = 0; i < this.teamOneArmies.size(); i++) {
                            String[] row = (String[]) this.teamOneArmies.elementAt(i);
                            int tmpInt = Integer.parseInt(row[6]);
                            this.totalScores.addElement((new StringBuffer()).append(tmpInt).toString());
                        }
                    } else {
                        for (int i = 0; i < this.teamTwoArmies.size(); i++) {
                            String[] row = (String[]) this.teamTwoArmies.elementAt(i);
                            int total = 0;
                            total += Integer.parseInt(row[6]);
                            this.totalScores.addElement((new StringBuffer()).append(total).toString());
                        }
                    }

                    // Inserts a decimal point before the last digit: "985" becomes "98.5", and a
                    // one-digit score "7" becomes ".7".
                    this.currentRoundScore = (new StringBuffer()).append(this.currentRoundScore.substring(0, this.currentRoundScore.length() - 1)).append(".").append(this.currentRoundScore.substring(this.currentRoundScore.length() - 1)).toString();
                    System.out.println((new StringBuffer()).append("total.size()").append(ShootGameMIDlet.gameCanvas.roundScores.size()).toString());
                    this.startingGame = false;

                    // Builds "name,country" entries and integer totals in the same order as the
                    // army rows, so a row index leads to both.
                    if (this.gameType == 0) {

                        for (int i = 0; i < this.teamOneArmies.size(); i++) {
                            String[] row = (String[]) this.teamOneArmies.elementAt(i);
                            String name = row[7];
                            // Lower-casing matches the flag keys: "Czech Republic" becomes "czech
                            // republic" and "U.S.A" becomes "u.s.a".
                            String countryKey = row[8].toLowerCase();
                            String nameCountry = (new StringBuffer()).append(name).append(",").append(countryKey).toString();
                            this.playerEntries.addElement(nameCountry);
                            System.out.println("playerTotalScore.size()=" + this.totalScores.size());
                            String total = (String) this.totalScores.elementAt(i);
                            this.sniperTotals[i] = Integer.parseInt(total);
                        }

                    } else {

                        for (int i = 0; i < this.teamTwoArmies.size(); i++) {
                            String[] row = (String[]) this.teamTwoArmies.elementAt(i);
                            String name = row[7];
                            String countryKey = row[8].toLowerCase();
                            String nameCountry = (new StringBuffer()).append(name).append(",").append(countryKey).toString();
                            this.playerEntries.addElement(nameCountry);
                            System.out.println("playerTotalScore.size()=" + this.totalScores.size());
                            String total = (String) this.totalScores.elementAt(i);
                            this.rapidTotals[i] = Integer.parseInt(total);
                            System.out.println((new StringBuffer()).append("rapidTotals[").append(i).append("]=").append(this.rapidTotals[i]).toString());
                        }
                    }


                    // Each swap moves the larger total toward the lower index and swaps the same
                    // two order slots, so sniperOrder keeps pointing each total at its army's
                    // entry.
                    if (this.gameType == 0) {
                        for (int i = 1; i < this.sniperTotals.length; i++) {
                            for (int j = 0; j < this.sniperTotals.length - 1; j++) {
                                if (this.sniperTotals[i] > this.sniperTotals[j]) {
                                    int tmpInt = this.sniperTotals[i];
                                    this.sniperTotals[i] = this.sniperTotals[j];
                                    this.sniperTotals[j] = tmpInt;
                                    int tmpIndex = this.sniperOrder[i];
                                    this.sniperOrder[i] = this.sniperOrder[j];
                                    this.sniperOrder[j] = tmpIndex;
                                }
                            }
                        }
                    } else {
                        for (int i = 1; i < this.rapidTotals.length; i++) {
                            for (int j = 0; j < this.rapidTotals.length - 1; j++) {
                                if (this.rapidTotals[i] > this.rapidTotals[j]) {
                                    int tmpInt = this.rapidTotals[i];

                                    this.rapidTotals[i] = this.rapidTotals[j];
                                    this.rapidTotals[j] = tmpInt;
                                    int tmpIndex = this.rapidOrder[i];
                                    this.rapidOrder[i] = this.rapidOrder[j];
                                    this.rapidOrder[j] = tmpIndex;
                                }
                            }
                        }
                    }
                }

                // Rank i shows the total at sorted index i and the name and flag of the entry that
                // sniperOrder[i] points to.
                if (this.gameType == 0) {
                    for (int i = 0; i < this.sniperOrder.length; i++) {
                        String score = String.valueOf(this.sniperTotals[i]);
                        String nameCountry1 = (String) this.playerEntries.elementAt(this.sniperOrder[i]);
                        System.out.println((new StringBuffer()).append("nameCountrys=").append((String) this.playerEntries.elementAt(i)).append(",score=").append((String) this.totalScores.elementAt(i)).toString());
                        String name = nameCountry1.substring(0, nameCountry1.indexOf(","));


                        // Rows are highlighted by name equality, so any row whose name equals the
                        // player's name is highlighted too.
                        if (name.equals(ShootGameMIDlet.gameCanvas.playerName)) {
                            Fonts.textPainter.setColor(Fonts.highlightColor);
                        } else {
                            Fonts.textPainter.setColor(Fonts.textColor);
                        }

                        Fonts.textPainter.drawText(graphics, name, 0x20, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                        // Same decimal insertion as the round score: a total of 1975 is shown as
                        // 197.5.
                        score = (new StringBuffer()).append(score.substring(0, score.length() - 1)).append(".").append(score.substring(score.length() - 1)).toString();
                        Fonts.textPainter.drawText(graphics, score, 0xb4, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                        Fonts.textPainter.drawText(graphics, (new StringBuffer()).append(i + 1).append(".").toString(), 12, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                        String countryKey = nameCountry1.substring(nameCountry1.indexOf(",") + 1);

                        // The flag is found by matching the country part against countryKeys; a
                        // country without a match is drawn without a flag.
                        for (int c = 0; c < this.countryKeys.length; c++) {
                            if (countryKey.equals(this.countryKeys[c])) {
                                graphics.drawImage(this.flagImages[c], 130, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < this.rapidOrder.length; i++) {
                        String score = String.valueOf(this.rapidTotals[i]);
                        String nameCountry2 = (String) this.playerEntries.elementAt(this.rapidOrder[i]);
                        System.out.println((new StringBuffer()).append("nameCountrys=").append((String) this.playerEntries.elementAt(i)).append(",score=").append((String) this.totalScores.elementAt(i)).toString());
                        String name = nameCountry2.substring(0, nameCountry2.indexOf(","));

                        if (name.equals(ShootGameMIDlet.gameCanvas.playerName)) {
                            Fonts.textPainter.setColor(Fonts.highlightColor);
                        } else {
                            Fonts.textPainter.setColor(Fonts.textColor);
                        }

                        Fonts.textPainter.drawText(graphics, name, 0x20, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                        score = (new StringBuffer()).append(score.substring(0, score.length() - 1)).append(".").append(score.substring(score.length() - 1)).toString();
                        Fonts.textPainter.drawText(graphics, score, 0xb4, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                        Fonts.textPainter.drawText(graphics, (new StringBuffer()).append(i + 1).append(".").toString(), 12, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                        String countryKey = nameCountry2.substring(nameCountry2.indexOf(",") + 1);

                        for (int c = 0; c < this.countryKeys.length; c++) {
                            if (countryKey.equals(this.countryKeys[c])) {
                                graphics.drawImage(this.flagImages[c], 130, 0x62 + i * 20, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }


                // roundEnded is set by fire on this screen; if the game is not over, the next
                // round is launched from here on the following paint.
                if (this.roundEnded) {
                    if (ShootGameMIDlet.gameCanvas.gameOver) {
                        this.state = 13;
                    } else {
                        ShootGameMIDlet.gameCanvas.round++;
                        Fonts.textPainter.setColor(Fonts.textColor);
                        Fonts.textPainter.drawText(graphics, "loading...", 0x78, 0xd2, Graphics.TOP | Graphics.HCENTER);
                        ShootGameMIDlet.gameCanvas.totalScore = 0;
                        this.currentRoundScore = null;

                        this.unloadImages();
                        ShootGameMIDlet.gameCanvas.loadAssets();

                        // Rapid Fire also resets the round on the game canvas; Sniper Shot only
                        // reloads its images.
                        if (this.gameType == 1) {

                            ShootGameMIDlet.gameCanvas.loadRapidImages();
                            ShootGameMIDlet.gameCanvas.resetRound();

                        } else {
                            ShootGameMIDlet.gameCanvas.loadAirRifleImages();
                        }
                        ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameCanvas);
                        ShootGameMIDlet.state = 2;
                        this.roundEnded = false;
                    }
                }
                break;
            }


            /**
             * Instruction screen.
             */
            case 22: {

                graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.setColor(Fonts.textColor);
                // drawPagedList lays out the lines and shows the page arrows; up and down change
                // pageIndex in keyPressed.
                this.drawPagedList(graphics, this.instructionLines, 0x78, 0x58, 9, 20);

                if (this.backPressed) {
                    this.state = 2;
                    this.backPressed = false;
                }

                Fonts.textPainter.setColor(Fonts.textColor);
                Fonts.textPainter.drawText(graphics, "Back(#)", 0xc3, 0x122, Graphics.TOP | Graphics.HCENTER);
                break;
            }

            /**
             * Top score screen.
             */
            case 24: {

                graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.setColor(Fonts.textColor);
                Fonts.textPainter.drawText(graphics, "Top Score", 0x78, 0x32, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "Top5", 0x28, 0x64, Graphics.TOP | Graphics.HCENTER);
                Fonts.textPainter.drawText(graphics, "Score", 0xb9, 0x64, Graphics.TOP | Graphics.HCENTER);

                // Three dark bands at y 115, 155, 195 and two darker ones at 135 and 175 alternate
                // behind the five rows.
                for (int j = 0; j < 3; j++) {
                    graphics.setColor(0x4d4d4d);
                    graphics.fillRect(20, 0x73 + j * 17 + j * 23, 200, 20);
                }

                for (int k = 0; k < 2; k++) {
                    graphics.setColor(0x353535);
                    graphics.fillRect(20, 0x87 + k * 17 + k * 23, 200, 20);
                }

                for (int l = 0; l < 5; l++) {
                    String score;
                    // An empty slot prints as "---", which the split below draws as "--", "." and
                    // "-".
                    if (this.savedScores[l] == 0) {
                        score = "---";
                    } else {
                        score = String.valueOf(this.savedScores[l]);
                    }
                    // Scores are in tenths: all but the last digit, a dot and the last digit are
                    // drawn at separate x positions, so 985 appears as 98.5.
                    Fonts.textPainter.drawText(graphics, score.substring(0, score.length() - 1),
                            0xaf, 0x76 + l * 20, Graphics.TOP | Graphics.HCENTER);
                    Fonts.textPainter.drawText(graphics, ".", 0xb9,
                            0x76 + l * 20, Graphics.TOP | Graphics.HCENTER);
                    Fonts.textPainter.drawText(graphics, score.substring(score.length() - 1),
                            0xbe, 0x76 + l * 20, Graphics.TOP | Graphics.HCENTER);
                }


                for (int i = 0; i < 5; i++) {
                    String rank = String.valueOf(i + 1);
                    Fonts.textPainter.drawText(graphics, rank, 0x1e, 0x76 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }


                if (this.backPressed) {
                    this.state = 2;
                    this.backPressed = false;
                }

                Fonts.textPainter.setColor(Fonts.textColor);
                Fonts.textPainter.drawText(graphics, "Back(#)", 0xc3, 0x122, Graphics.TOP | Graphics.HCENTER);
                break;
            }

            /**
             * About.
             */
            case 26: {

                graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                Fonts.textPainter.setColor(Fonts.textColor);

                for (int i = 0; i < this.aboutLines.length; i++) {
                    Fonts.textPainter.drawText(graphics, this.aboutLines[i], 0x78,
                            0x6c + i * 20, Graphics.TOP | Graphics.HCENTER);
                }

                if (this.backPressed) {
                    this.state = 2;
                    this.backPressed = false;
                }

                Fonts.textPainter.setColor(Fonts.textColor);
                Fonts.textPainter.drawText(graphics, "Back(#)", 0xc3, 0x122, Graphics.TOP | Graphics.HCENTER);
                break;
            }


            /**
             * Game Mode selection screen.
             */
            case 27: {

                // Game type 0 highlights Sniper Shot; the button images shift 2 pixels between the
                // two choices.
                graphics.drawImage(this.menuBackground, 0x78, 0xa0, Graphics.VCENTER | Graphics.HCENTER);

                if (0 == this.gameType) {
                    graphics.drawImage(this.modeButtonImage, 0x78, 0x8a, Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(this.modeButton2Image, 0x78, 0xb4, Graphics.VCENTER | Graphics.HCENTER);
                    Fonts.textPainter.setColor(Fonts.highlightColor);
                    Fonts.textPainter.drawText(graphics, "Sniper Shot", 0x85, 0x86, Graphics.TOP | Graphics.HCENTER);
                    Fonts.textPainter.setColor(Fonts.textColor);
                    Fonts.textPainter.drawText(graphics, " Rapid Fire", 0x85, 0xaf, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawImage(this.modeButtonImage, 0x78, 0x8c, Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(this.modeButton2Image, 0x78, 0xb2, Graphics.VCENTER | Graphics.HCENTER);

                    Fonts.textPainter.setColor(Fonts.textColor);
                    Fonts.textPainter.drawText(graphics, "Sniper Shot", 0x85, 0x88, Graphics.TOP | Graphics.HCENTER);
                    Fonts.textPainter.setColor(Fonts.dimColor);
                    Fonts.textPainter.drawText(graphics, " Rapid Fire", 0x85, 0xad, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }


            /**
             * Quick Play / Tournament selection screen.
             */
            case 30: {
                graphics.drawImage(this.menuBackground, 0x78, 0xa0, Graphics.VCENTER | Graphics.HCENTER);

                // mode 0 is quick play and 1 is tournament; the colour of the first label follows
                // the game type and the other label uses the plain text colour.
                if( 0 == this.mode ){
                    if( 0 == this.gameType ){
                        graphics.drawImage(this.modeButtonImage, 0x78, 0x8a, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(this.modeButtonImage, 0x78, 0xb4, Graphics.VCENTER | Graphics.HCENTER);
                        Fonts.textPainter.setColor(Fonts.highlightColor);
                    }else{
                        Fonts.textPainter.setColor(Fonts.dimColor);
                        graphics.drawImage(this.modeButton2Image, 0x78, 0x8a, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(this.modeButton2Image, 0x78, 0xb4, Graphics.VCENTER | Graphics.HCENTER);
                    }

                    Fonts.textPainter.drawText(graphics, "Quick Play", 0x7d, 0x86, Graphics.TOP | Graphics.HCENTER);
                    Fonts.textPainter.setColor(Fonts.textColor);
                    Fonts.textPainter.drawText(graphics, "Tournament", 0x7d, 0xb1, Graphics.TOP | Graphics.HCENTER);
                }else{
                    if( 0 == this.gameType ){
                        graphics.drawImage(this.modeButtonImage, 0x78, 0x8c, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(this.modeButtonImage, 0x78, 0xb2, Graphics.VCENTER | Graphics.HCENTER);
                        Fonts.textPainter.setColor(Fonts.highlightColor);
                    }else{
                        graphics.drawImage(this.modeButton2Image, 0x78, 0x8c, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.drawImage(this.modeButton2Image, 0x78, 0xb2, Graphics.VCENTER | Graphics.HCENTER);
                        Fonts.textPainter.setColor(Fonts.dimColor);
                    }

                    Fonts.textPainter.drawText(graphics, "Tournament", 0x7d, 0xad, Graphics.TOP | Graphics.HCENTER);
                    Fonts.textPainter.setColor(Fonts.textColor);
                    Fonts.textPainter.drawText(graphics, "Quick Play", 0x7d, 0x88, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }


            /**
             * Name entry and army selection screen.
             */
            case 29: {



                graphics.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                // The army selector gets a red border while inputStage is 4 and a white one
                // otherwise.
                if (this.inputStage == 4) {
                    graphics.setColor(0xff0000);
                } else {
                    graphics.setColor(0xff, 0xff, 0xff);
                }

                graphics.fillRect(6 + this.panelX, 220, 154, 19);
                graphics.setColor(0x0, 0x0, 0x0);
                graphics.fillRect(8 + this.panelX, 222, 150, 15);
                Fonts.textPainter.setColor(Fonts.textColor);
                // The army name and its flag both come from countryIndex, so the selector and the
                // flag stay in step.
                Fonts.textPainter.drawText(graphics, this.countryNames[this.countryIndex],
                        this.panelX + 10, 222, Graphics.TOP | Graphics.LEFT);

                graphics.setColor(0x656565);
                graphics.fillRect(0x26, 0xca, 0x99, 0xf);
                graphics.drawImage(this.flagImages[this.countryIndex],
                        0xf0 - this.panelX - 20, 222, Graphics.TOP | Graphics.RIGHT);
                Fonts.textPainter.drawText(graphics, "Select your army :", 0x2d, 0xcd, Graphics.TOP | Graphics.LEFT);

                // The arrows hide at indexes 0 and 14, the same limits the left and right keys
                // clamp to.
                if (this.countryIndex != 0) {
                    graphics.drawImage(this.arrowLeftImage, 25, 222, Graphics.TOP | Graphics.LEFT);
                }

                if (this.countryIndex != 14) {
                    graphics.drawImage(this.arrowRightImage, 200, 222, Graphics.TOP | Graphics.LEFT);
                }

                graphics.setColor(0x656565);
                graphics.fillRect(0x26, 0x69, 0x99, 0xf);
                Fonts.textPainter.setColor(Fonts.textColor);
                Fonts.textPainter.drawText(graphics, "Enter your name :", 0x2d, 0x6c, Graphics.TOP | Graphics.LEFT);

                switch (this.inputStage) {
                    default:
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // The name field, keyboard and OK button are drawn only for focus values 2
                        // to 5.
                        graphics.drawImage(this.okButtonImage, 0x47 + this.panelX, 0x106, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xff, 0xff, 0xff);
                        graphics.fillRect(6 + this.panelX, 0x7b, 0x9a, 0x13);
                        graphics.setColor(0x0, 0x0, 0x0);
                        graphics.fillRect(8 + this.panelX, 0x7d, 150, 15);

                        if (this.nameLength > 0) {
                            // Typed characters are drawn 6 pixels apart starting at x 42 + panelX
                            // - 32, so the third character sits 12 pixels right of the first.
                            for (int i = 0; i < this.nameLength; i++) {
                                if (this.nameChars[i] != null) {
                                    TextDrawer.drawText(graphics, this.nameChars[i], 0x3e + i * 6 - 0x20 - 20 + this.panelX, 0x80,
                                            0, TextDrawer.PLAIN);
                                }
                                System.out.println("dnamestring[i]=" + this.nameChars[i]);
                            }
                        }

                        // Column i is drawn at x 37 + 10i with panelX at 32; columns 0 to 12 get
                        // 9-pixel cells, and column 13 gets wide cells starting at 165 for SPACE
                        // and DELETE.
                        for (int i = 0; i < 14; i++) {
                            if (i < 13) {
                                graphics.setColor(0x0, 0x0, 0x0);
                                graphics.fillRect(0x28 + i * 10 - 2 - 35 + this.panelX, 0xa3, 9, 13);
                                graphics.fillRect(0x28 + i * 10 - 2 - 35 + this.panelX, 0xb7, 9, 13);
                            } else {
                                graphics.setColor(0x0, 0x0, 0x0);
                                graphics.fillRect(133 + this.panelX, 0xa3, 34, 13);
                                graphics.fillRect(133 + this.panelX, 0xb7, 0x27, 13);
                            }

                            TextDrawer.drawText(graphics, this.keyboardLetters[i], 0x28 + i * 10 - 35 + this.panelX, 0xa5,
                                    0, TextDrawer.PLAIN);
                            TextDrawer.drawText(graphics, this.keyboardLetters[i + 14], 0x28 + i * 10 - 35 + this.panelX, 0xb9,
                                    0, TextDrawer.PLAIN);
                        }

                        // The red cursor frames the current column on the focused keyboard row,
                        // wide for column 13; stage 5 frames the OK button in green instead.
                        switch (this.inputStage) {
                            default:
                                break;

                            case 2:
                                graphics.setColor(0xff, 0, 0);
                                if (this.keyCursor >= 0 && this.keyCursor <= 13) {
                                    if (this.keyCursor == 13) {
                                        graphics.drawRect(0x28 + 10 * this.keyCursor - 2 - 35 + this.panelX, 0xa3, 34, 13);
                                    } else {
                                        graphics.drawRect(0x28 + 10 * this.keyCursor - 2 - 35 + this.panelX, 0xa3, 9, 13);
                                    }
                                }
                                break;

                            case 3:
                                graphics.setColor(0xff, 0, 0);
                                if (this.keyCursor >= 0 && this.keyCursor <= 13) {
                                    if (this.keyCursor == 13) {
                                        graphics.drawRect(0x28 + 10 * this.keyCursor - 2 - 35 + this.panelX, 0xb7, 0x27, 13);
                                    } else {
                                        graphics.drawRect(0x28 + 10 * this.keyCursor - 2 - 35 + this.panelX, 0xb7, 9, 13);
                                    }
                                }
                                break;

                            case 5:
                                graphics.setColor(0xff00);
                                graphics.drawRect(70 + this.panelX, 0x106, 0x21, 0x11);
                                break;
                        }
                        break;
                }
                break;
            }


            /**
             * Shown when no game tries are left.
             */
            case 44444: {
                // Covers 250 pixels of width, wider than the screen, so the whole background is
                // cleared.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 250, 320);
                expiredLines = new String[] { "Your game tries", "are over, Please",
                        "delete the game", "and download it",
                        "again from Nimbo", "Arcade to play more!" };
                Fonts.textPainter.setColor(Fonts.textColor);

                for (int i = 0; i < this.expiredLines.length; i++) {
                    Fonts.textPainter.drawText(graphics, expiredLines[i], 0x78, 0x3c + i * 15,
                            Graphics.TOP | Graphics.HCENTER);
                }

                // Counts up to 20 frames while this message is showing; it is reset when the
                // message is entered from the main menu.
                if (messageTicks < 20) {
                    messageTicks++;
                }
                break;
            }

            // Starts a new game.
            case 98: {
                // The loading text is drawn on this canvas before the game canvas takes over the
                // display.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                Fonts.textPainter.setColor(Fonts.textColor);

                Fonts.textPainter.drawText(graphics, "loading...", 0x78,
                        0xd2, Graphics.TOP | Graphics.HCENTER);
                // The game is reset first, then menu images are dropped and game assets loaded for
                // the chosen type, and only then is the game canvas made current.
                ShootGameMIDlet.gameCanvas.resetGame();

                this.unloadImages();
                ShootGameMIDlet.gameCanvas.loadAssets();
                if (0 == this.gameType) {
                    ShootGameMIDlet.gameCanvas.loadAirRifleImages();
                } else {
                    ShootGameMIDlet.gameCanvas.loadRapidImages();
                }

                ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameCanvas);
                ShootGameMIDlet.state = 2;
                break;
            }

            // Debug log viewer.
            case 100: {

                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                String[] lines = Log.getLines();
                if (lines != null) {
                    TextDrawer.drawText(graphics, "total info=" + lines.length, 0x78, 0x23, Graphics.TOP | Graphics.LEFT,
                            TextDrawer.WIDE);

                    for (int i = 0; i < lines.length; i++) {
                        if (50 + i * 15 + this.scrollOffset >= 50
                                && 50 + i * 15 + this.scrollOffset <= 275) {

                            TextDrawer.drawText(graphics, lines[i], 0x78, 0x32 + i * 15 + this.scrollOffset, Graphics.TOP | Graphics.LEFT, TextDrawer.PLAIN);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Maps raw key codes to actions per state; a digit key and a negative device code share each
     * case, so 5 and -5 both act as fire. The if blocks inside a case run in sequence, so their
     * order decides which state a single press can reach.
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case 53: // '5'
            case -5:
                // In the pause menu fire only raises menuSelected; paint performs the action.
                if (this.state == 4) {
                    this.menuSelected = true;
                }
                if (this.state == 26 || this.state == 22 || this.state == 24) {
                    this.backPressed = true;
                }
                // Fire on the name screen acts on the focused element: OK commits, the upper row
                // types, the lower row types or deletes.
                if (this.state == 29) {
                    switch (this.inputStage) {
                        case 5:
                            if (this.nameLength > 0) {
                                System.out.println("tpi=" + this.nameLength);
                                // The name is built from the typed slots; on the last slot the
                                // name and army are published to the game canvas and the MIDlet,
                                // and the game starts through state 98. With no characters typed,
                                // OK does nothing.
                                for (int i = 0; i < this.nameLength; i++) {
                                    this.playerName = this.playerName + this.nameChars[i];
                                    if (i == this.nameLength - 1) {
                                        ShootGameMIDlet.gameCanvas.countryName = this.countryNames[this.countryIndex];
                                        ShootGameMIDlet.gameCanvas.playerName = this.playerName;
                                        ShootGameMIDlet.playerName = this.playerName;
                                        ShootGameMIDlet.playerCountry = this.countryKeys[this.countryIndex];
                                        ShootGameMIDlet.playerEmail = "player@mail.example";
                                        this.state = 98;
                                        this.inputStage = 2;
                                    }
                                }
                            }
                            break;

                        case 2:
                            // The upper row appends its letter, or a space for column 13, while
                            // fewer than eight characters are typed.
                            if (this.nameLength < this.nameChars.length) {

                                if (this.keyCursor == 13) {
                                    this.nameChars[this.nameLength] = " ";
                                } else {

                                    this.nameChars[this.nameLength] = this.keyboardLetters[this.keyCursor];
                                }
                                this.nameLength++;
                            }
                            break;
                        case 3:
                            // On the lower row column 13 removes the last character, and any other
                            // column appends its letter from the second half of keyboardLetters.
                            if (this.nameLength < this.nameChars.length + 1 && this.keyCursor == 13 && this.nameLength > 0) {
                                this.nameChars[this.nameLength - 1] = "";
                                this.nameLength--;
                            }
                            if (this.nameLength < this.nameChars.length && this.keyCursor != 13) {

                                this.nameChars[this.nameLength] = this.keyboardLetters[this.keyCursor + 14];

                                this.nameLength++;
                            }
                            break;
                    }
                }
                // The state 30 block comes before the state 27 block, so a press on the game type
                // screen only advances to the mode screen instead of running through to name entry
                // in one press.
                if (this.state == 30) {

                    this.nameChars = new String[8];
                    this.playerName = "";
                    this.nameLength = 0;

                    if (ShootGameMIDlet.gameCanvas.playerName != null) {
                        System.out.println(
                                "ShootGameMIDlet.gameScreen.name="
                                        + ShootGameMIDlet.gameCanvas.playerName);
                        this.nameLength = ShootGameMIDlet.gameCanvas.playerName.length();

                        // The stored name is copied one character per slot, so a name that is
                        // already known appears prefilled; it has to fit the eight slots of
                        // nameChars.
                        for (int i = 0; i < ShootGameMIDlet.gameCanvas.playerName.length(); i++) {

                            if (i == ShootGameMIDlet.gameCanvas.playerName.length() - 1) {
                                this.nameChars[i] = ShootGameMIDlet.gameCanvas.playerName
                                        .substring(i);
                            } else {
                                this.nameChars[i] = ShootGameMIDlet.gameCanvas.playerName.substring(i,
                                        i + 1);
                            }

                            System.out.print("dnamestring" + i + ":" + this.nameChars[i]);
                        }

                    }

                    this.state = 29;
                }
                if (this.state == 27) {
                    this.state = 30;
                }
                // Main menu actions, indexed like mainMenuItems.
                if (this.state == 2) {
                    switch (this.menuIndex) {
                        case 0:
                            this.stopMusic();
                            this.menuIndex = 0;
                            this.mode = 0;
                            this.gameType = 0;
                            this.state = 27;
                            // The try counter is checked before it is incremented; when it already
                            // reads 5 or more, the no-tries message replaces the game type screen.
                            if (ShootGameMIDlet.instance.tryCounter.count >= 5) {
                                this.messageTicks = 0;
                                this.state = 44444;
                            }
                            ShootGameMIDlet.instance.tryCounter.increment();
                            break;
                        case 1:
                            this.state = 22;
                            break;
                        case 2:
                            // The label and the soundOn flag are flipped together, and music is
                            // started or stopped to match.
                            this.mainMenuItems[2] = this.mainMenuItems[2] == "Sound On" ? "Sound Off" : "Sound On";
                            this.soundOn = !this.soundOn;
                            if (this.soundOn) {
                                this.startMusic();
                            } else {
                                this.stopMusic();
                            }
                            this.state = 2;
                            break;
                        case 3:
                            this.state = 24;
                            break;
                        case 4:
                            this.state = 5;
                            break;
                        case 5:
                            this.state = 26;
                            break;
                        case 6:
                            ShootGameMIDlet.instance.notifyDestroyed();
                            ((Player) (null)).close();
                            break;
                    }
                }


                // Fire on the splash starts the shrink animation handled in paint.
                if (this.state == 1) {
                    this.startingGame = true;
                }

                // If the game is over, fire goes straight to the submit prompt; otherwise
                // roundEnded makes the next paint launch the following round.
                if (this.state == 14) {
                    if (ShootGameMIDlet.gameCanvas.gameOver) {
                        this.state = 13;
                        return;
                    }

                    this.roundEnded = true;
                }
                break;

            default:
                break;

            case -6:
            case 42: // '*'
                // * on the notice screen hands the display to a new GlobalScoreCanvas that holds a
                // reference back to this screen.
                if (this.state == 5) {
                    this.state = 25;
                    popupScreen = new GlobalScoreCanvas(this);
                    popupScreen.state = 1;
                    ShootGameMIDlet.display.setCurrent(popupScreen);
                }
                if (this.state == 13) {
                    int total = 0;
                    // Round scores are stored as strings in tenths and summed as integers; the
                    // total is saved and then submitted.
                    for (int i = 0; i < ShootGameMIDlet.gameCanvas.roundScores.size(); i++) {
                        total += Integer.parseInt((String) ShootGameMIDlet.gameCanvas.roundScores.elementAt(i));
                    }

                    System.out.println("tmpInt=" + total);
                    ShootGameMIDlet.instance.scoreForm = new ScoreSubmitForm();
                    ShootGameMIDlet.instance.scoreForm.score = total;
                    ShootGameMIDlet.instance.scoreForm.saveGame();
                    ShootGameMIDlet.instance.scoreForm.submit();
                    this.state = 2;
                }
                break;

            case -7:
            case 35: // '#'
                // # leaves the notice screen and works as back on the info screens.
                if (this.state == 5) {
                    this.state = 2;
                }


                if (this.state == 26 || this.state == 22 || this.state == 24) {
                    this.backPressed = true;
                }

                if (this.state == 13) {
                    // Same total as the * path, but # only saves the score without submitting it.
                    int total = 0;
                    for (int i = 0; i < ShootGameMIDlet.gameCanvas.roundScores.size(); i++) {
                        total += Integer.parseInt((String) ShootGameMIDlet.gameCanvas.roundScores.elementAt(i));
                    }

                    ShootGameMIDlet.instance.scoreForm = new ScoreSubmitForm();
                    ShootGameMIDlet.instance.scoreForm.score = total;
                    ShootGameMIDlet.instance.scoreForm.saveGame();
                    this.state = 2;
                }
                break;

            case -3:
            case 52: // '4'
                // The post-decrement lowers the volume first; if it was already 0 it drops to -1
                // and is reset to 0, while from 1 it drops to 0 and stays there.
                if (this.state == 2 && this.menuIndex == 2
                        && this.volumeLevel-- <= 0) {
                    this.volumeLevel = 0;
                }

                if (this.state == 29) {
                    if (this.inputStage == 4) {
                        // On the army selector left moves to the previous army and stops at 0.
                        this.countryIndex = this.countryIndex > 0 ? this.countryIndex - 1 : 0;
                    } else {
                        switch (this.inputStage) {

                            case 0:
                                // subIndex wraps from 0 to 3 when moving left.
                                if (this.subIndex > 0) {
                                    this.subIndex--;
                                } else {
                                    this.subIndex = 3;
                                }
                                break;

                            case 2:
                            case 3:
                                // The keyboard cursor wraps from column 0 to 13.
                                if (this.keyCursor > 0) {
                                    this.keyCursor--;
                                } else {
                                    this.keyCursor = 13;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;

            case -4:
            case 54: // '6'
                // Mirrors the volume-down logic: from 5 the post-increment gives 6 and the level
                // is reset to 5.
                if (this.state == 2 && this.menuIndex == 2
                        && this.volumeLevel++ >= 5) {
                    this.volumeLevel = 5;
                }

                if (this.state == 29) {
                    if (this.inputStage == 4) {
                        // Right stops at index 14, matching the right arrow hidden at that index.
                        this.countryIndex =
                                this.countryIndex < 14 ? this.countryIndex + 1 : 14;
                        System.out.println("countryIndex=" + this.countryIndex);
                    } else {

                        switch (this.inputStage) {

                            case 0:
                                if (this.subIndex < 3) {
                                    this.subIndex++;
                                } else {
                                    this.subIndex = 0;
                                }
                                break;

                            case 2:
                            case 3:
                                if (this.keyCursor < 13) {
                                    this.keyCursor++;
                                } else {
                                    this.keyCursor = 0;
                                }
                                break;
                        }
                    }
                }
                break;

            case 56: // '8'
            case -2:
                // Down selects the second choice on the mode and game type screens: tournament and
                // Rapid Fire.
                if (this.state == 30) {
                    this.mode = 1;
                }

                if (this.state == 27) {
                    this.gameType = 1;
                }

                if (this.state == 22) {
                    // pageIndex may pass the last page here; drawPagedList clamps it on the next
                    // paint.
                    this.pageIndex++;
                }
                if (this.state == 2) {
                    this.menuIndex = this.menuIndex < this.mainMenuItems.length - 1 ?
                            this.menuIndex + 1 : this.mainMenuItems.length - 1;
                }
                if (this.state == 4) {
                    this.menuIndex = this.menuIndex < this.pauseMenuItems.length - 1 ? this.menuIndex + 1 : this.pauseMenuItems.length - 1;
                }
                if (this.state == 100) {
                    // Down scrolls the log by one 15-pixel line by moving all lines up.
                    this.scrollOffset -= 15;
                }

                if (this.state == 29) {
                    switch (this.inputStage) {
                        default:
                            break;

                        case 2:
                        case 3:
                        case 4:
                            // Down moves focus from 2 up to 5 and stops there.
                            if (this.inputStage < 5) {
                                this.inputStage++;
                            } else {
                                return;
                            }
                            break;
                    }
                }
                break;

            case 50: // '2'
            case -1:
                if (this.state == 30) {
                    this.mode = 0;
                }

                if (this.state == 27) {
                    this.gameType = 0;
                }

                if (this.state == 2 || this.state == 4 || this.state == 40 || this.state == 50) {
                    // Up moves the highlight toward the first row and stops at 0.
                    this.menuIndex = this.menuIndex > 0 ? this.menuIndex - 1 : 0;
                }
                if (this.state == 22) {
                    this.pageIndex--;
                }
                if (this.state == 100) {
                    this.scrollOffset += 15;
                }

                if (this.state == 29) {
                    switch (this.inputStage) {
                        default:
                            break;

                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (this.inputStage > 2) {
                                // Up moves focus from 5 down to 2 and stops there.
                                this.inputStage--;
                            } else {
                                return;
                            }
                            break;
                    }
                }
                break;

            case 48: // '0'
                break;
        }
    }

    /**
     * Key releases are ignored; every action fires on press.
     */
    protected void keyReleased(int keyCode) {
    }

    /**
     * Draws one page of lines with page arrows; the layout comes from fixed values in the body:
     * nine lines per page, 20 pixels apart, centred at x 0x78.
     */
    private void drawPagedList(Graphics graphics, String[] lines, int x, int y, int pageSize, int lineSpacing) {
        int pageCount;
        // Page count is the ceiling of lines divided by nine: the sixteen instruction lines give
        // 16 % 9 = 7, so 16 / 9 + 1 = 2 pages.
        if (lines.length % 9 == 0) {
            pageCount = lines.length / 9;
        } else {
            pageCount = lines.length / 9 + 1;
        }

        // Clamping here keeps the key handler's unbounded changes to pageIndex within 1 to
        // pageCount.
        if (this.pageIndex < 1) {
            this.pageIndex = 1;
        }
        if (this.pageIndex > pageCount) {
            this.pageIndex = pageCount;
        }

        for (int i = this.pageIndex * 9 - 9; i < this.pageIndex * 9; i++) {
            if (i == this.menuIndex) {
                Fonts.textPainter.setColor(Fonts.textColor);
                if (lines[i] != null) {
                    Fonts.textPainter.drawText(graphics, lines[i], 0x78,
                            0x56 + ((i - this.pageIndex * 9) + 9) * 20, Graphics.TOP | Graphics.HCENTER);
                }
            } else if (lines[i] != null) {
                Fonts.textPainter.drawText(graphics, lines[i], 0x78,
                        0x58 + ((i - this.pageIndex * 9) + 9) * 20, Graphics.TOP | Graphics.HCENTER);
            }
            // Stop after the last line.
            if (i == lines.length - 1) {
                // Jumping to 100 ends the loop on the last line, so indexes past the array end are
                // never read; this holds while pageIndex * 9 stays at or below 101.
                i = 100;
            }
        }

        // An arrow is drawn only when there is more than one page: one cell on the first page and
        // another on the last.
        if (this.pageIndex == 1 && pageCount != 1) {
            Fonts.textPainter.setColor(Fonts.highlightColor);
            int imageWidth = Fonts.textPainter.arrowWidth;
            int imageHeight = Fonts.textPainter.arrowHeight;
            int arrowY = 0x12c;
            int arrowX = 116;

            // The clip exposes a single arrow-sized window and the arrow strip is shifted so the
            // wanted cell falls inside it; this draws on Fonts.textPainter.graphics, not on the
            // graphics argument.
            Fonts.textPainter.graphics.setClip(arrowX, arrowY, imageWidth, imageHeight);
            Fonts.textPainter.graphics.drawImage(Fonts.textPainter.arrowImage, arrowX - 30 * imageWidth, arrowY - 2 * imageHeight, Graphics.TOP | Graphics.LEFT);
            Fonts.textPainter.graphics.setClip(0, 0, 240, 320);
        } else if (this.pageIndex == pageCount && pageCount != 1) {
            Fonts.textPainter.setColor(Fonts.highlightColor);
            int imageWidth = Fonts.textPainter.arrowWidth;
            int imageHeight = Fonts.textPainter.arrowHeight;
            int arrowY = 0x12c;
            int arrowX = 116;

            Fonts.textPainter.graphics.setClip(arrowX, arrowY, imageWidth, imageHeight);
            Fonts.textPainter.graphics.drawImage(Fonts.textPainter.arrowImage, arrowX - 31 * imageWidth, arrowY - 2 * imageHeight, Graphics.TOP | Graphics.LEFT);
            Fonts.textPainter.graphics.setClip(0, 0, 240, 320);
        }
    }

    private void startMusic() {
    }

    private void stopMusic() {
    }


    /**
     * Static handle to the global score canvas created by the * key on the notice screen.
     */
    public static GlobalScoreCanvas popupScreen;

    /**
     * Rank-to-row maps for the two scoreboards; reset to identity on each rebuild and permuted
     * alongside the totals by the sort.
     */
    private int[] sniperOrder = (new int[] {
        0, 1, 2, 3, 4, 5, 6, 7, 8
    });
    private int[] rapidOrder = ( new int[] {
        0, 1, 2, 3, 4, 5, 6
    });

    /**
     * Lower-case country keys used to build flag file names and to match the country part of each
     * scoreboard entry; same order as countryNames and flagImages.
     */
    String[] countryKeys = ((new String[] {
        "austria", "china", "czech republic", "finland", "france", "germany", "hungary",
        "india", "italy", "poland", "romania", "russia", "serbia", "british", "ukraine", "u.s.a"
    }));
    /**
     * Display names in the same order as countryKeys, so one countryIndex selects both.
     */
    private String[] countryNames = ((new String[] {
        "Austria", "China", "Czech Republic", "Finland", "France", "Germany", "Hungary",
        "India", "Italy", "Poland", "Romania", "Russia", "Serbia", "British","Ukraine", "U.S.A"
    }));

    private Image okButtonImage;
    private Image volumeOffImage;
    /**
     * Volume level between 0 and 5, kept in range by the left and right keys on the Sound row and
     * drawn as 5 pixels per level.
     */
    int volumeLevel = 5;
    private Image volumeOnImage;
    private Image introImage;

    private Image modeButtonImage;
    private Image modeButton2Image;

    /**
     * Opponent rows per game type: teamOneArmies for Sniper Shot (game type 0), teamTwoArmies for
     * Rapid Fire; the last element is the placeholder or the player's row.
     */
    private Vector teamOneArmies = new Vector(9);
    private Vector teamTwoArmies = new Vector(7);
    private Image menuBackground;
    /**
     * 0 quick play, 1 tournament; decides which roundRow slot gets the score and how totals are
     * summed.
     */
    int mode;

    /**
     * Player's scoreboard row in the same layout as the army rows; one array reused across rounds
     * so tournament slots from earlier rounds stay filled.
     */
    private String[] roundRow = new String[9];
    int gameType; // 0 Sniper Shot, 1 Rapid Fire
    /**
     * Totals as strings, parallel to the army list, rebuilt with each scoreboard.
     */
    private Vector totalScores = new Vector();
    private Image arrowLeftImage;
    private Image arrowRightImage;
    /**
     * Order must match the main menu switch in keyPressed; slot 2 is the sound label that the
     * toggle flips between "Sound On" and "Sound Off".
     */
    private String[] mainMenuItems = {
        "Start Game", "Instructions", "Sound On", "Top Score", "Global Scorecard", "About Pufferworks", "Exit"
    };
    /**
     * Default top-five names, replaced by values parsed from saved data.
     */
    public String[] savedNames = {"A", "B", "C", "D", "E"};
    /**
     * Sixteen lines, which drawPagedList splits into two pages of nine and seven.
     */
    private String[] instructionLines = {
        "Sniper Shot: Do you have ", "nerves of steel and a rock", "steady trigger finger to last",
        "through the grueling sniper", "tournament and prove your worth.", "", "Rapid Fire Pistol: Take on the",
        "greatest armies in the world at", "the Sniper Academy. This fast", "paced round tests your shooting",
        "skills to the max.", "", "Controls: Use your mobile keypad", "(2,4,6,8) to move your gun sight",
        "and press joystick / 5 when", "you are ready to fire"
    };

    private int messageTicks = 0;
    /**
     * Vertical shift of the log viewer in pixels, changed by 15 per up or down press.
     */
    private int scrollOffset;
    private boolean roundEnded;
    /**
     * Horizontal offset applied to the name entry panel, keyboard, army selector and OK button.
     */
    private int panelX = 32;

}
