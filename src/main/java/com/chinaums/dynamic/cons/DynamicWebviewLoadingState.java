/*
 * Enumerates the web view loading states passed to a page's changedViewByLoadingState.
 */
package com.chinaums.dynamic.cons;

/**
 * webview加载状态
 * 
 */
public enum DynamicWebviewLoadingState {

    WEBVIEW_LOADING_UNKNOWN,

    WEBVIEW_LOADING_PAGE_STARTED,

    WEBVIEW_LOADING_PAGE_LOADING,

    WEBVIEW_LOADING_PAGE_FINISHED,

    WEBVIEW_LOADING_RECEIVED_ERROR;
}
