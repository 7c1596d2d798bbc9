/*
 * Runs a fixed-rate MIDP game canvas that drives the whole app: the thread in run calls updateGame
 * and repaints about every 40 ms, while paint and keyPressed dispatch on the shared static state
 * byte. A session moves from the GameMenu screens to difficulty selection (state 7), level
 * selection (1), the running round (0) with its options list (2), and a timed results screen (5).
 * Any asset load goes through showLoading and tickLoading, which put a progress screen (4) in
 * front and then restore the earlier state. endRound scores a finished round, unlocks levels and
 * writes the single save record, and updateGame acts on the result two seconds later. Localized
 * strings come from loadLanguage, and small 16.16 fixed-point helpers size the progress bar.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.vlm.redstar.client.ui.BitmapFont;
import com.vlm.redstar.client.ui.GameMenu;
import com.vlm.redstar.client.ui.LanguagePack;
import com.vlm.redstar.client.ui.UiState;

/**
 * Core is both the full-screen canvas and the Runnable of its own game thread. Most fields are
 * static so that static helpers such as setState, showLoading and the asset loaders can reach
 * them, and the single instance is also reached as Mid.game.
 */
public final class Core extends GameCanvas implements Runnable {
	/**
	 * While it is set, updateGame and keyPressed return at once, so no tick or key can touch
	 * world, hud or menu while showMenu swaps them.
	 */
	static boolean transitioning = false; // true while the menus are being rebuilt
	/**
	 * Created and started only by start, and it executes run.
	 */
	Thread gameThread;
	boolean running = false; // stops the main loop
	/**
	 * Its started flag is read and set in showNotify, and quitGame asks it to destroy the app.
	 */
	Mid midlet;
	/**
	 * Target time of the next tick. run adds 40 ms per pass instead of measuring from now, so
	 * after a slow tick the loop runs the following ticks without sleeping until it catches up.
	 * resumeGame and tickLoading move it to the present so that a pause or a load does not cause a
	 * burst of catch-up ticks.
	 */
	long nextFrameTime;
	long now;
	/**
	 * Set to a fixed 128 by 160 in the constructor rather than read from the canvas, and every
	 * layout here is computed from these two values.
	 */
	static int screenWidth;
	static int screenHeight;
	/**
	 * These three objects make up the running round: startLevel creates them together and showMenu
	 * releases them and sets them to null, so code outside a round checks hud and player for null.
	 */
	static Level world;
	static BoardView hud;
	static Avatar player;

	/**
	 * Set to screenWidth minus 60, which is 68 at the fixed width. drawSirenRow places each siren
	 * just outside it, and setupMenuConfig derives GameMenu.itemWidth from it.
	 */
	int panelWidth; // width between the sirens of a selected row
	boolean paused = false;
	/**
	 * Current screen: 0 running round, 1 level selection, 2 options list during a round, 4
	 * loading, 5 results, 6 resume screen after the app was hidden, 7 difficulty selection. 8 is
	 * set at construction and after a failed language load, and neither paint nor keyPressed has a
	 * branch for it.
	 */
	static byte state = 0;
	/**
	 * Shared generator behind randomInt, created in the constructor.
	 */
	static Random random;
	/**
	 * Copied from GameMenu.contentTop in showMenu. Together with menuHeight it marks the area in
	 * which drawResults, drawNameEntry and the level block of showLevelIntro centre their content.
	 */
	private int menuTop;
	private int menuHeight;
	private boolean awaitingStart = true; // score lines are still being revealed

	// stats for the current round
	private int roundScore;
	/**
	 * Filled by computeScore only for a won round and cleared by resetRoundStats at the start of
	 * endRound, so drawResults always shows the last round's values.
	 */
	private int fireBonus;
	private int levelBonus;
	private int lifeBonus;
	/**
	 * A long because it stores the result of timeBonus. computeScore casts it back to int when it
	 * adds up the total.
	 */
	private long speedBonus;

	/**
	 * Number of result lines drawResults shows, from 0 to 6. updateGame raises it once per second,
	 * and 6 means every line including the total is visible.
	 */
	private byte scoreStage = 0;
	/**
	 * Time after which updateGame may raise scoreStage again.
	 */
	private long stageTime = 0L;

	/**
	 * Start time of the round. resumeGame moves it forward by the length of each pause, so now
	 * minus startTime counts only unpaused play.
	 */
	long startTime = 0L;
	long elapsedTime = 0L;

	/**
	 * Set by pauseGame, and resumeGame uses it to shift startTime.
	 */
	long pauseStart = 0L;
	/**
	 * Frozen once by endRound for a won round and shown on the first results line.
	 */
	String elapsedText; // times for display

	/**
	 * Built by startLevel as two-digit minutes and seconds, for example 01:40.
	 */
	String timeLimitText;
	/**
	 * Scratch strings shared by startLevel and formatElapsed. Each call overwrites them before
	 * building its own result.
	 */
	private String minutesText;
	private String secondsText;

	/**
	 * Clock text captured at pause time. getTimeText returns it while paused or in the options
	 * state, so the shown time stands still.
	 */
	private String pausedTimeText;

	/**
	 * Index 0 holds the tutorial label, and loadLevelData reads the other entries from the map
	 * resources.
	 */
	private String[] mapNames; // map names
	/**
	 * Mode of each level, from 0 to 3. In showLevelIntro it picks the frame of levelTypesImage and
	 * the mode text, and the tutorial is 3.
	 */
	private byte[] levelTypes;

	/**
	 * Makes restartGame read the map resources only once.
	 */
	private boolean mapsLoaded = false;

	/**
	 * Set by endRound. updateGame acts on it once the clock passes roundEndTime, two seconds after
	 * the round stopped.
	 */
	private boolean roundEnding = false;
	private long roundEndTime;

	/**
	 * The GameMenu on screen. While GameMenu.isOpen() reports it open, paint, updateGame and
	 * keyPressed hand everything to it.
	 */
	GameMenu menu;

	// UI elements
	static UiState dialogBox;

	/**
	 * initMainFont builds it from upDownArrows, so that image must be loaded first.
	 * setupMenuConfig sizes GameMenu.itemHeight from its height.
	 */
	static BitmapFont font;

	/**
	 * Exists only between loadLevelAssets and clearLevelAssets. The headers of the menu screens
	 * drawn here use it.
	 */
	static BitmapFont smallFont;

	// images
	private static Image logoImage;

	private static Image upDownArrows;

	/**
	 * Loaded on first use by drawSplash and kept after that.
	 */
	private static Image splashImage;

	private static Image titleImage;

	private static Image goozerImage;

	/**
	 * Two siren frames side by side. drawSirenRow clips to half the width to show one of them.
	 */
	private static Image flashingSirensImage;

	private static Image sirensImage;

	private static Image popupSirensImage;

	/**
	 * Strip of 45-pixel frames, one per level mode. loadLevelAssets treats a non-null value as
	 * meaning all of its assets are already in memory.
	 */
	private static Image levelTypesImage;

	private static Image lockImage;

	/**
	 * Two arrow frames side by side. showLevelIntro shows one half on each side of the level icon.
	 */
	static Image leftRightArrows;

	// localized text
	private String creditsRoleA;

	private String creditsRoleB;

	private String creditsRoleC;

	private String creditsRoleD;

	private String creditsRoleE;

	private String creditsPublisher;

	private String versionLabel;

	/**
	 * Built at the end of loadLanguage from the localized role headings and fixed lines.
	 */
	private String creditsText;

	private String playLabel;

	private String optionsLabel;

	private String helpLabel;

	private String exitLabel;

	private String aboutLabel;

	private String backLabel;

	private String mainMenuLabel;

	private String confirmLabel;

	private String levelName1;

	private String levelName2;

	private String levelName3;

	private String levelName4;

	private String levelName5;

	private String levelName6;

	private String levelName7;

	private String levelName8;

	private String levelName9;

	private String levelName10;

	private String levelName11;

	private String levelName12;

	private String levelName13;

	private String levelName14;

	private String levelName15;

	private String levelName16;

	private String levelName17;

	private String levelName18;

	/**
	 * Dialog titles for the tutorial messages. loadLanguage builds its 18 entries, and
	 * showNextMessage indexes it by messageIndex.
	 */
	String[] levelNames;

	private String levelDescription1;

	private String levelDescription2;

	private String levelDescription3;

	private String levelDescription4;

	private String levelDescription5;

	private String levelDescription6;

	private String levelDescription7;

	private String levelDescription8;

	private String levelDescription9;

	private String levelDescription10;

	private String levelDescription11;

	private String levelDescription12;

	private String levelDescription13;

	private String levelDescription14;

	private String levelDescription15;

	private String levelDescription16;

	private String levelDescription17;

	private String levelDescription18;

	/**
	 * Dialog texts that match levelNames entry by entry.
	 */
	private String[] levelDescriptions;

	public String pauseLabel;

	public String resumeLabel;

	private String lockedLevelText;

	private String lockedLevelHint;

	private String lockedLevelOnDifficultyHint;

	private String restartTitle;

	private String restartQuestion;

	private String leaveTitle;

	private String leaveQuestion;

	private String pauseText;

	private String startLabel;

	public String menuLabel;

	private String quitPrompt;

	private String tutorialLabel;

	private String levelWord;

	private String escapeModeText;

	private String rescueModeText;

	private String sprinklersModeText;

	private String trainingModeText;

	private String firstRoundLabel;

	private String scoreLabel;

	private String notPlayedLabel;

	private String resultsTitle;

	private String skipLabel;

	private String continuePrompt;

	private String clearedLabel;

	private String bonusWord;

	private String lifeLabel;

	private String timeLabel;

	private String fireLabel;

	private String timeWord;

	private String recordTimeText;

	private String recordLevelText;

	private String resumeOptionLabel;

	private String soundLabel;

	private String vibrationLabel;

	private String restartOptionLabel;

	private String mainMenuOptionLabel;

	private String selectHint;

	private String onText;

	private String offText;

	private String completeText;

	private String lockedDifficultyText;

	private String statsHeader;

	private String jumpsLabel;

	private String firesPutOutLabel;

	private String burnsLabel;

	private String playTimeLabel;

	private String deathsLabel;

	private String roundsWonLabel;

	private String wallsBrokenLabel;

	private String valvesClosedLabel;

	private String hydrantsSetLabel;

	private String peopleRescuedLabel;

	private String recordsHeader;

	/**
	 * Static because the static loaders build their loading text from it.
	 */
	private static String loadingWord;

	private String playAgainLabel;

	public String selectLabel;

	private String nameLabel;

	private String normalLabel;

	private String hardLabel;

	private String expertLabel;

	private String unlockSlot1Title;

	private String unlockSlot1Text;

	private String unlockSuffix;

	private String unlockSlot2Text;

	private String unlockSlot3Text;

	private String finalLabel1;

	private String finalLabel2;

	private String finalLabel3;

	private String finalLabel4;

	private String finalLabel5;

	private String helpLine1;

	private String helpLine2;

	private String helpLine3;

	private String helpLine4;

	private String helpLine5;

	private String helpLine6;

	private String helpLine7;

	private String helpLine8;

	private String helpLine9;

	private String helpLine10;

	public String menuLabelE;

	public String menuLabelF;

	public String menuLabelG;

	public String menuLabelH;

	public String menuLabelI;

	public String menuLabelJ;

	public String menuLabelK;

	public String menuLabelL;

	public String menuLabelM;

	public String menuLabelN;

	public String menuLabelO;

	public String menuLabelP;

	public String menuLabelQ;

	public String menuLabelR;

	public String menuLabelS;

	public String menuLabelT;

	public String menuLabelU;

	public String menuLabelV;

	public String menuLabelW;

	public String menuLabelX;

	public String menuLabelY;

	public String menuLabelZ;

	public String incompleteTitle;

	public String incompleteText;

	// state
	private boolean textsLoaded = false;

	// layout
	private int menuTextY = 0;

	/**
	 * Copied from GameMenu.footerY. The soft key labels of the screens drawn here sit on this
	 * line.
	 */
	private int menuFooterY = 0;

	/**
	 * Top of the level block in showLevelIntro, centred by showMenu.
	 */
	private int levelTitleY = 0;

	/**
	 * Sixteen entries for levels 0 to 15, with one array per difficulty slot. loadSaveData and
	 * resetSaveData keep levels 0 and 1 open, and endRound opens the next level after a win.
	 */
	private boolean[] unlockedSlot0; // unlocked levels

	private boolean[] unlockedSlot1;

	private boolean[] unlockedSlot2;

	/**
	 * Best score per level. Entry 0 is set to -1 and never written to the record, while entries 1
	 * to 15 are saved.
	 */
	private int[] bestScores;

	/**
	 * Level being shown or played: 0 is the tutorial and 1 to 15 are the others. endRound moves it
	 * on after a win, and loadSaveData sets it to the highest level open in the chosen slot.
	 */
	private int currentLevel;

	/**
	 * Rounds played in the current tutorial run. nextLevel and updateGame compare it with
	 * roundsPerGame, and startLevel uses it to pick the first tutorial message.
	 */
	public int roundCounter;

	/**
	 * The run ends when roundCounter reaches this count of rounds.
	 */
	private byte roundsPerGame = 5;

	public static boolean roundStopped = false; // gameplay of the round is over

	/**
	 * Outcome of the last endRound, and computeScore scores only when it is true.
	 */
	private static boolean roundWon = false;

	/**
	 * Set by nextLevel when the last round of the run ends.
	 */
	public static boolean campaignComplete = false;

	/**
	 * True on one painted frame in five, and only while the round is running and not paused.
	 */
	static boolean blinkOn = false;

	/**
	 * Counts painted frames, not ticks. blinkOn, the siren toggle and the arrow blink are all
	 * derived from it.
	 */
	static int frameCounter = 0;

