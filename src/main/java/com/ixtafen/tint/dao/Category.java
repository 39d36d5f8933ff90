/*
 * Holds one row of the CATEGORY table. CategoryDao copies each field to and from its own column,
 * and the ten-argument constructor takes the fields in column order.
 */
package com.ixtafen.tint.dao;

import java.util.Date;

public class Category {

    /**
     * Null until the row is inserted, when CategoryDao writes the new row id back here.
     */
    private Long id;
    private String displayName;
    /**
     * Matched against config names and used by DaoAccess lookups. Like displayName, it must be
     * non-null when saved, because its column is NOT NULL.
     */
    private String folderName;
    private int order;
    /**
     * The only nullable text field; a null cover path is stored as SQL NULL.
     */
    private String coverPath;
    private boolean isMyWork;
    /**
     * Set only through the full constructor, since there is no setter.
     */
    private boolean lock;
    private boolean show;
    /**
     * Both dates must be set before saving, because CategoryDao stores them through getTime() as
     * epoch milliseconds.
     */
    private Date createdAt;
    private Date updatedAt;

    public Category() {
    }

    public Category(Long id, String displayName, String folderName, int order, String coverPath, boolean isMyWork, boolean lock, boolean show, Date createdAt, Date updatedAt) {
        this.id = id;
        this.displayName = displayName;
        this.folderName = folderName;
        this.order = order;
        this.coverPath = coverPath;
        this.isMyWork = isMyWork;
        this.lock = lock;
        this.show = show;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isMyWork() {
        return isMyWork;
    }

    public void setMyWork(boolean myWork) {
        isMyWork = myWork;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
