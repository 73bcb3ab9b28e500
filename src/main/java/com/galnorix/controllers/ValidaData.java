/*
 * Checks that every page number in a list lies between one and a page count.
 */
package com.galnorix.controllers;

public class ValidaData
{

    public static boolean isValidNumberPages(String[] configuration, int pages)
    {
        boolean result = true;

        for (String c : configuration) {
            // A non-numeric entry makes the method throw, and an empty array passes.
            int p = Integer.parseInt(c);

            if( p < 1 || p > pages ){
                result = false;
            }

        }

        return result;
    }

}
