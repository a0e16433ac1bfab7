/*
 * Stores per-level game results in one SQLite table, with a row keyed by mode, level and sublevel,
 * and sums the stored points into score totals. setNivelInfo looks up a row through get_nivel_info
 * and then either updates it by row id or inserts a new row whose play count starts at 1. The sum
 * queries filter by mode, and optionally by level and sublevel. load_score_modo writes its total
 * into Globales.score instead of returning it, and load_score_modo_actual takes its mode from
 * Globales.MODO_JUEGO. A change of schema version drops the table and recreates it empty.
 */
package com.drasanex.subtraction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHandler extends SQLiteOpenHelper {
	
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
 
    // Database Name
    private static final String DATABASE_NAME = "niveles";
 
    // NivelInfo table name
    private static final String TABLE_JUEGOS = "juegos";
 
    // NivelInfo Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_SUBNIVEL_ID = "juego_id";//el valor de la pregunta
    private static final String KEY_NIVEL_ID = "categoria_id";//categoria de la pregunta
    private static final String KEY_PUNTOS = "puntos";//cantidad de aciertos
    private static final String KEY_MODO = "modo";//modo de juego
    private static final String KEY_VECES = "veces";//cantidad de intentos
    private static final String KEY_MEJOR_PUNTAJE = "mejor_puntaje";//puntaje


    
    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no unique constraint on sublevel, level and mode, so only the check in
        // setNivelInfo keeps one row per level.
        String CREATE_JUEGOS_TABLE = "CREATE TABLE " + TABLE_JUEGOS + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"+KEY_SUBNIVEL_ID + " INTEGER,"+KEY_NIVEL_ID + " INTEGER, "+KEY_PUNTOS + " INTEGER,"+KEY_MEJOR_PUNTAJE + " INTEGER," 
                +KEY_MODO + " INTEGER, "+ KEY_VECES + " INTEGER"+")";
        db.execSQL(CREATE_JUEGOS_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_JUEGOS);
        // Create tables again
        onCreate(db);
    }
 
    // Reading the stored info of one level, or null if none exists
    public NivelInfo get_nivel_info(int subnivel_id,int nivel_id,int modo) {
        SQLiteDatabase db = this.getReadableDatabase();
 
        // The values are built into the SQL text rather than bound. If several rows match, only
        // the first one returned is read.
        String selectQuery = "SELECT  * FROM " + TABLE_JUEGOS+ " WHERE "+KEY_SUBNIVEL_ID + " = '"+ subnivel_id+"' AND "+KEY_MODO + " = '"+ modo+"' AND "+KEY_NIVEL_ID + " = '"+ nivel_id+"'" ;

        Cursor c = db.rawQuery(selectQuery, null);
 
        if (c != null) {
        	// An empty result gives a count of zero, so the method returns null and reads no
        	// columns.
        	c.moveToFirst();
        	if (c.getCount()>0){
        		int id     = c.getInt(c.getColumnIndex(KEY_ID));
                int puntos = c.getInt(c.getColumnIndex(KEY_PUNTOS));
                int veces  = c.getInt(c.getColumnIndex(KEY_VECES));
                int mejor_puntaje  = c.getInt(c.getColumnIndex(KEY_MEJOR_PUNTAJE));
                // The object keeps the table row id, which updateNivelInfo later uses to find the
                // row to overwrite.
                NivelInfo nivelinfo=new NivelInfo(id,subnivel_id,nivel_id,puntos,veces,modo,mejor_puntaje);
                c.close();
        	    return nivelinfo;
        	}else{
        		c.close();
        		return null;
        	}

        }else{
        	c.close();
        	return null;
        }
        

    }
    
    
    /**
     * Inserts or updates the row for this sublevel, level and mode. An update matches on
     * nivelinfo.id, not on the id of the row just found, so the passed object must already carry
     * the stored row id.
     */
    public void setNivelInfo(NivelInfo nivelinfo){
    	NivelInfo existente=get_nivel_info(nivelinfo.subnivel_id,nivelinfo.nivel_id,nivelinfo.modo);
    	if (existente!=null){
    		updateNivelInfo(nivelinfo);
    	}else{
    		createNivelInfo(nivelinfo);
    	}
    }
    
    /**
     * The id column is left out, so SQLite assigns it. The play count is always stored as 1 here,
     * whatever the object's veces holds.
     */
    public void createNivelInfo(NivelInfo nivelinfo) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_SUBNIVEL_ID, nivelinfo.subnivel_id);
        values.put(KEY_NIVEL_ID, nivelinfo.nivel_id);
        values.put(KEY_PUNTOS, nivelinfo.puntaje);
        values.put(KEY_MODO, nivelinfo.modo);
        values.put(KEY_MEJOR_PUNTAJE, nivelinfo.mejor_puntaje);
        values.put(KEY_VECES, 1);//veces jugadas
 
        // Inserting Row
        db.insert(TABLE_JUEGOS, null, values);
        db.close(); // Closing database connection
    }
    

    
    /**
     * Adds the points of every row in one level for a mode. For example, rows in mode 1 and level
     * 2 with 5 and 3 points give 8.
     */
    public int get_puntaje_by_categoria(int modo,int nivel_id){
    	int score=0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cur = db.rawQuery("SELECT SUM("+KEY_PUNTOS+") FROM "+TABLE_JUEGOS+" WHERE "+KEY_MODO+" = ? AND "+KEY_NIVEL_ID + " = ?", new String[] {Integer.toString(modo),Integer.toString(nivel_id)});
        // An aggregate query returns one row, so the default of 0 is kept only if the cursor
        // cannot move to that row.
        if (cur.moveToFirst())
        {
           score = cur.getInt(0);
        }
        cur.close();
        return score;
    }
    
    
    /**
     * The total is only written to Globales.score, so callers read it from there after this call.
     */
    public void load_score_modo(int modo){
    	int score=0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cur = db.rawQuery("SELECT SUM("+KEY_PUNTOS+") FROM "+TABLE_JUEGOS+" WHERE "+KEY_MODO+" = ?", new String[] {Integer.toString(modo)});
        if (cur.moveToFirst())
        {
           score = cur.getInt(0);
        }
        cur.close();
        Globales.score=score;//set total score

    }
    
    public int load_score_modo_actual(){
    	int score=0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	// The mode comes from Globales.MODO_JUEGO at the moment of the call.
    	Cursor cur = db.rawQuery("SELECT SUM("+KEY_PUNTOS+") FROM "+TABLE_JUEGOS+" WHERE "+KEY_MODO+" = ?", new String[] {Integer.toString(Globales.MODO_JUEGO)});
        if (cur.moveToFirst())
        {
           score = cur.getInt(0);
        }
        cur.close();
        return score;

    }
    
    public int load_score_nivel_modo(int modo, int nivel_id){
    	int score=0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cur = db.rawQuery("SELECT SUM("+KEY_PUNTOS+") FROM "+TABLE_JUEGOS+" WHERE "+KEY_MODO+" = ? AND "+KEY_NIVEL_ID+" = ?", new String[] {Integer.toString(modo),Integer.toString(nivel_id)});
        if (cur.moveToFirst())
        {
           score = cur.getInt(0);
        }
        cur.close();
        return score;

    }
    
