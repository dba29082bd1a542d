/*
 * Named extra field on an Entry; only its content is searched.
 */
package com.garvivex.renie.model;

public class NewField {
    public String title = "";
    public String content = "";

    public NewField(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
