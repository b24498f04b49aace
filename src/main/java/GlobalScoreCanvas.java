/*
 * Shows a global high-score table on a full-screen canvas. A background thread repaints it every
 * 60 ms while the game's state is 25. When called with state 1, fetchScores downloads the top-ten
 * list once, splits it into rows and repaints. paint then lays out up to ten rows of rank, name,
 * country flag and score over striped bands. The exit keys close the connection, set the game's
 * state to 2 and show the game screen again, which also ends the repaint loop.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GlobalScoreCanvas extends Canvas implements Runnable{
	private String responseText;
	private GameScreen game;
	/**
	 * Holds up to ten raw rows; paint's exception handler turns each null entry into a blank row.
	 */
	private String[] scoreRows;
	private HttpConnection connection;
	int state;//0=idle;1=fetch on the next update;then counts up
	
	public GlobalScoreCanvas(GameScreen game){
		this.game=game;
		state=0;
		scoreRows = new String[10];
		this.setFullScreenMode(true);
		// The thread starts at once, so its loop runs only if the game's state is already 25 when
		// this canvas is built.
		Thread t = new Thread(this);
		t.start();
	}
	
 /*******************************************************************************/
 
	public void fetchScores()
	{
		if(state==1){ //connecting ..
			InputStream is=null;
			try{
				responseText ="";
				String url = "http://www.scores.example/backend/globalhighscore1.asp?" +
				"game=ArmySniperAcademy&series=N60&top=10";
			    Log.entries.addElement("start get score");
			    connection = (HttpConnection) Connector.open(url);
			    Log.entries.addElement("c="+connection);
				is=connection.openInputStream();
				Log.entries.addElement("is="+is);
				int ch;
	            while ((ch = is.read()) != -1) {
	            	// Each byte becomes one char with no character decoding, so multi-byte text
	            	// arrives as separate Latin-1 characters.
	            	responseText +=(char)ch;
	            }
	            parseScores( );
	        }
			catch(Exception e)
			{   Log.entries.addElement("#error1");
				// On any failure the rows keep their previous content and control goes back to the
				// game screen in state 2.
				game.state=2;
				ShootGameMIDlet.display.setCurrent(null);
				ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);

				e.printStackTrace();
			}finally{
				 if( is != null )
						try{is.close();}catch(Exception e){}
				 if( connection != null )
						try{connection.close();}catch(Exception e){}
			}
	    }
		  // State 1 becomes 2 after the attempt, so the download happens once; later calls only
		  // keep counting, and state 0 stays 0.
		  if(state>0)state++;
		  repaint();
	}
