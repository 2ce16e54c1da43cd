// Stand-in for the vendored billing SDK's log sink (the rest of that SDK is missing). The SDK's
// code only reads Logs.sink; nothing is written through it here.
package mp.lib;

public class LogSink {
}
