package unnamed;

/**
 * Splash screen held for stepInterval 3000, then handed on to the start scene.
 */
public final class SplashScreen extends Widget2
{

	public SplashScreen()
	{
		Canvas2.prepareText(GameInfo.splashText);
		stepInterval = 3000;
	}

	/**
	 * Frees image 699 and the prepared splash text when the screen is left.
	 */
	public final void onExit()
	{
		Canvas2.unloadImage(699);
		Canvas2.releaseText(GameInfo.splashText);
	}

	public final void paint(Canvas2 graphics)
	{
		drawStatusBar(graphics);
		graphics.drawString(GameInfo.splashText, GameCanvas2.getScreenWidth() / 2, GameCanvas2.getScreenHeight() / 2, 3);
		if(AppConfig.demoEnabled)
		{
			graphics.drawString(StringTable.getString(203), GameCanvas2.getScreenWidth() / 2, 30, 3);
		}
	}

	public final void onCommand(int gdata)
	{
	}

	public final int keyAt(int key_code, int gdata)
	{
		return 0;
	}

	public final void onStart()
	{
		GameScreen.instance.setScene(GameInfo.createMainMenu());
	}

}
