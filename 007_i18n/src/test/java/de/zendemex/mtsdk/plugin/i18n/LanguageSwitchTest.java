/*
 * Builds a viewer from language.xml before each test and disposes it after, so each test starts
 * from the language the file sets. Both tests switch the current Language and read the texts of
 * the container sign. Every read and every change goes through onFrame, which enqueues it as a
 * project task and blocks until the result arrives. The second test checks that removing the de
 * PropertyTranslation leaves that property in its default text.
 */
package de.zendemex.mtsdk.plugin.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.util.ContainerUtils;
import de.zendemex.mtsdk.mtos.StringProperty;
import de.zendemex.mtsdk.viewer.Builder;
import de.zendemex.mtsdk.viewer.Viewer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs language.xml in the viewer (needs a display, e.g. xvfb-run) and switches its language.
 */
class LanguageSwitchTest {

	private Viewer viewer;
	private MtProject project;
	private MtContainer sign;
	private Language language;

	@BeforeEach
	void start() throws Exception {
		viewer = new Builder().projectFromUri(getClass().getResource("language.xml").toURI().toString()).build();
		viewer.show();
		project = viewer.getProjectManager().getActiveProject();
		sign = ContainerUtils.findContainerById(project, "sign");
		// The project's single Language object, whose current value the tests change.
		language = project.getMtUniqueGenericAttributeObject(Language.class);
	}

	@AfterEach
	void stop() {
		viewer.dispose();
	}

	@Test
	void contentFollowsTheLanguage() throws Exception {
		assertEquals("Hello Bye", onFrame(project, () -> texts(sign)));

		onFrame(project, () -> { language.setCurrent("de"); return null; });
		assertEquals("Hallo Tschüss", onFrame(project, () -> texts(sign)));

		// a language without its own variant gets the "*" one
		onFrame(project, () -> { language.setCurrent("fr"); return null; });
		assertEquals("Hello Bye", onFrame(project, () -> texts(sign)));
	}

	@Test
	void removedVariantIsNoLongerApplied() throws Exception {
		// The first LanguageAwareContent of sign, whose variants the second test edits.
		LanguageAwareContent content = sign.getAttributeObjects(LanguageAwareContent.class)[0];

		onFrame(project, () -> {
			// Removes every de PropertyTranslation and then switches to de within the same task.
			// The expected "Hello Tschüss" shows that the first text loses its translation while
			// the second keeps its own.
			for (LanguageAwareType type : content.getLanguageAwareTypes()) {
				if (type instanceof PropertyTranslation && "de".equals(type.getLanguage())) {
					content.removeLanguageAwareType(type);
				}
			}
			language.setCurrent("de");
			return null;
		});
		assertEquals("Hello Tschüss", onFrame(project, () -> texts(sign)));
	}

	private static String texts(MtContainer sign) {
		StringBuilder b = new StringBuilder();
		for (StringProperty p : sign.getAttributeObjects(StringProperty.class)) {
			// Joins the values with single spaces in the order sign returns them, so "Hello" and
			// "Bye" give "Hello Bye".
			b.append(b.length() > 0 ? " " : "").append(p.getValue());
		}
		return b.toString();
	}

	/**
	 * Runs the job on the render thread at the start of the next frame.
	 */
	private static <T> T onFrame(MtProject project, Supplier<T> job) throws Exception {
		// Carries the job's value, or the error it throws, from the task back to the waiting
		// caller.
		CompletableFuture<T> result = new CompletableFuture<T>();
		project.enqueueTask(canvas -> {
			try {
				result.complete(job.get());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// Waits at most 20 seconds. A task that never runs ends in a TimeoutException, and a
		// failed job ends in an ExecutionException.
		return result.get(20, TimeUnit.SECONDS);
	}
}
