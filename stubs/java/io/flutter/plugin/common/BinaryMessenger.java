// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common, not served here): a channel's handler, and a call
// sent on a channel from the Dart side (calls go as they are, not encoded).
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
