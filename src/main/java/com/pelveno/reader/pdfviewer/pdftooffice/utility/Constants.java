/*
 * Holds app-wide storage paths, file-extension strings and the base URLs of the conversion
 * services. The paths are read from the external storage root once, when the class loads. Every
 * URL getter passes its address through withServer, so a single system property sends all of them
 * to one other host.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.utility;

import android.os.Environment;

import com.pelveno.reader.pdfviewer.pdftooffice.model.DataProvider;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class Constants {

    /**
     * External storage root. MY_DIR and AD_DIR below already begin with this same root.
     */
    public static final String PARENT_DIR = Environment.getExternalStorageDirectory().toString();

    public static final String MY_DIR = Environment.getExternalStorageDirectory().toString() + "/PDFToOffice/";
    public static final String AD_DIR = Environment.getExternalStorageDirectory().toString() + "/.img_office/";
    /**
     * Preferences key under which flickerAd stores the raw photo-set response, inside the
     * preferences file named by APP_NAME.
     */
    public static String ADDOWNLOAD = "ad_download";

    public static final String APP_NAME = "pdftooffice";

    public static String TERMS = "PrivacyPolicy";

    /**
     * Shared mutable list. flickerAd appends to it after each response without clearing it, so
     * fetching twice lists each app twice. loadingDialogShowFlickr picks one entry from it at
     * random.
     */
    public static ArrayList<DataProvider> adDataProviders = new ArrayList<>();

    //Extension Variables to save
    public static final String ALL_EXTENSION_SAVE = "pdf" + "/" + "docx" + "/" + "doc" + "/" + "xlsx" + "/" + "xls" + "/" + "pptx" + "/" + "ppt";
    /**
     * Single extensions such as this one, and the seven-part slash-joined ALL_EXTENSION_SAVE, are
     * the two shapes that Utility.loadFileList accepts.
     */
    public static final String PDF_EXTENSION_SAVE = "pdf";
    public static final String DOC_EXTENSION_SAVE = "docx";
    public static final String PPT_EXTENSION_SAVE = "pptx";
    public static final String EXCEL_EXTENSION_SAVE = "xlsx";
    public static final String TXT_EXTENSION_SAVE = "txt";

    //Extension Variables to open
    public static final String DOC_EXTENSION_RECENT = "doc";
    public static final String PPT_EXTENSION_RECENT = "ppt";
    public static final String EXCEL_EXTENSION_RECENT = "xls";

    /**
     * With the system property pdftooffice.server set (for example http://127.0.0.1:8080/), a
     * service URL points at that server instead, its host kept as the first path segment:
     * https://lightpdf.com/api/task/ becomes http://127.0.0.1:8080/lightpdf.com/api/task/.
     */
    static String withServer(String url) {
        String server = System.getProperty("pdftooffice.server");
        // The server value is prefixed exactly as given, so it must end with its own slash;
        // without one the host would run straight into it.
        return server == null ? url : server + url.substring(url.indexOf("//") + 2);
    }

    public static String getBaseURLPDFToWord() {
        return withServer("https://lightpdf.com/api/task/");
    }

    public static String getBaseURLPDFToPPT() {
        return withServer("https://lightpdf.com/api/task/");
    }

    public static String getBaseURLPDFToExcel() {
        return withServer("https://www.pdftoexcel.com/");
    }

    public static String getBaseURLExcelToPDF() {
        return withServer("https://www.pdfaid.com/");
    }

    public static String getBaseURLPPTToPDF() {
        return withServer("https://lightpdf.com/api/task/");
    }

    public static String getBaseURLWordToPDF() {
        return withServer("https://www.pdfaid.com/");
    }

    public static String getBaseURLExcelToTxt() {
        return withServer("https://s6.aconvert.com/convert/");
    }

    public static String getBaseURLPPTToTxt() {
        return withServer("https://s6.aconvert.com/convert/");
    }

    public static String getBaseURLWordToTxt() {
        return withServer("https://www2.online-converting.com/");
    }
}
