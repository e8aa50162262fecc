package cn.obmevia.flutter.openim.consumer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (the Android host): launches MainActivity through the Flutter stand-in, then,
 * as the Dart side, sends each method call named in -Dcalls (comma-separated) on the channel -Dchannel and prints
 * the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        String channel = System.getProperty("channel", "");
        System.out.println("MainActivity started");
        for (String method : System.getProperty("calls", "").split(",", -1)) {
            messenger.send(channel, new MethodCall(method, null), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println("'" + method + "' -> success: " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println("'" + method + "' -> error " + errorCode + ": " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    System.out.println("'" + method + "' -> not implemented");
                }
            });
        }
    }
}
