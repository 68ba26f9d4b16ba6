public final class MathUtil
{
	public static final void fill( int[] values, int value )
	{
		for ( int i = 0; i < values.length; i++ )
			values[ i ] = value;
	}

	public static final int min( int a, int b )
	{
		return ( a < b ) ? a : b;
	}

	public static final int max( int a, int b )
	{
		return ( a > b ) ? a : b;
	}

	public static final int sum( int[] values )
	{
		int sum = 0;
		for ( int i = 0; i < values.length; i++ )
			sum += values[ i ];
		return sum;
	}

	/**
	 * Fixed point has 13 fraction bits: 8192 is one whole.
	 */
	public static final int toFixed( int value )
	{
		return value << 13;
	}

	public static final int toPixels( int fixed )
	{
		return fixed >> 13;
	}

	/**
	 * Sorts keys[lo..hi] ascending, moving each value with its key; nothing when hi < lo.
	 */
	public static final void sort( int[] keys, int[] values, int lo, int hi )
	{
		for ( int i = lo + 1; i <= hi; i++ )
		{
			final int key = keys[ i ];
			final int value = values[ i ];
			int j = i - 1;
			for ( ; j >= lo && keys[ j ] > key; j-- )
			{
				keys[ j + 1 ] = keys[ j ];
				values[ j + 1 ] = values[ j ];
			}
			keys[ j + 1 ] = key;
			values[ j + 1 ] = value;
		}
	}

	/**
	 * Wraps value into 0..count-1, negative values included.
	 */
	public static final int wrap( int value, int count )
	{
		return ( ( value % count ) + count ) % count;
	}
}
