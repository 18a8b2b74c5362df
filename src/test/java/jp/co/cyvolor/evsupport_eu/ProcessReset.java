package jp.co.cyvolor.evsupport_eu;

import java.lang.reflect.Field;

/** Robolectric starts a new Application per test in one class loader: clear the singletons a new process would not have. */
public final class ProcessReset {
    private ProcessReset() {}

    public static void singletons() {
        clear("jp.evvitor.evsmart.model.EVServiceBase", "instance");
        clear("jp.evvitor.evsmart.model.EVResourceBase", "instance");
    }

    static void clear(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
