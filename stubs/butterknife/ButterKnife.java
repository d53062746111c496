/*
 * Stand-in for butterknife.ButterKnife (Butter Knife view binding, versions 7 and 8). This one
 * class serves both binder styles found in this code: version 8 "X_ViewBinding" classes and
 * version 7 "X$$ViewBinder" classes. It replaces the class from the butterknife 8.8.1 aar.
 */
package butterknife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ButterKnife {
  private ButterKnife() {
    throw new AssertionError("No instances.");
  }

  /** Version 7 binder, implemented by the generated X$$ViewBinder classes. */
  public interface ViewBinder<T> {
    void bind(Finder finder, T target, Object source);

    void unbind(T target);
  }

  /** Finds views in the source a version 7 binder is given. */
  public enum Finder {
    VIEW {
      @Override View findView(Object source, int id) {
        return ((View) source).findViewById(id);
      }
    },
    ACTIVITY {
      @Override View findView(Object source, int id) {
        return ((Activity) source).findViewById(id);
      }
    },
    DIALOG {
      @Override View findView(Object source, int id) {
        return ((Dialog) source).findViewById(id);
      }
    };

    abstract View findView(Object source, int id);

    @SuppressWarnings("unchecked")
    public <T> T findRequiredView(Object source, int id, String who) {
      View view = findView(source, id);
      if (view == null) {
        throw new IllegalStateException("Required view '" + idName(source, id) + "' with ID " + id
            + " for " + who + " was not found.");
      }
      return (T) view;
    }

    @SuppressWarnings("unchecked")
    public <T> T castView(View view, int id, String who) {
      return (T) view;
    }

    private static String idName(Object source, int id) {
      Context context = source instanceof View ? ((View) source).getContext()
          : source instanceof Dialog ? ((Dialog) source).getContext() : (Context) source;
      try {
        return context.getResources().getResourceEntryName(id);
      } catch (Resources.NotFoundException e) {
        return "0x" + Integer.toHexString(id);
      }
    }
  }

  /** Cached lookup result per target class: a binding constructor, a binder class or NONE. */
  private static final Map<Class<?>, Object> BINDINGS = new LinkedHashMap<>();
  private static final Object NONE = new Object();

  public static Unbinder bind(Activity target) {
    return bind(target, target.getWindow().getDecorView(), Finder.ACTIVITY, target);
  }

  public static Unbinder bind(Object target, View source) {
    return bind(target, source, Finder.VIEW, source);
  }

  @SuppressWarnings("unchecked")
  private static Unbinder bind(final Object target, View view, Finder finder, Object source) {
    Object binding = findBinding(target.getClass());
    if (binding instanceof Constructor) {
      Constructor<?> constructor = (Constructor<?>) binding;
      try {
        return (Unbinder) constructor.newInstance(target, view);
      } catch (IllegalAccessException | InstantiationException e) {
        throw new RuntimeException("Unable to invoke " + constructor, e);
      } catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) throw (RuntimeException) cause;
        if (cause instanceof Error) throw (Error) cause;
        throw new RuntimeException("Unable to create binding instance.", cause);
      }
    }
    if (binding instanceof Class) {
      final ViewBinder<Object> binder;
      try {
        // A new binder is built on every bind, whereas Butter Knife 7 kept one binder instance per
        // target class.
        binder = (ViewBinder<Object>) ((Class<?>) binding).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException("Unable to create binder " + binding, e);
      }
      binder.bind(finder, target, source);
      // In Butter Knife 7, bind returned nothing and unbinding went through a static
      // ButterKnife.unbind(target); here the binder's unbind is returned as a version 8 Unbinder
      // instead.
      return new Unbinder() {
        @Override public void unbind() {
          binder.unbind(target);
        }
      };
    }
    return Unbinder.EMPTY;
  }

  /** Walks up from cls; X_ViewBinding is tried before X$$ViewBinder at each level. */
  private static Object findBinding(Class<?> cls) {
    Object binding = BINDINGS.get(cls);
    if (binding != null) {
      return binding;
    }
    String name = cls.getName();
    if (name.startsWith("android.") || name.startsWith("java.")) {
      return NONE;
    }
    ClassLoader loader = cls.getClassLoader();
    Class<?> bindingClass = load(loader, name + "_ViewBinding");
    if (bindingClass != null) {
      try {
        binding = bindingClass.getConstructor(cls, View.class);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException("Unable to find binding constructor for " + bindingClass.getName(), e);
      }
    } else {
      Class<?> binderClass = load(loader, name + "$$ViewBinder");
      if (binderClass != null && ViewBinder.class.isAssignableFrom(binderClass)) {
        binding = binderClass;
      } else {
        Class<?> superclass = cls.getSuperclass();
        binding = superclass == null ? NONE : findBinding(superclass);
      }
    }
    BINDINGS.put(cls, binding);
    return binding;
  }

  private static Class<?> load(ClassLoader loader, String name) {
    try {
      return Class.forName(name, true, loader);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }
}
