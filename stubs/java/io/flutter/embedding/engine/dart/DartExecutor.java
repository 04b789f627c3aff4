// Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart, not served here): the engine's messenger. It
// keeps each channel's handler; send() is the Dart side's call on a channel (no message codec: the call goes as is).
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            callback.notImplemented();
        } else {
            handler.onMethodCall(call, callback);
        }
    }
}
