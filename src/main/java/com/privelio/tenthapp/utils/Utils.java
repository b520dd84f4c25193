package com.privelio.tenthapp.utils;

/**
 * Holds app-wide switches as mutable statics.
 */
public class Utils {

    /*
    Flag to check whether referral concept enabled or not.
     */
    public static boolean referral_concept_enabled = false;
}
