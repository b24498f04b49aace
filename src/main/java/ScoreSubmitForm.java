/*
 * Collects a player's name and e-mail, keeps a five-entry local high-score table in record store
 * "DDB", and sends the score to an online service over HTTP GET. loadGame fills the static
 * gameData from record 1, creating that record with a default table when the store is empty.
 * saveGame inserts the current score into the game screen's saved arrays, rebuilds gameData and
 * overwrites record 1. The OK command validates the fields, saves and switches to a new scene.
 * submit runs the upload on a separate thread, which always returns to the game screen at the end.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements Runnable, CommandListener
{
	private TextField nameField; 
	private TextField emailField;
	/**
	 * Types 1 and 3 are Command.SCREEN and Command.CANCEL.
	 */
	private Command okCommand = new Command("OK", 1, 1);
	private Command cancelCommand = new Command("Cancel", 3, 1);
	private Thread connectThread;
	private HttpConnection connection;
	private int response;
	
	private static ShootGameMIDlet midlet;
	
	//the saved high score table plus the player's name, e-mail and country
	static String gameData = "0%A!B";
	//the score to submit
	static int score = 0;
	
	/**
	 * Shared by the static methods; it is opened and closed within each call and is null in
	 * between.
	 */
	private static RecordStore recordStore;
	
	//score part
    static void loadGame()
    {
    	System.out.println("getRecord called...");

		try 
		{
			// try to open record store
			final String name = "DDB";				
			recordStore = RecordStore.openRecordStore(name, true );
		
			// An empty store gets the default table as record 1, which saveGame's setRecord needs
			// later.
			if (recordStore.getNumRecords()==0)
			{				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();	
				DataOutputStream dos = new DataOutputStream(baos);				
				
				byte b[];
				
				try 
				{					
					//default score list returns when there is no saved score/record
					gameData="A@0/B*0~C^0(D)0!E#0%&$+";
					dos.writeUTF(gameData);
					b=baos.toByteArray();
					dos.close();
				}
				catch (IOException ioe)
				{
					System.out.println(ioe);
					// Turning the IOException into a RecordStoreException sends it to the outer
					// handler, so no record is added.
					throw new RecordStoreException();
				}					
		    	recordStore.addRecord(b, 0, b.length);
			}
			else
			// if record store exists
			{
				byte[] bytes=recordStore.getRecord(1);					
				// open the stream and get the bytes available
				if (bytes!=null){
				  try
				  {
					ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
					DataInputStream dais = new DataInputStream(bais);
					
					gameData = dais.readUTF();
					
					System.out.println("gameData="+gameData);
							
					dais.close();
					// An empty stored string falls back to the default table; an IOException
					// leaves gameData as it was.
					if (gameData.equals(""))
						gameData="A@0/B*0~C^0(D)0!E#0%&$+";
				  }
				  catch (IOException ioe) {}
				}						
			}		
		}
        catch (RecordStoreException rse)
        {
        	System.out.println(rse);
        }
        // Closes the store on every path that reaches here, including after a
        // RecordStoreException.
        closeRecordStore(); 
    }
    
    private static void closeRecordStore(){
		if( recordStore != null )
		{
			try
			{
				recordStore.closeRecordStore();
			}
			catch( RecordStoreException rse ) {}
			recordStore = null;
		}
	}
    
    public void saveGame()
	{ 	    	
    	System.out.println("saveGame is called...");
		int savescore = score ;
		int changed = 0;
		String savename = ShootGameMIDlet.playerName;		
		//scoring part	    	
			int x;
			// The new score bubbles down the table. For scores 50,40,30,20,10 and a new 35, slot 2
			// takes 35 and carries 30, slot 3 takes 30 and carries 20, and slot 4 takes 20 while
			// 10 drops off. An equal score ranks below the existing entry because the test is
			// strict.
			for(int i = 0; i < 5; i++){
				//if the saved score is less than the latest score
				if(ShootGameMIDlet.gameScreen.savedScores[i] < savescore){
					changed = 1;
					x = ShootGameMIDlet.gameScreen.savedScores[i];
					ShootGameMIDlet.gameScreen.savedScores[i] = savescore;
					savescore = x;
					String y = ShootGameMIDlet.gameScreen.savedNames[i];
					ShootGameMIDlet.gameScreen.savedNames[i] = savename;
					savename = y;
				}
			}		
		    gameData = ShootGameMIDlet.gameScreen.savedNames[0]+"@"+ ShootGameMIDlet.gameScreen.savedScores[0]+"/"+
		    ShootGameMIDlet.gameScreen.savedNames[1]+"*"+ ShootGameMIDlet.gameScreen.savedScores[1]+"~"+
		    ShootGameMIDlet.gameScreen.savedNames[2]+"^"+ ShootGameMIDlet.gameScreen.savedScores[2]+"("+
		    ShootGameMIDlet.gameScreen.savedNames[3]+")"+ ShootGameMIDlet.gameScreen.savedScores[3]+"!"+
		    ShootGameMIDlet.gameScreen.savedNames[4]+"#"+ ShootGameMIDlet.gameScreen.savedScores[4]+"%"+ ShootGameMIDlet.playerName+
		    "&"+ ShootGameMIDlet.playerEmail+"$"+ ShootGameMIDlet.playerCountry+"+";
		
	     try 
	     {	         
	    	 
	    	 byte b[];
	    	 try 
	         {
	            ByteArrayOutputStream bs = new ByteArrayOutputStream();	
	            DataOutputStream ds = new DataOutputStream(bs);				
	         	ds.writeUTF(gameData);
	            b=bs.toByteArray();
	            ds.close();
	         }
	         catch (IOException ioe)
	         {
	            throw new RecordStoreException();
	    	 } 	         
	         	
		    recordStore= RecordStore.openRecordStore("DDB", true);		    	
	    	// setRecord needs record 1 to exist; if it does not, the RecordStoreException is
	    	// swallowed, nothing is saved and the store stays open.
	    	recordStore.setRecord(1, b, 0, b.length);
	    	
             closeRecordStore();

	     }
	     catch (RecordStoreException rse) {}
	}
	
		
	public ScoreSubmitForm()
	{		
	    super("Submit Your Score");
		midlet = ShootGameMIDlet.instance;
		
		nameField = new TextField("Name:", "", 15, 0);
		emailField = new TextField("Email:", "", 30, 0);
		this.addCommand(okCommand);
		this.addCommand(cancelCommand);		
		this.append(nameField);
		this.append(emailField);
		
		//set commands and listener
		connectThread = new Thread(this);	

		this.setCommandListener(this);
	}		
	
	/**
	 * A Thread can start only once, so a second call throws IllegalThreadStateException.
	 */
	public void submit()
	{		
		connectThread.start();		
	}	
	
	public void commandAction(Command command, Displayable displayable)
	{
		if(command == okCommand)
		{
			ShootGameMIDlet.playerName = nameField.getString();
			ShootGameMIDlet.playerEmail = emailField.getString();
			// Empty fields append a prompt and return without saving; each failed attempt appends
			// another line.
			if (ShootGameMIDlet.playerName.equals("") || ShootGameMIDlet.playerName == null
			 || ShootGameMIDlet.playerEmail.equals("") || ShootGameMIDlet.playerEmail == null)
			{
				this.append("Please fill in name and e-mail\n");
				return;
			}
			this.saveGame();			
			this.append("Name:" + ShootGameMIDlet.playerName + "\n" + "Email: " + ShootGameMIDlet.playerEmail + "\n" + "Score: " + score + "\n");

			midlet.scene = new Scene();
			// With state 3 the timer task repaints the new Scene on every tick.
			midlet.state = 3;
		}
		else
		if(command == cancelCommand)
		{			
			// Cancel still records the score, under the current playerName.
			this.saveGame();
			ShootGameMIDlet.gameScreen.state = 2;
    		ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
			
		}
	}
	
   public void run()
	{
 //connection part
		this.append("Please wait while retrieving online scores...");
		try
		{
			System.out.println("midlet.newlyname="+ShootGameMIDlet.playerName);
			System.out.println("midlet.newlycountry="+ShootGameMIDlet.playerCountry);
			System.out.println("midlet.newlyemai="+ShootGameMIDlet.playerEmail);
			// Spaces in the name become underscores before percent-encoding.
			connection = (HttpConnection)Connector.open("http://www.scores.example/backend/scoresubmission.asp?game=ArmySniperAcademy&" +
			"name=" + encodeParam(ShootGameMIDlet.playerName.replace(' ', '_')) + "&score=" + score + "&series=N60"+
			"&email=" + encodeParam(ShootGameMIDlet.playerEmail) + "&country=" + encodeParam(ShootGameMIDlet.playerCountry));
			// Asking for the response code sends the request; the code is only printed.
			response = connection.getResponseCode();
			System.out.println("xxxxxxxxxxxxx:"+response);

        for(;this.size()>0;)
		this.delete(this.size()-1);
        this.removeCommand(okCommand);
		}	
		catch(Exception e)
		{
			e.printStackTrace();
			 for(;this.size()>=1;)
			  {
				this.delete(this.size()-1);
			  }
			this.append("Connection Failed\n");
		} finally{
			if( connection != null )
				try{connection.close();}catch(Exception e){}
			// Runs whether or not the upload worked, so the form is always replaced by the game
			// screen in state 2.
			ShootGameMIDlet.state = 1;
			ShootGameMIDlet.gameScreen.state = 2;
			ShootGameMIDlet.gameScreen.setFullScreenMode(true);
    		ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
		}
	}	

	// percent-encodes a value for use in the query string
	private static String encodeParam(String value)
	{
		// A null value becomes the text "null".
		String text = String.valueOf(value);
		byte[] bytes;
		try
		{
			bytes = text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			bytes = text.getBytes();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			int ch = bytes[i] & 0xff;
			// Only letters, digits and "-_.~" pass through unchanged.
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
			 || ch == '-' || ch == '_' || ch == '.' || ch == '~')
			{
				out.append((char) ch);
			}
			else
			{
				// Each other UTF-8 byte becomes %XX in upper-case hex, so a space gives "%20" and
				// "é" gives "%C3%A9".
				out.append('%');
				out.append("0123456789ABCDEF".charAt(ch >> 4));
				out.append("0123456789ABCDEF".charAt(ch & 0xf));
			}
		}
		return out.toString();
	}
}
