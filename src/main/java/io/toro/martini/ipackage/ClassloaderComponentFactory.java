/*
 * Factory for the non-reloading classloader component: each component it creates gets this
 * factory's relative paths, with its parent classloader used as the application classloader.
 */
package io.toro.martini.ipackage;

import java.util.Set;

class ClassloaderComponentFactory extends AbstractClassloaderComponentFactory<ClassloaderPackageComponent> {

	public ClassloaderComponentFactory(ClassLoader parentClassloader, Set<String> relativePaths) {
		super(parentClassloader, relativePaths);
	}

	@Override
	public ClassloaderPackageComponent createComponent(MartiniPackage packageContext) {
		return new ClassloaderPackageComponent(packageContext, getRelativePaths(), getParentClassloader());
	}

}
