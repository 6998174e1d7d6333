/*
 * Single-method callback FetchImpl invokes when callers request a refresh.
 */
package com.ralvetix;

    interface OnRefreshListener {
          void onRefresh();
      }
