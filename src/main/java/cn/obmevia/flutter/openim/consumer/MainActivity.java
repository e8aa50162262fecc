package cn.obmevia.flutter.openim.consumer;

import apkmanager.stringen.v1.StringDecoder;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterFragmentActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), StringDecoder.decodeString("").intern()).setMethodCallHandler((call, result) -> {
            String method = call.method;

            if (StringDecoder.decodeString("").intern().equals(method)) {
                ScreenCaptureService.stop(getApplicationContext());
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
