package com.example.photo_browser;

import android.os.Build;

import apkmanager.stringen.v1.StringDecoder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * PhotoBrowserPlugin - Flutter 与原生 Android 通信的桥梁
 */
public class PhotoBrowserPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), StringDecoder.decodeString("").intern());
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals(StringDecoder.decodeString("").intern())) {
            result.success(StringDecoder.decodeString("").intern() + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }

}
