// Stand-in for Flutter's PluginRegistry (io.flutter.embedding.engine.plugins, not served here): adding a plugin to an
// engine attaches it.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
