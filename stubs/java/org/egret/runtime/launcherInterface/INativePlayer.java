// Stand-in for the Egret runtime (org.egret.runtime.launcherInterface.INativePlayer): only the members
// this app calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
