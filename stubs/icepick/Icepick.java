// Stand-in for the Icepick library (not served): saves and restores a target's @State fields in a Bundle.
package icepick;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Field;

public class Icepick {
    public static void restoreInstanceState(Object target, Bundle state) {
        if (state != null) fields(target, state, false);
    }

    public static void saveInstanceState(Object target, Bundle state) {
        fields(target, state, true);
    }

    private static void fields(Object target, Bundle state, boolean save) {
        try {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!field.isAnnotationPresent(State.class)) continue;
                    field.setAccessible(true);
                    String key = type.getName() + "." + field.getName();
                    // Every @State value is cast to Serializable here, so a Parcelable-only field
                    // throws ClassCastException, unlike Icepick, which also saves Parcelable and
                    // other Bundle types.
                    if (save) state.putSerializable(key, (Serializable) field.get(target));
                    else if (state.containsKey(key)) field.set(target, state.getSerializable(key));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
