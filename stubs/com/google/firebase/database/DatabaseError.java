// Stand-in for Firebase Realtime Database's DatabaseError, which onCancelled receives. The
// in-process tree refuses no read, so none is ever made; the type is there for the listeners.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
