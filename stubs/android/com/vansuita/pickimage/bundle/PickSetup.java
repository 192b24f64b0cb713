package com.vansuita.pickimage.bundle;

/**
 * Stand-in for the PickImage library's setup, which no registry here serves: the app uses its
 * defaults, so it holds nothing.
 */
public class PickSetup {
}
