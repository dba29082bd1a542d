package com.garvivex.renie.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EntryTest {

    @Test
    public void everyWordMustMatchAMainFieldOrAnExtraField() {
        Entry bank = new Entry();
        bank.title = "Bank";
        bank.username = "bob";
        bank.extraFields.add(new NewField("PIN code", "Vault 4321"));

        assertTrue(bank.isMatchSearchKeyword("bank"));
        assertTrue(bank.isMatchSearchKeyword("vault"));
        assertTrue(bank.isMatchSearchKeyword("4321 BOB"));
        assertFalse(bank.isMatchSearchKeyword("bank mail"));

        Entry plain = new Entry();
        plain.title = "alpha mail";
        assertTrue(plain.isMatchSearchKeyword("mail alpha"));
        assertFalse(plain.isMatchSearchKeyword("alpha bank"));
    }
}
