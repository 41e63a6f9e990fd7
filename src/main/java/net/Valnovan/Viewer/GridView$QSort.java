package net.Valnovan.Viewer;

class GridView$QSort
{
	private GridView grid;

	GridView$QSort(GridView grid)
	{
		this.grid = grid;
	}

	private void sortRange(final GridView s, int start, int end)
	{
	}

	void sort(final GridView s) 
	{
		int rows = s.getRowCount();

		// Row 0 is the header, so sorting needs at least two data rows.
		if (s != null && rows >= 3) sortRange(s, 1, rows-1);
	}
}
