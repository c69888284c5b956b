// Stand-in for Firebase Realtime Database's GenericTypeIndicator: an anonymous subclass names a
// generic type (e.g. List<String>) for DataSnapshot.getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
