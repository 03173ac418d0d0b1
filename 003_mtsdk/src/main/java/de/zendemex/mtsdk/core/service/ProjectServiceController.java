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
		MtProjectService s = class2ServiceMap.get(clazz);
		if(s == null){
			MtProjectService s2;
			// putIfAbsent keeps one instance per class when threads race; a losing thread returns
			// the stored instance and drops its own without init.
			if((s2 = class2ServiceMap.putIfAbsent(clazz, s = createService(clazz))) != null) {
				s = s2;
			} else {
				s.init(mtProject);
				handleNewService(s);
			}
		}
		return (SERVICE)s;
	}
	
	private <SERVICE extends MtProjectService> SERVICE createService(Class<SERVICE> clazz) {
		try {
			// The class needs an accessible no-argument constructor; any failure is rethrown as
			// RuntimeException.
			return clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hook for subclasses, called once per stored service after init.
	 */
	protected void handleNewService(MtProjectService createdService) {

	}

}
