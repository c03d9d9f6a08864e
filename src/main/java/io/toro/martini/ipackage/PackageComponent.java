package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.PackageComponentException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named part of a package that is started and stopped with it; a start that fails is rolled back
 * before the failure is passed on.
 */
public abstract class PackageComponent {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private final MartiniPackage martiniPackage;

	private final String name;

	protected PackageComponent(MartiniPackage martiniPackage, String name) {
		this.martiniPackage = martiniPackage;
		this.name = name;
	}

	public MartiniPackage getMartiniPackage() {
		return martiniPackage;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only PackageComponentException triggers rollback; a runtime exception from startInternal
	 * passes on without it.
	 */
	public void start() throws PackageComponentException {
		try {
			startInternal();
		} catch (PackageComponentException e) {
			// Runs before the rethrow, so a caller sees the failure only after the partial start
			// is undone.
			internalRollback();
			throw e;
		}
	}

	/**
	 * No rollback here; stopInternal alone decides what a stop before start or a repeated stop
	 * does.
	 */
	public void stop() throws PackageComponentException {
		stopInternal();
	}

	protected abstract void startInternal() throws PackageComponentException;

	protected abstract void stopInternal() throws PackageComponentException;

	protected abstract void internalRollback();
}
