/*
 * Stand-in for the SDK's vendored copy of Gson: hands on to com.google.gson.Gson.
 */
package net.talveren.vendor.com.google.gson;

public class Gson {
    private final com.google.gson.Gson mGson;

    public Gson() {
        this(new com.google.gson.Gson());
    }

    Gson(com.google.gson.Gson gson) {
        mGson = gson;
    }

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return mGson.fromJson(json, classOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
