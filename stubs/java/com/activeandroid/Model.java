package com.activeandroid;

/** Stand-in for ActiveAndroid's Model: base of the classes kept by ActiveAndroid. */
public abstract class Model {
}
