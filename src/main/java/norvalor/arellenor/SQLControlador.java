/*
 * Wraps DBhelper for the article table. One of the two open methods must run first, because
 * insertarDatos, leerDatos and cerrar use the database field they set. abrirBaseDeDatos only opens
 * the database, while crearBaseDeDatos also drops and recreates the table, emptying it.
 */
package norvalor.arellenor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLControlador{
	private DBhelper dbhelper;
	private Context ourcontext;
	public SQLiteDatabase database;

	public SQLControlador(Context c){
		ourcontext = c;
	}
	
	public SQLControlador abrirBaseDeDatos() throws SQLException{
		dbhelper = new DBhelper(ourcontext);
		database = dbhelper.getWritableDatabase();
		return this;
	}
	
	public SQLControlador crearBaseDeDatos() throws SQLException{
		dbhelper = new DBhelper(ourcontext);
		database = dbhelper.getWritableDatabase();
		dbhelper.onCreate(database);
		return this;
	}
	
	public void cerrar(){
		database.close();
	}

	public void insertarDatos(String name, String ar, String bar, String me, String kep, String kod){
		ContentValues cv = new ContentValues();
        cv.put("CIKK_NEV", name);
        cv.put("BR_ELAD_AR", ar);
        cv.put("BR_BESZ_AR", bar);
        cv.put("AKT_ME", me);
        cv.put("KEP", kep);
        cv.put("_id", kod);
		database.insert("cikkek", null, cv);
	}

	
    public Cursor leerDatos(){
    	
		// Column order matters: callers read index 5 as _id, the article code, and cursor adapters
		// need an _id column.
		String[] todasLasColumnas = new String[] {"CIKK_NEV", "BR_ELAD_AR", "BR_BESZ_AR", "AKT_ME", "KEP", "_id"};
		Cursor c = database.query("cikkek", todasLasColumnas, null, null, null, null, null);
		if(c != null){
			c.moveToFirst();
		}
		return c;	   	  
	}    	
}
