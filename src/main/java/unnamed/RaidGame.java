package unnamed;

import com.cylero.raid.GameMIDlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game canvas: runs the tick loop, holds the sprites, the
 * levels and their waves, the score and the high score.
 *
 */
public final class RaidGame extends GameCanvas implements Runnable
{
	/** The time of one tick, in milliseconds. */
	private static final int TICK = 50;
	
	/** The sprite types that the waves of a level are drawn from. */
	private static final byte[] PIECE_TYPES = {3, 5, 7};
	
	public static final Random random = new Random();
	
	/** The sprite frames, loaded from /res/frame0.png to /res/frame11.png. */
	public static final Image[] frames = new Image[12];
	
	/** The play field: 128 pixels wide, from the top of the canvas to its bottom. */
	public static final int leftX = 0, midX = 64, rightX = 127, groundY = 0;
	
	public static int bottomY;
	
	/** The field's background colour for this tick. */
	public static int flashColor;
	
	public static Sprite player;
	
	/** The key states of this tick, and the keys newly pressed in it. */
	public static int keys;
	
	private static int actions;
	
	/** The number of player shots on the field. */
	public static int activeShots;
	
	public static final Sprite[] sprites = new Sprite[128];
	
	/** The number of slots in use, empty ones among them. */
	public static int spriteCount;
	
	private static GameMIDlet midlet;
	
	private static boolean playing;
	
	static int score;
	
	private static int level, waveIndex, waveLeft;
	
	private static Wave[] waves;
	
	private volatile Thread thread;
	
	public RaidGame(GameMIDlet midlet) throws IOException
	{
		super(true);
		RaidGame.midlet = midlet;
		for (int n = 0; n < frames.length; ++n)
		{
			frames[n] = Image.createImage("/res/frame" + n + ".png");
		}
		bottomY = getHeight();
	}
	
	/** Returns a random number from min to max, both included. */
	public static int randomInt(int min, int max)
	{
		// max must not be below min; randomInt(1, 3) adds nextInt(3), which is 0 to 2, to 1.
		return min + random.nextInt(max - min + 1);
	}
	
	/** Returns the keys pressed in this tick that were up in the previous one. */
	public static int readActions()
	{
		return actions;
	}
	
	/** Creates a sprite from its spawn info. */
	public static Sprite spawn(SpawnInfo info)
	{
		Sprite sprite = new Sprite();
		sprite.init(info);
		return sprite;
	}
	
	/** Puts the sprite in the first free slot. */
	public static void addSprite(Sprite sprite)
	{
		int index = 0;
		while (index < spriteCount && sprites[index] != null) ++index;
		sprites[index] = sprite;
		if (index == spriteCount) ++spriteCount;
	}
	
	public static void removeSprite(Sprite sprite)
	{
		for (int n = 0; n < spriteCount; ++n)
		{
			// Only the slot is cleared and spriteCount never shrinks here, so every loop over the
			// slots must skip nulls.
			if (sprites[n] == sprite) sprites[n] = null;
		}
	}
	
	public static void addScore(int points)
	{
		score += points;
	}
	
	/** Counts down the current wave, and sends the next one when it is gone. */
	public static void onEnemyRemoved()
	{
		// A wave of three sends the next wave on its third removal, or a new level after the last
		// wave.
		if (--waveLeft > 0) return;
		if (++waveIndex < waves.length) spawnWave(waves[waveIndex]);
		else buildLevel();
	}
	
	/** Ends the game: keeps a new high score and shows the title again. */
	public static void onPlayerRemoved()
	{
		playing = false;
		if (score > highScore())
		{
			// Kept as decimal text and read back with Integer.parseInt in highScore.
			byte[] data = ("" + score).getBytes();
			try
			{
				RecordStore store = RecordStore.openRecordStore("score", true);
				// The first record added to a new store gets id 1, which setRecord here and
				// getRecord in highScore use.
				if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
				else store.setRecord(1, data, 0, data.length);
				store.closeRecordStore();
			}
			catch (RecordStoreException ex)
			{
				ex.printStackTrace();
			}
		}
		
		try
		{
			// If the title canvas cannot be loaded, the MIDlet ends.
			Display.getDisplay(midlet).setCurrent(new TitleCanvas(midlet, midlet.game));
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			midlet.notifyDestroyed();
		}
	}
	
	/** Returns the stored high score, or 0 when there is none. */
	public static int highScore()
	{
		try
		{
			// Opening with create set makes an empty store on first use, which reads as 0.
			RecordStore store = RecordStore.openRecordStore("score", true);
			int best = store.getNumRecords() == 0 ? 0 : Integer.parseInt(new String(store.getRecord(1)));
			store.closeRecordStore();
			return best;
		}
		catch (RecordStoreException ex)
		{
			ex.printStackTrace();
			return 0;
		}
	}
	
