import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Starts Army Sniper Academy and holds what its screens share.
public final class ShootGameMIDlet extends MIDlet
{
	static Display display;
	static ShootGameMIDlet instance;

	static String playerName;
	static String playerEmail;
	static String playerCountry;

	static GameScreen gameScreen;
	static ShootGameCanvas gameCanvas;

	// which screen GameTimerTask repaints: 1 GameScreen, 2 ShootGameCanvas, 3 the Scene
	static int state;

	ScoreSubmitForm scoreForm;
	TryCounter tryCounter;
	Scene scene;

	private GameTimerTask timerTask;

	protected void startApp()
	{
		// startApp is called again when the game resumes from a pause
		if (instance == this)
			return;

		instance = this;
		display = Display.getDisplay(this);
		tryCounter = new TryCounter();
		gameScreen = new GameScreen();
		gameCanvas = new ShootGameCanvas();
		scoreForm = new ScoreSubmitForm();

		state = 1;
		display.setCurrent(gameScreen);
		timerTask = new GameTimerTask();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		timerTask.cancel();
	}
}
