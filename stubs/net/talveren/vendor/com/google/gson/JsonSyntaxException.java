/*
 * Stand-in for the SDK's vendored copy of Gson: carries com.google.gson.JsonSyntaxException.
 */
package net.talveren.vendor.com.google.gson;

public class JsonSyntaxException extends RuntimeException {
    public JsonSyntaxException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
