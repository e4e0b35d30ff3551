/*
 * Wraps a pair of Apache Commons Text translators so callers can write the HTML 4 escaped or
 * unescaped form of a string straight into a Writer. The private constructor makes the shared
 * HTML40 instance the only one.
 */
package com.galnevel.PathAway;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.translate.CharSequenceTranslator;

import java.io.IOException;
import java.io.Writer;

/**
 * HTML 4.0 entity escaping and unescaping for EscapeUtils, handed on to Apache Commons Text.
 */
public class Entities {

	/**
	 * Pairs the library's HTML 4 escape and unescape translators; an IOException from the Writer
	 * passes through to the caller.
	 */
	public static final Entities HTML40 = new Entities(StringEscapeUtils.ESCAPE_HTML4, StringEscapeUtils.UNESCAPE_HTML4);

	private final CharSequenceTranslator escaper;
	private final CharSequenceTranslator unescaper;

	private Entities(CharSequenceTranslator escaper, CharSequenceTranslator unescaper) {
		this.escaper = escaper;
		this.unescaper = unescaper;
	}

	public void escape(Writer writer, String string) throws IOException {
		escaper.translate(string, writer);
	}

	public void unescape(Writer writer, String string) throws IOException {
		unescaper.translate(string, writer);
	}
}
