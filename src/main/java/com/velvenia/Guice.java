package com.velvenia;

import com.google.common.base.Predicates;
import com.google.inject.ConfigurationException;
import com.google.inject.CreationException;
import com.google.inject.Module;
import com.google.inject.OutOfScopeException;
import com.google.inject.ProvisionException;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Thin wrapper over the Guice injector that surfaces the underlying cause instead of the Guice
 * wrapper exception.
 */
public class Guice {
  private static final Predicate<Object> isGuiceException =
      instanceOf(
          ProvisionException.class,
          CreationException.class,
          OutOfScopeException.class,
          ConfigurationException.class);

  /**
   * Create T.
   *
   * <p>If T is a module, will use T as the injector source. If T is not a module, T will be created
   * with an empty bindings list.
   *
   * @param cls the T Class
   * @param <T> the T type
   * @return instance of T
   */
  public static <T> T create(Class<T> cls) {
    // A module class is built with its no-arg constructor and then serves both as the binding
    // source and as the type fetched from its own injector.
    if (isModule(cls)) {
      Module module = (Module) instantiateDefaultConstructor(cls);
      return create(cls, module);
    }

    return create(cls, new Module[0]);
  }

  /**
   * Every runtime failure from injector creation or lookup passes through unwrapGuiceException, so
   * callers see the root cause.
   */
  private static <T> T create(Class<T> cls, Module... modules) {
    try {
      return tryCreate(cls, modules);
    } catch (RuntimeException exception) {
      throw unwrapGuiceException(exception);
    }
  }

  private static <T> boolean isModule(Class<T> cls) {
    return Module.class.isAssignableFrom(cls);
  }

  /**
   * Reflection failures (no no-arg constructor, constructor throws) are rethrown unchecked so
   * create needs no checked exceptions.
   */
  private static <T> T instantiateDefaultConstructor(Class<T> cls) {
    try {
      return cls.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private static <T> T tryCreate(Class<T> cls, Module... modules) {
    return com.google.inject.Guice.createInjector(modules).getInstance(cls);
  }

  /**
   * If throwable is a Guice exception with a cause, the cause will be extracted and returned.
   *
   * @param throwable the exception to unwrap
   * @return the cause, or the given exception if it is not unwrapped
   */
  public static RuntimeException unwrapGuiceException(RuntimeException throwable) {
    // With no cause there is nothing to unwrap, so even a Guice exception is returned as is.
    var cause = throwable.getCause();

    if (cause == null) {
      return throwable;
    }

    if (isGuiceException.test(throwable)) {
      return asRuntimeException(cause);
    }

    return throwable;
  }

  /**
   * Folds per-class instanceOf checks with OR, seeded by an always-false predicate, so an empty
   * class list matches nothing.
   */
  private static Predicate<Object> instanceOf(Class<?>... classes) {
    return Arrays.stream(classes)
        .map(Predicates::instanceOf)
        .reduce((input) -> false, Predicates::or);
  }

  /**
   * Checked causes are wrapped, because the return type must stay unchecked.
   */
  private static RuntimeException asRuntimeException(Throwable throwable) {
    return throwable instanceof RuntimeException runtimeException
        ? runtimeException
        : new RuntimeException(throwable);
  }
}
