/*
 * Stand-in for the SDK's vendored copy of Gson: hands on to com.google.gson.GsonBuilder.
 */
package net.talveren.vendor.com.google.gson;

public class GsonBuilder {
    private final com.google.gson.GsonBuilder mBuilder = new com.google.gson.GsonBuilder();

    public GsonBuilder disableHtmlEscaping() {
        mBuilder.disableHtmlEscaping();
        return this;
    }

    public Gson create() {
        return new Gson(mBuilder.create());
    }
}
