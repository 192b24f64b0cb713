package com.vansuita.pickimage.bean;

import android.net.Uri;

/**
 * Stand-in for the PickImage library's result, which no registry here serves: the picked image.
 */
public class PickResult {
    private final Uri uri;

    public PickResult(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
