// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.core.map;

/** Title and content of a graphic's pop-up; this stand-in shows no pop-ups. */
public class InfoTemplate {
    private final String title, content;

    public InfoTemplate(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
