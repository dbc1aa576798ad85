/*
 * Plain bean holding one boolean and two strings, read and written only through its getter/setter
 * pairs; nothing checks the values, so unset fields stay false or null.
 */
package com.lanvevan.tracker.common;

public class Test {
    private boolean showdemo;
    private String demoaccount;
    private String demopwdmd5;

    public boolean isShowdemo() {
        return showdemo;
    }

    public void setShowdemo(boolean showdemo) {
        this.showdemo = showdemo;
    }

    public String getDemoaccount() {
        return demoaccount;
    }

    public void setDemoaccount(String demoaccount) {
        this.demoaccount = demoaccount;
    }

    public String getDemopwdmd5() {
        return demopwdmd5;
    }

    public void setDemopwdmd5(String demopwdmd5) {
        this.demopwdmd5 = demopwdmd5;
    }
}
