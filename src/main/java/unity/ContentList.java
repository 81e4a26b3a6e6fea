package unity;

import java.io.DataInputStream;

/**
 * The content service's list reply, after its status: int count, then count x (UTF contentId,
 * int size in bytes).
 */
public class ContentList
{
    public String[] contentId = new String[0];
    public int[] size = new int[0];

    public void init( DataInputStream din )
    {
        try
        {
            int n = din.readInt();
            String[] ids = new String[ n ];
            int[] sizes = new int[ n ];
            for( int i = 0; i < n; i++ )
            {
                ids[ i ] = din.readUTF();
                sizes[ i ] = din.readInt();
            }
            contentId = ids;
            size = sizes;
        }
        catch( Exception e ){}
        try
        {
            din.close();
        }
        catch( Exception e ){}
    }
}
