/**
 * The campaign map: 5 columns by 6 rows of 32 px cells. GameCanvas fills it from the position file.
 */
public final class Level
{
	public static int[] playerCell = new int[ 2 ];
	// -1 when there is none
	public static int goal = -1;
	// goals completed, of 3
	public static int completed;
	// the fixed-point fraction of a cell that the items have moved
	public static int slide;
	public static int[] itemCounts = new int[ 2 ];
	// per list, items of { x, y, _, _, _, _, dx, dy, strength, flags (bit 1 shown) }
	public static byte[][][] items = new byte[ 2 ][ 0 ][];
	// per row and column { kind, flags, tile type, solved, image index }
	public static byte[][][] cellInfo = new byte[ 6 ][ 5 ][ 5 ];
	// per tile type { _, _, _, _, x offset, y offset }
	public static int[][] tiles = new int[ 0 ][];

	public static final boolean inBounds( int x, int y )
	{
		return x >= 0 && y >= 0 && x < 5 && y < 6;
	}

	/**
	 * The cell's tile type << 8 | its flags, or -1 when none of the mask's flags is set.
	 */
	public static final int flagAt( int x, int y, int mask )
	{
		final byte[] info = cellInfo[ y ][ x ];
		if ( ( info[ 1 ] & mask ) == 0 )
			return -1;
		return ( info[ 2 ] << 8 ) | info[ 1 ];
	}

	public static final boolean isSolved( int x, int y )
	{
		return cellInfo[ y ][ x ][ 3 ] != 0;
	}

	// a cell of kind 0, plain ground
	public static final boolean isWalkable( int x, int y )
	{
		return cellInfo[ y ][ x ][ 0 ] == 0;
	}

	/**
	 * True when a shown item of the list stands on the cell.
	 */
	public static final boolean isDanger( int list, int x, int y )
	{
		for ( int i = 0; i < itemCounts[ list ]; i++ )
		{
			final byte[] item = items[ list ][ i ];
			if ( item[ 0 ] == x && item[ 1 ] == y && ( item[ 9 ] & 1 ) != 0 )
				return true;
		}
		return false;
	}

	// the cells not yet solved
	public static final int remainingCount()
	{
		int count = 0;
		for ( int y = 0; y < 6; y++ )
			for ( int x = 0; x < 5; x++ )
				if ( !isSolved( x, y ) )
					count++;
		return count;
	}
}
