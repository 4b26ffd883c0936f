/*
 * Checks the dictionary layer on a four-word French table rebuilt at the start of each test:
 * lookups by prefix or exact form ranked by weight, weight reads and updates, word counts with
 * deletion, and the weight comparator.
 */
package DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BDD_ElementsTest {

	private static final String TABLE = BDD_Dictionary.TABLE_WORDS;
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Joins the first column of each remaining row with spaces and closes the cursor; an empty
	 * cursor yields the empty string.
	 */
	private String mots(Cursor c) {
		List<String> mots = new ArrayList<String>();
		while (c.moveToNext()) mots.add(c.getString(0));
		c.close();
		return String.join(" ", mots);
	}

	private BDD_Elements dictionnaire() {
		BDD_Elements bdd = new BDD_Elements(context, "french.db").createDatabase().open();
		// Clearing first leaves the four rows below as the only contents, whatever french.db held
		// before.
		bdd.removeEnregistrements(TABLE);
		bdd.insertEnregistrement(Arrays.asList(new Words("ecole", "école", 5), new Words("ecolier", "écolier", 9), new Words("eco", "éco", 1), new Words("etre", "être", 7)), TABLE);
		return bdd;
	}

	@Test
	public void predictionParFormeNormaliseeOuEcritureRangeeParPoids() {
		BDD_Elements bdd = dictionnaire();
		// With weights écolier 9, école 5 and éco 1, a limit of 2 keeps the two heaviest; être
		// never matches because it does not start with eco.
		assertEquals("écolier école", mots(bdd.getPrediction("eco", 2, TABLE)));
		assertEquals("écolier école éco", mots(bdd.getPrediction("éco", 5, TABLE)));
		assertEquals("école", mots(bdd.getExactPrediction("ecole", 5, TABLE)));
		assertEquals("", mots(bdd.getExactPrediction("ecol", 5, TABLE)));
		assertNull(bdd.getPrediction("eco", 3, "Absente"));
	}

	@Test
	public void poidsMiseAJourEtAjout() {
		BDD_Elements bdd = dictionnaire();
		// -2 for a missing table and -1 for an unknown word are the codes Kbd_SoftKeyboard.valider
		// tells apart: it inserts the word on -1 and writes nothing on -2.
		assertEquals(-2, bdd.getPond("école", "Absente"));
		assertEquals(-1, bdd.getPond("inconnu", TABLE));
		assertEquals(5, bdd.getPond("école", TABLE));
		bdd.updateEnregistrement("école", 12, TABLE);
		bdd.insertOneEnregistrement(new Words("ecoute", "écoute", 3), TABLE);
		// École now weighs 12 and comes first; écoute, at 3, falls between écolier 9 and éco 1.
		assertEquals("école écolier écoute éco", mots(bdd.getPrediction("eco", 9, TABLE)));
	}

	@Test
	public void nombreDeMotsCompteEtFermeEtSuppression() {
		BDD_Elements bdd = dictionnaire();
		assertEquals(4, bdd.getNbrWords(TABLE));
		assertEquals(0, bdd.getNbrWords("Absente"));
		// The count above closed the base, so it is reopened here; the count after the deletion
		// closes it again, which is why isTableExists then throws.
		bdd.open();
		assertEquals(4, bdd.removeEnregistrements(TABLE));
		assertEquals(0, bdd.getNbrWords(TABLE));
		try {
			bdd.isTableExists(TABLE);
			throw new AssertionError("base fermée attendue");
		} catch (IllegalStateException e) {
			// getNbrWords a fermé la base
		}
	}

	@Test
	public void comparateurLePlusLourdDAbord() {
		List<Words> mots = Arrays.asList(new Words("a", "a", 1), new Words("b", "b", 7), new Words("c", "c", 3));
		Collections.sort(mots, new Words.WordsComparator());
		assertEquals("b c a", mots.get(0).getWord() + " " + mots.get(1).getWord() + " " + mots.get(2).getWord());
		try {
			new Words.WordsComparator().compare(mots.get(0), "b");
			throw new AssertionError("ClassCastException attendue");
		} catch (ClassCastException e) {
			// attendu
		}
	}
}
