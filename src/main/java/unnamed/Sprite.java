package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Represents a sprite.
 *
 */
public final class Sprite 
{
	/** The sprite's x. */
	public int tileX;
	
	/** The sprite's y. */
	public int tileY;
	
	/** The width of the sprite. */
	public int widthTiles;
	
	/** The height of the sprite. */
	public int heightTiles;
	
	/** The sprite's x, in fixed point. */
	private int posX;
	
	/** The sprite's y, in fixed point. */
	private int posY;
	
	/** The sprite's width, in fixed point. */
	private int pixelWidth;
	
	/** The sprite's height, in fixed point. */
	private int pixelHeight;
	
	/** The sprite's current x velocity. */
	private int velX;
	
	/** The sprite's current y velocity. */
	private int velY;
	
	/** The step through the sine table per update. */
	private int sineStep;
	
	/** The shift, when applied to the velocity, of a velocity component. */
	private int shiftX;
	
	/** The shift, when applied to the velocity, of a velocity component. */
	private int shiftY;
	
	/** The current state of the entity. */
	private int state;
	
	/** The number of updates that can occur before the state changes. */
	private int stateTimer;
	
	private int animFrame;

	public byte type;

	public byte mode;

	public int pattern;

	public int sineIndex;
	
	private int fireTimer;
	
	public int fallDelay;
	
	public int fallTimer;

	public int yOffset;
	
	public Sprite target;
	
	public boolean bounces;
	
	/** These constants are 5-fixed point and represent the sin part. */
	public static final int[] sineTable = 
	{ 
		  0,   3,   6,   9,  12,  15,  18,  20,  23,  25,  27,  28,  30,  31,  31,
		 32,  32,  32,  31,  31,  30,  28,  27,  25,  23,  20,  18,  15,  12,   9, 
		  6,   3,   0,  -3,  -6,  -9, -12, -15, -18, -20, -23, -25, -27, -28, -30,
		-31, -31, -32, -32, -32, -31, -31, -30, -28, -27, -25, -23, -20, -18, -15,
		-12,  -9,  -6,  -3   
	};
	
	/** The speed of the sprite. */
	public int speed;
	
	public int leftBound;
	
	public int rightBound;
	
	public int fireInterval;

	public Image image;
	
	public int age = 0;
	
	public byte subtype;
	
	/** Initializes the sprite. */
	public final void init(SpawnInfo spawn)
	{
		// Copy the spawn properties.
		type = spawn.kind;
		pattern = spawn.pattern;
		leftBound = spawn.leftBound;
		rightBound = spawn.rightBound;
		yOffset = spawn.yOffset;
		speed = spawn.step;
		fireInterval = spawn.fireInterval;
		fallDelay = spawn.fallDelay;
		shiftX = spawn.shiftX;
		shiftY = spawn.shiftY;
		sineStep = spawn.sineStep;
		bounces = spawn.isLast;
		subtype = spawn.flag;
		
		switch (type)
		{
		case 1:
			mode = 1;
			launch();
			break;
			
		case 2:
			launch();
			setSize(2, 2);
			velY = -10<<5;
			++RaidGame.activeShots;
			break;
			
		case 4:
			mode = 1;
			launch();
			setSize(2, 2);
			velY = 3<<5;
			break;

		case 3:
		case 5:
			stun();
			mode = 1;
			break;
		
		case 6:
			stun();
			if (spawn.isLast) 
			{
				mode = 1;
				break;
			}
			else mode = -1;
			break;
			
		case 7:
			mode = 3;
			launch();
			velY = 56;
			break;
			
		case 8:
			launch();
			break;
		
		default:
			stun();
		}
		
		updateImage();
		if (image != null) setSize(image.getWidth(), image.getHeight()); 
		// Spawn positions are relative to the play area and centered on the sprite width.
		int x = RaidGame.leftX + spawn.position - (widthTiles >> 1);
		int y;
		switch (type)
		{
		case 1:
			y = RaidGame.bottomY - heightTiles - 2;
			break;
		default:
			y = RaidGame.groundY - heightTiles - spawn.phase;
		}
		setPosition(x, y);
	}
	
