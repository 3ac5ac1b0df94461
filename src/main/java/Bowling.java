import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Top-level MIDlet.  This controller handles switching between the actual
 * game canvas, and the name form displayed when a new high score is
 * earned.
 */
public class Bowling extends MIDlet implements CommandListener, Runnable {
        
    private static Display display;
    public static BowlingCanvas game;

    /**
     * An instance of this class, so we can call notifyDestroyed(), if
     * necessary.
     */
    public static Bowling instance;

    /**
     * Displayed if a high score is earned.
     */
    private static Form scoreForm;
    private static TextField nameField;

    /**
     * Flag toggles whether to show the high score form or the game.
     */
    private static boolean showingGame, initialized;

    private static Command doneCommand, cancelCommand;

    public Bowling () {
        instance = this;
        initialized = false;
        display = Display.getDisplay( this );
        // Both commands share type and priority; commandAction tells them apart only by identity
        // with doneCommand.
        doneCommand = new Command( "Done", Command.BACK, 1 );
        cancelCommand = new Command( "Cancel", Command.BACK, 1 );
        // Names are capped at 9 characters.
        nameField = new TextField( "Name", null, 9, TextField.ANY );
        scoreForm = new Form( "High Score" );
        scoreForm.append( "Enter your name:" );
        scoreForm.append( nameField );
        scoreForm.append( "Use letters and numbers.  No symbols." );
        scoreForm.setCommandListener( this );
        scoreForm.addCommand( doneCommand );
        scoreForm.addCommand( cancelCommand );

        game = new BowlingCanvas( this );
        showingGame = true;
    }

    public void run () {
        BowlingCanvas.runWorker();
    }

    /**
     * Starts the game threads on the first call, then shows either the
     * game canvas or the name form.
     */
    public void showScreen () throws MIDletStateChangeException {
        // The two threads start only once; later calls only switch the current screen.
        if ( !initialized ) {
            new Thread( game ).start();
            // This second thread runs BowlingCanvas.runWorker through run().
            new Thread( this ).start();
            initialized = true;
        }

        if ( showingGame ) {
            display.setCurrent( game );
        } else {
            display.setCurrent( scoreForm );
        }
    }

    /**
     * Shows the name form to accept the name of the new high score.
     */
    public void showNameEntry () {
        showingGame = false;
        // Clears the previous name so the form opens empty.
        nameField.setString( "" );
        display.setCurrent( scoreForm );
    }

    /**
     * After the name form is closed, shows the game again and passes it the
     * entered name (null if cancelled).
     */
    public void commandAction ( Command com, Displayable dis ) {
        showingGame = true;
        display.setCurrent( game );
        // Any command other than Done, including Cancel, passes null. The game screen is already
        // current when the name arrives.
        game.onNameEntered( com == doneCommand ? nameField.getString() : null );
    }

    public void pauseApp () {
    }

    public void destroyApp ( boolean unconditional ) {
        // The game is stopped before the MIDlet reports itself destroyed.
        game.quitGame();
        notifyDestroyed();
    }

    public boolean started = false;
    public void startApp ( ) throws MIDletStateChangeException {
        // startApp runs again after a pause. This guard makes every later call do nothing, so the
        // screen is not reselected on resume.
        if ( started )
            return;

        started = true;

        AppRegistry.setMidlet( this );
        showScreen();
    }
}
