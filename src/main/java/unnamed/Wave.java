package unnamed;

/**
 * A collection of information that is about a piece of sprites,
 * called a "wave."
 * 
 *
 */
public final class Wave 
{
	/** The spawn info for the various sprites. */
	public SpawnInfo[] cells;
	
	public Wave(int capacity)
	{
		// The array starts full of nulls; the builder fills every cell.
		cells = new SpawnInfo[capacity];
	}
}