	public final void updateImage()
	{
		if (state == 4)
		{
			if (type != 8)
			{
				image = RaidGame.frames[3];
			}
			else
			{
				image = null;
			}
			return;
		}
		
		switch (type)
		{
		case 1:
			if (image == null) image = RaidGame.frames[0];
			break;
			
		case 3:
			if (image == null) image = RaidGame.frames[1];
			break;
		
		case 5:
			if (image == null) image = RaidGame.frames[4];
			break;
			
		case 6:
			if (target == null) image = RaidGame.frames[5];
			else
			{
				// The frame advances every four counts of animFrame, which wraps at 8, giving
				// frames 6 and 7.
				image = RaidGame.frames[6 + (animFrame >> 2)];
			}
			break;
		case 7:
			switch (mode)
			{
			case 1:
				image = RaidGame.frames[10];
				break;
			case 2:
				image = RaidGame.frames[9];
				break;
			default:
				image = RaidGame.frames[8];
				break;
			}
			break;

		case 8:
			switch (subtype)
			{
			case 1:
				image = RaidGame.frames[2];
				break;
			case 2:
				image = RaidGame.frames[11];
				break;
			}
			break;
		}
	}

	/** Updates the sprite, using its velocity. */
	public final void update()
	{
		// Dying?
		if (state == 4)
		{
			if (type == 8 && subtype == 2)
			{
				// This power-up flashes yellow and dark grey while it is dying.
				if ((stateTimer & 1) == 0) 	RaidGame.flashColor = 0xffff00; 
				else RaidGame.flashColor = 0x111111;
			}
			
			--stateTimer;
			if (stateTimer <= 0)
			{
				if (type == 8 && subtype == 2) 
				{
					explodeAll();
					remove();
				}
				else
				if (type != 8 && subtype != 0 && (subtype != 1 || RaidGame.player.mode <= 1)) 
				{
					// Leave a power-up behind.
					type = 8;
					pattern = 4;
					
					// Clear the following:
					// - Firing interval
					// - Firing timer
					fireInterval = 0;
					fireTimer = 0;
					launch();
					updateImage();
				}
				else remove();
			}
		}
		else
		{
			switch (type)
			{
			case 1:
			{
				if (state == 1)
				{
						int keys = RaidGame.keys;
						int actions = RaidGame.readActions();
						
						// Process player input actions,
						// which moves the player left and right.
						if ((keys & GameCanvas.LEFT_PRESSED) != 0 && (keys & GameCanvas.RIGHT_PRESSED) == 0)
						{
							// Velocity is in 5-bit fixed point: input adds 64 per update up to a
							// limit of 192, and release decays it by 32.
							if (velX > -(3<<6)) velX -= (2<<5);
						}
						else
						if ((keys & GameCanvas.RIGHT_PRESSED) != 0 && (keys & GameCanvas.LEFT_PRESSED) == 0)
						{
							if (velX < (3<<6)) velX += (2<<5);
						}
						else
						{
							if (velX != 0)
							{
								if (velX < 0) velX += (1<<5);
								else
								{
									velX -= (1<<5);
								}
							}
						}
						
						if ((actions & GameCanvas.FIRE_PRESSED) != 0)
						{
							// At most four player shots exist at once; activeShots rises on shot
							// creation and falls in remove.
							if (RaidGame.activeShots < 4)
							{
								Sprite shot = RaidGame.spawn(new SpawnInfo((byte) 2, tileX + (widthTiles >> 1)));
								shot.setY(tileY);
								RaidGame.addSprite(shot);
							}
						}
				}
				break;
			}
				
			case 2:
			{
				if (tileY + heightTiles < RaidGame.groundY) remove();
				break;
			}
			
			default:
				if (type == 6 && bounces && target != null)
				{
					animFrame = (animFrame + 1) & 7;
					updateImage();
				}
				
				// If the timer is over, do something.
				switch (state)
				{
				case 2:
					if (tileY > RaidGame.groundY + yOffset) 
					{
						launch();
					}
					break;
					
				case 1:
				{
					// Firing timer and fire at player.
					if (fallTimer > 0)
					{
						--fallTimer;
						if (fallTimer == 0)
						{
							fall();
							break;
						}
					}
					
					if (fireTimer > 0) 
					{
						--fireTimer;
						if (fireTimer == 0)
						{
							Sprite shot = RaidGame.spawn(new SpawnInfo((byte) 4, tileX + (widthTiles >> 1)));
							shot.setY(tileY + heightTiles - shot.heightTiles);
							RaidGame.addSprite(shot);

							// Reset the fire timer, using a timing that it has above 
							// a certain minimum value that is defined by the value of the timer.
							fireTimer = (Math.abs(RaidGame.random.nextInt()) % (fireInterval - 20)) + 20;
						}
					}
					
					switch (pattern)
					{
					case 2:
					case 3:
						// Are we currently increasing or decreasing the in-use index?
						if (sineStep < 0) 
						{
							sineIndex += sineStep;
							// The table has 64 entries, so the index wraps with & 63 forward and
							// by adding the length backward.
							if (sineIndex < 0)	sineIndex += sineTable.length;
						}
						else sineIndex = (sineIndex + sineStep) & 63;
						
						velX =  sineTable[sineIndex] << shiftX;
						// A quarter turn ahead, index + 16, gives the cosine for y.
						velY = sineTable[(sineIndex + (sineTable.length >> 2)) & 63] << shiftY;
						// Pattern 3 reverses the step when the index returns to 0, so it swings
						// back and forth.
						if (pattern == 3 && sineIndex == 0) sineStep = -sineStep;
						break;
						
					case 1:
						if (tileX - 2 < leftBound && velX < 0) velX = -velX;
						if (tileX + widthTiles - 1 + 2 > rightBound  && velX > 0) velX = -velX;
						break;
					}
					
					break;
				}
				}
			
				// Fall off the screen?
				if (tileY > RaidGame.bottomY) remove();
				break;
			}
		}
		
		// Collisions are tested only when the sprite moves.
		if (velX != 0 || velY != 0) moveBy(velX, velY);
	}
	
