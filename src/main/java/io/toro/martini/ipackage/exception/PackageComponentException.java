package io.toro.martini.ipackage.exception;

import io.toro.martini.ipackage.PackageComponent;

/**
 * A package component failed; the message names the component.
 */
public class PackageComponentException extends Exception {

	public PackageComponentException(String message, Throwable cause, PackageComponent component) {
		// The component must not be null; its name prefixes the message as "name: message".
		super(component.getName() + ": " + message, cause);
	}
}
