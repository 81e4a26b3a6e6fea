/**
 * One-shot timer: start arms it only when not already armed, update returns true once after the
 * delay has passed, and cancel disarms it.
 */
public final class Clock
{
	boolean flagStarted = false;
	boolean flagCancel = true;
	long delay, startTime;


	void start(long d)
	{
		if (!flagStarted)
		{
			flagCancel = false;
			flagStarted = true;
			delay = d;
			startTime = System.currentTimeMillis();
		}
	}

	
	boolean update()
	{
		if (!flagCancel)
		{
			if (System.currentTimeMillis() - startTime >= delay)
			{
				if (flagStarted)
				{
					flagStarted = false;
					return true;
				}
			}
		}

		return false;
	}


	void cancel()
	{
		flagCancel = true;
		flagStarted = false;
	}
};
