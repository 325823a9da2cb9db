/*
 * Gives BaseStubService a concrete subclass in p0; every behavior comes from the base class.
 */
package com.wellatro.frameworks.plugin.stub.p0;

import com.wellatro.frameworks.plugin.stub.BaseStubService;

public class StubService extends BaseStubService {
}
