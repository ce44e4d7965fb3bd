package unnamed;

/**
 * This class manufactures a level.
 *
 */
public final class LevelBuilder 
{
	/** The increments of Y-offset that sprites fly around the screen. */
	private static final int[] slotOffsets = {12, 30, 48, 66};
	
	/** Various X spacings across the screen. */
	private static final int[] spacings = {16, 32, 64, 96, 112};
	
	/** All of the sprites that can appear in the level. */
	public byte[] pieceTypes;
	
	/** The number of waves in the level. */
	public byte pieceCount;
	
	public byte bonusFlag;
	
	/** The cap on the progression. */
	public byte maxSteps;
	
	/** The base speed of any moving sprite. */
	public int baseSpeed;
	
	/** The number of snakes. */
	public int snakeCount;
	
	/** The number of segments in each snake. */
	public int gridWidth;
	
	/** The firing interval of enemy sprites. */
	public int fireInterval;
	
	/** The time before enemy sprites fall. */
	public int fallDelay;
	
	/** Builds an array of waves for level play. */
	public final Wave[] buildLevel()
	{
		Wave wave;
		Wave[] waves = new Wave[pieceCount];
		int count;
		int sprite;
		int progression = 1;

		for (int piece = 0; piece < pieceCount; ++piece)
		{
			wave = null;
			// The first wave always uses the first listed type, and the last wave is a snake wave
			// whenever snakes are configured.
			if (piece == 0) sprite = pieceTypes[0];
			else if (piece == pieceCount-1 && snakeCount > 0) sprite = 6;
			else
			{
				// Math.abs keeps the index non-negative except for Integer.MIN_VALUE, whose
				// absolute value stays negative.
				sprite = pieceTypes[Math.abs(RaidGame.random.nextInt()) % pieceTypes.length];
			}
			
			switch (sprite)
			{
				case 3:
					// Generate a random number of sprites.
					count = (Math.abs(RaidGame.random.nextInt()) % progression) + 1;
					wave = new Wave(count);
									
					// Initialize the sprite
					for (int n = 0; n < count; ++n) 
					{
						wave.cells[n] = new SpawnInfo();
						wave.cells[n].kind = 3;
						wave.cells[n].pattern = 1;
						wave.cells[n].step = baseSpeed;
						wave.cells[n].fireInterval = fireInterval;
						wave.cells[n].fallDelay = fallDelay;
					}
					
					// Initialize the waves positions,
				    // based on the count.
					switch (count)
					{
					case 1:
						setSingle(wave, 0, Math.abs(RaidGame.random.nextInt()) % slotOffsets.length);
						break;
					case 2:
					{
						// Leniency 2 reads slotOffsets[slot+1], so the offset is drawn from a
						// range shortened by the leniency to keep that index in bounds.
						int leniency = (Math.abs(RaidGame.random.nextInt()) % 2) + 1;
						int offset = Math.abs(RaidGame.random.nextInt()) % (slotOffsets.length-leniency);
						setPair(wave, 0, leniency, offset);
						break;
					}
					case 3:
					{
						// Width is 2 or 3; with width 2 one single and one pair fill the three
						// cells in either order.
						int width = (Math.abs(RaidGame.random.nextInt()) % 2) + 2;
						switch (width)
						{
						case 3:
							setSingle(wave, 0, 0);
							setSingle(wave, 1, 1);
							setSingle(wave, 2, 2);
							break;
							
						case 2:
							if (Math.abs(RaidGame.random.nextInt()) % 2 == 0)
							{
								setSingle(wave, 0, 0);
								setPair(wave, 1, 1, 1);
							}
							else
							{
								setPair(wave, 0, 1, 0);
								setSingle(wave, 2, 2);
							}
							break;
						}
						break;
					}
					case 4:
					{
						// Width is 2 or 4: either four singles or two pairs.
						int width = ((Math.abs(RaidGame.random.nextInt()) % 2) + 1) << 1;
						switch (width)
						{
						case 4:
							setSingle(wave, 0, 0);
							setSingle(wave, 1, 1);
							setSingle(wave, 2, 2);
							setSingle(wave, 3, 3);
							break;
							
						case 2:
							setPair(wave, 0, 1, 0);
							setPair(wave, 2, 1, 1);
							break;
						}
						break;
					}
					case 5:
						setPair(wave, 0, 1, 0);
						setPair(wave, 2, 1, 1);
						setSingle(wave, 4, 2);
						break;
					case 6:
						setPair(wave, 0, 1, 0);
						setPair(wave, 2, 1, 1);
						setPair(wave, 4, 1, 2);
						break;
					}

					// Give the weaponized sprite to someone, randomly.
					if (count >= 4)
					{
						// A randomInt(0, 2) result of 0 grants the flag, one wave in three.
						if (RaidGame.randomInt(0, 2) == 0) wave.cells[RaidGame.randomInt(0, count-1)].flag = 2;
					}
					
					// Increase the progression, for use with the count.
					if (progression < maxSteps) ++progression;
					
					break;
					
				case 5:
				{
					int width = RaidGame.randomInt(1,  2);
					// The height grows with the progression, so later line waves hold more
					// sprites.
					int height = RaidGame.randomInt(1, progression);
					wave = new Wave(width * height);
					for (int index = 0; index < wave.cells.length; ++index)
					{
						wave.cells[index] = new SpawnInfo();
						wave.cells[index].kind = 5;
						wave.cells[index].pattern = 2;
						wave.cells[index].fireInterval = fireInterval;
						wave.cells[index].fallDelay = fallDelay;
					}
					
					switch (width)
					{
					case 1:
						// One column sits at x 48 or 80 and drifts with sine step 2 or -2; two
						// columns interleave their cells by using step 2 from indexes 0 and 1.
						if (RaidGame.randomInt(0, 1) == 0) layoutLine(wave, 0, 48, 1,  height, 2);
						else  layoutLine(wave, 0, 80, 1, height, -2);
						break;
					case 2:
						layoutLine(wave, 0, 48, 2, height, -2);
						layoutLine(wave, 1, 80, 2, height, 2);
						break;
					}
					
					// Give the weaponized sprite to someone, randomly.
					if (height >= 3)
					{
						if (RaidGame.randomInt(0, 2) == 0)
						{
							// The target is drawn from the first height cells only, so with two
							// columns it comes from the first rows of the interleaved layout.
							int target = RaidGame.randomInt(0, height-1);
							wave.cells[target].flag = 2;
						}
					}
					
					// Increase the progression, for use with the count.
					if (progression < maxSteps) ++progression;
					
					break;
				}
				
				case 6:
					wave = new Wave(snakeCount * gridWidth);
					int chainDelay;
					// The final snake starts with no delay; earlier ones wait twice fallDelay.
					if (piece == pieceCount-1) chainDelay = 0;
					else chainDelay = fallDelay << 1;
					if (snakeCount == 1) addChain(wave, 0, 64, gridWidth, 2, chainDelay);
					else
					if (snakeCount == 2)
					{
						addChain(wave, 0, 48, gridWidth, -2, chainDelay);
						addChain(wave, gridWidth, 80, gridWidth, 2, chainDelay);
					}
					else throw new RuntimeException("Illegal number of snakes: " + snakeCount);
					break;
					
			case 7:
				count = RaidGame.randomInt(1, 3);
				wave = new Wave(count);
				int jitter = 0;
				for (int n = 0; n < count; ++n)
				{
					wave.cells[n] = new SpawnInfo();
					wave.cells[n].kind = 7;
					wave.cells[n].pattern = 0;
					// Positions run from 0 to 128; the third and later sprites are pushed 24
					// further toward the side they start on.
					wave.cells[n].position = RaidGame.randomInt(0,  128);
					if (n > 1)
					{
						// Increase slide, depending on what side of the screen the object is on.
						if (wave.cells[n].position < 64) wave.cells[n].position -= 24;
						else wave.cells[n].position += 24;
					}
					
					// With randomInt(2, 3) the step is (2<<5)>>2 = 16 or (3<<5)>>2 = 24, negated
					// on the right half so sprites cross toward the other side.
					wave.cells[n].step = (RaidGame.randomInt(2, 3) << 5) >> 2;
					if (wave.cells[n].position > 64) wave.cells[n].step = -wave.cells[n].step;
					wave.cells[n].fireInterval = 0;
					wave.cells[n].fallDelay = 0;
					wave.cells[n].leftBound = 0;
					wave.cells[n].rightBound = 127;
					// Each sprite starts later in the cycle by a random 36 to 70 over the previous
					// one.
					wave.cells[n].phase = jitter;
					jitter += RaidGame.randomInt(36, 70);
				}
				
				// Each wave of these sprites has a 50% chance
				// that one of them carries a power-up.
				if (RaidGame.randomInt(0, 1) == 0) wave.cells[RaidGame.randomInt(0, count-1)].flag = 1;
				
				break;
			}

			waves[piece] = wave;
		}
		
		return waves;
	}
	
