/*
 * Stores word entries (normalized form, word and integer weight) in SQLite tables named by the
 * caller, and reads them back as predictions ranked by weight. The database comes from
 * BDD_Dictionary: createDataBase prepares it and open() assigns bdd, which every other method
 * except getNbrWords uses directly, so open() must run first. getNbrWords opens the database
 * itself when needed and always closes it before returning. Table names are concatenated into the
 * SQL text, while search values go through bound arguments.
 */
package DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class BDD_Elements {

	private static final String COL_NORMALIZE = "Normalize";
	private static final String COL_WORD = "Word";
	private static final String COL_POND = "Pond";

	private BDD_Dictionary BaseSQLite;
	/**
	 * Null until open() runs; close() and getNbrWords leave it closed.
	 */
	private SQLiteDatabase bdd;

	public BDD_Elements(Context context, String sBdd) {
		this.BaseSQLite = new BDD_Dictionary(context, sBdd);
	}
	
	/**
	 * An IOException becomes an Error that stops the caller; any other exception is only printed,
	 * and the method still returns this.
	 */
	public BDD_Elements createDatabase() throws SQLException {
        try {
            BaseSQLite.createDataBase();
        } catch (IOException mIOException) {
            Log.e("YOOZ", mIOException.toString()+"  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        } catch (Exception e){ e.printStackTrace(); }
        return this;
    }

	public BDD_Elements open() throws SQLException {
        try {
            bdd = BaseSQLite.getWritableDatabase();
            return this;
        } catch (SQLException mSQLException) {
            Log.e("YOOZ", mSQLException.toString());
            throw mSQLException;
        }
    }
	
	public void close() {
		bdd.close();
	}
	
	public boolean isTableExists(String sTable) {
		boolean bExists = false;
		// A table counts as present when sqlite_master holds at least one table row with exactly
		// this name.
		Cursor c = bdd.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name='" + sTable + "';", null);
	    if (c != null) {
	        if(c.getCount()>0) {
	        	bExists = true;
	        }
	        c.close();
	    }
	    return bExists;
	}

	public boolean insertEnregistrement(List<Words> list, String sTable) {

		// Values are positional, so the table's columns must be in the order Normalize, Word, Pond
		// to match the bindings below.
		String sql = "INSERT INTO "+sTable+" VALUES (?,?,?);";
		SQLiteStatement statement = bdd.compileStatement(sql);
		// One transaction covers the whole list, so an exception ends it without
		// setTransactionSuccessful and rolls back every row; the method returns true only when no
		// exception was thrown.
		bdd.beginTransaction();
		try {
			for (int i=0; i<list.size(); i++) {
				// The compiled statement is reused for each entry, so old bindings are cleared
				// before new ones are bound.
				statement.clearBindings();
				statement.bindString(1, list.get(i).getNormalize());
				statement.bindString(2, list.get(i).getWord());
				statement.bindLong(3, list.get(i).getPond());
				statement.execute();
			}
			bdd.setTransactionSuccessful();
		} finally {
			bdd.endTransaction();
			statement.close();
		}

		return true;
	}

	public boolean insertOneEnregistrement(Words words, String sTable) {

		String sql = "INSERT INTO "+sTable+" VALUES (?,?,?);";
		SQLiteStatement statement = bdd.compileStatement(sql);
		bdd.beginTransaction();
		try {
			statement.clearBindings();
			statement.bindString(1, words.getNormalize());
			statement.bindString(2, words.getWord());
			statement.bindLong(3, words.getPond());
			statement.execute();

			bdd.setTransactionSuccessful();
		} finally {
			bdd.endTransaction();
			statement.close();
		}

		return true;
	}
	
	public int removeEnregistrements(String sTable){
		return bdd.delete(sTable, null, null);
	}

	/**
	 * Ends with the database closed in both branches, so later calls on this object need open()
	 * again.
	 */
	public int getNbrWords(String sTable) {
		int iTemp = 0;
		if (null==bdd||!bdd.isOpen()) {
			open();
		}
		if (isTableExists(sTable)) {
			Cursor c = bdd.query(sTable, new String[] {COL_WORD}, null, null, null, null, null);
			iTemp = c.getCount();
			c.close();

			close();
		}
		else {
			close();
		}
		return iTemp;
	}
	
	public Cursor getPrediction(String sComposing, int iQuantity, String sTable) {
		Cursor c = null;
		if (isTableExists(sTable)) {
			String sSQL = COL_NORMALIZE + " LIKE ? ";
			sSQL += " OR " + COL_WORD + " LIKE ?";
			// Prefix match on either column: "ab" with iQuantity 3 returns at most 3 words whose
			// Normalize or Word starts with "ab", highest Pond first.
			String sPattern = sComposing + "%";
		    // LIMIT is appended to the orderBy argument because query() here takes no separate
		    // limit. Returns null when the table is missing.
		    c = bdd.query(sTable, new String[] {COL_WORD}, sSQL , new String[] {sPattern, sPattern}, null, null, COL_POND + " DESC" + " LIMIT " + iQuantity);
		}
	    return c;
	}

	public Cursor getExactPrediction(String sComposing, int iQuantity, String sTable) {
		Cursor c = null;
		if (isTableExists(sTable)) {
		    // No wildcard is added, so only rows whose Normalize matches the whole input are
		    // returned; '%' or '_' typed in the input still act as LIKE wildcards.
		    c = bdd.query(sTable, new String[] {COL_WORD}, COL_NORMALIZE + " LIKE ?" , new String[] {String.valueOf(sComposing)}, null, null, COL_POND + " DESC" + " LIMIT " + iQuantity);
		}
	    return c;
	}

	public int getPond(String sComposing, String sTable) {
		// Returns -2 for a missing table, -1 when no row matches, otherwise the Pond of the first
		// matching row.
		int iPond = -2;
		if (!isTableExists(sTable)) {
			iPond = -2;
		}
		else {
			Cursor c = bdd.query(sTable, new String[] {COL_POND}, COL_WORD + " LIKE ?" , new String[] {String.valueOf(sComposing)}, null, null, null);
			if (c.getCount()==0) {
				iPond = -1;
				c.close();
			}
			else {
				c.moveToFirst();
				iPond = Integer.parseInt(c.getString(0));
				c.close();
			}
		}
		return iPond;
	}
	
	public void updateEnregistrement(String sComposing, int iNewPond, String sTable) {
		ContentValues value = new ContentValues();
		value.put(COL_POND, iNewPond);
		// Every row whose Word matches the input through LIKE gets the new weight.
		bdd.update(sTable, value, COL_WORD + " LIKE ?", new String[] {String.valueOf(sComposing)});
	}
}
