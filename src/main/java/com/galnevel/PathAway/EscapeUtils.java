package com.galnevel.PathAway;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * <p>Escapes and unescapes HTML entities in Strings.</p>
 */
public class EscapeUtils { 

	//-----------------------------------------------------------------------

	/**
     * <p>Escapes the characters in the <code>String</code> passed and
     * returns the escaped <code>String</code>.</p>
     *
     * @param str  the String to escape, may be null
     * @return a new escaped <code>String</code>, <code>null</code> if null string input
     * @see #unescapeHtml(String)
     */
    public static String escapeHtml(String str) {
        String entityEscaped = null;
    	try {
    		if (str != null) {
		        // The buffer is sized at one and a half times the input, leaving room for entity
		        // expansion; 100 chars reserves 150. StringWriter grows beyond that if needed.
		        StringWriter writer = new StringWriter((int) (str.length() * 1.5));
	    		escapeHtml(writer, str);
	    		entityEscaped = writer.toString();
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
        return entityEscaped;
    }

    /**
     * <p>Escapes the characters in the <code>String</code> passed and writes
     * the result to the <code>Writer</code> passed.</p>
     *
     * @param writer  the writer to write the output to
     * @param string  the String to escape, may be null
     * @throws IllegalArgumentException if the Writer is <code>null</code>
     * @throws IOException if error occurs on underlying Writer
     * @see #escapeHtml(String)
     * @see #unescapeHtml(String)
     * @see #unescapeHtml(Writer,String)
     */
    public static void escapeHtml(Writer writer, String string) throws IOException
    {
        // A null writer is rejected before the string is checked, so it throws even when the
        // string is null.
        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null.");
        }
        // A null string writes nothing and leaves the writer untouched.
        if (string != null) {
            Entities.HTML40.escape(writer, string);
        }
    }


    //-----------------------------------------------------------------------

    /**
     * Unescapes a string containing entity escapes, returning
     * <code>null</code> for null input.
     *
     * @see #unescapeHtml(Writer,String)
     * @see #escapeHtml(String)
     */
     public static String unescapeHtml(String str) {
         String entityUnescaped = null;
     	try {
     		if (str != null) {
 		        // Uses the same 1.5x sizing as escapeHtml, although unescaped output is never
 		        // longer than its input here.
 		        StringWriter writer = new StringWriter((int) (str.length() * 1.5));
 	    		unescapeHtml(writer, str);
 	    		entityUnescaped = writer.toString();
     		}
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
         return entityUnescaped;
     }
     
     //-----------------------------------------------------------------------
     /**
      * Unescapes a string containing entity escapes to a string
      * containing the actual Unicode characters corresponding to the
      * escapes. Supports HTML 4.0 entities.
      * 
      * @param writer  the writer to write the output to
      * @param string  the String to unescape, may be null
      * @throws IllegalArgumentException if the Writer is <code>null</code>
      * @throws IOException if error occurs on underlying Writer
      * @see #escapeHtml(String)
      * @see #unescapeHtml(String)
      * @see #escapeHtml(Writer,String)
      */

     public static void unescapeHtml(Writer writer, String string) throws IOException
     {
         if (writer == null) {
             throw new IllegalArgumentException("The Writer must not be null.");
         }
         if (string != null) {
             // A null string writes nothing.
             Entities.HTML40.unescape(writer, string);
         }
     }


}
