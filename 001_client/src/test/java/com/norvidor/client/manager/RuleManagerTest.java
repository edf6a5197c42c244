package com.norvidor.client.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Automatic give-up confirmation: rules saved to rules.csv are read back; an active rule for the two accounts (blank filters match any contract) confirms, unless paused. */
class RuleManagerTest {

	@TempDir
	Path dir;

	@Test
	void savedRulesConfirmGiveUpsBetweenTheirAccountsUnlessPaused() {
		RuleManager editor = new RuleManager(dir.toString());
		editor.setRules(new ArrayList<>(Arrays.asList(new Rule("2001", "1001", "", "", "", true), new Rule("2001", "1002", "", "", "", false))));
		editor.save();

		RuleManager rules = new RuleManager(dir.toString());
		assertEquals(2, rules.getRules().size());
		assertTrue(rules.matches(null, "2001", "1001"));
		assertFalse(rules.matches(null, "2001", "1002"));
		assertFalse(rules.matches(null, "3001", "1001"));
		assertTrue(rules.setPaused());
		assertFalse(rules.matches(null, "2001", "1001"));
	}
}
