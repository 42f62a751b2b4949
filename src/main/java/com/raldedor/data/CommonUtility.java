/*
 * Parallel gender arrays: one index gives a choice's English label, Japanese label and id.
 */
package com.raldedor.data;

public class CommonUtility {
    public static String[] genderName = {"Male", "Female", "Other"};
    public static String[] genderName_ja = {"男性", "女性", "その他"};
    public static String[] genderId = {"1", "2", "3"};
}
