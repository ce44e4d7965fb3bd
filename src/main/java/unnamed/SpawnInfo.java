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
	public int length;
	
	/** The left bound of the sprite's movement. */
	public int angle;
	
	public int amplitude;
	
	public int color;
	
	/**
	 * The initial x velocity, in 5-bit fixed point.
	 */
	public int step;

	/** The firing interval and the delay before falling. */
	public int startX, startY;
	
	public int timing;
	
	public int minSpeed;
	
	public int maxSpeed;
	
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
	 * The single minSpeed value fills both minSpeed and maxSpeed, which become the x and y
	 * velocity shifts.
	 */
	public SpawnInfo(byte kind, int phase, int position, int extra, int timing, int minSpeed,  int color, int startX, int startY)
	{
		this.kind = kind;
		this.phase = phase;
		this.position = position;
		this.length = extra;
		this.timing = timing;
		this.minSpeed = minSpeed;
		this.maxSpeed = minSpeed;
		this.color = color;
		this.startX = startX;
		this.startY = startY;
	}
}
