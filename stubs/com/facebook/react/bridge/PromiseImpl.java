// Stand-in for React Native's PromiseImpl: the promise the bridge hands a method. It settles once,
// and a run waits for it and reads what it resolved or its reject code and message.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Unlike React Native's PromiseImpl, built on two JS callbacks, this takes no arguments and keeps
 * the outcome to read.
 */
public class PromiseImpl implements Promise {
  private final CountDownLatch settled = new CountDownLatch(1);
  private Object value;
  private String code;
  private String message;
  private Throwable throwable;
  private boolean rejected;

  @Override
  public synchronized void resolve(Object value) {
    if (settled.getCount() == 0) return;
    this.value = value;
    settled.countDown();
  }

  @Override
  public void reject(String code, String message) {
    reject(code, message, null);
  }

  @Override
  public synchronized void reject(String code, String message, Throwable throwable) {
    if (settled.getCount() == 0) return;
    this.rejected = true;
    this.code = code;
    this.message = message;
    this.throwable = throwable;
    settled.countDown();
  }

  /** Waits up to ten seconds for the promise to settle; throws when it does not. */
  public PromiseImpl await() {
    try {
      if (!settled.await(10, TimeUnit.SECONDS)) {
        throw new IllegalStateException("The promise did not settle");
      }
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
    return this;
  }

  public boolean isSettled() {
    return settled.getCount() == 0;
  }

  public boolean isRejected() {
    return rejected;
  }

  public Object getValue() {
    return value;
  }

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Throwable getThrowable() {
    return throwable;
  }
}
