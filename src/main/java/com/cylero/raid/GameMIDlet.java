/*
 * Starts the game when the platform calls startApp: it builds the RaidGame, passes it to a
 * TitleCanvas that leads to it, and shows the title. If loading throws IOException, it reports the
 * error and ends the MIDlet.
 */
package com.cylero.raid;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RaidGame;
import unnamed.TitleCanvas;

public final class GameMIDlet extends MIDlet 
{
	private Display display;
	public RaidGame game;
	
	public final void startApp()
	{
		// The platform calls startApp again on resume, so this check keeps the game from being
		// rebuilt.
		if (display == null)
		{
			display = Display.getDisplay(this);
			TitleCanvas disp = null;
			
			try
			{
				// Initialize the game.
				game = new RaidGame(this);
				
				// Display the title page.
				disp = new TitleCanvas(this, game);
			}
			catch (IOException ex)
			{
				showError("Title Error: " + ex + ": " + ex.getMessage());
				ex.printStackTrace();
				this.destroyApp(true);
				this.notifyDestroyed();
				// This return keeps the null canvas from being shown.
				return;
			}
			
			// Display the title/menu initially.
			display.setCurrent(disp);
		}
	}
	
	public final void pauseApp() {}
	
	public final void destroyApp(boolean unconditional) {}
	
	/** Displays an error message to the user. */
	private void showError(String msg)
	{
		if (display != null)
		{
			Alert alert = new Alert(msg);
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
		System.err.println(msg);
	}
}