	/**
	 * handleOptionsKey and drawOptions both cover indices 0 to 4, so this stays 5 unless both
	 * change.
	 */
	private byte optionCount = 5;

	private byte optionIndex; // selected option

	/**
	 * Each of these three flags marks which question the open dialog asks, so handleSoftKey knows
	 * what a yes answer must do.
	 */
	private boolean confirmPending = false;

	private boolean restartPending = false;

	private boolean exitPending = false;

	public boolean needsRedraw = true; // clear the screen on the next paint

	/**
	 * loadProgress counts tickLoading calls against this maximum, and tickLoading leaves the
	 * loading state once they are equal.
	 */
	static byte loadProgressMax = 0;

	static byte loadProgress = 0;

	static String loadingText = new String();

	/**
	 * State that tickLoading restores when loading is done.
	 */
	private static byte stateBeforeLoading;

	private boolean messagePending = false; // a level message is being shown

	/**
	 * Next entry of levelNames and levelDescriptions for showNextMessage. startLevel sets the
	 * starting entry for each tutorial round, and each message shown moves it on by one.
	 */
	private byte messageIndex = 0;

	/**
	 * Time bonus for finishing at once. timeBonus scales it by the share of the limit left unused.
	 */
	private static int maxTimeBonus = 50000;

	private boolean sirenFlag = true; // toggles the siren animation frame

	/**
	 * Gap between menu rows, copied from GameMenu.itemSpacing.
	 */
	private int menuRowSpacing;

	/**
	 * 3 until the first showNotify, 0 while shown normally, 1 while the resume screen waits for a
	 * key, and 2 at the moment a key dismisses it.
	 */
	static byte visibility = 3;
	static byte previousState = -1; // state before the pause screen

	/**
	 * Set by endRound when the last level of a slot is won. showMenu consumes it to open menu type
	 * 6.
	 */
	private boolean newHighScore = false;

	/**
	 * Set when the player leaves a round for the main menu, so showMenu restarts the menu music
	 * even though fromGame is false.
	 */
	private boolean musicNeedsRestart = false;

	/**
	 * Last type passed to onMenuEvent. showNotify and onMenuEvent use it to decide which music
	 * track to bring back.
	 */
	static byte lastMenuEvent = -1;

	/**
	 * Lifetime statistics, which saveData writes in this order and buildScoreReport lists. Within
	 * this class only totalPlayMinutes and roundsWon are added to.
	 */
	public int jumpCount;

	public int totalFiresPutOut;

	public int burnCount;

	public int totalPlayMinutes;

	public int deathCount;

	public int roundsWon;

	public int wallsBroken;

	public int valvesClosed;

	public int hydrantsSet;

	public int peopleRescued;

	/**
	 * Difficulty slot in play, from 0 to 2, labelled normal, hard and expert in drawNameEntry. It
	 * selects the unlock array and the level bonus, and it is passed to FireHazard and Level.
	 */
	public byte selectedSaveSlot = 0;

	/**
	 * Whether the hard and expert slots are open. They are saved with the record, and endRound
	 * sets one when the last level of the slot before it is won.
	 */
	boolean slot1Unlocked = false;

	boolean slot2Unlocked = false;

	/**
	 * Highlighted row on the difficulty screen, which wraps over 0 to 2.
	 */
	public byte slotCursor = 0;

	/**
	 * Raised by endRound and consumed by showRoundMessage, which shows at most one unlock dialog
	 * per call.
	 */
	boolean showSlot1Unlock = false;

	boolean showSlot2Unlock = false;

	/**
	 * Makes the results screen start its track once, on its first tick.
	 */
	boolean pendingSound = false;

	boolean showFinalUnlock = false;

	/**
	 * Set at the start of each updateGame and cleared by setState. setState runs an extra tick
	 * only while it is clear.
	 */
	private static boolean tickGuard = false;

	/**
	 * Left x of a scrolling header. It moves one pixel left per painted frame, and setState resets
	 * it to the right edge on entering state 1 or 7.
	 */
	static int scrollOffset = 0;

	byte currentLanguage = -1; // currently loaded language

	public Core(Mid midlet) {
		super(false);
		this.midlet = midlet;

		// A fixed size instead of the canvas size, so all layout assumes 128 by 160.
		screenWidth = 128;
		screenHeight = 160;

		// Reads the save record before any screen exists. When there is no record it falls back to
		// resetSaveData.
		loadSaveData();

		// State 8 has no paint or key branch, so nothing game-specific happens until run opens the
		// start menu.
		state = 8;
		roundCounter = 0;

		setFullScreenMode(true);

		panelWidth = screenWidth - 60;
		loadLogo();
		// Loads the siren and arrow images, then the main font, then the dialog box. Each step
		// needs the one before it: the font uses upDownArrows and the dialog uses font.
		loadMenuImages();
		paused = false;
		roundEnding = false;

		random = new Random();
		selectedSaveSlot = 0;
	}

	// GAME LOOP
	public final void run() {
		// The start menu is built on the game thread before the first tick, and its loading screen
		// is drawn through tickLoading.
		this.showStartMenu();
		this.nextFrameTime = System.currentTimeMillis();

		do {
			// Any Throwable from a tick or a paint is dropped and the loop goes on. Only running
			// set to false ends it.
			try {
				this.now = System.currentTimeMillis();
				if (this.now < this.nextFrameTime) {
					// Sleeps only when ahead of schedule, and a late tick runs at once.
					Thread.sleep(this.nextFrameTime - this.now);
				}

				this.updateGame();

				// Next Frame
				this.nextFrameTime += 40L;

				// skip drawing when the frame is late
				if (System.currentTimeMillis() <= this.nextFrameTime && this.running) {
					// serviceRepaints makes the paint finish before the next tick is computed.
					this.repaint();
					this.serviceRepaints();
				}
			} catch (Throwable e) {
			}
		} while (this.running);
	}

	// -- MIDP methods --//

	public final void paint(Graphics g) {
		// The clip is reset first because helpers such as drawSirenRow and showLevelIntro leave
		// narrow clips behind.
		g.setClip(0, 0, screenWidth, screenHeight);

		// Before start or after stop nothing is drawn, not even a clear.
		if (!running) {
			return;
		}
		// Counting here rather than in updateGame means frames that run skips do not advance
		// blinks or the arrow animation.
		frameCounter++;

		// handle loading state
		if (state == 4) {
			// The loading screen and the resume screen replace everything, menus and dialogs
			// included.
			drawLoadingScreen(g);
			return;
		}

		// handle pause screen
		if (state == 6) {
			drawPauseScreen(g);
			return;
		}

		try {
			// An open GameMenu owns the whole screen. If a dialog is visible, only its frame is
			// drawn here, over the menu.
			if (GameMenu.isOpen()) {
				g.setClip(0, 0, screenWidth, screenHeight);
				menu.paint(g);

				if (UiState.isVisible()) {
					drawBoardFrame(g);
				}

				return;
			}
		} catch (Throwable ex) {
		}

		try {
			// The full black clear happens once after needsRedraw is set. Other frames draw over
			// the previous image.
			if (needsRedraw) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				needsRedraw = false;
			}

			blinkOn = !paused ? frameCounter % 5 == 0 : false;

			if (roundStopped) {
				blinkOn = false;
			}

			switch (state) {
			// RUNNING GAME
				case 0:
					// hud can be null in state 0 outside a round, so it is checked before
					// painting.
					if (hud != null) {
						hud.paint(g);
					}

					// The pause text is hidden while a tutorial message dialog is open.
					if (paused && !messagePending) {
						font.drawCentered(g, pauseLabel, screenWidth >> 1, screenHeight >> 1);
					}

					break;

				case 1:
					showLevelIntro(g);
					break;

				case 2:
					if (hud != null) {
						hud.paint(g);
					}

					drawOptions(g);
					break;

				case 5:
					drawResults(g);
					break;

				case 7:
					drawNameEntry(g);
					break;

				default:
					break;

			}
		} catch (Throwable ex) {
		}

