package com.fenbetor.youjiaxing.widget;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows lower-case letters a-z as upper case; the text itself is left unchanged.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {

	/**
	 * Matched by index: LOWER[i] is shown as UPPER[i]; all other characters, accented letters
	 * included, show as they are.
	 */
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
