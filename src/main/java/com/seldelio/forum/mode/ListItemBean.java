/*
 * Holds one entry of a nested list. Each entry has a name and uuid, optional catelog and
 * groupsName labels, an image and a wap_url, a foolowed flag, and children that are further
 * ListItemBean objects, so a tree can hang from one root. It is Serializable, and every field is a
 * String, a boolean or an ArrayList of itself, so a whole tree can pass through Java
 * serialization.
 */
package com.seldelio.forum.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class ListItemBean implements Serializable {

    private String name;
    private String uuid;
    private String catelog;
    private String groupsName;
    private String imageUrl;
    private String wap_url;
    /**
     * children is null until it is set, so check it before walking the tree.
     */
    private ArrayList<ListItemBean> children;
    private boolean foolowed;

    public String getWap_url() {
        return wap_url;
    }

    public void setWap_url(String wap_url) {
        this.wap_url = wap_url;
    }

    public boolean isFoolowed() {
        return foolowed;
    }

    public void setFoolowed(boolean foolowed) {
        this.foolowed = foolowed;
    }

    public ListItemBean() {
    }

    /**
     * This constructor sets only name and uuid; every other field keeps its default of null or
     * false.
     */
    public ListItemBean(String name, String id) {
        this.name = name;
        this.uuid = id;
    }

    public ArrayList<ListItemBean> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<ListItemBean> children) {
        this.children = children;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGroupsName() {
        return groupsName;
    }

    public void setGroupsName(String groupsName) {
        this.groupsName = groupsName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCatelog() {
        return catelog;
    }

    public void setCatelog(String catelog) {
        this.catelog = catelog;
    }
}
