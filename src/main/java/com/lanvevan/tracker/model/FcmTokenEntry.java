/*
 * Pairs an old and a new token, mapping null to an empty string in the constructor and both
 * setters so neither field is null. It renders the pair as text that names the old token only when
 * the two differ.
 */
package com.lanvevan.tracker.model;

import com.lanvevan.tracker.utils.ItStringUtil;

public class FcmTokenEntry {
    private String oldToken;
    private String newToken;

    public String getOldToken() {
        return oldToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = null == oldToken ? "" : oldToken;
    }

    public String getNewToken() {
        return newToken;
    }

    public void setNewToken(String newToken) {
        this.newToken = null == newToken ? "" : newToken;
    }

    public FcmTokenEntry(String old, String newToken) {
        this.oldToken = null == old ? "" : old;
        this.newToken = null == newToken ? "" : newToken;
    }

    @Override
    public String toString() {
        // For example, old a and new b give changed=true,newToken=b,oldToken=a, while equal tokens
        // b and b give only changed=false,newToken=b.
        boolean isEqual = ItStringUtil.stringEqual(oldToken, newToken);
        StringBuilder sb = new StringBuilder();
        sb.append("changed=");
        sb.append(!isEqual);
        sb.append(",newToken=");
        sb.append(newToken);
        if (!isEqual) {
            sb.append(",oldToken=");
            sb.append(oldToken);
        }
        return sb.toString();
    }
}
