/*
 * Runs one bowling match as a tick-driven state machine held in static fields. update advances the
 * phase once per tick, handleEvents passes key codes to performAction, paint draws the foreground
 * for the phase, and drawBackground repaints BowlingCanvas.backGraphics whenever a phase changes
 * the scene. init must run before startMatch. Phases run 0 (panels slide in), 1 (ready), 2 to 5
 * (place, power, aim, spin), then either straight to 8 or through 7 and 6 (marker return and
 * run-up), then 9 (PhysicsWorld moves the pins), 10 (score shown) and 11 (game over). CPU turns go
 * from 1 straight to 8 and from 8 to 10. balls[0] is the rolled ball, balls[1..10] the pins, and
 * null entries are skipped.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Match {
	public static int quarterWidth = BowlingCanvas.screenWidth / 4;

	/**
	 * Far-plane constant of the perspective. With quarterWidth a quarter of the width, the added
	 * term is about a third of 24196: for a 176-pixel width it is 24196*44/132 = 8065, giving
	 * 32261.
	 */
	public static final int projScale = 24196 + 24196 * quarterWidth / (BowlingCanvas.screenWidth - quarterWidth);

	/**
	 * At the near end (worldY 24196), projScale - worldY equals projRange, so both projections
	 * have their unit scale there.
	 */
	public static final int projRange = projScale - 24196;

	/**
	 * Height-to-width ratio in 1/960 units, so projectY's depth term h equals screenScale at the
	 * near end.
	 */
	public static final int screenScale = 960 * BowlingCanvas.screenHeight / BowlingCanvas.screenWidth;

	/**
	 * Divisor of the spin push added to velX on each rolling tick.
	 */
	public static final int wideCell = 240 * BowlingCanvas.fps;

	public static final int unit = BowlingCanvas.fps;

	/**
	 * Minimum ticks after finishFlight before phase 9 may score the shot.
	 */
	public static final int waitTicks = BowlingCanvas.fps * 3;

	/**
	 * Descending posY thresholds. Each time the rolling ball passes one, speedStep moves to the
	 * next smaller entry of iconSizes, at most one step per tick.
	 */
	public static final int speedSteps[] = { 23556, 19716, 16036, 11620, 7172, 1476 };

	public static final int stepCount = 6;

	/**
	 * Baseline of the run-up character in phase 6, 48 pixels above the bottom edge.
	 */
	public static final int panelBaseY = BowlingCanvas.screenHeight - 24 - 24;

	public static final int halfUnit = BowlingCanvas.fps / 2;

	/**
	 * Time step passed to PhysicsWorld.step on each phase-9 tick.
	 */
	public static final int fillRate = 1280 / BowlingCanvas.fps;

	/**
	 * Fixed-point factor with 14 fraction bits. It maps physics x plus offsetX, 0..7680, onto the
	 * screen width.
	 */
	public static int pixelScale;

	public static int offsetX;

	public static int scaleY;

	public static int offsetY;

	/**
	 * One x,y offset pair into Ball.ballImage per iconSizes entry, read at scale*2 and scale*2+1.
	 */
	public static final int iconOffsets[] = { 0, 31, 0, 13, 0, 0, 52, 0, 72, 23, 72, 16 };

	/**
	 * Square frame size in pixels per icon scale. Phase 9 uses index 0, and speedStep picks the
	 * index in phase 8.
	 */
	public static final int iconSizes[] = { 26, 18, 13, 10, 8, 7 };

	public static Ball balls[];

	/**
	 * Compact list of the non-null pins, activeCount long. Phase 9 sorts it by descending posY so
	 * paint can draw the farther pins first.
	 */
	public static Ball activeBalls[];

	public static int activeCount;

	public static Image skyImage;

	public static Image markerImage;

	public static Image cursorImage;

	public static Image barImage;

	public static Image strikeImage;

	public static Image spareImage;

	public static Image flashImage;

	public static Image gridImage;

	public static Image stripeImage;

	public static Image labelImage;

	public static Image warnImage;

	public static Character firstPlayer;

	public static Character secondPlayer;

	public static Character currentPlayer;

	public static Character otherPlayer;

	public static Ball shotBall;

	public static String message;

	public static String banner;

	/**
	 * While tick has not passed this value, a non-empty banner replaces message in paint.
	 */
	public static int bannerUntil;

	public static int messageY;

	public static int phase;

	/**
	 * Screen corners of the aim wedge from setAimBounds: 0 and 1 at the start row, 2 and 3 at the
	 * target row. aimX[0] == 0 means the wedge is hidden.
	 */
	public static int aimX[];

	public static int aimY[];

	public static int shotVelocity;

	public static int shotTicks;

	/**
	 * 0 while the ball is on the lane and -138 once it leaves. It is then passed as projectY's
	 * height argument, which draws the ball lower on screen.
	 */
	public static int wallHit;

	public static int speedStep;

	public static int turnTicks;

	/**
	 * Tick reference shared by phases: a time to pass in phases 0 and 10, and a start tick in
	 * phases 6, 7 and 9.
	 */
	public static int deadline;

	public static int tick;

	public static int baseY;

	/**
	 * -120 means the strike/spare card has not started. The first increment marks it as started,
	 * and later ticks slide it down.
	 */
	public static int strikeY;

	/**
	 * When true, paint skips the message and soft keys. init and drawScanlines set it, and
	 * showMenu clears it.
	 */
	public static boolean menuMode;

	public static boolean strike;

	/**
	 * Set while the score sheets still need scrolling. Phase 1 scrolls them one step per tick
	 * until it clears.
	 */
	public static boolean waitingForPlayer;

	public static int targetX;

	/**
	 * Used as the screen y of the phase label, eased towards targetX by update.
	 */
	public static int markerX;

	public static int powerTarget;

	/**
	 * Screen x of the power bar, eased towards powerTarget. -14 keeps the bar off the left edge.
	 */
	public static int displayX;

	public static int spinTarget;

	public static int spinX;

	public static String phaseLabel;

	public static int firstHitTick;

	public static int soundTick;

	/**
	 * Pin count the CPU's pickPins chose. markRandomBalls marks that many pins.
	 */
	public static int lastResult;

	/**
	 * Number of consecutive key-17 codes.
	 */
	public static int shoutCount;

	/**
	 * Order matters here. liveBodies is filled by PhysicsWorld.init before balls aliases it. baseY
	 * is zeroed before projectY(24196, 0) is measured, because projectY adds baseY. The result
	 * places the lane's near end lineSpacing pixels above the bottom of the screen.
	 */
	public static void init() {
		PhysicsWorld.init();
		balls = PhysicsWorld.liveBodies;
		activeBalls = new Ball[10];
		shotBall = balls[0];
		aimX = new int[4];
		aimY = new int[4];
		shoutCount = 0;
		baseY = 0;
		baseY = (BowlingCanvas.screenHeight - projectY(24196, 0)) - BowlingCanvas.lineSpacing;
		// 1152 + 5376 + 1152 = 7680: the lane in four-times units (0..1344 times 4) with 1152 of
		// margin on each side.
		pixelScale = (BowlingCanvas.screenWidth << 14) / 7680;
		scaleY = pixelScale;
		offsetX = 1152;
		offsetY = 0;
		menuMode = true;
		scaleY = (scaleY * 143) / 128;
	}

	public static void loadImages(Image images[]) {
		skyImage = images[6];
		markerImage = images[15];
		cursorImage = images[24];
		barImage = images[41];
		stripeImage = images[8];
		strikeImage = images[30];
		spareImage = images[23];
		flashImage = images[32];
		gridImage = images[5];
		labelImage = images[42];
		warnImage = images[7];
	}

	/**
	 * opponent may be null for a single-player match; later code tests secondPlayer for that.
	 */
	public static void startMatch(Character player, Character opponent) {
		firstPlayer = player;
		secondPlayer = opponent;
		player.setup();
		if (opponent != null)
			opponent.setup();
		setupTurn();
	}

	/**
	 * Resets the pins and the panels for the first turn. The panels start above the screen
	 * (negative slideY) and slide to targetY, and phase 0 waits one unit of ticks per player
	 * before beginTurn.
	 */
	private static void setupTurn() {
		currentPlayer = firstPlayer;
		otherPlayer = secondPlayer;
		PhysicsWorld.restoreBodies();
		for (int i = 0; i < 10; i++)
			activeBalls[i] = balls[i + 1];

		activeCount = 10;
		message = "";
		tick = 0;
		messageY = 58;
		if (secondPlayer == null) {
			firstPlayer.slideY = -Character.FRAME_HEIGHT;
			firstPlayer.targetY = 3;
			deadline = unit;
		} else {
			firstPlayer.slideY = -2 * Character.FRAME_HEIGHT;
			secondPlayer.slideY = -Character.FRAME_HEIGHT;
			firstPlayer.targetY = 3;
			secondPlayer.targetY = 3 + Character.FRAME_HEIGHT;
			deadline = 2 * unit;
		}
		waitingForPlayer = false;
		banner = "";
		bannerUntil = 0;
		phase = 0;
		drawBackground();
	}

	/**
	 * Starts a roll for currentPlayer. A CPU roll is launched at once; a human player gets a
	 * prompt and waits for key 5.
	 */
	private static void beginTurn() {
		phase = 1;
		currentPlayer.targetY = 3;
		if (secondPlayer != null)
			otherPlayer.targetY = (3 + Character.FRAME_HEIGHT) - 3;
		// The background is redrawn and the CPU banner shown only when rollIndex is a multiple of
		// 3.
		boolean frameStart = currentPlayer.scoreSheet.rollIndex % 3 == 0;
		if (phase != 0 && frameStart)
			drawBackground();

		speedStep = 0;
		turnTicks = 0;
		if (firstPlayer == currentPlayer) {
			// With two players, the second player's sheet decides whether to scroll, as in
			// startPlacing.
			ScoreSheet activeSheet = secondPlayer == null ? firstPlayer.scoreSheet : secondPlayer.scoreSheet;
			waitingForPlayer = activeSheet.needsScroll();
		}
		if (currentPlayer.isCpu) {
			if (frameStart) {
				message = "";
				banner = (new StringBuffer()).append(currentPlayer.name).append(" goes").toString();
				bannerUntil = (tick + unit);
			}
			// Pin coordinates are four times lane units, so >> 2 brings them to the 0..1344 lane
			// with 672 at its middle. When pickPins gives 0, the target moves to -144 or 1488, past
			// the lane edges on the side of the front pin.
			int cpuTargetX = activeBalls[0].posX >> 2;
			lastResult = currentPlayer.scoreSheet.pickPins(Character.CPU_LEVELS[currentPlayer.characterIndex]);
			if (lastResult == 0)
				cpuTargetX = cpuTargetX >= 672 ? 1488 : -144;
			// launch fills currentState, so startFlight can roll without the input phases.
			currentPlayer.launch(cpuTargetX);
			startFlight();
		} else {
			message = (new StringBuffer()).append("Ready, ").append(currentPlayer.name).append("?").toString();
		}
	}

	/**
	 * Enters input phase 2. Any scrolling left over from phase 1 is finished here at once, so a
	 * key press does not wait for the per-tick scroll. The label then eases from markerX down 20
	 * pixels, which takes 7 ticks at 3 pixels each.
	 */
	private static void startPlacing() {
		ScoreSheet firstSheet = firstPlayer.scoreSheet;
		ScoreSheet secondSheet = null;
		if (secondPlayer != null)
			secondSheet = secondPlayer.scoreSheet;
		ScoreSheet activeSheet = secondSheet != null ? secondSheet : firstSheet;
		if (activeSheet.needsScroll()) {
			while (activeSheet.needsScroll()) {
				firstSheet.scroll();
				if (secondSheet != null)
					secondSheet.scroll();
			}
			firstPlayer.drawLabel(firstPlayer == currentPlayer);
			if (secondPlayer != null)
				secondPlayer.drawLabel(secondPlayer == currentPlayer);
			waitingForPlayer = false;
		}
		currentPlayer.initStep(0);
		message = "";
		markerX = 3 + Character.PANEL_HEIGHT;
		targetX = markerX + 20;
		phaseLabel = "Place";
		// The power bar and spin cursor start off screen, at x -14 and at the screen width.
		powerTarget = -14;
		displayX = powerTarget;
		spinTarget = BowlingCanvas.screenWidth;
		spinX = spinTarget;
		// Hides the aim wedge until phase 4 recomputes it.
		aimX[0] = 0;
		phase = 2;
	}

	private static void startPower() {
		phaseLabel = "Power";
		// displayX is set together with powerTarget, so the bar appears at x 19 at once instead of
		// sliding in.
		powerTarget = 19;
		displayX = powerTarget;
		currentPlayer.initStep(1);
		phase = 3;
	}

	private static void startAim() {
		phaseLabel = "Aim";
		currentPlayer.initStep(2);
		phase = 4;
	}

	private static void startSpin() {
		phaseLabel = "Spin";
		spinTarget = BowlingCanvas.screenWidth - 45;
		spinX = spinTarget;
		currentPlayer.initStep(3);
		phase = 5;
	}

	/**
	 * Moves the label, power bar and spin cursor targets so update eases them away. It records the
	 * tick, and phase 7 calls startResult eight ticks later.
	 */
	private static void startReturn() {
		phaseLabel = "";
		powerTarget = -14;
		spinTarget = BowlingCanvas.screenWidth;
		targetX = 3 + Character.PANEL_HEIGHT;
		deadline = tick;
		phase = 7;
	}

	/**
	 * Run-up phase. update calls startFlight 30 ticks after deadline, by which time paint has
	 * moved the character across the screen.
	 */
	private static void startResult() {
		deadline = tick;
		phase = 6;
		drawBackground();
	}

	/**
	 * The ball starts at the near end and moves up by currentState[1] per tick. velX spreads the
	 * sideways distance currentState[2] - currentState[0] over the 23040 units between 24196 and
	 * the far line at 1156. For example, power 360 and an offset of 64 give 360*64/23040 = 1 per
	 * tick for 64 ticks. Truncating division makes the two negations cancel. shotVelocity is the
	 * spin scaled by the power's share of its maximum.
	 */
	private static void startFlight() {
		message = "";
		shotBall.posX = currentPlayer.currentState[0];
		shotBall.posY = 24196;
		shotBall.velX = -(currentPlayer.currentState[1] * (currentPlayer.currentState[2] - currentPlayer.currentState[0]))
				/ -23040;
		shotBall.velY = -currentPlayer.currentState[1];
		shotVelocity = (currentPlayer.currentState[3] * currentPlayer.currentState[1])
				/ Character.MAX_VALUES[1];
		wallHit = 0;
		shotTicks = 0;
		// phase must already be 8 when drawBackground runs, so it draws the lane and not the
		// run-up scene.
		if (phase == 6) {
			phase = 8;
			drawBackground();
		}
		phase = 8;
	}

	private static void finishFlight() {
		// Hands the ball from the scripted roll to the physics at the 2560 line. Position goes to
		// four-times units (10240 = 2560*4), and the velocity passed is three times velX and twice
		// velY.
		shotBall.initFlight(shotBall.posX << 2, 10240, ((3 * shotBall.velX) << 2) / 4, (shotBall.velY << 2) / 2);
		// Resets the card and starts the waitTicks count.
		strikeY = -120;
		deadline = tick;
		firstHitTick = 0;
		soundTick = 0;
		phase = 9;
		drawBackground();
	}

	/**
	 * Scores the shot: the count from removeInactive goes to scoreSheet.roll, and its return picks
	 * the follow-up. Results 0 and 2 restore the pins, and 2 also swaps players when there are
	 * two. Branches that leave deadline alone keep an older value that tick has already passed, so
	 * phase 10 moves on at the next tick.
	 */
	private static void resolveShot() {
		int result = PhysicsWorld.removeInactive();
		result = currentPlayer.scoreSheet.roll(result);
		currentPlayer.drawLabel(true);
		phase = 10;
		switch (result) {
		case 0:
			drawBackground();
			PhysicsWorld.restoreBodies();
			if (!currentPlayer.isCpu) {
				message = "Go again!";
				deadline = tick + unit;
			}
			break;

		case 1:
			drawBackground();
			if (currentPlayer.isCpu) {
				message = (new StringBuffer()).append(currentPlayer.name).append("_got ")
						.append(currentPlayer.scoreSheet.lastRollText()).toString();
				deadline = tick + unit;
			}
			break;

		case 2:
			drawBackground();
			PhysicsWorld.restoreBodies();
			if (secondPlayer != null) {
				message = "";
				if (currentPlayer.isCpu) {
					message = (new StringBuffer()).append(currentPlayer.name).append("_got ")
							.append(currentPlayer.scoreSheet.lastRollText()).toString();
					deadline = tick + unit;
				}
				Character swap = currentPlayer;
				currentPlayer = otherPlayer;
				otherPlayer = swap;
				currentPlayer.drawLabel(true);
				otherPlayer.drawLabel(false);
			}
			break;
		}
		// Rebuilds activeBalls from the non-null pins for the phases that follow.
		activeCount = 0;
		for (int i = 1; i < balls.length; i++)
			if (balls[i] != null)
				activeBalls[activeCount++] = balls[i];

	}

	/**
	 * update and paint return early in phase 11, so the final screen is only the background drawn
	 * here.
	 */
	private static void endGame() {
		phase = 11;
		drawBackground();
		message = null;
	}

	/**
	 * Applies the CPU's chosen count without physics. Selection sampling walks pins 10 down to 1
	 * and marks each one mode 3 with chance cleared/remaining. This marks exactly lastResult pins
	 * when at least that many stand. For example, with 4 pins standing and lastResult 1, the
	 * chances run 1/4, then 1/3, 1/2 and 1/1 until one is picked.
	 */
	public static void markRandomBalls() {
		int count = 0;
		for (int i = 1; i <= 10; i++)
			if (balls[i] != null)
				count++;

		int cleared = lastResult;
		int remaining = count;
		for (int i = 10; i >= 1; i--)
			if (balls[i] != null) {
				int r = BowlingCanvas.random.nextInt();
				if (r < 0)
					r = -r;
				if (r % remaining-- < cleared) {
					balls[i].mode = 3;
					cleared--;
				}
			}

		resolveShot();
	}

	/**
	 * One tick of the match. In phase 11 only tick advances.
	 */
	public static void update() {
		tick++;
		if (phase == 11)
			return;
		firstPlayer.slideToTarget();
		if (secondPlayer != null)
			secondPlayer.slideToTarget();
		// Every fourth tick, clears each pin's flash and may set a new one at random.
		if (tick % 4 == 0)
			for (int i = 1; i < balls.length; i++) {
				Ball ball = balls[i];
				if (ball == null)
					continue;
				ball.flash = 0;
				if (ball.mode != 0 || ball.bounces != 0) {
					if (ball.mode == 3) {
						// The value lies in -3..3, and only 1..3 sets a flash.
						int x = BowlingCanvas.random.nextInt() % 4;
						if (x > 0)
							ball.flash = x;
					}
				} else {
					// nextInt() % 80 lies in -79..79, so only remainders 77..79 give a flash of 1
					// to 3.
					int r = (BowlingCanvas.random.nextInt() % 80) - 76;
					if (r > 0)
						ball.flash = r;
				}
			}

		switch (phase) {
		default:
			break;

		case 0:
			if (deadline < tick)
				beginTurn();
			break;

		case 1:
			if (waitingForPlayer) {
				firstPlayer.scoreSheet.scroll();
				if (secondPlayer != null)
					secondPlayer.scoreSheet.scroll();
				if (!firstPlayer.scoreSheet.needsScroll()) {
					firstPlayer.drawLabel(firstPlayer == currentPlayer);
					if (secondPlayer != null)
						secondPlayer.drawLabel(secondPlayer == currentPlayer);
					waitingForPlayer = false;
				}
			}
			break;

		case 2:
		case 3:
		case 4:
		case 5:
			// Maps phases 2 to 5 to input slots 0 to 3. Slot 2 recomputes the aim wedge each tick.
			// There is no break, so these phases also run case 7's easing.
			int slot = phase - 2;
			currentPlayer.bounce(slot);
			if (slot == 2)
				setAimBounds(currentPlayer.currentState[0], 24196, currentPlayer.currentState[2], 2116);

		case 7:
			// Moves 3 pixels per tick and snaps once within 3; the bar and cursor below move 5 per
			// tick.
			if (markerX > targetX + 3)
				markerX -= 3;
			else if (markerX < targetX - 3)
				markerX += 3;
			else
				markerX = targetX;
			if (displayX > powerTarget + 5)
				displayX -= 5;
			else if (displayX < powerTarget - 5)
				displayX += 5;
			else
				displayX = powerTarget;
			if (spinX > spinTarget + 5)
				spinX -= 5;
			else if (spinX < spinTarget - 5)
				spinX += 5;
			else
				spinX = spinTarget;
			// The phase test is needed because phases 2 to 5 fall into this code.
			if (tick - deadline == 8 && phase == 7)
				startResult();
			break;

		case 6:
			if (tick - deadline == 30)
				startFlight();
			break;

		case 8:
			// Scripted roll. Spin adds shotVelocity*shotTicks/wideCell to velX, so the sideways
			// push grows each tick and the path curves.
			shotTicks++;
			shotBall.posX += shotBall.velX;
			shotBall.posY += shotBall.velY;
			shotBall.velX += (shotVelocity * shotTicks) / wideCell;
			if (shotBall.posY < speedSteps[speedStep])
				speedStep++;
			// Below 2560 the roll ends: a CPU shot is scored by random marking, a human shot goes
			// to physics. The return skips the wall test for this tick.
			if (shotBall.posY < 2560) {
				if (currentPlayer.isCpu)
					markRandomBalls();
				else
					finishFlight();
				return;
			}
			boolean hitWall = false;
			// Leaving 0..1344 puts the ball in a gutter at -138 or 1481. wallHit makes the sound
			// and the spin reset happen once per roll.
			if (shotBall.posX < 0) {
				shotBall.posX = -138;
				hitWall = true;
			} else if (shotBall.posX > 1344) {
				shotBall.posX = 1481;
				hitWall = true;
			}
			if (hitWall && wallHit == 0) {
				wallHit = -138;
				shotVelocity = 0;
				shotBall.velX = 0;
				MusicPlayer.play(133);
			}
			break;

		case 9:
			// stopped is set when a mode-0 pin has nonzero pauses or a pin is in mode 1 or 2.
			// active counts the mode-0 pins.
			boolean stopped = false;
			int active = 0;
			shotBall.frame = shotBall.getFrame();
			shotBall.nextFrame = shotBall.frame;
			for (int i = 1; i < balls.length; i++) {
				Ball ball = balls[i];
				if (ball == null)
					continue;
				ball.frame = ball.getFrame();
				ball.nextFrame = ball.frame;
				if (ball.mode == 0) {
					active++;
					if (ball.pauses != 0)
						stopped = true;
				} else if (ball.mode == 1 || ball.mode == 2)
					stopped = true;
			}

			// Keeps soundTick half a unit ahead while the ball's posY is above 0, delaying random
			// rattles. MAX_VALUE, set once no mode-0 pins remain, ends this.
			if (shotBall.posY > 0 && soundTick < Integer.MAX_VALUE)
				soundTick = tick + halfUnit;
			if (stopped) {
				// Bubble sort by descending posY that stops after a pass with no swaps.
				for (int i = 1; i < activeCount; i++) {
					boolean hasMoved = false;
					for (int j = 0; j < activeCount - i; j++)
						if (activeBalls[j + 1].posY > activeBalls[j].posY) {
							Ball temp = activeBalls[j + 1];
							activeBalls[j + 1] = activeBalls[j];
							activeBalls[j] = temp;
							hasMoved = true;
						}

					if (!hasMoved)
						break;
				}

				if (firstHitTick == 0) {
					firstHitTick = tick;
					int soundId;
					// Sound 2 only when more than 7 pins remain and the ball is still below 3298.
					if (activeCount > 7 && shotBall.posY > 3298)
						soundId = 2;
					else
						soundId = 1;
					
					BowlingCanvas.statusText += "[sound=" + soundId + "]";
					
					MusicPlayer.play(soundId);
				}
				// With n = activeCount, the remainder lies in -(2n-1)..2n-1, so a rattle needs a
				// remainder above n + active.
				boolean playSound = (soundTick < tick)
						&& (BowlingCanvas.random.nextInt() % (2 * activeCount) > activeCount + active);
				if (playSound) {
					soundTick = tick + halfUnit;
					MusicPlayer.play(3);
				}
			}
			if (shotBall.posY < -6400)
				shotBall.velY = 0;
			// With mode-0 pins left, the shot is scored once stopped is false, the ball is past
			// -640 and waitTicks have passed. With none left, the card starts; it is a strike when
			// the roll is first in its frame. The card then slides 10 pixels per tick to an eighth
			// of the screen height before the same check.
			if (active > 0) {
				if (!stopped && shotBall.posY < -640 && tick - deadline > waitTicks)
					resolveShot();
			} else if (strikeY == -120) {
				strike = currentPlayer.scoreSheet.rollIndex % 3 == 0;
				soundTick = Integer.MAX_VALUE;
				MusicPlayer.stop();
				MusicPlayer.play(strike ? 131 : 132);
				strikeY++;
			} else if (strikeY < BowlingCanvas.screenHeight / 8)
				strikeY += 10;
			else if (!stopped && shotBall.posY < -640 && tick - deadline > waitTicks) {
				resolveShot();
			}

			// Advances the pin simulation on every phase-9 tick, including the tick that scores.
			PhysicsWorld.step(fillRate);
			break;

		case 10:
			if (deadline < tick) {
				Character lastChar = firstPlayer;

				if (secondPlayer != null)
					lastChar = secondPlayer;
				// Checks the second player's sheet when there is one, otherwise the first
				// player's.
				if (lastChar.scoreSheet.currentFrame == 10)
					endGame();
				else
					beginTurn();
			}
			break;
		}
	}

	/**
	 * Draws one frame of Ball.ballImage as a w-by-w icon whose bottom centre is (x, y). The clip
	 * shows only that frame, chosen by the offset pair for the scale plus anim*w. The clip is cut
	 * at the screen bottom and restored afterwards.
	 */
	public static void drawIcon(Graphics g, int x, int y, int scale, int anim) {
		int w = iconSizes[scale];
		int l = x - (w / 2);
		int t = y - w;
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		int clipH = w;
		if (t + clipH > BowlingCanvas.screenHeight)
			clipH = BowlingCanvas.screenHeight - t;
		g.setClip(l, t, w, clipH);
		ImageCache.drawLazy(g, Ball.ballImage, (l - iconOffsets[scale * 2]) - anim * w,
				t - iconOffsets[scale * 2 + 1], Graphics.LEFT | Graphics.TOP);
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
	}

	/**
	 * Draws the foreground over the back buffer. Phases 9 and 6 draw their own scene and return
	 * early. Other phases draw panels, pin flashes, the rolling ball or the input widgets, then
	 * the message and soft keys.
	 */
	public static void paint(Graphics g){
		ImageDrawer drawer = GraphicsFactory.createDrawer(g);
		int i, sx, sy;
		if (phase == 11) {
			return;
		}
		if (phase == 9) {
			// A negative posY gives remainders down to -3, so a can reach 6; values of 4 and above
			// are clamped to 3.
			int a = 3 - (shotBall.posY / 863) % 4;
			if (a >= 4)
				a = 3;
			// Physics to pixels in 14-bit fixed point.
			int shotOnScreenX = ((shotBall.posX + offsetX) * pixelScale) >> 14;
			int shotOnScreenY = ((shotBall.posY + offsetY) * scaleY) >> 14;
			drawIcon(g, shotOnScreenX, shotOnScreenY, 0, a);
			// After the phase-9 sort, index 0 has the largest posY and sits lowest on screen. It
			// is drawn last, so nearer pins cover farther ones.
			i = activeCount - 1;
			while (i >= 0) {
				Ball ball = activeBalls[i];
				sx = ((ball.posX + offsetX) * pixelScale) >> 14;
				sy = ((ball.posY + offsetY) * scaleY) >> 14;
				int frame = ball.bounces;
				Image image = null;
				int flags = 0;
				switch (ball.mode) {
				case 0:
					// Frames 0 to 2 draw directly. Frame 3 reuses image 1 with flag 0x2000, and
					// mode 1 reuses images 1 and 0 for frames 2 and 3 the same way.
					if (frame < 3) {
						image = Ball.ballImages[0][frame];
					} else {
						image = Ball.ballImages[0][1];
						flags = 0x2000;
					}
					break;

				case 1:
					if (frame < 2) {
						image = Ball.ballImages[1][frame];
					} else {
						image = Ball.ballImages[1][3 - frame];
						flags = 0x2000;
					}
					break;

				case 2:
					// fall through

				case 3:
					image = Ball.ballImages[2][0];
					flags = Ball.ANGLE_TABLE[frame];
					break;
				}
				
				ImageCache.drawLazyWrapped(drawer, image, sx, sy, Graphics.HCENTER | Graphics.VCENTER, flags);
				
				int flash = ball.flash;
				if (flash > 0) {
					if (ball.mode == 3) {
						g.setClip(sx - 25, sy - 13, 50, 26);
						g.setClip(0, 0, BowlingCanvas.screenWidth, BowlingCanvas.screenHeight);
					} else {
						if ((flash & 1) != 0) {
							ImageCache.drawLazy(g, Ball.shadowImage, sx - 3, sy - 5, Graphics.LEFT | Graphics.TOP);
						}
						if (flash > 1) {
							g.setColor(0x930000);
							g.fillRect(sx - 1, sy - 13, 3, 3);
						}
					}
				}
				i--;
			}
			if (strikeY > -120) {
				int strikeX = (BowlingCanvas.screenWidth - 120) / 2;
				g.setColor(0x62bab4);
				g.fillRect(strikeX, strikeY, 120, 120);
				if (strike) {
					// 13-step colour cycle: red 205 to 255, green 63 to 163, blue 143 to 201. The
					// additions happen before the shifts.
					int cycle = tick % 13;
					int v = (205 + (50 * cycle) / 12 << 16) | (63 + (100 * cycle) / 12 << 8)
							| (143 + (58 * cycle) / 12);
					g.setColor(v);
				} else {
					g.setColor(0xeede73);
				}
				strikeX += 10;
				g.fillRect(strikeX, strikeY + 10, 101, 101);
				BowlingCanvas.drawText(g, null, strike ? "S T R I K E!" : " S P A R E!", strikeX + 11,
						(strikeY + 10 + 20) + 18, Graphics.LEFT, true);
			}
			return;
		}
		if (phase == 6) {
			i = tick - deadline;
			int animX = 0;
			int animY = 0;
			// cx moves 6/10 of the width over 30 ticks, starting a seventh of the width past the
			// left edge. Characters 2 and 4 subtract extra.
			int cx = (i * ((6 * BowlingCanvas.screenWidth) / 10)) / 30 - BowlingCanvas.screenWidth / 7;
			int y = panelBaseY;
			switch (currentPlayer.characterIndex) {
			case 1:
				int bounceCycle = i % 10;
				int bounceY;
				if (bounceCycle == 0 || bounceCycle == 9)
					bounceY = 0;
				else if (bounceCycle > 2 && bounceCycle < 7)
					bounceY = 2;
				else
					bounceY = 1;
				y -= bounceY;
				animY = (i / 10) % 2;
				break;

			case 2:
				animY = (i / 2) % 2;
				cx -= (i * 5) / 6;
				break;

			case 3:
				if (i < 15)
					animX = i % 4;
				else
					animX = ((i * 8) / 30 + 2) % 4;
				animY = (4 * i) / 30;
				break;

			case 0:
				if (i < 10) {
					animY = i / 5;
				} else if (i < 24) {
					// Jump arc: a runs from 0 to 65, and the lift -16a²/490 + 16a/7 is zero at a =
					// 0 and a = 70. It peaks at 40 pixels at a = 35, which is i = 17.
					int a = 5 * (i - 10);
					y -= ((-16 * a * a) / 490 + (16 * a) / 7);
					animY = i % 2;
				} else {
					animY = 1;
				}
				break;

			case 4:
				animX = i % 10;
				cx -= (2 * i) / 3;
				break;

			case 5:
				animX = (i / 4) % 2;
				animY = (i / 2) % 4;
				break;
			}
			// Keeps the character above the bottom 24-pixel bar.
			g.setClip(0, 0, BowlingCanvas.screenWidth, BowlingCanvas.screenHeight - 24);
			Character.drawCharacter(g, cx, y, currentPlayer.characterIndex, animX, animY, false, true);
			g.setClip(0, 0, BowlingCanvas.screenWidth, BowlingCanvas.screenHeight);
			return;
		}
		// A human shot in phase 8 draws no panels.
		if (phase == 8 && !currentPlayer.isCpu) {
		} else {
			if (secondPlayer == null) {
				firstPlayer.drawPanel(g, true, 12, waitingForPlayer);
			} else if (firstPlayer.targetY < secondPlayer.targetY) {
				if (phase == 0)
					secondPlayer.drawPanel(g, true, 12, waitingForPlayer);
				else
					secondPlayer.drawPanel(g, false, 20, waitingForPlayer);
				firstPlayer.drawPanel(g, true, 12, waitingForPlayer);
			} else {
				firstPlayer.drawPanel(g, false, 12, waitingForPlayer);
				secondPlayer.drawPanel(g, true, 20, waitingForPlayer);
			}
		}
		// For a human roll with the run-up on, the background is shifted up 11 pixels between
		// black bars, so the overlays shift by the same amount.
		boolean letterboxed = (phase == 8) && BowlingCanvas.runUpOn && !currentPlayer.isCpu;
		
		if ((1 <= phase) && (phase <= 8)) {
			// Flash marks sit on the far-line row. x comes from each pin's position shifted back
			// to lane units.
			int d = projectY(1156, 0);
			sy = d + 1;
			if (letterboxed)
				sy -= 11;
			for (i = 0; i < activeCount; i++) {
				Ball ball = activeBalls[i];
				int flash = ball.flash;
				if (flash <= 0) {
					continue;
				}
				sx = projectX(ball.posX >> 2, ball.posY >> 2);
				if ((flash & 1) != 0) {
					g.setColor(0x246e00);
					g.drawLine(sx + 1, sy - 8, sx + 2, sy - 8);
				}
				if (flash > 1) {
					g.setColor(0x930000);
					g.drawLine(sx + 1, sy - 11, sx + 2, sy - 11);
				}
			}
		}
		if (phase == 8) {
			int oy = 0;
			if (letterboxed)
				oy = 11;
			int cx = projectX(shotBall.posX, shotBall.posY);
			// The wallHit height drops the ball into the gutter on screen, and speedStep shrinks
			// the icon with distance.
			int cy = projectY(shotBall.posY, wallHit) - oy;
			int anim = 3 - (shotBall.posY / 719) % 4;
			drawIcon(g, cx, cy, speedStep, anim);
		} else {
			if ((1 < phase) && (phase < 9)) {
				// Fan of 24 lines from the far corner aimX[3], shifted 0 to 2 pixels, to 24
				// adjacent near points starting at aimX[0]. It is hidden during power input and
				// before aiming.
				if ((phase != 3) && (aimX[0] != 0)) {
					g.setColor(0xee0335);
					for (i = 0; i < 24; i++) {
						if (i < 7)
							g.drawLine(aimX[3], aimY[3], aimX[0] + i, aimY[0]);
						else if ((i > 6) && (i < 16))
							g.drawLine(aimX[3] + 1, aimY[3], aimX[0] + i, aimY[0]);
						else if ((i > 15) && (i < 24)) {
							g.drawLine(aimX[3] + 2, aimY[3], aimX[0] + i, aimY[0]);
						}
					}
				}
				ImageCache.drawLazy(g, labelImage, BowlingCanvas.screenWidth / 2 - 35, markerX, Graphics.LEFT | Graphics.TOP);
				BowlingCanvas.drawText(g, null, phaseLabel, BowlingCanvas.screenWidth / 2 - 1, markerX + 6, Graphics.HCENTER, false);
				int cx = projectX(currentPlayer.currentState[0], 24196);
				ImageCache.drawLazy(g, Character.heldBallImage, cx, 200, Graphics.BOTTOM | Graphics.HCENTER);
				if (phase >= 3) {
					projectY(24196, 0);
					// Bar length comes from scaleToRange and the red fill from limitedProgress.
					// The fill grows up from 3 pixels above the bar's bottom at 140 + y2.
					int barH = currentPlayer.scaleToRange(BowlingCanvas.screenHeight / 2);
					int h2 = currentPlayer.limitedProgress(barH);
					int y2 = 3 + (barH / 2);
					int y1 = barH - y2 + 6;
					g.setClip(displayX, 140, 14, y2);
					g.setColor(0xa58506);
					g.fillRect(0, 0, 240, 260);
					g.setClip(displayX, 140 - y1, 14, y1);
					g.setColor(0xa58506);
					g.fillRect(0, 0, 240, 260);
					g.setClip(0, 0, BowlingCanvas.screenWidth, BowlingCanvas.screenHeight);
					g.setColor(0xa80000);
					g.fillRect(displayX + 3, (140 + y2) - 3 - h2, 8, h2);
				}
				if (phase >= 5) {
					cx = spinX;
					int cy = BowlingCanvas.screenHeight - 75;
					ImageCache.drawLazy(g, cursorImage, cx, cy, Graphics.LEFT | Graphics.TOP);
					int sx1 = currentPlayer.currentState[3];
					int sy1 = 704;
					// isqrt gives about sqrt(32n), so this is about the vector's length. For spin
					// 0, isqrt(15488) = 8*88 = 704. The arrow then runs from 11 to 22 pixels (352
					// and 704 over the length, shifted by 5) along (spin, 704), with y pointing
					// up, from (cx+17, cy+22).
					int sm = isqrt(sx1 * sx1 + sy1 * sy1 >> 5);
					int tipX = (sx1 * 704) / sm >> 5;
					int tipY = (sy1 * 704) / sm >> 5;
					int sx2 = (sx1 * 352) / sm >> 5;
					int sy2 = (sy1 * 352) / sm >> 5;
					g.setColor(0);
					g.drawLine((cx + 17) + sx2, (cy + 22) - sy2, (cx + 17) + tipX, (cy + 22) - tipY);
					g.drawLine(((cx + 17) + sx2) + 1, (cy + 22) - sy2, ((cx + 17) + tipX) + 1,
							(cy + 22) - tipY);
				}
			}
		}
		if (!menuMode) {
			String txt = message;
			if ((banner != "") && (bannerUntil >= tick)) {
				txt = banner;
			}
			if (txt != "")
				BowlingCanvas.drawText(g, null, txt, BowlingCanvas.screenWidth / 2, messageY, Graphics.HCENTER, true);
			if (!letterboxed){
				BowlingCanvas.drawSoftKeys(g);
            }
		}
	}

	/**
	 * Drains the queued Integer key codes. result keeps its last assignment, so a key 5 after a 13
	 * in the same batch returns performAction's value. Twenty key-17 codes in a row show a banner
	 * for 2*unit ticks; any other key resets the count.
	 */
	public static int handleEvents(Vector vec) {
		int result = 0;
		Enumeration en = vec.elements();
		while (en.hasMoreElements()) {
			int key = (Integer) en.nextElement();
			if (key == 17) {
				shoutCount++;
				if (shoutCount == 20) {
					banner = "A shout out to_the crew.";
					bannerUntil = tick + 2 * unit;
				}
			} else {
				shoutCount = 0;
			}
			switch (key) {
			case 5:
				result = performAction();
				break;
			case 13:
				result = 13;
				break;
			}
		}
		// Empties the queue so each key acts once.
		vec.removeAllElements();
		return result;
	}

	/**
	 * Handler for key 5. It advances input phases 1 to 5. Phase 5 either takes the run-up path (7,
	 * then 6, then 8) or rolls at once. Phase 11 returns 12 to the caller; every other phase
	 * returns 0.
	 */
	private static int performAction() {
		switch (phase) {
		default:
			break;

		case 0:
			break;

		case 1:
			startPlacing();
			break;

		case 2:
			startPower();
			break;

		case 3:
			startAim();
			break;

		case 4:
			startSpin();
			break;

		case 5:
			// With the run-up on, the shot goes through the marker return and run-up phases first.
			if (BowlingCanvas.runUpOn)
				startReturn();
			else
				startFlight();
			break;

		case 11:
			return 12;
		}
		return 0;
	}

	/**
	 * Projects the aim wedge corners: 128 either side of the start at startY, and 64 either side
	 * of the target at endY.
	 */
	private static void setAimBounds(int startX, int startY, int endX, int endY) {
		int nearY = projectY(startY, 0);
		int farY = projectY(endY, 0);
		aimX[0] = projectX(startX - 128, startY);
		aimX[1] = projectX(startX + 128, startY);
		aimX[2] = projectX(endX + 64, endY);
		aimX[3] = projectX(endX - 64, endY);
		aimY[0] = nearY;
		aimY[1] = nearY;
		aimY[2] = farY;
		aimY[3] = farY;
	}

	/**
	 * Repaints the back buffer for the current phase, so callers set phase first.
	 */
	private static void drawBackground() {
		Graphics g = BowlingCanvas.backGraphics;
		if (phase == 9) {
			int y = 0;
			// 13 stripes 16 pixels apart cover 208 pixels.
			for (int i = 0; i < 13; i++) {
				g.drawImage(stripeImage, 0, y, Graphics.LEFT | Graphics.TOP);
				y += 16;
			}
		} else if (phase == 6) {
			g.setColor(0);
			g.fillRect(0, 0, BowlingCanvas.screenWidth, 24);
			g.fillRect(0, BowlingCanvas.screenHeight - 24, BowlingCanvas.screenWidth, 24);
			int x = 0;
			int y = 24;
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			for (int i = 0; i < 6; i++) {
				ImageCache.drawLazy(g, gridImage, x, y + 25, Graphics.LEFT | Graphics.TOP);
				x += 33;
			}
		} else if (phase == 11) {
			g.setColor(0x61c3ec);
			g.fillRect(0, 0, 176, 204);
			String txt;
			if (secondPlayer != null) {
				txt = (new StringBuffer()).append("_Final scores:_").append(firstPlayer.scoreSheet.rolls[29])
						.append(" to ").append(secondPlayer.scoreSheet.rolls[29]).toString();
				Character.drawCharacter(g, 0, 160, firstPlayer.characterIndex, 0, 0, false, false);
				Character.drawCharacter(g, BowlingCanvas.screenWidth, 160, secondPlayer.characterIndex, 0, 0, true, false);
			} else {
				txt = (new StringBuffer()).append("Game over!_Final score:_")
						.append(firstPlayer.scoreSheet.rolls[29]).toString();
				Character.drawCharacter(g, BowlingCanvas.screenWidth / 2 - 20, 160,
						firstPlayer.characterIndex, 0, 0, false, false);
			}
			BowlingCanvas.drawText(g, BowlingCanvas.backRenderer, txt, BowlingCanvas.screenWidth / 2, 1, Graphics.HCENTER, false);
		} else {
			int dy = 0;
			boolean letterboxed = (phase == 8) && BowlingCanvas.runUpOn && !currentPlayer.isCpu;
			if (letterboxed)
				dy = 11;
			else
				dy = 0;
			g.setColor(0x0242ae);
			g.fillRect(0, 0, 176, 98);
			g.drawImage(skyImage, 0, -dy + 98, Graphics.LEFT | Graphics.TOP);
			if (letterboxed) {
				g.setColor(0);
				g.fillRect(0, 0, BowlingCanvas.screenWidth, 24);
				g.fillRect(0, BowlingCanvas.screenHeight - 24, BowlingCanvas.screenWidth, 24);
			}
			// Row one pixel below the far line (posY 1156), where each pin's marker stands.
			int mx = projectY(1156, 0);
			mx++;
			g.setColor(0x380044);
			for (int i = 10; i >= 1; i--) {
				Ball ball = balls[i];
				if (ball != null) {
					int ix = ball.posX >> 2;
					int iy = ball.posY >> 2;
					int sx = projectX(ix, iy);
					int sy = projectY(iy * 3 + 17282, 0);
					ImageCache.drawLazy(g, markerImage, sx - 1, (mx - dy) + 5, Graphics.BOTTOM | Graphics.LEFT);
					g.drawRect(projectX(ix, iy * 3 + 17282), sy - dy, 1, 1);
				}
			}

		}
	}

	/**
	 * Perspective y. h grows as worldY falls toward 0, pulling y toward baseY + screenHeight/2. At
	 * the near end h equals screenScale. The height is subtracted, so a negative height draws
	 * lower.
	 */
	private static int projectY(int worldY, int height) {
		int h = ((projScale - worldY) * screenScale) / projRange;
		int y = baseY + ((960 + h - height) * BowlingCanvas.screenHeight) / (2 * h);
		return y;
	}

	// Perspective projection of a lane position to a screen X coordinate.
	private static int projectX(int worldX, int worldY) {
		// w is 960 at the near end, where lane 672 maps to the screen centre and lane 0..1344 to
		// about 15% to 85% of the width. Farther rows have a larger w and squeeze toward the
		// centre.
		int w = ((projScale - worldY) * 960) / projRange;
		return ((worldX - (672 - w)) * BowlingCanvas.screenWidth) / (2 * w);
	}

	/**
	 * Bit-by-bit square root of n/2, from bit 15 down, times 8.
	 */
	public static final int isqrt(int n) {
		int p = 0x8000;
		int q = 0;
		int f = n >> 1;

		do {
			q |= p;
			if (q * q > f) {
				q ^= p;
			}
		} while ((p >>= 1) > 0);

		q <<= 3;

		return q;
	}

	/**
	 * Paints the match into the back buffer with menuMode set, which hides the message and soft
	 * keys. It then overlays the alpha-blend image on every row, shifting odd rows one pixel
	 * right.
	 */
	public static void drawScanlines() {
		Image blend = null;
		menuMode = true;
		Graphics g = BowlingCanvas.backGraphics;
		paint(g);
		try {
			blend = BowlingCanvas.getAlphaBlendImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int y = 0; y < BowlingCanvas.screenHeight; y++) {
			int x = (y % 2 == 0) ? 0 : 1;
			g.drawImage(blend, x, y, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Clears menuMode so paint draws the message and soft keys, sets the Menu soft key and
	 * repaints the background for the current phase.
	 */
	public static void showMenu() {
		menuMode = false;
		BowlingCanvas.setSoftKeys("Menu", BowlingCanvas.softKeyId, null, null);
		drawBackground();
	}

}
