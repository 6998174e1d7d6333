package com.ralvetix.database;

/**
 * Receives the result of a DatabaseUtils query.
 */
public interface OnQueryCompleted<T> {
  void result(T result);
}
