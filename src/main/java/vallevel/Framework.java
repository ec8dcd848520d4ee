/*
 * Acts as the MIDlet entry point and runs the game's frame loop. The constructor creates the
 * canvas and the GameScreen controller. startApp starts or resumes according to the shared state
 * field, which moves from INVALID to RUNNING, between RUNNING and SUSPEND, and finally to STOPPED.
 * run loads resources once on its own thread and then loops: it handles key-release timeouts, the
 * exit countdown, idle and orientation pauses, asks the controller how long until the next frame,
 * and waits on a lock that wakeLoop can notify. The canvas object serves as the lock between
 * controller polling, suspension and stopping.
 */
package vallevel;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppConfig;
import unnamed.Canvas2;
import unnamed.GameCanvas;
import unnamed.GameCanvas2;
import unnamed.GameInfo;
import unnamed.GameScreen;
import unnamed.Parser;
import unnamed.ResourceLoader;
import unnamed.SoundManager;
import unnamed.StringTable;

public class Framework extends MIDlet implements Runnable
{
	/**
	 * curr_event starts at this value, which isOrientationChanged treats as a reason to skip the
	 * check.
	 */
	public static final int HPI_EVT_BACK = Integer.MIN_VALUE;

	public static int curr_event = HPI_EVT_BACK;

	private boolean init = false;
	private long curTime = System.currentTimeMillis();
	public static long time_elapsed = 0;

	public static boolean isApp = true;

	public static Framework instance;
	public static Display display;
	public static GameCanvas canvas;

	public static final int STATE_INVALID = 0;

	public static final int STATE_SUSPEND = 1;

	public static final int STATE_RUNNING = 2;

	public static final int STATE_STOPPED = 3;
	private static boolean _isRunning;
	public static GameCanvas2 controller;

	private static boolean gameRunning = true;
	/**
	 * Volatile because wakeLoop sets it from other threads and the run loop reads it to skip
	 * waiting.
	 */
	private static volatile boolean wake;
	private static boolean stopping = false;
	/**
	 * Start of the game clock. resumeGame moves it forward by the paused span so getElapsedMillis
	 * leaves pauses out.
	 */
	private static long timeStart = -1;
	private static long timePause = 0;

	private int timeElapsed;

	public static int state;

	public static boolean pauseMidlet;
	private static final Object _locker = new Object();

	public static int screenOrientation = 0;

	public static boolean orientationChanged = false;

	public Framework()
	{
		instance = this;
		display = Display.getDisplay(this);

		_isRunning = false;
		canvas = new GameCanvas();
		canvas.attach(this);

		state = STATE_INVALID;
		controller = new GameScreen();

		curTime = System.currentTimeMillis();
	}

	/**
	 * Notifies only when no wake is pending and no stop has begun, so repeated calls cost one
	 * notify.
	 */
	public static void wakeLoop()
	{
		if(!wake && !stopping)
		{
			wake = true;
			synchronized(_locker)
			{
				_locker.notify();
			}
		}
	}

	public static void shutdown()
	{
		stopGame();
	}

	public static Canvas2 getCanvasGraphics()
	{
		return canvas.renderer;
	}

	/**
	 * Paints through the controller only after startGame has set _isRunning; ResourceLoader.load
	 * calls this between loading stages.
	 */
	public static void renderFrame(Canvas2 graphics)
	{
		if(_isRunning)
		{

			controller.paint(graphics);

		}
	}

	/**
	 * The first call starts the game and a call after suspension resumes it; RUNNING or STOPPED
	 * states do nothing.
	 */
	public final void startApp() throws MIDletStateChangeException
	{
		if(STATE_INVALID==state)
		{
			startGame();
		}
		else if(STATE_SUSPEND==state)
		{
			resumeGame();
		}
	}

	private void startGame()
	{

		AppConfig.readConfig(false);

		state = STATE_RUNNING;
		timeStart = System.currentTimeMillis();

		display.setCurrent(canvas);

		GameScreen.inputBlocked = true;
		GameScreen.nextIndex(30);

		new Thread(this).start();

		_isRunning = true;
	}

	public static void suspendGame(boolean canvasActive)
	{
		try
		{
			// Locking canvas, as stopGame and the controller poll also do, keeps suspension from
			// interleaving with a poll. Only a RUNNING game with pauseEnabled is suspended, and
			// timePause records when.
			synchronized(canvas)
			{
				if(GameScreen.pauseEnabled)
				{

					if(STATE_RUNNING==state)
					{
						wake = false;
						SoundManager.suspend(canvasActive);

						if(controller != null)
						{
							controller.resetNow();
						}

						timePause = System.currentTimeMillis();
						state = STATE_SUSPEND;
					}
				}

			}
		}
		catch(Exception ex)
		{
		}

	}

