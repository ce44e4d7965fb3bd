package unnamed;

import com.cylero.raid.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas displays a title when the game initially loads.
 * 
 *
 */
public final class TitleCanvas extends Canvas implements CommandListener
{
	/** The MIDlet (my interpretation of the term, "Main Class"). */
	private static GameMIDlet midlet;
	
	private static int screenWidth, screenHeight;
	
	private static Image logo;
	
	private static Displayable nextDisplayable;
	
	private static Command exitCommand;
	
	public TitleCanvas(GameMIDlet midlet, Displayable nextDisplayable) throws IOException
	{
		TitleCanvas.midlet = midlet;
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		// Image loading can throw IOException, which the MIDlet reports and then exits on.
		logo = Image.createImage("/res/title.png");
		TitleCanvas.nextDisplayable = nextDisplayable;
		
		exitCommand = new Command("Exit", Command.EXIT, 1);
		this.addCommand(exitCommand);
		
		// Designate the intance that will 
		// listen for events.
		this.setCommandListener(this);
	}
	
	/** Displays a static screen displaying the game name and credits. */
	public final void paint(Graphics g)
	{
		// Show some basic game information
		// for our splash screen image.
		
		// Clear the region.
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		// The logo sits bottom-aligned at two fifths of the height, with text at three and four
		// fifths.
		g.drawImage(logo, screenWidth / 2, (screenHeight * 2) / 5, Graphics.HCENTER | Graphics.BOTTOM);
		
		g.setColor(0xff0000);
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		long score = RaidGame.highScore();
		if (score > 0)
		{
			// The high score is zero-padded to seven digits and shown only when above zero.
			g.drawString("High Score: " + RaidGame.pad("" + score, '0', 7),  screenWidth/2, (screenHeight * 3)/5, Graphics.HCENTER | Graphics.BASELINE);
		}
		g.drawString("By Game Author",  screenWidth/2, (screenHeight * 4)/5, Graphics.HCENTER | Graphics.BASELINE);
		g.drawString("http://www.author.example", screenWidth/2, (screenHeight * 4)/5 + font.getHeight(), Graphics.HCENTER | Graphics.BASELINE);
	}
	
	/** 
	 * Handles button input. Moves on to the game 
	 * whenever the Fire button is pressed.
	 */
	public final void keyPressed(int keyCode)
	{
		int ga = this.getGameAction(keyCode);
		// Pressed a key?
		switch (ga)
		{
		case Canvas.FIRE:
			// Move on to the game.
			Display.getDisplay(midlet).setCurrent(nextDisplayable);
			break;
		}
	}
	
	public final void commandAction(Command cmd, Displayable disp)
	{
		if (cmd == exitCommand)
		{
			// Exiting calls destroyApp before notifyDestroyed, as the MIDlet lifecycle requires.
			midlet.destroyApp(false);
			midlet.notifyDestroyed();			
		}
	}
}
