// Stand-in for Fabric's Kit: the base type Fabric.with takes.
package io.fabric.sdk.android;

public class Kit {
}
