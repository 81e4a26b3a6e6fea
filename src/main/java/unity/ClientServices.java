package unity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

public class ClientServices extends CoreServices
{
  
    public ClientServices()
    {
    }

    /*
 logHighScore
 *****************************************************************
 ** Send a score to the high score service
 *****************************************************************
 **
 ** INPUT PARAMETERS
 ** ================
 ** int score           score to be written
 ** string highEntryInt   first entry string, sent as "" if null
 ** string highEntryHex   second entry string, sent as "" if null
 ** StringBuffer status variable to which is appended the
 **             status message from the server
 **
 ** RETURN
 ** ======
 ** int                 status from the server, -1 on error
 **
 */
    public static int logHighScore(int score, String highEntryInt, String highEntryHex, StringBuffer status)
    {
        int newHighScoreStatus = -1;
        HttpConnection con = null;
        DataInputStream di = null;
        DataOutputStream dout = null;

        try
        {
            con = getConnection();
            // Every request in this class uses service ID 1.
            dout = initClientRequest(con, 1);

            // Fields follow the command name in a fixed order, and the reply is read back in a
            // fixed order.
            dout.writeUTF("addHighScore");
            dout.writeInt(score);
            if(highEntryInt == null)
                highEntryInt = "";
            dout.writeUTF(highEntryInt);
            if(highEntryHex == null)
                highEntryHex = "";
            dout.writeUTF(highEntryHex);

            // makeRequest returns null for any reply other than HTTP 200. The readInt below then
            // throws, and the status stays -1.
            di = makeRequest(con);

            // get status of high score update request
            newHighScoreStatus = di.readInt();

            // If the status was read but the message read fails, that status is still returned.
            if(status != null)
            {
                status.append(di.readUTF());
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStreams(di, dout, con);
        }
        return newHighScoreStatus;
    }

    /*
 getHighScoreView
 *****************************************************************
 ** Get a view of the high scores
 *****************************************************************
 **
 ** INPUT PARAMETERS
 ** ================
 ** int startPos          start pos in the entry list
 ** int endPos            end pos in the entry list
 ** string privateFilter  filter, sent as "" if null
 **
 ** RETURN
 ** ======
 ** DataInputStream       high-score list input stream from server,
 **                       read past the status, null on error
 */
    public static DataInputStream getHighScoreView(int startPos, int endPos, String privateFilter)
    {
        DataInputStream input = null;
        HttpConnection con = null;
        DataOutputStream dout = null;
        try
        {
            con = getConnection();
            dout = initClientRequest(con, 1);

            dout.writeUTF("getHighScore");
            dout.writeInt(startPos);
            dout.writeInt(endPos);
            if(privateFilter == null)
                privateFilter = "";
            dout.writeUTF(privateFilter);

            input = makeRequest(con);
            int status = input.readInt();
            // A negative status means failure, so the stream is closed and null is returned. Zero
            // or more hands the stream to the caller, positioned after the status.
            if (status < 0)
            {
                input.close();
                input = null;
            }
        }
        catch (Exception e)
        {
            // On failure the stream is closed here and dout and con are nulled, so the finally
            // block does not close them a second time.
            closeStreams(input, dout, con);
            input = null;
            dout = null;
            con = null;
        }
        finally
        {
            // On success only the output side and the connection are closed here; the caller owns
            // the returned stream and must close it.
            closeStreams(null, dout, con);
        }
        return input;
    }

    /*
 getContentList

 *****************************************************************
 ** Get the contents list from the server
 *****************************************************************
 **
 ** INPUT PARAMETERS
 ** ================
 ** int startPos    Start position
 ** int endPos      End position
 ** string filter   filter sent with the request
 **
 ** RETURN
 ** ======
 ** DataInputStream       content list input stream from server,
 **                       read past the status, null on error
 **
 */

    public static DataInputStream getContentList(int startPos, int endPos, String privateFilter)
    {
        // Type 2 asks for a list with an empty name. A null filter is not replaced here, so
        // writeUTF throws and null is returned.
        return makeContentRequest(2, "", startPos, endPos, privateFilter);
    }

    public static DataInputStream getContentItem(String name)
    {
        // Type 1 fetches one item by name, with positions sent as 0 and an empty filter.
        return makeContentRequest(1, name, 0, 0, "");
    }

    /*
 PurchaseItem

 *****************************************************************
 ** Ask the server to purchase a given item
 *****************************************************************
 **
 ** INPUT PARAMETERS
 ** ================
 ** string szItemID        Item ID to purchase
 ** StringBuffer szCost    receives the message returned by the server
 **
 ** RETURN
 ** ======
 ** int                    purchase status, 0 on error
 **
 */

    public static int purchaseItem(String szItemID, StringBuffer szCost)
    {
        HttpConnection con = null;
        DataInputStream din = null;
        DataOutputStream dout = null;
        int purchaseStatus = 0;

        try
        {
            con = getConnection();
            dout = initClientRequest(con, 1);

            dout.writeUTF("PurchaseItem");
            dout.writeUTF(szItemID);

            din = makeRequest(con);

            // get status of purchase request
            purchaseStatus = din.readInt();

            // szCost must not be null. A failed append, like any other exception, resets the
            // status to 0 even after the server has replied.
            szCost.append(din.readUTF());

        }
        catch (Exception e)
        {
            purchaseStatus = 0;
        }
        finally
        {
            closeStreams(din, dout, con);
        }

        return purchaseStatus;
    }

    /*
confirmPurchase

*****************************************************************
** Send a purchase confirmation to the server
*****************************************************************
**
** INPUT PARAMETERS
** ================
** int new_id              Confirmation ID
** int quantity            quantity of items bought
**
** RETURN
** ======
** int                   status from the server, 0 on error
**
*/

    public static int confirmPurchase(int new_id, int quantity)
    {
        HttpConnection con = null;
        DataInputStream din = null;
        DataOutputStream dout = null;
        int ConfirmPurchaseStatus = 0;

        try
        {
            con = getConnection();
            dout = initClientRequest(con, 1);

            dout.writeUTF("ConfirmPurchase");
            dout.writeInt(new_id);
            dout.writeInt(quantity);

            // A non-200 reply gives a null stream, so the read throws and 0 is returned.
            din = makeRequest(con);

            // get status of purchase request
            ConfirmPurchaseStatus = din.readInt();
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStreams(din, dout, con);
        }

        return ConfirmPurchaseStatus;
    }

    /*
 lookupUserProperty
 *****************************************************************
 ** Lookup a UNITY user property
 *****************************************************************
 **
 ** INPUT PARAMETERS
 ** ================
 ** string property_name   property requested
 ** StringBuffer property_value:   value of the requested property
 **
 ** RETURN
 ** ======
 ** string property_value  property value, NULL if none
 */
    public static String lookupUserProperty(String key)
    {
        StringBuffer val = new StringBuffer();
        // Only a positive status counts as found. Zero, a negative status or an error all give
        // null.
        if (lookupUserProperty(key, val) > 0)
            return val.toString();
        else
            return null;
    }

    public static int lookupUserProperty(String key, StringBuffer val)
    {
        HttpConnection con = null;
        DataInputStream din = null;
        DataOutputStream dout = null;
        int status = 0;
        try
        {
            con = getConnection();
            dout = initClientRequest(con, 1);

            dout.writeUTF("LookupUserProp");
            dout.writeUTF(key);

            din = makeRequest(con);
            status = din.readInt();
            // With a null buffer the message is left unread.
            if (val != null)
                val.append(din.readUTF());
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStreams(din, dout, con);
        }
        return status;
    }

    /*
 setUserProperty
 *****************************************************************
 ** Set a UNITY user property
 *****************************************************************
 **
 ** INPUT PARAMETERS
 ** ================
 ** string property_name   property to set
 ** string property_value: value of the property
 **
 ** RETURN
 ** ======
 ** int                 status of request, 0 on error
 */
    public static int setUserProperty(String key, String val)
    {
        HttpConnection con = null;
        DataInputStream din = null;
        DataOutputStream dout = null;
        int status = 0;
        try
        {
            con = getConnection();
            dout = initClientRequest(con, 1);

            dout.writeUTF("SetUserProp");
            dout.writeUTF(key);
            // writeUTF throws on a null key or value. The exception is caught and 0 is returned.
            dout.writeUTF(val);

            din = makeRequest(con);
            status = din.readInt();
        }
        catch (Exception e)
        {
        }
        finally
        {
            closeStreams(din, dout, con);
        }
        return status;
    }

    private static DataInputStream makeContentRequest(int contentRequestType, String name, int startPos, int endPos, String privateFilter)
    {
        DataInputStream input = null;
        HttpConnection con = null;
        DataOutputStream dout = null;
        try
        {
            con = getConnection();
            dout = initClientRequest(con, 1);

            dout.writeUTF("ContentService");
            // After the common header, the request layout is: type, name, start, end, filter.
            dout.writeInt(contentRequestType);
            dout.writeUTF(name);
            dout.writeInt(startPos);
            dout.writeInt(endPos);
            dout.writeUTF(privateFilter);

            input = makeRequest(con);

            int status = input.readInt();
            // A negative status closes the stream and returns null.
            if (status < 0)
            {
                input.close();
                input = null;
            }
        }
        catch (Exception e)
        {
            // On failure everything is closed here and the references are nulled, so the finally
            // block skips them.
            closeStreams(input, dout, con);
            input = null;
            dout = null;
            con = null;
        }
        finally
        {
            // On success the caller owns the returned stream and must close it. The connection
            // stays open for it: MIDP keeps a closed connection's open streams alive, but the
            // host's close (MicroEmulator) ends them at once.
            closeStreams(null, dout, input == null ? con : null);
        }
        return input;
    }

    /**
     * Closes output, then input, then the connection. Null arguments are skipped, and each close
     * error is ignored so the rest still close.
     */
    protected static void closeStreams(DataInputStream din, DataOutputStream dout, HttpConnection con)
    {
        if (dout != null)
        {
            try
            {
                dout.close();
            }
            catch (IOException e)
            {
            }
        }
        if (din != null)
        {
            try
            {
                din.close();
            }
            catch (IOException e)
            {
            }
        }
        if (con != null)
        {
            try
            {
                con.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
