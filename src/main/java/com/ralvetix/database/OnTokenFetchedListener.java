package com.ralvetix.database;

/**
 * Package-private callback reporting a token fetch with its success flag and token.
 */
interface OnTokenFetchedListener {
    void onTokenFetched(boolean success,String token);
}
