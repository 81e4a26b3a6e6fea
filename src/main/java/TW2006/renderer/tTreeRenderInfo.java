package TW2006.renderer;

/**
 * Sorted by iDepthZ in ascending order. Items of equal depth are neither lesser nor greater, so
 * their order is not kept. Comparing against another tSortable type throws ClassCastException.
 */
class tTreeRenderInfo implements tSortTechniques.tSortable
{
	// New tTree elements will be sorted by depth for painter's algorithm.
	public int iDepthZ = 0;                             // Depth at which this item is placed on screen.			

	// Location values for the sprite in the image map.
	protected int iSrcX = 0;			// Rel. X of src tree part image
	protected int iSrcY = 0;			// Rel. Y of src tree part image
	protected int iWidth = 0;			// Width of src tree part image
	protected int iHeight = 0;			// Height of src tree part image
	protected tVertex3D worldPos = new tVertex3D();
	protected byte type = 0;

	public tTreeRenderInfo() {

	}
	
	public boolean lesser(tSortTechniques.tSortable obj)
	{
		if (iDepthZ < ((tTreeRenderInfo)obj).iDepthZ) return true;
		return false;
	}
	
	public boolean greater(tSortTechniques.tSortable obj)
	{
		if (iDepthZ > ((tTreeRenderInfo)obj).iDepthZ) return true;
		return false;
	}
}
