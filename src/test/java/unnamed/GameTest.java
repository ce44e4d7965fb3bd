/*
 * Drives the game's static state from JUnit without the canvas thread: a headless emulator starts
 * the MIDlet once, each test reseeds the shared random generator and starts a fresh game, then
 * feeds key states to RaidGame.update one tick at a time. The play helper steers the player under
 * a chosen sprite, fires if asked, and after every tick checks that at most four player shots are
 * out, while each test's own condition decides when to stop. The sprite slots, score and stored
 * high score are shared by all tests, so each relies on newGame clearing the slots and score
 * first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cylero.raid.GameMIDlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game's jobs and rules, tick by tick, in the MIDlet that MicroEmulator
 * starts with no window. The canvas stays hidden, so its own tick thread does
 * not run and each test calls the tick itself.
 */
public class GameTest
{
	static GameMIDlet midlet;

	@BeforeClass
	public static void start()
	{
		// The system class loader lets the tests share the MIDlet's classes.
		Headless.main(new String[] {"--usesystemclassloader", GameMIDlet.class.getName()});
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// Returns only once the title screen is current, so no test ticks the game before the
		// MIDlet has finished starting.
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof TitleCanvas);
	}

	/** Waits for the display's events to bring the condition about. */
	static void waitFor(BooleanSupplier done)
	{
		// Polls every 10 ms, so 500 polls make the 5 s of the message; a condition that already
		// holds returns before any sleep.
		for (int wait = 0; !done.getAsBoolean(); ++wait)
		{
			if (wait == 500) fail("not done after 5 s");
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ex)
			{
				// Rethrown unchecked, which ends the wait and fails the calling test.
				throw new RuntimeException(ex);
			}
		}
	}

	@Before
	public void newGame()
	{
		// Reseeding before newGame gives each test the same random sequence, so its level comes
		// out the same on every run.
		RaidGame.random.setSeed(7);
		RaidGame.newGame();
	}

	/** The single kind-3 enemy of level 1's first wave. */
	private static Sprite firstEnemy()
	{
		// Slot 0 holds the player, added first by newGame into emptied slots, so the first wave's
		// first sprite lands in slot 1.
		Sprite enemy = RaidGame.sprites[1];
		assertEquals(3, enemy.type);
		return enemy;
	}

	/**
	 * Runs ticks until done holds: the player goes under the power-up, else under the lowest
	 * enemy that a shot can hurt, and fires every other tick when fire is set.
	 */
	private static void play(boolean fire, BooleanSupplier done)
	{
		for (int tick = 0; !done.getAsBoolean(); ++tick)
		{
			// At the game's 50 ms tick, 20000 ticks would be 1000 s, about 16.7 minutes of play.
			if (tick == 20000) fail("not done after " + tick + " ticks");
			Sprite aim = null;
			for (int n = 0; n < RaidGame.spriteCount; ++n)
			{
				Sprite sprite = RaidGame.sprites[n];
				if (sprite == null || sprite.type == 1 || sprite.type == 2 || sprite.type == 4) continue;
				// Once a type-8 sprite is the aim, nothing else replaces it.
				if (aim != null && aim.type == 8) continue;
				// Otherwise a sprite with positive mode wins if it is lower (larger tileY); with
				// live enemies at tileY 10 and 30, the one at 30 is aimed at.
				if (sprite.type == 8 || (sprite.mode > 0 && (aim == null || sprite.tileY > aim.tileY))) aim = sprite;
			}
			// Fire goes down only on even ticks and up on odd ones, so readActions sees each press
			// as new.
			int keys = fire && (tick & 1) == 0 ? GameCanvas.FIRE_PRESSED : 0;
			if (aim != null)
			{
				// Compares centres: aim centre 70 and player centre 64 give dx 6 and press right;
				// dx from -2 to 2 presses neither key.
				int dx = (aim.tileX + aim.widthTiles / 2) - (RaidGame.player.tileX + RaidGame.player.widthTiles / 2);
				if (dx < -2) keys |= GameCanvas.LEFT_PRESSED;
				if (dx > 2) keys |= GameCanvas.RIGHT_PRESSED;
			}
			RaidGame.update(keys);
			assertTrue(RaidGame.activeShots <= 4);
		}
	}

	@Test
	public void wavesOfEachKindArriveFireAndAreShotDown()
	{
		RaidGame.player.mode = 100;
		final Set<Byte> seen = new HashSet<Byte>();
		play(true, () ->
		{
			for (int n = 0; n < RaidGame.spriteCount; ++n)
			{
				if (RaidGame.sprites[n] != null) seen.add(RaidGame.sprites[n].type);
			}
			return seen.contains((byte) 3) && seen.contains((byte) 4) && seen.contains((byte) 5)
				&& seen.contains((byte) 6) && seen.contains((byte) 7);
		});
		assertTrue(RaidGame.score > 0);
	}

	@Test
	public void aShotKillsAnEnemyForPointsAndTheNextWaveComes()
	{
		final Sprite enemy = firstEnemy();
		enemy.fireInterval = 0;
		enemy.fallDelay = 0;
		// A held key fires once.
		for (int n = 0; n < 5; ++n) RaidGame.update(GameCanvas.FIRE_PRESSED);
		// Fire held for five ticks counts in readActions only on the first, as keys still holds it
		// afterwards, so exactly one shot is out.
		assertEquals(1, RaidGame.activeShots);
		play(true, () -> enemy.mode == 0);
		assertEquals(100, RaidGame.score);
		// Without firing, ticks run until slot 1 no longer holds the killed enemy, emptied by
		// removeSprite or reused by addSprite, which takes the first free slot.
		play(false, () -> RaidGame.sprites[1] != enemy);
		int enemies = 0;
		for (int n = 0; n < RaidGame.spriteCount; ++n)
		{
			Sprite sprite = RaidGame.sprites[n];
			if (sprite != null && sprite.type != 1 && sprite.type != 2) ++enemies;
		}
		assertTrue("the second wave has come", enemies > 0);
	}

	@Test
	public void enemyFireEndsTheGameAndKeepsTheBestScore()
	{
		Display display = Display.getDisplay(midlet);
		// The stored record outlives each test and run, so this test works relative to whatever
		// best it finds.
		int best = RaidGame.highScore();
		Sprite enemy = firstEnemy();
		enemy.speed = 0;
		enemy.fireInterval = 30;
		// This game's score now beats the stored best by 1000, so onPlayerRemoved must write it.
		RaidGame.addScore(best + 1000);
		Displayable title = display.getCurrent();
		play(false, () -> !onField(RaidGame.player));
		// onPlayerRemoved sets a new TitleCanvas, so a title other than the one current at the
		// start proves the switch went through.
		waitFor(() -> display.getCurrent() != title && display.getCurrent() instanceof TitleCanvas);
		assertEquals(best + 1000, RaidGame.highScore());

		RaidGame.newGame();
		// newGame reset the score to 0, so 1 is below the best just saved and the record must stay
		// as it is.
		RaidGame.addScore(1);
		RaidGame.onPlayerRemoved();
		assertEquals(best + 1000, RaidGame.highScore());
	}

	@Test
	public void aPowerUpAddsAHitPoint()
	{
		final Sprite enemy = firstEnemy();
		enemy.fireInterval = 0;
		enemy.fallDelay = 0;
		enemy.subtype = 1;
		play(true, () -> RaidGame.player.mode == 2);
		assertEquals(100 + 500, RaidGame.score);
	}

	@Test
	public void theBombFlashesAndClearsTheFieldForDoublePoints()
	{
		Sprite enemy = firstEnemy();
		enemy.fireInterval = 0;
		enemy.fallDelay = 0;
		enemy.speed = 0;
		enemy.subtype = 2;
		// A second enemy hovers at the top on the other side, out of the player's aim.
		SpawnInfo info = new SpawnInfo((byte) 3, enemy.tileX < RaidGame.midX ? 112 : 16);
		info.pattern = 1;
		RaidGame.addSprite(RaidGame.spawn(info));
		final boolean[] flashed = {false};
		play(true, () ->
		{
			// update resets flashColor on each tick, but this check runs after every tick, so a
			// flash set during any tick is seen.
			flashed[0] |= RaidGame.flashColor == 0xffff00;
			// 800 is the first kill's 100, 500 more, and the second enemy's 100 doubled, as
			// asserted below.
			return RaidGame.score >= 800;
		});
		assertTrue(flashed[0]);
		assertEquals(100 + 500 + (100 << 1), RaidGame.score);
		// A tick with nothing on the field flashing shows update puts the colour back to black.
		RaidGame.update(0);
		assertEquals(0x000000, RaidGame.flashColor);
	}

	@Test
	public void snakesDieTailFirst()
	{
		// removeSprite does not call onEnemyRemoved, so taking this enemy away sends no next wave.
		RaidGame.removeSprite(firstEnemy());
		RaidGame.player.mode = 100;
		LevelBuilder builder = new LevelBuilder();
		builder.pieceTypes = new byte[] {6};
		builder.pieceCount = 1;
		builder.snakeCount = 2;
		builder.gridWidth = 3;
		// Two snakes on a 3-wide grid give six segments, three per snake.
		RaidGame.spawnWave(builder.buildLevel()[0]);

		final List<Sprite> alive = new ArrayList<Sprite>();
		for (int n = 0; n < RaidGame.spriteCount; ++n)
		{
			if (RaidGame.sprites[n] != null && RaidGame.sprites[n].type == 6) alive.add(RaidGame.sprites[n]);
		}
		assertEquals(6, alive.size());
		for (int n = 0; n < 6; ++n)
		{
			// spawnWave links each segment to the one before it and breaks the chain after a cell
			// marked last, so segments 0 and 3 have no target and segment 4 targets 3.
			if (n % 3 == 0) assertNull(alive.get(n).target);
			else assertSame(alive.get(n - 1), alive.get(n).target);
		}

		final List<Sprite> segments = new ArrayList<Sprite>(alive);
		play(true, () ->
		{
			for (int n = alive.size() - 1; n >= 0; --n)
			{
				Sprite segment = alive.get(n);
				// Walking from the end lets remove(n) drop entries without skipping the next one.
				if (segment.type == 6 && onField(segment)) continue;
				int index = segments.indexOf(segment);
				// Index 2 of each snake, where index % 3 == 2, has no segment after it, so only
				// the others are checked against the one that follows.
				if (index % 3 != 2) assertTrue("segment " + index + " died before its tail", !alive.contains(segments.get(index + 1)));
				alive.remove(n);
			}
			return alive.isEmpty();
		});
	}

	@Test
	public void theBuilderMakesEveryWaveKindWithinItsBounds()
	{
		Set<Integer> kind3Counts = new HashSet<Integer>();
		for (int seed = 0; seed < 200; ++seed)
		{
			RaidGame.random.setSeed(seed);
			LevelBuilder builder = new LevelBuilder();
			builder.pieceTypes = new byte[] {3, 5, 7};
			builder.pieceCount = 8;
			builder.maxSteps = 6;
			builder.baseSpeed = 32;
			builder.snakeCount = 1 + seed % 2;
			builder.gridWidth = 4;
			builder.fireInterval = 60;
			Wave[] waves = builder.buildLevel();
			assertEquals(3, waves[0].cells[0].kind);
			for (int w = 0; w < waves.length; ++w)
			{
				SpawnInfo[] cells = waves[w].cells;
				int kind = cells[0].kind;
				// Only the last wave is the snake wave when snakeCount is 1 or 2.
				assertEquals(w == waves.length - 1, kind == 6);
				for (int n = 0; n < cells.length; ++n)
				{
					assertEquals(kind, cells[n].kind);
					// A kind-7 cell at position 100 needs a negative step; one at 64 or less needs
					// a step of zero or more.
					if (kind == 7) assertEquals(cells[n].position > 64, cells[n].step < 0);
					// With gridWidth 4 every fourth segment ends a snake, so snakeCount 2 gives 8
					// cells.
					if (kind == 6) assertEquals(n % 4 == 3, cells[n].isLast);
				}
				if (kind == 3) kind3Counts.add(cells.length);
				if (kind == 5) assertTrue(cells.length <= 12);
				if (kind == 6) assertEquals(builder.snakeCount * 4, cells.length);
				if (kind == 7) assertTrue(cells.length <= 3);
			}
		}
		// Over 200 seeds, kind-3 waves take exactly six different sizes.
		assertEquals(6, kind3Counts.size());

		LevelBuilder three = new LevelBuilder();
		three.pieceTypes = new byte[] {6};
		three.pieceCount = 1;
		three.snakeCount = 3;
		try
		{
			// Any RuntimeException passes, whatever its type.
			three.buildLevel();
			fail("three snakes built");
		}
		catch (RuntimeException expected)
		{
		}
	}

	@Test
	public void randomIntIncludesBothBounds()
	{
		Set<Integer> drawn = new HashSet<Integer>();
		// 1000 draws from three values leave next to no chance of one missing.
		for (int n = 0; n < 1000; ++n) drawn.add(RaidGame.randomInt(1, 3));
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), drawn);
	}

	@Test
	public void padFillsOnTheLeftUpToTheWidth()
	{
		assertEquals("0000042", RaidGame.pad("42", '0', 7));
		// Text wider than the width comes back whole, not cut.
		assertEquals("12345678", RaidGame.pad("12345678", '0', 7));
	}

	private static boolean onField(Sprite sprite)
	{
		for (int n = 0; n < RaidGame.spriteCount; ++n)
		{
			// removeSprite nulls the slot, so a removed sprite is no longer found.
			if (RaidGame.sprites[n] == sprite) return true;
		}
		return false;
	}
}
