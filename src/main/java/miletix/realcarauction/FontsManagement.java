/*
 * Declares three private static Typeface fields, each initialised to null.
 */
package miletix.realcarauction;

import android.graphics.Typeface;

public class FontsManagement {
	private static Typeface fontHKGW6 = null;
	private static Typeface fontHKGW8 = null;
	private static Typeface fontHKGW3 = null;

}
