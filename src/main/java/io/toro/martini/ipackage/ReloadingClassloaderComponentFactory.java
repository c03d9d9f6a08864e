/*
 * Factory for reloading classloader components. Besides the shared paths and parent classloader,
 * it gives each new component the reload event publisher set at that moment.
 */
package io.toro.martini.ipackage;

import java.util.Set;

class ReloadingClassloaderComponentFactory extends AbstractClassloaderComponentFactory<ReloadingClassloaderPackageComponent> {

	/**
	 * May stay null; the component turns null into the no-op publisher. Components created before
	 * a later set keep the publisher they were given.
	 */
	private ClassloaderReloadEventPublisher reloadEventPublisher;

	public ReloadingClassloaderComponentFactory(ClassLoader parentClassloader, Set<String> relativePaths) {
		super(parentClassloader, relativePaths);
	}

	public void setReloadEventPublisher(ClassloaderReloadEventPublisher reloadEventPublisher) {
		this.reloadEventPublisher = reloadEventPublisher;
	}

	@Override
	public ReloadingClassloaderPackageComponent createComponent(MartiniPackage packageContext) {
		ReloadingClassloaderPackageComponent component
			 = new ReloadingClassloaderPackageComponent(packageContext, getRelativePaths(), getParentClassloader());
		component.setReloadEventPublisher(reloadEventPublisher);
		return component;
	}

}
