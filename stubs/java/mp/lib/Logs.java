// Stand-in for the vendored billing SDK's log holder (the rest of that SDK is missing).
package mp.lib;

public final class Logs {

    public static LogSink sink = new LogSink();

    private Logs() {
    }
}
