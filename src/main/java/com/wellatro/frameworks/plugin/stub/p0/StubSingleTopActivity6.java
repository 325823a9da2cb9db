/*
 * Sixth memberless single-top BaseStubActivity subclass in p0; nothing is added here.
 */
package com.wellatro.frameworks.plugin.stub.p0;

import com.wellatro.frameworks.plugin.stub.BaseStubActivity;

public class StubSingleTopActivity6 extends BaseStubActivity {
}
