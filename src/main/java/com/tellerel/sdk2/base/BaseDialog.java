package com.tellerel.sdk2.base;

/**
 * Common base of the SDK's dialog helpers. It adds nothing.
 */
public class BaseDialog {
}
