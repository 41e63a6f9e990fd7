/*
 * Sorts a GridView's rows 1 to the last in place by its sortColumn, with a recursive quicksort
 * that moves whole rows through swapRows and leaves the header row 0 where it is.
 */
package net.Valnovan.Viewer;

class QSort
{
	private GridView grid;

	QSort(GridView grid)
	{
		this.grid = grid;
	}

	// Quicksort of the rows start to end by the sort column, moving whole rows with swapRows.
	private void sortRange(final GridView s, int start, int end)
	{
		if (start >= end) return;
		// store is where the next row below the pivot (the end row) goes; after the loop the pivot
		// swaps into store, and both sides recurse without it.
		int store = start;
		for (int i = start; i < end; i++)
			if (compare(s, i, end) < 0) s.swapRows(i, store++);
		s.swapRows(store, end);
		sortRange(s, start, store - 1);
		sortRange(s, store + 1, end);
	}

	// Numbers compare by value and come before text, which compares as text.
	private int compare(final GridView s, int row1, int row2)
	{
		String a = s.getCell(row1, s.sortColumn).getDisplayText().trim(), b = s.getCell(row2, s.sortColumn).getDisplayText().trim();
		Double x = null, y = null;
		try { x = Double.valueOf(a); } catch (NumberFormatException e) { }
		try { y = Double.valueOf(b); } catch (NumberFormatException e) { }
		if (x != null && y != null) return x.compareTo(y);
		if (x != null || y != null) return x != null ? -1 : 1;
		return a.compareTo(b);
	}

	void sort(final GridView s) 
	{
		int rows = s.getRowCount();

		// Row 0 is the header, so sorting needs at least two data rows.
		if (s != null && rows >= 3) sortRange(s, 1, rows-1);
	}
}
