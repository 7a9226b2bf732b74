/*
 * Creates and recreates the local SQLite table cikkek in AdreCash.sqlite, which holds downloaded
 * articles. The article code is stored in the column named _id, the name that cursor list adapters
 * need for row ids. onCreate drops any existing table first, so SQLControlador can call it
 * directly to wipe the data.
 */
package norvalor.arellenor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper{

	   private static final int SCHEMA_VERSION = 1;
	   
	   private static final String DATABASE_NAME = "AdreCash.sqlite";
	   
	   public static final String TABLE_NAME = "cikkek";
	   
	   public static final String COL_CIKK_NEV = "CIKK_NEV";
	   public static final String COL_BR_ELAD_AR = "BR_ELAD_AR";
	   public static final String COL_BR_BESZ_AR = "BR_BESZ_AR";
	   public static final String COL_AKT_ME = "AKT_ME";
	   public static final String COL_KEP = "KEP";
	   public static final String COL_CIKK_KOD = "_id";

	   private static final String CREATE_TABLE = 
	    		"CREATE TABLE " +  
	    		TABLE_NAME + "(" +
	    		COL_CIKK_KOD + " VARCHAR(10) PRIMARY KEY, " +
	    		COL_CIKK_NEV + " VARCHAR(64), " + 
	    		COL_BR_ELAD_AR + " FLOAD, " + 
	    		COL_BR_BESZ_AR + " FLOAD, " + 
	    		COL_AKT_ME + " FLOAD, " +
	    		COL_KEP + " CHAR(1) " +
	    		"); ";

	    public DBhelper(Context context) {
	   	super(context, DATABASE_NAME, null, SCHEMA_VERSION);
	    }

	   @Override
	   public void onCreate(SQLiteDatabase db) {
	   	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	   	db.execSQL(CREATE_TABLE);
	   }

	   @Override
	   public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
	   	// Any version change discards all rows before recreating the table.
	   	db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	   	onCreate(db);
	   }
	    
	}
