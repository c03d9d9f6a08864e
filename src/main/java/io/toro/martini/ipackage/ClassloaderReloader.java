package io.toro.martini.ipackage;

/**
 * A functional interface that will reload the
 * Classloader when invoked
 */
@FunctionalInterface
public interface ClassloaderReloader {

	/**
	 * Reload the Classloader
	 * 
	 * @return the new Classloader
	 * @throws Exception if there was a problem
	 * reloading the classloader
	 */
	ClassLoader reload() throws Exception;
}
