package com.afollestad.materialdialogs;

/** Stand-in for material-dialogs (its AAR needs the pre-AndroidX support library, not on Maven Central). */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
