/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.garmin.android.apps.gtu.util;

public class UndoRedoManager {
}
