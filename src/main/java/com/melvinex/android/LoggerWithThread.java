/*
 * Wraps Logger so error, verbose and warning messages begin with the logging thread's id, and
 * keeps the component name for getComponent.
 */
package com.melvinex.android;

/**
 * Logger with current thread id
 */
public final class LoggerWithThread extends Logger {

  private final String component;

  public LoggerWithThread(String component) {
    super(component);
    this.component = component;
  }

  private final String thread() {
    // For thread id 12 this gives "{12} ", so "started" is logged as "{12} started".
    return "{" + Thread.currentThread().getId() + "} ";
  }

  @Override
  public void e(String message) {
    super.e(thread() + message);
  }

  public final String getComponent() {
    return this.component;
  }

  @Override
  public void v(String message) {
    super.v(this.thread() + message);
  }

  @Override
  public void w(String message) {
    super.w(this.thread() + message);
  }

}
