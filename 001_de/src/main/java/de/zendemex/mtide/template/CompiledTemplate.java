/*
 * Holds everything a template compilation produced: the data source, source and options documents,
 * template, target, project, plugin URLs and font files. Its main job is re-applying parameter
 * values to the project. updateParameterBindings walks the target's bindings and calls
 * updateParameterBinding for each. That method parses the parameter's value and selects project
 * containers with the binding's query. It then sets a property, runs a script, or rewrites text
 * styles through updateTextStylesOfWith.
 */
package de.zendemex.mtide.template;

import de.zendemex.mtide.context.data.ContentSource;
import de.zendemex.mtide.template.binding.Binding;
import de.zendemex.mtide.template.binding.BindingType;
import de.zendemex.mtide.template.binding.Font;
import de.zendemex.mtide.template.binding.MTTarget;
import de.zendemex.mtide.template.binding.Parameter;
import de.zendemex.mtide.template.binding.Resource;
import de.zendemex.mtide.template.util.FontDescription;
import de.zendemex.mtide.template.util.TemplateUtility;
import de.zendemex.mtsdk.core.query.MtQueryResultSet;
import de.zendemex.mtsdk.core.query.MtQuerySyntaxError;
import de.zendemex.mtsdk.core.scenegraph.model.MtContainer;
import de.zendemex.mtsdk.core.scenegraph.model.MtProject;
import de.zendemex.mtsdk.core.script.MtCompiledScript;
import de.zendemex.mtsdk.core.script.ScriptHost;
import de.zendemex.mtsdk.mtos.Script;
import de.zendemex.mtsdk.mtos.TextContainer;
import de.zendemex.mtsdk.mtos.TextStyle;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Holds the compiled template.
 * 
 * 
 */
public class CompiledTemplate {
	private static final Logger log = Logger.getLogger(CompiledTemplate.class.getName());
	private ContentSource dataSource = null;
	private Document sourceDocument = null;
	private Template template = null;
	private MTTarget target = null;
	private MtProject project = null;
	private Map<String, URL> plugins = new LinkedHashMap<>();
	private Map<Font, File> fonts = new LinkedHashMap<>();
	private final Document options;

	/**
	 * @param dataSource
	 * @param sourceDoc
	 * @param template
	 * @param target
	 * @param project
	 * @param plugins
	 */
	public CompiledTemplate(ContentSource dataSource, Document sourceDoc, Template template, MTTarget target, MtProject project, Map<String, URL> plugins, Map<Font, File> fonts,
			Document options) {
		this.dataSource = dataSource;
		this.sourceDocument = sourceDoc;
		this.template = template;
		this.target = target;
		this.project = project;
		// The plugin and font maps passed in replace the field initializers; the references are
		// stored as given.
		this.plugins = plugins;
		this.fonts = fonts;
		this.options = options;
	}

	/**
	 * Retrieve all {@link TextStyle}s of {@link TextContainer}s in resultSet
	 * and update them to match the passed {@link FontDescription}. If resultSet
	 * contains containers different from {@link TextContainer}s, a log message
	 * is fired.
	 * 
	 * @param resultSet
	 * @param bindingType
	 * @param fontDesc
	 */
	private void updateTextStylesOfWith(MtQueryResultSet resultSet, BindingType bindingType, FontDescription fontDesc) {

		ArrayList<TextStyle> styleback = new ArrayList<TextStyle>();
		List<MtContainer> containers = resultSet.getContainerList();

		for (MtContainer container : containers) {
			if (container instanceof TextContainer) {

				TextContainer txt = (TextContainer) container;

				// Any type other than the three named ones keeps "*", for example FontProperties.
				// The match below is exact string equality, so "strong,b" would not match a
				// BoldFontProperties binding.
				String styleCss = "*";

				// resolve css for bold, italic and header styles.
				switch (bindingType) {
				case BoldFontProperties:
					styleCss = "b,strong";
					break;
				case ItalicFontProperties:
					styleCss = "i,em";
					break;
				case HeaderFontProperties:
					styleCss = "h1,h2,h3,h4,h5,h6";
					break;
				}

				// Matching styles are collected first, so the remove and re-add below happen
				// outside the loop over getTextStyles.
				for (TextStyle style : txt.getTextStyles()) {
					if (styleCss.equals(style.getCssSelector())) {
						styleback.add(style);
					}
				}

				// update styles to updated font description
				for (TextStyle style : styleback) {
					style.setFontFamily(fontDesc.family);
					// The cast drops the fraction, so a size of 12.7 becomes 12.
					style.setFontSize((int) fontDesc.size);
					style.setFontWeight(fontDesc.weight);
					style.setFontStyle(fontDesc.style);
					txt.removeTextStyle(style);
					txt.addTextStyle(style);
				}

				// Cleared per container so styles gathered from one container are never applied to
				// the next.
				styleback.clear();
			} else {
				log.warning("Trying to bind font property on container other than a TextContainer");
			}
		}
	}

