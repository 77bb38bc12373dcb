package com.midelor.freestyle.bean;

/**
 * A downloadable free-style shape (a "love" theme): its name and the address of its preview zip.
 */
public class FreeStyleItemBean {
    public String name;
    public String preview_url;

    public String getName() {
        return name;
    }
}
