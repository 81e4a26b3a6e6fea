/*
 * Drives content download and purchase through the Unity client services, showing a progress
 * screen around each server call. init reads the UNITYDEPLOYED application property and sets
 * feature flags from its bits. startDownload fills the shared content list. purchaseItem and
 * completeDownload then index that list, so startDownload must run first. purchaseItem stores the
 * server's purchase code, which cancelDownload or completeDownload later pass back through
 * confirmPurchase. completeDownload saves the item to a file and appends its title to a record
 * store.
 */
import TW2006.archive.tFileMgr;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import unity.ClientServices;
import unity.ContentItem;
import unity.ContentList;
import unity.CoreServices;

/** The Unity interface class for the application.  Shows the progress
 * screen while talking to Unity, and saves downloaded items to files and
 * record stores.
 */

public final class TWUnity
{
    /**
     * These flags stay false unless init finds the property; download needs both bUnityDeployed
     * and bUnityDownload.
     */
    static boolean bUnityDeployed = false;
    static boolean bUnityHiScore = false;
    static boolean bUnityViewScore = false;
    static boolean bUnityDownload = false;

    /**
     * Result codes returned by startDownload and purchaseItem.
     */
    public static final byte STAGE_NULL         = 0;
    public static final byte STAGE_TNC          = 1;
    public static final byte STAGE_TNC_ERROR    = 2;
    public static final byte STAGE_TNC_NULL     = 3;
    public static final byte STAGE_ERROR        = 4;
    public static final byte COURSE_DL		    = 0;
    public static final byte GOLFER_DL			= 1;

    static DataInputStream din = null;
    public static ContentList content = null;
    public static StringBuffer TandCs = new StringBuffer();
    /**
     * Purchase code kept between purchaseItem and the later confirm call.
     */
    static int purchase;

    static GolfMIDlet app = null;
    public static String username = null;

    public static final void init( GolfMIDlet midlet )
    {
		app = midlet;

        String userprops = app.getAppProperty( "UNITYDEPLOYED" );

        if( userprops != null )
        {
            bUnityDeployed = true;
            CoreServices.init( midlet );

            try
            {
                // A value of "5" sets the high score and download flags but not view score. A
                // non-numeric value leaves the service deployed with no features enabled.
                int flags = Integer.parseInt( userprops );

                if( ( flags & 1 ) > 0 )
                    bUnityHiScore = true;
                if( ( flags & 2 ) > 0 )
                    bUnityViewScore = true;
                if( ( flags & 4 ) > 0 )
                    bUnityDownload = true;
            }
            catch( NumberFormatException e ){}
        }
    }

    public static final byte startDownload( int type )
    {
		// The shared buffer is emptied so no terms from an earlier request remain.
		TandCs.delete( 0, TandCs.length() );

        app.canvas.loadin( app.menuMiscTxtData[MenuCanvas.MENU_TNCS][0], 1 );

        // checks if there is Unity Deployement
        if( bUnityDeployed && bUnityDownload )
        {
            // get list of courses or golfers
            if( type == COURSE_DL )
                din = ClientServices.getContentList( 0, 0, "COURSES" );
            else if( type == GOLFER_DL )
                din = ClientServices.getContentList( 0, 0, "Golfers" );

            // A null list stream from the server is reported as STAGE_ERROR.
            if( din == null )
            {
                app.canvas.loadStop();
                return STAGE_ERROR;
            }

            // Use the ContentList to read the list of items
            content = new ContentList();
            // This replaces any earlier list, and the ids passed to purchaseItem and
            // completeDownload index into it.
            content.init( din );

            app.canvas.loadStop();
            return STAGE_NULL;
        }
        app.canvas.loadStop();
        return STAGE_ERROR;
    }

