/*
 * Language with an optional country. The one-argument constructor leaves country null until
 * setCountry is called, and language cannot change after construction.
 */
package com.lanvevan.tracker.model;

/**
 * 语言描述: 语言 + 国家(地区)
 */
public class LanguageMetaEntry {
    private String language;
    private String country;

    public LanguageMetaEntry(String language) {
        this.language = language;
    }

    public LanguageMetaEntry(String language, String country) {
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
