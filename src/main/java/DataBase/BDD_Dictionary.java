package DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : BDD_Dictionary.java
//   Description : Base SQLite d'un dictionnaire, remplie depuis sa liste de mots (assets)
//
//   ----------------------------------------------------------------------
public class BDD_Dictionary extends SQLiteOpenHelper {

	public static final String TABLE_WORDS = "Words";

	// Colonnes dans l'ordre Normalize, Word, Pond : les INSERT de BDD_Elements n'ont pas de liste de colonnes
	private static final String CREATE_BDD = "CREATE TABLE " + TABLE_WORDS + " (Normalize TEXT NOT NULL, Word TEXT NOT NULL, Pond INTEGER NOT NULL);";

	private Context mContext;
	private String sBdd;

	public BDD_Dictionary(Context context, String sBdd) {
		super(context, sBdd, null, 1);
		this.mContext = context;
		this.sBdd = sBdd;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BDD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---------------------------------------------------------------------
	// createDataBase
	// ---------------------------------------------------------------------
	//
	// Cette fonction crée la base et la remplit depuis assets/<base>.txt,
	// une ligne "normalize;mot;poids" par mot
	//
	// -----------------------------------------------------------------------
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		BufferedReader reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(sBdd.replace(".db", ".txt")), "UTF-8"));
		db.beginTransaction();
		try {
			String sLigne;
			while ((sLigne = reader.readLine()) != null) {
				String[] sChamps = sLigne.split(";");
				db.execSQL("INSERT INTO " + TABLE_WORDS + " VALUES (?,?,?);", new Object[] {sChamps[0], sChamps[1], Integer.parseInt(sChamps[2])});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
			db.close();
		}
	}
}
