/*
 * Second memberless single-top BaseStubActivity subclass; declares nothing beyond the base class.
 */
package com.wellatro.frameworks.plugin.stub.p0;

import com.wellatro.frameworks.plugin.stub.BaseStubActivity;

public class StubSingleTopActivity2 extends BaseStubActivity {
}
