// Stand-in for Google Play services' Task. The stand-in services answer at once, so a task is
// complete when made and listeners run when added.
package com.google.android.gms.tasks;

public final class Task<T> {
  public interface OnSuccessListener<T> {
    void onSuccess(T result);
  }

  public interface OnFailureListener {
    void onFailure(Exception e);
  }

  public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
  }

  private final T result;
  private final Exception exception;

  private Task(T result, Exception exception) {
    this.result = result;
    this.exception = exception;
  }

  public static <T> Task<T> forResult(T result) {
    return new Task<>(result, null);
  }

  public static <T> Task<T> forException(Exception exception) {
    return new Task<>(null, exception);
  }

  public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
    if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
    // The real Task throws RuntimeExecutionException here.
    if (exception != null) throw new IllegalStateException(exception);
    return result;
  }

  public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
    try {
      return continuation.then(this);
    } catch (Exception e) {
      return forException(e);
    }
  }

  public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    // Runs on the caller's thread, where the real Task posts to the main thread.
    if (exception == null) listener.onSuccess(result);
    return this;
  }

  public Task<T> addOnFailureListener(OnFailureListener listener) {
    if (exception != null) listener.onFailure(exception);
    return this;
  }
}
