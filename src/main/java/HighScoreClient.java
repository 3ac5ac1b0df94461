import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

/**
 * Runs one high-score download or upload on its own thread. The shared state field is static and
 * read or changed under stateLock. Its value is also the index into screens of the page to show.
 */
public class HighScoreClient implements Runnable {

	public static String[] names = null;
	public static int[] scores = null;
	public int playerScore;
	public String playerName;
	public int yourScore;
	public boolean cancelled = false;
	/**
	 * Indexed by state 0 to 5. Slot DONE (5) stays null until a run finishes and fills it with the
	 * results page.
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
	private static final int DL = 1;
	static final int DLerr = 2;
	private static final int UL = 3;
	static final int ULerr = 4;
	private static final int DONE = 5;
	public static Object stateLock = new Object();
	public static String downloadUrl;
	public static String uploadUrl;

	public HighScoreClient() {
		synchronized (stateLock) {
			// If an earlier run already built a results page, show it straight away instead of the
			// first prompt.
			if (screens[DONE] != null) {
				state = DONE;
			} else {
				HighScoreClient.state = 0;
			}
		}
	}

	public void startDownload(int yourScore) {
		this.yourScore = yourScore;
		synchronized (stateLock) {
			HighScoreClient.state = DL;
		}
		new Thread(this).start();
	}

	public void startUpload(String name, int score) {
		yourScore = -1;
		playerName = name;
		playerScore = score;
		synchronized (stateLock) {
			HighScoreClient.state = UL;
		}
		new Thread(this).start();
	}

	public void cancel() {
		synchronized (stateLock) {
			cancelled = true;
			// A cancelled download returns to the prompt (0). A cancelled upload jumps to DONE,
			// which shows whatever screens[DONE] holds.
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

	private String readResponse(String s) {
		StreamConnection streamconnection = null;
		InputStream inputstream = null;
		StringBuffer stringbuffer = new StringBuffer();
		try {
			streamconnection = (StreamConnection) Connector.open(s);
			inputstream = streamconnection.openInputStream();
			int i;
			while ((i = inputstream.read()) != -1)
				stringbuffer.append((char) i);
		} catch (Exception exception) {
		} finally {
			try {
				if (inputstream != null)
					inputstream.close();
				inputstream = null;
			} catch (Exception _ex) {
			}
			try {
				if (streamconnection != null)
					streamconnection.close();
				streamconnection = null;
			} catch (Exception _ex) {
			}
		}
		return stringbuffer.toString();
	}

	public void run() {
		try {
			// The state is read here without the lock. It was set just before this thread started.
			if (HighScoreClient.state == DL) {
				String s = readResponse(downloadUrl);
				// A response shorter than 20 characters counts as a failed download.
				if (s.length() < 20) {
					throw new Exception("short dl str: " + s);
				}
				synchronized (stateLock) {
					// Checked under the lock so that a cancelled run never replaces names and
					// scores.
					if (cancelled)
						return;
					if (!parseScores(s)) {
						throw new Exception("bad dl str: " + s);
					}
				}
			} else if (HighScoreClient.state == UL) {
				String s = readResponse(uploadUrl + "?name=" + playerName
						+ "&score=" + playerScore);
				if (s.length() < 20 || !isValidUpload(s)) {
					throw new Exception("bad ul str: " + s);
				}
				synchronized (stateLock) {
					if (cancelled)
						return;
					int i;
					// Finds the first slot whose score is not greater than playerScore, so a tie
					// goes above the older entry. With 300,250,200,150,100 and a score of 200, i
					// is 2, 150 moves to slot 4 and 100 drops off. A score below all five leaves i
					// at 5 and the board as it is.
					for (i = 0; i < 5 && scores[i] > playerScore; i++) {
					}
					for (int k = 4; k > i; k--) {
						scores[k] = scores[k - 1];
						names[k] = names[k - 1];
					}
					if (i < 5) {
						scores[i] = playerScore;
						names[i] = playerName;
					}
				}
			}
		} catch (Exception exception) {
			BowlingCanvas.statusText += "[HSLe: " + exception + "]";
			synchronized (stateLock) {
				// Each error state is one above its operation, so DL becomes DLerr and UL becomes
				// ULerr.
				if (!cancelled)
					HighScoreClient.state++;
			}
			return;
		}
		synchronized (stateLock) {
			if (cancelled)
				return;
			StringBuffer stringbuffer = new StringBuffer();
			for (int l = 0; l < 5; l++)
				stringbuffer.append((l + 1) + ". " + scores[l] + " " + names[l]
						+ "_");

			int i1 = 100;
			// Uploads set yourScore to -1, so this line is left out. The menu sits 12 pixels lower
			// when it is shown.
			if (yourScore > -1) {
				i1 = 112;
				stringbuffer.append("Your score: " + yourScore);
			}
			screens[DONE] = new MenuScreen("High Scores", stringbuffer
					.toString(), i1, new int[] { 17 }, false, false);
			HighScoreClient.state = DONE;
		}
	}

	private boolean isValidUpload(String s) {
		int i = s.length();
		String s1 = s.toLowerCase();
		int j = s1.indexOf("&output=");
		if (j == -1) {
			BowlingCanvas.statusText += "[HSL: no header on upload!]";
			return false;
		}
		String s2 = "insert count: 1";
		// ignoreCase is false here because s1 is already lower case.
		return s1.regionMatches(false, j + "&output=".length(), s2, 0, s2
				.length());
	}

	/**
	 * Keeps ASCII letters, digits and any character mapKeyCode accepts. An empty result becomes
	 * "NoName". The name is cut to 9 characters, then shortened until it fits the screen width
	 * beside the sample prefix "5. 300 ".
	 */
	public static String sanitizeName(String s) {
		StringBuffer stringbuffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean flag = BowlingCanvas.mapKeyCode(c);
			if ('0' <= c && c <= '9' || 'A' <= c && c <= 'Z'
					|| 'a' <= c && c <= 'z' || flag)
				stringbuffer.append(c);
		}

