// Stand-in for the Realtime Database's DatabaseError (its SDK is not served): an error; none occur here.
package com.google.firebase.database;

public abstract class DatabaseError {
    public abstract String getMessage();
}
