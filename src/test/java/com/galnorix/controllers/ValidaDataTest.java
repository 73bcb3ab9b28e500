/*
 * Checks that a sheet list is accepted only when every number lies between 1 and the page count,
 * that an empty list passes, and that a non-numeric sheet throws instead of returning false.
 */
package com.galnorix.controllers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidaDataTest
{

    @Test
    void isValidNumberPagesSoloAceptaHojasDelArchivo()
    {
        assertTrue(ValidaData.isValidNumberPages(new String[]{"1", "5"}, 5));
        assertFalse(ValidaData.isValidNumberPages(new String[]{"0"}, 5));
        assertFalse(ValidaData.isValidNumberPages(new String[]{"3", "6"}, 5));
        assertTrue(ValidaData.isValidNumberPages(new String[0], 5));
        assertThrows(NumberFormatException.class, () -> ValidaData.isValidNumberPages(new String[]{"x"}, 5));
    }
}
