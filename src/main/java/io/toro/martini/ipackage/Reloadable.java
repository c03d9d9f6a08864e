package io.toro.martini.ipackage;

/**
 * Represents a Class that can be
 * reloaded
 */
public interface Reloadable {

	/**
	 * Reload method that will
	 * reinitialize the Class
	 * 
	 * @throws Exception if there was a problem
	 * reloading
	 */
	public void reload() throws Exception;
}
