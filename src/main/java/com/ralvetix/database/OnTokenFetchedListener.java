package com.ralvetix.database;

/**
 * Package-private callback reporting a fetched token and whether it is the stored fs-token.
 */
interface OnTokenFetchedListener {
    void onTokenFetched(boolean isFsToken,String token);
}
