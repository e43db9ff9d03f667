/*
 * Integer progress codes one to four; only DONE lacks final and can be reassigned.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.utility;

@SuppressWarnings("ALL")
public class ResponseCodes {

    public static int DONE = 1;
    public static final int DOWNLOADING = 2;
    public static final int CONVERTINGTEXT = 3;
    public static final int CONVERTING = 4;


}
