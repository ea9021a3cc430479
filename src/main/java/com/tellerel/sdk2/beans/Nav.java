/*
 * Immutable-by-default entry built only through NavBuilder, since the constructor is private. The
 * builder requires name and type, defaults the rest to empty strings, false for back and an empty
 * string for o, and build copies every field into a new Nav. After building, only url, content, o
 * and back can still be changed through setters.
 */
package com.tellerel.sdk2.beans;

import java.io.Serializable;

public class Nav implements Serializable {
    /**
     * These initial values are always overwritten, because the constructor assigns all eleven
     * fields from the builder; the effective defaults are the builder's.
     */
    private String name = "";
    private String icon = "";
    private String location = "";
    private String id = "";
    private String type = "";
    private String url = "";
    private String content = "";
    private String status = "";
    /**
     * Declared as Object, so it can hold any value; serializing a Nav fails with
     * NotSerializableException if o holds a non-serializable object.
     */
    private Object o = "";
    /**
     * A Boolean wrapper, so setBack(null) on the builder or here stores null.
     */
    private Boolean back = false;
    private String android_app="";

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLocation() {
        return location;
    }

    public String getAndroid_app() {
        return android_app;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Object getO() {
        return o;
    }

    public void setO(Object o) {
        this.o = o;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public Boolean getBack() {
        return back;
    }

    public void setBack(Boolean back) {
        this.back = back;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Copies each builder field by assignment, so later builder changes do not affect this Nav,
     * but o still refers to the same object the builder holds.
     */
    private Nav(NavBuilder builder) {
        name = builder.name;
        icon = builder.icon;
        location = builder.location;
        id = builder.id;
        type = builder.type;
        url = builder.url;
        content = builder.content;
        status = builder.status;
        o = builder.o;
        back = builder.back;
        android_app = builder.android_app;
    }

    /**
     * url, content, o and back are the only fields with setters; the rest are fixed once built.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, o and back are not; a null field prints as
        // null.
        return "Nav{" +
                "name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", location='" + location + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", content='" + content + '\'' +
                ", status='" + status + '\'' +
                ", o=" + o +
                ", back=" + back +
                ", android_app='" + android_app + '\'' +
                '}';
    }

    /**
     * Chained builder: every setter returns this, so calls such as new NavBuilder(name,
     * type).setIcon(icon).setUrl(url).build() read as one expression.
     */
    public static class NavBuilder {

        private String name = "";
        private String icon = "";
        private String location = "";
        private String id = "";
        private String type = "";
        private String url = "";
        private String content = "";
        private String status = "";
        private Object o = "";
        private Boolean back = false;
        private String android_app="";

        /**
         * Replaces the empty-string defaults for name and type; passing null stores null, not an
         * empty string.
         */
        public NavBuilder(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public NavBuilder setAndroid_app(String android_app) {
            this.android_app = android_app;
            return this;
        }

        public NavBuilder setBack(Boolean back) {
            this.back = back;
            return this;
        }

        public NavBuilder setO(Object o) {
            this.o = o;
            return this;
        }

        public NavBuilder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public NavBuilder setLocation(String location) {
            this.location = location;
            return this;
        }

        public NavBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public NavBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NavBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public NavBuilder setStatus(String status) {
            this.status = status;
            return this;
        }

        /**
         * Each call creates a separate Nav from the current builder state, so one builder can
         * produce several entries that share any o reference.
         */
        public Nav build() {
            return new Nav(this);
        }
    }

}
