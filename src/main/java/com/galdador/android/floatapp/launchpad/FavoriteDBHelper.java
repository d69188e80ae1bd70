/*
 * Stores the app's favorite items in one SQLite table, list, inside the database favorite. When
 * the database is first created, the table is seeded from a preload list asset chosen by
 * Build.PRODUCT. Each line is checked against what is installed, and widget lines get a freshly
 * allocated widget id, before the row is inserted. Rows carry a key taken from the table's
 * AUTOINCREMENT sequence, and the index, hint and delete methods select rows by that key. The
 * widget size and location methods instead select by appWidgetId and use the portrait or landscape
 * columns for the current orientation.
 */
package com.galdador.android.floatapp.launchpad;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.galdador.android.floatapp.floatwidget.LauncherAppWidgetHost;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FavoriteDBHelper extends SQLiteOpenHelper {


	/**
	 * Column names of the list table; the _P and _L suffixes hold the portrait and landscape
	 * copies of a widget's location and size, picked by the orientation checks below.
	 */
	static final class Favorites {
		/**
		 * Names the AUTOINCREMENT primary key; rows are addressed through Key instead, which
		 * insert fills from the sequence.
		 */
		static final String ID = "_id1";
		static final String Key = "key";
		static final String LOCATION_X_P = "locationX_P"; 
		static final String LOCATION_Y_P = "locationY_P";
		static final String LOCATION_X_L = "locationX_L";  
		static final String LOCATION_Y_L = "locationY_L";
		static final String WIDTH_P 	 = "width_P";
		static final String HEIGHT_P   	 = "height_P";
		static final String WIDTH_L   	 = "width_L";
		static final String HEIGHT_L   	 = "height_L";
		static final String PACKAGENAME = "packagename";
		static final String CLASSNAME   = "classname";
		static final String LIST_INDEX  = "listindex";
		static final String ITEM_TYPE    = "type";
		static final String SPANX  		 = "spanX";
		static final String SPANY  	     = "spanY";
		static final String MOVABLE      = "movable";
		static final String APPWIDGET_ID = "appWidgetId";
		static final String APPWIDGET_INDEX = "widgetindex";

	}   
	
	private Context mContext;
	private static final String DATABASE_NAME = "favorite";
	private static final String DATABASE_TABLE = "list";
	/**
	 * Default preload asset, used unless an asset in floatapplist is named exactly like
	 * Build.PRODUCT.
	 */
	private static final String PRELOAD_LIST_FILE_PATH = "floatapplist/floatapp_list";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases made at the older version.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Number of preload lines inserted so far. Each inserted line's listindex is the count before
	 * it, so rows keep file order without gaps. Example: lines A, bad B, C get listindex 0 and 1.
	 */
	private int mTotal = 0;

	public FavoriteDBHelper(Context context) {
		// Opening is lazy: onCreate, and with it the preload, runs on the first
		// getReadableDatabase or getWritableDatabase call when no database file exists.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Location and size columns default to -1 until a value is written. AUTOINCREMENT is what
		// creates the SQLITE_SEQUENCE row that getAutoIncrement reads.
		db.execSQL("CREATE TABLE list (_id1 INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "packagename TEXT,"
                + "classname TEXT,"
                + "listindex INTEGER,"
                + "type INTEGER,"
                + "spanX INTEGER,"
                + "spanY INTEGER,"
                + "movable INTEGER,"
                + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                + "widgetindex INTEGER,"
                + "key INTEGER,"
                + "locationX_P INTEGER NOT NULL DEFAULT -1,"
                + "locationY_P INTEGER NOT NULL DEFAULT -1,"
                + "locationX_L INTEGER NOT NULL DEFAULT -1,"
                + "locationY_L INTEGER NOT NULL DEFAULT -1,"
                + "width_P INTEGER NOT NULL DEFAULT -1,"
                + "height_P INTEGER NOT NULL DEFAULT -1,"
                + "width_L INTEGER NOT NULL DEFAULT -1,"
                + "height_L INTEGER NOT NULL DEFAULT -1" + ");"
                );
         // Seeds through the db handed to onCreate, inside its transaction; asking the helper for
         // a database from here would be a recursive open.
         preloadData(db);
	}

    private void preloadData(SQLiteDatabase db) {
        Log.v("database","preloadData");

        // Each non-empty line of the preload list that does not start with '#' is one entry
        final String listName = getPreloadFile();

        String listText = null;

        try {
			// Any exception from here on, such as a missing asset or an Integer.parseInt failure
			// thrown out of parseCommand, ends the loop in the catch below; rows inserted before
			// it stay.
			InputStream is = mContext.getAssets().open(listName);
			StringBuffer sb = new StringBuffer();  
			  
	        int chars = 0;   
	   
			  // Each byte read becomes one char, so only single-byte text comes through unchanged.
			  while ((chars = is.read()) != -1) {   
			      sb.append((char) chars);   
			  }   
			  is.close(); 
			  listText = sb.toString();

			int curStartIndex = 0;
			int curEndIndex;
			// Only text followed by a newline is processed, so a last line without a trailing
			// newline gets one.
			if (!listText.endsWith("\n")) listText += "\n";
			// Example: the lines A, # note, an empty line and an unterminated B are cut at each
			// newline, and only A and B reach parseCommand.
			while( (curEndIndex = listText.indexOf("\n", curStartIndex)) != -1)
	        {
	        	// trim also strips a trailing carriage return, so CRLF files parse the same.
	        	String command = listText.substring(curStartIndex, curEndIndex).trim();
	        	curStartIndex = curEndIndex + 1;
	            if ((command == null) || (command.equals("")) || (command.charAt(0) == '#')) {
	                continue;
	            }
	            boolean isAddData = true;
	            // -1 marks a line that was malformed, failed its install check or failed to
	            // insert; such lines leave mTotal unchanged.
	            if(parseCommand(db, command) == -1)
	            	isAddData = false;
	           
				Log.v("database", "isAddData =" + isAddData + ",    command=" + command);
	            if(isAddData)
	            	mTotal++;
	         

	        }
		
        } catch (Exception e) {
        	Log.v("database", "exception=" + e.toString());
			e.printStackTrace();
		} 
		

    }
    private String getPreloadFile() {
        String skuName = Build.PRODUCT;
        String listName = PRELOAD_LIST_FILE_PATH;

        if(skuName == null)
            return listName;

        try {
	        // An IOException here keeps the default path. Example: with Build.PRODUCT p and an
	        // asset floatapplist/p, that file replaces floatapp_list.
	        String[] skuList = mContext.getAssets().list("floatapplist");
	
	        for(int i=0; i<skuList.length; i++) {
	            if (skuList[i].equals(skuName)) {
	                listName = "floatapplist/" + skuName;
	                break;
	            }
	        }
        } catch( IOException el) {
        	el.printStackTrace();
        }
        return listName;
    }

    private int parseCommand(SQLiteDatabase db, String command) {
        // A line must be type, package, class and movable flag separated by commas, and any other
        // field count is rejected with -1. Type and movable must be integers, or parseInt throws
        // up to preloadData.
        String[] commands = command.split(",");
        if( commands.length == 4 )
        {
            String type = commands[0].trim();
            String packagename = commands[1].trim();
            String classname = commands[2].trim();
            String movable = commands[3].trim();
            int apwId = -1;

            if(Integer.parseInt(type) == FloatAppAndShortCutIcon.FLOATWIDGET){
            	// Widget lines need a bound widget id before the row exists; if none can be had,
            	// the line is dropped.
            	apwId = addWidget(packagename, classname);
            	if(apwId == -1) 
            		return -1;
            }
            else {
            	// checkApIfPreload answers false for any type it doesn't handle, so such lines are
            	// dropped too.
            	if(!checkApIfPreload(Integer.parseInt(type), packagename, classname))
	            {
            		Log.v("database", "checkApIfPreload faill return false");

	            	return -1;
	            }
			
            }
			ContentValues values = new ContentValues();
			values.put(FavoriteDBHelper.Favorites.ITEM_TYPE,	    Integer.parseInt(type));
			values.put(FavoriteDBHelper.Favorites.PACKAGENAME, 		packagename); 
			values.put(FavoriteDBHelper.Favorites.CLASSNAME, 		classname);
			values.put(FavoriteDBHelper.Favorites.MOVABLE, 			Integer.parseInt(movable));
			if(Integer.parseInt(type) == FloatAppAndShortCutIcon.FLOATWIDGET){
				values.put(FavoriteDBHelper.Favorites.APPWIDGET_ID, 		apwId);
				// Numbered within its package as a widget dropped on the bar is, for the count bubble.
				values.put(FavoriteDBHelper.Favorites.APPWIDGET_INDEX, getCountForPackage(db, packagename));
			
			}
			values.put(FavoriteDBHelper.Favorites.LIST_INDEX,       mTotal);
			// Returns the new row's key, at least 0, or -1 when the insert fails.
			return insert(db, values);
        }
        else { return -1; }
    }

    /**
     * Type 0 must match a service for LaunchPadDefine's plugin action, the one the launch-bar
     * loaders query, at that class. Type 2 must resolve as a launcher activity. Any other type
     * returns false.
     */
    private boolean checkApIfPreload(int type, String packagename, String classname) {
    	boolean isExist = false;
    	PackageManager packageManager = mContext.getPackageManager();
        if(type == FloatAppAndShortCutIcon.FLOATAPP) {
        	Intent intent = new Intent( LaunchPadDefine.ACTION_PICK_RESPLUGIN);
        	intent.setFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
        	intent.setClassName(packagename, classname);
        	
        	// With the class set explicitly, an empty result means no service by that package and
        	// class resolved.
        	List<ResolveInfo> list = packageManager.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
        	Log.v("database","list size=" + list.size());
        	if(list.size() > 0) {
        		isExist = true;
        	}
        	else
        		isExist = false;
        }else if(type == FloatAppAndShortCutIcon.APPLICATION) {
        	isExist = true;
        	Intent intent = new Intent(Intent.ACTION_MAIN);
        	intent.addCategory(Intent.CATEGORY_LAUNCHER);
        	intent.setClassName(packagename, classname);	
        	// A null result means no launcher activity resolves for that package and class.
        	ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);
        		
        	if(resolveInfo == null) {isExist = false; Log.v("database","resolveInfo == null");}

        }
    	return isExist;
    };
    /**
     * Returns a widget id allocated from the application's widget host and bound to the receiver
     * packagename/classname. It returns -1 when that receiver is not found under the given or
     * canonical package name, or when allocation throws.
     */
    private int addWidget(String packagename, String classname) {
    	
    	 boolean isExist = true;
    	 ComponentName cn = new ComponentName(packagename, classname);
 	    final PackageManager packageManager =  mContext.getPackageManager();
	    try {
	        packageManager.getReceiverInfo(cn, 0);
	    } catch (Exception e) {

	            //The package name isn't canonical, which is why this activity isn't
	            //resolving.  Try to resolve it to a canonical name and repeat the check.
	            final String[] packages =  packageManager.currentToCanonicalPackageNames(
	                    new String[] { packagename });
	            cn = new ComponentName(packages[0], classname);
	        try {
	            packageManager.getReceiverInfo(cn, 0);
	        } catch (Exception e2) {
	            isExist = false;
	        }

	    }
        if(isExist) {
        	final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(
        			mContext.getApplicationContext());
        	try {

                // The cast requires the application object to be a LauncherApplication; a
                // ClassCastException is a RuntimeException and so also yields -1.
                final LauncherApplication app = (LauncherApplication)mContext.getApplicationContext();
                final LauncherAppWidgetHost appWidgetHost = app.getWidgetHost();
                final int appWidgetId = appWidgetHost.allocateAppWidgetId();
                appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
                
                return appWidgetId;
            } catch (RuntimeException ex) {
                Log.e("FavoriteDBHelper", "Problem allocating appWidgetId", ex);
            }
        }
        return -1;
    };
    
	@Override
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE IF EXISTS list"); 

	}
	/**
	 * The key is the table's sequence value read before the insert, which is the last assigned
	 * _id1, not the new one. Example: the first insert finds no sequence row and stores and
	 * returns key 0. The insert after the row with _id1 1 gets key 1. A failed insert returns -1.
	 */
	public int insert(SQLiteDatabase db, ContentValues values) {
		int key = getAutoIncrement(db);
		// No sequence row yet: the first row's key is 0, the one returned to the caller.
		if (key == -1) key = 0;
		values.put(FavoriteDBHelper.Favorites.Key, key);
		long returnvalue = db.insert(DATABASE_TABLE, null, values);
		Log.v("database", "returnvalue=" + returnvalue + ", key=" + key);
		if(returnvalue != -1)
		{
			if(key != -1) return key;
			else return 0;
		}
		else return -1;
		
	}
	/**
	 * Scans SQLITE_SEQUENCE for the row named list and returns its seq, the largest _id1 handed
	 * out, or -1 when there is no such row. SQLite never lowers seq when rows are deleted, so keys
	 * are not reused until deleteAllItems removes the sequence row.
	 */
	public int getAutoIncrement(SQLiteDatabase db) {
		int id = -1;
		String countQuery = "SELECT * FROM SQLITE_SEQUENCE";
		
	    Cursor cursor = db.rawQuery(countQuery, null);

	    if (cursor.moveToFirst()) {
	    	do {

	    	String name = cursor.getString(cursor.getColumnIndex("name"));

	    	
	    	if(name.equals(DATABASE_TABLE) ) {
	    		id = cursor.getInt(cursor.getColumnIndex("seq"));
	    		cursor.close();
	    		return id;
	    	}
	    	}while (cursor.moveToNext());
	    }
	    cursor.close();
	    return id;
	      
	 }
	/**
	 * Returns every row ordered by listindex ascending, and the caller must close the cursor.
	 * appWidgetId is selected twice, so the columns run from key at 0 to widgetindex at 10.
	 */
	public Cursor getAllItems(SQLiteDatabase db) {
		String selectQuery = "SELECT key, packagename, classname, listindex, type, spanX, spanY, movable, appWidgetId, appWidgetId, widgetindex" +
				" FROM " + DATABASE_TABLE + " ORDER BY " + Favorites.LIST_INDEX + " ASC" ;
		
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    return cursor;
	}
	 /**
	   * Remove all records in the table.
	   */
	  public void deleteAllItems() {

	    // Afterwards getAutoIncrement finds no sequence row, so the next insert gets key 0 and the
	    // one after gets key 1.
	    SQLiteDatabase db = this.getReadableDatabase();

	    // Delete all records in the table.
	    db.delete(DATABASE_TABLE, null, null);

	    // Reset the auto increment value to 0.
	    db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" +
	        DATABASE_TABLE + "'");
	  }
	  /**
	   * Rewrites listindex, the sort key of getAllItems, for the row with this key; only key picks
	   * the row.
	   */
	  public void updateIndex(SQLiteDatabase db, int key, int index, String packageName, String className) {
	    ContentValues args = new ContentValues();
	    args.put(FavoriteDBHelper.Favorites.LIST_INDEX, index);
	    int count = db.update(DATABASE_TABLE, args, Favorites.Key + "=" + key, null);
	    Log.v("updateIndex", "count=" + count);
	}
	  /**
	   * Rewrites widgetindex, the per-package number set at insert, for the row with this key.
	   */
	  public void updateHint(SQLiteDatabase db, int key, int hint) {
		    ContentValues args = new ContentValues();
		    args.put(FavoriteDBHelper.Favorites.APPWIDGET_INDEX, hint);
		    int count = db.update(DATABASE_TABLE, args, Favorites.Key + "=" + key, null);
		    Log.v("updateHint", "count=" + count);
		}
	  
	  /**
	   * Remaining rows keep their listindex and widgetindex values; nothing is renumbered here.
	   */
	  public void deleteItem(SQLiteDatabase db, int key) {
		
		  int count = db.delete(DATABASE_TABLE, Favorites.Key + "=" + key, null);
		    Log.v("updateIndex", "count=" + count);
	  } 
	/**
	 * Returns one more than the number of rows already stored for packageName: none gives 1, two
	 * give 3. The name is passed as a bound argument, so it is matched literally.
	 */
	public int getCountForPackage(SQLiteDatabase db, String packageName) {
	    // looking for the same package for counting.
	    String countQuery = "select count(*) from " + 
	       	DATABASE_TABLE  + " where " + 
	       	Favorites.PACKAGENAME + " = ?;";
	    Cursor cursor = db.rawQuery(countQuery, 
			     new String[] {packageName});
		    cursor.moveToFirst();
	    int count =0;
	    if(cursor.getCount() > 0 && cursor.getColumnCount() > 0) {

			    count = cursor.getInt(0);
			    cursor.close();
	    }
	    else {
	    	cursor.close();
	    	return 0;
	    }
	    
		    count += 1;
		    return count;
	  }
	/**
	 * Finds the row whose appWidgetId equals index and returns x, y, width and height from the
	 * current orientation's columns, or null when no row matches. Values never written come back
	 * as -1 through the column defaults.
	 */
	public int[] getFloatWidgetSizeAndLocation(SQLiteDatabase db,int index) {
		String selectQuery = null;
		int [] value = null;
		// Any orientation other than portrait, including undefined, reads the landscape columns.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			selectQuery = "SELECT locationX_P, locationY_P, width_P, height_P, widgetindex" +
					" FROM " + DATABASE_TABLE + " where appWidgetId=" + index;
		else
			 selectQuery = "SELECT locationX_L, locationY_L, width_L, height_L, widgetindex" +
						" FROM " + DATABASE_TABLE + " where appWidgetId=" + index;
		
	    Cursor cursor = db.rawQuery(selectQuery, null);
	    
	    if (cursor.moveToFirst()) {
	    	value = new int[] {cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) };
	    	cursor.close();
	    }else 
	    	cursor.close();
	    return value ;
	}
	public void saveFloatWidgetSize(SQLiteDatabase db,int w, int h, int id) {
		ContentValues args = new ContentValues();
		// Writes only the current orientation's size columns, to every row with appWidgetId id;
		// location columns are untouched.
		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			args.put(FavoriteDBHelper.Favorites.WIDTH_P, w);
			args.put(FavoriteDBHelper.Favorites.HEIGHT_P, h);
		}
		else {
			args.put(FavoriteDBHelper.Favorites.WIDTH_L, w);
			args.put(FavoriteDBHelper.Favorites.HEIGHT_L, h);
		}
		db.update(DATABASE_TABLE, args, Favorites.APPWIDGET_ID + "=" + id, null);
	}
}