	public final void pauseApp()
	{
		requestPause();
	}

	/**
	 * Sounds are stopped first; then, under the canvas lock, the game is marked stopped once.
	 * stopping blocks further wakeLoop notifies, and isApp = false ends the run loop.
	 */
	public static void stopGame()
	{
		SoundManager.stopAll();

		synchronized(canvas)
		{
			if(STATE_STOPPED!=state)
			{
				stopping = true;
				gameRunning = false;
				isApp = false;
				SoundManager.releaseAll();
				state = STATE_STOPPED;
			}
		}
	}

	public final void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
	{
		stopGame();
	}

	public final void run()
	{
		// The init guard keeps resource loading to one pass per instance.
		if(!init)
		{
			// Create resources once only on startup
			ResourceLoader.load(this);
			init = true;
		}
		SoundManager.prepare();
		controller.onStart();

		int timeToNextFrame=0;

		try
		{
			while(isApp)
			{
				// In hold mode, a held key is released once repeatDelay ms have passed since
				// lastKeyTime.
				if(GameCanvas.holdMode && GameCanvas.heldKey!=0 && System.currentTimeMillis()-GameCanvas.lastKeyTime > GameCanvas.repeatDelay)
				{
					canvas.keyReleased(GameCanvas.heldKey);
				}
				if(GameCanvas.specialKeyMode && GameCanvas.lastSpecialKey>0)
				{
					GameCanvas.lastFrameTime = System.currentTimeMillis()-GameCanvas.nextRepeatAt;
					if(GameCanvas.lastFrameTime > 200)
					{
						canvas.keyReleased(GameCanvas.lastSpecialKey);
					}
				}
                // A positive exitDelay counts down by one per 100 ms pass and skips frames
                // meanwhile. At 1 it waits until the canvas is shown, then destroys the MIDlet and
                // ends the thread.
                if(GameCanvas2.exitDelay > 0)
                {
                    if(GameCanvas2.exitDelay==1)
                    {
                        while(!canvas.isShown())
                        {
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException ex)
                        {
                        }
                        }
                        notifyDestroyed();
                        return;
                    }
                    else
                    {
                        GameCanvas2.exitDelay--;
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch(InterruptedException ex)
                        {

                        }
                    }
                    continue;
                }

                long prevTime = System.currentTimeMillis();

				if (AppConfig.idleThreshold > 0)
				{
					// Suspends and immediately resumes when the gap since the previous pass
					// exceeds idleThreshold plus time_elapsed, unless flashFrames remain. curTime
					// and time_elapsed reset every pass, so the gap covers a single pass.
					if (GameScreen.pauseEnabled && GameScreen.flashFrames <= 0 && (System.currentTimeMillis()-curTime) > (AppConfig.idleThreshold+time_elapsed))
					{

						suspendGame(false);
						resumeGame();
					}


					time_elapsed = 0;
					curTime = System.currentTimeMillis();
				}

				orientationChanged = isOrientationChanged();

				if (GameScreen.pauseEnabled && orientationChanged)
				{
					requestPause();
					canvas.repaint();
				}

				// While paused, timePause is nonzero, so no frame is polled and the wait becomes
				// unbounded.
				timeToNextFrame = timePause==0 ? getTimeToNextFrame(getElapsedMillis())
						: Integer.MAX_VALUE;
				if(gameRunning)
				{

					if(!wake && timeToNextFrame > -1)
					{
						// wait(0) waits until notified, so a zero delay becomes 1 ms, while
						// MAX_VALUE (paused, or no frame due) becomes 0 so the loop sleeps until
						// wakeLoop.
						if(0==timeToNextFrame)
						{
							timeToNextFrame = 1;
						}
						else
						{
							if(Integer.MAX_VALUE==timeToNextFrame)
							{
								timeToNextFrame = 0;
							}
						}
						synchronized(_locker)
						{
							_locker.wait(timeToNextFrame);
						}
					}
					else
					{
						if(AppConfig.threadYield)
						{
							Thread.yield();
						}
					}
					long timeDiff = System.currentTimeMillis() - prevTime;

					// For example, with refreshDelay 50 and minimumDelay 10, a 20 ms pass sleeps
					// 30 ms to fill 50, and a 45 ms pass sleeps the minimum 10.
					if (timeDiff < AppConfig.refreshDelay - AppConfig.minimumDelay)
					{
						Thread.sleep(AppConfig.refreshDelay - timeDiff);

					}
					else if (AppConfig.minimumDelay != 0)
					{
						Thread.sleep(AppConfig.minimumDelay);
					}

                    // A pending platformUrl triggers exitApp once and is then cleared; otherwise
                    // the exiting flag shuts down and destroys the MIDlet.
                    if(GameCanvas2.platformUrl != null)
                    {
                        GameCanvas2.exitApp();
                        GameCanvas2.platformUrl = null;
                        continue;
                    }
                    else if (GameCanvas2.exiting && GameCanvas2.platformUrl == null)
                    {
                        Framework.shutdown();
                        notifyDestroyed();
                    }
					continue;
				}
				else
				{
					break;
				}
			}
			try
			{
				notifyDestroyed();
			}
			catch(Exception ex)
			{
			}
		}
		catch(InterruptedException ex)
		{
		}
		catch(Throwable ex)
		{
		}
	}

	/**
	 * Polls the controller under the canvas lock, flushes the canvas unless stopping, then
	 * subtracts the time the poll took. For example, a poll returning 40 at elapsed 1000, with the
	 * clock now at 1012, gives 28. Negative results clamp to 0, and MAX_VALUE passes through
	 * unchanged.
	 */
	public final int getTimeToNextFrame(int elapsed)
	{
		int i = 0;
		wake = false;
		synchronized(canvas)
		{
			i = controller.pollState(elapsed);
		}
		if(!stopping)
		{
			canvas.flush();
		}
		if(Integer.MAX_VALUE!=i)
		{
			i -= getElapsedMillis()-elapsed;
			if(i<0)
			{
				i = 0;
			}
			wake = i<=-1;
		}
		return i;
	}

	public final int getElapsedMillis()
	{
		timeElapsed = (int)(System.currentTimeMillis()-timeStart);
		return timeElapsed;
	}

	public static void resumeGame()
	{
		if(STATE_SUSPEND==state)
		{
			pauseMidlet = false;

			state = STATE_RUNNING;

			SoundManager.resumeMusic();

			if(controller != null)
			{
				controller.onResume();
			}

			// For example, a 5000 ms pause adds 5000 to timeStart, so elapsed time continues from
			// where it stopped.
			timeStart += ((int)(System.currentTimeMillis()-timePause));
			timePause = 0;
			wake = false;
			wakeLoop();
		}
	}

	/**
	 * pauseMidlet is set even when stopped; suspendGame then acts only in RUNNING state with
	 * pauseEnabled.
	 */
	public static void requestPause()
	{
		pauseMidlet = true;
		if(state == STATE_STOPPED)
		{
			return;
		}
		suspendGame(true);
	}

	public static boolean isOrientationChanged()
	{
		if(screenOrientation!=0 && HPI_EVT_BACK!=curr_event && (192!=curr_event  || GameInfo.started))
		{
			// True when screenOrientation 1 holds and the width is greater than the height, or when
			// the value is not 1 and the width is at most the height.
			return 1==screenOrientation ^ GameCanvas2.getScreenWidth()<=GameCanvas2.getScreenHeight();
		}
		return false;
	}

	private static String[] helpLines = null;

	public static void drawHelp(Canvas2 graphics)
	{
		if(null == helpLines)
		{

			// Built once and cached; words are packed until a line passes three quarters of
			// getScreenWidth, so the last word may overrun.
			String[] text = Parser.splitString(StringTable.getString(199), 32);

			StringBuffer stringbuffer = new StringBuffer();
			Vector vector1 = new Vector();
			for(int lineWidth = 0,i=0;i < text.length;)
			{
				for(;lineWidth < ((GameCanvas2.getScreenWidth()*3)/4) && i < text.length;i++)
				{
					lineWidth += Canvas2.stringWidth(2, text[i]);
					lineWidth += Canvas2.charWidth(2, ' ');
					stringbuffer.append(text[i]);
					stringbuffer.append(' ');
				}

				vector1.addElement(stringbuffer.toString());
				lineWidth = 0;
				stringbuffer.delete(0,stringbuffer.length());
			}

			helpLines = Parser.toStringArray(vector1);
		}

		graphics.setFont(2);
		graphics.setClip(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());
		graphics.color = 0;
		graphics.fillRect(0, 0, GameCanvas2.getScreenWidth(), GameCanvas2.getScreenHeight());

		int paradigmCount = helpLines.length;
		int i = 0;
		// Centres the lines two font heights apart around mid-screen. With 3 lines, j runs 1, 0,
		// -1, giving offsets of -2, 0 and +2 font heights.
		for(int j = paradigmCount / 2; i < paradigmCount; j--)
		{

			graphics.drawString(helpLines[i], GameCanvas2.getScreenWidth() >> 1, (GameCanvas2.getScreenHeight() >> 1) - (Canvas2.fontHeight(2) * j) * 2, 3);

			i++;
		}

	}

}
