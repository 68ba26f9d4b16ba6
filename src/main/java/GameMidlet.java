import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the game on the position that the app property Position names, /game.txt when unset.
 */
public final class GameMidlet extends MIDlet
{
	private GameCanvas canvas;

	protected void startApp()
	{
		if ( canvas == null )
		{
			final String position = getAppProperty( "Position" );
			try
			{
				canvas = new GameCanvas( ( position != null ) ? position : "/game.txt" );
			}
			catch ( IOException e )
			{
				throw new RuntimeException( e.toString() );
			}
		}
		Display.getDisplay( this ).setCurrent( canvas );
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional )
	{
		GameCanvas.loop = null;
	}
}
