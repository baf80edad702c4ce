// Stand-in for Google Places (not on Maven Central): how the place search would be shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }
