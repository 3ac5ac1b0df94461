/*
 * Downloads and uploads a five-entry high score board on a background thread, and reports progress
 * through a static state that indexes the screens array. startDownload or startUpload sets the
 * state to DL or UL and starts run. run reads the reply through readResponse, then parses or
 * checks it. Under stateLock it then either builds the DONE screen or, after any exception, adds
 * one to the state to reach the matching error screen. cancel, getState and run share stateLock,
 * and cancelled makes run drop its result.
 */
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public class HighScoreClient implements Runnable {

	/**
	 * Filled by parseScores with five entries each, in reply order, and shared by all instances;
	 * an upload ranks the player against whatever board was last parsed.
	 */
	public static String[] names = null;
	public static int[] scores = null;
	public int playerScore;
	public String playerName;
	public int yourScore;
	public boolean cancelled = false;
	/**
	 * Indexed by state: 0 asks to download, DL and UL show progress, DLerr and ULerr show errors,
	 * and DONE stays null until run builds the board screen.
	 */
	public static MenuScreen[] screens = {
			new MenuScreen("High Scores", "Download high_scores?", 60,
					new int[] { 15 }, false, false),
			new MenuScreen("High Scores", "_Downloading...", 60,
					new int[] { 18 }, false, false),
			new MenuScreen("High Scores",
					"There was,_regrettably, an_error downloading_the high scores.",
					100, new int[] { 18 }, false, false),
			new MenuScreen("High Scores", "_Uploading...", 60,
					new int[] { 18 }, false, false),
			new MenuScreen("High Scores",
					"There was,_regrettably, an_error uploading_your high score.",
					100, new int[] { 18 }, false, false), null, };
	public static int state = 0;
	/**
	 * Each error code sits one above its action code, so run turns DL into DLerr and UL into ULerr
	 * with a single increment.
	 */
	private static final int DL = 1;
	static final int DLerr = 2;
	private static final int UL = 3;
	static final int ULerr = 4;
	private static final int DONE = 5;
	public static Object stateLock = new Object();
	public static String downloadUrl;
	public static String uploadUrl;

	/**
	 * A board built by an earlier run is reused, so a new client opens on the DONE screen instead
	 * of the download prompt.
	 */
	public HighScoreClient() {
		synchronized (stateLock) {
			if (screens[DONE] != null) {
				state = DONE;
			} else {
				HighScoreClient.state = 0;
			}
		}
	}

	/**
	 * The state is set before the thread starts because run picks its branch from the state it
	 * finds at its start.
	 */
	public void startDownload(int yourScore) {
		this.yourScore = yourScore;
		synchronized (stateLock) {
			HighScoreClient.state = DL;
		}
		new Thread(this).start();
	}

	/**
	 * A yourScore of -1 makes run leave the Your score line off the board.
	 */
	public void startUpload(String name, int score) {
		yourScore = -1;
		playerName = name;
		playerScore = score;
		synchronized (stateLock) {
			HighScoreClient.state = UL;
		}
		new Thread(this).start();
	}

	/**
	 * A cancelled download goes back to the prompt and a cancelled upload goes to DONE; cancelled
	 * also makes run return without touching the state or board.
	 */
	public void cancel() {
		synchronized (stateLock) {
			cancelled = true;
			if (HighScoreClient.state == DL || HighScoreClient.state == DLerr) {
				HighScoreClient.state = 0;
			} else {
				if (HighScoreClient.state == UL
						|| HighScoreClient.state == ULerr) {
					HighScoreClient.state = DONE;
				}
			}
		}
	}

	public static int getState() {
		synchronized (stateLock) {
			return HighScoreClient.state;
		}
	}

	/**
	 * Reads the reply one byte at a time, each byte taken as one char. Any failure is swallowed
	 * and the text read so far, possibly empty, is returned, which then fails run's length check.
	 */
	private String readResponse(String url) {
		StreamConnection connection = null;
		InputStream input = null;
		StringBuffer response = new StringBuffer();
		try {
			connection = (StreamConnection) Connector.open(url);
			input = connection.openInputStream();
			int c;
			while ((c = input.read()) != -1)
				response.append((char) c);
		} catch (Exception exception) {
		} finally {
			try {
				if (input != null)
					input.close();
				input = null;
			} catch (Exception e) {
			}
			try {
				if (connection != null)
					connection.close();
				connection = null;
			} catch (Exception e) {
			}
		}
		return response.toString();
	}

	public void run() {
		try {
			if (HighScoreClient.state == DL) {
				String response = readResponse(downloadUrl);
				// Replies under 20 characters count as failures, and the catch below moves DL to
				// DLerr.
				if (response.length() < 20) {
					throw new Exception("short dl str: " + response);
				}
				synchronized (stateLock) {
					if (cancelled)
						return;
					if (!parseScores(response)) {
						throw new Exception("bad dl str: " + response);
					}
				}
			} else if (HighScoreClient.state == UL) {
				String response = readResponse(uploadUrl + "?name=" + playerName
						+ "&score=" + playerScore);
				if (response.length() < 20 || !isValidUpload(response)) {
					throw new Exception("bad ul str: " + response);
				}
				synchronized (stateLock) {
					if (cancelled)
						return;
					int slot;
					// Finds the first slot whose score is not greater than playerScore, so a tie
					// goes above the older entry. With 300,250,200,150,100 and a score of 200, slot
					// is 2, 150 moves to slot 4 and 100 drops off. A score below all five leaves
					// slot at 5 and the board as it is.
					for (slot = 0; slot < 5 && scores[slot] > playerScore; slot++) {
					}
					for (int k = 4; k > slot; k--) {
						scores[k] = scores[k - 1];
						names[k] = names[k - 1];
					}
					if (slot < 5) {
						scores[slot] = playerScore;
						names[slot] = playerName;
					}
				}
			}
		} catch (Exception exception) {
			// The state only moves to the error screen when not cancelled, since cancel has
			// already chosen the state to show.
			BowlingCanvas.statusText += "[HSLe: " + exception + "]";
			synchronized (stateLock) {
				if (!cancelled)
					HighScoreClient.state++;
			}
			return;
		}
		synchronized (stateLock) {
			if (cancelled)
				return;
			// Produces entries like "1. 300 Ann" for all five places, each followed by _ as in the
			// other screen messages.
			StringBuffer board = new StringBuffer();
			for (int place = 0; place < 5; place++)
				board.append((place + 1) + ". " + scores[place] + " " + names[place]
						+ "_");

			int menuY = 100;
			// The added line moves the option row from 100 to 112 so it stays below the text.
			if (yourScore > -1) {
				menuY = 112;
				board.append("Your score: " + yourScore);
			}
			screens[DONE] = new MenuScreen("High Scores", board
					.toString(), menuY, new int[] { 17 }, false, false);
			HighScoreClient.state = DONE;
		}
	}

	/**
	 * Accepts a reply only when "insert count: 1" comes right after "&output=", in any letter
	 * case; for example "...&Output=Insert Count: 1" passes.
	 */
	private boolean isValidUpload(String response) {
		String lower = response.toLowerCase();
		int outputStart = lower.indexOf("&output=");
		if (outputStart == -1) {
			BowlingCanvas.statusText += "[HSL: no header on upload!]";
			return false;
		}
		String expected = "insert count: 1";
		// ignoreCase is false here because lower is already lower case.
		return lower.regionMatches(false, outputStart + "&output=".length(), expected, 0, expected
				.length());
	}

	/**
	 * Keeps ASCII letters, digits and any character isNameSymbol accepts. An empty result becomes
	 * "NoName". The name is cut to 9 characters, then shortened until it fits the screen width
	 * beside the sample prefix "5. 300 ".
	 */
	public static String sanitizeName(String s) {
		StringBuffer kept = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ('0' <= c && c <= '9' || 'A' <= c && c <= 'Z'
					|| 'a' <= c && c <= 'z' || BowlingCanvas.isNameSymbol(c))
				kept.append(c);
		}

		String name = kept.toString();
		if (name.length() < 1)
			name = "NoName";
		if (name.length() > 9)
			name = name.substring(0, 9);
		// The sample prefix stands for the widest board entry, and the name loses its last
		// character while prefix plus name reaches the screen width.
		int prefixWidth = BowlingCanvas.measureText("5. 300 ", 0, 7, null);
		while (prefixWidth
				+ BowlingCanvas.measureText(name, 0, name.length(), null) >= BowlingCanvas.screenWidth)
			name = name.substring(0, name.length() - 1);
		return name;
	}

	/**
	 * Expects "&scoreBoard=" and then name,score pairs with a space after each score. For example
	 * "&scoreBoard=Ann,300 Bob,250 Cy,200 Di,150 Ed,100" fills all five and returns true. New
	 * arrays are made on each call, and fewer than five parsed scores return false.
	 */
	private boolean parseScores(String response) {
		int length = response.length();
		names = new String[5];
		scores = new int[5];
		int count = 0;
		int end = response.indexOf("&scoreBoard=", 0);
		if (end == -1) {
			BowlingCanvas.statusText += "[HSL: no header on download!]";
			return false;
		}
		int start = end + "&scoreBoard=".length();
		for (;;) {
			end = response.indexOf(',', start);
			if (end == -1)
				end = length;
			names[count] = sanitizeName(response.substring(start, end));
			start = end + 1;
			// If the text ends right after a name, parsing stops before that entry's score is
			// counted.
			if (start >= length)
				break;
			end = response.indexOf(' ', start);
			if (end == -1)
				end = length;
			String scoreText = response.substring(start, end);
			try {
				scores[count] = Integer.parseInt(scoreText);
			} catch (NumberFormatException e) {
				BowlingCanvas.statusText += "[HSL: bad num: " + scoreText + "]";
				break;
			}
			count++;
			start = end + 1;
			// Parsing stops after five entries, so any later text in the reply is ignored.
			if (start >= length || count >= 5)
				break;
		}
		return count == 5;
	}
}
