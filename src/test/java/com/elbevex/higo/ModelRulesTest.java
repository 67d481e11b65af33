/*
 * Checks UserModel's name and birthday formatting and Constant's month lookup on plain values,
 * with no screen involved.
 */
package com.elbevex.higo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.elbevex.higo.model.UserModel;
import com.elbevex.higo.util.Constant;

public class ModelRulesTest extends AppTest {

	/**
	 * Builds a member with only the four fields these rules read; any of them may be null.
	 */
	static UserModel member(String first, String middle, String last, String birth) {
		UserModel m = new UserModel();
		m.setFirstName(first);
		m.setMiddleName(middle);
		m.setLastName(last);
		m.setDateOfBirth(birth);
		return m;
	}

	@Test
	public void fullnameSkipsMissingNames() {
		assertEquals("Ana Maria Lestari", member("Ana", "Maria", "Lestari", null).getFullname());
		assertEquals("Ana Maria", member("Ana", "Maria", "", null).getFullname());
		// The literal string "null" counts as a missing name, as do a blank one and a real null.
		assertEquals("Budi Santoso", member("Budi", "null", "Santoso", null).getFullname());
		assertEquals("Budi", member("Budi", " ", null, null).getFullname());
	}

	@Test
	public void birthdayTurnsIsoDateAroundElseEmpty() {
		assertEquals("12/05/1990", member("Ana", "", "", "1990-05-12").getBirthday());
		assertEquals("", member("Ana", "", "", "12/05/1990").getBirthday());
		assertEquals("", member("Ana", "", "", null).getBirthday());
	}

	@Test
	public void monthNameToNumber() {
		assertEquals(1, Constant.getNumberFromMonth("January"));
		assertEquals(12, Constant.getNumberFromMonth(Constant.MONTHS[12]));
		// MONTHS[12] maps to 12, so the array's indexes line up with month numbers; a name not in
		// the list gives 0.
		assertEquals(0, Constant.getNumberFromMonth("Maret"));
	}
}
