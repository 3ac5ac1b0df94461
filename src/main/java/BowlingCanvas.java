import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. The second thread (runWorker) loads the resources; the game thread (run) then
 * runs one screen at a time at fps ticks a second. Each screen draws its still part into the back
 * buffer once, and every frame shows the buffer with the moving part on top.
 */
public class BowlingCanvas extends KeyMapCanvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;

    /**
     * Ticks of the game loop per second.
     */
    public static final int fps = 20;

    /**
     * Height of the soft-key row at the bottom of the screen.
     */
    public static int lineSpacing;

    public static Random random = new Random();

    /**
     * Advanced once every tick.
     */
    public static int frameCounter = 0;

    public static Image bufferImage;
    public static Graphics backGraphics;
    public static ImageDrawer backRenderer;

    public static Image alphaBlendImage;

    /**
     * soundOn lets MusicPlayer play; runUpOn runs the marker return and run-up before a shot.
     */
    public static boolean soundOn = true;
    public static boolean runUpOn = true;

    public static String statusText = "";

    /**
     * Labels of the option codes that menus show.
     */
    public static String[] optionLabels = { "", "Play", "Match", "High Scores", "Run-up: On", "Help", "Sound: On", "About",
            "Exit", "Resume", "Quit", "Back", "", "", "", "Download", "Settings", "Continue", "Cancel" };

    private static final int OPTION_PLAY = 1;
    private static final int OPTION_MATCH = 2;
    private static final int OPTION_HIGH_SCORES = 3;
    private static final int OPTION_RUN_UP = 4;
    private static final int OPTION_HELP = 5;
    private static final int OPTION_SOUND = 6;
    private static final int OPTION_ABOUT = 7;
    private static final int OPTION_EXIT = 8;
    private static final int OPTION_RESUME = 9;
    private static final int OPTION_QUIT = 10;
    private static final int OPTION_BACK = 11;
    private static final int OPTION_SETTINGS = 16;

    private static final String HELP_TEXT = "Up and down move through the menus, fire chooses and Back returns._"
            + "In a game, press fire when you are ready. Then four presses make a shot: the first places "
            + "the bowler, the second stops the power, the third the aim and the fourth the spin. The ball "
            + "then rolls, bending with the spin, into the pins._Menu pauses the game.";

    private static final String ABOUT_TEXT = "Bowling_Version 1.0_Ten frames, ten pins. Bowl alone or against "
            + "the computer, and post your best score to the high score board.";

    /**
     * Command type of the first soft key.
     */
    public static final Integer softKeyId = new Integer(Command.SCREEN);

    private static String firstSoftKey;
    private static String secondSoftKey;

    private static Font font;

    static final int MAIN_MENU = 0;
    static final int SELECT = 1;
    static final int GAME = 2;
    static final int GAME_MENU = 3;
    /** The pages that the main menu opens: settings, help and about. */
    static final int PAGE = 4;
    static final int HIGH_SCORES = 5;

    /**
     * The screen that the loop runs, and the menu page it shows.
     */
    static int screen = MAIN_MENU;
    static MenuScreen menu;

    private static boolean running = true;

    /**
     * The high-score run, and the score of the game just over (-1 when there is none to post).
     */
    private static HighScoreClient highScores;
    private static int gameScore = -1;

    /**
     * Whether the bowler select leads to the opponent's select, and the bowler chosen there.
     */
    private static boolean againstComputer;
    private static int playerChoice;

    public BowlingCanvas(Bowling bowling) {
        applyFullScreen(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        lineSpacing = font.getHeight() + 2;
        bufferImage = Image.createImage(screenWidth, screenHeight);
        backGraphics = bufferImage.getGraphics();
        backRenderer = GraphicsFactory.createDrawer(backGraphics);
    }

    /**
     * Loads the images and hands them to the classes that draw them, and the six tracks, then lets
     * the game thread go on.
     */
    public static void runWorker() {
        try {
            Image[] images = new Image[45];
            for (int i = 0; i < images.length; i++) {
                images[i] = Image.createImage("/" + i + ".png");
            }
            ScoreSheet.digitImage = Image.createImage("/digits.png");
            ScoreSheet.markImage = Image.createImage("/marks.png");
            getAlphaBlendImage();
            MenuScreen.loadImages(images);
            Ball.loadImages(images);
            Character.loadImages(images);
            Match.loadImages(images);
            Match.init();
            MusicPlayer.reset();
            for (int i = 0; i < 6; i++) {
                MusicPlayer.load(readResource("/" + i + ".mid"), i);
            }
            HighScoreClient.downloadUrl = AppRegistry.midlet.getAppProperty("Score-Download-URL");
            HighScoreClient.uploadUrl = AppRegistry.midlet.getAppProperty("Score-Upload-URL");
            MenuController.loaded = true;
        } catch (IOException e) {
            statusText += "[load: " + e + "]";
        }
    }

    private static byte[] readResource(String path) throws IOException {
        InputStream in = BowlingCanvas.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no resource " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (MenuController.loaded && !MenuController.paused) {
                tick();
            }
            if (!running) {
                // Once the MIDlet is destroyed, its display services no more repaints.
                return;
            }
            repaint();
            serviceRepaints();
            long wait = 1000 / fps - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One tick of the current screen: its keys, its moves, and the screen it leads to.
     */
    public synchronized void tick() {
        frameCounter++;
        Vector keys = MenuController.pendingEvents;
        synchronized (keys) {
            if (menu == null) {
                showMainMenu();
            }
            switch (screen) {
                case MAIN_MENU:
                case GAME_MENU:
                case PAGE:
                    chooseOption(menu.handleKeys(keys));
                    break;
                case HIGH_SCORES:
                    followHighScores();
                    switch (menu.handleKeys(keys)) {
                        case 15:
                            showHighScores(true);
                            break;
                        case 18:
                            highScores.cancel();
                            break;
                        case 17:
                        case 21:
                            highScores.cancel();
                            gameScore = -1;
                            showMainMenu();
                            break;
                    }
                    break;
                case SELECT:
                    ScoreView.animate();
                    switch (ScoreView.handleKeys(keys)) {
                        case 14:
                            if (ScoreView.mirrored) {
                                startGame(playerChoice, ScoreView.selectedFrame);
                            } else if (againstComputer) {
                                playerChoice = ScoreView.selectedFrame;
                                showSelect("Choose your opponent", true);
                            } else {
                                startGame(ScoreView.selectedFrame, -1);
                            }
                            break;
                        case 21:
                            if (ScoreView.mirrored) {
                                showSelect("Choose your bowler", false);
                            } else {
                                showMainMenu();
                            }
                            break;
                    }
                    break;
                case GAME:
                    Match.update();
                    switch (Match.handleEvents(keys)) {
                        case 12:
                            gameScore = Match.firstPlayer.scoreSheet.rolls[29];
                            showHighScores(true);
                            break;
                        case 13:
                            screen = GAME_MENU;
                            Match.drawScanlines();
                            showMenu(new MenuScreen("Paused", null, 40, new int[] { OPTION_RESUME, OPTION_QUIT }, false, false), "Back");
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Carries out the option chosen in a menu; 21 is the back key.
     */
    private void chooseOption(int code) {
        switch (code) {
            case OPTION_PLAY:
            case OPTION_MATCH:
                againstComputer = code == OPTION_MATCH;
                showSelect("Choose your bowler", false);
                break;
            case OPTION_HIGH_SCORES:
                gameScore = -1;
                showHighScores(false);
                break;
            case OPTION_SETTINGS:
                screen = PAGE;
                showMenu(new MenuScreen("Settings", null, 20, new int[] { OPTION_SOUND, OPTION_RUN_UP, OPTION_BACK }, false, false), "Back");
                break;
            case OPTION_SOUND:
                soundOn = !soundOn;
                optionLabels[OPTION_SOUND] = soundOn ? "Sound: On" : "Sound: Off";
                showMenu(menu, "Back");
                break;
            case OPTION_RUN_UP:
                runUpOn = !runUpOn;
                optionLabels[OPTION_RUN_UP] = runUpOn ? "Run-up: On" : "Run-up: Off";
                showMenu(menu, "Back");
                break;
            case OPTION_HELP:
                screen = PAGE;
                showMenu(new MenuScreen("Help", HELP_TEXT, 125, new int[] { OPTION_BACK }, true, false), "Back");
                break;
            case OPTION_ABOUT:
                screen = PAGE;
                showMenu(new MenuScreen("About", ABOUT_TEXT, 125, new int[] { OPTION_BACK }, true, true), "Back");
                break;
            case OPTION_EXIT:
                Bowling.instance.destroyApp(true);
                break;
            case OPTION_RESUME:
                resumeGame();
                break;
            case OPTION_QUIT:
                showMainMenu();
                break;
            case OPTION_BACK:
            case 21:
                if (screen == GAME_MENU) {
                    resumeGame();
                } else if (screen == PAGE) {
                    showMainMenu();
                }
                break;
        }
    }

    private void showMainMenu() {
        screen = MAIN_MENU;
        showMenu(new MenuScreen(null, null, -6, new int[] { OPTION_PLAY, OPTION_MATCH, OPTION_HIGH_SCORES,
                OPTION_SETTINGS, OPTION_HELP, OPTION_ABOUT, OPTION_EXIT }, false, false), null);
    }

    /**
     * Opens the high-score pages with a new run, downloading at once or not.
     */
    private void showHighScores(boolean download) {
        screen = HIGH_SCORES;
        highScores = new HighScoreClient();
        if (download) {
            highScores.startDownload(gameScore);
        }
        followHighScores();
    }

    /**
     * Shows the page of the run's state when it is not the page shown.
     */
    private void followHighScores() {
        int state = HighScoreClient.getState();
        if (HighScoreClient.screens[state] != menu) {
            showMenu(HighScoreClient.screens[state], "Back");
            // A game's score that enters the top five is offered for upload.
            if (state == 5 && gameScore >= 0 && HighScoreClient.scores[4] <= gameScore) {
                Bowling.instance.showNameEntry();
            }
        }
    }

    private static void clearBuffer() {
        backGraphics.setColor(0);
        backGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Shows the bowler select, mirrored for the opponent.
     */
    private void showSelect(String title, boolean mirrored) {
        screen = SELECT;
        clearBuffer();
        setSoftKeys(null, null, "Back", null);
        ScoreView.setup(title, mirrored);
        ScoreView.render();
    }

    /**
     * Starts a game for the player's bowler, against the computer's unless opponent is -1.
     */
    private void startGame(int player, int opponent) {
        Match.startMatch(new Character(player, false), opponent == -1 ? null : new Character(opponent, true));
        resumeGame();
    }

    private void resumeGame() {
        screen = GAME;
        clearBuffer();
        Match.showMenu();
    }

    /**
     * Draws a menu page and its back soft key into the back buffer: over the game for the in-game
     * menu, else over a black screen.
     */
    private void showMenu(MenuScreen page, String backKey) {
        menu = page;
        if (screen != GAME_MENU) {
            clearBuffer();
        }
        page.paint(backGraphics);
        setSoftKeys(null, null, backKey, null);
        drawSoftKeys(backGraphics);
    }

    public synchronized void paint(Graphics g) {
        if (!MenuController.loaded || menu == null) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawText(g, null, "Loading...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER, false);
            return;
        }
        g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (screen) {
            case MAIN_MENU:
            case GAME_MENU:
            case PAGE:
            case HIGH_SCORES:
                menu.paintSelection(g, bufferImage);
                break;
            case SELECT:
                ScoreView.drawSlideLabel(g);
                break;
            case GAME:
                Match.paint(g);
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        onKeyDown(keyCode);
    }

    /**
     * Queues the code of a key: 13 and 12 for the first and second soft keys, 17 for #, and the
     * keypad digit of the key's game action for the rest (2 up, 4 left, 5 fire, 6 right, 8 down).
     */
    public void onKeyDown(int keyCode) {
        int code;
        if (keyCode == SOFT_KEY_RIGHT) {
            code = 13;
        } else if (keyCode == SOFT_KEY_LEFT) {
            code = 12;
        } else if (keyCode == KEY_POUND) {
            code = 17;
        } else {
            code = getKeyCode(getGameAction(keyCode)) - '0';
        }
        MenuController.pendingEvents.addElement(new Integer(code));
    }

    /**
     * Uploads the game's score under the name typed into the high-score form; null, when the form
     * was cancelled, returns to the main menu.
     */
    public synchronized void onNameEntered(String name) {
        if (name == null) {
            showMainMenu();
        } else {
            highScores.startUpload(HighScoreClient.sanitizeName(name), gameScore);
        }
        gameScore = -1;
    }

    protected void hideNotify() {
        MenuController.paused = true;
    }

    protected void showNotify() {
        MenuController.paused = false;
    }

    /**
     * Stops the game thread.
     */
    public void quitGame() {
        running = false;
    }

    public static Image getAlphaBlendImage() throws IOException {
        if (alphaBlendImage == null) {
            alphaBlendImage = Image.createImage("/alphablend.png");
        }
        return alphaBlendImage;
    }

    /**
     * Sets the soft-key labels, the first (key -7) and the second (key -6), each with the type of
     * its Command; a null label leaves that key out, a null type is Command.BACK.
     */
    public static void setSoftKeys(String first, Integer firstType, String second, Integer secondType) {
        firstSoftKey = first;
        secondSoftKey = second;
        MenuController.setCommands(Bowling.game, softKeyCommand(first, firstType), softKeyCommand(second, secondType));
    }

    private static Command softKeyCommand(String label, Integer type) {
        if (label == null) {
            return null;
        }
        return new Command(label, type == null ? Command.BACK : type.intValue(), 1);
    }

    /**
     * Draws the soft-key labels in the bottom row: the first on the right, the second on the left.
     */
    public static void drawSoftKeys(Graphics g) {
        int y = screenHeight - lineSpacing + 1;
        if (firstSoftKey != null) {
            drawText(g, null, firstSoftKey, screenWidth - 2 - measureText(firstSoftKey, 0, firstSoftKey.length(), null), y,
                    Graphics.LEFT, false);
        }
        if (secondSoftKey != null) {
            drawText(g, null, secondSoftKey, 2, y, Graphics.LEFT, false);
        }
    }

    /**
     * Draws text with a shadow, starting a new line at each '_'. anchor is Graphics.LEFT or
     * Graphics.HCENTER, and y is the top of the first line. Highlighted text is yellow, other
     * text white.
     */
    public static void drawText(Graphics g, ImageDrawer drawer, String text, int x, int y, int anchor, boolean highlight) {
        g.setFont(font);
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('_', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            g.setColor(0);
            g.drawString(line, x + 1, y + 1, Graphics.TOP | anchor);
            g.setColor(highlight ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(line, x, y, Graphics.TOP | anchor);
            y += font.getHeight();
            start = end + 1;
        }
    }

    /**
     * Width in pixels of part of a string, in the given font or else the text font.
     */
    public static int measureText(String text, int start, int length, Font f) {
        return (f == null ? font : f).substringWidth(text, start, length);
    }

    /**
     * Breaks text into lines no wider than width, between words and at each '_'.
     */
    public static Vector wrapText(String text, int width, Font f) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '_') {
                end++;
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && measureText(joined, 0, joined.length(), f) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(joined);
            }
            if (end == text.length() || text.charAt(end) == '_') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        return lines;
    }

    /**
     * True for the characters that names may hold besides letters and digits.
     */
    public static boolean isNameSymbol(char c) {
        return "-.!".indexOf(c) >= 0;
    }
}
