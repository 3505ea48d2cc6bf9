/*
 * Enumerates the three routing failure kinds passed to GlobalRelegationHandler, each carrying a
 * reason string.
 */
package android.dev.router;

public enum ErrorType {

    INVALIDATE_SCHEMA(""), INVALIDATE_URI(""), IP_NOT_FOUND("");

    private String reason;

    ErrorType(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