	/** Moves the sprite by a fixed-point offset and checks for collisions. */
	private void moveBy(int x, int y)
	{
		Sprite[] sprites = RaidGame.sprites;
		int spriteCount = RaidGame.spriteCount;
		Sprite sprite;
		
		// Apply x with bounds checking.
		if (x != 0)
		{
			int newX = posX + x;
			if (type == 1)
			{
				if (newX < (RaidGame.leftX << 5)) newX = RaidGame.leftX << 5;
				else
				if (newX + pixelWidth-1 > (RaidGame.rightX << 5)) newX = (RaidGame.rightX<<5) - pixelWidth + 1;
			}
			
			posX = newX;
			tileX = posX >> 5;
		}

		// Apply y.
		if (y != 0)
		{
			posY += y;
			tileY = posY >> 5;
		}

		// If not dying, check for collisions.
		if (state != 4)
		{
			int index;
			for (index = spriteCount - 1; index >= 0; --index)
			{
				sprite = sprites[index];
				if (sprite == null || sprite == this || sprite.state == 4) continue;
				
				// If not already dying,
				// check for sprite collisons.
				if (posY + pixelHeight-1 >= sprite.posY && posY <= sprite.posY + sprite.pixelHeight-1)
				{
					if (posX + pixelWidth-1 >= sprite.posX && posX <= sprite.posX + sprite.pixelWidth-1)
					{
						switch (type)
						{
						case 2:
							// Bullets pass through the player, other bullets and power-ups.
							if (sprite.state == 4 || sprite == RaidGame.player || sprite.type == 2 || sprite.type == 8) continue;
							sprite.decay();
							// A shot stops at anything but an enemy shot, which it passes through
							// after hitting it.
							if (sprite.type != 4) remove();
							return;
								
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
							if (sprite == RaidGame.player)
							{
								sprite.decay();
								if (type == 4) 
								{
									remove();
								}
								else
								{
									explode();
								}
								return;
							}
							break;
							
						case 8:
							if (sprite == RaidGame.player) sprite.collideWith(this);
							break;		
						}
					}
				}
			}
		}	
	}
	