		// The dialog and its frame are drawn last so they sit above any game screen.
		if (UiState.isVisible()) {
			UiState.paint(g);
			drawBoardFrame(g);
		}
	}

	private void updateGame() {
		try {
			// Marks that a tick has run, so a setState called from inside this tick does not start
			// a nested tick.
			Core.tickGuard = true;
			if (!this.running) {
				return;
			}
			if (Core.transitioning) {
				return;
			}

			if (frameCounter % 10 == 0 && !UiState.isVisible()) {
				sirenFlag = !sirenFlag;
			}

			// An open menu takes the whole tick and the round logic does not run.
			if (GameMenu.isOpen()) {
				menu.update();
				return;
			}

			// While paused nothing below runs, not even the end-of-round timer.
			if (this.paused) { // do nothing when the game is paused
				return;
			}

			// handle end-of-round transitions
			if (this.roundEnding && System.currentTimeMillis() > this.roundEndTime) {
				// The run of rounds is over: currentLevel becomes 1 after a win or 0 after a loss,
				// the assets are reloaded, and restartGame returns to difficulty selection.
				if (this.roundCounter == this.roundsPerGame) {
					// end of the campaign
					this.currentLevel = roundWon ? 1 : 0;
					unloadAssets();
					loadLevelAssets();

					this.playMusic();
					this.restartGame();
					this.roundCounter = 0;
					this.messageIndex = 0;
				} else {
					// A lost round, or any round while isFirstRound holds, goes back to the menu.
					// Otherwise the results screen follows.
					if (!roundWon || this.isFirstRound()) {
						this.showMenu(false, true);
						this.roundEnding = false;
						return;
					}
					// show stats for the completed level
					unloadAssets();
					loadLevelAssets();

					setState((byte) 5);
					this.scoreStage = 0;
					this.stageTime = System.currentTimeMillis() + 1000L;
				}
				this.roundEnding = false;
			}

			// control game state
			switch (state) {
				// RUNNING GAME
				case 0:
					// world updates before player, and player before hud, so the hud shows this
					// tick's state. elapsedTime is taken from startTime, which pauses have already
					// shifted.
					if (!roundStopped) {
						world.update();
						player.tick();
						hud.update();
						this.elapsedTime = System.currentTimeMillis() - this.startTime;
						break;
					}

					// Clearing paused once the round has stopped lets the end-of-round check above
					// run on later ticks, since a paused tick returns before it.
					paused = false;
					break;

				case 5:
					if (pendingSound) {
						Mid.playTrack((byte) 2, 1);
						pendingSound = false;
					}

					// reveal the next score value after a short delay
					if (awaitingStart && System.currentTimeMillis() >= this.stageTime) {
						// Each second one more result line appears. At 6 the reveal stops and any
						// pending unlock dialog opens.
						++this.scoreStage;

						if (this.scoreStage == 6) {
							awaitingStart = false;
							showRoundMessage();
							break;
						}
						this.stageTime = System.currentTimeMillis() + 1000L;
					}

					return;

				default:
					return;

			}

		} catch (Throwable ex) {
		}

	}

	private void showStartMenu() {
		// justLaunched is true here, so nothing from a round is released and the menu is built
		// with type -1.
		this.showMenu(true, false);
	}

	/**
	 * Creates and starts the thread the first time only; later calls, as from a second startApp,
	 * do nothing.
	 */
	public final void start() {
		if (this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.running = true;
			this.gameThread.start();
		}
	}

	public final void stop() {
		// Only clears the flag: run ends after its current pass, and paint stops drawing.
		this.running = false;
	}

	protected final void hideNotify() {
		try {
			// Hides are ignored before the first showNotify. A hide while shown pauses a live
			// round and stops the audio, and visibility stays 0 so the next showNotify shows the
			// resume screen.
			if (visibility == 3) {
				return;
			}
			if (visibility == 0) {
				if (state == 0 && player != null && !player.dead) {
					this.pauseGame();
				}
				if (GameMenu.soundOn) {
					Mid.stopBeforeSwitch();
					Mid.stopMusic();
				}
			}
		} catch (Throwable ex) {
		}
	}

	protected final void showNotify() {
		// The first show only marks the midlet as started and arms hide handling.
		if (!this.midlet.started) {
			this.midlet.started = true;
			Core.visibility = 0;
		} else if (visibility == 0) {
			// A later show with visibility 0 means the canvas came back after a hide. The state is
			// saved, the resume screen is painted at once, and the app waits for a key.
			previousState = state;
			Core.setState((byte) 6);
			repaint();
			serviceRepaints();
			visibility = 1;
		} else if (visibility == 2) {
			// visibility 2 comes from a key on the resume screen. The music that was playing
			// before is restarted, the saved state is restored, and a round in state 0 is resumed.
			if (GameMenu.soundOn && GameMenu.isOpen()) {
				Mid.playTrack(lastMenuEvent == 6 ? (byte) 1 : (byte) 0, lastMenuEvent == 6 ? 1 : -1);
			} else if (Core.isMenuState(previousState)) {
				Mid.playTrack((byte) 0, -1);
			} else if (previousState == 5) {
				Mid.playTrack((byte) 2, 1);
			}

			Core.visibility = 0;
			Core.setState(previousState);
			if (Core.state == 0) {
				this.resumeGame();
			}
		}
	}

	public final void keyPressed(int keyCode) {
		try {
			// Keys are routed in priority order. They are ignored while stopped, transitioning or
			// loading, and any key leaves the resume screen. After that an open menu, then a
			// visible dialog, take the key before the per-state handlers.
			if (!this.running) {
				return;
			}
			if (transitioning) {
				return;
			}

			if (state == 6) {
				Core.visibility = 2;
				showNotify();
				return;
			} else if (state == 4) {
				return; // loading screen
			}
			if (GameMenu.isOpen()) {
				menu.keyPressed(keyCode);
				return;
			}

			if (UiState.isVisible()) {
				handleSoftKey(keyCode);
				return;
			}

			switch (state) {
				case 0:
					handleGameKey(keyCode);
					break;

				case 1:
					handleLevelSelectKey(keyCode);
					return;

				case 2:
					handleOptionsKey(keyCode);
					return;

				case 5:
					handleScoreKey(keyCode);
					return;

				case 7:
					handleNameEntryKey(keyCode);
					return;

				default:
					return;

			}
		} catch (Throwable ex) {

		}
	}

	private void handleSoftKey(int keyCode) {
		// action stays 2 for keys not listed here, and the same value from UiState.handleKey also
		// leaves the dialog open and unchanged.
		byte action = 2;
		// Each key is accepted as its negative code or as a digit key: in the MIDP numeric key
		// codes 52 is 4, 54 is 6 and 53 is 5.
		if (keyCode == -3 || keyCode == 52) {
			int keyIndex = UiState.leftKey;
			action = UiState.handleKey(keyIndex);
		} else if (keyCode == -4 || keyCode == 54) {
			int keyIndex = UiState.rightKey;
			action = UiState.handleKey(keyIndex);
		} else if (keyCode == -5 || keyCode == 53) {
			int keyIndex = UiState.selectKey;
			action = UiState.handleKey(keyIndex);
		} else if (keyCode == -6) {
			int keyIndex = UiState.selectKey;
			action = UiState.handleKey(keyIndex);
		}

		if (action == 2) {
			return;
		}
		switch (action) {
			case 0:
				// A yes answer carries out whichever question was pending: restart the level,
				// leave for the main menu, or resume the round.
				if (this.confirmPending) {
					this.confirmPending = false;
					this.startLevel(this.currentLevel);
				} else if (this.restartPending) {
					this.restartPending = false;
					this.musicNeedsRestart = true;
					this.showMenu(false, false);
				} else if (this.exitPending) {
					this.exitPending = false;
					this.resumeGame();
				}

				break;

			case 1:
				// A no answer only drops the pending question.
				if (this.confirmPending) {
					this.confirmPending = false;
				} else if (this.restartPending) {
					this.restartPending = false;
				}

				break;

			default:
				break;

		}

		// Tutorial messages are chained. When the first one is closed (messageIndex is now 1), the
		// next one replaces it in the same dialog and the method returns with the dialog still
		// open. Closing any other message resumes the round.
		if (this.messagePending) {
			if (this.messageIndex == 1) {
				this.showNextMessage();
				return;
			}

			this.messagePending = false;
			this.resumeGame();
		}

		// The hud is asked to redraw because the dialog was painted over it.
		UiState.hide();
		if (hud != null) {
			hud.requestRedraw();
		}
	}

	private void handleLevelSelectKey(int keyCode) {
		switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// Select starts the level only if it is open in the current difficulty slot.
				// Otherwise a dialog explains the lock.
				boolean unlocked = false;
				switch (this.selectedSaveSlot) {
					case 0:
						unlocked = this.unlockedSlot0[this.currentLevel];
						break;

					case 1:
						unlocked = this.unlockedSlot1[this.currentLevel];
						break;

					case 2:
						unlocked = this.unlockedSlot2[this.currentLevel];
						break;
				}
				if (unlocked) {
					this.startLevel(this.currentLevel);
					// Starting the tutorial from this screen restarts the run of tutorial rounds.
					if (this.currentLevel == 0) {
						this.messageIndex = 0;
						this.roundCounter = 0;
					}
					break;
				}
				// A locked level names what unlocks it: slot 0 shows lockedLevelHint, the other slots
				// lockedLevelOnDifficultyHint.
				if (this.selectedSaveSlot == 0) {
					UiState.show(this.lockedLevelText, this.lockedLevelHint);
				} else {
					UiState.show(this.lockedLevelText, this.lockedLevelOnDifficultyHint);
				}
				break;

			case -4:
			case 54:
				// Browsing stops at levels 0 and 15 without wrapping.
				if (this.currentLevel < 15) {
					this.currentLevel++;
				}
				break;

			case -3:
			case 52:
				if (this.currentLevel > 0) {
					this.currentLevel--;
				}
				break;

			case -7:
				// Going back opens difficulty selection with the cursor on the first row.
				this.slotCursor = 0;
				Core.setState((byte) 7);
				break;
		}
	}

	private void handleGameKey(int keyCode) {
		// A stopped round or a dead player ignores keys. While paused only key -6 gets through,
		// and it resumes.
		if (roundStopped || player.dead) {
			return;
		}

		if (this.paused && keyCode != -6) {
			return;
		}
		// The avatar sees each key first, and a key it consumes goes no further.
		if (!this.paused && player.handleKey(keyCode, true)) {
			return;
		}

		switch (keyCode) {
			// pause the game and show the pause menu
			case -7:
				// Key -7 pauses and opens the options list. Key -6 toggles a plain pause.
				this.pauseGame();
				this.openPauseMenu();
				return;

			case -6:
				if (this.paused) {
					this.resumeGame();
					return;
				}

				this.pauseGame();
				break;

		}
	}

	private void handleOptionsKey(int keyCode) {
		switch (keyCode) {
			case -2:
			case 56:
				// Up and down wrap around the five options.
				if (this.optionIndex < this.optionCount - 1) {
					this.optionIndex++;
				} else {
					this.optionIndex = 0;
				}
				break;

			case -1:
			case 50:
				if (this.optionIndex > 0) {
					this.optionIndex--;
				} else {
					this.optionIndex = (byte) (this.optionCount - 1);
				}
				break;

			case -5:
			case 53:
				switch (this.optionIndex) {
					case 0:
						// Option 0 resumes: resumeGame corrects the clock and returnToTitle sets
						// state 0 again.
						this.resumeGame();
						Core.returnToTitle();
						break;

					case 1:
						// The sound and vibration flags are toggled in place, and drawOptions
						// shows the new value on the next paint.
						GameMenu.soundOn = !GameMenu.soundOn;
						break;

					case 2:
						GameMenu.vibrationOn = !GameMenu.vibrationOn;
						break;

					case 3:
						// Options 3 and 4 only raise a question, and handleSoftKey carries it out
						// on a yes: 3 restarts the level and 4 leaves for the main menu.
						this.confirmPending = true;
						UiState.showChoice(this.restartTitle, this.restartQuestion, (byte) 2, false);
						break;

					case 4:
						this.restartPending = true;
						UiState.showChoice(leaveTitle, leaveQuestion, (byte) 2, false);
						break;

				}
				break;

			case -7:
				// Key -7 works like option 0.
				this.resumeGame();
				Core.returnToTitle();
				break;
		}
	}

	private void handleScoreKey(int keyCode) {
		// Any key during the one-per-second reveal shows all lines at once and opens any unlock
		// dialog. After that, select keys go back to the menu.
		if (this.awaitingStart) {
			this.awaitingStart = false;
			this.scoreStage = 6;
			this.showRoundMessage();
			return;
		}

		switch (keyCode) {
			case -6:
			case -5:
			case 53:
				this.showMenu(false, true);
				break;

		}
	}

	private void handleNameEntryKey(int keyCode) {
		switch (keyCode) {
			case -7:
				// Key -7 goes back to the main menu.
				showMenu(false, false);
				return;

			case -2:
			case 56:
				// The cursor wraps over the three difficulty rows.
				slotCursor++;
				if (slotCursor > 2) slotCursor = 0;
				return;

			case -1:
			case 50:
				slotCursor--;
				if (slotCursor < 0) slotCursor = 2;
				return;

			case -6:
			case -5:
			case 53:
				// A locked difficulty opens a dialog instead of being chosen.
				if (slotCursor == 1 && !slot1Unlocked) {
					UiState.show(hardLabel.toUpperCase(), lockedDifficultyText);
					return;
				}
				if (slotCursor == 2 && !slot2Unlocked) {
					UiState.show(expertLabel.toUpperCase(), lockedDifficultyText);
					return;
				}

				// Choosing a slot reloads the save record, so currentLevel lands on the highest
				// level open in that slot, and then level selection opens.
				selectedSaveSlot = slotCursor;
				loadSaveData();
				setState((byte) 1);

				return;
		}
	}

	public final void keyReleased(int keyCode) {
		try {
			// Releases matter only during a running round with an avatar.
			if (state != 0 || player == null) {
				return;
			}

			if (!player.handleKeyRelease(keyCode)) {
				return;
			}
		} catch (Throwable ex) {

		}

	}

	// -- Fixed-point arithmetic ------------------------------------------------------------------//
	// 16.16 fixed-point: the high 16 bits hold the integer part, the low 16 bits the fraction

	public static final int fixedToInt(int fInt) {
		// An arithmetic shift, so negative values round toward minus infinity: -1.5 in 16.16 gives
		// -2.
		return (fInt >> 16);
	}

	public static final int intToFixed(int nInt) {
		// 3 becomes 196608. Integers outside -32768 to 32767 lose their high bits.
		return (nInt << 16);
	}

	public static final int fixedDivide(int nNum, int nDenom) {
		// Division by zero returns Integer.MAX_VALUE instead of throwing.
		if (nDenom == 0) {
			return Integer.MAX_VALUE;
		} else {
			// The numerator is widened and shifted 32 bits so the quotient keeps 16 fraction bits.
			// For example, 3.0 over 12.0 gives 16384, which is 0.25.
			return (int) ((((long) nNum << 32) / nDenom) >> 16);
		}
	}

	public static final int fixedMultiply(int nA, int nB) {
		// The 64-bit product of two 16.16 values has 32 fraction bits, and shifting by 16 brings
		// it back to 16.16. For example, 100.0 times 0.25 gives 25.0.
		return ((int) ((long) nA * nB >> 16));
	}

	private void startLevel(int level) {
		// cleanup the previous state
		clearLevelAssets();
		loadGameAssets(true);
		// The difficulty slot reaches FireHazard and Level before the Level is built.
		FireHazard.configure(this.selectedSaveSlot);
		Level.setDifficulty(this.selectedSaveSlot);

		// reset flags
		this.paused = false;
		Core.setState((byte) 0);
		roundStopped = false;
		roundWon = false;
		frameCounter = 0;
		this.needsRedraw = true;
		this.roundEnding = false;
		this.roundScore = 0;
		this.levelBonus = 0;
		this.lifeBonus = 0;
		this.speedBonus = 0L;

		world = new Level(level);

		hud = new BoardView();

		// The avatar starts at the level's start position, with the value from getDifficulty.
		player = new Avatar(world.startPos[0], world.startPos[1], this.getDifficulty(level));

		// One hud update so the first paint has data to show.
		hud.update();
		this.elapsedText = null;
		this.startTime = System.currentTimeMillis();
		// The limit in seconds is getTimeLimit times Level.sectionSize. A product of 100 gives 1
		// minute and 40 seconds, shown as 01:40.
		long limit = this.getTimeLimit() * Level.sectionSize;
		byte limitMinutes = (byte) (int) (limit / 60L);
		long limitSeconds = limit % 60L;

		// build the time string
		this.minutesText = "" + limitMinutes;
		// Single digits are padded with a zero.
		if (this.minutesText.length() < 2) {
			this.minutesText = "0" + this.minutesText;
		}

		this.secondsText = "" + limitSeconds;
		if (this.secondsText.length() < 2) {
			this.secondsText = "0" + this.secondsText;
		}

		this.timeLimitText = this.minutesText + ":" + this.secondsText;

		// pick the first message of the tutorial round
		if (level == 0) {
			// Each tutorial round starts at its own message: rounds 0 to 4 start at 0, 6, 13, 14
			// and 17.
			this.messagePending = false;

			switch (this.roundCounter) {
				case 0:
					this.messageIndex = 0;
					break;

				case 1:
					this.messageIndex = 6;
					break;

				case 2:
					this.messageIndex = 13;
					break;

				case 3:
					this.messageIndex = 14;
					break;

				case 4:
					this.messageIndex = 17;
					break;
			}
		}
	}

	private static void initMainFont() {
		// Needs upDownArrows, loaded earlier by loadMenuImages.
		font = new BitmapFont(0, 0, 8, -1, upDownArrows, screenWidth, screenHeight);
	}

	private static void initSmallFont() {
		smallFont = new BitmapFont(0, 1, 16, -1, upDownArrows, screenWidth, screenHeight);
	}

	/**
	 * Needs font from initMainFont. A failed image load leaves dialogBox unset.
	 */
	private static void loadMenuAssets() {
		try {
			leftRightArrows = Mid.loadImage("/leftrightarrows.png");
			dialogBox = new UiState(font, -1105623, -7770125, leftRightArrows, screenWidth, screenHeight, (byte) 0);
		} catch (Exception e) {
		}
	}

	public final void silenceAudio() {
		// Stops the current track with the same two calls that hideNotify uses.
		Mid.stopBeforeSwitch();
		Mid.stopMusic();
	}

	private void releaseResources() {
		// Drops every image, font, label and the menu so the garbage collector can reclaim them
		// before the midlet is destroyed. The UiState is disposed only if dialogBox was built.
		try {
			if (dialogBox != null) {
				UiState.dispose();
			}

			dialogBox = null;
			font = null;
			smallFont = null;
			logoImage = null;
			upDownArrows = null;
			leftRightArrows = null;
			titleImage = null;
			goozerImage = null;
			sirensImage = null;
			flashingSirensImage = null;
			popupSirensImage = null;
			levelTypesImage = null;
			lockImage = null;
			creditsRoleA = null;
			creditsRoleB = null;
			creditsRoleC = null;
			creditsRoleD = null;
			creditsRoleE = null;
			creditsPublisher = null;
			versionLabel = null;
			creditsText = null;
			playLabel = null;
			optionsLabel = null;
			helpLabel = null;
			exitLabel = null;
			aboutLabel = null;
			backLabel = null;
			mainMenuLabel = null;
			confirmLabel = null;
			levelName1 = null;
			levelName2 = null;
			levelName3 = null;
			levelName4 = null;
			levelName5 = null;
			levelName6 = null;
			levelName7 = null;
			levelName8 = null;
			levelName9 = null;
			levelName10 = null;
			levelName11 = null;
			levelName12 = null;
			levelName13 = null;
			levelName14 = null;
			levelName15 = null;
			levelName16 = null;
			levelName17 = null;
			levelName18 = null;
			this.levelNames = null;
			levelDescription1 = null;
			levelDescription2 = null;
			levelDescription3 = null;
			levelDescription4 = null;
			levelDescription5 = null;
			levelDescription6 = null;
			levelDescription7 = null;
			levelDescription8 = null;
			levelDescription9 = null;
			levelDescription10 = null;
			levelDescription11 = null;
			levelDescription12 = null;
			levelDescription13 = null;
			levelDescription14 = null;
			levelDescription15 = null;
			levelDescription16 = null;
			levelDescription17 = null;
			levelDescription18 = null;
			this.levelDescriptions = null;
			pauseLabel = null;
			resumeLabel = null;
			lockedLevelText = null;
			lockedLevelHint = null;
			lockedLevelOnDifficultyHint = null;
			restartTitle = null;
			restartQuestion = null;
			leaveTitle = null;
			leaveQuestion = null;
			pauseText = null;
			startLabel = null;
			menuLabel = null;
			quitPrompt = null;
			tutorialLabel = null;
			levelWord = null;
			escapeModeText = null;
			rescueModeText = null;
			sprinklersModeText = null;
			trainingModeText = null;
			firstRoundLabel = null;
			scoreLabel = null;
			notPlayedLabel = null;
			resultsTitle = null;
			skipLabel = null;
			continuePrompt = null;
			clearedLabel = null;
			bonusWord = null;
			lifeLabel = null;
			timeLabel = null;
			fireLabel = null;
			timeWord = null;
			recordTimeText = null;
			recordLevelText = null;
			resumeOptionLabel = null;
			soundLabel = null;
			vibrationLabel = null;
			restartOptionLabel = null;
			mainMenuOptionLabel = null;
			selectHint = null;
			onText = null;
			offText = null;
			completeText = null;
			lockedDifficultyText = null;
			statsHeader = null;
			jumpsLabel = null;
			firesPutOutLabel = null;
			burnsLabel = null;
			playTimeLabel = null;
			deathsLabel = null;
			roundsWonLabel = null;
			wallsBrokenLabel = null;
			valvesClosedLabel = null;
			hydrantsSetLabel = null;
			peopleRescuedLabel = null;
			recordsHeader = null;
			loadingWord = null;
			playAgainLabel = null;
			selectLabel = null;
			nameLabel = null;
			normalLabel = null;
			hardLabel = null;
			expertLabel = null;
			unlockSlot1Title = null;
			unlockSlot1Text = null;
			unlockSuffix = null;
			unlockSlot2Text = null;
			unlockSlot3Text = null;
			finalLabel1 = null;
			finalLabel2 = null;
			finalLabel3 = null;
			finalLabel4 = null;
			finalLabel5 = null;
			helpLine1 = null;
			helpLine2 = null;
			helpLine3 = null;
			helpLine4 = null;
			helpLine5 = null;
			helpLine6 = null;
			helpLine7 = null;
			helpLine8 = null;
			helpLine9 = null;
			helpLine10 = null;
			menuLabelE = null;
			menuLabelF = null;
			menuLabelG = null;
			menuLabelH = null;
			menuLabelI = null;
			menuLabelJ = null;
			menuLabelK = null;
			menuLabelL = null;
			menuLabelM = null;
			menuLabelN = null;
			menuLabelO = null;
			menuLabelP = null;
			menuLabelQ = null;
			menuLabelR = null;
			menuLabelS = null;
			menuLabelT = null;
			menuLabelU = null;
			menuLabelV = null;
			menuLabelW = null;
			menuLabelX = null;
			menuLabelY = null;
			menuLabelZ = null;
			if (this.menu != null) {
				this.menu.dispose();
			}
			this.menu = null;

			System.gc();
		} catch (Throwable ex) {
		}
	}

	private void showLevelIntro(Graphics g) {
		// Draws level selection: header, soft key labels, level title, mode icon with arrows and
		// lock, mode text, and best score.
		this.drawSplash(g);

		// scroll the header when it is wider than the screen
		String displayName = this.selectLabel + " " + levelWord;
		// A header wider than the screen scrolls from right to left and starts again at the right
		// edge once it has left the screen completely.
		if (smallFont.stringWidth(displayName) > screenWidth) {
			smallFont.drawString(g, this.selectLabel + " " + levelWord, scrollOffset, this.menuTextY, 4);
			scrollOffset--;
			if (scrollOffset < -smallFont.stringWidth(displayName)) {
				scrollOffset = screenWidth;
			}
		} else {
			smallFont.drawCentered(g, this.selectLabel + " " + levelWord, screenWidth >> 1, this.menuTextY);
		}

		// The start and quit labels show only while no dialog is open.
		if (!UiState.isVisible()) {
			font.drawString(g, startLabel, 2, this.menuFooterY, 4);
			font.drawString(g, quitPrompt, screenWidth - 2, this.menuFooterY, 8);
		} else {
			font.drawString(g, this.selectLabel, 2, this.menuFooterY, 4);
		}

		int centerX = screenWidth >> 1;
		int labelY = this.levelTitleY;

		BitmapFont currentFont;
		Graphics currentGraphics;
		String levelLabel;

		if (this.currentLevel == 0) {
			currentFont = font;
			currentGraphics = g;
			levelLabel = tutorialLabel;
		} else {
			currentFont = font;
			currentGraphics = g;
			levelLabel = levelWord + " " + this.currentLevel;
		}

		currentFont.drawCentered(currentGraphics, levelLabel, centerX, labelY);
		// The icon sits font.height plus 4 pixels below the title.
		labelY = this.levelTitleY + (font.height + 4);
		int clipX = centerX - 22;
		int clipWidth = 45;

		// The clip shows one 45-pixel frame, and shifting the strip left by the type times 45
		// brings that frame into it. For example, type 2 draws the strip at clipX minus 90.
		g.setClip(clipX, labelY, clipWidth, 45);
		g.drawImage(levelTypesImage, clipX - this.levelTypes[this.currentLevel] * clipWidth, labelY, 20);

		// Each arrow clip is half the strip wide, so it shows a single arrow.
		int arrowOffset = leftRightArrows.getWidth() >> 1;
		int arrowY = labelY + (22 - (leftRightArrows.getHeight() >> 1));

		// The arrows blink: they show on painted frames whose count modulo 20 is 11 to 19, and
		// only when there is a level in that direction.
		if (this.currentLevel > 0 && frameCounter % 20 > 10) {
			g.setClip(((screenWidth >> 1) - 22) - arrowOffset - 2, arrowY, arrowOffset, leftRightArrows.getHeight());
			g.drawImage(leftRightArrows, ((screenWidth >> 1) - 22) - arrowOffset - 2, arrowY, 20);
		}

		if (this.currentLevel < 15 && frameCounter % 20 > 10) {
			// Anchor 17 (top, horizontal centre) centres the strip on the clip's left edge, so the
			// clip shows the strip's second half.
			g.setClip(((screenWidth >> 1) + 22) + 2, arrowY, arrowOffset, leftRightArrows.getHeight());
			g.drawImage(leftRightArrows, ((screenWidth >> 1) + 22) + 2, arrowY, 17);
		}

		// The lock is drawn at the icon's top right corner, inset by 4 pixels.
		int lockX = ((screenWidth >> 1) + 22) - lockImage.getWidth() - 4;
		boolean isUnlocked = false;

		switch (this.selectedSaveSlot) {
			case 0:
				isUnlocked = this.unlockedSlot0[this.currentLevel];
				break;

			case 1:
				isUnlocked = this.unlockedSlot1[this.currentLevel];
				break;

			case 2:
				isUnlocked = this.unlockedSlot2[this.currentLevel];
				break;
		}

		if (!isUnlocked) {
			g.setClip(lockX, labelY + 4, lockImage.getWidth(), lockImage.getHeight());
			g.drawImage(lockImage, lockX, labelY + 4, 20);
		}

		// 49 is the 45-pixel icon plus a 4-pixel gap.
		labelY += 49;
		centerX = screenWidth >> 1;
		String difficultyLabel;

		// An unknown mode value draws nothing on this line.
		switch (this.levelTypes[this.currentLevel]) {
			case 0:
				difficultyLabel = this.rescueModeText;
				font.drawCentered(g, difficultyLabel, centerX, labelY);
				break;

			case 1:
				difficultyLabel = this.sprinklersModeText;
				font.drawCentered(g, difficultyLabel, centerX, labelY);
				break;

			case 2:
				difficultyLabel = this.escapeModeText;
				font.drawCentered(g, difficultyLabel, centerX, labelY);
				break;

			case 3:
				difficultyLabel = this.trainingModeText;
				font.drawCentered(g, difficultyLabel, centerX, labelY);
				break;
		}

		labelY += font.height;

		// A positive best score wins. Otherwise locked levels say so and unlocked ones show
		// notPlayedLabel.
		if (this.currentLevel != 0) {
			if (this.bestScores[this.currentLevel] > 0) {
				difficultyLabel = this.scoreLabel + ": " + this.bestScores[this.currentLevel];
			} else if (!isUnlocked) {
				difficultyLabel = levelWord + " " + this.lockedLevelText;
			} else {
				difficultyLabel = this.notPlayedLabel;
			}
		} else {
			difficultyLabel = this.firstRoundLabel;
		}
		font.drawCentered(g, difficultyLabel, centerX, labelY);
	}

	private void drawResults(Graphics g) {
		// Draws the results screen. The soft key label reads skip during the reveal and continue
		// once it is done.
		this.drawSplash(g);
		smallFont.drawCentered(g, this.resultsTitle, screenWidth >> 1, this.menuTextY);

		if (!UiState.isVisible()) {
			if (this.awaitingStart) {
				font.drawString(g, this.skipLabel.toUpperCase(), 2, this.menuFooterY, 4);
			} else {
				font.drawString(g, this.continuePrompt.toUpperCase(), 2, this.menuFooterY, 4);
			}
		} else {
			font.drawString(g, this.selectLabel, 2, this.menuFooterY, 4);
		}

		String clearedText = this.clearedLabel + ": " + Integer.toString(this.levelBonus);
		int textWidth = font.stringWidth(clearedText);
		// Left x of the centred cleared line; the minus binds before the shift. An 80-pixel line
		// at width 128 gives 24.
		int centerX = screenWidth - textWidth >> 1;
		// The right end of that line minus the width of its number and a space. Labels and values
		// share this x with different anchors, so they meet on one column.
		int labelLeftEdge = screenWidth - centerX - font.stringWidth(Integer.toString(this.levelBonus) + " ") - 1;
		// The block is eight lines high and centred in the menu content area. Rows 0, 2, 3, 4, 5
		// and 7 are used.
		int blockHeight = font.height * 8;
		int startY = this.menuTop + (this.menuHeight >> 1) - (blockHeight >> 1);

		// each stage reveals one more line
		switch (this.scoreStage) {
			case 6:
				font.drawCentered(g, "TOTAL: " + this.roundScore, screenWidth >> 1, startY + (font.height * 7));
				// fall through

			case 5:
				font.drawString(g, this.lifeLabel + " " + this.bonusWord + ": ", labelLeftEdge, startY + (font.height * 5), 8);
				font.drawString(g, " " + this.lifeBonus, labelLeftEdge, startY + (font.height * 5), 4);
				// fall through

			case 4:
				font.drawString(g, this.timeLabel + " " + this.bonusWord + ": ", labelLeftEdge, startY + (font.height * 4), 8);
				font.drawString(g, " " + this.speedBonus, labelLeftEdge, startY + (font.height * 4), 4);
				// fall through

			case 3:
				font.drawString(g, this.fireLabel + " " + this.bonusWord + ": ", labelLeftEdge, startY + (font.height * 3), 8);
				font.drawString(g, " " + this.fireBonus, labelLeftEdge, startY + (font.height * 3), 4);
				// fall through

			case 2:
				font.drawString(g, this.clearedLabel + ":", labelLeftEdge, startY + (font.height * 2), 8);
				font.drawString(g, " " + this.levelBonus, labelLeftEdge, startY + (font.height * 2), 4);
				// fall through

			case 1:
				font.drawCentered(g, this.timeLabel + ": " + this.elapsedText + " (" + this.timeWord + " " + this.timeLimitText + ")", screenWidth >> 1, startY);
				break;

			default:
				break;
		}
	}

	private void loadLevelData() {
		// Sixteen entries: 0 is the tutorial, and 1 to 15 come from /map1.dat to /map15.dat.
		this.mapNames = new String[16];
		this.levelTypes = new byte[16];
		this.currentLevel = 0;
		this.mapNames[this.currentLevel] = tutorialLabel;
		this.levelTypes[this.currentLevel] = (byte) 3;
		// currentLevel doubles as the loop counter and is reset to 0 afterwards. An exception ends
		// the loop and leaves it at the level that failed.
		this.currentLevel = 1;

		try {
			showLoading(loadingWord + "...", (byte) 15);

			while (this.currentLevel < 16) {
				String path = "/map" + this.currentLevel + ".dat";
				DataInputStream stream = new DataInputStream(Mid.game.getClass().getResourceAsStream(path));

				// Each map file starts with a one-byte name length, then one byte per character,
				// then one byte of level type, and nothing more is read here. A length byte above
				// 127 is negative as a byte and gives an empty name.
				byte nameLength = (byte) stream.read();
				this.mapNames[this.currentLevel] = new String();

				for (int i = 0; i < nameLength; ++i) {
					this.mapNames[this.currentLevel] = this.mapNames[this.currentLevel] + (char) stream.read();
				}

				this.levelTypes[this.currentLevel] = (byte) stream.read();
				stream.close();
				tickLoading();
				++this.currentLevel;
			}

			this.currentLevel = 0;
		} catch (Throwable t) {
			return;
		}
	}

	public final void showNextMessage() {
		// Past the 18 entries nothing is shown.
		if (this.messageIndex >= this.levelDescriptions.length) {
			return;
		}

		this.messagePending = true;
		// Pausing stops the round clock while the message is read.
		this.pauseGame();

		String dialogTitle = this.levelNames[this.messageIndex];
		String dialogText = this.levelDescriptions[this.messageIndex];

		// When the messages are chained, the next one replaces the text in the open dialog.
		if (UiState.isVisible()) {
			UiState.replace(dialogTitle, dialogText);
		} else {
			UiState.show(dialogTitle, dialogText);
		}

		this.messageIndex = (byte) (this.messageIndex + 1);
	}

	public final boolean nextLevel() {
		// Drives the tutorial run. The first four calls replay the same level. The fifth makes
		// roundCounter 5, opens level 1 in all three slots, saves, and returns false.
		++this.roundCounter;
		if (this.roundCounter < this.roundsPerGame) {
			this.startLevel(this.currentLevel);
			campaignComplete = false;
			return true;
		}

		hud.showMessage(tutorialLabel + " " + this.completeText);
		roundWon = true;
		campaignComplete = true;
		this.unlockedSlot0[1] = true;
		this.unlockedSlot1[1] = true;
		this.unlockedSlot2[1] = true;
		this.saveData();
		return false;
	}

	public final boolean isFirstRound() {
		// True only on the tutorial level.
		return this.currentLevel == 0;
	}

	public final void showMessage(String title, String text) {
		// Pauses and opens a dialog. Through exitPending, a yes answer resumes the round.
		this.pauseGame();
		this.exitPending = true;
		UiState.show(title, text);
	}

	/*
	 * Score is the sum of a level bonus depending on the slot, a bonus per fire put out, a time bonus and an energy bonus
	 */
	private int computeScore() {
		// Example for slot 0 with firesPutOut 4, energy 3, a 120 s limit and 60 s used: 10000 +
		// 1000 + 25000 + 1500 = 37500. Lost rounds score 0.
		if (roundWon) {
			// The level bonus grows with the slot: 10000, 30000, otherwise 60000. With slot 2, two
			// fires, energy 1 and the whole limit used, the score is 60000 + 500 + 0 + 500 =
			// 61000.
			if (this.selectedSaveSlot == 0) {
				this.levelBonus = 10000;
			} else if (this.selectedSaveSlot == 1) {
				this.levelBonus = 30000;
			} else {
				this.levelBonus = 60000;
			}
			this.fireBonus = 250 * player.firesPutOut;
			// The limit is turned into milliseconds to match elapsedTime.
			this.speedBonus = timeBonus(Level.sectionSize * (this.getTimeLimit() * 1000), this.elapsedTime);
			this.lifeBonus = player.energy * 500;
			return this.levelBonus + this.fireBonus + (int) this.speedBonus + this.lifeBonus;
		} else {
			return 0;
		}
	}

	/*
	 * Time bonus for the part of the time limit left unused
	 */
	private static int timeBonus(long regulation, long real) {
		// Linear in the time left. Using 30 s of a 40 s limit gives 10000 times 50000 over 40000 =
		// 12500. The product is computed as a long.
		if (real >= regulation) {
			return 0;
		} else {
			return (int) ((regulation - real) * maxTimeBonus / regulation);
		}
	}

	private void resetRoundStats() {
		// awaitingStart is set so the next results screen starts its reveal from the first line.
		this.awaitingStart = true;
		this.scoreStage = 0;
		this.stageTime = 0L;
		this.levelBonus = 0;
		this.fireBonus = 0;
		this.lifeBonus = 0;
		this.speedBonus = 0L;
		this.roundScore = 0;
	}

	private byte getDifficulty(int level) {
		// The tutorial gives 4, and the expert slot gives 1 on every level. Otherwise levels 1 to
		// 5 give 3, 6 to 10 give 4, and 11 to 15 give 5.
		if (level == 0) {
			return 4;
		}

		if (this.selectedSaveSlot == 2) {
			return 1;
		}
		if (level < 6) return 3;
		if (level < 11) return 4;
		return 5;
	}

	private int getTimeLimit() {
		// 40 below level 6 and 48 from level 6 on. It reads currentLevel, not a parameter, so
		// callers rely on currentLevel being the level played.
		int limit = 40;

		if (this.currentLevel >= 6) {
			limit = 48;
		}

		return limit;
	}

	private void drawPauseScreen(Graphics g) {
		// Drawn after a return from hiding, and keyPressed leaves it on any key.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(goozerImage, screenWidth >> 1, screenHeight >> 1, 3);
		font.drawCentered(g, pauseText, screenWidth >> 1, screenHeight - (font.height * 2));
	}

	private static void drawBoardFrame(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		// Adds a two-tone frame around the UiState box. The outer border has its top and left in
		// one colour and its bottom and right in the other. The inner border between header (font
		// height plus 8) and footer (font height plus 6) swaps the colours so it looks inset.
		int startY = UiState.top();

		g.setClip(0, 0, screenWidth, screenHeight);
		int borderColor1 = -690051;
		int borderColor2 = -8515306;

		int boxWidth = UiState.right() - UiState.left();
		int boxHeight = UiState.bottom() - UiState.top();
		int headerHeight = font.height + 8;
		int footerHeight = font.height + 6;
		int outerX = UiState.left();
		int outerY = UiState.top();

		g.setColor(borderColor1);
		g.fillRect(outerX, outerY, boxWidth, 3); // top line
		g.fillRect(outerX, outerY, 3, boxHeight); // left line
		g.setColor(borderColor2);
		g.fillRect(outerX + 3, outerY + (boxHeight - 3), boxWidth - 3, 3); // bottom line
		g.fillRect(outerX + (boxWidth - 3), UiState.top() + 3, 3, boxHeight - 3 - 1); // right line

		int contentX = UiState.left() + 5;
		int contentY = UiState.top() + headerHeight;
		g.setColor(borderColor2);
		g.fillRect(contentX, contentY, boxWidth - 10, 3); // top line
		g.fillRect(contentX, contentY, 3, boxHeight - (headerHeight + footerHeight) + 3); // left line
		g.setColor(borderColor1);
		g.fillRect(UiState.right() - 5 - 3, contentY + 3, 3, boxHeight - (headerHeight + footerHeight) - 3); // right line
		g.fillRect(UiState.left() + 5 + 3, UiState.bottom() - footerHeight, boxWidth - 10 - 3, 3); // bottom line

		int spriteX = UiState.left() + 1;
		// Anchor 36 (bottom, left) puts the siren sprite just above the box's top edge.
		g.drawImage(popupSirensImage, spriteX, startY, 36);
	}

	private static void loadGameAssets(boolean showProgress) {
		// Returns early once the avatar images are loaded, which is taken to mean the whole set
		// is. With showProgress the seven steps tick seven times against a maximum of 7.
		if (Avatar.imagesLoaded) {
			return;
		}

		if (showProgress) {
			showLoading(Core.loadingWord + "...", (byte) 7);
		}

		Avatar.loadImages();

		if (showProgress) {
			Mid.game.tickLoading();
		}

		Pickup.loadImages();

		if (showProgress) {
			Mid.game.tickLoading();
		}

		FireHazard.loadImages();

		if (showProgress) {
			Mid.game.tickLoading();
		}

		Platform.loadImages();

		if (showProgress) {
			Mid.game.tickLoading();
		}

		BoardView.loadImages();

		if (showProgress) {
			Mid.game.tickLoading();
		}

		Hydrant.loadImages();

		if (showProgress) {
			Mid.game.tickLoading();
		}

		Mid.playSuccessEffect();

		if (showProgress) {
			Mid.game.tickLoading();
		}
	}

	private static void unloadAssets() {
		// Counterpart of loadGameAssets: it drops every in-game image set and the ending track.
		Avatar.clearImages();
		Pickup.unloadImages();
		FireHazard.unloadImages();
		Platform.unloadImages();
		BoardView.unloadImages();
		Hydrant.unloadImages();
		Mid.releaseEndingTrack();
		System.gc();
	}

	private static void loadLevelAssets() {
		// skip loading if already in memory
		if (levelTypesImage != null) {
			return;
		}

		// The text stays empty until textsLoaded is set. The six ticks match the maximum of 6, and
		// two of them come before any work.
		showLoading(!Mid.game.textsLoaded ? "" : Core.loadingWord + "...", (byte) 6);

		Mid.game.tickLoading();
		Mid.game.tickLoading();

		levelTypesImage = Mid.loadImage("/levelTypes.png");

		Mid.game.tickLoading();

		lockImage = Mid.loadImage("/lock.png");

		Mid.game.tickLoading();

		Mid.playFirstSong();

		Mid.game.tickLoading();

		// smallFont is built last, and only through this method.
		initSmallFont();

		Mid.game.tickLoading();
	}

	private static void clearLevelAssets() {
		// Counterpart of loadLevelAssets. Because levelTypesImage becomes null, the next
		// loadLevelAssets reloads everything.
		smallFont = null;
		levelTypesImage = null;
		lockImage = null;
		Mid.releaseBasicTrack();
		System.gc();
	}

	private static void loadMenuImages() {
		// The goozer and siren images are kept for the whole session, and releaseResources is the
		// only place that drops them.
		goozerImage = Mid.loadImage("/goozer.png");
		sirensImage = Mid.loadImage("/nonFlashingSirens.png");
		flashingSirensImage = Mid.loadImage("/flashingSirens.png");
		popupSirensImage = Mid.loadImage("/popupSirens.png");
		upDownArrows = Mid.loadImage("/updownarrows.png");
		initMainFont();
		loadMenuAssets();
	}

	private static void loadLogo() {
		logoImage = Mid.loadImage("/logo1.png");
		titleImage = Mid.loadImage("/title.png");
	}

	private static void releaseLogo() {
		// Called for menu event 2, after which getPreviewImages returns a null logo.
		logoImage = null;
		titleImage = null;
		System.gc();
	}

	private void drawNameEntry(Graphics g) {
		// Draws difficulty selection: a two-line header, soft key labels, and three rows with
		// sirens on the chosen row and locks on closed slots.
		this.drawSplash(g);
		// draw the name header
		int textY_1 = this.menuTextY;

		BitmapFont headerFont;
		String headerText;
		// Both branches use smallFont. The wider of the two labels decides whether the header
		// scrolls.
		if (smallFont.stringWidth(this.selectLabel) > smallFont.stringWidth(this.nameLabel)) {
			headerFont = smallFont;
			headerText = this.selectLabel;
		} else {
			headerFont = smallFont;
			headerText = this.nameLabel;
		}
		int textWidth_1 = headerFont.stringWidth(headerText);
		if (textWidth_1 > screenWidth) {
			// Scrolling draws both labels on one line. Otherwise they are stacked.
			smallFont.drawString(g, this.selectLabel + " " + this.nameLabel, scrollOffset, this.menuTextY, 4);
			scrollOffset--;
			if (scrollOffset < -textWidth_1) {
				scrollOffset = screenWidth;
			}
		} else {
			smallFont.drawCentered(g, this.selectLabel, screenWidth >> 1, textY_1);
			smallFont.drawCentered(g, this.nameLabel, screenWidth >> 1, textY_1 + smallFont.height);
		}

		if (!UiState.isVisible()) {
			font.drawString(g, this.selectLabel, 2, this.menuFooterY, 4);
			font.drawString(g, menuLabel.toUpperCase(), screenWidth - 2, this.menuFooterY, 8);
		} else {
			font.drawString(g, this.selectLabel, 2, this.menuFooterY, 4);
		}

		// Three rows of itemHeight with two gaps, centred in the content area below one small-font
		// line.
		int totalHeight = (3 * GameMenu.itemHeight) + (2 * this.menuRowSpacing);
		int availableHeight = this.menuHeight - smallFont.height;
		int startY = this.menuTop + smallFont.height + (availableHeight >> 1) - (totalHeight >> 1);
		int centerX = screenWidth >> 1;
		int optionHeight = GameMenu.itemHeight >> 1;
		// Offset that centres the text vertically within a row.
		int textVerticalOffset = optionHeight - (font.height >> 1);

		font.drawCentered(g, this.normalLabel, centerX, startY + textVerticalOffset);
		boolean isSelected = this.slotCursor == 0;
		this.drawSirenRow(g, startY, isSelected);

		startY += GameMenu.itemHeight + this.menuRowSpacing;
		font.drawCentered(g, this.hardLabel, centerX, startY + textVerticalOffset);
		isSelected = this.slotCursor == 1;
		this.drawSirenRow(g, startY, isSelected);

		if (!this.slot1Unlocked) {
			// The lock is centred on the row, over its label.
			int lockX = (screenWidth >> 1) - (lockImage.getWidth() >> 1);
			int lockY = startY + optionHeight - (lockImage.getHeight() >> 1);
			g.setClip(lockX, lockY, lockImage.getWidth(), lockImage.getHeight());
			g.drawImage(lockImage, lockX, lockY, 20);
		}

		startY += GameMenu.itemHeight + this.menuRowSpacing;
		font.drawCentered(g, this.expertLabel, centerX, startY + textVerticalOffset);
		if (!this.slot2Unlocked) {
			int lockX = (screenWidth >> 1) - (lockImage.getWidth() >> 1);
			int lockY = startY + optionHeight - (lockImage.getHeight() >> 1);
			g.setClip(lockX, lockY, lockImage.getWidth(), lockImage.getHeight());
			g.drawImage(lockImage, lockX, lockY, 20);
		}
		isSelected = this.slotCursor == 2;
		this.drawSirenRow(g, startY, isSelected);
	}

	private void showRoundMessage() {
		// Checks the three flags in order, shows only the first one that is raised, and clears it.
		if (this.showFinalUnlock) {
			this.showFinalUnlock = false;
			UiState.show(unlockSlot1Title, unlockSlot1Text);
		} else if (this.showSlot1Unlock) {
			this.showSlot1Unlock = false;
			String dialogTitle = this.hardLabel.toUpperCase() + " " + this.unlockSuffix;
			UiState.show(dialogTitle, this.unlockSlot2Text);
		} else if (this.showSlot2Unlock) {
			this.showSlot2Unlock = false;
			String dialogTitle = this.expertLabel.toUpperCase() + " " + this.unlockSuffix;
			UiState.show(dialogTitle, this.unlockSlot3Text);
		}
	}

	private void loadSaveData() {
		try {
			// Opening with create false throws when no store exists, and that case lands in
			// resetSaveData.
			RecordStore save = RecordStore.openRecordStore("GAME", false);

			RecordEnumeration recordEnum = save.enumerateRecords(null, null, false);
			// Only the first enumerated record is read. saveData recreates the store with one
			// record each time.
			ByteArrayInputStream bais = new ByteArrayInputStream(recordEnum.nextRecord());
			DataInputStream dis = new DataInputStream(bais);
			// A record that is cut short raises an IOException, which is swallowed. Values already
			// read are kept, entries of arrays already allocated stay false or 0, and fields not
			// yet reached keep their earlier values.
			try {
				// Layout: 16 booleans for each of the three slots, 15 best scores, 10 statistics,
				// then 2 slot flags. That is 48 + 60 + 40 + 2 = 150 bytes.
				this.unlockedSlot0 = new boolean[16];

				for (int i = 0; i < this.unlockedSlot0.length; ++i) {
					this.unlockedSlot0[i] = dis.readBoolean();

					// Levels 0 and 1 are open whatever the record says.
					if (i == 0 || i == 1) {
						this.unlockedSlot0[i] = true;
					}

					// The last match wins, so currentLevel ends on the highest open level of the
					// selected slot.
					if (this.unlockedSlot0[i] && this.selectedSaveSlot == 0) {
						this.currentLevel = i;
					}
				}

				this.unlockedSlot1 = new boolean[16];

				for (int i = 0; i < this.unlockedSlot1.length; ++i) {
					this.unlockedSlot1[i] = dis.readBoolean();

					if (i == 0 || i == 1) {
						this.unlockedSlot1[i] = true;
					}

					if (this.unlockedSlot1[i] && this.selectedSaveSlot == 1) {
						this.currentLevel = i;
					}
				}

				this.unlockedSlot2 = new boolean[16];

				for (int i = 0; i < this.unlockedSlot2.length; ++i) {
					this.unlockedSlot2[i] = dis.readBoolean();

					if (i == 0 || i == 1) {
						this.unlockedSlot2[i] = true;
					}

					if (this.unlockedSlot2[i] && this.selectedSaveSlot == 2) {
						this.currentLevel = i;
					}
				}

				this.bestScores = new int[16];
				this.bestScores[0] = -1;

				for (int i = 1; i < 16; ++i) {
					this.bestScores[i] = dis.readInt();
				}

				this.jumpCount = dis.readInt();
				this.totalFiresPutOut = dis.readInt();
				this.burnCount = dis.readInt();
				this.totalPlayMinutes = dis.readInt();
				this.deathCount = dis.readInt();
				this.roundsWon = dis.readInt();
				this.wallsBroken = dis.readInt();
				this.valvesClosed = dis.readInt();
				this.hydrantsSet = dis.readInt();
				this.peopleRescued = dis.readInt();

				this.slot1Unlocked = dis.readBoolean();
				this.slot2Unlocked = dis.readBoolean();
			} catch (IOException e) {
			}

			save.closeRecordStore();
		} catch (Exception e) {
			resetSaveData();
		}
	}

	private void saveData() {
		try {
			// Writes the same layout that loadSaveData reads, in the same order.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			for (int i = 0; i < this.unlockedSlot0.length; ++i) {
				dos.writeBoolean(this.unlockedSlot0[i]);
			}

			for (int i = 0; i < this.unlockedSlot1.length; ++i) {
				dos.writeBoolean(this.unlockedSlot1[i]);
			}

			for (int i = 0; i < this.unlockedSlot2.length; ++i) {
				dos.writeBoolean(this.unlockedSlot2[i]);
			}

			for (int i = 1; i < 16; ++i) {
				dos.writeInt(this.bestScores[i]);
			}

			dos.writeInt(this.jumpCount);
			dos.writeInt(this.totalFiresPutOut);
			dos.writeInt(this.burnCount);
			dos.writeInt(this.totalPlayMinutes);
			dos.writeInt(this.deathCount);
			dos.writeInt(this.roundsWon);
			dos.writeInt(this.wallsBroken);
			dos.writeInt(this.valvesClosed);
			dos.writeInt(this.hydrantsSet);
			dos.writeInt(this.peopleRescued);

			dos.writeBoolean(this.slot1Unlocked);
			dos.writeBoolean(this.slot2Unlocked);

			try {
				// Deleting the whole store first leaves exactly one record after addRecord. A
				// missing store is ignored.
				RecordStore.deleteRecordStore("GAME");
			} catch (RecordStoreException e) {
			}

			RecordStore save = RecordStore.openRecordStore("GAME", true);

			save.addRecord(baos.toByteArray(), 0, baos.size());
			save.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private String getTimeText() {
		// The live clock, except in the options state or while paused.
		return state != 2 && !this.paused ? this.formatElapsed(this.startTime) : this.pausedTimeText;
	}

	private String formatElapsed(long start) {
		// 125 s gives 02:05.
		long elapsedSeconds = (System.currentTimeMillis() - start) / 1000L;
		byte minutes = (byte) (int) (elapsedSeconds / 60L);
		long seconds = elapsedSeconds % 60L;

		this.minutesText = "" + minutes;
		if (this.minutesText.length() < 2) {
			this.minutesText = "0" + this.minutesText;
		}

		this.secondsText = "" + seconds;
		if (this.secondsText.length() < 2) {
			this.secondsText = "0" + this.secondsText;
		}

		return this.minutesText + ":" + this.secondsText;
	}

	private static int minutesSince(long start) {
		// Whole minutes, truncated: 119 s gives 1.
		int elapsedSeconds = (int) ((System.currentTimeMillis() - start) / 1000L);
		return elapsedSeconds / 60;
	}

	public final void endRound(boolean won) {
		// Runs once per round. Later calls are ignored until startLevel clears roundStopped.
		if (roundStopped) {
			return;
		}

		roundStopped = true;
		player.blinkPhase = false;
		roundWon = won;
		this.resetRoundStats();
		// Play minutes are truncated per round and leave out pauses, since startTime has been
		// shifted.
		this.totalPlayMinutes += minutesSince(this.startTime);

		if (roundWon) { // round successfully completed
			this.pendingSound = true;
			// The clock is frozen at the moment of the win for the results screen.
			this.elapsedText = this.getTimeText();
			this.roundScore = this.computeScore();
			this.roundsWon++;

			// A tutorial win opens nothing and records no score.
			if (this.currentLevel != 0) {
				// unlock the next level
				if (this.currentLevel + 1 < 16) {
					switch (this.selectedSaveSlot) {
						case 0:
							if (!this.unlockedSlot0[this.currentLevel + 1]) {
								this.unlockedSlot0[this.currentLevel + 1] = true;
							}
							break;

						case 1:
							if (!this.unlockedSlot1[this.currentLevel + 1]) {
								this.unlockedSlot1[this.currentLevel + 1] = true;
							}
							break;

						case 2:
							if (!this.unlockedSlot2[this.currentLevel + 1]) {
								this.unlockedSlot2[this.currentLevel + 1] = true;
							}
							break;
					}
				}

				if (this.roundScore > this.bestScores[this.currentLevel]) {
					this.bestScores[this.currentLevel] = this.roundScore;
				}
			}

			// A move to 16 means the slot's last level was won. The next slot opens, or the final
			// message is queued on expert, and currentLevel is set back to 15.
			this.currentLevel++;

			if (this.currentLevel == 16) // last level of the slot completed
			{
				if (this.selectedSaveSlot == 0 && !this.slot1Unlocked) {
					this.slot1Unlocked = true;
					this.showSlot1Unlock = true;
				} else if (this.selectedSaveSlot == 1 && !this.slot2Unlocked) {
					this.slot2Unlocked = true;
					this.showSlot2Unlock = true;
				} else if (this.selectedSaveSlot == 2) {
					this.showFinalUnlock = true;
				}

				this.newHighScore = true;
				this.currentLevel--;
			}
		} else {
			hud.showMessage((this.currentLevel == 0 ? tutorialLabel : this.recordLevelText) + " " + this.recordTimeText);
			this.roundScore = 0;
		}

		// Saved at the end of every round, won or lost.
		this.saveData();
		this.roundEnding = true;
		// updateGame moves on two seconds later.
		this.roundEndTime = System.currentTimeMillis() + 2000L;
	}

	private void pauseGame() {
		// The clock text is captured before paused is set, since getTimeText returns the live
		// clock only while not paused.
		this.pausedTimeText = this.getTimeText();
		this.pauseStart = System.currentTimeMillis();
		this.paused = true;

		if (player != null) {
			// Held input on the avatar is cleared and it is set grounded.
			player.setGrounded(true);
			player.resetInput();
		}
	}

	private void resumeGame() {
		this.paused = false;
		// Paused for 3000 ms, startTime moves 3000 ms later, so the elapsed time leaves the pause
		// out.
		this.startTime += System.currentTimeMillis() - this.pauseStart;
		// No burst of catch-up ticks after the pause.
		this.nextFrameTime = System.currentTimeMillis();

		if (player != null) {
			player.stateStartMillis = System.currentTimeMillis();
		}
	}

	private void openPauseMenu() {
		// The options list starts on its first entry each time and the avatar's command is
		// cleared.
		Core.setState((byte) 2);
		player.setGrounded(true);
		player.clearCommand();
		this.optionIndex = 0;
	}

	private static void returnToTitle() {
		// Sets state 0, the running round, through setState.
		Core.setState((byte) 0);
	}

	private void drawOptions(Graphics g) {
		// A 10-pixel margin, five rows, four gaps and another margin. With itemHeight 10 and
		// spacing 4 that is 86 pixels, centred vertically over the hud.
		int totalHeight = 10 + this.optionCount * GameMenu.itemHeight + (this.optionCount - 1) * this.menuRowSpacing + 10;

		g.setClip(0, 0, screenWidth, screenHeight);

		int spriteX = 0;
		int spriteY = (screenHeight >> 1) - (totalHeight >> 1);
		g.setColor(0);
		g.fillRect(spriteX, spriteY, screenWidth, totalHeight);

		int currentY = spriteY + 10;
		int centerX = screenWidth >> 1;

		String optionText = "";

		for (int i = 0; i < this.optionCount; ++i) {
			switch (i) {
				case 0:
					optionText = this.resumeOptionLabel;
					break;

				case 1:
					optionText = soundLabel + ": " + (GameMenu.soundOn ? onText : offText);
					break;

				case 2:
					optionText = vibrationLabel + ": " + (GameMenu.vibrationOn ? onText : offText);
					break;

				case 3:
					optionText = restartOptionLabel;
					break;

				case 4:
					optionText = mainMenuOptionLabel;
					break;

				default:
					break;
			}

			boolean active = i == this.optionIndex;

			font.stringWidth(optionText);
			this.drawSirenRow(g, currentY, active);
			font.drawCentered(g, optionText, centerX, currentY);
			currentY += GameMenu.itemHeight + this.menuRowSpacing;
		}

		if (!UiState.isVisible()) {
			int hintRight = screenWidth - 3;
			// The footer line is derived from hud.hudY, and this state is only entered from a
			// running round.
			int footerY = screenHeight - (hud.hudY >> 1) - (font.height >> 1);
			font.drawString(g, selectHint, hintRight, footerY, 8);
		} else {
			// While a dialog is open, the label is drawn only when UiState reports a footer.
			if (!UiState.hasFooter()) {
				return;
			}

			int footerY = screenHeight - (hud.hudY >> 1) - (font.height >> 1);
			font.drawString(g, this.selectLabel, 10, footerY, 4);

		}
	}

	private static void showLoading(String text, byte progressMax) {
		// Records the state to return to and starts counting from zero.
		stateBeforeLoading = state;
		Core.setState((byte) 4);
		loadingText = text;
		loadProgressMax = progressMax;
		loadProgress = 0;
	}

	// advances the loading screen and returns to the previous state when done
	private void tickLoading() {
		// Loads run inside a tick or a key handler, where the loop cannot paint, so each step
		// forces a paint now.
		++loadProgress;
		repaint();
		serviceRepaints();
		// The next frame is pushed 40 ms ahead so the loop does not rush after the load.
		this.nextFrameTime = System.currentTimeMillis() + 40L;
		if (loadProgress >= loadProgressMax) {
			// When the count reaches the maximum, the earlier state comes back through setState.
			setState(stateBeforeLoading);
		}
	}

	private void drawLoadingScreen(Graphics g) {
		try {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// The goozer image plus four text lines form the block, centred vertically.
			int blockHeight = goozerImage.getHeight() + font.height * 4;
			int currentY = (screenHeight >> 1) - (blockHeight >> 1);

			g.drawImage(goozerImage, screenWidth >> 1, currentY, 17);

			currentY += goozerImage.getHeight() + font.height;

			if (this.textsLoaded) {
				// The percentage shows only after a language has loaded.
				font.drawCentered(g, loadingText + " (" + progressWidth(100, loadProgress, loadProgressMax) + "%)", screenWidth >> 1, currentY);
			}

			currentY += font.height;
			currentY += font.height * 2;
			drawProgressBar(g, screenWidth >> 1, currentY, screenWidth * 3 / 4, font.height);
		} catch (Throwable ex) {
		}
	}

	private static void drawProgressBar(Graphics g, int x, int y, int width, int height) {
		g.setColor(0, 255, 0);

		g.setClip(0, 0, screenWidth, screenHeight);

		g.fillRect(x - (width >> 1), y - (height >> 1), progressWidth(width, loadProgress, loadProgressMax), height);

		g.setColor(255, 255, 255);
		g.drawRect(x - (width >> 1), y - (height >> 1), width, height);
	}

	private static int progressWidth(int width, int progress, int progressMax) {
		// 3 of 12 on a 96-pixel bar: 3.0 over 12.0 is 0.25, times 96.0 gives 24 pixels.
		int progressDivision = fixedDivide(intToFixed(progress), intToFixed(progressMax));
		int result = fixedMultiply(intToFixed(width), progressDivision);

		if (fixedToInt(result) != 100) {
			return fixedToInt(result);
		}
		return fixedToInt(result);
	}

	public static final int randomInt(int bound) {
		// A bound of 0 returns 0 instead of dividing by zero.
		if (0 == bound) {
			return 0;
		}
		return Math.abs(random.nextInt()) % bound;
	}

	// -- game states --//

	private static void setState(byte state) {
		// When no tick has run since the last setState, one updateGame runs on the old state
		// before the switch. Inside a tick tickGuard is already set, so nothing nested runs.
		if (!Core.tickGuard) {
			Mid.game.updateGame();
		}
		// The scrolling headers of states 1 and 7 start again from the right edge.
		if (state == 1 || state == 7) {
			Core.scrollOffset = Core.screenWidth;
		}
		Core.state = state;
		Core.tickGuard = false;
	}

	private static boolean isMenuState(byte compare) {
		// Level and difficulty selection count as menus when the music to restart on resume is
		// chosen.
		switch (compare) {
			case 1:
			case 7:
				return true;
		}
		return false;
	}

	public final void quitGame() {
		try {
			// Saves before releasing, then stops the loop and destroys the midlet.
			this.saveData();
			this.releaseResources();
			this.stop();
			this.midlet.destroyApp(true);
		} catch (Throwable t) {
		}
	}

	public final int drawSirenRow(Graphics g, int y, boolean selected) {
		// An unselected row draws nothing but still gets the clip reset. The return value is the
		// screen centre.
		if (selected) {
			int frameWidth = flashingSirensImage.getWidth() >> 1;
			// Bottom edge that centres the siren on the row vertically.
			int bottomY = y + (GameMenu.itemHeight >> 1) + (sirensImage.getHeight() >> 1);
			// Left siren's centre x. At width 128 with panelWidth 68 and a 10-pixel frame it is 64
			// - 34 - 3 - 5 = 22.
			int leftCenterX = (screenWidth >> 1) - (panelWidth >> 1) - 3 - (frameWidth >> 1);

			int spriteX;
			int spriteY;
			int spriteWidth;
			int spriteHeight;

			// sirenFlag picks the flashing or steady frame, and the right siren below takes the
			// other one.
			if (sirenFlag) {
				spriteWidth = frameWidth;
				spriteX = leftCenterX - (spriteWidth >> 1);
				spriteHeight = flashingSirensImage.getHeight();
				spriteY = bottomY - spriteHeight;
				g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
				g.drawImage(flashingSirensImage, spriteX, spriteY, 20);
			} else {
				spriteWidth = sirensImage.getWidth() >> 1;
				spriteX = leftCenterX - (spriteWidth >> 1);
				spriteHeight = sirensImage.getHeight();
				spriteY = bottomY - spriteHeight;
				g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
				g.drawImage(sirensImage, spriteX, spriteY, 20);
			}

			// the right siren uses the second frame of the strip, in the opposite phase
			int rightCenterX = (screenWidth >> 1) + (panelWidth >> 1) + 3 + (frameWidth >> 1);

			if (!sirenFlag) {
				spriteWidth = frameWidth;
				spriteX = rightCenterX - (spriteWidth >> 1);
				spriteHeight = flashingSirensImage.getHeight();
				spriteY = bottomY - spriteHeight;
				g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
				g.drawImage(flashingSirensImage, spriteX - spriteWidth, spriteY, 20);
			} else {
				spriteWidth = sirensImage.getWidth() >> 1;
				spriteX = rightCenterX - (spriteWidth >> 1);
				spriteHeight = sirensImage.getHeight();
				spriteY = bottomY - spriteHeight;
				g.setClip(spriteX, spriteY, spriteWidth, spriteHeight);
				g.drawImage(sirensImage, spriteX - spriteWidth, spriteY, 20);
			}
		}

		// The clip goes back to the whole screen for the caller.
		g.setClip(0, 0, screenWidth, screenHeight);

		return screenWidth >> 1;
	}

	/**
	 * Returns to the slot selection screen with fresh round state
	 */
	public final void restartGame() {
		// The difficulty screen is drawn by Core itself, so the menu is disposed.
		if (this.menu != null) {
			this.menu.dispose();
			this.menu = null;
		}

		// The map resources are read the first time only.
		if (!this.mapsLoaded) {
			this.loadLevelData();
			this.mapsLoaded = true;
		}

		this.selectedSaveSlot = 0;
		this.slotCursor = 0;
		// loadSaveData runs after slot 0 is chosen, so currentLevel lands on the highest level
		// open in slot 0.
		Core.setState((byte) 7);
		loadSaveData();
		this.roundCounter = 0;
		roundWon = false;
		roundStopped = false;
		this.roundEnding = false;
		this.needsRedraw = true;
		this.newHighScore = false;
		this.musicNeedsRestart = false;
		campaignComplete = false;
		this.showFinalUnlock = false;
	}

	public final void playMusic() {
		// Plays only when sound is on, with the same arguments showNotify uses for track 0.
		if (GameMenu.soundOn) {
			Mid.playTrack((byte) 0, -1);
		}
	}

	public final void stopMusic(boolean canResume) {
		// With canResume true nothing is stopped.
		if (!canResume) {
			Mid.stopBeforeSwitch();
		}
	}

	private void showMenu(boolean justLaunched, boolean fromGame) {
		// transitioning stays set until the new menu is built.
		Core.transitioning = true;
		// Round objects are released unless this is the first launch.
		if (fromGame || !justLaunched) {
			// release the running game
			if (world != null) {
				world.release();
				world = null;
			}

			if (hud != null) {
				BoardView.reset();
				hud = null;
			}

			if (player != null) {
				Avatar.freeImages();
				player = null;
			}

			roundStopped = false;
		}

		// Game images go out and the menu assets come in, each step behind a loading screen.
		unloadAssets();
		loadLevelAssets();
		// The GameMenu statics are set before the menu is built.
		this.setupMenuConfig();

		try {
			// Menu type is -1 at first launch and 2 when not coming from a round. From a round it
			// is 6 after winning a slot's last level and 8 otherwise.
			int menuType = -1;
			if (!justLaunched) {
				if (fromGame) {
					if (this.newHighScore) {
						this.newHighScore = false;
						menuType = 6;
					} else {
						menuType = 8;
					}
				} else {
					menuType = 2;
				}
			}
			this.menu = new GameMenu(this, screenWidth, screenHeight, font, smallFont, menuType);
			// The layout figures used by the screens drawn here are copied from GameMenu.
			GameMenu.pageIndex = 1;
			this.menuTextY = GameMenu.titleY;
			this.menuFooterY = GameMenu.footerY;
			this.menuTop = GameMenu.contentTop;
			this.menuHeight = GameMenu.contentHeight;

			// Three font lines plus 8 plus 45 add up the title, the 45-pixel icon with its two
			// 4-pixel gaps, the mode line and the score line of showLevelIntro.
			int blockHeight = (font.height * 3) + 8 + 45;
			this.levelTitleY = this.menuTop + (this.menuHeight >> 1) - (blockHeight >> 1);
			this.menuRowSpacing = GameMenu.itemSpacing;
			this.sirenFlag = true;
			// Music restarts when coming back from a round or when leaving a round set
			// musicNeedsRestart.
			if (GameMenu.soundOn && !this.newHighScore && (fromGame || this.musicNeedsRestart)) {
				this.playMusic();
				this.musicNeedsRestart = false;
			}
		} catch (OutOfMemoryError oom) {
		} catch (Exception e) {
			String msg = "Core.initMenus() - Error constructing GameMenu object " + (justLaunched ? "upon starting" : "upon restoration") + "! " + e;
			this.quitGame();
			return;
		}

		Core.transitioning = false;
	}

	private void setupMenuConfig() {
		// Must run after initMainFont, since itemHeight comes from font.height.
		GameMenu.titleY = 1;
		GameMenu.wrapSelection = true;
		GameMenu.selectedIndex = -1;
		GameMenu.itemFlags = new int[] { 0 };
		GameMenu.borderSize = 3;
		GameMenu.itemHeight = font.height + 2;
		GameMenu.itemWidth = this.panelWidth - 6;
		// key codes: digits 1-9 and 0, star, pound, arrows, soft keys and fire
		GameMenu.keyCodes = new int[] { 49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 42, 35, -1, -2, -3, -4, -6, -7, -5 };
		GameMenu.scrollStep = 1;
		GameMenu.screenIds = new byte[] { 0, 8, 6, 7 };
	}

	public final void drawTitleScreen(Graphics g) {
		// Anchor 20 puts the title at the top left. Anchor 33 (bottom, centre) stands the goozer
		// image on the bottom edge.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(titleImage, 0, 5, 20);
		g.drawImage(goozerImage, screenWidth >> 1, screenHeight, 33);
	}

	public final String buildScoreReport() {
		// Statistics first, then best scores for levels 1 to 15, taken from slot 0 only. A locked
		// level shows the locked text, a positive score shows the score, and anything else shows
		// the not-played label.
		String report = statsHeader + ":";
		report += " \n\n" + jumpsLabel + " \n" + jumpCount;
		report += " \n\n" + firesPutOutLabel + " \n" + totalFiresPutOut;
		report += " \n\n" + burnsLabel + " \n" + burnCount;
		report += " \n\n" + playTimeLabel + " \n" + totalPlayMinutes;
		report += " \n\n" + deathsLabel + " \n" + deathCount;
		report += " \n\n" + roundsWonLabel + " \n" + roundsWon;
		report += " \n\n" + wallsBrokenLabel + " \n" + wallsBroken;
		report += " \n\n" + valvesClosedLabel + " \n" + valvesClosed;
		report += " \n\n" + hydrantsSetLabel + " \n" + hydrantsSet;
		report += " \n\n" + peopleRescuedLabel + " \n" + peopleRescued;
		report += " \n\n " + scoreLabel + ": \n";

		for (int i = 1; i < 16; ++i) {
			report += " \nLevel " + i + " \n";

			if (!this.unlockedSlot0[i]) {
				report += this.lockedLevelText;
			} else if (this.bestScores[i] > 0) {
				report += this.bestScores[i];
			} else {
				report += notPlayedLabel;
			}

			report += " \n";
		}

		return report;
	}

	public final void resetRecords() {
		// Wipes the progress and writes it at once.
		resetSaveData();
		saveData();
	}

	private void resetSaveData() {
		// Builds a fresh state that follows the same rules loadSaveData applies. Nothing is
		// written until saveData.
		this.unlockedSlot0 = new boolean[16];
		this.unlockedSlot1 = new boolean[16];
		this.unlockedSlot2 = new boolean[16];

		// the first two levels are always open
		for (int i = 0; i < 16; ++i) {
			boolean unlocked = i == 0 || i == 1;
			this.unlockedSlot0[i] = unlocked;
			this.unlockedSlot1[i] = unlocked;
			this.unlockedSlot2[i] = unlocked;
		}

		this.currentLevel = 0;
		this.bestScores = new int[16];
		this.bestScores[0] = -1;

		for (int i = 1; i < 16; ++i) {
			this.bestScores[i] = 0;
		}

		this.jumpCount = 0;
		this.totalFiresPutOut = 0;
		this.burnCount = 0;
		this.totalPlayMinutes = 0;
		this.deathCount = 0;
		this.roundsWon = 0;
		this.wallsBroken = 0;
		this.valvesClosed = 0;
		this.hydrantsSet = 0;
		this.peopleRescued = 0;
		this.slot1Unlocked = false;
		this.slot2Unlocked = false;
	}

	public final void onDialogClosed(byte eventType) {
		// Event 8 offers play again. A win had moved currentLevel on, so it is moved back to
		// replay the same level, and the menu is disposed once the round has started.
		if (eventType == 8) {
			if (roundWon) {
				this.currentLevel--;
			}

			this.startLevel(this.currentLevel);
			this.menu.dispose();
			this.menu = null;
		}
	}

	public final String[] getDialogButtons(byte eventType) {
		// Only event 8 has a button list.
		if (eventType == 8) {
			return new String[] { playAgainLabel };
		}
		return null;
	}

	/**
	 * Skips reloading a language that is already loaded. The twelve tickLoading calls match the
	 * maximum of 12. String indices follow the text file's order, and index 64 is read and dropped.
	 * Ids other than 0, 6, 7 and 8 leave the path empty.
	 */
	public final void loadLanguage(byte languageId) {
		try {
			if (this.textsLoaded && this.currentLanguage == languageId) {
				return;
			}

			this.currentLanguage = languageId;

			// The percentage waits for textsLoaded, so a first load shows the bar alone.
			showLoading("", (byte) 12); // set the load indicator before loading the language pack

			String textFilePath = "";

			switch (languageId) {
				case 0:
					textFilePath = "/English.txt";
					break;

				case 6:
					textFilePath = "/Czech.txt";
					break;

				case 7:
					textFilePath = "/Portuguese.txt";
					break;

				case 8:
					textFilePath = "/Turkish.txt";
					break;
			}

			// Strings are fetched by their position in the text file.
			LanguagePack languagePack = new LanguagePack(textFilePath);

			this.creditsRoleA = languagePack.getString(0);
			this.creditsRoleB = languagePack.getString(1);
			this.creditsRoleC = languagePack.getString(2);
			this.creditsRoleD = languagePack.getString(3);
			this.creditsRoleE = languagePack.getString(4);
			this.creditsPublisher = languagePack.getString(5);
			this.versionLabel = languagePack.getString(6);

			this.tickLoading();

			this.playLabel = languagePack.getString(7);
			this.optionsLabel = languagePack.getString(8);
			this.helpLabel = languagePack.getString(9);
			this.exitLabel = languagePack.getString(10);
			this.aboutLabel = languagePack.getString(11);
			this.backLabel = languagePack.getString(12);
			this.mainMenuLabel = languagePack.getString(13);
			this.confirmLabel = languagePack.getString(14);

			this.tickLoading();

			this.levelName1 = languagePack.getString(15);
			this.levelName2 = languagePack.getString(16);
			this.levelName3 = languagePack.getString(17);
			this.levelName4 = languagePack.getString(18);
			this.levelName5 = languagePack.getString(19);
			this.levelName6 = languagePack.getString(20);
			this.levelName7 = languagePack.getString(21);
			this.levelName8 = languagePack.getString(22);
			this.levelName9 = languagePack.getString(23);
			this.levelName10 = languagePack.getString(24);
			this.levelName11 = languagePack.getString(25);
			this.levelName12 = languagePack.getString(26);
			this.levelName13 = languagePack.getString(27);
			this.levelName14 = languagePack.getString(28);
			this.levelName15 = languagePack.getString(29);
			this.levelName16 = languagePack.getString(30);
			this.levelName17 = languagePack.getString(31);
			this.levelName18 = languagePack.getString(32);

			this.tickLoading();

			this.levelDescription1 = languagePack.getString(33);
			this.levelDescription2 = languagePack.getString(34);
			this.levelDescription3 = languagePack.getString(35);
			this.levelDescription4 = languagePack.getString(36);
			this.levelDescription5 = languagePack.getString(37);
			this.levelDescription6 = languagePack.getString(38);
			this.levelDescription7 = languagePack.getString(39);
			this.levelDescription8 = languagePack.getString(40);
			this.levelDescription9 = languagePack.getString(41);
			this.levelDescription10 = languagePack.getString(42);
			this.levelDescription11 = languagePack.getString(43);
			this.levelDescription12 = languagePack.getString(44);
			this.levelDescription13 = languagePack.getString(45);
			this.levelDescription14 = languagePack.getString(46);
			this.levelDescription15 = languagePack.getString(47);
			this.levelDescription16 = languagePack.getString(48);
			this.levelDescription17 = languagePack.getString(49);
			this.levelDescription18 = languagePack.getString(50);

			this.tickLoading();

			this.pauseLabel = languagePack.getString(51);
			this.resumeLabel = languagePack.getString(52);
			this.lockedLevelText = languagePack.getString(53);
			this.lockedLevelHint = languagePack.getString(54);
			this.lockedLevelOnDifficultyHint = languagePack.getString(55);
			this.restartTitle = languagePack.getString(56);
			this.restartQuestion = languagePack.getString(57);
			this.leaveTitle = languagePack.getString(58);
			this.selectHint = languagePack.getString(59);
			this.leaveQuestion = languagePack.getString(60);
			this.pauseText = languagePack.getString(61);
			this.startLabel = languagePack.getString(62);
			this.menuLabel = languagePack.getString(63);

			languagePack.getString(64);

			this.quitPrompt = languagePack.getString(65);
			this.tutorialLabel = languagePack.getString(66);
			this.levelWord = languagePack.getString(67);
			this.escapeModeText = languagePack.getString(68);
			this.rescueModeText = languagePack.getString(69);
			this.sprinklersModeText = languagePack.getString(70);
			this.trainingModeText = languagePack.getString(71);
			this.firstRoundLabel = languagePack.getString(72);
			this.scoreLabel = languagePack.getString(73);
			this.notPlayedLabel = languagePack.getString(74);
			this.resultsTitle = languagePack.getString(75);
			this.skipLabel = languagePack.getString(76);
			this.continuePrompt = languagePack.getString(77);
			this.clearedLabel = languagePack.getString(78);
			this.bonusWord = languagePack.getString(79);
			this.lifeLabel = languagePack.getString(80);
			this.timeLabel = languagePack.getString(81);
			this.fireLabel = languagePack.getString(82);
			this.timeWord = languagePack.getString(83);
			this.recordTimeText = languagePack.getString(84);
			this.recordLevelText = languagePack.getString(85);
			this.resumeOptionLabel = languagePack.getString(86);
			this.soundLabel = languagePack.getString(87);
			this.vibrationLabel = languagePack.getString(88);
			this.restartOptionLabel = languagePack.getString(89);
			this.mainMenuOptionLabel = languagePack.getString(90);
			this.onText = languagePack.getString(91);
			this.offText = languagePack.getString(92);
			this.completeText = languagePack.getString(93);
			this.lockedDifficultyText = languagePack.getString(94);

			this.tickLoading();

			this.statsHeader = languagePack.getString(95);
			this.jumpsLabel = languagePack.getString(96);
			this.firesPutOutLabel = languagePack.getString(97);
			this.burnsLabel = languagePack.getString(98);
			this.playTimeLabel = languagePack.getString(99);
			this.deathsLabel = languagePack.getString(100);
			this.roundsWonLabel = languagePack.getString(101);
			this.wallsBrokenLabel = languagePack.getString(102);
			this.valvesClosedLabel = languagePack.getString(103);
			this.hydrantsSetLabel = languagePack.getString(104);
			this.peopleRescuedLabel = languagePack.getString(105);
			this.recordsHeader = languagePack.getString(106);

			this.tickLoading();

			loadingWord = languagePack.getString(107);

			this.incompleteTitle = languagePack.getString(108);
			this.incompleteText = languagePack.getString(109);

			this.playAgainLabel = languagePack.getString(110);
			this.selectLabel = languagePack.getString(111);
			this.nameLabel = languagePack.getString(112);
			this.normalLabel = languagePack.getString(113);
			this.hardLabel = languagePack.getString(114);
			this.expertLabel = languagePack.getString(115);
			this.unlockSlot1Title = languagePack.getString(116);
			this.unlockSlot1Text = languagePack.getString(117);
			this.unlockSuffix = languagePack.getString(118);
			this.unlockSlot2Text = languagePack.getString(119);
			this.unlockSlot3Text = languagePack.getString(120);
			this.finalLabel1 = languagePack.getString(121);
			this.finalLabel2 = languagePack.getString(122);
			this.finalLabel3 = languagePack.getString(123);
			this.finalLabel4 = languagePack.getString(124);
			this.finalLabel5 = languagePack.getString(125);
			this.helpLine1 = languagePack.getString(126);
			this.helpLine2 = languagePack.getString(127);
			this.helpLine3 = languagePack.getString(128);
			this.helpLine4 = languagePack.getString(129);
			this.helpLine5 = languagePack.getString(130);
			this.helpLine6 = languagePack.getString(131);
			this.helpLine7 = languagePack.getString(132);
			this.helpLine8 = languagePack.getString(133);
			this.helpLine9 = languagePack.getString(134);
			this.helpLine10 = languagePack.getString(135);

			this.tickLoading();

			this.menuLabelE = languagePack.getString(136);
			this.menuLabelF = languagePack.getString(137);
			this.menuLabelG = languagePack.getString(138);
			this.menuLabelH = languagePack.getString(139);
			this.menuLabelI = languagePack.getString(140);
			this.menuLabelJ = languagePack.getString(141);
			this.menuLabelK = languagePack.getString(142);
			this.menuLabelL = languagePack.getString(143);
			this.menuLabelM = languagePack.getString(144);
			this.menuLabelN = languagePack.getString(145);
			this.menuLabelO = languagePack.getString(146);
			this.menuLabelP = languagePack.getString(147);
			this.menuLabelQ = languagePack.getString(148);
			this.menuLabelR = languagePack.getString(149);
			this.menuLabelS = languagePack.getString(150);

			this.tickLoading();

			this.menuLabelT = languagePack.getString(151);
			this.menuLabelU = languagePack.getString(152);

			this.tickLoading();

			this.menuLabelV = languagePack.getString(153);
			this.menuLabelW = languagePack.getString(154);
			this.menuLabelX = languagePack.getString(155);
			this.menuLabelY = languagePack.getString(156);
			this.menuLabelZ = languagePack.getString(157);

			this.tickLoading();

			// Only the role headings and the publisher heading come from the language file. The
			// names under them are fixed.
			this.creditsText = this.creditsRoleA + " \nAlex Carter \nBen Foster \nChris Dale" + " \n\n" + this.creditsRoleB
					+ " \nAlex Carter \nDan Ellis \n Evan Grant" + " \n\n" + this.creditsRoleC + " \nFrank Hale" + " \n\n" + this.creditsRoleD
					+ " \nGreg Innes" + " \n\n" + this.creditsRoleE + " \nHelen Jones \nIvan Kerr" + " \n\n" + this.creditsPublisher
					+ " \nExample Games \n2007";

			// The tutorial message arrays are built only after all 18 names and descriptions have
			// been read.
			this.levelNames = new String[] { levelName1, levelName2, levelName3, levelName4, levelName5, levelName6, levelName7, levelName8, levelName9,
					levelName10, levelName11, levelName12, levelName13, levelName14, levelName15, levelName16, levelName17, levelName18 };

			this.levelDescriptions = new String[] { levelDescription1, levelDescription2, levelDescription3, levelDescription4, levelDescription5,
					levelDescription6, levelDescription7, levelDescription8, levelDescription9, levelDescription10, levelDescription11, levelDescription12,
					levelDescription13, levelDescription14, levelDescription15, levelDescription16, levelDescription17, levelDescription18 };

			this.tickLoading();

			languagePack.close();
			// textsLoaded is set before the last tick, so the final loading frame already shows
			// text.
			this.textsLoaded = true;
			this.tickLoading();
		} catch (Throwable ex) {
			// Any failure while loading sets state 8.
			state = 8;
			final Exception exx = null;
			exx.toString();
		}
	}

	public final String[] getHelpLines() {
		// 39 entries in fixed positions, built fresh on every call. It needs a loaded language,
		// since helpLine3 and finalLabel2 are upper-cased here.
		return new String[] { this.helpLine1, this.helpLine2, quitPrompt, this.selectLabel, this.helpLine3.toUpperCase(), startLabel, this.finalLabel3,
				this.finalLabel4, this.helpLine4, this.helpLine5, this.helpLine6, onText, offText, soundLabel, this.helpLine7, this.helpLine8, vibrationLabel,
				this.helpLine9, this.helpLine10, recordsHeader, scoreLabel, this.finalLabel1, this.finalLabel2, this.finalLabel2.toUpperCase(),
				this.finalLabel3, this.finalLabel4, this.finalLabel5, versionLabel, this.creditsText, this.pauseText, versionLabel, this.playLabel,
				this.aboutLabel, this.optionsLabel, this.backLabel, this.helpLabel, this.mainMenuLabel, this.exitLabel, this.confirmLabel };
	}

	public final boolean drawSplash(Graphics g) {
		// Clears to black, then draws the splash image, which is loaded the first time and kept.
		// The return value is false.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (splashImage == null) {
			splashImage = Mid.loadImage("/splash.png");
		}

		g.drawImage(splashImage, 0, 0, 20);
		return false;
	}

	public final int getMenuIndex() {
		return 0;
	}

	public final Image[] getPreviewImages() {
		// logoImage is null after menu event 2 has called releaseLogo.
		return new Image[] { upDownArrows, logoImage };
	}

	public final void onMenuEvent(byte type, byte opt0) {
		// Type 2 drops the logo, type 4 records whether opt0 was 1, and type 8 sets the results
		// title.
		if (type == 2) {
			releaseLogo();
		} else if (type == 4) {
			if (opt0 == 1) {
				GameMenu.optionSelected = true;
			} else {
				GameMenu.optionSelected = false;
			}
		} else if (type == 8) {
			// A win shows the cleared label in capitals. A loss shows the two record texts.
			GameMenu.resultTitle = roundWon ? this.clearedLabel.toUpperCase() : this.recordLevelText + " " + this.recordTimeText;
		}

		if (GameMenu.soundOn) {
			// With sound on, type 6 switches to track 1 with a count of 1. A type 2 event right
			// after a type 6 brings back track 0 through playMusic.
			if (type == 6) {
				this.stopMusic(false);
				Mid.playTrack((byte) 1, 1);
			} else if (type == 2 && Core.lastMenuEvent == 6) {
				Mid.stopBeforeSwitch();
				this.playMusic();
			}
		}

		// Remembered so that showNotify and the next event can tell what played last.
		Core.lastMenuEvent = type;
	}

	public final String[] getMenuOptions() {
		return null;
	}
}
