package io.toro.martini.ipackage;

/**
 * Makes a component of one kind for a given package.
 */
public interface PackageComponentFactory<T extends PackageComponent> {

	/**
	 * One factory may serve several packages, as the tests show.
	 */
	T createComponent(MartiniPackage martiniPackage);
}