		String s1 = stringbuffer.toString();
		if (s1.length() < 1)
			s1 = "NoName";
		if (s1.length() > 9)
			s1 = s1.substring(0, 9);
		int j = BowlingCanvas.measureText("5. 300 ", 0, 7, null);
		while (j
				+ BowlingCanvas.measureText(s1, 0, s1.length(), null) >= BowlingCanvas.screenWidth)
			s1 = s1.substring(0, s1.length() - 1);
		return s1;
	}

	/**
	 * Expects "name,score" entries separated by spaces after "&scoreBoard=". Both arrays are
	 * replaced before parsing, so a failed parse leaves them partly filled. Returns true only when
	 * five full entries were read.
	 */
	private boolean parseScores(String s) {
		int i = s.length();
		names = new String[5];
		scores = new int[5];
		int j = 0;
		int k = s.indexOf("&scoreBoard=", 0);
		if (k == -1) {
			BowlingCanvas.statusText += "[HSL: no header on download!]";
			return false;
		}
		int l = k + "&scoreBoard=".length();
		for (;;) {
			k = s.indexOf(',', l);
			if (k == -1)
				k = i;
			names[j] = sanitizeName(s.substring(l, k));
			l = k + 1;
			// A name with no score after it ends the parse without counting that entry.
			if (l >= i)
				break;
			k = s.indexOf(' ', l);
			if (k == -1)
				k = i;
			String s1 = s.substring(l, k);
			try {
				scores[j] = Integer.parseInt(s1);
			} catch (NumberFormatException _ex) {
				BowlingCanvas.statusText += "[HSL: bad num: " + s1 + "]";
				break;
			}
			j++;
			l = k + 1;
			if (l >= i || j >= 5)
				break;
		}
		return j == 5;
	}
}