    public static final byte purchaseItem( int id )
    {
        TandCs = new StringBuffer( "" );

        try
        {
            // The store is opened only to compare free space with the item size. Any exception is
            // ignored and the purchase goes ahead.
            RecordStore rs = RecordStore.openRecordStore( "TWTestData", true);

            // not enough storage for the item
            if( rs.getSizeAvailable() < content.size[ id ] )
			   return -100;
        }
        catch (Exception e){}

        // main screen... show progress....
        app.canvas.loadin( app.menuMiscTxtData[MenuCanvas.MENU_TNCS][0], 1 );

        // The buffer is read after the call to decide whether terms must be shown.
        purchase = ClientServices.purchaseItem( content.contentId[ id ], TandCs );

        app.canvas.loadStop();

        // Positive codes are successes, negative codes are failures, and zero means no answer.
        if( purchase > 0 )
        {
            if( TandCs.length()>0 )
            {
                // purchase completed success and had TandCs click yes or no
                return STAGE_TNC;
            }
            else
            {
                // purchased success and had no TandCs
                return STAGE_TNC_NULL;
            }
        }
        // failed purchase
        else if( purchase < 0 )
        {
            return STAGE_TNC_ERROR;
        }

        // no purchase recieved
        return STAGE_ERROR;
    }

    public static final void cancelDownload()
    {
        // main screen... show progress....
        app.canvas.loadin( app.menuMiscTxtData[MenuCanvas.MENU_TNCS][0], 1 );
        // Sends -1 against the stored purchase code to decline it.
        ClientServices.confirmPurchase( -1, purchase );

        app.canvas.loadStop();
    }

/*****************************************************************************
 * Method   : completeDownload
 *****************************************************************************
 * Downloads the selected item, saves it and records its title.
 *****************************************************************************/
    public static final synchronized boolean completeDownload( int Id, int type )
    {
		boolean complete = false;
        String edited = "";
        ContentItem item = new ContentItem();

        // main screen... show progress....
        app.canvas.loadin( app.menuMiscTxtData[MenuCanvas.MENU_TNCS][0], 1 );

        // proceed on.
        din = ClientServices.getContentItem( content.contentId[ Id ] );

        if( din != null )
        {
			// init returns the stream the file body is read from. Null there is treated as
			// failure, and the title is kept for the record store.
			din = item.init( din );
            edited = item.title;

            if( din != null )
            {
                if( type == COURSE_DL )
                    complete = tFileMgr.saveFileFromStream( app.canvas.gamedata.courses.names[ Id + 1 ], din ) > 0;
                else
                    complete = tFileMgr.saveFileFromStream( app.canvas.gamedata.golfers.names[ Id + 1 ], din ) > 0;

                // A failed save sends -1. The file is deleted and false returned only if that
                // confirm also returns below 1; otherwise the method continues and returns false
                // through complete.
                if( !complete )
                {
                    if( ClientServices.confirmPurchase( -1, purchase ) < 1 )
                    {
                        try
                        {
                            tFileMgr.deleteFile( item.title );
                        }
                        catch( Exception e ){}
                        app.canvas.loadStop();
                        return false;
                    }
                }
                else if( ClientServices.confirmPurchase( 1, purchase ) < 1 )
                {
                    try
                    {
                        tFileMgr.deleteFile( item.title );
                    }
                    catch (Exception e){}
                    app.canvas.loadStop();
                    return false;
                }

                if( din != null )
                {
                    try
                    {
                        din.close();
                    }
                    catch (Exception e){}
                    din = null;
                }

                if( type == COURSE_DL )
                {
                    try
                    {
                        // Each completed download appends one record with the title bytes, so
                        // repeated downloads add duplicate records.
                        RecordStore store = RecordStore.openRecordStore("TWCourses",true);
                        byte[] rec= edited.getBytes();
                        store.addRecord(rec,0,rec.length);
                        store.closeRecordStore();
                    }
                    catch (Exception e){}
                }
                else
                {
                    try
                    {
                        RecordStore store = RecordStore.openRecordStore("TWGolfers",true);
                        byte[] rec= edited.getBytes();
                        store.addRecord(rec,0,rec.length);
                        store.closeRecordStore();
                    }
                    catch (Exception e){}
                }
                // Reached whenever the item stream was non-null; the result is the save outcome.
                app.canvas.loadStop();
                return complete;
            }
            else
            {
                try
                {
                    tFileMgr.deleteFile( item.title );
                }
                catch( Exception e ){}
                app.canvas.loadStop();
                return false;
            }
        }
        else
        {
            try
            {
                tFileMgr.deleteFile( item.title );
            }
            catch( Exception e ){}
            app.canvas.loadStop();
            return false;
        }
    }

}