	/** 
	 * Creates a chain of segmented sprites.
	 * 
	 * @param wave The wave to add the sprites to.
	 * @param startIndex The first index of the series on the wave.
	 * @param x The x position of the wave.
	 * @param length The number of segments to add.
	 * @param sineStep The step through the sine table per update.
	 * @param fallDelay The delay before the pieces fall.
	 */
	private void addChain(Wave wave, int startIndex, int x, int length, int sineStep, int fallDelay)
	{
		int n;
		
		int phase = 0;
		int index = startIndex;
		for (n = 0; n < length; ++n) 
		{
			// Only the head segment gets the firing interval; each segment is 13 phase units
			// behind the one before it.
			wave.cells[index] = new SpawnInfo((byte) 6, phase, x, 3, sineStep, 2, 32, n == 0 ? fireInterval : 0, fallDelay);
			phase += 13;
			++index;
		}
		
		// Make the last sprite in the chain special. 
		wave.cells[index-1].isLast = true;
	}
	
	/** Lays out a line of sprites for the wave. */
	private static void layoutLine(Wave wave, int startIndex, int x, int step, int layers, int sineStep)
	{
		// The layers share 128 units of phase evenly, for example 4 layers start 32 apart.
		int width = 128 / layers;
		for (int n = 0, index = startIndex; n < layers; ++n)
		{
			wave.cells[index].position = x;
			wave.cells[index].yOffset = 32;
			wave.cells[index].phase = width * n;
			wave.cells[index].sineStep = sineStep;
			wave.cells[index].shiftX = 2;
			wave.cells[index].shiftY = 2;
			index += step;
		}
	}
	
