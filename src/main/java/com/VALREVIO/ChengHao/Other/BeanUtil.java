package com.VALREVIO.ChengHao.Other;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanUtil {
    public static void copyProperties(Object source, Object target) {
        try {
            Class<?> s = source.getClass();
            Class<?> t = target.getClass();
            // Only instance fields declared on the source class itself are copied, by name, into
            // same-named fields declared on the target class; inherited and static fields are
            // skipped.
            for (Field f : s.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object value = f.get(source);
                try {
                    Field tf = t.getDeclaredField(f.getName());
                    tf.setAccessible(true);
                    tf.set(target, value);
                } catch (NoSuchFieldException ignored) {

                }
            }
        } catch (Exception e) {
            // Any other failure stops the copy, and fields already set stay set.
            e.printStackTrace();
        }
    }
}
