/*
 * Holds one work's column values, with getters and setters and no logic of their own. The
 * no-argument constructor leaves every reference null, the booleans false and dbVersion 0;
 * NativeAdListener uses such an empty Work as the ad's placeholder row. The full constructor takes
 * its arguments in field order.
 */
package com.ixtafen.tint.dao;

import java.util.Date;

/**
 * Entity mapped by WorkDao. readEntity passes columns in the full constructor's parameter order.
 */
public class Work {

    /**
     * Boxed, so it can be null when no id is set.
     */
    private Long id;
    private String patternPath;
    private String paintPath;
    private String snapshotPath;
    private String thumbPath;
    /**
     * Read through isHasModified, the name the getter has.
     */
    private boolean hasModified;
    private boolean showInMyWork;
    private String category;
    private String patternFileName;
    private boolean show;
    private boolean lock;
    private int dbVersion;
    /**
     * The Date fields are stored by reference, so the caller and this entity share the same
     * objects.
     */
    private Date createdAt;
    private Date updatedAt;

    /**
     * An empty entity: all paths, category and dates are null.
     */
    public Work() {
    }

    /**
     * Each argument is assigned as given, with no check; passing a column out of order sets the
     * wrong field.
     */
    public Work(Long id, String patternPath, String paintPath, String snapshotPath, String thumbPath, boolean hasModified, boolean showInMyWork, String category, String patternFileName, boolean show, boolean lock, int dbVersion, Date createdAt, Date updatedAt) {
        this.id = id;
        this.patternPath = patternPath;
        this.paintPath = paintPath;
        this.snapshotPath = snapshotPath;
        this.thumbPath = thumbPath;
        this.hasModified = hasModified;
        this.showInMyWork = showInMyWork;
        this.category = category;
        this.patternFileName = patternFileName;
        this.show = show;
        this.lock = lock;
        this.dbVersion = dbVersion;
        // The Date arguments are kept as they are, not copied.
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPatternPath() {
        return patternPath;
    }

    public void setPatternPath(String patternPath) {
        this.patternPath = patternPath;
    }

    public String getPaintPath() {
        return paintPath;
    }

    public void setPaintPath(String paintPath) {
        this.paintPath = paintPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public boolean isHasModified() {
        return hasModified;
    }

    public void setHasModified(boolean hasModified) {
        this.hasModified = hasModified;
    }

    public boolean isShowInMyWork() {
        return showInMyWork;
    }

    public void setShowInMyWork(boolean showInMyWork) {
        this.showInMyWork = showInMyWork;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPatternFileName() {
        return patternFileName;
    }

    public void setPatternFileName(String patternFileName) {
        this.patternFileName = patternFileName;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    /**
     * Returns the stored Date itself; changing it changes this entity.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Keeps the given Date object.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
