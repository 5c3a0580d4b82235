// Stand-in for the Fabric SDK: the base of a tool that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * This class declares no methods, unlike Fabric's Kit, which makes subclasses supply getIdentifier
 * and getVersion.
 */
public abstract class Kit {
}
