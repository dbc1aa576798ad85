/*
 * An empty Serializable root shared by several response models, with one fixed serialVersionUID.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

/**
 * 实体基类: 可序列化(可放入Intent/Bundle). 不声明字段, 各子类自己声明errorcode/record.
 */
public class BaseEntry implements Serializable {
    private static final long serialVersionUID = 1L;
}
