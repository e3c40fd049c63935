package net.talveren.asdk.unity;

/**
 * The JSON that each plugin message carries to Unity: the caller's guid and the param as JSON
 * text.
 */
public class UnityMessageParam {
    private String guid;
    private String param;

    public UnityMessageParam(String guid, String param) {
        this.guid = guid;
        this.param = param;
    }
}
