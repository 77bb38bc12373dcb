package com.lib.request;

/**
 * One entry of a content list: the item's name, the address of its preview zip, and its
 * resources, which Request turns into the bean type the caller asked for.
 */
public class NodeBean {
    private String name;
    private String preview;
    private Object resources;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public Object getResources() {
        return resources;
    }

    public void setResources(Object resources) {
        this.resources = resources;
    }
}
