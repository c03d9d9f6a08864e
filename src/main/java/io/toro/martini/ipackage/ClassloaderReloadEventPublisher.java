/*
 * Publishes a package to listeners. NO_OP ignores its argument and serves as the default.
 */
package io.toro.martini.ipackage;

interface ClassloaderReloadEventPublisher {

	void publish(MartiniPackage martiniPackage);
	
	ClassloaderReloadEventPublisher NO_OP = (m) -> {};
}
