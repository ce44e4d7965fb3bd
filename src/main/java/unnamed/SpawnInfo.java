package unnamed;

/**
 * A collection of variables that define the properties of the sprite
 * as it spawns.
 * 
 *
 */
public final class SpawnInfo
{
	/** The sprite's type. Maps to a list of types internally. */
	public byte kind;
	
	/** The sprite's vertical offset at spawn. */
	public int phase;
	
	/** The sprite's horizontal position. */
	public int position;
	
	/**
	 * Copied into Sprite.pattern, which picks the movement rule.
	 */
	public int pattern;
	
	/** The left bound of the sprite's movement. */
	public int leftBound;
	
	public int rightBound;
	
	public int yOffset;
	
	/**
	 * The initial x velocity, in 5-bit fixed point.
	 */
	public int step;

	/** The firing interval and the delay before falling. */
	public int fireInterval, fallDelay;
	
	public int sineStep;
	
	public int shiftX;
	
	public int shiftY;
	
	/** A behavior flag, with a type of property defined internally. */
	public byte flag;
	
	/**
	 * Marks the final segment of a snake chain; copied into Sprite.bounces.
	 */
	public boolean isLast;

	public SpawnInfo()
	{
	}
	
	public SpawnInfo(byte kind, int position)
	{
		this.kind = kind;
		this.position = position;
	}
	
	/**
	 * The single shift value fills both shiftX and shiftY, the x and y
	 * velocity shifts.
	 */
	public SpawnInfo(byte kind, int phase, int position, int pattern, int sineStep, int shift,  int yOffset, int fireInterval, int fallDelay)
	{
		this.kind = kind;
		this.phase = phase;
		this.position = position;
		this.pattern = pattern;
		this.sineStep = sineStep;
		this.shiftX = shift;
		this.shiftY = shift;
		this.yOffset = yOffset;
		this.fireInterval = fireInterval;
		this.fallDelay = fallDelay;
	}
}
