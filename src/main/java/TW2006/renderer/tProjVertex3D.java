/*
 * Pairs a 3D vertex with a 2D vertex; copy delegates to each part's own copy.
 */
package TW2006.renderer;

public class tProjVertex3D {
    public tVertex3D v;
    public tVertex2D s;
    public tProjVertex3D()
    {
      v = new tVertex3D();
      s= new tVertex2D();
    }

    public void copy(tProjVertex3D toCopy)
    {
        v.copy(toCopy.v);
        s.copy(toCopy.s);
    }

}
