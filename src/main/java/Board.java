/**
 * The battle: two players, four grids (each player has an even and an odd one), walls, markers,
 * the selection's shape and the status values. GameCanvas fills it from the position file.
 */
public final class Board
{
	public static int rows;
	public static int cols;
	public static int phase;
	// the local player, 0 or 1
	public static int side;
	public static int moveTimer;
	public static boolean awaiting;
	// the grid the selection is on
	public static int viewFlags;
	// [0], [1] minus the first column and row, [4], [5] how many columns and rows are scanned
	public static int[] viewBounds = new int[ 6 ];
	public static boolean[] sideReady = new boolean[ 4 ];
	public static int[] sideCounts = new int[ 2 ];
	// per player, walls of { x, y, span, orientation (0 across, 1 down), flags }
	public static int[][][] cells = new int[ 2 ][ 0 ][];
	// { _, length }
	public static int[][] spans = new int[ 0 ][];
	// (x, y, grid) triples, grid -1 for an unused slot
	public static int[] markers = new int[ 0 ];
	// per player { x, y, count, _, minX, maxX, minY, maxY, then count (dx, dy) }
	public static byte[][] shapes = new byte[ 2 ][ 8 ];
	public static int[] kinds = new int[ 2 ];
	public static int[] timers = new int[ 2 ];
	public static int[] sizes = new int[ 2 ];
	public static int[] slotCounts = new int[ 4 ];

	// What backs the methods below: a flag per cell of each grid, row by row, and plain values.
	public static int[][] grids = new int[ 4 ][ 0 ];
	public static int turn;
	public static int statusGrid;
	public static int[] levels = new int[ 4 ];
	public static boolean busy;
	public static int previousMove = -1;
	public static boolean inputLocked;
	public static boolean selected;

	/**
	 * Stores a player's shape; its bytes 4..7 become the bounds of the cells that lie on the grid,
	 * -1 when none does.
	 */
	public static final void setShape( int index, byte[] shape )
	{
		int minX = -1, maxX = -1, minY = -1, maxY = -1;
		for ( int i = 8; i < 8 + 2 * shape[ 2 ]; i += 2 )
		{
			final int x = shape[ 0 ] + shape[ i ];
			final int y = shape[ 1 ] + shape[ i + 1 ];
			if ( !isVisible( x, y ) )
				continue;
			if ( minX == -1 || x < minX )
				minX = x;
			if ( minY == -1 || y < minY )
				minY = y;
			maxX = MathUtil.max( maxX, x );
			maxY = MathUtil.max( maxY, y );
		}
		shape[ 4 ] = (byte) minX;
		shape[ 5 ] = (byte) maxX;
		shape[ 6 ] = (byte) minY;
		shape[ 7 ] = (byte) maxY;
		shapes[ index ] = shape;
	}

	public static final int cellFlag( int col, int row, int grid )
	{
		return grids[ grid ][ row * cols + col ];
	}

	/**
	 * The cell's flag without bit 8. Off the grid that is -1 when bounded, else 0, an empty cell.
	 */
	public static final int cellState( int x, int y, int grid, boolean bounded )
	{
		if ( !isVisible( x, y ) )
			return bounded ? -1 : 0;
		return cellFlag( x, y, grid ) & ~8;
	}

	public static final boolean isVisible( int x, int y )
	{
		return x >= 0 && y >= 0 && x < cols && y < rows;
	}

	public static final boolean isBlocked( int x, int y, int grid )
	{
		return isVisible( x, y ) && ( cellFlag( x, y, grid ) & 8 ) != 0;
	}

	/**
	 * A cell of the selection's grid is open when nothing is there yet (layer 0, placing) or when
	 * it has not been shot at: state below 3 (layer 1).
	 */
	public static final boolean isOpen( int x, int y, int layer )
	{
		final int state = cellState( x, y, viewFlags, true );
		return ( layer == 0 ) ? ( state == 0 ) : ( state >= 0 && state < 3 );
	}

	/**
	 * The same choice of grid as GameHud's activeSide: the two must stay in step.
	 */
	public static final int activeSide()
	{
		if ( moveTimer == 0 || currentIndex() != side )
			return ( side << 1 ) + 1;
		return side << 1;
	}

	public static final boolean isLive()
	{
		return phase == 2;
	}

	// whose turn it is
	public static final int currentIndex()
	{
		return turn;
	}

	// the grid whose readiness the status bar shows
	public static final int sideIndex()
	{
		return statusGrid;
	}

	public static final int levelOf( int grid )
	{
		return levels[ grid ];
	}

	public static final boolean isBusy()
	{
		return busy;
	}

	// -1 when there is none
	public static final int lastMove()
	{
		return previousMove;
	}

	public static final boolean isInputLocked()
	{
		return inputLocked;
	}

	public static final boolean hasSelection()
	{
		return selected;
	}
}
