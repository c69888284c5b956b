// Stand-in for Firebase Realtime Database's ValueEventListener: told the whole value of a
// location (or query) when attached and after each change to it.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
