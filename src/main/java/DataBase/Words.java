/*
 * Holds one entry as a normalized form, its word and an integer weight, and supplies a comparator
 * that sorts entries by weight from highest to lowest.
 */
package DataBase;

import java.util.Comparator;

public class Words {

	private String sWord;
	private String sNormalize;
	private int iPond;

	public Words() {}

	public Words(String sWNormalize, String sWord, int iPond) {
		super();
		this.sNormalize = sWNormalize;
		this.sWord = sWord;
		this.iPond = iPond;
	}

	public String getNormalize() {
		return sNormalize;
	}

	public void setNormalize(String sWNormalize) {
		this.sNormalize = sWNormalize;
	}

	public String getWord() {
		return sWord;
	}

	public void setWord(String sWord) {
		this.sWord = sWord;
	}

	public int getPond() {
		return iPond;
	}

	public void setPond(int iPond) {
		this.iPond = iPond;
	}

	/**
	 * Accepts Object but throws ClassCastException unless both arguments are Words; with weights 5
	 * and 2, compare(five, two) returns -1, so the weight-5 entry sorts first.
	 */
	public static class WordsComparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			if (o1 instanceof Words && o2 instanceof Words) {
				Words w1 = (Words) o1;
				Words w2 = (Words) o2;
				if (w2.getPond() > w1.getPond()) {
					return 1;
				}
				else if (w2.getPond() < w1.getPond()) {
					return -1;
				}
				else {
					return 0;
				}
			}
			else {
				throw new ClassCastException();
			}
		}
	}
}
