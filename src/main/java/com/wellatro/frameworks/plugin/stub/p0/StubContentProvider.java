/*
 * Gives BaseStubContentProvider a concrete subclass in p0 with no members; all behavior is
 * inherited.
 */
package com.wellatro.frameworks.plugin.stub.p0;

import com.wellatro.frameworks.plugin.stub.BaseStubContentProvider;

public class StubContentProvider extends BaseStubContentProvider {
}
