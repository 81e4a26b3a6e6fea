/*
 * Builds the shared request framing for the UNITY HTTP services. init stores the MIDlet and
 * language code in static fields that getConnection, initClientRequest and getGameID read, so it
 * must run first. A call opens a connection, writes the common header with initClientRequest,
 * appends its own fields, then uses makeRequest, which checks the HTTP status and skips the reply
 * header before handing back the stream.
 */
package unity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class CoreServices
{
    public static final int RELEASE = 60007;
    public static MIDlet midlet;
    protected static String langCode = "";

    /**
	* Initializing the midlet
	 **********************
	  *                    *
	   *  Initializing      *
	   *  the MIDlet         *
	   **********************
*/

    public static void init(MIDlet m)
    {
        midlet = m;
        // An absent UNITYLANGUAGE property becomes "" so the later writeUTF of langCode has a
        // string to write.
        langCode = midlet.getAppProperty("UNITYLANGUAGE");
        if (langCode != null)
            langCode = langCode.trim();
        else
            langCode = "";
    }

    public static void init(MIDlet m, String lc)
    {
        midlet = m;
        langCode = lc;
    }

    public static HttpConnection getConnection() throws java.io.IOException
    {
        return (HttpConnection) Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
    }

    /**
     * Initiating Client request to the Services 
     * @param con - HttpConnection
     * @return  DataOutputStream - all Service Related request data should be written 
     * to this DataOutputStream
     * @throws java.io.IOException
     */
    public static DataOutputStream initClientRequest(HttpConnection con, int serviceID) throws java.io.IOException
    {
        con.setRequestMethod(HttpConnection.POST);
        String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
        if (contentType == null)
        {
            contentType = "*/*";
        }
        else
        {
            contentType = contentType.trim();
            if ("NONE".equals(contentType))
                contentType = null;
        }
        if (contentType != null)
        {
            con.setRequestProperty("content-type", contentType);
        }
        con.setRequestProperty("accept", "*/*");
        DataOutputStream dout = new DataOutputStream(con.openOutputStream());
        // UNITYUSERTAG names which property holds the user id, defaulting to UNITYUSERID.
        String userTag = midlet.getAppProperty("UNITYUSERTAG") == null ? "UNITYUSERID" : midlet.getAppProperty("UNITYUSERTAG").trim();
        dout.writeInt(RELEASE);
        dout.writeUTF(midlet.getAppProperty(userTag).trim());
        // A missing or non-numeric UNITYDEVICEID throws an unchecked exception here, not
        // IOException.
        dout.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));
        dout.writeInt(getGameID());
        dout.writeUTF(langCode);
        dout.writeInt(serviceID);
        return dout;
    }

    public static DataInputStream makeRequest(HttpConnection con)
            throws java.io.IOException
    {
        int code = 0;
        DataInputStream din = null;
        try
        {
            // A failed status read leaves code at 0, so the method returns null instead of
            // throwing.
            code = con.getResponseCode();
        }
        catch (IOException e)
        {
        }
        if (code == HttpConnection.HTTP_OK)
        {
            din = con.openDataInputStream();
            // Discards the reply header's int, string and int so the caller starts at its own
            // status field.
            din.readInt();
            din.readUTF();
            din.readInt();
        }
        return din;
    }

    public static int getGameID()
    {
        // Stays -1 when UNITYGAMEID is absent or unparsable; " 42 " trims to 42.
        int gameID = -1;
        try
        {
            String tempGameID = midlet.getAppProperty("UNITYGAMEID");
            if (tempGameID != null)
                gameID = Integer.parseInt(tempGameID.trim());
        }
        catch (Exception e)
        {
            gameID = -1;
        }
        return gameID;
    }
}