////////////////////////////////////////////////////////////////
	
	private void parseScores( )
	{	
		// split the response into rows separated by "~~"
		int i;
		try{
			scoreRows = new String[10];
			i= 0;
			// For example, "1.a,xx-10~~2.b,yy-5~~" gives the rows "1.a,xx-10" and "2.b,yy-5"; any
			// text after the last "~~" is dropped.
			while(true) {
				if(responseText.indexOf("~~")==-1)
					break;
				scoreRows[i] = responseText.substring(0, responseText.indexOf("~~"));
				responseText = responseText.substring(responseText.indexOf("~~")+2);
				System.out.println(scoreRows[i]+"format");
				// With more than ten rows, i stops at 10 and the next store to scoreRows[10]
				// throws, which is caught, so the first ten rows are kept.
				if(i<10)i++;
			} 
	    }
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("zheli");
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	protected void paint(Graphics g) 
	{		
		g.setClip( 0, 0, 240, 320 );		
        
    	//Peel off the previous image by overriding it by a blank fill
		g.setColor(0,0,0);
		g.fillRect(0,0, 240, 320);
		Fonts.textDrawer.setPalette(Fonts.textPainter);		
		Fonts.textDrawer.drawText("Global Scorecard", 120, 20, Graphics.TOP | Graphics.HCENTER); 
		Fonts.textDrawer.drawText("Rank", 35, 80, Graphics.TOP | Graphics.HCENTER);		
		Fonts.textDrawer.drawText("Name", 80, 80, Graphics.TOP | Graphics.HCENTER);
		Fonts.textDrawer.drawText("Team", 145, 80, Graphics.TOP | Graphics.HCENTER);
		Fonts.textDrawer.drawText("Score", 195, 80, Graphics.TOP | Graphics.HCENTER);
		
		//color scheme
		for(int i=0;i<5;i++){
		 g.setColor(0x4D4D4D);
		 g.fillRect(20,95+(i*40),200, 20);}
		 for(int j=0;j<5;j++){
		 g.setColor(0x353535);
		 g.fillRect(20,115+(j*40),200, 20);}
		
		// a row reads "rank.name,country-score"
    	for(int i = 0; i < 10; i++){
    		try{
	    		Fonts.textDrawer.setPalette(Fonts.textPainter);
		    	String row = scoreRows[i];
				// The rank keeps its trailing dot.
				String rank = row.substring(0 , row.indexOf(".")+1);
				Fonts.textDrawer.drawText(rank, 35, 98 + (i*20), Graphics.TOP | Graphics.HCENTER); 
				row = row.substring(row.indexOf(".")+1);   
				String name, country, score;
				if(row.indexOf(",")!=-1){
					name = row.substring(0 , row.indexOf(","));   
					// The country ends at the first '-' in the rest of the row, and the score is
					// everything after that dash.
					country = row.substring(row.indexOf(",")+1 , row.indexOf("-"));   
					score = row.substring(row.indexOf("-")+1 );   
						for(int k=0;k<game.countryKeys.length;k++){ //draw the flag of the matching country
							// Lowercasing lets an upper-case country code still match countryKeys,
							// whose index picks the flag image.
							country=country.toLowerCase();
							if(game.countryKeys[k].equals(country)){
							 g.drawImage(game.flagImages[k], 150, 98 + (i*20), Graphics.TOP | Graphics.HCENTER);

							}
						}
						// The last digit is drawn after a separate dot, so "125" shows as "12",
						// ".", "5"; a score of exactly "0" leaves the score column empty.
						if(!score.equals("0")){
						 Fonts.textDrawer.drawText(score.substring(0,score.length()-1), 188, 98 + (i*20), Graphics.TOP | Graphics.HCENTER); 
						 Fonts.textDrawer.drawText(".", 203, 98 + (i*20), Graphics.TOP | Graphics.HCENTER); 
						 Fonts.textDrawer.drawText(score.substring(score.length()-1,score.length()), 210, 98 + (i*20), Graphics.TOP | Graphics.HCENTER); 
						}
				}
				else{name="---"; country="---"; score="---";
				 // A row without a comma shows "---" for name, country and score.
				 Fonts.textDrawer.drawText(country, 152, 98 + (i*20), Graphics.TOP | Graphics.HCENTER); 
				 Fonts.textDrawer.drawText(score, 193, 98 + (i*20), Graphics.TOP | Graphics.HCENTER); 	}
    	        Fonts.textDrawer.drawText(name, 80, 98 + (i*20), Graphics.TOP | Graphics.HCENTER); 
			}
    	catch(Exception e){
    		// A null row or a malformed one throws here, and the rest of that row is skipped.
    		System.out.println("anquan");
    		}
	    }
		
	 Fonts.textDrawer.setPalette(Fonts.textPainter);		
	 Fonts.textDrawer.drawString(g, "Back(#)", 185+10, 300, Graphics.TOP | Graphics.HCENTER);
	}
	
	 public void run(){
  		// The loop ends once a key or an error path sets the game's state to something other than
  		// 25.
  		while(game.state==25){ //until the player leaves the scorecard
  			repaint();
  			try {
  			  Thread.sleep(60);
  			}catch(InterruptedException ie){
  				ie.printStackTrace();
  			}				
  		}
  	} 
	
	protected void keyPressed( int keyCode )
	{
        switch ( keyCode )//this case brings you back
        {     
		
        // No break separates these four labels, so '5', -5, '#' and -7 all take the exit branch.
        case '5' :
		case -5 :
			
        case '#' :
        case -7:
        	try{
        	if( connection != null )
               connection.close();
        	System.gc();
        	game.state=2;
        	
    		ShootGameMIDlet.display.setCurrent(ShootGameMIDlet.gameScreen);
        	}catch(Exception e1){
        		e1.printStackTrace();
        	}	
        	
			break;
        
        // The remaining listed keys do nothing.
        case '*' :
			break;
        case '8':
        case -2:
        	break;
        case '2':
        case -1:
        	break;
        default:
        }
	}	
	
}
