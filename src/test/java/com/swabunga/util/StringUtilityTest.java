/*
 * Checks StringUtility.replace, which swaps the range from start up to end for new text, and main,
 * which takes text, insertion, start and end.
 */
package com.swabunga.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class StringUtilityTest {

	@Test
	public void replaceRemplaceLaPlageEtMainPrendTexteInsertionDebutFin() {
		// Indices 1 to 3 cover bc, so abcdef becomes a, XYZ, def; the range 6 to 6 is empty and
		// sits at the end, so it appends.
		assertEquals("aXYZdef", StringUtility.replace(new StringBuffer("abcdef"), 1, 3, "XYZ").toString());
		assertEquals("abcdef!", StringUtility.replace(new StringBuffer("abcdef"), 6, 6, "!").toString());
		assertEquals("Zf", StringUtility.replace(new StringBuffer("abcdef"), 0, 5, "Z").toString());

		PrintStream out = System.out;
		ByteArrayOutputStream sortie = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sortie));
		try {
			StringUtility.main(new String[] {"abcdef", "XYZ", "1", "3"});
		} finally {
			System.setOut(out);
		}
		assertEquals("aXYZdef", sortie.toString().trim());
	}
}
