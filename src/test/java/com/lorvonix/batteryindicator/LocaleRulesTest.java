/*
 * Checks how LocaleCode parses and prints resource codes, and how a pipe-separated LocaleItem line
 * splits into code, general flag, name, comma-separated additional codes, translator and update
 * flag. It then checks how LocaleList resolves a requested code against a fixed four-item list,
 * and how support and update answers follow from that match.
 */
package com.lorvonix.batteryindicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LocaleCode, LocaleItem and LocaleList: resource codes and the translation matching. */
@RunWith(RobolectricTestRunner.class)
public class LocaleRulesTest {

	/**
	 * en and de-rDE are general (second field 1). pt-rBR also covers pt-rPT. pt-rBR and de-rDE
	 * need an update (last field 1). zh-rCN is neither general nor an alias of anything.
	 */
	private final LocaleList list = new LocaleList(new String[] {
			"en|1|English|||0",
			"pt-rBR|0|Portugu\u00eas|pt-rPT|Ana|1",
			"de-rDE|1|Deutsch|||1",
			"zh-rCN|0|\u4e2d\u6587|||0" });

	@Test
	public void codesParseAndPrintInResourceForm() {
		// Case is normalised on both sides of the -r separator: "EN-rus" gives language en and
		// country US.
		LocaleCode code = new LocaleCode("EN-rus");
		assertEquals("en", code.getLanguage());
		assertEquals("US", code.getCountry());
		assertEquals("en-rUS", code.toLnResCode());
		assertEquals("pt-rBR", new LocaleCode(new Locale("PT", "br")).toLnResCode());
		assertEquals("de", new LocaleCode("de", "").toLnResCode());
		// An empty country, whether passed directly or left after a bare -r, prints as the
		// language alone.
		assertEquals("fr", new LocaleCode("fr-r").toLnResCode());

		LocaleItem item = new LocaleItem("pt-rBR|0|Portugu\u00eas|pt-rPT,pt-rAO|Ana|1");
		assertEquals("pt-rBR", item.getCode());
		assertFalse(item.isGeneral());
		assertArrayEquals(new String[] {"pt-rPT", "pt-rAO"}, item.getAdditionalCodes());
		assertEquals("Ana", item.getTranslator());
		assertTrue(item.needsUpdate());
	}

	@Test
	public void itemsMatchExactlyThenByAdditionalCodeThenByGeneralLanguage() {
		assertEquals("English", list.getLanguageItem("en").getName());
		// Matching ignores case: "PT-RBR" finds pt-rBR.
		assertEquals("Portugu\u00eas", list.getLanguageItem("PT-RBR").getName());
		assertEquals("Portugu\u00eas", list.getLanguageItem("pt-rPT").getName());
		// only a general item covers other regions
		assertEquals("Deutsch", list.getLanguageItem("de-rAT").getName());
		assertEquals("English", list.getLanguageItem("en-rGB").getName());
		// no match: the first item
		assertEquals("English", list.getLanguageItem("zh-rTW").getName());
		assertEquals("English", list.getLanguageItem("fr").getName());
	}

	@Test
	public void supportAndUpdateFollowTheMatches() {
		assertTrue(list.isLanguageSupported("en-rGB"));
		assertTrue(list.isLanguageSupported("pt-rPT"));
		// pt-rAO is not among this list's additional codes for pt-rBR, and pt-rBR is not general,
		// so it is unsupported even though a lookup would still return the first item.
		assertFalse(list.isLanguageSupported("pt-rAO"));
		assertFalse(list.isLanguageSupported("fr-rFR"));
		// de-rAT reaches de-rDE only because that item is general, and de-rDE's last field is 1.
		assertTrue(list.languageNeedsUpdate("de-rAT"));
		assertTrue(list.languageNeedsUpdate("pt-rPT"));
		// en-rUS matches English through the general rule, and English's update flag is 0.
		assertFalse(list.languageNeedsUpdate("en-rUS"));
		assertFalse(list.languageNeedsUpdate("fr"));
	}
}
