/*
 * Gives BaseStubReceiver a concrete subclass in p0 that adds nothing of its own.
 */
package com.wellatro.frameworks.plugin.stub.p0;

import com.wellatro.frameworks.plugin.stub.BaseStubReceiver;

public class StubReceiver extends BaseStubReceiver {
}
