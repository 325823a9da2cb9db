/*
 * Concrete binder stub for IApplicationThread that adds no transactions of its own.
 */
package com.wellatro.frameworks.plugin.am;

@SuppressWarnings({"unused"})
public class ApplicationThread extends IApplicationThread.Stub {
}
