/*
 * Local selectable alarm-type item: id and name are fixed at construction and only status can
 * change, so toggling selection means calling setStatus.
 */
package com.lanvevan.tracker.model;

/**
 * 报警类型选择项(本地使用)
 * status 0:未选中 1:选中
 */
public class CustomArmTypeEntry {
    private int id;
    private int status;
    private String name;

    public CustomArmTypeEntry(int id, int status, String name) {
        this.id = id;
        this.status = status;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }
}
