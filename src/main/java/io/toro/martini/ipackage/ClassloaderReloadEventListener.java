/*
 * Listener contract: implementations receive a MartiniPackage through onReload.
 */
package io.toro.martini.ipackage;

public interface ClassloaderReloadEventListener {

	void onReload(MartiniPackage martiniPackage);
}
