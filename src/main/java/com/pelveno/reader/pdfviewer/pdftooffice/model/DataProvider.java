/*
 * Carries one promoted app's values through lowercase-named getters and setters with no checks, so
 * any field may be null until it is set. In HomeActivityTest a cached feed entry's title gives the
 * appname and the package name that the install link later opens.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.model;

/**
 * One cross-promotion entry of the cached ad feed.
 */
public class DataProvider {
    private String farm;
    private String id;
    private String serverid;
    private String secret;
    private String packagename;
    private String appname;
    private String url;

    /**
     * The accessors keep this lowercase get and set spelling, so callers must use getfarm() and
     * not getFarm().
     */
    public String getfarm() {
        return farm;
    }

    public void setfarm(String farm) {
        this.farm = farm;
    }

    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    public String getserverid() {
        return serverid;
    }

    public void setserverid(String serverid) {
        this.serverid = serverid;
    }

    public String getsecret() {
        return secret;
    }

    public void setsecret(String secret) {
        this.secret = secret;
    }

    public String getpackagename() {
        return packagename;
    }

    public void setpackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getappname() {
        return appname;
    }

    public void setappname(String appname) {
        this.appname = appname;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }
}
