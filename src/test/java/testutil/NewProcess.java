package testutil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.util.Device;
import app.util.Prefs;

/** Puts the app's static caches back to how a newly started process has them. */
public final class NewProcess {
    private NewProcess() {
    }

    public static Context start() {
        for (Field f : Prefs.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
            Class<?> t = f.getType();
            Object initial = null;
            if (t == boolean.class) initial = Boolean.FALSE;
            else if (t == float.class) initial = 0f;
            else if (t == int.class) initial = f.getName().equals("wordWidgetSelectedListId") ? -3 : -1;
            set(f, initial);
        }
        setStatic(Device.class, "totalCoins", -1);
        setStatic(Device.class, "previousTotal", 0);
        Context context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        return context;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            set(type.getDeclaredField(name), value);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Field f, Object value) {
        try {
            f.setAccessible(true);
            f.set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
