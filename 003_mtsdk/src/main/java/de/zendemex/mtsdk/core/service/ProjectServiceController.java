/*
 * Lazily creates one service per requested class through its no-argument constructor, initialises
 * it with the project and caches it for later calls. Subclasses can react to each new service by
 * overriding handleNewService.
 */
package de.zendemex.mtsdk.core.service;

import de.zendemex.mtsdk.core.scenegraph.model.MtProject;

import java.util.concurrent.ConcurrentHashMap;

public class ProjectServiceController implements MtProjectServiceController {
	
	private final MtProject mtProject;
	
	public ProjectServiceController(MtProject mtProject) {
		this.mtProject = mtProject;
	}

	private final ConcurrentHashMap<Class<? extends MtProjectService>, MtProjectService> class2ServiceMap = new ConcurrentHashMap<Class<? extends MtProjectService>, MtProjectService>();
	
	@SuppressWarnings("unchecked")
	@Override
	public <SERVICE extends MtProjectService> SERVICE getService(Class<SERVICE> clazz) {
		// Lock-free fast path. The second get inside the lock stops two threads that both missed
		// from creating two instances.
		MtProjectService s = class2ServiceMap.get(clazz);
		if(s == null){
			// Creation is serialised so one instance exists per class, and it is stored only
			// after init has completed.
			synchronized (class2ServiceMap) {
				s = class2ServiceMap.get(clazz);
				if(s == null) {
					s = createService(clazz);
					s.init(mtProject);
					class2ServiceMap.put(clazz, s);
					handleNewService(s);
				}
			}
		}
		return (SERVICE)s;
	}
	
	private <SERVICE extends MtProjectService> SERVICE createService(Class<SERVICE> clazz) {
		try {
			// Any construction failure, such as a missing public no-argument constructor, is
			// rethrown wrapped in an unchecked RuntimeException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called under the lock once per new service, after it is cached; empty by default.
	 */
	protected void handleNewService(MtProjectService createdService) {

	}

}
