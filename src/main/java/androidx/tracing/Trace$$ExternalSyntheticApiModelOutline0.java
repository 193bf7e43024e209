/*
 * Static helpers that each forward to one platform API: building touch-delegate info from a
 * delegate-to-bounds map, creating a delegate-last class loader, and assigning an editor's content
 * MIME types.
 */
package androidx.tracing;

import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map mapDelegatesToBounds) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(mapDelegatesToBounds);
    }

    public static /* synthetic */ DelegateLastClassLoader m(String libavPath, ClassLoader parent) {
        return new DelegateLastClassLoader(libavPath, parent);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static /* synthetic */ void m() {
    }

    /**
     * Plain field assignment, so the editor holds the caller's array itself rather than a copy.
     */
    public static /* synthetic */ void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
