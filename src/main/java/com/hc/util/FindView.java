/*
 * A runtime-retained field annotation carrying a view id. The two processors use reflection to
 * assign each annotated field the view found for that id. They must run after the layout exists,
 * or findViewById yields null and the fields are set to null.
 */
package com.hc.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FindView {
    int value();

    public class ActivityProcessor {
        public static void process(FragmentActivity act) throws Exception {
            // getDeclaredFields covers only fields declared on the concrete class, not inherited
            // ones. A field whose type does not match the found view makes field.set throw, and
            // that exception propagates to the caller.
            Field[] fields = act.getClass().getDeclaredFields();

            for (Field field : fields) {
                FindView fv = field.getAnnotation(FindView.class);
                if (fv != null) {
                    field.setAccessible(true);
                    field.set(act, act.findViewById(fv.value()));
                }
            }
        }
    }

    public class FragmentProcessor {
        public static void process(Fragment act, View v) throws Exception {
            Field[] fields = act.getClass().getDeclaredFields();

            for (Field field : fields) {
                FindView fv = field.getAnnotation(FindView.class);
                if (fv != null) {
                    field.setAccessible(true);
                    field.set(act, v.findViewById(fv.value()));
                }
            }
        }
    }
}
