package unity;

import java.io.DataInputStream;

/**
 * The content service's item reply, after its status: UTF title, int length, then the package.
 */
public class ContentItem
{
    public String title;

    /** Returns the stream at the package, or null when there is none. */
    public DataInputStream init( DataInputStream din )
    {
        try
        {
            title = din.readUTF();
            if( din.readInt() > 0 )
                return din;
        }
        catch( Exception e ){}
        try
        {
            din.close();
        }
        catch( Exception e ){}
        return null;
    }
}
