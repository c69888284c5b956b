// Stand-in for Firebase Realtime Database's DatabaseException: a value that can't be read as the
// asked type, or a listener's error (DatabaseError.toException, used by FirebaseUI).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }
}
