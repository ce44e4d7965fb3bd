/*
 * Plays the MIDlet through its screens with key events as the phone sends them, while the canvas's
 * own thread runs the ticks: FIRE on the title starts the game, held LEFT and RIGHT move the
 * player, FIRE puts out a shot, the game survives being hidden and shown, and the Exit soft button
 * ends the MIDlet. Each step waits on the display or on RaidGame's static state.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import com.cylero.raid.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * The MIDlet's screens on its own tick thread, with keys sent as the phone sends
 * them. It runs in a JVM of its own (see pom.xml), as Exit ends the MIDlet.
 */
public class TitleTest
{
	@Test
	public void fireStartsTheGameKeysPlayItAndExitEndsTheMidlet()
	{
		// Reuses GameTest's start, so the title is current before any key is sent.
		GameTest.start();
		final GameMIDlet midlet = GameTest.midlet;
		final Display display = Display.getDisplay(midlet);
		final TitleCanvas title = (TitleCanvas) display.getCurrent();
		DisplayAccess keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();

		keys.keyPressed(title.getKeyCode(Canvas.FIRE));
		keys.keyReleased(title.getKeyCode(Canvas.FIRE));
		// More than one sprite means showNotify's newGame has put the first wave beside the
		// player.
		GameTest.waitFor(() -> display.getCurrent() == midlet.game && RaidGame.spriteCount > 1);
		final Sprite player = RaidGame.player;
		final int x = player.tileX;
		keys.keyPressed(title.getKeyCode(Canvas.LEFT));
		// The key stays down until the move shows, as the canvas thread reads key states only once
		// a tick.
		GameTest.waitFor(() -> player.tileX < x);
		keys.keyReleased(title.getKeyCode(Canvas.LEFT));
		keys.keyPressed(title.getKeyCode(Canvas.RIGHT));
		GameTest.waitFor(() -> player.tileX > x);
		keys.keyReleased(title.getKeyCode(Canvas.RIGHT));
		keys.keyPressed(title.getKeyCode(Canvas.FIRE));
		keys.keyReleased(title.getKeyCode(Canvas.FIRE));
		GameTest.waitFor(() -> RaidGame.activeShots > 0);

		// Hidden and shown again, the game goes on where it was.
		display.setCurrent(title);
		GameTest.waitFor(() -> display.getCurrent() == title);
		display.setCurrent(midlet.game);
		GameTest.waitFor(() -> display.getCurrent() == midlet.game);
		// showNotify starts a new game only when none is playing, so the player must be the same
		// object.
		assertSame(player, RaidGame.player);

		display.setCurrent(title);
		GameTest.waitFor(() -> display.getCurrent() == title);
		Command exit = null;
		// The title's Exit command is found among the device's soft buttons.
		for (Object button : DeviceFactory.getDevice().getSoftButtons())
		{
			Command command = ((SoftButton) button).getCommand();
			if (command != null && command.getLabel().equals("Exit")) exit = command;
		}
		keys.commandAction(exit, title);
		GameTest.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
