/*
 * Holds one conversion's mutable values with plain getters and setters and no checks: the source
 * and target kinds, their paths, a status string, a url, two progress values and a counter. Any
 * field may be set in any order, and the strings stay null until a setter runs.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.model;

/**
 * One conversion record. Rows are matched by identity (indexOf on the same instance), so equals
 * and hashCode stay Object's.
 */
public class ConversionsModelClass {
    /**
     * Row id set from the database; DatabaseHandlerTest shows that a row added after a delete gets
     * the deleted id plus one, so ids are not reused.
     */
    private int id;
    /**
     * Kinds are short lowercase strings such as "pdf", "txt" or "xls", as the tests set them.
     */
    private String from;
    private String to;
    private String fromPath;
    private String toPath;
    /**
     * Kept as a string: the tests create rows with "1" and treat "4" as a finished conversion and
     * "0" as a failed one.
     */
    private String status;
    private String url;
    private int uploadProgress;
    private int downloadProgress;
    // Re-upload counter of the Excel-to-text and PPT-to-text flows.
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromPath() {
        return fromPath;
    }

    public void setFromPath(String fromPath) {
        this.fromPath = fromPath;
    }

    public String getToPath() {
        return toPath;
    }

    public void setToPath(String toPath) {
        this.toPath = toPath;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