	/** Pads the text on the left with the fill character up to the width. */
	public static String pad(String text, char fill, int width)
	{
		StringBuffer buffer = new StringBuffer();
		// Text as wide as the width or wider comes back unchanged.
		for (int n = text.length(); n < width; ++n) buffer.append(fill);
		return buffer.append(text).toString();
	}
	
	/** Starts a new game at level 1. */
	static void newGame()
	{
		for (int n = 0; n < spriteCount; ++n) sprites[n] = null;
		spriteCount = 0;
		activeShots = 0;
		keys = 0;
		score = 0;
		// Level 0 so that buildLevel starts at 1; with no slots in use the player takes slot 0.
		level = 0;
		player = spawn(new SpawnInfo((byte) 1, midX));
		addSprite(player);
		playing = true;
		buildLevel();
	}
	
	/** Builds the next level, harder than the last, and sends its first wave. */
	private static void buildLevel()
	{
		++level;
		LevelBuilder builder = new LevelBuilder();
		builder.pieceTypes = PIECE_TYPES;
		// Level 1 gives 4 pieces, 2 steps, speed 24, fire interval 100 and no snakes; the caps are
		// reached at levels 9, 5, 6 and 7, and two snakes come from level 4.
		builder.pieceCount = (byte) Math.min(3 + level, 12);
		builder.maxSteps = (byte) Math.min(1 + level, 6);
		builder.baseSpeed = Math.min(16 + (level << 3), 64);
		builder.fireInterval = Math.max(110 - level * 10, 40);
		builder.fallDelay = 200;
		builder.snakeCount = level < 2 ? 0 : level < 4 ? 1 : 2;
		builder.gridWidth = 6;
		waves = builder.buildLevel();
		waveIndex = 0;
		spawnWave(waves[0]);
	}
	
	/** Spawns a wave; each snake segment targets the one spawned before it. */
	static void spawnWave(Wave wave)
	{
		SpawnInfo[] cells = wave.cells;
		Sprite previous = null;
		waveLeft = cells.length;
		for (int n = 0; n < cells.length; ++n)
		{
			Sprite sprite = spawn(cells[n]);
			if (cells[n].kind == 6) sprite.target = previous;
			// A last segment clears previous, so the next snake's head gets no target.
			previous = cells[n].isLast ? null : sprite;
			addSprite(sprite);
		}
	}
	
	/** Runs one tick with the given key states. */
	static void update(int keyStates)
	{
		// A flash set during the tick lasts for that tick only.
		flashColor = 0x000000;
		// Newly pressed keys are the bits set now and clear in the previous tick, so they must be
		// taken before keys is overwritten; fire held for five ticks counts only on the first.
		actions = keyStates & ~keys;
		keys = keyStates;
		// spriteCount is read on every pass, so a sprite appended during the tick is updated in
		// that same tick, while one put in a freed lower slot waits for the next.
		for (int n = 0; n < spriteCount; ++n)
		{
			if (sprites[n] != null) sprites[n].update();
		}
	}
	
	/** Draws the field, the sprites, the score and the player's hit points. */
	private void draw(Graphics g)
	{
		g.setColor(flashColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int n = 0; n < spriteCount; ++n)
		{
			Sprite sprite = sprites[n];
			if (sprite == null) continue;
			if (sprite.image != null) g.drawImage(sprite.image, sprite.tileX, sprite.tileY, Graphics.TOP | Graphics.LEFT);
			else
			if (sprite.type == 2 || sprite.type == 4)
			{
				g.setColor(0xffffff);
				g.fillRect(sprite.tileX, sprite.tileY, sprite.widthTiles, sprite.heightTiles);
			}
		}
		
		// The score and hit points stand to the right of the field.
		g.setColor(0x202020);
		// The panel covers from x 128 to the right edge.
		g.fillRect(rightX + 1, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(pad("" + score, '0', 7), rightX + 3, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("HP " + player.mode, rightX + 3, 20, Graphics.TOP | Graphics.LEFT);
		flushGraphics();
	}
	
	public final void run()
	{
		Graphics g = getGraphics();
		// Nulling or replacing thread ends this loop after its current sleep; thread is volatile
		// so the change is seen here.
		while (thread == Thread.currentThread())
		{
			update(getKeyStates());
			draw(g);
			try
			{
				Thread.sleep(TICK);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}
	
	/** Starts a new game unless one is in progress, then runs the ticks. */
	protected final void showNotify()
	{
		// A game still in progress goes on from where it was hidden.
		if (!playing) newGame();
		thread = new Thread(this);
		thread.start();
	}
	
	protected final void hideNotify()
	{
		thread = null;
	}
}
