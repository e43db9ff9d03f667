/*
 * Holds one permission name string, C2D_MESSAGE, scoped under the app's package.
 */
package com.pelveno.reader.pdfviewer.pdftooffice;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pelveno.reader.pdfviewer.pdftooffice.permission.C2D_MESSAGE";
  }
}
