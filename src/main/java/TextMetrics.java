import javax.microedition.lcdui.Font;

public final class TextMetrics
{
	/**
	 * The commands' text is set in the small system font.
	 */
	public static final int lineHeight()
	{
		return Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ).getHeight();
	}
}
