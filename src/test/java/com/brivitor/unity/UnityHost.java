package com.brivitor.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Starts LemonChiliActivity as Android does and reads what Unity received through
 * UnitySendMessage (the Unity stand-in logs each message under the tag "Unity").
 */
final class UnityHost {
    private static int read;

    private UnityHost() {
    }

    static LemonChiliActivity start() {
        read = 0;
        // background work runs at once, so each test sees its results in order
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // each test has its own folders, but FileProvider keeps the roots it found first
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(LemonChiliActivity.class).setup().get();
    }

    /**
     * The messages received since the last call, once the main thread is idle, each as
     * "Method(message)".
     */
    static List<String> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = logs("Unity");
        List<String> fresh = new ArrayList<>();
        for (String message : messages.subList(read, messages.size())) {
            fresh.add(message.replace("PlatformServices.", ""));
        }
        read = messages.size();
        return fresh;
    }

    /**
     * Every message logged under tag so far.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
