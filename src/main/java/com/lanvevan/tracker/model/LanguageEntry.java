/*
 * Holds an id, a display name and a checked flag, where only the flag can change after
 * construction.
 */
package com.lanvevan.tracker.model;

public class LanguageEntry extends BaseEntry {
    /**
     * A single shared instance with id 0, so calling setChecked on it changes it for every holder
     * of DEFAULT.
     */
    public static final LanguageEntry DEFAULT = new LanguageEntry(0, "System Default", false);

    private int id;
    private String showname;
    private boolean checked = false;

    public LanguageEntry(int id, String showname, boolean checked) {
        this.id = id;
        this.showname = showname;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getShowname() {
        return showname;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
