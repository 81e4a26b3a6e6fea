/*
 * Runs one download-and-purchase request on a timer thread. start() schedules a UnityDownload to
 * run at once; it reads the menu's current screen and selection to set downloadType and itemToDL,
 * asks TWUnity to start the download and purchase the item, and then switches the menu to a result
 * or error screen. Every path through run() that passes the started check ends in stop(), which
 * cancels the task and clears started.
 */
import java.util.Timer;
import java.util.TimerTask;

public class UnityTask extends Timer
{
	/**
	 * Checked first by run(): if stop() has already cleared it, the task cancels itself and does
	 * nothing.
	 */
	boolean started = false;
	UnityDownload download;
	MenuCanvas menu;
	
	static class UnityDownload extends TimerTask
	{
		private final UnityTask owner;
		UnityDownload(UnityTask owner)
		{
			this.owner = owner;
		}
		public synchronized void run() 
		{
        	if (owner.started == false)
        	{
        		cancel();
        		return;
        	}
			// Pick the download category and item from the menu the request came from
			if (owner.menu.m_currentMenu == 8)
			{
				owner.menu.downloadType = 1;
				// The item is the selected index less one, so m_currentIndex 3 gives itemToDL 2.
				owner.menu.itemToDL = owner.menu.m_currentIndex-1;
			}
			else if (owner.menu.m_currentMenu == 9)
			{
				owner.menu.downloadType = 0;
				owner.menu.itemToDL = owner.menu.m_currentIndex-1;
			}
			else if (owner.menu.m_currentMenu == 2)
			{
				if (owner.menu.m_currentIndex == 0)
				{
					owner.menu.downloadType = 1;
					owner.menu.itemToDL = owner.menu.s_golfer1-1;
				}
				else if (owner.menu.m_currentIndex == 2)
				{
					owner.menu.downloadType = 0;
					owner.menu.itemToDL = owner.menu.s_course-1;
				}
			}
			else if (owner.menu.m_currentMenu == 3)
			{
				owner.menu.downloadType = 0;
				owner.menu.itemToDL = owner.menu.s_challenge-1;
			}
			else if (owner.menu.m_currentMenu == 4)
			{
				owner.menu.downloadType = 1;
				owner.menu.itemToDL = owner.menu.s_golfer1-1;
			}
			// Any nonzero result shows the generic error text and stops before purchasing.
			int res = TWUnity.startDownload(owner.menu.downloadType);
			
			if (res != 0)
			{
				owner.menu.errorText = MenuCanvas.app.menuMiscTxtData[MenuCanvas.MENU_ERROR][0];
				owner.menu.setMenuItems(MenuCanvas.MENU_ERROR);
				owner.stop();
				return;
			}
			// The purchase result picks the next screen; values other than 0 to 4 and -100 change
			// no screen, and the task still stops at the end.
			res = TWUnity.purchaseItem(owner.menu.itemToDL);
			switch(res)
			{
			case 0: break;
			case 1: owner.menu.setMenuItems(MenuCanvas.MENU_TNCS); break;
			case 2: 
				// Prefers the TandCs text when it is non-empty, otherwise the generic error text.
				if (TWUnity.TandCs.length() != 0)
					owner.menu.errorText = TWUnity.TandCs.toString();
				else
					owner.menu.errorText = MenuCanvas.app.menuMiscTxtData[MenuCanvas.MENU_ERROR][0];
				owner.menu.setMenuItems(MenuCanvas.MENU_ERROR); 
				break;
			case 3:
                if (TWUnity.completeDownload(owner.menu.itemToDL, owner.menu.downloadType))
                {
                    if (owner.menu.downloadType == 1)
                        owner.menu.setMenuItems(owner.menu.m_currentMenu); 
                    else
                    {
                        // For downloadType 0, courses and challenges are reloaded before the
                        // current menu is rebuilt.
                        MenuCanvas.app.canvas.gamedata.courses.loadCourses(); 
                        MenuCanvas.app.canvas.gamedata.challenges.reloadChallenges();
                        owner.menu.setMenuItems(owner.menu.m_currentMenu); 
                    }
                }
                else
                {
					if (TWUnity.TandCs.length() == 0)
						owner.menu.errorText = MenuCanvas.app.menuMiscTxtData[MenuCanvas.MENU_ERROR][0];
					else
                    	owner.menu.errorText = TWUnity.TandCs.toString();
                    owner.menu.setMenuItems(MenuCanvas.MENU_ERROR);
                }
                break;
			case 4: 
				owner.menu.errorText = MenuCanvas.app.menuMiscTxtData[MenuCanvas.MENU_ERROR][0];
				owner.menu.setMenuItems(MenuCanvas.MENU_ERROR); 
				break;
			case -100:
				owner.menu.errorText = MenuCanvas.app.menuMiscTxtData[20][2];
				owner.menu.setMenuItems(MenuCanvas.MENU_ERROR); 
				break;
			}
        
          owner.stop();
	}
	}

	public UnityTask(MenuCanvas menuCanvas)
	{
		super();
		menu = menuCanvas;
	}
	public void start()
	{
		started = true;
		download = new UnityDownload(this);
		// A delay of 0 runs the task once, right away, on this timer's own thread.
		schedule(download, 0);
	}
	public synchronized void stop()
	{
		// The task ends with its own stop(), which may follow one that already cleared download.
		if (download != null) download.cancel();
		started = false;
		download = null;
		System.gc();
	}
}
