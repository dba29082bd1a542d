/*
 * Stand-in for the Realtime Database's DatabaseError (see FirebaseDatabase). The in-memory tree
 * never cancels a listener, so nothing creates one.
 */
package com.google.firebase.database;

/**
 * Lacks the real class's getMessage and getCode.
 */
public class DatabaseError {
}