/**
 * Narrows the sum to one sublevel. If createNivelInfo was called directly and left duplicate rows
 * for the same key, their points are added together.
 */
public int load_score_subnivel_modo(int modo, int nivel_id,int subnivel_id){
    	int score=0;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cur = db.rawQuery("SELECT SUM("+KEY_PUNTOS+") FROM "+TABLE_JUEGOS+" WHERE "+KEY_MODO+" = ? AND "+KEY_NIVEL_ID+" = ? AND "+KEY_SUBNIVEL_ID+" = ?", new String[] {Integer.toString(modo),Integer.toString(nivel_id),Integer.toString(subnivel_id)});
        if (cur.moveToFirst())
        {
           score = cur.getInt(0);
        }
        cur.close();
        return score;

    }
    
    

 
    
    /**
     * Only points, play count and best score are overwritten, and they are written exactly as
     * given, so the caller must already have increased veces.
     */
    public void updateNivelInfo(NivelInfo nivelinfo) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_PUNTOS, nivelinfo.puntaje);
        values.put(KEY_VECES, nivelinfo.veces);
        values.put(KEY_MEJOR_PUNTAJE, nivelinfo.mejor_puntaje);
 
        // updating row
        db.update(TABLE_JUEGOS, values, KEY_ID + " = ?",
                new String[] { Integer.toString(nivelinfo.id)});
        db.close(); // Closing database connection
    }
    
 
 
}
