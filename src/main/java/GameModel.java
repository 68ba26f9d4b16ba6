/**
 * The game's stage, the type of what it shows now, and the icons by type.
 */
public final class GameModel
{
	public int stage;
	public int type;
	public final Sprite[] icons = new Sprite[ 32 ];

	public final int currentType()
	{
		return type;
	}

	/**
	 * The icons' row is as tall as the tallest icon.
	 */
	public final int rowHeight()
	{
		int height = 0;
		for ( int i = 0; i < icons.length; i++ )
			if ( icons[ i ] != null )
				height = MathUtil.max( height, icons[ i ].image.getHeight() );
		return height;
	}
}
