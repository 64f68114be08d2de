package com.belvoria.frame.util.intef;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 按 @ELayout / @EWidget 取布局、绑定控件
 */
public final class ViewInjector {

    private ViewInjector() {
    }

    /**
     * 类（含父类）上的 @ELayout 布局，没有时为 0
     */
    public static int getLayoutId(Class<?> cls) {
        ELayout layout = cls.getAnnotation(ELayout.class);
        return layout == null ? 0 : layout.Layout();
    }

    /**
     * 把 target 类及其父类（直到 stopClass）中 @EWidget 字段绑定到 root 中对应的 View
     */
    public static void injectWidgets(Object target, View root, Class<?> stopClass) {
        if (target == null || root == null) {
            return;
        }
        Class<?> cls = target.getClass();
        while (cls != null && cls != stopClass && cls != Object.class) {
            for (Field field : cls.getDeclaredFields()) {
                EWidget widget = field.getAnnotation(EWidget.class);
                if (widget == null) {
                    continue;
                }
                View parent = root;
                if (widget.parentId() != 0) {
                    View found = root.findViewById(widget.parentId());
                    if (found != null) {
                        parent = found;
                    }
                }
                View view = parent.findViewById(widget.id());
                if (view == null) {
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException("@EWidget " + cls.getSimpleName() + "." + field.getName()
                            + " is " + field.getType().getName() + " but the view is " + view.getClass().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("@EWidget " + cls.getSimpleName() + "." + field.getName(), e);
                }
            }
            cls = cls.getSuperclass();
        }
    }
}
