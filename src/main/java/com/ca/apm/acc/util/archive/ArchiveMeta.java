/*
 * Mutable holder for one archive entry's metadata. Readers fill it from their current entry, and
 * writers read it to set owner, group, mode and symlink target. Some setters return this for
 * chaining and others return void. setSize is package-private, so only code in this package sets
 * the size.
 */
package com.ca.apm.acc.util.archive;

import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ArchiveMeta {
    String name;
    String userName;
    String groupName;
    long size;
    boolean isDirectory;
    Date lastModifiedDate;
    /**
     * Null means no mode was given, and the tar writer then keeps the entry's own default mode.
     */
    Integer mode;
    /**
     * A non-null value marks the entry as a symbolic link to this target, and writers then copy no
     * content for it.
     */
    String symLink;

    public ArchiveMeta() {
    }

    public ArchiveMeta setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public ArchiveMeta setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ArchiveMeta setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    public ArchiveMeta setMode(Integer mode) {
        this.mode = mode;
        return this;
    }

    public Integer getMode() {
        return mode;
    }

    public String getSymLink() {
        return symLink;
    }

    public void setSymLink(String symLink) {
        this.symLink = symLink;
    }

    @Override
    public String toString() {
        // Only name, size, mode, directory flag and link appear; user, group and date are left
        // out.
        return new ToStringBuilder(this, ToStringStyle.NO_CLASS_NAME_STYLE).append("name", getName()).append("size", getSize()).append("mode", getMode()).append("isDirectory", isDirectory()).append("symLink", getSymLink()).toString();
    }
}