	/**
	 * @param binding
	 * @throws TemplateException
	 */
	public void updateParameterBinding(Binding binding) throws TemplateException {
		// transformation bindings are not updated here
		if (binding.getType() == BindingType.Transformation)
			return;
		// A missing parameter name, a missing selector or a null parsed value each end the update
		// quietly, before any container is touched.
		String name = binding.getParameter();
		if (name == null) {
			log.warning("no parameter binding in updateParameterBinding()");
			return;
		}
		if (binding.getSelect() == null) {
			log.warning("No selector in parameter binding for parameter " + binding.getParameter());
			return;
		}
		Parameter p = TemplateUtility.getParameter(name, template);
		Object val = TemplateUtility.parseValue(p);
		if (val == null)
			return;
		// A non-negative index picks one element of an array value. For example, index 2 yields
		// the third element. A negative index keeps the whole array. An index past the end makes
		// Array.get throw.
		if (p.isArray() && binding.getIndex() >= 0) {
			val = Array.get(val, binding.getIndex());
		}
		ScriptHost host = project.getScriptHost();
		MtQueryResultSet affected;
		try {
			// A selector syntax error is logged and ends the update with nothing changed.
			affected = project.mtQuery(binding.getSelect());
		} catch (MtQuerySyntaxError e) {
			log.warning("cannot apply parameter binding: " + e.getMessage());
			return;
		}
		switch (binding.getType()) {
		case BoldFontProperties:
		case ItalicFontProperties:
		case HeaderFontProperties:
		case FontProperties:
			// Every font binding type expects the parameter to parse to a FontDescription; any
			// other value fails at this cast.
			updateTextStylesOfWith(affected, binding.getType(), (FontDescription) val);
			break;
		case Property:
			try {
				// Any failure while setting the property is wrapped, with the property, containers
				// and value in the message.
				affected.set(binding.getProperty(), val);
			} catch (Throwable t) {
				throw new TemplateException("could not set property " + binding.getProperty() + " of container " + affected + " to " + val, t);
			}
			break;
		case Script: {
			// The script is compiled once and then called on each selected container. A compile
			// failure is logged and returns early.
			String text = TemplateUtility.prepareScriptText(binding.getValue(), val);
			Script script = new Script("binding_script", text);
			MtCompiledScript<MtContainer> cs;
			try {
				cs = host.compileScript(script);
			} catch (Exception e) {
				log.warning(e.toString());
				return;
			}
			for (MtContainer container : affected.getContainerList()) {
				cs.call(container, null);
			}
		}
			break;
		case Persistence:
		case Transformation:
			// Transformation bindings already returned at the top, so in practice only Persistence
			// reaches this throw.
			throw new TemplateException("cannot update a binding with type " + binding.getType());
		}
		// Runs only after a binding was applied; every early return and every exception above
		// skips it.
		TemplateUtility.discardPreCopiesOf(affected, project);
	}

	/**
	 * Persistence bindings and bindings without a parameter are skipped. Each binding's failure is
	 * caught and logged, so one bad binding does not stop the rest.
	 */
	public void updateParameterBindings() {
		for (Binding binding : target.getBindings()) {
			// persistence bindings are skipped
			switch (binding.getType()) {
			case Persistence:
				continue;
			}
			if (binding.getParameter() == null)
				continue;
			try {
				updateParameterBinding(binding);
			} catch (Exception e) {
				log.warning("cannot update parameter binding: " + e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True as soon as any binding of the target is a Persistence binding; false when there are
	 * none, including an empty binding list.
	 */
	public boolean hasLocalParameters(){
		for (Binding b : this.getTarget().getBindings()) {
			if (b.getType() == BindingType.Persistence){
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the data source
	 */
	public ContentSource getDataSource() {
		return dataSource;
	}

	/**
	 * @return the template
	 */
	public Template getTemplate() {
		return template;
	}

	/**
	 * @return the template target
	 */
	public MTTarget getTarget() {
		return target;
	}

	/**
	 * @return the project
	 */
	public MtProject getProject() {
		return project;
	}

	/**
	 * @return the pluginJars
	 */
	public Map<String, URL> getPluginJars() {
		return plugins;
	}

	/**
	 * @return the fonts
	 */
	public Map<Font, File> getFonts() {
		return fonts;
	}

	/**
	 * Returns the resources of the target
	 * 
	 * @return the resources
	 */
	public List<Resource> getResources() {
		return target.getResources();
	}

	/**
	 * @return the sourceDocument
	 */
	public Document getSourceDocument() {
		return sourceDocument;
	}

	/**
	 * Returns the URI of the template root, on which resources were resolved
	 * relatively.
	 */
	public URI getTemplateRoot() {
		return template.getTemplateRoot();
	}

	/**
	 * @return the options document
	 */
	public Document getOptionsDocument() {
		return options;
	}

	
}
