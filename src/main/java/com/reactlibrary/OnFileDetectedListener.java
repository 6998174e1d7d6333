package com.reactlibrary;

import android.net.Uri;

interface OnFileDetectedListener {
    void onFileDetected(String filePath, Uri fileUri);
}
