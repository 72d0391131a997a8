package dev.lang;

/**
 * An unchecked exception that carries the exception that caused it.
 */
public class NestedException extends RuntimeException {

  public NestedException(Throwable aNestedException) {
    // The cause's message becomes this message; a null cause leaves both null.
    super(aNestedException != null ? aNestedException.getMessage() : null, aNestedException);
  }

  /**
   * @return the exception that this one carries.
   */
  public Throwable getNestedException() {
    return getCause();
  }
}
