/*
 * In-place quicksort over the inclusive range start..end, ordering ascending by lesser and
 * greater; tTreeRenderInfo implements both on iDepthZ.
 */
package TW2006.renderer;

public final class tSortTechniques
{
	public interface tSortable
	{
		boolean lesser(tSortable t1);
		boolean greater(tSortable t1);
	}

	public static void quickSort(tSortable [] sortables, int start, int end)
	{
		int i = start;
		int k = end;
		tSortable tmp = null;
		int midpoint = 0;

		if (end <= start) return;

		// The pivot value is read once; swaps may move it, but the comparisons keep using MidItem.
		midpoint = (start + end) / 2;

		tSortable LeftItem = null;
		tSortable RightItem = null;
		tSortable MidItem = sortables[midpoint];

		do {
			while (i < end)
			{
				LeftItem = sortables[i];
				// Stop once leftItem no longer comes before MidItem
				if (!LeftItem.lesser(MidItem)) break;
				i++;
			}

			while (k > start)
			{
				RightItem = sortables[k];
				if (!RightItem.greater(MidItem)) break;
				k--;
			}

			// Items equal to the pivot stop both scans and are swapped, which keeps partitions
			// balanced when many keys match.
			if (i <= k)
			{
				// Swap couple
				tmp = sortables[i];
				sortables[i] = sortables[k];
				sortables[k] = tmp;
				i++;
				k--;
			}
		} while (i <= k);

		if (start < k) quickSort(sortables, start, k);
		if (i < end) quickSort(sortables, i, end);
	}
}
