/*
 * Extends the copy machine so that a copied CloneContainer gets the source's copy machine and a
 * wrapped id translator. This lets clone containers nested inside copied content keep resolving
 * their references. The settings are applied later, by a sub-action queued on the object action
 * after the base finish step.
 */
package de.zendemex.mtsdk.plugin.experimental.marker;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtObject;

import java.util.logging.Logger;

/**
 * Copy machine with support for nested markers.
 */
public class MtXmlCopyMachineWithNestedMarkers extends MtXmlCopyMachine {

	private static final Logger log = Logger.getLogger(MtXmlCopyMachineWithNestedMarkers.class.getSimpleName());

	public MtXmlCopyMachineWithNestedMarkers(MtContainer container) {
		super(container);
	}

	@Override
	protected <T extends MtObject> void onFinishCopy(ObjectAction<T> objectAction, final T c) {
		super.onFinishCopy(objectAction, c);

		if (c instanceof CloneContainer) {
			final CloneContainer ref = (CloneContainer) c;
			// Only an initialized reference has a copy machine and translator to pass on. A lazily
			// initialized one gets a logged error instead.
			if (ref.isInitialized()) {
				final MtXmlCopyMachine copyMachine = ref.getCopyMachine();
				// Both values are captured now, so the sub-action applies them when it runs later
				// even if the source changes in between.
				final ContainerIdTranslator idTranslator = new ContainerIdTranslatorWithNestedMarkers(ref.getIdTranslator());

				objectAction.addSubAction(new ObjectSubAction<T>() {
					public void process(T parent) throws Exception {
						((CloneContainer)parent).setCopyMachine(copyMachine);
						((CloneContainer)parent).setIdTranslator(idTranslator);
					}
				});
			}
			else {
				log.severe("For nested clone containers to work you must not use lazyInit.");
			}
		}
	}
}
