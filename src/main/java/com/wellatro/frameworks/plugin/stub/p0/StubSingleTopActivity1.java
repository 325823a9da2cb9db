/*
 * One of six memberless single-top BaseStubActivity subclasses in p0; all behavior inherited.
 */
package com.wellatro.frameworks.plugin.stub.p0;

import com.wellatro.frameworks.plugin.stub.BaseStubActivity;

public class StubSingleTopActivity1 extends BaseStubActivity {
}
