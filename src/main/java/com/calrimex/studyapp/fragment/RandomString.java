/*
 * Draws each character of a fixed-length token from the caller's Random, so the caller controls
 * the source, and a seeded Random gives a repeatable token.
 */
package com.calrimex.studyapp.fragment;

import java.util.Random;

/**
 * A random token of letters and digits, made once in the constructor. toString returns the same
 * text for the object's whole life, so one token can be sent more than once.
 */
public class RandomString {

    /**
     * The same 62 characters as LessonFragment.ALPHABET.
     */
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final String value;

    /**
     * Draws length characters from random.
     */
    public RandomString(int length, Random random) {
        // A length of 0 gives an empty token; a negative length makes the StringBuilder
        // constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        value = sb.toString();
    }

    @Override
    public String toString() {
        return value;
    }
}
