import java.util.Timer;
import java.util.TimerTask;

//Despite the Naming, this is a supplementary engine, NOT a timer.
public final class GameTimerTask extends TimerTask
{
	// timer is used in the construct
	private Timer timer;
	
	// simply initialize the timer
	public GameTimerTask()
	{
		// A TimerTask can be scheduled only once, so each instance owns its own Timer thread.
		timer  = new Timer();
		
		// run every 60 ms, starting now
		timer.schedule(this, 0, 60);
		
		return;
	}
	
	// every task must implement the basic run function
	public final void run()
	{
		// really depense on what kind of state you are in.
		switch(ShootGameMIDlet.state)
		{
			// gaming
			case 1:
				/***********************************************************
				 * When gaming, we simply repaint() the game screen
				 **********************************************************/					
				ShootGameMIDlet.gameScreen.repaint();
				// check if there is popupscreen to continue
				if (ShootGameMIDlet.gameScreen.state == 25 && GameScreen.popupScreen !=null)
				{
					// This runs on the timer thread, so a slow network fetch delays the following
					// ticks. The canvas only connects while its own state is 1.
					GameScreen.popupScreen.fetchScores();
					return;
				}
				break;
						
			// shooting
			case 2: 
				
				/******************************************************************
				 * When shooting, we simply repaint() the shooting canvas
				 ***************************************************************/
				ShootGameMIDlet.gameCanvas.repaint();	
					
				return;
				
			// scene
			case 3:	
						
				/*********************************************************
				 * Here we simply repaint() the scene
				 ******************************************************/
				ShootGameMIDlet.instance.scene.repaint();
				
				
				break;
			
			// otherwise
			default:
		}
		
		return;
	}
}
