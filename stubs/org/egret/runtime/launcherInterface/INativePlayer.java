// Stand-in for the Egret runtime's player interface (the game engine is not rebuilt here): only the
// nested handler type that the launcher's script interfaces use.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
