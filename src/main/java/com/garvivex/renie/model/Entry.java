/*
 * One password record, serialized to JSON for storage and searched by keyword in the list.
 * createdDate doubles as the record's database key and is set at construction from the current
 * time.
 */
package com.garvivex.renie.model;

import java.util.ArrayList;

public class Entry {
    public String uid = "";
    public String title = "";
    public String username = "";
    public String password = "";
    public String note = "";
    public String url = "";
    public ArrayList<NewField> extraFields = new ArrayList<NewField>();
    public String createdDate = "";
    public String lastUpdatedDate;

    /**
     * The key is the epoch time in milliseconds, written as a decimal string.
     */
    public Entry() {
        createdDate = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Lowercases the query and splits it on single spaces. Every word must appear, ignoring case,
     * in a main field or in some extra field's content; extra field titles are not searched. For
     * example, title "Bank" with an extra field whose content is "1234" matches "bank 12". A query
     * of only spaces splits to no words and returns false. An empty query gives one empty word,
     * which every string contains, so it matches.
     */
    public boolean isMatchSearchKeyword(String keyword) {
        boolean result = true;

        String[] keywords = keyword.toLowerCase().split(" ");
        if (keywords.length > 0) {
            for (String word : keywords) {
                // Each keyword must match a main field or an extra field on its own
                boolean mainMatches = true;
                boolean extraFieldsMatches = true;
                if (!(title.toLowerCase().contains(word) ||
                        username.toLowerCase().contains(word) ||
                        password.toLowerCase().contains(word) ||
                        note.toLowerCase().contains(word) ||
                        url.toLowerCase().contains(word))) {
                    mainMatches = false;
                }

                if (extraFields.size() > 0) {
                    // Counts the extra fields that lack the word; if all of them lack it, the word
                    // fails on the extra fields.
                    int falseCounter = 0;
                    for (NewField field : extraFields) {
                        if (!field.content.toLowerCase().contains(word)) {
                            ++falseCounter;
                        }
                    }

                    if (falseCounter == extraFields.size()) {
                        extraFieldsMatches = false;
                    }
                } else {
                    // If there are no extra fields, only the main title/username/passwords fields are checked
                    if (!mainMatches) {
                        result = false;
                        break;
                    }

                }

                if (!extraFieldsMatches && !mainMatches) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Same splitting and lowercasing as isMatchSearchKeyword, but every word must appear in a main
     * field, and extra fields are ignored.
     */
    public boolean isMatchSearchKeywordOld(String keyword) {
        boolean result = true;
        boolean matchMainFields = true;

        String[] keywords = keyword.toLowerCase().split(" ");
        if (keywords.length > 0) {
            for (String word : keywords) {
                matchMainFields = title.toLowerCase().contains(word) ||
                        username.toLowerCase().contains(word) ||
                        password.toLowerCase().contains(word) ||
                        note.toLowerCase().contains(word) ||
                        url.toLowerCase().contains(word);

                if (!matchMainFields) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        return result;
    }
}
