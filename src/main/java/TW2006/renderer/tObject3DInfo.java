/*
 * Carries one terrain query: x and z go in, and tObject3D reads back y and type.
 */
package TW2006.renderer;

public final class tObject3DInfo {
    public byte  type;
    public int    x;
    public int    z;
    public int    y;
    public tVertex3D normal;
    public tObject3DInfo()
    {
        type = 0;
        x = 0;
        z = 0;
        y = 0;
        normal = new tVertex3D();
    }
}