	private void collideWith(Sprite sprite)
	{
		switch (sprite.subtype)
		{
		case 2:
			sprite.explode();
			RaidGame.addScore(500);
			break;
		case 1:
			// The player's mode counts hit points, so this power-up adds one.
			++mode;
			sprite.remove();
			RaidGame.addScore(500);
			break;
		}
	}
	
	private static void explodeAll()
	{
		Sprite[] sprites = RaidGame.sprites;
		int spriteCount = RaidGame.spriteCount;
		Sprite sprite;

		for (int n = spriteCount-1; n >= 0; --n)
		{
			sprite = sprites[n];
			if (sprite == null) continue;
			switch (sprite.type)
			{
			case 3:
			case 5:
			case 6:
			case 7:
				// A raised age doubles the score of each enemy cleared this way.
				++sprite.age;
				sprite.decay();
				break;
			}
		}
	}
	
	/** Removes an entity. */
	private void remove()
	{
		switch (type)
		{
		case 1:
			RaidGame.onPlayerRemoved();
			break;
			
		case 2:
			--RaidGame.activeShots;
			break;

		case 3: 
		case 5:
		case 6:
		case 7:
		case 8:
			RaidGame.onEnemyRemoved();
			break;
		}
		RaidGame.removeSprite(this);
	}
	
	/** Sets the position of the sprite. */
	private void setPosition(int tx, int ty)
	{
		tileX = tx;
		posX = tx << 5;
		tileY = ty;
		posY = ty << 5;
	}
	
	private void setY(int ty)
	{
		tileY = ty;
		posY = ty << 5;
	}
	
	/** Sets the size of the sprite. */
	private void setSize(int tilesW, int tilesH)
	{
		widthTiles = tilesW;
		heightTiles = tilesH;
		pixelWidth = tilesW << 5;
		pixelHeight = tilesH << 5;
	}
	
	/** Takes a hit, exploding the sprite when it has no hits left. */
	private void decay()
	{
		if (mode > 0)
		{
			--mode;
			if (mode == 0)
			{
				explode();
			}
		}
		updateImage();
	}
	
	/** Sets the generic properties of a launching sprite. */
	private void launch()
	{
		state = 1;
		
		// Set initial firing countdown.
		if (fireInterval > 0) fireTimer = (Math.abs(RaidGame.random.nextInt()) % (fireInterval - 20)) + 20;
		
		// Set the countdown until the sprite falls.
		if (fallDelay > 0) fallTimer = fallDelay;
		
		switch (pattern)
		{
		case 0:
			velX = speed;
			break;
		case 1:
			velX = tileX < RaidGame.midX ? -speed : speed;
			velY = 0;
			break;
		case 4:
			velX = 0;
			velY = 64;
			break;
		}
	}
	
	/** Moves the sprite down until it reaches its y offset. */
	private void stun()
	{
		state = 2;
		velY = 128;
	}
	
	/** Causes the sprite to fall off the screen. */
	private void fall()
	{
		state = 3;
		velY = 128;
		velX = 0;
	}

	/** Causes a sprite to explode. */
	private void explode()
	{
		if (type == 4) 
		{
			remove();
			return;
		}

		if (state != 4)
		{
			state = 4;
			// The death animation lasts six updates before removal or a power-up drop.
			stateTimer = 6;
			int oldWidth = widthTiles, oldHeight = heightTiles;

			int x,y;
			
			updateImage();
			
			if (image != null)
			{
				setSize(image.getWidth(), image.getHeight());
				// The explosion image is recentered on the old bounds.
				x = tileX + ((oldWidth - widthTiles)>>1);
				y = tileY + ((oldHeight - heightTiles)>>1);
				setPosition(x, y);
			}

			if (type == 6 && target != null)
			{
				// Killing a snake segment makes its target a one-hit segment that animates.
				target.mode = 1;
				target.bounces = true;
			}
			
			int score = 0;
			switch (type)
			{
			case 3:
				score = 100;
				break;
			case 6:
				score = 400;
				break;
			case 5:
				score = 200;
				break;
			case 7:
				score = 150;
				break;
			}
			
			// Each point of age doubles the score, so 100 at age 1 gives 200.
			score <<= age;
			RaidGame.addScore(score);
		}
	}
}