	/** Sets the generic properties of a 'single' piece within a wave. */
	private static void setSingle(Wave wave, int index, int slot)
	{
		wave.cells[index].position = spacings[Math.abs(RaidGame.random.nextInt()) % spacings.length];
		wave.cells[index].leftBound = 0;
		wave.cells[index].rightBound = 127;
		wave.cells[index].yOffset = slotOffsets[slot];
		// The phase is the offset subtracted from 64, so 12 gives 52 and 66 gives -2.
		wave.cells[index].phase = 64 - wave.cells[index].yOffset; 
	}
	
	/** Sets the generic properties of a 'pair' of pieces within a wave. */
	private static void setPair(Wave wave, int index, int leniency, int slot)
	{
		switch (leniency)
		{
		case 1:
			wave.cells[index].position = 32;
			wave.cells[index].leftBound = 0;
			wave.cells[index].rightBound = 64;
			wave.cells[index].yOffset = slotOffsets[slot];
			wave.cells[index].phase = 64 - wave.cells[index].yOffset; 
			
			wave.cells[index+1].position = 96;
			wave.cells[index+1].leftBound = 64;
			wave.cells[index+1].rightBound = 127;
			wave.cells[index+1].yOffset = wave.cells[index].yOffset;
			wave.cells[index+1].phase = 64 - wave.cells[index+1].yOffset; 
			break;
			
		case 2:
			// This phase is overwritten below by 64 minus the offset.
			wave.cells[index].phase = 32;
			wave.cells[index].position = spacings[Math.abs(RaidGame.random.nextInt()) % spacings.length];
			wave.cells[index].leftBound = 0;
			wave.cells[index].rightBound = 127;
			wave.cells[index].yOffset = slotOffsets[slot];
			wave.cells[index].phase = 64 - wave.cells[index].yOffset; 
			
			wave.cells[index+1].position = spacings[Math.abs(RaidGame.random.nextInt()) % spacings.length];
			wave.cells[index+1].leftBound = 0;
			wave.cells[index+1].rightBound = 127;
			wave.cells[index+1].yOffset = slotOffsets[slot+1];
			wave.cells[index+1].phase = 64 - wave.cells[index+1].yOffset; 
			break;
		}
		
		// Pick one to go backwards.
		if (Math.abs(RaidGame.random.nextInt()) % 2 == 0) wave.cells[index].step = -wave.cells[index].step;
		if (Math.abs(RaidGame.random.nextInt()) % 2 == 0) wave.cells[index+1].step = -wave.cells[index+1].step;
	}
}
