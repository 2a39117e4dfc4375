package app.common;

import android.util.MonthDisplayHelper;

import app.quote.ListingOptions;

import java.util.Calendar;

/**
 * MonthGrid represents a grid containing the day data in a month.
 */
public class MonthGrid
{
    /** Month display helper that provides the day layout of the month */
	MonthDisplayHelper helper;
	
    /** Calendar */
    private Calendar calendar = null;
    
    /** List of cells in the month grid **/
	private ListingOptions[][] cells = new ListingOptions[6][7];
	
	/**
	 * Default constructor
	 */
	public MonthGrid()
	{
		initCalendar();
	}
	
	/**
	 * Init the {@link Calendar} object and build the cells for 
	 * presentation in the {@link MonthGrid}
	 */
    private void initCalendar()
    {
        calendar = Calendar.getInstance();
        // helper must be set before buildCells, which reads its year and month.
        helper = new MonthDisplayHelper(
        		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        buildCells();
    }
    
    /**
     * Build the list of cells in the month grid
     */
	private void buildCells()
	{
    	/**
    	 * Cell within the month grid, represents a date
    	 */
    	class Cell
    	{
    		/** Day */
    		public int day;
    		
    		/** Month */
    		public int month;
    		
    		/** Flag that indicates if it is within the month */
    		public boolean withinMonth;
    		
    		/**
    		 * Constructor that sets the day and month to display and the
    		 * withinMonth flag to false
    		 * @param day	day to set to this cell
    		 * @param month	month to set to this cell
    		 */
    		public Cell(int day, int month)
    		{
    			this(day, month, false);
    		}
    		
    		/**
    		 * Constructor that allows setting of the day value, month value and
    		 * flag of whether it is within the month
    		 * @param day	day to set to this cell
    		 * @param month	month to set to this cell
    		 * @param withinMonth	flag that indicates if this cell is within
    		 * 							the month
    		 */
    		public Cell(int day, int month, boolean withinMonth)
    		{
    			this.day = day;
    			this.month = month;
    			this.withinMonth = withinMonth;
    		}
    	}
        Cell[][] cellArray = new Cell[6][7];
        int i = 0, j = 0;

        // Every cell starts with the shown month, and cells outside it are shifted by one further
        // down. Calendar months count from 0.
        int month = helper.getMonth();
        for(i = 0; i < cellArray.length; i++)
        {
            // MonthDisplayHelper lays out six rows of seven days, matching the 6x7 arrays. The
            // previous and next months' days fill the cells outside the month.
            int [] dayArray = helper.getDigitsForRow(i);
            for(j = 0; j < dayArray.length; j++)
            {
            	if(helper.isWithinCurrentMonth(i, j))
            	{
            		cellArray[i][j] = new Cell(dayArray[j], month, true);
            	}
            	else cellArray[i][j] = new Cell(dayArray[j], month);
            }
        }
        
        // Set the listing options for each cell
        Calendar now = Calendar.getInstance();
        // Stays 0 unless the shown month is the current one. Day numbers start at 1, so in that
        // case no cell matches.
        int todayDay = 0;
        if(helper.getYear() == now.get(Calendar.YEAR) &&
				helper.getMonth() == now.get(Calendar.MONTH))
		{
        	todayDay = now.get(Calendar.DATE);
		}
        for(i = 0; i < cells.length; i++)
        {
            for(j = 0; j < cells[i].length; j++)
            {
            	// Outside cells split at 15. At most six leading days come from a month of at
            	// least 28 days, so they are 23 or more. At most 14 trailing days remain of the 42
            	// cells, so they are 14 or less.
            	if(cellArray[i][j].withinMonth)
            	{
            		// The third argument is the withinMonth flag; the fourth is true only for
            		// column 0.
            		if(j == 0) cells[i][j] = new ListingOptions(
            				cellArray[i][j].day, cellArray[i][j].month, true, true);
            		else cells[i][j] = new ListingOptions(
            				cellArray[i][j].day, cellArray[i][j].month, true, false);
            	}
            	else
            	{
            		// Days outside the month belong to the previous or next month
            		if(cellArray[i][j].day > 15) cellArray[i][j].month--;
            		else if(cellArray[i][j].day < 15) cellArray[i][j].month++;
            		
            		if(j == 0) cells[i][j] = new ListingOptions(
            				cellArray[i][j].day, cellArray[i][j].month, false, true);
            		else cells[i][j] = new ListingOptions(
            				cellArray[i][j].day, cellArray[i][j].month, false, false);
            	}
            	
            	// The withinMonth check stops a leading or trailing cell with the same day number
            	// from being marked.
            	if(cellArray[i][j].day == todayDay && cellArray[i][j].withinMonth)
            		cells[i][j].setToday(true);
            }
        }
	}

    /**
     * Returns the internal array, which buildCells refills in place, so a held reference sees the
     * new month after navigation.
     */
    public ListingOptions[][] getCells()
    {
		return cells;
	}
    
    public int getMonth()
    {
        return helper.getMonth();
    }

    public int getYear()
    {
        return helper.getYear();
    }

    public void resetToToday()
    {
    	// Rebuilding reads the clock again, so today's marked cell follows the current date.
    	Calendar now = Calendar.getInstance();
    	helper = new MonthDisplayHelper(
        		now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        buildCells();
    }

    public void nextMonth()
    {
    	helper.nextMonth();
        //update the date grid
        buildCells();
    }

    public void previousMonth()
    {
    	helper.previousMonth();
        //update the date grid
        buildCells();
    }
}
