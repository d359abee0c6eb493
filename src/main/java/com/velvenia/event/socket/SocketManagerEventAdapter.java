/*
 * Routes Socket.IO Manager events to SocketManagerEventHandler methods by reflection. A static
 * table pairs each handler method name with a Manager event name. addListener binds one Manager
 * listener per declared interface method, and each listener invokes that method on the handler
 * with the emitted arguments. Exceptions thrown by the handler are rethrown unchecked, while
 * argument mismatches are only logged.
 */
package com.velvenia.event.socket;

import com.velvenia.logging.Log;
import com.velvenia.utils.json.JsonKeyValuePair;

import io.socket.client.Manager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SocketManagerEventAdapter {
  /**
   * Keys must equal method names declared in SocketManagerEventHandler, and values are the Manager
   * event names they listen to.
   */
  private static final Map<String, String> handlerMap = new HashMap<>();

  // Populate the handlerMap with initial values
  static {
    handlerMap.put("onConnect", "open");
    handlerMap.put("onClose", "close");
    handlerMap.put("onPacket", "packet");
    handlerMap.put("onError", "error");
    handlerMap.put("onReconnect", "reconnect");
    handlerMap.put("onReconnectError", "reconnect_error");
    handlerMap.put("onReconnectFailed", "reconnect_failed");
    handlerMap.put("onReconnectAttempt", "reconnect_attempt");
  }

  private static void handleEvent(
      final SocketManagerEventHandler handler, Method method, Object[] args) {
    try {
      // The emitted array becomes the parameter list, so an Integer emitted for reconnect_attempt
      // reaches onReconnectAttempt(int) by reflective unboxing.
      method.invoke(handler, args);
    } catch (InvocationTargetException e) {
      // Unwraps the reflection wrapper so callers see the handler's own exception.
      rethrowUncheckedException(e.getTargetException());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Got unexpected exception", e);
    } catch (IllegalArgumentException e) {
      // Raised when the emitted arguments don't fit the method's count or types; the error is
      // logged and swallowed so the emit call continues.
      logIllegalArgumentException(method, args);
    }
  }

  private static void logIllegalArgumentException(Method method, Object[] args) {
    List<Class> requiredTypes = Arrays.asList(method.getParameterTypes());
    // Runtime classes of the emitted values, logged next to the declared parameter types for
    // comparison.
    List<Class> actualTypes = Arrays.stream(args).map(Object::getClass).collect(Collectors.toList());

    Log.error(
        "illegal_argument_exception",
        JsonKeyValuePair.kv("method", method.getName()),
        JsonKeyValuePair.kvStrings("actualTypes", actualTypes.stream().map(Class::getName).collect(Collectors.toList())),
        JsonKeyValuePair.kvStrings("requiredTypes", requiredTypes.stream().map(Class::getName).collect(Collectors.toList())));
  }

  /**
   * Errors and runtime exceptions pass through unchanged, and checked ones are wrapped in a
   * RuntimeException.
   */
  private static void rethrowUncheckedException(Throwable e) {
    if (e instanceof Error) throw (Error) e;
    if (e instanceof RuntimeException) throw (RuntimeException) e;
    throw new RuntimeException("Can't rethrow checked exception", e);
  }

  public static void addListener(final Manager manager, final SocketManagerEventHandler handler) {
    // Takes methods from the interface, not from the handler's class, so only interface methods
    // are bound. Invocation still dispatches to the handler's overrides.
    Method[] methods = SocketManagerEventHandler.class.getDeclaredMethods();
    for (Method method : methods) {
      String methodName = method.getName();
      String eventName = handlerMap.get(methodName);
      manager.on(eventName, args -> handleEvent(handler, method, args));
    }
  }
}
