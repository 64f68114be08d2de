package replacement.api;

/**
 * What a route answers, before it is put into the envelope of the route's style.
 */
public final class Reply {

    public static final String OK = "0000";

    final boolean ok;
    final Object data;
    final String code;
    final String message;
    int totalCount = -1;

    private Reply(boolean ok, Object data, String code, String message) {
        this.ok = ok;
        this.data = data;
        this.code = code;
        this.message = message;
    }

    /** Success with a payload (a bean-shaped map/JSONObject, a list, or text). */
    public static Reply ok(Object data) {
        return new Reply(true, data, OK, null);
    }

    public static Reply ok() {
        return new Reply(true, null, OK, null);
    }

    public static Reply okMessage(Object data, String message) {
        return new Reply(true, data, OK, message);
    }

    /** A refusal with the server error code the app switches on, and the text it shows. */
    public static Reply fail(String code, String message) {
        return new Reply(false, null, code, message);
    }

    /** A refusal whose Data the app reads (legacy envelope), e.g. the step it should route to. */
    public static Reply fail(String code, String message, Object data) {
        return new Reply(false, data, code, message);
    }

    /** Legacy envelope: TotalCount beside Data. */
    public Reply total(int count) {
        totalCount = count;
        return this;
    }

    public boolean isOk() {
        return ok;
    }

    public String code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Object data() {
        return data;
    }
}
