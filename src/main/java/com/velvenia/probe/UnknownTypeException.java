/*
 * Checked exception that carries only a message.
 */
package com.velvenia.probe;

public class UnknownTypeException extends Exception {

  public UnknownTypeException(String message) {
    super(message);
  }
}
