/*
 * Opens the SQLite database "AASK" and, from the constructor, loads every row of gwm_table into
 * static fields shared by all instances. Each row's blob is read big-endian, with its first byte
 * naming the record type: type 0 fills the favourite codes, type 1 the recent codes and type 8 the
 * setting value, while the other known types are read and dropped. The row id of each type's
 * record is kept in typeRowIds, and any failure stops the load silently with the fields keeping
 * whatever was read so far.
 */
package com.valletro.dzh.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Filled from a type 8 record and -1 until one is loaded.
     */
    public static int settingValue = -1;

    /**
     * Codes from the type 0 record, limited to maxItems entries.
     */
    public static String[] favoriteCodes = new String[0];

    public static String[] recentCodes = new String[0];
    
    /**
     * Maps a record type to its slot in typeRowIds; since each entry equals its index, types 0 to
     * 11 map to the same index.
     */
    public static int[] typeIds = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    
    /**
     * Row id of the last row read for each type, or -1 when none has been seen; it is static and
     * never reset between loads.
     */
    private static int[] typeRowIds = new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    
    private SQLiteDatabase database;

    private Cursor cursor;

    /**
     * Cap applied to the favourite and recent arrays.
     */
    int maxItems = 20;
    
    public DatabaseHelper(Context context)
    {
        // Records are loaded while the helper is built, so the static fields are filled as soon as
        // an instance exists.
        super(context, "AASK", null, 1);
        loadRecords();
    }
    
    /**
     * Linear search that returns -1 for a type not in typeIds.
     */
    private static int indexOfType(int type)
    {
        for (int i = 0; i < typeIds.length; i++)
        {
            if (type == typeIds[i])
            {
                return i;
            }
        }

        return -1;
    }

    public void loadRecords()
    {
        try
        {
            database = this.getReadableDatabase();

            // All rows with all columns in default order: column 0 is the _id and column 1 the
            // record data.
            cursor = database.query("gwm_table", null, null, null, null, null, null);
            
            cursor.moveToFirst();
            
            for (int i = 0; i < cursor.getCount(); i++)
            {
                // The id column is read as a string and parsed as an int.
                int rowId = Integer.parseInt(cursor.getString(0));
                
                byte[] data = cursor.getBlob(1);

                ByteReader reader = new ByteReader(data);
                reader.setBigEndian(true);

                int type = reader.readByte();
                int index = indexOfType(type);

                if (index != -1)
                {
                    typeRowIds[index] = rowId;
                }
    
                // Only types 0, 1 and 8 are kept; for the others the payload is read and dropped,
                // and an exception there ends the whole load.
                if (type == 0)
                {
                    favoriteCodes = reader.readStringArray();

                    // trim the array in case it may be extra large
                    if (favoriteCodes.length > maxItems)
                    {
                        // With 25 stored codes, only the first 20 are kept.
                        String[] newCodes = new String[maxItems];
                        System.arraycopy(favoriteCodes, 0, newCodes, 0, maxItems);
                        favoriteCodes = newCodes;
                    }
                }
                else if (type == 1)
                {
                    recentCodes = reader.readStringArray();

                    // trim the array in case it may be extra large
                    if (recentCodes.length > maxItems)
                    {
                        String[] newCodes = new String[maxItems];
                        System.arraycopy(recentCodes, 0, newCodes, 0, maxItems);
                        recentCodes = newCodes;
                    }
                }
                else if (type == 2)
                {
                    reader.readStringArray();
                }
                else if (type == 3)
                {
                    reader.readByte();
                }
                else if (type == 4)
                {
                    reader.readStringTable();
                }
                else if (type == 5 || type == 6)
                {
                    reader.readByte();
                }
                else if (type == 7)
                {
                    reader.readStringArray();
                }
                else if (type == 8)
                {
                    settingValue = reader.readByte();
                }
                else if (type == 9 || type == 10 || type == 11)
                {
                    reader.readByte();
                }

                cursor.moveToNext();
            }
            
        }
        catch (Throwable e)
        {
            // do nothing
        }
    }
    
    @Override
    public void close()
    {
        // The database is closed first and then the cursor from the last load, each only when set.
        if (database  != null)
        {
            database.close();
        }

        if (cursor != null)
        {
            try
            {
                cursor.deactivate();
                cursor.close();
            }
            catch (Exception ex)
            {
                ;
            }
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Creates the table with an autoincrement id and one data column, matching the two columns
        // read by loadRecords.
        db.execSQL("create table gwm_table ("
            + "_id integer primary key autoincrement, " + "data text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade drops the table and creates it again, so every stored record is lost.
        db.execSQL("DROP TABLE IF EXISTS gwm_table");

        onCreate(db);
    }
    
}
