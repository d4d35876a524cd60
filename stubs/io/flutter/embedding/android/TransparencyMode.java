// Stand-in for the Flutter engine library io.flutter (not served by any registry here): whether
// a FlutterFragment's view lets what is behind it show through.
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
